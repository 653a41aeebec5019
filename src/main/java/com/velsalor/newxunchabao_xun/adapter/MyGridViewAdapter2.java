/*
 * Read-only photo grid: one thumbnail per list entry, with no add cell and no delete buttons.
 * Tapping a thumbnail opens it full-size in a BigImgDialog. pathOf turns a list item into the path
 * that Glide loads, so subclasses can support other item types.
 */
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

import java.util.List;

/**
 * 照片九宫格(只看)：图片地址或本地路径，点图片看大图。MyGridViewAdapter3 / _HC 只换取路径的方式。
 */
public class MyGridViewAdapter2 extends BaseAdapter {
    private final List<?> list;
    private final Context context;
    private final LayoutInflater inflater;

    public MyGridViewAdapter2(List<?> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the grid shows nothing instead of crashing.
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
            // The add and delete views are hidden once, when the view is inflated; recycled views
            // keep them hidden because getView never shows them again.
            convertView.findViewById(R.id.add).setVisibility(View.GONE);
            convertView.findViewById(R.id.delete).setVisibility(View.GONE);
            image = convertView.findViewById(R.id.image);
            // The tag stores the ImageView itself, because it is the only child this adapter
            // updates.
            convertView.setTag(image);
        } else {
            image = (ImageView) convertView.getTag();
        }
        String path = pathOf(position);
        Glide.with(context).load(path).apply(MyApp.requestOptions).into(image);
        // The path is captured for each bind, so a recycled cell always opens the image it
        // currently shows.
        image.setOnClickListener(v -> {
            BigImgDialog dialog = new BigImgDialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen, path);
            dialog.show();
            Glide.with(context).load(path).into(dialog.image);
            dialog.image.setOnClickListener(v1 -> dialog.dismiss());
        });
        return convertView;
    }

    protected String pathOf(int position) {
        return (String) list.get(position);
    }
}
