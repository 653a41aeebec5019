/*
 * Binds a list of ReportItem records to rows of item_report_record, and opens a record's details
 * when its row is clicked. Each row shows a status label, colours, badges and a reason line chosen
 * from the record's status code and deleted flag, plus the area, report time and sign-in and
 * sign-out addresses. A click checks the network and picks a path from the status and
 * IsAnswerModify. Some paths first fetch a token and store it through SharePreferenceUtils; all
 * then call getRejectReportItemById. That method loads the answer details, builds a
 * ReportItemUpdate and sends it to the handler as message 5 or 51. IsAnswerModify is shared state
 * that the constructor, setData and addAll set; it is read when a row binds, when it is clicked,
 * and again when the answer response arrives.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报记录列表
 */

public class ReportedRecordListAdapter extends BaseAdapter {
    /**
     * A value of 1 lets status "0" records take the token path and end in message 5; any other
     * value sends them to message 51. The answer callback reads the field when the response
     * arrives, so a setData or addAll call made during the request changes which message is sent.
     */
    private int IsAnswerModify;
    /**
     * The caller's list is held, not copied. addAll appends to it in place, so the list passed in
     * must be modifiable, and changes the caller makes are seen on the next redraw.
     */
    private List<ReportItem> list;
    final Context context;
    private final LayoutInflater inflater;
    private Map<String, String> reqBody;
    /**
     * Receives every message built in getRejectReportItemById. Messages are queued with
     * sendMessage, so the receiver handles them on the handler's own looper, not on the network
     * callback thread.
     */
    private final Handler handler;

    /**
     * context must be an Activity, because every error toast in the network callbacks casts it to
     * Activity before calling runOnUiThread.
     */
    public ReportedRecordListAdapter(List<ReportItem> list, Context context, Handler handler, int isAnswerModify) {
        this.context = context;
        this.list = list;
        this.IsAnswerModify = isAnswerModify;
        this.handler = handler;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids are not stable when the list changes.
        return position;
    }

    /**
     * Replaces both the list reference and the modify flag, then redraws. The flag applies to
     * every row, not only to the new ones.
     */
    public void setData(List<ReportItem> list, int isAnswerModify) {
        this.list = list;
        this.IsAnswerModify = isAnswerModify;
        notifyDataSetChanged();
    }

