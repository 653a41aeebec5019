/*
 * Turns a count of seconds or milliseconds into display text by one split into hours, minutes and
 * seconds.
 */
package com.velsalor.newxunchabao_xun.utils;

import java.util.Locale;

/**
 * Durations as text.
 */
public class DateUtils {

    //录音时长，秒 -> "mm:ss"，一小时以上 "HH:mm:ss"
    public static String calculateTime(int time) {
        int hour = time / 3600;
        // Takes the remainder after whole hours, then after whole minutes: 3725 s gives 1, 2 and
        // 5, shown as "01:02:05", and 125 s gives "02:05".
        int minute = time % 3600 / 60;
        int second = time % 60;
        if (hour > 0) {
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minute, second);
    }

    //计时，秒 -> "HH:mm:ss"
    public static String getStringTime(int cnt) {
        int hour = cnt / 3600;
        int minute = cnt % 3600 / 60;
        int second = cnt % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
    }

    //用时，毫秒 -> "x小时x分x秒"
    public static String formatTime(long ms) {
        // The sub-second remainder is dropped, and minutes appear when non-zero or after hours:
        // 3725400 ms gives "1小时2分5秒", 3605000 ms "1小时0分5秒", 65000 ms "1分5秒" and 999 ms "0秒".
        long totalSeconds = ms / 1000;
        long hour = totalSeconds / 3600;
        long minute = totalSeconds % 3600 / 60;
        long second = totalSeconds % 60;
        StringBuilder sb = new StringBuilder();
        if (hour > 0) {
            sb.append(hour).append("小时");
        }
        if (hour > 0 || minute > 0) {
            sb.append(minute).append("分");
        }
        sb.append(second).append("秒");
        return sb.toString();
    }
}
