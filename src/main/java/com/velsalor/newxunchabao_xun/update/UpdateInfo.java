/*
 * Plain bean that fastjson fills from the feed's version, description and url fields through its
 * default constructor and setters.
 */
package com.velsalor.newxunchabao_xun.update;

/**
 * APP升级信息
 */
public class UpdateInfo {

    private String version;//最新版本号
    private String description;//升级说明
    private String url;//APK下载地址

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
