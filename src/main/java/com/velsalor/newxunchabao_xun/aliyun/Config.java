package com.velsalor.newxunchabao_xun.aliyun;

import com.velsalor.newxunchabao_xun.Constant;

public class Config {

    /**
     * STS服务地址
     */
    public static final String STS_SERVER_URL = Constant.BASE_URL+Constant.GET_TEMP_VISIT;

    /**
     * Both endpoints are the app's server address (Constant.BASE_URL); AliyunUtils picks one by
     * SDK level.
     */
    public static final String OSS_ENDPOINT = Constant.BASE_URL;
    public  static final String OSS_ENDPOINT_HTTP = Constant.BASE_URL;
    /**
     * OSS BUCKET NAME
     */
    public static final String BUCKET_NAME = "super-inspect-pro";

}
