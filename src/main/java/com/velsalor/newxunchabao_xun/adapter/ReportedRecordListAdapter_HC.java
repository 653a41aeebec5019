/*
 * Shows a list of submitted report records and turns a row tap into a network fetch of the full
 * record. getView binds a ReportItem to a recycled row and installs a click listener on it.
 * Depending on the row's status, that listener may first fetch and store a token, and then calls
 * getRejectReportItemById. That method builds a ReportItemUpdate from the response and posts it to
 * the caller's Handler, with what set to 5 or 51 according to the status and IsAnswerModify. The
 * list and IsAnswerModify are shared state that setData and addAll replace or extend before the
 * rows are redrawn.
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
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportedRecordListAdapter_HC extends BaseAdapter {

    /**
     * A value of 1 lets pending records (status "0") open for modification; any other value makes
     * them view-only. It is read when a row is bound, when it is tapped and when the response
     * arrives, so a later setData or addAll also changes how rows already on screen behave.
     */
    private int IsAnswerModify;
    private final LayoutInflater inflater;
    final Context context;
    /**
     * Held by reference, not copied: addAll appends into the same list object the caller passed
     * in, so that list must be mutable.
     */
    private List<ReportItem> list;
    /**
     * Receives the fetched record as a Message; it is handled on the thread whose Looper backs
     * this Handler, not on the network callback's thread.
     */
    private final Handler handler;

    /**
     * c must be an Activity, because the click and network paths cast it to Activity to show
     * toasts through runOnUiThread.
     */
    public ReportedRecordListAdapter_HC(List<ReportItem> list, final Context c, Handler mHandler, int isAnswerModify) {
        context = c;
        this.list=list;
        IsAnswerModify=isAnswerModify;
        this.handler=mHandler;
        inflater = (LayoutInflater) c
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
        // Row ids are plain positions, so they are not stable across setData or addAll.
        return position;
    }
    /**
     * Swaps in a new list and flag together, then redraws every row against both.
     */
    public void setData(List<ReportItem> list,int isAnswerModify){
        this.list=list;
        IsAnswerModify=isAnswerModify;
        notifyDataSetChanged();
    }
    /**
     * Appends to the current list instead of replacing it, so earlier rows stay; the raw
     * Collection is only checked at runtime, when getView casts each element to ReportItem.
     */
    public void addAll(Collection collection,int isAnswerModify){
        IsAnswerModify=isAnswerModify;
        list.addAll(collection);
        notifyDataSetChanged();
    }
    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolder holder;
        // when first time Populating List Items we need to inflate Layout
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_report_record,
                    parent, false);

            // The holder caches the child views, so findViewById runs only when a row is first
            // inflated; reused rows read it back from the tag.
            holder = new ViewHolder();
            holder.areaName = convertView.findViewById(R.id.areaName);
            holder.totalAreaName = convertView.findViewById(R.id.totalAreaName);
            holder.time = convertView.findViewById(R.id.time1);
            holder.address = convertView.findViewById(R.id.address);
            holder.address1 = convertView.findViewById(R.id.address1);
            holder.edit = convertView.findViewById(R.id.edit);
            holder.tv_reason = convertView.findViewById(R.id.tv_reason);
            holder.layout_reason = convertView.findViewById(R.id.layout_reason);
            holder.status=convertView.findViewById(R.id.status);
            holder.zuofei=convertView.findViewById(R.id.zuofei);
            holder.yishanchu=convertView.findViewById(R.id.yishanchu);
            //Link ViewHolder with its Tag
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }
        // Captured as final so that the click listener below acts on this position's record, even
        // after the view is recycled for another row.
        final ReportItem reportContent = list.get(position);
        // Every status branch sets zuofei, status, edit and layout_reason, because a recycled view
        // still shows whatever the previous row left there.
        if (reportContent.getOperateIsDeleted() == 0) {
            holder.yishanchu.setVisibility(View.GONE);
            switch (reportContent.getStatus()){
                case "0":
                    // A pending record's button label and colour follow IsAnswerModify; statuses 1
                    // and 3 are always view-only and 2 is always modify.
                    if (IsAnswerModify==1){
                        holder.edit.setText("修改");
                        holder.edit.setTextColor(Color.parseColor("#FFA90A"));
                    }else {
                        holder.edit.setText("查看");
                        holder.edit.setTextColor(Color.parseColor("#0C74EA"));
                    }
                    holder.zuofei.setVisibility(View.GONE);
                    holder.status.setText("待审核");
                    holder.status.setTextColor(Color.parseColor("#FFA90A"));
                    // The reason row is hidden here so that a recycled view doesn't show an
                    // earlier row's rejection or void reason.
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
                    holder.layout_reason.setVisibility(View.VISIBLE);
                    // Only statuses 2 and 3 fill tv_reason; both take the text from
                    // getApproval_advice with a different prefix.
                    holder.tv_reason.setText("驳回原因："+reportContent.getApproval_advice());
                    break;
                case "3":
                    holder.zuofei.setVisibility(View.VISIBLE);
                    holder.status.setText("已作废");
                    holder.status.setTextColor(Color.parseColor("#999999"));
                    holder.edit.setText("查看");
                    holder.edit.setTextColor(Color.parseColor("#0C74EA"));
                    holder.layout_reason.setVisibility(View.VISIBLE);
                    holder.tv_reason.setText("作废原因："+reportContent.getApproval_advice());
                    break;
            }
        }else {
            // Deleted records show yishanchu and hide zuofei, whatever their status value is.
            holder.yishanchu.setVisibility(View.VISIBLE);
            holder.zuofei.setVisibility(View.GONE);
            holder.status.setText("已删除");
            holder.status.setTextColor(Color.parseColor("#4CB10F"));
            holder.edit.setText("查看");
            holder.edit.setTextColor(Color.parseColor("#0C74EA"));
            holder.layout_reason.setVisibility(View.GONE);
        }
        String areaName = reportContent.getAreaName();
        if (!TextUtils.isEmpty(areaName)){
            // Keeps the last segment after ">": for example, "A > B > C" gives i = 5 and then "
            // C", trimmed to "C". With no ">", i is -1 and the whole name is shown trimmed.
            int i = areaName.lastIndexOf(">");
            holder.areaName.setText(areaName.substring(i+1).trim());
        }else {
            holder.areaName.setText("");
        }
        // The full path is shown unchanged beside the short name.
        holder.totalAreaName.setText(areaName);
        holder.time.setText("上报时间："+reportContent.getCreate_time());
        holder.address.setText("签到地址："+reportContent.getSign_in_location());
        holder.address1.setText("签出地址："+reportContent.getSign_out_location());
        // A new listener replaces the previous one on each bind, so a recycled view never fires
        // for the row it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is requested without a connection; the user gets a toast instead.
                if (NetUtils.isNetworkConnected(context)){
                    // A row shown as deleted opens read-only, like an approved one.
                    String status1 = reportContent.getOperateIsDeleted() == 0 ? reportContent.getStatus() : "1";
                    switch (status1){
                        case "0":
                            if (IsAnswerModify==1){
                                // For the modify path, a token is fetched and stored before the
                                // record is requested. The record request is sent only when the
                                // token call returns code 200. Other codes end here with no
                                // message.
                                NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                                    @Override
                                    public void success(Call call, Response response) throws IOException {
                                        // The body can be read only once, so it is kept in result
                                        // for both logging and parsing.
                                        String result = Objects.requireNonNull(response.body()).string();
                                        LogUtil.i(result);
                                        try {
                                            JSONObject obj = new JSONObject(result);
                                            int code = obj.optInt("code");
                                            if (code == 200) {
                                                String tempMidengToken = obj.optString("result");
                                                SharePreferenceUtils.getInstance(context).settempMidengToken(tempMidengToken);
                                                // The row's own status ("0") is passed on, so the
                                                // response handler picks message 5 or 51 by
                                                // IsAnswerModify.
                                                getRejectReportItemById(reportContent.getCurrent_base_id(),reportContent.getProject_id(),reportContent.getStatus());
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
                            }else {
                                getRejectReportItemById(reportContent.getCurrent_base_id(),reportContent.getProject_id(),reportContent.getStatus());
                            }
                            break;
                        // Rejected records always take the token step first, whatever
                        // IsAnswerModify is.
                        case "2":
                            NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                                @Override
                                public void success(Call call, Response response) throws IOException {
                                    String result = Objects.requireNonNull(response.body()).string();
                                    LogUtil.i(result);
                                    try {
                                        JSONObject obj = new JSONObject(result);
                                        int code = obj.optInt("code");
                                        if (code == 200) {
                                            String tempMidengToken = obj.optString("result");
                                            SharePreferenceUtils.getInstance(context).settempMidengToken(tempMidengToken);
                                            getRejectReportItemById(reportContent.getCurrent_base_id(),reportContent.getProject_id(),reportContent.getStatus());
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
                            // status1 is passed rather than the row's status, so a deleted row
                            // always arrives as "1" and opens read-only.
                            getRejectReportItemById(reportContent.getCurrent_base_id(),reportContent.getProject_id(),status1);
                            break;
                    }
                }else {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,"暂无网络",Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        return convertView;
    }
    /**
     * Fetches one answer record by project and base id, copies its fields into a ReportItemUpdate,
     * and posts it to handler. Failures and non-200 replies end in a toast. It is called only
     * after the row's status has been mapped by the click listener.
     */
    final void getRejectReportItemById(String current_base_id,String project_id,String status) {
        // The two ids are appended as query parameters exactly as given.
        NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_ANSWER_INFOS_HECHA+"?projectId="+project_id+"&answerBaseId="+current_base_id, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {

                String result = Objects.requireNonNull(response.body()).string();
                LogUtil.i(result);
                try {
                    JSONObject obj = new JSONObject(result);
                    int code = obj.optInt("code");
                    if (code==200){
                        // Every field is read with optString, so a key missing from the response
                        // becomes an empty string rather than an error.
                        JSONObject result1 = obj.optJSONObject("result");
                        ReportItemUpdate reportItemUpdate = new ReportItemUpdate();
                        reportItemUpdate.setProject_id(project_id);
                        reportItemUpdate.setId(result1.optString("id"));
                        reportItemUpdate.setTaskId(result1.optString("taskId"));
                        reportItemUpdate.setQue_version_id(result1.optString("queVersionId"));
                        reportItemUpdate.setAns_code(result1.optString("ansCode"));
                        reportItemUpdate.setTerminalType(result1.optString("terminalType"));
                        reportItemUpdate.setUserName(result1.optString("userName"));
                        reportItemUpdate.setAnswer_json(result1.optString("answerJson"));
                        reportItemUpdate.setAreaId(result1.optString("areaId"));
                        reportItemUpdate.setAreaCode(result1.optString("areaCode"));
                        reportItemUpdate.setAreaName(result1.optString("areaName"));
                        reportItemUpdate.setSignInTime(result1.optString("signInTime"));
                        reportItemUpdate.setSignInCoordinate(result1.optString("signInCoordinate"));
                        reportItemUpdate.setSign_in_location(result1.optString("signInLocation"));
                        reportItemUpdate.setSign_in_photo(result1.optString("signInPhoto"));
                        reportItemUpdate.setSign_in_description(result1.optString("signInDescription"));
                        reportItemUpdate.setSignOutTime(result1.optString("signOutTime"));
                        reportItemUpdate.setSignOutCoordinate(result1.optString("signOutCoordinate"));
                        reportItemUpdate.setSign_out_location(result1.optString("signOutLocation"));
                        reportItemUpdate.setSign_out_photo(result1.optString("signOutPhoto"));
                        reportItemUpdate.setSign_out_description(result1.optString("signOutDescription"));
                        reportItemUpdate.setRecord_audio(result1.optString("recordAudio"));
                        reportItemUpdate.setAnswerTime(result1.optString("answerTime"));
                        reportItemUpdate.setCreate_time(result1.optString("createTime"));
                        reportItemUpdate.setApproval_advice(result1.optString("currentApprovalAdvice"));
                        // The status comes from the caller, not the response; it alone decides
                        // which message is sent below.
                        reportItemUpdate.setStatus(status);
                        // Example: status "0" with IsAnswerModify 1 sends what = 5, and status "0"
                        // with any other value sends 51. Status "2" always sends 5, and statuses
                        // "1" and "3" send 51. Any other status sends nothing.
                        switch (reportItemUpdate.getStatus()){
                            case "0":
                                if (IsAnswerModify==1){//修改
                                    Message message=new Message();
                                    Bundle bundle=new Bundle();
                                    // The receiver reads the record back from the bundle under the
                                    // key "reportItemUpdate".
                                    bundle.putSerializable("reportItemUpdate",reportItemUpdate);
                                    message.setData(bundle);
                                    message.what=5;
                                    handler.sendMessage(message);
                                }else {//查看
                                    Message message=new Message();
                                    Bundle bundle=new Bundle();
                                    bundle.putSerializable("reportItemUpdate",reportItemUpdate);
                                    message.setData(bundle);
                                    message.what=51;
                                    handler.sendMessage(message);
                                }
                                break;
                            case "2":
                                Message message=new Message();
                                Bundle bundle=new Bundle();
                                bundle.putSerializable("reportItemUpdate",reportItemUpdate);
                                message.setData(bundle);
                                message.what=5;//修改
                                handler.sendMessage(message);
                                break;
                            case "1":
                            case "3":
                                Message message1=new Message();
                                Bundle bundle1=new Bundle();
                                bundle1.putSerializable("reportItemUpdate",reportItemUpdate);
                                message1.setData(bundle1);
                                message1.what=51;
                                handler.sendMessage(message1);
                                break;
                        }
                    }else {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,obj.optString("message"),Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Malformed JSON is both logged and shown to the user as the exception text.
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(() -> Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show());
                }
            }
            @Override
            public void failed(Call call, IOException e) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
    /**
     * Holds the row's child views so that rebinding avoids repeated lookups.
     */
    static class ViewHolder {
        TextView areaName,totalAreaName;
        TextView time;
        TextView address,address1;
        TextView edit;
        TextView tv_reason;
        LinearLayout layout_reason;
        TextView status;
        ImageView zuofei,yishanchu;
    }

}
