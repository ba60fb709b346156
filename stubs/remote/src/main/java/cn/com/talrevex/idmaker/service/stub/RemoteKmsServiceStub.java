// Stand-in for the KMS server, which is not part of this repository: random keys per one-hour window.
package cn.com.talrevex.idmaker.service.stub;

import cn.com.talrevex.idmaker.service.api.dto.kms.TimeBasedRollingKeyDto;
import cn.com.talrevex.idmaker.service.api.enums.kms.KeyTypeEnums;
import cn.com.talrevex.idmaker.service.api.remoteservice.kms.RemoteKmsService;
import cn.com.talrevex.wolf.dubbo.DubboResult;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Returns the one-hour windows from the one holding (now - 1 day) through the one after now's. Each
 * (keyUseType, keyType, window) gets one random key of the type's length, remembered for later calls.
 */
public class RemoteKmsServiceStub implements RemoteKmsService {

    private static final long WINDOW = 60 * 60 * 1000L;

    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom random = new SecureRandom();

    private final Map<String, String> keys = new ConcurrentHashMap<String, String>();

    @Override
    public DubboResult<List<TimeBasedRollingKeyDto>> getTimeBasedRollingKey(int keyUseType, KeyTypeEnums keyType) {
        long now = System.currentTimeMillis();
        List<TimeBasedRollingKeyDto> windowKeys = new ArrayList<TimeBasedRollingKeyDto>();
        for (long start = (now - 24 * WINDOW) / WINDOW * WINDOW; start <= now / WINDOW * WINDOW + WINDOW; start += WINDOW) {
            String secretKey = keys.computeIfAbsent(keyUseType + "/" + keyType + "/" + start, k -> randomKey(keyType));
            windowKeys.add(new TimeBasedRollingKeyDto(keyType, secretKey, start, start + WINDOW));
        }
        return DubboResult.success(windowKeys);
    }

    private String randomKey(KeyTypeEnums keyType) {
        int length = keyType == KeyTypeEnums.BLOWFISH_120 ? 15 : keyType == KeyTypeEnums.AES_128 ? 16 : 32;
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < length; i++) {
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }
}
