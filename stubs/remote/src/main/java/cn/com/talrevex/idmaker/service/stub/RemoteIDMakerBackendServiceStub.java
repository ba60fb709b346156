// Stand-in for the remote ID backend server, which is not part of this repository: in-memory counters.
package cn.com.talrevex.idmaker.service.stub;

import cn.com.talrevex.idmaker.service.api.remoteservice.RemoteIDMakerBackendService;
import cn.com.talrevex.wolf.dubbo.DubboResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Per bizType a counter from 1; each call reserves batchSize consecutive IDs and returns the first.
 * The MySQL-backed path has counters of its own.
 */
public class RemoteIDMakerBackendServiceStub implements RemoteIDMakerBackendService {

    private final Map<String, AtomicLong> bizType2counter = new ConcurrentHashMap<String, AtomicLong>();

    private final Map<String, AtomicLong> bizType2counterMysql = new ConcurrentHashMap<String, AtomicLong>();

    @Override
    public DubboResult<Long> getBatchNextID(String bizType, long batchSize) {
        return DubboResult.success(reserve(bizType2counter, bizType, batchSize));
    }

    @Override
    public DubboResult<Long> getBatchNextIDMysql(String bizType, long batchSize) {
        return DubboResult.success(reserve(bizType2counterMysql, bizType, batchSize));
    }

    private static Long reserve(Map<String, AtomicLong> counters, String bizType, long batchSize) {
        return counters.computeIfAbsent(bizType, k -> new AtomicLong()).getAndAdd(batchSize) + 1;
    }
}
