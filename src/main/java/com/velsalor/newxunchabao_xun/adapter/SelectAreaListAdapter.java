/*
 * Binds a list of AreaInfo rows to recycled row views for a list widget, one area name per row.
 * getView inflates item_select_area only when no view is handed back for reuse. It caches that
 * view's two TextViews in a ViewHolder stored as the view tag, and on every call rebinds the text
 * and the arrow from the row's leaf flag.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.entity.AreaInfo;

import java.util.List;

/**
 * 区域逐级选择列表：每行一个区域名，非末级(isLeafNode 为 0)的行带一个箭头。
 */
public class SelectAreaListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes to the caller's list appear after
     * notifyDataSetChanged.
     */
    private final List<AreaInfo> areaInfoList;

    public SelectAreaListAdapter(List<AreaInfo> areaInfoList, Context context) {
        this.areaInfoList = areaInfoList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return areaInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return areaInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so ids do not stay with an item when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_area, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textview = convertView.findViewById(R.id.textview);
            viewHolder.arrow = convertView.findViewById(R.id.arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AreaInfo areaInfo = areaInfoList.get(position);
        viewHolder.textview.setText(areaInfo.getName());
        // Both branches set visibility because a reused view keeps the arrow state of the row it
        // showed before; only 0 shows the arrow, and any other value hides it.
        if (areaInfo.getIsLeafNode() == 0) {
            viewHolder.arrow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.arrow.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView textview;
        TextView arrow;
    }
}
