/*
 * Converts a RemoteIDMakerBackendService into the one IdMakerBackendClient that wraps it, so all
 * bindings share the same per-biz ID queues. The client is kept in a static field, and the
 * synchronized setValue creates it on first use and reuses it afterwards.
 */
package cn.com.talrevex.idmaker.service.api.client;

import cn.com.talrevex.idmaker.service.api.remoteservice.RemoteIDMakerBackendService;

import java.beans.PropertyEditorSupport;

/**
 * PropertyEditor接口的实现类
 * 这个Editor会将remoteIDMakerBackendService的代理转换成IdMakerBackendClient,并保证同一个remoteIDMakerBackendService只对应一个IdMakerBackendClient
 */
public class IdMakerBackendClientEditor extends PropertyEditorSupport {

    private static IdMakerBackendClient idMakerBackendClient = null;

    @Override
    public synchronized void setValue(Object value) {
        if (value instanceof RemoteIDMakerBackendService) {
            if (idMakerBackendClient != null) {
                // The check compares by identity, so a second, distinct service object is rejected
                // rather than given a second client.
                if (idMakerBackendClient.getRemoteIDMakerBackendService() != value) {
                    throw new IllegalStateException("remoteIDMakerBackendService 必须是单例");
                }
                super.setValue(idMakerBackendClient);
            } else {
                idMakerBackendClient = new IdMakerBackendClient((RemoteIDMakerBackendService) value);
                super.setValue(idMakerBackendClient);
            }
        } else {
            throw new IllegalArgumentException(
                    "Editor supports only conversion of type " + RemoteIDMakerBackendService.class
            );
        }
    }
}
