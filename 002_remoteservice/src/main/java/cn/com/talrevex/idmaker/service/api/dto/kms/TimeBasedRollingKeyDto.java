package cn.com.talrevex.idmaker.service.api.dto.kms;

import cn.com.talrevex.idmaker.service.api.enums.kms.KeyTypeEnums;

/**
 * 时间窗口密钥: one key valid over the time window [startTime, endTime), in epoch milliseconds.
 */
public class TimeBasedRollingKeyDto {

    private final KeyTypeEnums keyType;

    private final String secretKey;

    private final long startTime;

    private final long endTime;

    public TimeBasedRollingKeyDto(KeyTypeEnums keyType, String secretKey, long startTime, long endTime) {
        this.keyType = keyType;
        this.secretKey = secretKey;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public KeyTypeEnums getKeyType() {
        return keyType;
    }

    public String getSecretKey() {
        return secretKey;
    }

    /**
     * @param timestamp 时间戳
     * @return timestamp是否在时间窗口内
     */
    public boolean isMatch(long timestamp) {
        return timestamp >= startTime && timestamp < endTime;
    }
}
