/*
 * Lists submitted report items and marks each row by its status string: "3" shows the void badge
 * and reason, "999" shows the deleted badge, and "1" hides both. Tapping a row with network
 * available first requests a token and stores it in shared preferences. Only from inside that
 * success callback does it request the full report by answerBaseId and projectId, so the two
 * requests always run in that order. The report result is mapped field by field into a
 * ReportItemUpdate. That object goes to the owner's Handler as message what=51 under the key
 * "reportItemUpdate". The context must be an Activity, because every toast is posted through
 * runOnUiThread.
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

public class PassAndInvalidCaseAdapter extends BaseAdapter {
    final Context context;
    /**
     * Held by reference: addAll appends to the caller's list object.
     */
    private List<ReportItem> list;
    private final LayoutInflater inflater;
    private int type;
    /**
     * Receives the what=51 message that carries the fetched ReportItemUpdate. It must be non-null
     * before any row is tapped.
     */
    private Handler handler;

    public PassAndInvalidCaseAdapter(List<ReportItem> list, Context context, Handler handler) {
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
        return position;
    }

    /**
     * Swaps in a new list reference and asks the ListView to rebind every visible row.
     */
    public void setData(List<ReportItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends in place; the raw Collection must contain ReportItem objects or getView fails on the
     * cast.
     */
    public void addAll(Collection c) {
        list.addAll(c);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            // Inflated without attaching; the ListView adds the row. The holder is cached in the
            // tag for recycling.
            convertView = inflater.inflate(R.layout.item_pass_invalid_case, parent, false);
            holder = new ViewHolder();
            holder.areaName = convertView.findViewById(R.id.areaName);
            holder.totalAreaName = convertView.findViewById(R.id.totalAreaName);
            // The holder's time field is bound to the view with id time1.
            holder.time = convertView.findViewById(R.id.time1);
            holder.address = convertView.findViewById(R.id.address);
            holder.address1 = convertView.findViewById(R.id.address1);
            holder.edit = convertView.findViewById(R.id.edit);
            holder.layout_reason = convertView.findViewById(R.id.layout_reason);
            holder.tv_reason = convertView.findViewById(R.id.tv_reason);
            holder.zuofei = convertView.findViewById(R.id.zuofei);
            holder.yishanchu = convertView.findViewById(R.id.yishanchu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ReportItem item = list.get(position);

        String areaName = item.getAreaName();
        if (!TextUtils.isEmpty(areaName)) {
            // Keeps only the last segment of a ">"-separated path. For example, "A > B > C" yields
            // " C", which trims to "C". With no ">", lastIndexOf gives -1, so the substring starts
            // at 0 and the whole name is kept.
            String substring = areaName.substring(areaName.lastIndexOf(">") + 1);
            holder.areaName.setText(substring.trim());

        } else {
            // Clearing the text stops a recycled row from showing the previous item's name.
            holder.areaName.setText("");
        }

        // A null status throws NullPointerException in a String switch. Any status other than "1",
        // "3" and "999" leaves the reason and badge visibility as the recycled row last had it.
        switch (item.getStatus()) {
            case "1":
                holder.layout_reason.setVisibility(View.GONE);
                holder.zuofei.setVisibility(View.GONE);
                holder.yishanchu.setVisibility(View.GONE);
                break;
            case "3":
                //作废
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
        }

        // The full path is shown here, untrimmed, while areaName above shows only its last
        // segment.
        holder.totalAreaName.setText(areaName);
        holder.time.setText("上报时间：" + item.getCreate_time());
        holder.address.setText("签到地址：" + item.getSign_in_location());
        holder.address1.setText("签出地址：" + item.getSign_out_location());
        // Written for every row, but it is only visible when status "3" shows layout_reason.
        holder.tv_reason.setText("作废原因：" + item.getApproval_advice());

        // The whole row is clickable, and the lambda captures this position's item, so a recycled
        // row requests the report it currently shows.
        convertView.setOnClickListener(v -> {
            // Without a connection no request is made and only a toast appears.
            if (NetUtils.isNetworkConnected(context)) {
                NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        String jsonStr = Objects.requireNonNull(response.body()).string();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(jsonStr);
                            // A non-200 token response ends silently: no token is stored, no
                            // report is requested and no toast is shown.
                            if (jsonObject.optInt("code") == 200) {
                                String token = jsonObject.optString("result");
                                // The token is saved before the report request is issued, so it is
                                // already stored when that request starts.
                                SharePreferenceUtils.getInstance(context).settempMidengToken(token);
                                // The item's current_base_id is passed as the answerBaseId, and
                                // its status travels along to be copied into the result.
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
                ((Activity) context).runOnUiThread(() -> {
                    Toast.makeText(context, "暂无网络", Toast.LENGTH_LONG).show();
                });
            }
        });

        return convertView;
    }

    /**
     * 根据项目id和answerBaseId获取已经驳回的上报数据
     */
    final void getRejectReportItemById(final String answerBaseId, final String projectId, final String status) {
        NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_ANSWER_INFOS + "?projectId=" + projectId + "&answerBaseId=" + answerBaseId, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String jsonStr = Objects.requireNonNull(response.body()).string();
                LogUtil.i(jsonStr);
                JSONObject jsonObject;
                JSONObject jsonObject1;
                try {
                    jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.optInt("code") == 200) {
                        jsonObject1 = jsonObject.optJSONObject("result");
                        // optString returns an empty string for any key missing from the result,
                        // so absent fields become "" rather than null.
                        String id = jsonObject1.optString("id");
                        String taskId = jsonObject1.optString("taskId");
                        String queVersionId = jsonObject1.optString("queVersionId");
                        String ansCode = jsonObject1.optString("ansCode");
                        String terminalType = jsonObject1.optString("terminalType");
                        String userName = jsonObject1.optString("userName");
                        String answerJson = jsonObject1.optString("answerJson");
                        String queJson = jsonObject1.optString("queJson");
                        String areaId = jsonObject1.optString("areaId");
                        String areaCode = jsonObject1.optString("areaCode");
                        String areaName = jsonObject1.optString("areaName");

                        String signInTime = jsonObject1.optString("signInTime");
                        String signInCoordinate = jsonObject1.optString("signInCoordinate");
                        String signInLocation = jsonObject1.optString("signInLocation");
                        String signInPhoto = jsonObject1.optString("signInPhoto");
                        String signInDescription = jsonObject1.optString("signInDescription");

                        String signOutTime = jsonObject1.optString("signOutTime");
                        String signOutCoordinate = jsonObject1.optString("signOutCoordinate");
                        String signOutLocation = jsonObject1.optString("signOutLocation");
                        String signOutPhoto = jsonObject1.optString("signOutPhoto");
                        String signOutDescription = jsonObject1.optString("signOutDescription");

                        String recordAudio = jsonObject1.optString("recordAudio");
                        String answerTime = jsonObject1.optString("answerTime");
                        String createTime = jsonObject1.optString("createTime");
                        String currentApprovalAdvice = jsonObject1.optString("currentApprovalAdvice");

                        String areaDescription = jsonObject1.optString("areaDescription");



                        // Every field comes from the response, except projectId and status, which
                        // come from the tapped row.
                        ReportItemUpdate obj = new ReportItemUpdate();
                        obj.setProject_id(projectId);
                        obj.setId(id);
                        obj.setTaskId(taskId);

                        obj.setQue_version_id(queVersionId);
                        obj.setAns_code(ansCode);
                        obj.setTerminalType(terminalType);
                        obj.setUserName(userName);
                        obj.setAnswer_json(answerJson);
                        obj.setQue_json(queJson);
                        obj.setAreaId(areaId);
                        obj.setAreaCode(areaCode);
                        obj.setAreaName(areaName);

                        obj.setSignInTime(signInTime);
                        obj.setSignInCoordinate(signInCoordinate);
                        obj.setSign_in_location(signInLocation);
                        obj.setSign_in_photo(signInPhoto);
                        obj.setSign_in_description(signInDescription);

                        obj.setSignOutTime(signOutTime);
                        obj.setSignOutCoordinate(signOutCoordinate);
                        obj.setSign_out_location(signOutLocation);
                        obj.setSign_out_photo(signOutPhoto);
                        obj.setSign_out_description(signOutDescription);

                        obj.setRecord_audio(recordAudio);
                        obj.setAnswerTime(answerTime);
                        obj.setCreate_time(createTime);
                        obj.setApproval_advice(currentApprovalAdvice);
                        // The area description is carried in value2.
                        obj.setValue2(areaDescription);
                        obj.setStatus(status);

                        Message m = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("reportItemUpdate", obj);
                        m.setData(bundle);
                        // The Handler delivers this message on its own Looper, so no runOnUiThread
                        // is used here, unlike the toasts.
                        m.what = 51;
                        handler.sendMessage(m);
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
     * Holds each row's views, found once when the row is inflated and reused on every later bind.
     */
    static class ViewHolder {
        TextView areaName;
        TextView totalAreaName;
        TextView time;
        TextView address;
        TextView address1;
        TextView edit;
        LinearLayout layout_reason;
        TextView tv_reason;
        ImageView zuofei;
        ImageView yishanchu;
    }
}
