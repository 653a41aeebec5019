/*
 * Maps one location fix to an xUtils table, storing position and time as strings.
 */
package com.velsalor.newxunchabao_xun.entity;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;

/**
 * 轨迹定位点
 */
public class Point {

    /**
     * _id has no accessors; only the database layer fills it.
     */
    @Id(column = "_id")
    @Column(column = "_id")
    private int _id;
    /**
     * Longitude comes first: "116.40,39.90" splits at the comma into longitude 116.40 and latitude
     * 39.90.
     */
    @Column(column = "location")
    private String location;//经度,纬度
    @Column(column = "nowtime")
    private String nowtime;//定位时间 yyyy-MM-dd HH:mm:ss

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNowtime() {
        return nowtime;
    }

    public void setNowtime(String nowtime) {
        this.nowtime = nowtime;
    }
}
