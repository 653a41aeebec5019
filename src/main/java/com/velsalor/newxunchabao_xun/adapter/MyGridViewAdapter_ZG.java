/*
 * Adapts Picture_ZG items to the editable parent grid. The constructor passes max, handler and
 * mode through unchanged, and pathOf answers with each picture's URL instead of a local file path,
 * so every item must be a Picture_ZG for the cast to hold.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.content.Context;
import android.os.Handler;

import com.velsalor.newxunchabao_xun.entity.Picture_ZG;

import java.util.List;

/**
 * 整改照片九宫格(可编辑，照片为已上传的 Picture_ZG)：列表后多一个添加格，点添加格由宿主的 OnItemClickListener 打开相册；
 * 删除按钮给宿主 handler 发 what=10，Bundle 里 "position" 为照片下标。
 */
public class MyGridViewAdapter_ZG extends MyGridViewAdapter {

    public MyGridViewAdapter_ZG(List<Picture_ZG> list, Context context, int max, Handler handler, int mode) {
        super(list, context, max, handler, mode);
    }

    @Override
    protected String pathOf(int position) {
        return ((Picture_ZG) getItem(position)).getUrl();
    }
}
