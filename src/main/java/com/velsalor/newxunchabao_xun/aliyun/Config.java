package com.velsalor.newxunchabao_xun.aliyun;

import com.velsalor.newxunchabao_xun.Constant;

public class Config {

    /**
     * STS服务地址
     */
    public static final String STS_SERVER_URL = Constant.BASE_URL+Constant.GET_TEMP_VISIT;

    /**
     * Both endpoints point at the same region and differ only in scheme; AliyunUtils picks one by
     * SDK level.
     */
    public static final String OSS_ENDPOINT = "https://oss-cn-beijing.aliyuncs.com";
    public  static final String OSS_ENDPOINT_HTTP = "http://oss-cn-beijing.aliyuncs.com";
    /**
     * OSS BUCKET NAME
     */
    public static final String BUCKET_NAME = "super-inspect-pro";

}
