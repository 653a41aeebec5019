package com.velsalor.newxunchabao_xun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.dialog.BigImgDialog;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo_HC;

import java.util.List;

/**
 * 本地未上传照片九宫格(只看)：显示 PictureInfoOrRecordInfo_HC 的本地文件，点图片看大图。
 */
public class MyGridViewAdapter_HC extends BaseAdapter {
    private final List<PictureInfoOrRecordInfo_HC> list;
    private final Context context;
    private final LayoutInflater inflater;

    public MyGridViewAdapter_HC(List<PictureInfoOrRecordInfo_HC> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_picture, parent, false);
            convertView.findViewById(R.id.add).setVisibility(View.GONE);
            convertView.findViewById(R.id.delete).setVisibility(View.GONE);
            image = convertView.findViewById(R.id.image);
            convertView.setTag(image);
        } else {
            image = (ImageView) convertView.getTag();
        }
        String path = list.get(position).getLocalPath();
        Glide.with(context).load(path).apply(MyApp.requestOptions).into(image);
        image.setOnClickListener(v -> {
            BigImgDialog dialog = new BigImgDialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen, path);
            dialog.show();
            Glide.with(context).load(path).into(dialog.image);
            dialog.image.setOnClickListener(v1 -> dialog.dismiss());
        });
        return convertView;
    }
}