    /**
     * The collection is raw-typed, but getView reads each element back as a ReportItem, so it must
     * hold only ReportItem objects. The new flag also applies to rows already shown.
     */
    public void addAll(Collection collection, int isAnswerModify) {
        this.IsAnswerModify = isAnswerModify;
        this.list.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // The row layout is inflated and its views looked up only once per new row. Recycled rows
        // reuse the ViewHolder stored in the tag.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_report_record, parent, false);
            holder = new ViewHolder();
            holder.areaName = convertView.findViewById(R.id.areaName);
            holder.totalAreaName = convertView.findViewById(R.id.totalAreaName);
            holder.time = convertView.findViewById(R.id.time1);
            holder.address = convertView.findViewById(R.id.address);
            holder.address1 = convertView.findViewById(R.id.address1);
            holder.edit = convertView.findViewById(R.id.edit);
            holder.tv_reason = convertView.findViewById(R.id.tv_reason);
            holder.layout_reason = convertView.findViewById(R.id.layout_reason);
            holder.status = convertView.findViewById(R.id.status);
            holder.zuofei = convertView.findViewById(R.id.zuofei);
            holder.yishanchu = convertView.findViewById(R.id.yishanchu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ReportItem reportItem = list.get(position);
        // Any non-zero value counts as deleted and hides the status badges. A click then opens the
        // report read-only.
        if (reportItem.getOperateIsDeleted() == 0) {
            holder.yishanchu.setVisibility(View.GONE);
            String status = reportItem.getStatus();
            // Status codes are strings: "0" pending review, "1" approved, "2" rejected, "3"
            // voided. For "0" the action label and its colour depend on IsAnswerModify; "1" and
            // "3" always get the view label; "2" always gets the modify label.
            switch (status) {
                case "0":
                    if (this.IsAnswerModify == 1) {
                        holder.edit.setText("修改");
                        holder.edit.setTextColor(Color.parseColor("#FFA90A"));
                    } else {
                        holder.edit.setText("查看");
                        holder.edit.setTextColor(Color.parseColor("#0C74EA"));
                    }
                    holder.zuofei.setVisibility(View.GONE);
                    holder.status.setText("待审核");
                    holder.status.setTextColor(Color.parseColor("#FFA90A"));
                    holder.layout_reason.setVisibility(View.GONE);
                    break;
                case "1":
                    holder.zuofei.setVisibility(View.GONE);
                    holder.status.setText("审核通过");
                    holder.status.setTextColor(Color.parseColor("#4CB10F"));
                    holder.edit.setText("查看");
                    holder.edit.setTextColor(Color.parseColor("#0C74EA"));
                    holder.layout_reason.setVisibility(View.GONE);
                    break;
                case "2":
                    holder.zuofei.setVisibility(View.GONE);
                    holder.status.setText("被驳回");
                    holder.status.setTextColor(Color.RED);
                    holder.edit.setText("修改");
                    holder.edit.setTextColor(Color.parseColor("#FFA90A"));
                    // Only the rejected and voided states show the reason line. It is filled from
                    // getApproval_advice with a prefix that differs between the two.
                    holder.layout_reason.setVisibility(View.VISIBLE);
                    holder.tv_reason.setText("驳回原因：" + reportItem.getApproval_advice());
                    break;
                case "3":
                    // The void badge is shown only in this case; every other branch hides it.
                    holder.zuofei.setVisibility(View.VISIBLE);
                    holder.status.setText("已作废");
                    holder.status.setTextColor(Color.parseColor("#999999"));
                    holder.edit.setText("查看");
                    holder.edit.setTextColor(Color.parseColor("#0C74EA"));
                    holder.layout_reason.setVisibility(View.VISIBLE);
                    holder.tv_reason.setText("作废原因：" + reportItem.getApproval_advice());
                    break;
            }
        } else {
            // A deleted record always gets the deleted badge and the view label, whatever its
            // stored status is.
            holder.yishanchu.setVisibility(View.VISIBLE);
            holder.zuofei.setVisibility(View.GONE);
            holder.status.setText("已删除");
            holder.status.setTextColor(Color.parseColor("#4CB10F"));
            holder.edit.setText("查看");
            holder.edit.setTextColor(Color.parseColor("#0C74EA"));
            holder.layout_reason.setVisibility(View.GONE);
        }

        // Only the last segment after ">" is shown. For example, "A > B > C": lastIndexOf finds
        // the last ">", substring gives " C", and trim gives "C". With no ">", lastIndexOf returns
        // -1 and +1 makes it 0, so the whole name is shown trimmed. The full path still goes to
        // totalAreaName.
        String areaName = reportItem.getAreaName();
        if (!TextUtils.isEmpty(areaName)) {
            holder.areaName.setText(areaName.substring(areaName.lastIndexOf(">") + 1).trim());
        } else {
            holder.areaName.setText("");
        }
        holder.totalAreaName.setText(areaName);
        holder.time.setText("上报时间：" + reportItem.getCreate_time());
        holder.address.setText("签到地址：" + reportItem.getSign_in_location());
        holder.address1.setText("签出地址：" + reportItem.getSign_out_location());
        // A new listener is set on every bind, replacing the one from the row's previous item. The
        // lambda captures this position's reportItem.
        convertView.setOnClickListener(v -> {
                    if (NetUtils.isNetworkConnected(context)) {
                        // Forcing "1" for deleted records sends them through the "1"/"3" case
                        // below. That case passes this local value on instead of the stored
                        // status.
                        String status1 = reportItem.getOperateIsDeleted() == 0 ? reportItem.getStatus() : "1";
                        switch (status1) {
                            case "0":
                                if (IsAnswerModify == 1) {//判断是否可以修改
                                    // Pending records that can be modified need a token before the
                                    // answers are loaded.
                                    NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                                        @Override
                                        public void success(Call call, Response response) throws IOException {
                                            // The response body can be read only once.
                                            // requireNonNull throws if the body is null, before
                                            // any JSON parsing.
                                            String string = Objects.requireNonNull(response.body()).string();
                                            LogUtil.i(string);

                                            try {
                                                JSONObject jsonObject = new JSONObject(string);
                                                int code = jsonObject.optInt("code");
                                                // Only code 200 goes on to load the answers. Any
                                                // other code ends the click with no message to the
                                                // user.
                                                if (code == 200) {
                                                    String result = jsonObject.optString("result");

                                                    // The token is stored before getRejectReportItemById
                                                    // is called, so it is already saved when that
                                                    // request starts and when its handler message is
                                                    // sent.
                                                    SharePreferenceUtils.getInstance(context).settempMidengToken(result);


                                                    getRejectReportItemById(reportItem.getCurrent_base_id(), reportItem.getProject_id(), reportItem.getStatus());


                                                }
                                            } catch (JSONException e) {
                                                // JSON errors are shown to the user as a toast
                                                // through runOnUiThread, so the toast works
                                                // whichever thread the callback runs on.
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
                                    // Without modify permission no token is fetched, and the
                                    // answer call goes out at once with status "0". It then ends
                                    // in message 51 unless IsAnswerModify has become 1 by the time
                                    // the response arrives.
                                    getRejectReportItemById(reportItem.getCurrent_base_id(), reportItem.getProject_id(), reportItem.getStatus());
                                }
                                break;
                            // Rejected records always fetch a token first, whatever IsAnswerModify
                            // is.
                            case "2":
                                //被驳回先获取令牌再获取答案信息
                                NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                                    @Override
                                    public void success(Call call, Response response) throws IOException {
                                        String string = Objects.requireNonNull(response.body()).string();
                                        LogUtil.i(string);

                                        try {
                                            JSONObject jsonObject = new JSONObject(string);
                                            int code = jsonObject.optInt("code");
                                            // As with the pending path, a code other than 200
                                            // stops here without a message.
                                            if (code == 200) {
                                                String result = jsonObject.optString("result");

                                                SharePreferenceUtils.getInstance(context).settempMidengToken(result);

                                                getRejectReportItemById(reportItem.getCurrent_base_id(), reportItem.getProject_id(), reportItem.getStatus());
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
                                break;
                            case "1":
                            case "3":
                                //审核通过以及已作废直接获取答案信息
                                getRejectReportItemById(reportItem.getCurrent_base_id(), reportItem.getProject_id(), status1);
                                break;
                        }
                    } else {
                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "暂无网络", Toast.LENGTH_LONG).show());
                    }
        }
        );

        return convertView;
    }

    //获取答案信息并通过handler发送
    final void getRejectReportItemById(String answerBaseId, String projectId, String status) {
        // The query string is built by plain concatenation, without URL encoding. For example,
        // projectId "p1" and answerBaseId "b2" give BASE_URL + GET_ANSWER_INFOS +
        // "?projectId=p1&answerBaseId=b2".
        NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_ANSWER_INFOS + "?projectId=" + projectId + "&answerBaseId=" + answerBaseId, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = Objects.requireNonNull(response.body()).string();
                LogUtil.i(string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.optInt("code");
                    // Any code other than 200 shows the server's "message" field as a toast, and
                    // no handler message is sent.
                    if (code == 200) {
                        JSONObject result = jsonObject.optJSONObject("result");
                        // Copies each camelCase field of "result" into the entity. optString gives
                        // "" for a missing key. The project id and the status come from this
                        // method's arguments, not from the response.
                        ReportItemUpdate reportItemUpdate = new ReportItemUpdate();
                        reportItemUpdate.setProject_id(projectId);
                        reportItemUpdate.setId(result.optString("id"));
                        reportItemUpdate.setTaskId(result.optString("taskId"));
                        reportItemUpdate.setQue_version_id(result.optString("queVersionId"));
                        reportItemUpdate.setAns_code(result.optString("ansCode"));
                        reportItemUpdate.setTerminalType(result.optString("terminalType"));
                        reportItemUpdate.setUserName(result.optString("userName"));
                        reportItemUpdate.setAnswer_json(result.optString("answerJson"));
                        reportItemUpdate.setQue_json(result.optString("queJson"));
                        reportItemUpdate.setAreaId(result.optString("areaId"));
                        reportItemUpdate.setAreaCode(result.optString("areaCode"));
                        reportItemUpdate.setAreaName(result.optString("areaName"));
                        reportItemUpdate.setSignInTime(result.optString("signInTime"));
                        reportItemUpdate.setSignInCoordinate(result.optString("signInCoordinate"));
                        reportItemUpdate.setSign_in_location(result.optString("signInLocation"));
                        reportItemUpdate.setSign_in_photo(result.optString("signInPhoto"));
                        reportItemUpdate.setSign_in_description(result.optString("signInDescription"));
                        reportItemUpdate.setSignOutTime(result.optString("signOutTime"));
                        reportItemUpdate.setSignOutCoordinate(result.optString("signOutCoordinate"));
                        reportItemUpdate.setSign_out_location(result.optString("signOutLocation"));
                        reportItemUpdate.setSign_out_photo(result.optString("signOutPhoto"));
                        reportItemUpdate.setSign_out_description(result.optString("signOutDescription"));
                        reportItemUpdate.setRecord_audio(result.optString("recordAudio"));
                        reportItemUpdate.setAnswerTime(result.optString("answerTime"));
                        reportItemUpdate.setCreate_time(result.optString("createTime"));
                        // The reason shown on the next screen comes from "currentApprovalAdvice".
                        reportItemUpdate.setApproval_advice(result.optString("currentApprovalAdvice"));
                        reportItemUpdate.setStatus(status);
                        String status1 = reportItemUpdate.getStatus();
                        // Dispatch: "0" with IsAnswerModify 1 gives message 5, and "0" otherwise
                        // gives 51; "2" gives 5; "1" and "3" give 51. Each message carries the
                        // entity under the Bundle key "reportItemUpdate", which the receiver must
                        // read by that exact key.
                        switch (status1) {
                            case "0":
                                //当前状态-0待审核
                                if (IsAnswerModify == 1) {//判断是否可以修改

                                    Message message1 = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("reportItemUpdate", reportItemUpdate);
                                    message1.setData(bundle);
                                    message1.what = 5;
                                    handler.sendMessage(message1);

                                } else {

                                    Message message1 = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("reportItemUpdate", reportItemUpdate);
                                    message1.setData(bundle);
                                    message1.what = 51;
                                    handler.sendMessage(message1);

                                }
                                break;
                            case "2":
                                //修改 当前状态-2被驳回
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("reportItemUpdate", reportItemUpdate);
                                message.setData(bundle);
                                message.what = 5;
                                handler.sendMessage(message);
                                break;
                            case "1":
                                //查看 当前状态-1审核通过
                            case "3":
                                //查看 当前状态-3已作废
                                Message message2 = new Message();
                                Bundle bundle1 = new Bundle();
                                bundle1.putSerializable("reportItemUpdate", reportItemUpdate);
                                message2.setData(bundle1);
                                message2.what = 51;
                                handler.sendMessage(message2);
                                break;
                        }
                    } else {
                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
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
    }

    /**
     * Holds the views of one inflated row so that getView does not search for them again on every
     * bind.
     */
    static class ViewHolder {
        TextView areaName;
        TextView time;
        TextView address;
        TextView address1;
        TextView status;
        TextView edit;
        TextView totalAreaName;
        TextView tv_reason;
        /**
         * zuofei is visible only for status "3", and yishanchu only for deleted records.
         */
        ImageView zuofei;
        ImageView yishanchu;
        LinearLayout layout_reason;
    }
}
