package cn.com.talrevex.id.idmaker.service.biz;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Component;

/**
 * Hands out IDs per bizType from an in-memory counter starting at 1. Single IDs and list batches
 * come from a per-bizType queue filled from the counter a block at a time; a sequenced batch is
 * reserved straight from the counter, so it never overlaps the queued IDs.
 */
@Component
public class IDManager {

    private static final int BLOCK_SIZE = 100;

    /**
     * The last ID reserved per bizType. No eviction is set, so a bizType never restarts at 1.
     */
    private final LoadingCache<String, AtomicLong> bizType2counter = CacheBuilder.newBuilder()
            .build(new CacheLoader<String, AtomicLong>() {
                @Override
                public AtomicLong load(String bizType) throws Exception {
                    return new AtomicLong();
                }
            });

    private final LoadingCache<String, Queue<Long>> bizType2idQueue = CacheBuilder.newBuilder()
            .build(new CacheLoader<String, Queue<Long>>() {
                @Override
                public Queue<Long> load(String bizType) throws Exception {
                    return new LinkedBlockingQueue<Long>();
                }
            });

    /**
     * 从缓存队列获取一个ID,队列为空时从计数器预留BLOCK_SIZE个ID填充
     */
    public Long getNextID(String bizType) {
        Queue<Long> idQueue = bizType2idQueue.getUnchecked(bizType);
        synchronized (idQueue) {
            if (idQueue.isEmpty()) {
                long startId = getBatchNextIDSequenced(bizType, BLOCK_SIZE);
                for (int i = 0; i < BLOCK_SIZE; i++) {
                    idQueue.add(startId + i);
                }
            }
            return idQueue.poll();
        }
    }

    /**
     * 从缓存队列获取batchSize个ID
     */
    public List<Long> getBatchNextID(String bizType, int batchSize) {
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < batchSize; i++) {
            ids.add(getNextID(bizType));
        }
        return ids;
    }

    /**
     * 从计数器预留batchSize个连续ID,返回第一个
     */
    public Long getBatchNextIDSequenced(String bizType, long batchSize) {
        return bizType2counter.getUnchecked(bizType).getAndAdd(batchSize) + 1;
    }

    /**
     * @return 每个bizType缓存的ID个数
     */
    public Map<String, Integer> getCacheSize() {
        Map<String, Integer> cacheSize = new HashMap<String, Integer>();
        for (Map.Entry<String, Queue<Long>> entry : bizType2idQueue.asMap().entrySet()) {
            cacheSize.put(entry.getKey(), entry.getValue().size());
        }
        return cacheSize;
    }

    /**
     * 丢弃所有缓存的ID,它们不会再被分配
     *
     * @return 每个bizType丢弃的ID个数
     */
    public Map<String, Integer> cleanCache() {
        Map<String, Integer> dropped = new HashMap<String, Integer>();
        for (Map.Entry<String, Queue<Long>> entry : bizType2idQueue.asMap().entrySet()) {
            Queue<Long> idQueue = entry.getValue();
            synchronized (idQueue) {
                dropped.put(entry.getKey(), idQueue.size());
                idQueue.clear();
            }
        }
        return dropped;
    }
}
