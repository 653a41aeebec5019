/*
 * Shows a list of report rows whose look depends on their status, and on a tap loads that report's
 * full record from the server and passes it to the screen's Handler. getView fills each row from a
 * ReportItem. It then sets a click listener that fetches a token, stores it in shared preferences,
 * and only after that calls getRejectReportItemById with the row's base id, project id and status.
 * That method copies the reply onto a ReportItemUpdate and sends it to the Handler as message 51
 * under the bundle key "reportItemUpdate". Every error path casts context to Activity to show a
 * Toast, so the adapter must be built with an Activity.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.entity.ReportItem;
import com.velsalor.newxunchabao_xun.entity.ReportItemUpdate;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PassAndInvalidCaseAdapter_HC extends BaseAdapter {
    /**
     * Must be an Activity: the error Toasts below cast it with (Activity) context, which throws
     * ClassCastException for any other Context.
     */
    final Context context;
    private final LayoutInflater inflater;
    private List<ReportItem> list;
    private int type;
    /**
     * Receives message 51 from getRejectReportItemById, so its owner must handle that what value
     * and read the "reportItemUpdate" key.
     */
    private Handler handler;

    /**
     * The list is stored by reference, so later addAll calls add into the caller's list; it must
     * be non-null because getCount reads its size.
     */
    public PassAndInvalidCaseAdapter_HC(List<ReportItem> list, Context context, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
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
        // The id is the position itself, so ids do not follow an item across setData or addAll.
        return position;
    }

    /**
     * Replaces the list reference outright and redraws every row; the old list is no longer
     * touched.
     */
    public void setData(List<ReportItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list in place, so that list must be mutable; with the raw Collection
     * type the elements are not checked here, and anything that is not a ReportItem fails with
     * ClassCastException once getView reads it.
     */
    public void addAll(Collection list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; the holder kept as the tag
        // spares repeated findViewById lookups on reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pass_invalid_case, parent, false);
            holder = new ViewHolder();

            holder.areaName = convertView.findViewById(R.id.areaName);
            holder.totalAreaName = convertView.findViewById(R.id.totalAreaName);
            holder.time = convertView.findViewById(R.id.time1);
            holder.address = convertView.findViewById(R.id.address);
            holder.address1 = convertView.findViewById(R.id.address1);
            holder.edit = convertView.findViewById(R.id.edit);
            holder.layout_reason = convertView.findViewById(R.id.layout_reason);
            holder.tv_reason = convertView.findViewById(R.id.tv_reason);
            holder.zuofei = convertView.findViewById(R.id.zuofei);
            holder.yishanchu = convertView.findViewById(R.id.yishanchu);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();
        // Declared final so the click listener below captures this row's own item.
        final ReportItem item = list.get(position);

        String areaName = item.getAreaName();
        if (!TextUtils.isEmpty(areaName)) {
            // Shows only the trimmed text after the last ">", so "City > District > Street"
            // becomes "Street"; with no ">" lastIndexOf gives -1, the substring starts at 0 and
            // the whole name is kept.
            holder.areaName.setText(areaName.substring(areaName.lastIndexOf(">") + 1).trim());
        } else {
            holder.areaName.setText("");
        }
        // Switching on a String throws NullPointerException when getStatus returns null, so every
        // item needs a status; status "1" hides the reason area and both marks.
        switch (item.getStatus()) {
            case "1":
                holder.layout_reason.setVisibility(View.GONE);
                holder.zuofei.setVisibility(View.GONE);
                holder.yishanchu.setVisibility(View.GONE);
                break;
            case "3":
                //作废：显示作废标记和原因
                holder.layout_reason.setVisibility(View.VISIBLE);
                holder.zuofei.setVisibility(View.VISIBLE);
                holder.yishanchu.setVisibility(View.GONE);
                break;
            case "999":
                //已删除
                holder.layout_reason.setVisibility(View.GONE);
                holder.zuofei.setVisibility(View.GONE);
                holder.yishanchu.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The full path goes to this second view, while areaName above shows only its last part.
        holder.totalAreaName.setText(areaName);
        holder.time.setText("上报时间：" + item.getCreate_time());
        holder.address.setText("签到地址：" + item.getSign_in_location());
        holder.address1.setText("签出地址：" + item.getSign_out_location());
        // Filled for every row, but seen only when status "3" makes layout_reason visible.
        holder.tv_reason.setText("作废原因：" + item.getApproval_advice());

        // Each bind replaces the listener, so a recycled row never keeps the previous item's click
        // target.
        convertView.setOnClickListener(v -> {
            if (NetUtils.isNetworkConnected(context)) {
                // A fresh token is fetched and stored before the detail request is made. If the
                // code is not 200, nothing further happens; a bad reply or a failed request shows
                // the error.
                NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN,
                        new NetUtils.MyNetCall() {
                            @Override
                            public void success(Call call, Response response) throws IOException {
                                // requireNonNull turns a missing body into a NullPointerException;
                                // string() reads and closes the body, so it can be read only once.
                                String string = Objects.requireNonNull(response.body()).string();
                                LogUtil.i(string);
                                try {
                                    JSONObject jsonObject = new JSONObject(string);
                                    // optInt returns 0 when "code" is absent or not numeric, so
                                    // such a reply falls into the silent non-200 path.
                                    int code = jsonObject.optInt("code");
                                    if (code == 200) {
                                        String token = jsonObject.optString("result");
                                        SharePreferenceUtils.getInstance(context).settempMidengToken(token);
                                        getRejectReportItemById(item.getCurrent_base_id(), item.getProject_id(), item.getStatus());
                                    }
                                } catch (JSONException e) {
                                    // runOnUiThread posts the Toast to the UI thread, whichever
                                    // thread runs this callback.
                                    e.printStackTrace();
                                    ((Activity) context).runOnUiThread(() -> Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show());
                                }
                            }

                            @Override
                            public void failed(Call call, IOException e) {
                                ((Activity) context).runOnUiThread(() -> Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show());
                            }
                        });
            } else
                ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "暂无网络", Toast.LENGTH_LONG).show());
        });

        return convertView;
    }

    /**
     * 通过id获取预览到的驳回上报信息
     *
     * @param answerBaseId
     * @param project_id
     */
    @SuppressLint("SetTextI18n")
    final void getRejectReportItemById(String answerBaseId, String project_id, String status) {
        // Requests the full record for one answer, appending projectId and answerBaseId as raw
        // query values. On code 200 it copies the reply's "result" fields into a new
        // ReportItemUpdate and posts it to the handler; any other code shows the reply's "message"
        // as a Toast. JSON names and setters differ, such as currentApprovalAdvice going to
        // setApproval_advice and areaDescription to setValue2.
        NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_ANSWER_INFOS_HECHA + "?projectId=" + project_id
                + "&answerBaseId=" + answerBaseId, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = Objects.requireNonNull(response.body()).string();
                LogUtil.i(string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // optJSONObject gives null when "result" is missing or not an object; the
                        // next line would then throw NullPointerException, which the JSONException
                        // catch does not take, so a 200 reply must carry an object here.
                        JSONObject object = jsonObject.optJSONObject("result");
                        ReportItemUpdate reportItemUpdate = new ReportItemUpdate();
                        // project_id comes from the caller, not from the reply.
                        reportItemUpdate.setProject_id(project_id);
                        // optString gives "" for a missing key, so absent fields become empty
                        // strings rather than null.
                        reportItemUpdate.setId(object.optString("id"));
                        reportItemUpdate.setTaskId(object.optString("taskId"));
                        reportItemUpdate.setQue_version_id(object.optString("queVersionId"));
                        reportItemUpdate.setAns_code(object.optString("ansCode"));
                        reportItemUpdate.setTerminalType(object.optString("terminalType"));
                        reportItemUpdate.setUserName(object.optString("userName"));
                        reportItemUpdate.setAnswer_json(object.optString("answerJson"));
                        reportItemUpdate.setAreaId(object.optString("areaId"));
                        reportItemUpdate.setAreaCode(object.optString("areaCode"));
                        reportItemUpdate.setAreaName(object.optString("areaName"));
                        reportItemUpdate.setSignInTime(object.optString("signInTime"));
                        reportItemUpdate.setSignInCoordinate(object.optString("signInCoordinate"));
                        reportItemUpdate.setSign_in_location(object.optString("signInLocation"));
                        reportItemUpdate.setSign_in_photo(object.optString("signInPhoto"));
                        reportItemUpdate.setSign_in_description(object.optString("signInDescription"));
                        reportItemUpdate.setSignOutTime(object.optString("signOutTime"));
                        reportItemUpdate.setSignOutCoordinate(object.optString("signOutCoordinate"));
                        reportItemUpdate.setSign_out_location(object.optString("signOutLocation"));
                        reportItemUpdate.setSign_out_photo(object.optString("signOutPhoto"));
                        reportItemUpdate.setSign_out_description(object.optString("signOutDescription"));
                        reportItemUpdate.setRecord_audio(object.optString("recordAudio"));
                        reportItemUpdate.setAnswerTime(object.optString("answerTime"));
                        reportItemUpdate.setCreate_time(object.optString("createTime"));
                        reportItemUpdate.setApproval_advice(object.optString("currentApprovalAdvice"));
                        reportItemUpdate.setValue2(object.optString("areaDescription"));
                        // The status comes from the tapped row, not from the reply, so the
                        // receiver sees the same status that chose the row's look.
                        reportItemUpdate.setStatus(status);
                        // The key "reportItemUpdate" and what 51 form the contract with the
                        // Handler's owner; putSerializable only compiles because ReportItemUpdate
                        // is Serializable.
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("reportItemUpdate", reportItemUpdate);
                        message.setData(bundle);
                        message.what = 51;
                        // The message is delivered on the Handler's own looper thread, so the
                        // receiver can touch views when that Handler runs on the UI thread.
                        handler.sendMessage(message);
                    } else
                        ((Activity) context).runOnUiThread(() ->
                                Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                } catch (JSONException e) {
                    // On a parse error no message reaches the handler; only the Toast appears.
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(() -> Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show());
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                ((Activity) context).runOnUiThread(() -> Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Kept on each inflated row through setTag, so findViewById runs once per row view.
     */
    static class ViewHolder {
        TextView areaName;
        TextView totalAreaName;
        TextView time;
        TextView address, address1;
        TextView edit;
        TextView tv_reason;
        LinearLayout layout_reason;
        ImageView zuofei, yishanchu;
    }
}
