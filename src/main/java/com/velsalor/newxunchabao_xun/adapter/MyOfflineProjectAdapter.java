/*
 * Backs an AdapterView list with one row per Project, showing its name, number and creation time,
 * each passed through PWUtils.getString before display. Rows are recycled through a ViewHolder
 * kept in the row's tag.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.entity.Project;
import com.velsalor.newxunchabao_xun.utils.PWUtils;

import java.util.List;

//已下线项目列表适配器
public class MyOfflineProjectAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<Project> list;

    /**
     * Keeps the caller's list by reference, so changes the caller makes to it appear after
     * notifyDataSetChanged. The inflater comes from the context's system service.
     */
    public MyOfflineProjectAdapter(List<Project> list, Context context) {
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay attached to a project when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its three
        // TextViews are cached in the tag. Otherwise the cached holder is reused and findViewById
        // is skipped.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_offline_project, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.name);
            holder.no = convertView.findViewById(R.id.no);
            holder.time = convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Project project = list.get(position);
        holder.name.setText(PWUtils.getString(project.getName()));
        holder.no.setText("项目编号:" + PWUtils.getString(project.getNo()));
        holder.time.setText("创建时间:" + PWUtils.getString(project.getCreateTime()));
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView no;
        TextView time;
    }
}
