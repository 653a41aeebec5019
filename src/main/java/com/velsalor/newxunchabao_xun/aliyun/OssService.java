/*
 * Uploads local files to the configured OSS bucket and reports each outcome to an Android Handler
 * as a Message whose what code and Bundle keys tell the receiver which upload and which outcome it
 * is. Each upload method builds a request with CRC64 checking on, starts it through the SDK's
 * asynchronous call on mOss, and turns the SDK callbacks into messages. mOss must hold a client
 * before any upload, since the constructor may receive null, as AliyunUtils.initOSS can pass. The
 * put methods send one request per file and only log progress; the multipart methods also send
 * progress messages.
 */
package com.velsalor.newxunchabao_xun.aliyun;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.util.HashMap;

public class OssService {
    private static String mResumableObjectKey = "resumableObject";
    /**
     * Replaceable through initOss; each upload reads it when called, and the success callback
     * reads it again to build the URL.
     */
    public OSS mOss;
    /**
     * The initial value is overwritten by the constructor's bucket argument.
     */
    private String mBucket = Config.BUCKET_NAME;
    /**
     * When non-null, the put methods ask OSS to call this address after the upload; no multipart
     * method reads it.
     */
    private String mCallbackAddress;

    public OssService(OSS ossClient, String bucket) {
        this.mOss = ossClient;
        // This bucket is the one that every request and public URL in this instance uses.
        this.mBucket = bucket;
    }

    /**
     * Must be called before any upload when the constructor got a null client; AliyunUtils calls
     * it right after building its OSSClient.
     */
    public void initOss(OSS oss) {
        this.mOss = oss;
    }

