/*
 * Tests the client classes against in-memory remote services, whose fixed answers let each
 * expected ID be worked out by hand. The ID tests show a client serving IDs out of what one remote
 * answer covers and calling the service again only once that is used up. The editor tests check
 * that each property editor turns a remote service into one shared client.
 */
package cn.com.talrevex.idmaker.service.api.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.com.talrevex.idmaker.service.api.client.kms.KmsClient;
import cn.com.talrevex.idmaker.service.api.client.kms.KmsClientEditor;
import cn.com.talrevex.idmaker.service.api.remoteservice.RemoteIDMakerBackendService;
import cn.com.talrevex.idmaker.service.api.remoteservice.RemoteIDMakerService;
import cn.com.talrevex.idmaker.service.stub.RemoteIDMakerBackendServiceStub;
import cn.com.talrevex.idmaker.service.stub.RemoteKmsServiceStub;
import cn.com.talrevex.wolf.dubbo.DubboResult;

import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class IdMakerClientsTest {

    /**
     * The bizType of each remote list call, in order. JUnit's default per-method test instance
     * gives every test an empty list, so its size counts that test's remote round trips.
     */
    private final List<Integer> listCalls = new ArrayList<Integer>();

    /**
     * Answers each list batch with two IDs whatever batchSize is asked, and each sequenced batch with start 500.
     */
    private RemoteIDMakerService newRemoteIDMakerService() {
        return new RemoteIDMakerService() {
            @Override
            public DubboResult<Long> getNextID(int bizType) {
                return null;
            }

            @Override
            public DubboResult<List<Long>> getBatchNextID(int bizType, int batchSize) {
                listCalls.add(bizType);
                return DubboResult.success(Arrays.asList(bizType + 10L, bizType + 20L));
            }

            @Override
            public DubboResult<Long> getBatchNextIDSequenced(String bizType, long batchSize) {
                return DubboResult.success(500L);
            }
        };
    }

    @Test
    void listBatchIsServedPerBizIdWithOneRemoteCallPerList() {
        IdMakerClient client = new IdMakerClient(newRemoteIDMakerService());
        // The remote answer for bizType 1 is [11, 21] and for bizType 2 is [12, 22]. The first ID
        // of each list comes back, and the two bizIds keep separate lists.
        assertEquals(11L, client.getBatchNextID(1, 5));
        assertEquals(12L, client.getBatchNextID(2, 5));
        assertEquals(21L, client.getBatchNextID(1, 5));
        assertEquals(Arrays.asList(1, 2), listCalls);
        // The list for bizType 1 is now used up, so a third remote call fetches [11, 21] again and
        // 11 is served once more.
        assertEquals(11L, client.getBatchNextID(1, 5));
        assertEquals(Arrays.asList(1, 2, 1), listCalls);
    }

    @Test
    void sequencedBatchExpandsStart() {
        IdMakerClient client = new IdMakerClient(newRemoteIDMakerService());
        assertEquals(500L, client.getBatchNextIDSequenced("a", 3));
        assertEquals(501L, client.getBatchNextIDSequenced("a", 3));
        assertEquals(502L, client.getBatchNextIDSequenced("a", 3));
        // Three IDs from start 500 are 500, 501 and 502. The fourth call reserves a new batch, and
        // the service answers 500 again.
        assertEquals(500L, client.getBatchNextIDSequenced("a", 3));
    }

    @Test
    void backendPathsExpandStartAndKeepApart() {
        IdMakerBackendClient client = new IdMakerBackendClient(new RemoteIDMakerBackendService() {
            @Override
            public DubboResult<Long> getBatchNextID(String bizType, long batchSize) {
                return DubboResult.success(100L);
            }

            @Override
            public DubboResult<Long> getBatchNextIDMysql(String bizType, long batchSize) {
                return DubboResult.success(500L);
            }
        });
        // Batch size 2 covers 100..101 on one path and 500..501 on the other. Interleaving the
        // calls shows that the two paths keep separate positions.
        assertEquals(100L, client.getBatchNextID("a", 2));
        assertEquals(500L, client.getBatchNextIDMysql("a", 2));
        assertEquals(101L, client.getBatchNextID("a", 2));
        assertEquals(501L, client.getBatchNextIDMysql("a", 2));
        assertEquals(100L, client.getBatchNextID("a", 2));
    }

    /**
     * The editors' clients are static, so each editor is checked once, in this order.
     */
    private static void assertEditorKeepsOneClient(Supplier<PropertyEditor> editors, Class<?> clientType,
                                                   Object remoteService, Object otherRemoteService) {
        PropertyEditor editor = editors.get();
        editor.setValue(remoteService);
        // assertInstanceOf returns the value already cast, so client holds the editor's product
        // for the identity check that follows.
        Object client = assertInstanceOf(clientType, editor.getValue());
        PropertyEditor otherEditor = editors.get();
        otherEditor.setValue(remoteService);
        // A second editor given the same service yields the very same client object.
        assertSame(client, otherEditor.getValue());
        // Once an editor is bound, a different service is refused as a state error, while a wrong
        // type or null is refused as a bad argument.
        assertThrows(IllegalStateException.class, () -> editor.setValue(otherRemoteService));
        assertThrows(IllegalArgumentException.class, () -> editor.setValue("remoteService"));
        assertThrows(IllegalArgumentException.class, () -> editor.setValue(null));
    }

    @Test
    void idMakerClientEditorKeepsOneClient() {
        assertEditorKeepsOneClient(IdMakerClientEditor::new, IdMakerClient.class,
                newRemoteIDMakerService(), newRemoteIDMakerService());
    }

    @Test
    void idMakerBackendClientEditorKeepsOneClient() {
        assertEditorKeepsOneClient(IdMakerBackendClientEditor::new, IdMakerBackendClient.class,
                new RemoteIDMakerBackendServiceStub(), new RemoteIDMakerBackendServiceStub());
    }

    @Test
    void kmsClientEditorKeepsOneClient() {
        assertEditorKeepsOneClient(KmsClientEditor::new, KmsClient.class,
                new RemoteKmsServiceStub(), new RemoteKmsServiceStub());
    }
}
