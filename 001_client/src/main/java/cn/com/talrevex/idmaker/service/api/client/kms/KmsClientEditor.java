/*
 * Converts a RemoteKmsService into one shared KmsClient, so its cached rolling keys serve all
 * bindings. The client lives in a static field that the first synchronized setValue call sets.
 */
package cn.com.talrevex.idmaker.service.api.client.kms;

import cn.com.talrevex.idmaker.service.api.remoteservice.kms.RemoteKmsService;

import java.beans.PropertyEditorSupport;

/**
 * PropertyEditor接口的实现类
 * 这个Editor会将remoteKmsService的代理转换成KmsClient,并保证同一个remoteKmsService只对应一个KmsClient
 */
public class KmsClientEditor extends PropertyEditorSupport {

    private static KmsClient kmsClient = null;

    @Override
    public synchronized void setValue(Object value) {
        if (value instanceof RemoteKmsService) {
            if (kmsClient != null) {
                // A service object other than the one first seen, compared by reference, raises
                // IllegalStateException.
                if (kmsClient.getRemoteKmsService() != value) {
                    throw new IllegalStateException("remoteKmsService 必须是单例");
                }
                super.setValue(kmsClient);
            } else {
                kmsClient = new KmsClient((RemoteKmsService) value);
                super.setValue(kmsClient);
            }
        } else {
            throw new IllegalArgumentException(
                    "Editor supports only conversion of type " + RemoteKmsService.class
            );
        }
    }
}
