/*
 * Editable photo grid adapter. getCount adds one extra cell while the list holds fewer than max
 * photos. getView draws that last cell as the add button and every other cell as a thumbnail with
 * a delete button. Deleting only sends a message to the host's handler; the adapter never changes
 * the list itself, so the host must remove the item and rebuild or refresh the grid. Subclasses
 * can override pathOf to pull the image path out of other list item types.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.dialog.BigImgDialog;

import java.util.List;

/**
 * 照片九宫格(可编辑)：列表后多一个添加格，点添加格由宿主的 OnItemClickListener 打开相册；
 * 删除按钮给宿主 handler 发 what=10，Bundle 里 "position" 为照片下标。MyGridViewAdapter_ZG 只换取路径的方式。
 */
public class MyGridViewAdapter extends BaseAdapter {
    private final List<?> list;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Upper limit of photos; once the list holds this many, the add cell disappears.
     */
    private final int max;
    private final Handler handler;

    //mode 只区分调用处(签到照片、问卷内照片等)，网格都一样
    public MyGridViewAdapter(List<?> list, Context context, int max, Handler handler, int mode) {
        this.list = list;
        this.context = context;
        this.max = max;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // 未满 max 张时多出最后一格作为添加按钮
        if (list.size() < max) {
            return list.size() + 1;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no backing item, so it returns null.
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_picture, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.image);
            holder.add = convertView.findViewById(R.id.add);
            holder.delete = convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This is true only when the list is below max, because otherwise getCount never reaches
        // that position.
        if (position == list.size()) {
            //添加照片按钮
            holder.add.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
        } else {
            String path = pathOf(position);
            holder.add.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.VISIBLE);
            Glide.with(context).load(path).apply(MyApp.requestOptions).into(holder.image);
            // Listeners are set again on every bind, because recycled views otherwise keep the
            // path and position of whatever cell they showed before.
            holder.image.setOnClickListener(v -> showBigImage(path));
            holder.delete.setOnClickListener(v -> {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // Sends the position captured when the cell was bound. The host must rebuild the
                // grid after a delete so positions match the list again.
                bundle.putInt("position", position);
                msg.setData(bundle);
                msg.what = 10;
                handler.sendMessage(msg);
            });
        }
        return convertView;
    }

    /**
     * By default the list items are taken to be path or URL strings; a different item type would
     * throw ClassCastException here.
     */
    protected String pathOf(int position) {
        return (String) list.get(position);
    }

    private void showBigImage(String path) {
        // The large image opens full-screen, and tapping it closes the dialog.
        BigImgDialog dialog = new BigImgDialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen, path);
        dialog.show();
        Glide.with(context).load(path).into(dialog.image);
        dialog.image.setOnClickListener(v -> dialog.dismiss());
    }

    static class ViewHolder {
        ImageView image;
        TextView add;
        TextView delete;
    }
}
