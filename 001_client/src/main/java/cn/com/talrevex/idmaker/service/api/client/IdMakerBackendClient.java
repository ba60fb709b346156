/*
 * Hands out globally unique IDs one at a time per biz while calling the remote backend only once
 * per batch. Each biz string maps, through a Guava cache, to its own queue of prefetched IDs. A
 * caller locks that queue, refills it from the start ID returned by the RPC when it is empty, and
 * takes the head. The RPC-based and MySQL-based paths keep separate caches, so their IDs never
 * share a queue.
 */
package cn.com.talrevex.idmaker.service.api.client;

import cn.com.talrevex.idmaker.service.api.remoteservice.RemoteIDMakerBackendService;
import cn.com.talrevex.wolf.dubbo.DubboResult;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 批量获取全局ID的RemoteIDMakerBackendService的封装,主要内部有一个按biz的ID缓存队列
 * Important !!! IdMakerBackendClient是设计成单例的,这并不是说必须用单例获取实例
 * 而是说要保证RemoteIDMakerBackendService相同时IdMakerBackendClient的实例唯一
 */
public class IdMakerBackendClient {

    private final RemoteIDMakerBackendService remoteIDMakerBackendService;
    /**
     * No size limit or expiry is set, so an entry stays for the life of the client. Every later
     * lookup of the same biz returns the same queue object, and the methods use that object as
     * their lock.
     */
    private final LoadingCache<String, Queue<Long>> bizId2sequencedIdQueue = CacheBuilder.newBuilder()
            .build(new CacheLoader<String, Queue<Long>>() {
                @Override
                public Queue<Long> load(String bizID) throws Exception {
                    return new LinkedBlockingQueue<Long>();
                }
            });

    /**
     * 按biz缓存的通过mysql方式获取的连续ID队列
     */
    private final LoadingCache<String, Queue<Long>> bizId2sequencedIdQueueMysql = CacheBuilder.newBuilder()
            .build(new CacheLoader<String, Queue<Long>>() {
                @Override
                public Queue<Long> load(String bizID) throws Exception {
                    return new LinkedBlockingQueue<Long>();
                }
            });

    /**
     * 创建一个IdMakerBackendClient
     *
     * @param remoteIDMakerBackendService 远程服务
     */
    public IdMakerBackendClient(RemoteIDMakerBackendService remoteIDMakerBackendService) {
        this.remoteIDMakerBackendService = remoteIDMakerBackendService;
    }

    protected RemoteIDMakerBackendService getRemoteIDMakerBackendService() {
        return remoteIDMakerBackendService;
    }

    /**
     * 批量获取连续的全局ID,RPC将一次调用batchSize个ID回来，调用端会将全局ID缓存起来,下一次调用getBatchNextID时依次提供缓存中的ID
     * 注意！！ 这里保证的只是在本地调用getBatchNextID时是顺序增长的,不同机器上的ID变化取决于本地机器上的RPC调用顺序
     *
     * @param bizID     biz类型
     * @param batchSize 缓存的ID个数，>=1
     * @return 获得的全局ID
     */
    public Long getBatchNextID(String bizID, long batchSize) {
        Queue<Long> idQueue = bizId2sequencedIdQueue.getUnchecked(bizID);
        // Holding the queue's monitor makes the empty check, the refill and the poll one step per
        // biz. Without it, two threads could both find the queue empty, each fetch a batch, and
        // take IDs out of order.
        synchronized (idQueue) {
            if (idQueue.isEmpty()) {
                DubboResult<Long> batchNextIdResult = remoteIDMakerBackendService.getBatchNextID(bizID, batchSize);
                Long startId = batchNextIdResult.getResult();
                // Example: the service returns 1000 and batchSize is 3, so the queue holds 1000,
                // 1001 and 1002. The next three calls return them in turn, and the fourth triggers
                // a new RPC.
                for (int i = 0; i < batchSize; i++, startId++) {
                    idQueue.add(startId);
                }
            }
            return idQueue.poll();
        }
    }

    /**
     * 通过mysql方式批量获取连续的全局ID,缓存方式同getBatchNextID
     *
     * @param bizID     biz类型
     * @param batchSize 缓存的ID个数，>=1
     * @return 获得的全局ID
     */
    public Long getBatchNextIDMysql(String bizID, long batchSize) {
        // Same flow as getBatchNextID, but against the MySQL-backed remote call and its own queue
        // per biz.
        Queue<Long> idQueue = bizId2sequencedIdQueueMysql.getUnchecked(bizID);
        synchronized (idQueue) {
            if (idQueue.isEmpty()) {
                DubboResult<Long> batchNextIdResult = remoteIDMakerBackendService.getBatchNextIDMysql(bizID, batchSize);
                Long startId = batchNextIdResult.getResult();
                for (int i = 0; i < batchSize; i++, startId++) {
                    idQueue.add(startId);
                }
            }
            return idQueue.poll();
        }
    }

}
