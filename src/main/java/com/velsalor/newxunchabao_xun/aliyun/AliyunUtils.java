/*
 * Builds the OSS client used for uploads and offers a check for whether an object exists.
 * initAliyun first wraps the current static oss in a new OssService. It then builds an OSSClient
 * with STS credentials, 15-second timeouts, 10 concurrent requests and 2 retries, and hands that
 * client to the service through initOss. doesFileExist builds its own client with the same
 * settings and overwrites the static oss, while the OssService keeps the client it was given.
 */
package com.velsalor.newxunchabao_xun.aliyun;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;

public class AliyunUtils {
    private static OssService mService;
    private static OSS oss;

    /**
     * The endpoint argument is not read; the service wraps whatever the static oss holds, which is
     * null until a client has been built.
     */
    public static OssService initOSS(String endpoint) {
        return new OssService(oss, Config.BUCKET_NAME);
    }

    public static OssService initAliyun(Context context) {
        mService = initOSS(Config.OSS_ENDPOINT);
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(Config.STS_SERVER_URL, context);
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(10);
        conf.setMaxErrorRetry(2);
        if (Build.VERSION.SDK_INT >= 23) {
            oss = new OSSClient(context, Config.OSS_ENDPOINT, credentialProvider, conf);
        } else {
            oss = new OSSClient(context, Config.OSS_ENDPOINT_HTTP, credentialProvider, conf);
        }
        // Needed because mService was created before oss was assigned above.
        mService.initOss(oss);
        return mService;
    }

    //判断图片是否存在oss中
    public static boolean doesFileExist(Activity context, String objectKey) {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(10);
        conf.setMaxErrorRetry(2);
        if (Build.VERSION.SDK_INT >= 23) {
            oss = new OSSClient(context, Config.OSS_ENDPOINT, new OSSAuthCredentialsProvider(Config.STS_SERVER_URL, context), conf);
        } else {
            oss = new OSSClient(context, Config.OSS_ENDPOINT_HTTP, new OSSAuthCredentialsProvider(Config.STS_SERVER_URL, context), conf);
        }
        try {
            // doesObjectExist runs the request on the calling thread; a client or service error is
            // printed and reported as false, the same as an absent object.
            return oss.doesObjectExist(Config.BUCKET_NAME, objectKey);
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return false;
    }
}
