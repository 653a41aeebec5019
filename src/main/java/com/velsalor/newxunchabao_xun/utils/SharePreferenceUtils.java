/*
 * Typed getters and setters over one private preferences file, in groups for account, track, last
 * location, idempotent tokens, questionnaire and recording values. getInstance builds a fresh
 * wrapper on every call from the application context, so callers can pass any Context without it
 * holding on to an Activity, and all wrappers read and write the same file. Writes use apply(),
 * which updates memory at once and saves to disk in the background, so a read right after a write
 * sees the new value.
 */
package com.velsalor.newxunchabao_xun.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file (Android keeps one SharedPreferences per file); every setter writes at once.
 */
public class SharePreferenceUtils {
    private static final String FILE_NAME = "xunchabao_sp";
    private final SharedPreferences sp;

    private SharePreferenceUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharePreferenceUtils getInstance(Context context) {
        return new SharePreferenceUtils(context);
    }

    private void putString(String key, String value) {
        // putString with a null value removes the key, after which getString returns "" again.
        sp.edit().putString(key, value).apply();
    }

    private String getString(String key) {
        // A missing key reads as "", so callers can test the result with isEmpty or equals without
        // a null check.
        return sp.getString(key, "");
    }

    //账号
    public void setUserAccount(String name, String phone, String password) {
        // Saves the three account fields in one edit so they are applied together.
        sp.edit().putString("userName", name).putString("phone", phone).putString("passWord", password).apply();
    }

    public String getUserName() {
        return getString("userName");
    }

    public void setUserName(String userName) {
        putString("userName", userName);
    }

    public String getPhone() {
        return getString("phone");
    }

    public void setphone(String phone) {
        putString("phone", phone);
    }

    public String getPassWord() {
        return getString("passWord");
    }

    public String getToken() {
        return getString("token");
    }

    public void setToken(String token) {
        putString("token", token);
    }

    public void setavatar(String avatar) {
        putString("avatar", avatar);
    }

    public void setIsFirstLogin(boolean isFirstLogin) {
        sp.edit().putBoolean("isFirstLogin", isFirstLogin).apply();
    }

    //轨迹
    public boolean getViewIsShow() {
        return sp.getBoolean("viewIsShow", false);
    }

    public void setViewIsShow(boolean viewIsShow) {
        sp.edit().putBoolean("viewIsShow", viewIsShow).apply();
    }

    /**
     * 0 means no time has been stored yet; the unit is whatever the caller stores.
     */
    public long getStartTime() {
        return sp.getLong("startTime", 0);
    }

    public void setStartTime(long startTime) {
        sp.edit().putLong("startTime", startTime).apply();
    }

    public long getEndTime() {
        return sp.getLong("endTime", 0);
    }

    public void setEndTime(long endTime) {
        sp.edit().putLong("endTime", endTime).apply();
    }

    public String getterminalId() {
        return getString("terminalId");
    }

    public void setterminalId(String terminalId) {
        putString("terminalId", terminalId);
    }

    //最近一次定位
    public String gettempGaodeAddres() {
        // The last address and coordinates are kept as strings, and callers parse latitude and
        // longitude themselves.
        return getString("tempGaodeAddres");
    }

    public void settempGaodeAddres(String address) {
        putString("tempGaodeAddres", address);
    }

    public String gettemplatitude() {
        return getString("templatitude");
    }

    public void settemplatitude(String latitude) {
        putString("templatitude", latitude);
    }

    public String gettemplongitude() {
        return getString("templongitude");
    }

    public void settemplongitude(String longitude) {
        putString("templongitude", longitude);
    }

    //幂等token
    public String gettempMidengToken() {
        // Two separate slots, so two one-time tokens for different requests can be held at once
        // without one overwriting the other.
        return getString("tempMidengToken");
    }

    public void settempMidengToken(String token) {
        putString("tempMidengToken", token);
    }

    public String gettempMidengToken2() {
        return getString("tempMidengToken2");
    }

    public void settempMidengToken2(String token) {
        putString("tempMidengToken2", token);
    }

    //问卷
    public void settempQuestionnaireType(String type) {
        putString("tempQuestionnaireType", type);
    }

    public String gettempH5questionName() {
        return getString("tempH5questionName");
    }

    public void settempH5questionName(String questionName) {
        putString("tempH5questionName", questionName);
    }

    /**
     * Reads 0 until a count is saved.
     */
    public int gettempH5picCount() {
        return sp.getInt("tempH5picCount", 0);
    }

    public void settempH5picCount(int count) {
        sp.edit().putInt("tempH5picCount", count).apply();
    }

    //录音
    public String gettempAudioPath() {
        // Two recording paths are kept separately, and each reads "" until it is set.
        return getString("tempAudioPath");
    }

    public void settempAudioPath(String path) {
        putString("tempAudioPath", path);
    }

    public String gettempAudioPath2() {
        return getString("tempAudioPath2");
    }

    public void settempAudioPath2(String path) {
        putString("tempAudioPath2", path);
    }

    /**
     * A ViewPager page index, 0 (the first page) when nothing was saved.
     */
    public int getCheck_ViewPager_Position2() {
        return sp.getInt("check_ViewPager_Position2", 0);
    }

    public void setCheck_ViewPager_Position2(int position) {
        sp.edit().putInt("check_ViewPager_Position2", position).apply();
    }
}
