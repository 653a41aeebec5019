/*
 * Supplies the parent grid adapter with each cell's image by casting the item at that position to
 * PictureInfoOrRecordInfo and returning its local file path, so every list item must be that type.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.content.Context;

import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo;

import java.util.List;

/**
 * 本地未上传照片九宫格(只看)：显示 PictureInfoOrRecordInfo 的本地文件，点图片看大图。
 */
public class MyGridViewAdapter3 extends MyGridViewAdapter2 {

    public MyGridViewAdapter3(List<PictureInfoOrRecordInfo> list, Context context) {
        super(list, context);
    }

    @Override
    protected String pathOf(int position) {
        return ((PictureInfoOrRecordInfo) getItem(position)).getLocalPath();
    }
}
