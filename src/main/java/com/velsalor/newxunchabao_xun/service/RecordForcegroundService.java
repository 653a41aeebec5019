package com.velsalor.newxunchabao_xun.service;

/*
 * RecordForcegroundService.java
 * 前台服务：录音期间保持录音不被系统回收
 */

public class RecordForcegroundService extends LocationForcegroundService {

    /**
     * Reuses the location service with its own channel, notification id and text, so both can run
     * side by side.
     */
    public RecordForcegroundService() {
        super("record_foreground", 1002, "全程录音", "正在录音");
    }
}
