/*
 * Key uses, each with an int code, which is the form RemoteKmsService takes for a key use.
 */
package cn.com.talrevex.idmaker.service.api.enums.kms;

/**
 * 密钥用途
 */
public enum KeyUseTypeEnums {
    DEFAULT(1);

    private final int type;

    KeyUseTypeEnums(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
