package cn.com.talrevex.idmaker.service.api.client.kms;

import cn.com.talrevex.idmaker.service.api.dto.kms.TimeBasedRollingKeyDto;
import cn.com.talrevex.idmaker.service.api.enums.kms.KeyTypeEnums;
import cn.com.talrevex.idmaker.service.api.enums.kms.KeyUseTypeEnums;
import cn.com.talrevex.idmaker.service.api.remoteservice.kms.RemoteKmsService;
import cn.com.talrevex.wolf.utils.BlowfishUtils;
import cn.com.talrevex.wolf.utils.SecurityUtils;

import java.nio.charset.Charset;
import java.util.List;

/**
 * Caches time-window keys fetched from RemoteKmsService and encrypts or decrypts with them for the
 * key types handled below.
 */
public class KmsClient {

    private final RemoteKmsService remoteKmsService;

    /**
     * currentCachedKey is the window valid for now, and cachedKeys is the full list fetched with
     * it. Both are volatile for the unlocked reads below.
     */
    private volatile TimeBasedRollingKeyDto currentCachedKey;

    private volatile List<TimeBasedRollingKeyDto> cachedKeys;

    /**
     * 创建一个KmsClient
     *
     * @param remoteKmsService 远程服务
     */
    public KmsClient(RemoteKmsService remoteKmsService) {
        this.remoteKmsService = remoteKmsService;
    }

    protected RemoteKmsService getRemoteKmsService() {
        return remoteKmsService;
    }


    /**
     * 获取缓存的时间窗口密钥
     *
     * @param keyUseType 用途
     * @param keyType    密钥类型
     * @param timestamp  基准时间戳,不能晚于当前时间5分钟,也不能早于一天前
     * @return 时间窗口密钥
     */
    public TimeBasedRollingKeyDto getCachedTimeBasedRollingKey(KeyUseTypeEnums keyUseType, KeyTypeEnums keyType, long timestamp) {
        return getCachedTimeBasedRollingKeyInner(keyUseType, keyType, timestamp);
    }

    /**
     * 获取密钥逻辑
     *
     * @param keyUseType 用途
     * @param keyType    密钥类型
     * @param timestamp  基准时间戳
     * @return 密钥
     */
    private TimeBasedRollingKeyDto getCachedTimeBasedRollingKeyInner(KeyUseTypeEnums keyUseType, KeyTypeEnums keyType, long timestamp) {
        long now = System.currentTimeMillis();
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, which still fits in int.
        long oneDayAgo = now - 1000 * 60 * 60 * 24;


        // A timestamp up to 300,000 ms ahead of now is still accepted.
        if (timestamp > now + 5 * 60 * 1000) {
            throw new IllegalArgumentException("timestamp must not after now");
        }

        if (timestamp < oneDayAgo) {
            throw new IllegalArgumentException("timestamp must not before oneDayAgo");
        }

        // Refresh depends on the current time, not on timestamp: once now leaves the cached
        // window, or the cached key is of another type than the one asked for, the list is fetched
        // again. The second check inside the lock stops concurrent callers from fetching twice.
        if (currentCachedKey == null || !currentCachedKey.isMatch(now) || currentCachedKey.getKeyType() != keyType) {
            synchronized (this) {
                if (currentCachedKey == null || !currentCachedKey.isMatch(now) || currentCachedKey.getKeyType() != keyType) {
                    cachedKeys = remoteKmsService.getTimeBasedRollingKey(keyUseType.getType(), keyType).getResult();
                    for (TimeBasedRollingKeyDto key : cachedKeys) {
                        if (key.isMatch(now)) {
                            currentCachedKey = key;
                            break;
                        }
                    }
                }
            }
        }
        // timestamp may fall in an older or newer window than now, so the whole list is searched.
        for (TimeBasedRollingKeyDto key : cachedKeys) {
            if (key.isMatch(timestamp)) {
                return key;
            }
        }
        throw new IllegalStateException("timeBasedKey not found,timestamp is " + timestamp + ",currentCachedKeys:" + cachedKeys);
    }

    /**
     * 加密
     *
     * @param srcData 原文
     * @param keyDto  密钥
     * @return 密文
     */
    public String encrypt(String srcData, TimeBasedRollingKeyDto keyDto) {
        if (keyDto == null) {
            throw new NullPointerException("keyDto must not be null");
        }
        if (keyDto.getKeyType() == KeyTypeEnums.BLOWFISH_120) {
            return BlowfishUtils.encryptBlowfish(srcData, keyDto.getSecretKey());
        } else if (keyDto.getKeyType() == KeyTypeEnums.AES_128 || keyDto.getKeyType() == KeyTypeEnums.AES_256) {
            // AES output is Base64-encoded to return a String. decrypt reverses both steps and
            // reads the bytes as UTF-8.
            return SecurityUtils.encode2StringByBase64(SecurityUtils.encodeByAes(srcData, keyDto.getSecretKey()));
        } else {
            throw new IllegalArgumentException("Invalid KeyType");
        }
    }

    /**
     * 解密
     *
     * @param ciphertext 密文
     * @param keyDto     密钥
     * @return 原文
     */
    public String decrypt(String ciphertext, TimeBasedRollingKeyDto keyDto) {
        if (keyDto == null) {
            throw new NullPointerException("keyDto must not be null");
        }

        if (keyDto.getKeyType() == KeyTypeEnums.BLOWFISH_120) {
            return BlowfishUtils.decryptBlowfish(ciphertext, keyDto.getSecretKey());
        } else if (keyDto.getKeyType() == KeyTypeEnums.AES_128 || keyDto.getKeyType() == KeyTypeEnums.AES_256) {
            return new String(SecurityUtils.decodeByAes(SecurityUtils.decodeBase64(ciphertext), keyDto.getSecretKey()), Charset.forName("UTF-8"));
        } else {
            throw new IllegalArgumentException("Invalid KeyType");
        }
    }

}