    /**
     * Uploads one file with a single put request. Success sends what 6 with uploadOssUrl,
     * localFile and ObjectKey; failure sends what 7 with message and ObjectKey.
     */
    public void asyncPutImage(final String object, final String localFile, final Handler handler) {
        // 记录指定Object上传到OSS所花费的总时间。
        final long upload_start = System.currentTimeMillis();
        // object must be non-null; an empty key or a missing local file returns without sending
        // any message, so the handler hears nothing in those cases.
        if (object.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            return;
        }

        File file = new File(localFile);
        if (!file.exists()) {
            return;
        }

        // 创建上传Object的Request。
        OSSLog.logDebug("create PutObjectRequest ");
        // CRC64 is turned on so the SDK checks the uploaded data against the checksum the server
        // computes.
        PutObjectRequest put = new PutObjectRequest(mBucket, object, localFile);
        put.setCRC64(OSSRequest.CRC64Config.YES);
        if (mCallbackAddress != null) {
            // 传入对应的上传回调参数
            put.setCallbackParam(new HashMap<String, String>() {
                {
                    // ${object} is an OSS callback variable that the server replaces with the
                    // uploaded object's key when it posts callbackBody to callbackUrl.
                    put("callbackUrl", mCallbackAddress);
                    put("callbackBody",
                            "filename=${object}");
                }
            });

        }

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // Only logs; no progress message goes to the handler. Integer math truncates, so
                // 3,000 of 12,000 bytes gives 300,000 / 12,000 = 25, and totalSize must be above
                // zero for the division.
                Log.i("1111111111111", "上传进度: " + String.valueOf((int) (currentSize * 100 / totalSize)) + "%");
            }
        });

        OSSLog.logDebug(" asyncPutObject ");
        // asyncPutObject returns at once; the outcome reaches the caller only through the
        // callbacks below.
        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // 请求成功
                long upload_end = System.currentTimeMillis();
                // Elapsed seconds since the call, so 2,500 ms is logged as 2.5.
                OSSLog.logDebug("upload cost: " + (upload_end - upload_start) / 1000f);

                // Builds the object's public URL without a signature, so it only opens if the
                // object is publicly readable. It uses mBucket, the bucket the object was
                // uploaded to.
                final String signURL = mOss.presignPublicObjectURL(mBucket, object);
                final Message message = new Message();
                message.what = 6;
                Bundle bundle = new Bundle();
                bundle.putString("uploadOssUrl", signURL);
                bundle.putString("localFile", localFile);
                bundle.putString("ObjectKey", request.getObjectKey());
                message.setData(bundle);
                // sendMessage queues the message on the handler's Looper thread, so the receiver
                // can update the UI there whichever thread ran this callback.
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException
                    serviceException) {
                // 请求异常。
                String info = "";
                // Both exceptions are checked; if both are present the service error's text wins
                // because it is assigned last, and if neither is, an empty message is sent.
                if (clientExcepion != null) {
                    // 本地异常如网络异常等。
                    clientExcepion.printStackTrace();
                    info = clientExcepion.toString();
                }
                if (serviceException != null) {
                    // 服务异常。
                    Log.i("ErrorCode", serviceException.getErrorCode());
                    Log.i("RequestId", serviceException.getRequestId());
                    Log.i("HostId", serviceException.getHostId());
                    Log.i("RawMessage", serviceException.getRawMessage());
                    info = serviceException.toString();
                }
                final Message message = new Message();
                message.what = 7;
                Bundle bundle = new Bundle();
                bundle.putString("message", info);
                bundle.putString("ObjectKey", request.getObjectKey());
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
    }


    /**
     * Same flow as asyncPutImage, except that an empty key returns without logging and the codes
     * are 66 for success and 77 for failure, so one handler can tell the two callers apart.
     */
    public void asyncPutImage1(final String object, final String localFile, final Handler handler) {
        // 记录指定Object上传到OSS所花费的总时间。
        final long upload_start = System.currentTimeMillis();
        // Same preconditions as asyncPutImage: a non-null key and an existing file, or a silent
        // return.
        if (object.equals("")) {
            return;
        }

        File file = new File(localFile);
        if (!file.exists()) {
            return;
        }

        // 创建上传Object的Request。
        OSSLog.logDebug("create PutObjectRequest ");
        // The request is set up as in asyncPutImage, with CRC64 on and the optional server
        // callback.
        PutObjectRequest put = new PutObjectRequest(mBucket, object, localFile);
        put.setCRC64(OSSRequest.CRC64Config.YES);
        if (mCallbackAddress != null) {
            // 传入对应的上传回调参数
            put.setCallbackParam(new HashMap<String, String>() {
                {
                    put("callbackUrl", mCallbackAddress);
                    put("callbackBody",
                            "filename=${object}");
                }
            });

        }

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // Progress is only logged here too, with the same truncating percentage.
                Log.i("1111111111111", "上传进度: " + String.valueOf((int) (currentSize * 100 / totalSize)) + "%");
            }
        });

        OSSLog.logDebug(" asyncPutObject ");
        mOss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // 请求成功
                long upload_end = System.currentTimeMillis();
                OSSLog.logDebug("upload cost: " + (upload_end - upload_start) / 1000f);

                // Same public-URL rule as in asyncPutImage: no signature, and built against
                // mBucket.
                final String signURL = mOss.presignPublicObjectURL(mBucket, object);
                final Message message = new Message();
                // 66 carries uploadOssUrl, localFile and ObjectKey, mirroring what 6.
                message.what = 66;
                Bundle bundle = new Bundle();
                bundle.putString("uploadOssUrl", signURL);
                bundle.putString("localFile", localFile);
                bundle.putString("ObjectKey", request.getObjectKey());
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException
                    serviceException) {
                // 请求异常。
                String info = "";
                // As above, the service exception's text overrides the client one.
                if (clientExcepion != null) {
                    // 本地异常如网络异常等。
                    clientExcepion.printStackTrace();
                    info = clientExcepion.toString();
                }
                if (serviceException != null) {
                    // 服务异常。
                    Log.i("ErrorCode", serviceException.getErrorCode());
                    Log.i("RequestId", serviceException.getRequestId());
                    Log.i("HostId", serviceException.getHostId());
                    Log.i("RawMessage", serviceException.getRawMessage());
                    info = serviceException.toString();
                }
                final Message message = new Message();
                // 77 carries message and ObjectKey.
                message.what = 77;
                Bundle bundle = new Bundle();
                bundle.putString("message", info);
                bundle.putString("ObjectKey", request.getObjectKey());
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Uploads a file in parts through the SDK's multipart call. Each progress callback sends what
     * 4 with an int progress percentage, success sends what 2 with uploadOssUrl and objectkey, and
     * failure sends what 3 with message and objectkey. The key is lowercase objectkey here, unlike
     * ObjectKey in the put methods, and Bundle keys are case-sensitive.
     */
    public void asyncMultipartUpload(final String uploadkey, String uploadpath, final Handler mHandler) {
        final long upload_start = System.currentTimeMillis();
        // Unlike the put methods, the key and path go into the request without an empty-key or
        // file check.
        MultipartUploadRequest upRequest = new MultipartUploadRequest<>(mBucket, uploadkey, uploadpath);

        upRequest.setCRC64(OSSRequest.CRC64Config.YES);

        upRequest.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                OSSLog.logDebug("[testMultipartUpload] - " + currentSize + " " + totalSize, false);
                // For example, 512,000 of 2,048,000 bytes gives 51,200,000 / 2,048,000 = 25;
                // totalSize must be above zero.
                int a = (int) (currentSize * 100 / totalSize);
                Log.i("1111111111111", "上传进度: " + String.valueOf(a) + "%");
                final Message message = new Message();
                message.what = 4;
                Bundle bundle = new Bundle();
                bundle.putInt("progress", a);
                message.setData(bundle);
                // One message is sent per progress callback, so a long upload can produce many
                // what 4 messages.
                mHandler.sendMessage(message);
            }
        });


        // Starts the upload and returns at once; the SDK does the splitting into parts.
        mOss.asyncMultipartUpload(upRequest, new OSSCompletedCallback<MultipartUploadRequest,
                CompleteMultipartUploadResult>() {
            @Override
            public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                long upload_end = System.currentTimeMillis();
                OSSLog.logDebug("upload cost: " + (upload_end - upload_start) / 1000f);

                // Public URL for uploadkey in mBucket, in the same unsigned form as in the put
                // methods.
                final String signURL = mOss.presignPublicObjectURL(mBucket, uploadkey);
                Log.i("111111", "asyncMultipartUpload--onSuccess--4--" + signURL);
                final Message message = new Message();
                message.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("uploadOssUrl", signURL);
                bundle.putString("objectkey", request.getObjectKey());
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException
                    serviceException) {
                String info = "";
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    info = clientException.toString();
                }
                // As in the put methods, a service exception overrides the client exception's text
                // in info.
                if (serviceException != null) {

                    // 服务异常
                    Log.i("11111111111111111", "ErrorCode" + serviceException.getErrorCode());
                    Log.i("11111111111111111", "RequestId" + serviceException.getRequestId());
                    Log.i("11111111111111111", "HostId" + serviceException.getHostId());
                    Log.i("11111111111111111", "RawMessage" + serviceException.getRawMessage());
                    info = serviceException.toString();
                }
                final Message message = new Message();
                message.what = 3;
                Bundle bundle = new Bundle();
                bundle.putString("message", info);
                bundle.putString("objectkey", request.getObjectKey());
                message.setData(bundle);
                mHandler.sendMessage(message);

            }
        });
    }

    /**
     * Multipart upload with different codes and payloads. Progress is what 78 with a String such
     * as "25%" under progress, success is what 8 with uploadOssUrl and objectkey, and failure is
     * what 9 with only message.
     */
    public void asyncMultipartUpload1(final String uploadkey, String uploadpath, final Handler handler) {
        final long upload_start = System.currentTimeMillis();
        // The request is built as in asyncMultipartUpload, with CRC64 on.
        MultipartUploadRequest upRequest = new MultipartUploadRequest<>(mBucket, uploadkey, uploadpath);
        upRequest.setCRC64(OSSRequest.CRC64Config.YES);
        upRequest.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                OSSLog.logDebug("[testMultipartUpload] - " + currentSize + " " + totalSize, false);
                // Same truncating percentage, but it is sent as text with a percent sign rather
                // than as an int, so the handler must read it with getString.
                int a = (int) (currentSize * 100 / totalSize);
                Log.i("1111111111111", "上传进度: " + String.valueOf(a) + "%");
                final Message message = new Message();
                message.what = 78;
                Bundle bundle = new Bundle();
                bundle.putString("progress", String.valueOf(a) + "%");
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });


        mOss.asyncMultipartUpload(upRequest, new OSSCompletedCallback<MultipartUploadRequest,
                CompleteMultipartUploadResult>() {
            @Override
            public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                long upload_end = System.currentTimeMillis();
                OSSLog.logDebug("upload cost: " + (upload_end - upload_start) / 1000f);

                // Same unsigned public URL for uploadkey in mBucket.
                final String signURL = mOss.presignPublicObjectURL(mBucket, uploadkey);
                Log.i("111111", "asyncMultipartUpload1--onSuccess--4--" + signURL);
                final Message message = new Message();
                message.what = 8;
                Bundle bundle = new Bundle();
                bundle.putString("uploadOssUrl", signURL);
                bundle.putString("objectkey", request.getObjectKey());
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException
                    serviceException) {
                String info = "";
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    info = clientException.toString();
                }
                if (serviceException != null) {

                    // 服务异常
                    Log.i("11111111111111111", "ErrorCode" + serviceException.getErrorCode());
                    Log.i("11111111111111111", "RequestId" + serviceException.getRequestId());
                    Log.i("11111111111111111", "HostId" + serviceException.getHostId());
                    Log.i("11111111111111111", "RawMessage" + serviceException.getRawMessage());
                    info = serviceException.toString();
                }
                final Message message = new Message();
                // Only message goes into the bundle here, so the receiver gets no key to match the
                // failure to an upload.
                message.what = 9;
                Bundle bundle = new Bundle();
                bundle.putString("message", info);
                message.setData(bundle);
                handler.sendMessage(message);

            }
        });
    }

    /**
     * Matches asyncMultipartUpload, including what codes 4, 2 and 3 and the bundle keys, so a
     * handler receiving both cannot tell which method sent a message.
     */
    public void asyncMultipartUpload222(final String uploadkey, String uploadpath, final Handler mHandler) {
        final long upload_start = System.currentTimeMillis();
        MultipartUploadRequest upRequest = new MultipartUploadRequest<>(mBucket, uploadkey, uploadpath);
        upRequest.setCRC64(OSSRequest.CRC64Config.YES);

        upRequest.setProgressCallback(new OSSProgressCallback<MultipartUploadRequest>() {
            @Override
            public void onProgress(MultipartUploadRequest request, long currentSize, long totalSize) {
                OSSLog.logDebug("[testMultipartUpload] - " + currentSize + " " + totalSize, false);
                // Same percentage as above, sent as an int under progress.
                int a = (int) (currentSize * 100 / totalSize);
                Log.i("1111111111111", "上传进度: " + String.valueOf(a) + "%");
                final Message message = new Message();
                message.what = 4;
                Bundle bundle = new Bundle();
                bundle.putInt("progress", a);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });

        mOss.asyncMultipartUpload(upRequest, new OSSCompletedCallback<MultipartUploadRequest,
                CompleteMultipartUploadResult>() {
            @Override
            public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                long upload_end = System.currentTimeMillis();
                OSSLog.logDebug("upload cost: " + (upload_end - upload_start) / 1000f);

                final String signURL = mOss.presignPublicObjectURL(mBucket, uploadkey);
                // Logged with the same text as asyncMultipartUpload, so log lines from the two
                // look the same.
                Log.i("111111", "asyncMultipartUpload--onSuccess--4--" + signURL);
                final Message message = new Message();
                message.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("uploadOssUrl", signURL);
                bundle.putString("objectkey", request.getObjectKey());
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException
                    serviceException) {
                String info = "";
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                    info = clientException.toString();
                }
                // The service exception's text overrides the client one, as in the other methods.
                if (serviceException != null) {

                    // 服务异常
                    Log.i("11111111111111111", "ErrorCode" + serviceException.getErrorCode());
                    Log.i("11111111111111111", "RequestId" + serviceException.getRequestId());
                    Log.i("11111111111111111", "HostId" + serviceException.getHostId());
                    Log.i("11111111111111111", "RawMessage" + serviceException.getRawMessage());
                    info = serviceException.toString();
                }
                final Message message = new Message();
                message.what = 3;
                Bundle bundle = new Bundle();
                bundle.putString("message", info);
                bundle.putString("objectkey", request.getObjectKey());
                message.setData(bundle);
                mHandler.sendMessage(message);

            }
        });
    }
}
