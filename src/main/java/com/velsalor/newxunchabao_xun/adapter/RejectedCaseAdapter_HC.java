/*
 * Lists rejected ReportItem records in item_rejected_case rows and opens a record's details when
 * its row is tapped. Each row shows the area path's last segment, the full path, edit time,
 * sign-in and sign-out addresses and the approval advice. A tap checks the network, fetches and
 * stores a token from GET_GENERATE_TOKEN, and only then asks GET_ANSWER_INFOS_HECHA for the record
 * by project id and answer base id. A successful reply becomes a ReportItemUpdate posted to the
 * caller's Handler as what 5 under "reportItemUpdate"; failures show toasts via runOnUiThread,
 * which requires the Context to be an Activity.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.dialog.CommomDialog;
import com.velsalor.newxunchabao_xun.entity.ReportItem;
import com.velsalor.newxunchabao_xun.entity.ReportItemUpdate;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list is shared with the caller by reference: setData replaces the reference and addAll
 * changes that shared object, and each then calls notifyDataSetChanged.
 */
public class RejectedCaseAdapter_HC extends BaseAdapter {
    final Context context;
    private TextView tv_shanchu;
    /**
     * The owner of this Handler must handle what 5 and read the ReportItemUpdate stored under
     * "reportItemUpdate".
     */
    private final Handler handler;
    private CommomDialog dialog;
    private PopupWindow mPopupWindow;
    private List<ReportItem> list;
    private final LayoutInflater inflater;
    private Map<String, String> reqBody;

    public RejectedCaseAdapter_HC(List<ReportItem> reportItems, Context context, Handler handler) {
        this.context = context;
        this.list = reportItems;
        this.handler = handler;
        // Fetched once so that every row inflated later uses the same inflater.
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
        // Position is returned as the id, so a row's id changes whenever earlier items are added
        // or removed.
        return position;
    }

