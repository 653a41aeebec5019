/*
 * Shows a list of DataIndexInfo entries by name, one TextView per row from item_listview_area.
 * Rows are recycled, and a ViewHolder stored in each row's tag skips repeated view lookups.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.entity.DataIndexInfo;

import java.util.List;

public class SelectDataIndexListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * The caller's list itself, not a copy. Changes show only after notifyDataSetChanged is called
     * on this adapter.
     */
    private final List<DataIndexInfo> dataIndexInfoList;


    public SelectDataIndexListAdapter(List<DataIndexInfo> dataIndexInfoList, Context context) {
        this.dataIndexInfoList = dataIndexInfoList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dataIndexInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataIndexInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation happens only when no recycled row is offered.
        if (convertView == null) {
            // 布局初始化
            convertView = inflater.inflate(R.layout.item_listview_area, parent, false);

            viewHolder = new ViewHolder();
            // 查找布局文件
            viewHolder.textview = convertView.findViewById(R.id.textview);
            //传入布局对象
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The name is set on every bind, so a recycled row never keeps an older entry's text.
        String name = dataIndexInfoList.get(position).getName();
        viewHolder.textview.setText(name);
        return convertView;
    }

    static class ViewHolder {
        TextView textview;
    }
}
