/*
 * Remote service contract where each call takes a business type and batch size and returns a Long
 * wrapped in DubboResult.
 */
package cn.com.talrevex.idmaker.service.api.remoteservice;

import cn.com.talrevex.wolf.dubbo.DubboResult;

public interface RemoteIDMakerBackendService {
    // 获取主键id
    DubboResult<Long> getBatchNextID(String bizType, long batchSize);

    // 通过mysql方式获取主键id
    DubboResult<Long> getBatchNextIDMysql(String bizType, long batchSize);

}
