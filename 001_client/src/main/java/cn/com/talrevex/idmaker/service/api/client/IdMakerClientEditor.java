/*
 * Converts a RemoteIDMakerService into one shared IdMakerClient. The first setValue call creates
 * the client and holds it in a static field, so all editor instances hand out the same client.
 */
package cn.com.talrevex.idmaker.service.api.client;

import cn.com.talrevex.idmaker.service.api.remoteservice.RemoteIDMakerService;

import java.beans.PropertyEditorSupport;

/**
 * PropertyEditor接口的实现类
 * 这个Editor会将remoteIDMakerService的代理转换成IdMakerClient,并保证同一个remoteIDMakerService只对应一个IdMakerClient
 */
public class IdMakerClientEditor extends PropertyEditorSupport {

    private static IdMakerClient idMakerClient = null;

    @Override
    public synchronized void setValue(Object value) {
        if (value instanceof RemoteIDMakerService) {
            if (idMakerClient != null) {
                // The check compares by reference, so a different service object fails rather than
                // being wrapped in a second client.
                if (idMakerClient.getRemoteIDMakerService() != value) {
                    throw new IllegalStateException("remoteIDMakerService 必须是单例");
                }
                super.setValue(idMakerClient);
            } else {
                idMakerClient = new IdMakerClient((RemoteIDMakerService) value);
                super.setValue(idMakerClient);
            }
        } else {
            throw new IllegalArgumentException(
                    "Editor supports only conversion of type " + RemoteIDMakerService.class
            );
        }
    }
}
