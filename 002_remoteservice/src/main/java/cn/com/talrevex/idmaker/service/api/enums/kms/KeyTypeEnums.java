/*
 * Key types a rolling key can carry; the KMS stub makes keys of 15, 16 or 32 characters for them.
 */
package cn.com.talrevex.idmaker.service.api.enums.kms;

/**
 * 密钥类型
 */
public enum KeyTypeEnums {
    BLOWFISH_120,
    AES_128,
    AES_256
}
