/*
 * Gives the parent grid adapter each cell's image by casting the item at that position to
 * PictureInfoOrRecordInfo_HC and returning its local path; a list holding any other type fails
 * with ClassCastException.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.content.Context;

import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo_HC;

import java.util.List;

/**
 * 本地未上传照片九宫格(只看)：显示 PictureInfoOrRecordInfo_HC 的本地文件，点图片看大图。
 */
public class MyGridViewAdapter_HC extends MyGridViewAdapter2 {

    public MyGridViewAdapter_HC(List<PictureInfoOrRecordInfo_HC> list, Context context) {
        super(list, context);
    }

    @Override
    protected String pathOf(int position) {
        return ((PictureInfoOrRecordInfo_HC) getItem(position)).getLocalPath();
    }
}