    /**
     * Keeps the given list object itself; later changes the caller makes to it show up after the
     * next rebind.
     */
    public void setData(List<ReportItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Adds into the currently held list, which belongs to the caller as well, then rebinds all
     * rows.
     */
    public void addAll(Collection collection) {
        this.list.addAll(collection);
        this.notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated only when no recycled row is offered; the ViewHolder set as the
        // tag spares recycled rows from repeating findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_rejected_case, parent, false);
            holder = new ViewHolder();
            holder.areaName = convertView.findViewById(R.id.areaName);
            holder.totalAreaName = convertView.findViewById(R.id.totalAreaName);
            holder.time = convertView.findViewById(R.id.time1);
            holder.address = convertView.findViewById(R.id.address);
            holder.address1 = convertView.findViewById(R.id.address1);
            holder.edit = convertView.findViewById(R.id.edit);
            holder.tv_reason = convertView.findViewById(R.id.tv_reason);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ReportItem item = list.get(position);
        String areaName = item.getAreaName();
        // Example: "A>B> C" gives "C". With no ">", lastIndexOf is -1 and the whole string is
        // kept. On a null or empty path the view is cleared.
        if (!TextUtils.isEmpty(areaName)) {
            int lastIndex = areaName.lastIndexOf(">");
            String subString = areaName.substring(lastIndex + 1);
            holder.areaName.setText(subString.trim());
        } else {
            holder.areaName.setText("");
        }
        // The unshortened path goes here as is, even when null or empty.
        holder.totalAreaName.setText(areaName);
        // String concatenation turns a null field into the text "null" after its label.
        holder.time.setText("编辑时间：" + item.getCreate_time());
        holder.address.setText("签到地址：" + item.getSign_in_location());
        holder.address1.setText("签出地址：" + item.getSign_out_location());
        holder.tv_reason.setText("驳回原因：" + item.getApproval_advice());
        // Rebinding replaces the listener, so the lambda always captures the item now shown at
        // this position.
        convertView.setOnClickListener(v -> {

            // When the network check fails, no request is made and only a toast is shown.
            if (NetUtils.isNetworkConnected(context)) {
                // The details request runs only after the token call returns code 200 and the
                // token is stored. Any other code ends the tap without feedback; a failed call
                // shows the error.
                NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {//校验一下token
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        // The body can be read only once, so it is kept as a string; a response
                        // without a body makes requireNonNull throw.
                        String res = Objects.requireNonNull(response.body()).string();
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            if (jsonObject.optInt("code") == 200) {
                                String str = jsonObject.optString("result");
                                // Saving happens before the details call, so the token is already
                                // stored when that request is built.
                                SharePreferenceUtils.getInstance(context).settempMidengToken(str);
                                // current_base_id is sent as the answer base id, and the row's
                                // status is forwarded into the result.
                                getRejectReportItemById(item.getCurrent_base_id(), item.getProject_id(), item.getStatus());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show());
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show());
                    }
                });
            } else {
                ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "暂无网络", Toast.LENGTH_LONG).show());
            }

        });
        return convertView;
    }

    /**
     * Builds the details URL from GET_ANSWER_INFOS_HECHA with projectId and answerBaseId added to
     * the query string unchanged. On code 200 it copies "result" into a ReportItemUpdate and sends
     * it to the handler; any other code toasts the reply's "message", and a JSON error or a failed
     * call toasts the exception.
     */
    final void getRejectReportItemById(String answerBaseid, String projectid, String status) {
        this.reqBody = new ConcurrentSkipListMap();
        this.reqBody.put("answerBaseId", answerBaseid);
        this.reqBody.put("projectId", projectid);
        JSON.toJSONString(this.reqBody);
        NetUtils.getInstance().getDataAsynFromNet(this.context, Constant.BASE_URL + Constant.GET_ANSWER_INFOS_HECHA + "?projectId=" + projectid + "&answerBaseId=" + answerBaseid, new NetUtils.MyNetCall() {
            public void success(Call call, Response response) throws IOException {
                // The raw reply is logged before parsing, so it is logged even when the JSON turns
                // out to be invalid.
                String res = Objects.requireNonNull(response.body()).string();
                LogUtil.i(res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("result");
                        // Every field uses optString, which yields an empty string for an absent
                        // key; project id and status are filled from the tapped row instead of the
                        // reply.
                        ReportItemUpdate item = new ReportItemUpdate();
                        item.setProject_id(projectid);
                        item.setId(jsonObject1.optString("id"));
                        item.setTaskId(jsonObject1.optString("taskId"));
                        item.setQue_version_id(jsonObject1.optString("queVersionId"));
                        item.setAns_code(jsonObject1.optString("ansCode"));
                        item.setTerminalType(jsonObject1.optString("terminalType"));
                        item.setUserName(jsonObject1.optString("userName"));
                        item.setAnswer_json(jsonObject1.optString("answerJson"));
                        item.setAreaId(jsonObject1.optString("areaId"));
                        item.setAreaCode(jsonObject1.optString("areaCode"));
                        item.setAreaName(jsonObject1.optString("areaName"));
                        item.setSignInTime(jsonObject1.optString("signInTime"));
                        item.setSignInCoordinate(jsonObject1.optString("signInCoordinate"));
                        item.setSign_in_location(jsonObject1.optString("signInLocation"));
                        item.setSign_in_photo(jsonObject1.optString("signInPhoto"));
                        item.setSign_in_description(jsonObject1.optString("signInDescription"));
                        item.setSignOutTime(jsonObject1.optString("signOutTime"));
                        item.setSignOutCoordinate(jsonObject1.optString("signOutCoordinate"));
                        item.setSign_out_location(jsonObject1.optString("signOutLocation"));
                        item.setSign_out_photo(jsonObject1.optString("signOutPhoto"));
                        item.setSign_out_description(jsonObject1.optString("signOutDescription"));
                        item.setRecord_audio(jsonObject1.optString("recordAudio"));
                        item.setAnswerTime(jsonObject1.optString("answerTime"));
                        item.setCreate_time(jsonObject1.optString("createTime"));
                        // currentApprovalAdvice supplies the rejection reason, and areaDescription
                        // is stored in value2.
                        item.setApproval_advice(jsonObject1.optString("currentApprovalAdvice"));
                        item.setValue2(jsonObject1.optString("areaDescription"));
                        item.setStatus(status);
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        // putSerializable only accepts a Serializable value, and the receiver must
                        // use this same key to read the item back.
                        bundle.putSerializable("reportItemUpdate", item);
                        message.setData(bundle);
                        message.what = 5;
                        // The message runs on the handler's looper, so the receiver does not
                        // depend on which thread ran this callback.
                        RejectedCaseAdapter_HC.this.handler.sendMessage(message);
                    } else {
                        ((Activity) RejectedCaseAdapter_HC.this.context).runOnUiThread(() -> Toast.makeText(RejectedCaseAdapter_HC.this.context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(() -> Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show());
                }
            }

            // A transport failure shows the exception text; no message reaches the handler.
            public void failed(Call call, IOException e) {
                ((Activity) RejectedCaseAdapter_HC.this.context).runOnUiThread(() -> Toast.makeText(RejectedCaseAdapter_HC.this.context, e.toString(), Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Holds one row's views, found once when the row is inflated and reused on every later bind of
     * that row.
     */
    static class ViewHolder {
        TextView areaName;
        TextView totalAreaName;
        TextView time;
        TextView address;
        TextView address1;
        TextView edit;
        TextView tv_reason;
    }
}
