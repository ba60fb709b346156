/*
 * Wraps RemoteIDMakerService to serve IDs one at a time from per-biz local queues, refilled by one
 * RPC whenever they run dry. getBatchNextID keys its queues by an int biz and stores the list of
 * IDs the service returns. getBatchNextIDSequenced keys its queues by a string biz and builds
 * batchSize consecutive IDs from a returned start value. Each method locks the queue it got from
 * its cache, so a refill and a take happen as one step per biz.
 */
package cn.com.talrevex.idmaker.service.api.client;

import cn.com.talrevex.idmaker.service.api.remoteservice.RemoteIDMakerService;
import cn.com.talrevex.wolf.dubbo.DubboResult;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class IdMakerClient {

    private final RemoteIDMakerService remoteIDMakerService;

    /**
     * There are two caches with no eviction, one per method, so each biz key always yields the
     * same queue to lock on.
     */
    private final LoadingCache<Integer, Queue<Long>> bizId2idQueue = CacheBuilder.newBuilder()
            .build(new CacheLoader<Integer, Queue<Long>>() {
                @Override
                public Queue<Long> load(Integer bizID) throws Exception {
                    return new LinkedBlockingQueue<Long>();
                }
            });

    private final LoadingCache<String, Queue<Long>> bizId2sequencedIdQueue = CacheBuilder.newBuilder()
            .build(new CacheLoader<String, Queue<Long>>() {
                @Override
                public Queue<Long> load(String bizID) throws Exception {
                    return new LinkedBlockingQueue<Long>();
                }
            });

    /**
     * 创建一个IdMakerClient
     *
     * @param remoteIDMakerService 远程服务
     */
    public IdMakerClient(RemoteIDMakerService remoteIDMakerService) {
        this.remoteIDMakerService = remoteIDMakerService;
    }

    protected RemoteIDMakerService getRemoteIDMakerService() {
        return remoteIDMakerService;
    }

    /**
     * 批量获取全局ID,RPC将一次调用batchSize个ID回来，调用端会将全局ID缓存起来,下一次调用getBatchNextID时依次提供缓存中的ID
     *
     * @param bizID     biz类型
     * @param batchSize 缓存的ID个数，>=1
     * @return 获得的全局ID
     */
    public Long getBatchNextID(int bizID, int batchSize) {
        Queue<Long> idQueue = bizId2idQueue.getUnchecked(bizID);
        synchronized (idQueue) {
            if (idQueue.isEmpty()) {
                DubboResult<List<Long>> batchNextIdResult = remoteIDMakerService.getBatchNextID(bizID, batchSize);
                List<Long> idList = batchNextIdResult.getResult();
                // The queue takes whatever the service returned, in list order. How many IDs that
                // is depends on the returned list, not on batchSize here.
                idQueue.addAll(idList);
            }
            return idQueue.poll();
        }
    }

    /**
     * 批量获取连续的全局ID,RPC返回起始ID，调用端在本地缓存从起始ID开始的batchSize个连续ID
     *
     * @param bizID     biz类型
     * @param batchSize 缓存的ID个数，>=1
     * @return 获得的全局ID
     */
    public Long getBatchNextIDSequenced(String bizID, long batchSize) {
        Queue<Long> idQueue = bizId2sequencedIdQueue.getUnchecked(bizID);
        synchronized (idQueue) {
            if (idQueue.isEmpty()) {
                DubboResult<Long> batchNextIdResult = remoteIDMakerService.getBatchNextIDSequenced(bizID, batchSize);
                Long startId = batchNextIdResult.getResult();
                // Example: a start of 500 with batchSize 2 queues 500 and 501.
                for (int i = 0; i < batchSize; i++, startId++) {
                    idQueue.add(startId);
                }
            }
            return idQueue.poll();
        }
    }

}
