/*
 * Generic result callback that pairs the original request with either a result or the OSS SDK
 * exceptions.
 */
package com.velsalor.newxunchabao_xun.aliyun;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

/**
 *
 * @describe 结果的回调
 */
public interface Callback<Request, Result> {
    void onSuccess(Request request, Result result);

    /**
     * A failure is reported with the request and both exception kinds: client-side and
     * service-side.
     */
    void onFailure(Request request, ClientException clientException, ServiceException serviceException);
}
