/*
 * Runs the three clients in one process: a Spring context holding IDManager and
 * RemoteIDMakerServiceImpl answers the ID client, and the backend and KMS stubs answer the other
 * two. Each remote service goes through its property editor to get its client. Three rounds of IDs
 * are printed, then the third argument is encrypted and decrypted with a current key of each key
 * type. A missing argument throws ArrayIndexOutOfBoundsException when it is read, and a
 * non-numeric bizID or batchSize throws NumberFormatException.
 */
package cn.com.talrevex.idmaker.example;

import cn.com.talrevex.id.idmaker.service.biz.IDManager;
import cn.com.talrevex.id.idmaker.service.biz.RemoteIDMakerServiceImpl;
import cn.com.talrevex.idmaker.service.api.client.IdMakerBackendClient;
import cn.com.talrevex.idmaker.service.api.client.IdMakerBackendClientEditor;
import cn.com.talrevex.idmaker.service.api.client.IdMakerClient;
import cn.com.talrevex.idmaker.service.api.client.IdMakerClientEditor;
import cn.com.talrevex.idmaker.service.api.client.kms.KmsClient;
import cn.com.talrevex.idmaker.service.api.client.kms.KmsClientEditor;
import cn.com.talrevex.idmaker.service.api.dto.kms.TimeBasedRollingKeyDto;
import cn.com.talrevex.idmaker.service.api.enums.kms.KeyTypeEnums;
import cn.com.talrevex.idmaker.service.api.enums.kms.KeyUseTypeEnums;
import cn.com.talrevex.idmaker.service.api.remoteservice.RemoteIDMakerService;
import cn.com.talrevex.idmaker.service.stub.RemoteIDMakerBackendServiceStub;
import cn.com.talrevex.idmaker.service.stub.RemoteKmsServiceStub;

import java.beans.PropertyEditor;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Uses the client library as a caller does: java -jar example.jar &lt;bizID&gt; &lt;batchSize&gt; &lt;text&gt;
 */
public class IdMakerExample {

    public static void main(String[] args) {
        int bizID = Integer.parseInt(args[0]);
        int batchSize = Integer.parseInt(args[1]);
        // Only these two classes are registered, and the context's annotation processing fills the
        // service implementation's @Resource field with IDManager.
        AnnotationConfigApplicationContext context =
                new AnnotationConfigApplicationContext(IDManager.class, RemoteIDMakerServiceImpl.class);
        IdMakerClient idMakerClient =
                (IdMakerClient) toClient(new IdMakerClientEditor(), context.getBean(RemoteIDMakerService.class));
        IdMakerBackendClient idMakerBackendClient =
                (IdMakerBackendClient) toClient(new IdMakerBackendClientEditor(), new RemoteIDMakerBackendServiceStub());
        KmsClient kmsClient = (KmsClient) toClient(new KmsClientEditor(), new RemoteKmsServiceStub());

        for (int i = 0; i < 3; i++) {
            // bizID goes as an int to the list call, and args[0] goes as text to the other calls.
            // An argument such as "07" parses to 7, so the list path uses key "7" while the
            // sequenced path uses key "07", two different IDManager counters.
            System.out.println("IdMakerClient.getBatchNextID: " + idMakerClient.getBatchNextID(bizID, batchSize)
                    + ", IdMakerClient.getBatchNextIDSequenced: " + idMakerClient.getBatchNextIDSequenced(args[0], batchSize)
                    + ", IdMakerBackendClient.getBatchNextID: " + idMakerBackendClient.getBatchNextID(args[0], batchSize)
                    + ", IdMakerBackendClient.getBatchNextIDMysql: " + idMakerBackendClient.getBatchNextIDMysql(args[0], batchSize));
        }
        for (KeyTypeEnums keyType : KeyTypeEnums.values()) {
            TimeBasedRollingKeyDto key = kmsClient.getCachedTimeBasedRollingKey(KeyUseTypeEnums.DEFAULT, keyType, System.currentTimeMillis());
            String ciphertext = kmsClient.encrypt(args[2], key);
            System.out.println(key.getKeyType() + ": " + ciphertext + " -> " + kmsClient.decrypt(ciphertext, key));
        }
        context.close();
    }

    /**
     * Binds the editor to the service and returns the client it made; each caller casts the result
     * to the client type it expects.
     */
    private static Object toClient(PropertyEditor editor, Object remoteService) {
        editor.setValue(remoteService);
        return editor.getValue();
    }
}
