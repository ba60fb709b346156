package cn.com.talrevex.idmaker.service.api.remoteservice;

import cn.com.talrevex.wolf.dubbo.DubboResult;

import java.util.List;

/**
 * Remote ID service; the IDs come back wrapped in a DubboResult.
 */
public interface RemoteIDMakerService {
    // 获取一个id
    DubboResult<Long> getNextID(int bizType);

    // 获取batchSize个id
    DubboResult<List<Long>> getBatchNextID(int bizType, int batchSize);

    // 预留batchSize个连续id,返回第一个
    DubboResult<Long> getBatchNextIDSequenced(String bizType, long batchSize);
}
