/*
 * Renders a flat list of AreaInfo nodes as an indented tree, in which branch rows show an open or
 * closed icon and leaf rows show a checkbox. Only elements is drawn; elementsData is kept and
 * handed back through its getter. Tapping a leaf's checkbox flips the node's checked flag and
 * sends its id to the Handler, with what set to 2 when it becomes checked and 3 when it becomes
 * unchecked.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.entity.AreaInfo;

import java.util.List;

public class TreeViewAdapter extends BaseAdapter{

    /**
     * The rows currently shown; getCount, getItem and getView all read this list.
     */
    private List<AreaInfo> elements;

    /**
     * Not read by this class except through getElementsData.
     */
    private List<AreaInfo> elementsData;

    private LayoutInflater inflater = null;

    /**
     * Pixels of left padding added per tree level.
     */
    private int indentionBase;

    private Handler mHandler;

    private Context context;

    public TreeViewAdapter(List<AreaInfo> elements, List<AreaInfo> elementsData, Handler mHandler, Context context) {
        this.elements = elements;
        this.elementsData = elementsData;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mHandler = mHandler;
        this.context = context;
        indentionBase = 20;
    }

    public List<AreaInfo> getElements() {
        return elements;
    }

    public List<AreaInfo> getElementsData() {
        return elementsData;
    }

    @Override
    public int getCount() {

        return elements.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View item = convertView;

        if (item == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the root layout's parameters are not applied from a
            // ListView parent.
            item = this.inflater.inflate(R.layout.treeview_item, null);
            viewHolder.disclosureImg = (ImageView) item
                    .findViewById(R.id.disclosureImg);
            viewHolder.checkbox = item.findViewById(R.id.checkbox);
            viewHolder.contentText2 = item
                    .findViewById(R.id.contentText2);
            item.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) item.getTag();
        }
        final AreaInfo element = elements.get(position);
        int level = element.getLevel();
        // Indentation grows with depth: level 0 gets 20 px and level 2 gets 20 × 3 = 60 px of left
        // padding on the icon.
        viewHolder.disclosureImg.setPadding(indentionBase * (level + 1),
                viewHolder.disclosureImg.getPaddingTop(),
                viewHolder.disclosureImg.getPaddingRight(),
                viewHolder.disclosureImg.getPaddingBottom());

        viewHolder.checkbox.setText(element.getName());

        // Rebinding from the model keeps a recycled checkbox from showing another node's state.
        viewHolder.checkbox.setChecked(element.isChecked());

        viewHolder.contentText2.setText(element.getName());

        // Branch nodes (isLeafNode 0) show the text and an icon that depends on isExpanded; leaf
        // nodes (1) show the checkbox instead.
        if (element.getIsLeafNode() == 0 && element.isExpanded() == false) {
            viewHolder.checkbox.setVisibility(View.GONE);
            viewHolder.contentText2.setVisibility(View.VISIBLE);
            viewHolder.disclosureImg.setImageResource(R.drawable.close);
            viewHolder.disclosureImg.setVisibility(View.VISIBLE);
        } else if (element.getIsLeafNode() == 0 && element.isExpanded()) {
            viewHolder.checkbox.setVisibility(View.GONE);
            viewHolder.contentText2.setVisibility(View.VISIBLE);
            viewHolder.disclosureImg.setImageResource(R.drawable.open);
            viewHolder.disclosureImg.setVisibility(View.VISIBLE);
        } else if (element.getIsLeafNode() == 1){
            viewHolder.checkbox.setVisibility(View.VISIBLE);
            viewHolder.contentText2.setVisibility(View.GONE);
            viewHolder.disclosureImg.setImageResource(R.drawable.close);
            // INVISIBLE rather than GONE keeps the icon's indented space, so leaf text stays
            // aligned under its parent.
            viewHolder.disclosureImg.setVisibility(View.INVISIBLE);
        }

        // The CheckBox toggles its own display on click; the element's flag is updated to match,
        // so a rebind shows the same state.
        viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (element.isChecked()){
                    element.setChecked(false);
                    ((Activity) context).runOnUiThread(()->{
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("areaId",element.getId());
                        message.setData(bundle);
                        message.what=3;
                        mHandler.sendMessage(message);
                    });
                }else {
                    element.setChecked(true);
                    ((Activity) context).runOnUiThread(()->{
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("areaId",element.getId());
                        message.setData(bundle);
                        message.what=2;
                        mHandler.sendMessage(message);
                    });
                }
            }
        });

        return item;
    }

    static class ViewHolder {

        CheckBox checkbox;

        ImageView disclosureImg;

        TextView contentText2;

    }
}
