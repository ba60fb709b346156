/*
 * Tests KmsClient against RemoteKmsServiceStub and against a lambda service with a single window.
 * Every key type must yield a key of that type that round-trips text. Timestamps too far ahead or
 * behind must be refused as arguments, a timestamp that matches no window must fail with
 * IllegalStateException, and a null key must throw NullPointerException.
 */
package cn.com.talrevex.idmaker.service.api.client.kms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.com.talrevex.idmaker.service.api.dto.kms.TimeBasedRollingKeyDto;
import cn.com.talrevex.idmaker.service.api.enums.kms.KeyTypeEnums;
import cn.com.talrevex.idmaker.service.api.enums.kms.KeyUseTypeEnums;
import cn.com.talrevex.idmaker.service.stub.RemoteKmsServiceStub;
import cn.com.talrevex.wolf.dubbo.DubboResult;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class KmsClientTest {

    private static final long MINUTE = 60 * 1000L;

    private final KmsClient kmsClient = new KmsClient(new RemoteKmsServiceStub());

    @Test
    void eachKeyTypeInARowGetsItsOwnKeyAndRoundTrips() {
        for (KeyTypeEnums keyType : KeyTypeEnums.values()) {
            TimeBasedRollingKeyDto key = kmsClient.getCachedTimeBasedRollingKey(KeyUseTypeEnums.DEFAULT, keyType, System.currentTimeMillis());
            assertEquals(keyType, key.getKeyType());
            // The text mixes ASCII and Chinese characters, so the round trip also checks the UTF-8
            // byte handling.
            assertEquals("id 中文 42", kmsClient.decrypt(kmsClient.encrypt("id 中文 42", key), key));
        }
    }

    @Test
    void timestampOutsideAcceptedRangeOrWindowsIsRefused() {
        long now = System.currentTimeMillis();
        // Six minutes ahead and a day plus a minute behind both lie outside the range the client
        // accepts.
        assertThrows(IllegalArgumentException.class, () ->
                kmsClient.getCachedTimeBasedRollingKey(KeyUseTypeEnums.DEFAULT, KeyTypeEnums.AES_128, now + 6 * MINUTE));
        assertThrows(IllegalArgumentException.class, () ->
                kmsClient.getCachedTimeBasedRollingKey(KeyUseTypeEnums.DEFAULT, KeyTypeEnums.AES_128, now - 24 * 60 * MINUTE - MINUTE));

        // This service returns one window, [now - 1 minute, now + 60 minutes). An hour-old
        // timestamp therefore passes the range check but matches no key.
        KmsClient nowOnly = new KmsClient((keyUseType, keyType) -> DubboResult.success(Collections.singletonList(
                new TimeBasedRollingKeyDto(keyType, "0123456789abcdef", now - MINUTE, now + 60 * MINUTE))));
        assertThrows(IllegalStateException.class, () ->
                nowOnly.getCachedTimeBasedRollingKey(KeyUseTypeEnums.DEFAULT, KeyTypeEnums.AES_128, now - 60 * MINUTE));
    }

    @Test
    void nullKeyIsRefused() {
        assertThrows(NullPointerException.class, () -> kmsClient.encrypt("id", null));
        assertThrows(NullPointerException.class, () -> kmsClient.decrypt("id", null));
    }
}
