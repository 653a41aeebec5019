/*
 * Lists TokenInfo entries as single-choice rows, each with a label and a radio button that is
 * checked only at selectPosition. The selection lives in the adapter rather than in the buttons,
 * so it survives row reuse and changes only through the constructor or setData(list, position).
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.entity.TokenInfo;
import com.velsalor.newxunchabao_xun.utils.PWUtils;

import java.util.Collection;
import java.util.List;

public class ReceiveTaskDialogAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<TokenInfo> list;
    private final Context context;

    /**
     * -1 matches no position, so no row is checked.
     */
    private int selectPosition = -1;

    public ReceiveTaskDialogAdapter(List<TokenInfo> list, Context context, int selectPosition) {
        this.context = context;
        this.list = list;
        this.selectPosition= selectPosition;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps the list but keeps selectPosition; if the new list is shorter, the old index can point
     * past its end and then no row shows as checked.
     */
    public void setData(List<TokenInfo> list, String s) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setData(List<TokenInfo> list, int position) {
        this.list = list;
        this.selectPosition=position;
        notifyDataSetChanged();
    }

    /**
     * Appends in place, so the list must be mutable; selectPosition stays the same.
     */
    public void addAll(Collection list, String s) {
        this.list.addAll(list);
        notifyDataSetChanged();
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
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_receive_task, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.name);
            holder.select = convertView.findViewById(R.id.id_select);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        final TokenInfo item = list.get(position);
        // The label gets "--" and the sub-project only when one is present: "Survey" with "North"
        // reads "Survey--North", and with an empty sub-project just "Survey".
        if(PWUtils.isEmpty(item.getSubProjectName())){
            holder.name.setText(item.getQuestionnaireName());
        }
        else{
            holder.name.setText(item.getQuestionnaireName()+"--"+item.getSubProjectName());
        }

        // Both branches are needed because rows are reused; without the else a recycled row would
        // keep its old check mark.
        if(selectPosition==position){
            holder.select.setChecked(true);
        }
        else {
            holder.select.setChecked(false);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        RadioButton select;
    }
}
