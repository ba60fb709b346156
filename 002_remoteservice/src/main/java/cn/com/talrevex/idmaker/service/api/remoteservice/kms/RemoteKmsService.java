package cn.com.talrevex.idmaker.service.api.remoteservice.kms;

import cn.com.talrevex.idmaker.service.api.dto.kms.TimeBasedRollingKeyDto;
import cn.com.talrevex.idmaker.service.api.enums.kms.KeyTypeEnums;
import cn.com.talrevex.wolf.dubbo.DubboResult;

import java.util.List;

/**
 * Remote KMS service, handing out time-window keys.
 */
public interface RemoteKmsService {
    // 获取时间窗口密钥列表
    DubboResult<List<TimeBasedRollingKeyDto>> getTimeBasedRollingKey(int keyUseType, KeyTypeEnums keyType);
}
