/*
 * Serves RemoteIDMakerService from IDManager. Each method forwards its arguments to the matching
 * IDManager call and wraps the value with DubboResult.success, so every returned result is a
 * success.
 */
package cn.com.talrevex.id.idmaker.service.biz;

import cn.com.talrevex.idmaker.service.api.remoteservice.RemoteIDMakerService;
import cn.com.talrevex.wolf.dubbo.DubboResult;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * RemoteIDMakerService的实现,将IDManager的结果封装为DubboResult; an int bizType shares the
 * counter of its String form.
 */
@Service
public class RemoteIDMakerServiceImpl implements RemoteIDMakerService {

    @Resource
    private IDManager idManager;

    @Override
    public DubboResult<Long> getNextID(int bizType) {
        // String.valueOf(5) is "5", so getNextID(5) and getBatchNextIDSequenced("5", n) draw on
        // one counter and never hand out the same ID.
        return DubboResult.success(idManager.getNextID(String.valueOf(bizType)));
    }

    @Override
    public DubboResult<List<Long>> getBatchNextID(int bizType, int batchSize) {
        return DubboResult.success(idManager.getBatchNextID(String.valueOf(bizType), batchSize));
    }

    @Override
    public DubboResult<Long> getBatchNextIDSequenced(String bizType, long batchSize) {
        return DubboResult.success(idManager.getBatchNextIDSequenced(bizType, batchSize));
    }
}
