/*
 * Extends the result callback with progress reports that carry the current and total sizes.
 */
package com.velsalor.newxunchabao_xun.aliyun;

public interface ProgressCallback<Request, Result> extends Callback<Request, Result> {

    /**
     * progress : 进度
     */
    void onProgress(Request request, long currentSize, long totalSize);
}
