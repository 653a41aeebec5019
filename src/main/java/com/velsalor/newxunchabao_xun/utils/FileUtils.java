/*
 * Small helpers for files on external storage, plus a reader that turns a photo's EXIF time and
 * GPS position into a caption. getAddress reverse-geocodes the position and falls back to raw
 * coordinates.
 */
package com.velsalor.newxunchabao_xun.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class FileUtils {

    //在 SD 卡根目录下建目录，dirName 为相对路径，如 "xunchabao/123/case/pic"
    public void createFiles(String dirName) {
        // dirName resolves against the external storage root, and mkdirs also creates every
        // missing parent folder.
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        // Only a regular file is deleted; a directory or a missing path is left alone.
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * The shooting time and place recorded in a photo's EXIF data, e.g.
     * "拍摄时间：2021:05:06 10:11:12 拍摄地点：北京市…". Missing parts are left out; "" when none.
     */
    public static String getPhotoLocation(String imagePath, Context context, String tag) {
        StringBuilder info = new StringBuilder();
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            String time = exif.getAttribute(ExifInterface.TAG_DATETIME);
            if (time != null) {
                info.append("拍摄时间：").append(time);
            }
            // getLatLong gives {latitude, longitude}, or null when the photo has no GPS tags.
            double[] latLong = exif.getLatLong();
            if (latLong != null) {
                // The separator goes in only when a time was written first, so a photo with only a
                // position starts with 拍摄地点.
                if (info.length() > 0) {
                    info.append(" ");
                }
                info.append("拍摄地点：").append(getAddress(context, latLong[0], latLong[1]));
            }
        } catch (IOException e) {
            // An unreadable file is logged with the caller's tag, and whatever was gathered so far
            // is returned, possibly "".
            LogUtil.i(tag + ":" + e.getMessage());
        }
        return info.toString();
    }

    //经纬度转地址，转不了时用经纬度
    private static String getAddress(Context context, double latitude, double longitude) {
        String coordinate = latitude + "," + longitude;
        if (!Geocoder.isPresent()) {
            return coordinate;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(latitude, longitude, 1);
            // A null result, an empty list or a null first line falls through to the coordinate
            // string, as does a geocoder I/O error.
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            LogUtil.i(e.getMessage());
        }
        return coordinate;
    }
}
