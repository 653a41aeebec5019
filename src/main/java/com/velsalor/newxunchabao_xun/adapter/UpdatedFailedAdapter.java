/*
 * Shows a read-only list of UpdateInfo records, one item_update_failed row per record. getView
 * reuses rows through a ViewHolder stored as the view's tag. It splits the area and data-index
 * paths on their last ">" for display, and formats the sign-in time and both locations. setData
 * swaps the backing list and addAll appends to it; each then calls notifyDataSetChanged so the
 * widget redraws.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;

//上报失败适配器
public class UpdatedFailedAdapter extends BaseAdapter {
    /**
     * The backing list is the caller's own object, so addAll appends to it in place and the caller
     * sees the new items too.
     */
    private List<UpdateInfo> list;
    private final Context context;
    private final LayoutInflater inflater ;
    public UpdatedFailedAdapter(List<UpdateInfo> list, Context context){
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The row position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }
    public void setData(List<UpdateInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    /**
     * The raw Collection is passed straight through, so element types are not checked here.
     */
    public void addAll(Collection collection) {
        list.addAll(collection);
        notifyDataSetChanged();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        // Lookups run only when a fresh row is inflated; recycled rows get their holder back from
        // the tag set below.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_update_failed, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.dataIndexLayout = convertView.findViewById(R.id.dataIndex_layout);
            viewHolder.area2 = convertView.findViewById(R.id.area2);
            viewHolder.area1 = convertView.findViewById(R.id.area1);
            viewHolder.dataIndex1 = convertView.findViewById(R.id.dataIndex1);
            viewHolder.time = convertView.findViewById(R.id.time1);
            viewHolder.address = convertView.findViewById(R.id.address);
            viewHolder.address1 = convertView.findViewById(R.id.address1);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        UpdateInfo updateInfo = list.get(position);
        String area_name = updateInfo.getAreaName();
        String dataIndex_name = updateInfo.getDataIndexName();
        if (!TextUtils.isEmpty(area_name)) {
            //区域有多长
            int index_print = area_name.lastIndexOf(">");
            // Example: "A>B>C" has its last ">" at index 3, so area1 shows "A>B>" and area2 shows
            // "C". With no ">", the whole trimmed name goes to area2 and area1 is hidden.
            if (index_print == -1) {
                viewHolder.area2.setText(area_name.trim());
                viewHolder.area1.setVisibility(View.GONE);
            } else {
                viewHolder.area1.setVisibility(View.VISIBLE);
                viewHolder.area2.setText(area_name.substring(index_print+1,area_name.length()).trim());
                viewHolder.area1.setText(area_name.substring(0,index_print+1).trim());
            }
        } else {
            // Both texts are cleared as well as area1 hidden, so a recycled row keeps no area from
            // its previous record.
            viewHolder.area2.setText("");
            viewHolder.area1.setText("");
            viewHolder.area1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(dataIndex_name)) {
            viewHolder.dataIndexLayout.setVisibility(View.VISIBLE);
            int index_print = dataIndex_name.lastIndexOf(">");
            if (index_print == -1) {
                viewHolder.dataIndex1.setText(dataIndex_name.trim());
                viewHolder.dataIndex1.setTextColor(Color.parseColor("#8C8F9E"));
            } else {
                //最后一级高亮显示
                SpannableStringBuilder spannableString = new SpannableStringBuilder(dataIndex_name);
                // A RelativeSizeSpan of 1f keeps the text size unchanged over the whole string.
                spannableString.setSpan(new RelativeSizeSpan(1f), 0, dataIndex_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#465DEF"));
                // Example: for "X>Y" the last ">" is at index 1, so the highlight span covers
                // index 2 to 3, which is only "Y".
                spannableString.setSpan(foregroundColorSpan, index_print+1, dataIndex_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.dataIndex1.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.dataIndex1.setText(spannableString);
            }
        } else {
            viewHolder.dataIndexLayout.setVisibility(View.GONE);
        }
        // The pattern gives year/month/day and 24-hour hour:minute in the device's default time
        // zone.
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // getTime() yields epoch milliseconds, which SimpleDateFormat formats as a Number; a null
        // sign-in time throws here.
        String signInTime = f.format(Long.valueOf(updateInfo.getSignInTime().getTime()));//param是long类型
        viewHolder.time.setText("编辑时间："+signInTime);
        viewHolder.address.setText("签到地址："+updateInfo.getSignInLocation());
        viewHolder.address1.setText("签出地址："+updateInfo.getSignOutLocation());

        return convertView;
    }
    static class ViewHolder {
        TextView time;
        TextView area1;
        TextView area2;
        TextView address;
        TextView address1;
        LinearLayout dataIndexLayout;
        TextView dataIndex1;

    }
}
