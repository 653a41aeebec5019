/*
 * Binds a list of MyTask rows to the item_my_task layout and wires each row's buttons to network
 * calls, local caches and the owning screen's Handler. onBindViewHolder picks which buttons show
 * from the adapter-wide status and isOnline strings plus per-task flags. Tapping report runs a
 * chain: fetch a token, fetch or read the cached project config, check that the project is active,
 * fetch or read the cached questionnaire, then post everything to the handler. Other buttons cache
 * the questionnaire for offline use, delete a task after a confirm dialog, open record or track
 * screens, and start or stop track recording through TrackService.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.MyViews.ImageViewWithText;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.activity.BackgroundSettingActivity;
import com.velsalor.newxunchabao_xun.activity.HistoryTrackListActivity;
import com.velsalor.newxunchabao_xun.activity.ReportedRecordActivity;
import com.velsalor.newxunchabao_xun.dialog.CommomDialog;
import com.velsalor.newxunchabao_xun.dialog.TrackDialog;
import com.velsalor.newxunchabao_xun.entity.BaseConfigOut;
import com.velsalor.newxunchabao_xun.entity.MyTask;
import com.velsalor.newxunchabao_xun.entity.MyTrack;
import com.velsalor.newxunchabao_xun.entity.QuestionnaireInfo;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.ReportInfo;
import com.velsalor.newxunchabao_xun.gaodeutils.GaoDeTrackUtil;
import com.velsalor.newxunchabao_xun.service.TrackService;
import com.velsalor.newxunchabao_xun.utils.AntiShakeUtils;
import com.velsalor.newxunchabao_xun.utils.FcfrtAppBhUtils;
import com.velsalor.newxunchabao_xun.utils.FloatWindowManager;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclerView adapter for the task list. The context must be an Activity, because every
 * background callback casts it to Activity to call runOnUiThread.
 */
public class MyReportedTaskAdapter extends RecyclerView.Adapter<MyReportedTaskAdapter.MyViewHolder>{

    /**
     * List-wide task state applied to every row: "0", "1" and "2" choose the three layouts in
     * onBindViewHolder. It must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    private String status;
    /**
     * Kept by reference, not copied, so addAll appends to the same list object the caller passed
     * in. A null list shows zero rows, but addAll on a null list would throw.
     */
    private List<MyTask> list;
    /**
     * Holds only the row view most recently inflated; nothing outside onCreateViewHolder reads it.
     */
    private View inflater;
    /**
     * Delete entry inside the popup. showPop reassigns it on every delete tap, and the delete
     * handler reads it right after showPop.
     */
    private TextView tv_shanchu;
    /**
     * A new PopupWindow is created on each delete tap and stored here, so only the most recent
     * popup can be dismissed through this field.
     */
    private PopupWindow mPopupWindow;

    /**
     * Compared only with the literal "离线". Any other value, including null, takes the online
     * branch of the layout rules.
     */
    private String isOnline;
    /**
     * Confirm dialog for deleting a task. Its callback closes it through this field whatever the
     * user picks.
     */
    private CommomDialog dialog;
    /**
     * Track start and stop dialogs. Their callbacks call trackDialog.dismiss() through the field,
     * so the field must still point at the dialog the user is looking at.
     */
    private TrackDialog trackDialog;
    /**
     * Cast to Activity for runOnUiThread and also used to start activities and services.
     */
    final Context context;
    /**
     * Receives message what=5 with the report payload and what=66 after a deletion. It is also
     * handed to FloatWindowManager and GaoDeTrackUtil.
     */
    final Handler handler;
    /**
     * Stores the initial rows and the list-wide status and online flag. No binding happens until
     * RecyclerView asks for it.
     */
    public MyReportedTaskAdapter(List<MyTask> list, Context context, Handler handler, String status,String isOnline) {
        this.context = context;
        this.isOnline = isOnline;
        this.list = list;
        this.status = status;
        this.handler = handler;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the row gets layout params from parent while RecyclerView
        // itself attaches the view.
        inflater = LayoutInflater.from(context).inflate(R.layout.item_my_task,parent,false);
        return new MyViewHolder(inflater);
    }

    /**
     * Swaps in a new list and new list-wide flags, then rebinds every row, so all rows switch
     * layout together.
     */
    public void setData(List<MyTask> list,String status,String isOnline){
        this.list = list;
        this.isOnline = isOnline;
        this.status = status;
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing list. The raw Collection is added without a type check, so
     * non-MyTask elements would only fail later in onBindViewHolder. The new status and isOnline
     * apply to old rows too after the full refresh.
     */
    public void addAll(Collection list,String status,String isOnline){
        this.list.addAll(list);
        this.status = status;
        this.isOnline = isOnline;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Rebuilds the whole row on every bind. Holders are recycled, so every view whose state
        // depends on the task must be set on every path, or the row keeps the previous task's
        // state.
        MyTask myTask = list.get(position);
        String taskname = myTask.getName();
        String programname = myTask.getQuestionnaireName();
        String areaname = myTask.getAreaName();
        // The area text comes from getAreaName and the second text from the questionnaire name.
        holder.areaName.setText(areaname);
        holder.totalAreaName.setText(programname);

        // Tasks with track recording enabled get the track buttons. The else branch below uses the
        // same status rules without them.
        if (1 == myTask.getIsTrackRecord()) {
            // The static text view holds the id of the task being recorded and is cleared to ""
            // when recording ends. A match labels this row "结束轨迹", otherwise "记录轨迹". If the view
            // is null, the label stays as the recycled holder had it.
            if (ImageViewWithText.mTextView2 != null) {
                if (ImageViewWithText.mTextView2.getText().equals(myTask.getId())) {
                    holder.report_track.setText("结束轨迹");
                } else {
                    holder.report_track.setText("记录轨迹");
                }
            }
            // Maps the status string to 0, 1 or 2. Any other value leaves -1, which matches no
            // case below, so the visibilities keep whatever the recycled holder last had.
            String status = this.status;
            int c = -1;
            switch (status) {
                case "0":
                    c = 0;
                    break;
                case "1":
                    c = 1;
                    break;
                case "2":
                    c = 2;
                    break;
            }
            switch (c) {
                // Status "0": the task is not yet reported, so delete and "上报" show and the record
                // and cancel-reason views hide.
                case 0:
                    // Offline rows hide the track button and show the cache state only as grey
                    // text. Both labels are set non-clickable because no download can run offline.
                    if ("离线".equals(isOnline)) {
                        holder.report_track.setVisibility(View.GONE);
                        holder.download_queJson.setVisibility(View.VISIBLE);
                        if (0 == myTask.getIsDownloadQueJson()) {
                            holder.download_queJson.setText("未缓存");
                            holder.download_queJson.setTextColor(Color.GRAY);
                            holder.download_queJson.setClickable(false);
                        } else {
                            holder.download_queJson.setText("已缓存");
                            holder.download_queJson.setTextColor(Color.GRAY);
                            holder.download_queJson.setClickable(false);
                        }
                        holder.line1.setVisibility(View.VISIBLE);
                        holder.line4.setVisibility(View.GONE);
                    }else{
                        holder.report_track.setVisibility(View.VISIBLE);
                        holder.download_queJson.setVisibility(View.VISIBLE);
                        holder.line4.setVisibility(View.VISIBLE);
                        holder.line1.setVisibility(View.VISIBLE);
                        if (0 == myTask.getIsDownloadQueJson()) {
                            holder.download_queJson.setText("缓存任务");
                            holder.download_queJson.setTextColor(Color.parseColor("#06B87A"));
                            holder.download_queJson.setClickable(true);
                        } else {
                            holder.download_queJson.setText("已缓存");
                            holder.download_queJson.setTextColor(Color.GRAY);
                            holder.download_queJson.setClickable(false);
                        }
                    }
                    holder.shanchu.setVisibility(View.VISIBLE);
                    holder.report.setVisibility(View.VISIBLE);
                    holder.layout_reason.setVisibility(View.GONE);
                    holder.report.setText("上报");
                    holder.report_record.setVisibility(View.GONE);
                    holder.line2.setVisibility(View.GONE);
                    holder.line3.setVisibility(View.GONE);
                    holder.track_record.setVisibility(View.GONE);
                    break;
                // Status "1": the task is reported. Delete and cache hide, and the record,
                // track-history and track buttons show.
                case 1:
                    holder.download_queJson.setVisibility(View.GONE);
                    holder.shanchu.setVisibility(View.GONE);
                    holder.report.setVisibility(View.VISIBLE);
                    holder.layout_reason.setVisibility(View.GONE);
                    holder.report.setText("再次上报");
                    // Reporting again is offered only when the area is repeatable. line1 hides
                    // together with the button so no stray divider remains.
                    if (1 == myTask.getIsAreaRepeatable()) {
                        holder.report.setVisibility(View.VISIBLE);
                        holder.line1.setVisibility(View.VISIBLE);
                    } else {
                        holder.report.setVisibility(View.GONE);
                        holder.line1.setVisibility(View.GONE);
                    }
                    holder.line2.setVisibility(View.VISIBLE);
                    holder.line3.setVisibility(View.VISIBLE);
                    holder.report_record.setVisibility(View.VISIBLE);
                    holder.track_record.setVisibility(View.VISIBLE);
                    holder.report_track.setVisibility(View.VISIBLE);
                    break;
                // Status "2": the assignment was cancelled. Only the fixed cancel reason shows,
                // and every action button and divider hides.
                case 2:
                    holder.download_queJson.setVisibility(View.GONE);
                    holder.shanchu.setVisibility(View.GONE);
                    holder.layout_reason.setVisibility(View.VISIBLE);
                    holder.tv_reason.setText("取消原因:项目管理员取消分配");
                    holder.report_record.setVisibility(View.GONE);
                    holder.track_record.setVisibility(View.GONE);
                    holder.report.setVisibility(View.GONE);
                    holder.report_track.setVisibility(View.GONE);
                    holder.line1.setVisibility(View.GONE);
                    holder.line2.setVisibility(View.GONE);
                    holder.line3.setVisibility(View.GONE);
                    break;
            }
        } else {
            String status2 = this.status;
            int c2 = -1;
            switch (status2) {
                case "0":
                    c2 = 0;
                    break;
                case "1":
                    c2 = 1;
                    break;
                case "2":
                    c2 = 2;
                    break;
            }
            switch (c2) {
                case 0:
                    if ("离线".equals(isOnline)) {
                        holder.download_queJson.setVisibility(View.VISIBLE);
                        if (0 == myTask.getIsDownloadQueJson()) {
                            holder.download_queJson.setText("未缓存");
                            holder.download_queJson.setTextColor(Color.GRAY);
                            holder.download_queJson.setClickable(false);
                        } else {
                            holder.download_queJson.setText("已缓存");
                            holder.download_queJson.setTextColor(Color.GRAY);
                            holder.download_queJson.setClickable(false);
                        }
                        // line4 belongs to the track button and is hidden after this if/else for
                        // both offline and online rows.
                        holder.line1.setVisibility(View.VISIBLE);
                    }else{
                        holder.download_queJson.setVisibility(View.VISIBLE);
                        holder.line1.setVisibility(View.VISIBLE);
                        if (0 == myTask.getIsDownloadQueJson()) {
                            holder.download_queJson.setText("缓存任务");
                            holder.download_queJson.setTextColor(Color.parseColor("#06B87A"));
                            holder.download_queJson.setClickable(true);
                        } else {
                            holder.download_queJson.setText("已缓存");
                            holder.download_queJson.setTextColor(Color.GRAY);
                            holder.download_queJson.setClickable(false);
                        }
                    }
                    holder.line4.setVisibility(View.GONE);
                    holder.shanchu.setVisibility(View.VISIBLE);
                    holder.report.setVisibility(View.VISIBLE);
                    holder.layout_reason.setVisibility(View.GONE);
                    holder.report.setText("上报");
                    holder.line2.setVisibility(View.GONE);
                    holder.line3.setVisibility(View.GONE);
                    holder.report_record.setVisibility(View.GONE);
                    holder.track_record.setVisibility(View.GONE);
                    holder.report_track.setVisibility(View.GONE);
                    break;
                // Status "1" without tracking shows only the report record list, plus "再次上报" when
                // the area is repeatable.
                case 1:
                    holder.download_queJson.setVisibility(View.GONE);
                    holder.shanchu.setVisibility(View.GONE);
                    holder.report.setVisibility(View.VISIBLE);
                    holder.layout_reason.setVisibility(View.GONE);
                    holder.report.setText("再次上报");
                    if (1 == myTask.getIsAreaRepeatable()) {
                        holder.report.setVisibility(View.VISIBLE);
                        holder.line1.setVisibility(View.VISIBLE);
                    } else {
                        holder.report.setVisibility(View.GONE);
                        holder.line1.setVisibility(View.GONE);
                    }
                    // Makes the divider follow the report button exactly, whatever the branch
                    // above chose.
                    holder.line1.setVisibility(holder.report.getVisibility());
                    holder.line2.setVisibility(View.GONE);
                    holder.line3.setVisibility(View.GONE);
                    holder.report_record.setVisibility(View.VISIBLE);
                    holder.track_record.setVisibility(View.GONE);
                    holder.report_track.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.download_queJson.setVisibility(View.GONE);
                    holder.shanchu.setVisibility(View.GONE);
                    holder.layout_reason.setVisibility(View.VISIBLE);
                    holder.tv_reason.setText("取消原因:项目管理员取消分配");
                    holder.report_record.setVisibility(View.GONE);
                    holder.track_record.setVisibility(View.GONE);
                    holder.report.setVisibility(View.GONE);
                    holder.line1.setVisibility(View.GONE);
                    holder.line2.setVisibility(View.GONE);
                    holder.line3.setVisibility(View.GONE);
                    holder.report_track.setVisibility(View.GONE);
                    break;
            }
        }

        // setOnClickListener makes a view clickable again, so the setClickable(false) calls above
        // do not block taps. The label check inside is what limits downloads to rows reading
        // "缓存任务".
        holder.download_queJson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if((holder.download_queJson.getText()+"").equals("缓存任务")){
                    if(NetUtils.isNetworkConnected(context)){
                        // Downloads and caches the questionnaire. getQuestionnaire2 updates this
                        // label and the task flag when it succeeds.
                        getQuestionnaire2(myTask,holder.download_queJson);
                    }else{
                        ((Activity)context).runOnUiThread(() -> Toast.makeText(context, "请检查网络", Toast.LENGTH_LONG).show());
                    }
                }
            }
        });

        holder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the questionnaire flow as a report, as opposed to "列表" set by the record
                // button.
                SharePreferenceUtils.getInstance(context).settempQuestionnaireType("上报");
                // Online, a fresh token is fetched first. Offline, the project config cached by an
                // earlier online report is used instead.
                if (NetUtils.isNetworkConnected(context)) {
                    //联网获取上报配置信息
                    //1.获取token
                    NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            // A missing response body throws NullPointerException inside the
                            // callback rather than reaching the JSON parser.
                            String data = Objects.requireNonNull(response.body()).string();
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    String token = jsonObject.optString("result");
                                    // The token is stored before getReportInfo runs, and
                                    // getReportInfo is posted to the UI thread from the network
                                    // callback.
                                    SharePreferenceUtils.getInstance(context).settempMidengToken(token);
                                    ((Activity)context).runOnUiThread(() -> getReportInfo(myTask.getProjectId(), myTask.getSpId(),myTask.getId(),myTask.getAreaName(),myTask.getName(),myTask.getAreaDescription()));
                                } else {
                                    ((Activity)context).runOnUiThread(() -> Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ((Activity) context).runOnUiThread(() -> Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show());
                            }
                        }

                        @Override
                        public void failed(Call call, IOException e) {
                            ((Activity)context).runOnUiThread(() -> Toast.makeText(context, "请检查网络", Toast.LENGTH_LONG).show());
                        }
                    });
                } else {
                    //离线获取基础配置信息
                    JSONObject asJSONObject = MyApp.acache.getAsJSONObject(myTask.getProjectId());
                    // This cache entry is keyed by the bare projectId and is written only by
                    // getReportInfo after a successful config fetch.
                    if (asJSONObject != null) {
                        analyzeConfigData(asJSONObject,myTask.getProjectId(),myTask.getSpId(),myTask.getId(),myTask.getAreaName(),myTask.getName(),myTask.getAreaDescription());
                    } else {
                        // Runs on the click thread, so the toast can be shown directly without
                        // runOnUiThread.
                        Toast.makeText(context, "配置信息获取失败,无网络且无缓存!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Opens the reported record list for this task and passes the task's answer-edit, sign-in,
        // sign-out and audio flags along.
        holder.report_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePreferenceUtils.getInstance(context).settempQuestionnaireType("列表");
                Intent intent = new Intent(context, ReportedRecordActivity.class);
                intent.putExtra("projectId",myTask.getProjectId());
                intent.putExtra("projectName",myTask.getProjectName());
                intent.putExtra("taskId",myTask.getId());
                intent.putExtra("IsAnswerModify",myTask.getIsAnswerModify());
                intent.putExtra("IsSignIn",myTask.getIsSignIn());
                intent.putExtra("IsSignOut",myTask.getIsSignOut());
                intent.putExtra("IsAudioRecord",myTask.getIsAudioRecord());
                intent.putExtra("areaDescription",myTask.getAreaDescription());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Opens the track history list for this task, with type "0".
        holder.track_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(context, HistoryTrackListActivity.class);
                intent1.putExtra("type", "0");
                intent1.putExtra("projectId",myTask.getProjectId());
                intent1.putExtra("projectName",myTask.getProjectName());
                intent1.putExtra("taskId",myTask.getId());
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);
            }
        });

        // Each tap builds a fresh popup. The delete entry's listener can only be set after
        // showPop, because showPop is what assigns tv_shanchu.
        holder.shanchu.setOnClickListener(v -> {
            mPopupWindow = new PopupWindow();
            showPop(holder.shanchu);
            tv_shanchu.setOnClickListener(v1 -> {
                mPopupWindow.dismiss();
                // The popup closes first, then the confirm dialog opens. The delete request is
                // sent only on confirm.
                dialog = new CommomDialog(context, R.style.dialog, "地块删除后,将可被其他人领取,确定删除吗?", (dialog, confirm) -> {
                    if (confirm) {
                        // Sends the projectId and taskId as query parameters to the delete
                        // endpoint.
                        NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.DELETE_TASK+"?projectId="+myTask.getProjectId()+"&taskId="+myTask.getId(), new NetUtils.MyNetCall() {
                            @Override
                            public void success(Call call, Response response) throws IOException {
                                String data = response.body().string();
                                Log.i("11111111111", data);
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    // On code 200, the handler gets what=66 with projectID and
                                    // taskID on the UI thread. This adapter does not change its
                                    // own list here.
                                    if (jsonObject.optInt("code") == 200) {
                                        ((Activity)context).runOnUiThread(() -> {
                                            android.os.Message msg = new android.os.Message();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("projectID",myTask.getProjectId());
                                            bundle.putString("taskID",myTask.getId());
                                            msg.setData(bundle);
                                            msg.what = 66;
                                            handler.sendMessage(msg);
                                        });
                                    } else {
                                        ((Activity)context).runOnUiThread(() -> Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failed(Call call, IOException e) {

                            }
                        });
                    }
                    // Closes the dialog after either choice, so cancel simply dismisses it.
                    dialog.dismiss();
                }).setTitle("提示").setPositiveButton("确定");
                dialog.show();
            });
        });

        // Starts or stops track recording. The branch is chosen by the button's current label,
        // which onBindViewHolder set from the static recording id.
        holder.report_track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //高德轨迹
                if (AntiShakeUtils.isInvalidClick(holder.report_track, 800)) {
                    return;
                }
                if("记录轨迹".equals(holder.report_track.getText()+"")){
                    // A true flag means some task is already recording, and starting another is
                    // refused with a toast. This adapter only clears the flag, when recording
                    // ends.
                    boolean viewIsShow = SharePreferenceUtils.getInstance(context).getViewIsShow();
                    if(!viewIsShow){
                        // Online, a token is fetched and stored with settempMidengToken2 before
                        // the dialog appears. Offline, the same dialog appears at once.
                        if (NetUtils.isNetworkConnected(context)) {
                            //1.获取token
                            NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                                @Override
                                public void success(Call call, Response response) throws IOException {
                                    String data = Objects.requireNonNull(response.body()).string();
                                    try {
                                        JSONObject jsonObject = new JSONObject(data);
                                        int code = jsonObject.optInt("code");
                                        if (code == 200) {
                                            String token = jsonObject.optString("result");
                                            SharePreferenceUtils.getInstance(context).settempMidengToken2(token);
                                            ((Activity)context).runOnUiThread(() -> {
                                                // The callback receives the id of the view that was
                                                // tapped. content2 opens background settings, and
                                                // submit asks for battery-optimisation exemption if
                                                // needed, shows the floating window and records the
                                                // start time. Any tap closes the dialog.
                                                trackDialog = new TrackDialog(context, R.style.dialog, "您确定开始记录此项目轨迹吗?开始记录将会记录您的执行轨迹,请不要关闭程序和清除后台运行", "start", (dialog, position) -> {
                                                    switch (position) {
                                                        case R.id.content2:
                                                            Intent intent = new Intent(context, BackgroundSettingActivity.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                            context.startActivity(intent);
                                                            break;
                                                        case R.id.submit:
                                                            if(!FcfrtAppBhUtils.isIgnoringBatteryOptimizations(context)){
                                                                FcfrtAppBhUtils.requestIgnoreBatteryOptimizations(context);
                                                            }
                                                            FloatWindowManager.getInstance().applyOrShowFloatWindow(context, holder.report_track,myTask.getName(), handler,myTask.getProjectId(),myTask.getSpId(),myTask.getId(),"上报");
                                                            // The start time in epoch milliseconds is kept in
                                                            // preferences so the end branch can compute the
                                                            // duration and the start-time key.
                                                            SharePreferenceUtils.getInstance(context).setStartTime(System.currentTimeMillis());
                                                            break;
                                                    }
                                                    trackDialog.dismiss();
                                                }).setTitle(myTask.getName());
                                                trackDialog.show();
                                            });
                                        } else {
                                            ((Activity)context).runOnUiThread(() -> Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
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
                            // Same dialog and actions as the online path, but no token is fetched
                            // first.
                            trackDialog = new TrackDialog(context, R.style.dialog, "您确定开始记录此项目轨迹吗?开始记录将会记录您的执行轨迹,请不要关闭程序和清除后台运行", "start", (dialog, position) -> {
                                switch (position) {
                                    case R.id.content2:
                                        Intent intent = new Intent(context, BackgroundSettingActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                        break;
                                    case R.id.submit:
                                        if(!FcfrtAppBhUtils.isIgnoringBatteryOptimizations(context)){
                                            FcfrtAppBhUtils.requestIgnoreBatteryOptimizations(context);
                                        }
                                        FloatWindowManager.getInstance().applyOrShowFloatWindow(context, holder.report_track,myTask.getName(), handler,myTask.getProjectId(),myTask.getSpId(),myTask.getId(),"上报");
                                        SharePreferenceUtils.getInstance(context).setStartTime(System.currentTimeMillis());
                                        break;
                                }
                                trackDialog.dismiss();
                            }).setTitle(myTask.getName());
                            trackDialog.show();
                        }
                    }else{
                        Toast.makeText(context, "已有任务正在使用记录轨迹功能!", Toast.LENGTH_LONG).show();
                    }
                }else if("结束轨迹".equals(holder.report_track.getText()+"")){
                    trackDialog = new TrackDialog(context, R.style.dialog, "您确定结束记录此项目吗?结束会将会停止记录您的执行轨迹,请确保任务完成再结束", "end", (dialog, position) -> {
                        switch (position) {
                            case R.id.submit:
                                // The label resets at once, and clearing the static id below makes
                                // other rows show "记录轨迹" on their next bind.
                                holder.report_track.setText("记录轨迹");
                                // Stops any service started through MyApp.serviceIntent, then
                                // starts TrackService again with the STOP control as the "Key"
                                // extra.
                                if (MyApp.serviceIntent != null) {
                                    context.stopService(MyApp.serviceIntent);
                                }
                                Intent intent = new Intent(context, TrackService.class);
                                Bundle extras = new Bundle();
                                extras.putSerializable("Key", TrackService.Control.STOP);
                                intent.putExtras(extras);
                                context.startService(intent);
                                SharePreferenceUtils.getInstance(context).setViewIsShow(false);
                                if(ImageViewWithText.mTextView2 != null){
                                    ImageViewWithText.mTextView2.setText("");
                                }
                                // The end time is saved before the MyTrack row is built, because
                                // the duration and end timestamp are read back from preferences.
                                SharePreferenceUtils.getInstance(context).setEndTime(System.currentTimeMillis());
                                MyTrack track = new MyTrack();
                                track.setIntervalTime(SharePreferenceUtils.getInstance(context).getEndTime()-SharePreferenceUtils.getInstance(context).getStartTime()+"");
                                track.setProjectId(myTask.getProjectId());
                                track.setSub_project_id(myTask.getSpId());
                                track.setTaskId(myTask.getId());
                                track.setUploadType("未上传");
                                track.setSid("YOUR_TRACK_SERVICE_ID");
                                // Timestamps are formatted to the second. For example, a start of
                                // 1,000,000 ms and an end of 1,600,000 ms give an interval of
                                // "600000".
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String formatDateStart = format.format(new Date(Long.parseLong(SharePreferenceUtils.getInstance(context).getStartTime() + "")));
                                track.setStartTime(formatDateStart);
                                String formatDateEnd = format.format(new Date(Long.parseLong(SharePreferenceUtils.getInstance(context).getEndTime() + "")));
                                track.setEndTime(formatDateEnd);
                                long intervalTime = Long.parseLong(SharePreferenceUtils.getInstance(context).getEndTime() + "") - Long.parseLong(SharePreferenceUtils.getInstance(context).getStartTime() + "");
                                track.setIntervalTime(intervalTime + "");
                                track.setTid(SharePreferenceUtils.getInstance(context).getterminalId() + "");
                                track.setWebkey("YOUR_WEB_KEY");
                                try {
                                    // Any stored track with the same formatted start time is
                                    // deleted before saving, so saving the same session again
                                    // replaces its row.
                                    List<MyTrack> tracks = MyApp.dbUtils.findAll(Selector.from(MyTrack.class).where("startTime", "=", formatDateStart));
                                    if (tracks != null && tracks.size() > 0) {
                                        MyApp.dbUtils.deleteAll(tracks);
                                    }
                                    // Database errors are only printed, and the track may then be
                                    // missing from the local list.
                                    MyApp.dbUtils.save(track);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // The track is sent only when online. Otherwise the saved row
                                // keeps the upload type "未上传".
                                if(NetUtils.isNetworkConnected(context)){
                                    GaoDeTrackUtil.createTrack(context,track.getStartTime()+"",handler,"上报");
                                }
                                break;
                        }
                        trackDialog.dismiss();
                    }).setTitle(myTask.getName());
                    trackDialog.show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows instead of throwing.
        return null == list?0:list.size();
    }

    /**
     * Fetches the project's report config. On code 200 it parses the result and only then caches
     * it under projectId, so a null result throws in requireNonNull before the cache write.
     */
    private void getReportInfo(String projectId,String spId, String id,String totalAreaName,String areaname,String areaDescription){
        NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_REPORT_CONFIG+"?projectId="+projectId, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String data = Objects.requireNonNull(response.body()).string();
                // Logs the raw response body.
                Log.i("11111111111", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject json = jsonObject.optJSONObject("result");
                        //问卷默认处理的地方
                        analyzeConfigData(Objects.requireNonNull(json),projectId,spId,id,totalAreaName,areaname,areaDescription);
                        MyApp.acache.put(projectId,json);
                    } else {
                        ((Activity)context).runOnUiThread(() -> Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Runs on the network thread when called from getReportInfo and on the UI thread for the
     * offline path, so UI work here goes through runOnUiThread. Both config parts are cached under
     * projectId plus a suffix before parsing.
     */
    private void analyzeConfigData(JSONObject data,String projectId,String spId,String id,String totalAreaName,String areaname,String areaDescription){
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.setBaseConfigOut(data.optString("baseConfigOut"));
        reportInfo.setReportConfigOut(data.optString("reportConfigOut"));
        MyApp.acache.put(projectId+"reportConfigOut",data.optString("reportConfigOut"));
        MyApp.acache.put(projectId+"baseConfigOut",data.optString("baseConfigOut"));

        // Both parts are parsed with fastjson. If either one comes back null, the method returns
        // without a toast or a handler message.
        BaseConfigOut baseConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(data.optString("baseConfigOut")), BaseConfigOut.class);
        ReportConfigOut reportConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(data.optString("reportConfigOut")), ReportConfigOut.class);
        if (null != reportConfigOut && null != baseConfigOut) {
            LogUtil.i("" + baseConfigOut.getStatus());
            // Only status "1" continues to the questionnaire. Any other value shows the
            // project-offline message.
            if ("1".equals(baseConfigOut.getStatus())) {
                getQuestionnaire(projectId, id,baseConfigOut,reportConfigOut,spId,totalAreaName,areaname,areaDescription);
            } else {
                ((Activity)context).runOnUiThread(() -> Toast.makeText(context, "该项目已下线,请联系项目经理!", Toast.LENGTH_LONG).show());
            }
        }
    }

    /**
     * Online, the active questionnaire is fetched and cached under taskId+"questionnaireObj".
     * Offline, that same cache entry is read, and it is filled either here or by
     * getQuestionnaire2.
     */
    private void getQuestionnaire(String projectId,String id,BaseConfigOut baseConfigOut,ReportConfigOut reportConfigOut,String spId,String totalAreaName,String areaname,String areaDescription) {
        if (NetUtils.isNetworkConnected(context)) {
            NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_ACTIVE_QUERTIONNAIRE+"?projectId="+projectId+"&taskId="+id, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String data = Objects.requireNonNull(response.body()).string();
                    LogUtil.i(data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // The result field is cached before it is parsed, so an offline report
                        // later reuses exactly this string.
                        String questionnaire = jsonObject.optString("result");
                        MyApp.acache.put(id+"questionnaireObj",questionnaire);
                        analyzeQuestionnaireData(questionnaire,projectId,id,baseConfigOut,reportConfigOut,spId,totalAreaName,areaname,areaDescription);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(Call call, IOException e) {

                }
            });
        } else {
            // An empty or missing cache entry stops the flow with a toast, and no handler message
            // is sent.
            String asString = MyApp.acache.getAsString(id+"questionnaireObj");
            if (!TextUtils.isEmpty(asString)) {
                analyzeQuestionnaireData(asString,projectId,id,baseConfigOut,reportConfigOut,spId,totalAreaName,areaname,areaDescription);
            } else {
                Toast.makeText(context, "问卷信息获取失败,无网络且无缓存!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Parses the questionnaire and, on the UI thread, sends the handler message what=5. The bundle
     * carries the three config objects as Serializable and the ids and names as strings.
     */
    private void analyzeQuestionnaireData(String questionnaire,String projectId,String id,BaseConfigOut baseConfigOut,ReportConfigOut reportConfigOut,String spId,String totalAreaName,String areaname,String areaDescription) {
        QuestionnaireInfo QuestionnaireInfo = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(questionnaire), QuestionnaireInfo.class);
        ((Activity)context).runOnUiThread(() -> {
            android.os.Message msg = new android.os.Message();
            Bundle bundle = new Bundle();
            bundle.putSerializable("baseConfigOut",baseConfigOut);
            bundle.putSerializable("questionnaire",QuestionnaireInfo);
            bundle.putSerializable("reportConfigOut",reportConfigOut);
            bundle.putString("projectID",projectId);
            bundle.putString("subProjectID",spId);
            bundle.putString("taskID",id);
            bundle.putString("totalAreaName",totalAreaName);
            // The "areaname" key carries the task name and "totalAreaName" carries the area name,
            // following the argument order from the report click.
            bundle.putString("areaname",areaname);
            bundle.putString("areaDescription",areaDescription);
            msg.setData(bundle);
            msg.what = 5;
            handler.sendMessage(msg);
        });
    }

    /**
     * Inflates the popup, stores its delete entry in tv_shanchu, and shows it 200 px wide, shifted
     * 100 px left of the anchor.
     */
    private void showPop(View view) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_pop, null);
        tv_shanchu = contentView.findViewById(R.id.shanchu);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setWidth(200);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Being focusable and outside-touchable, with a non-null transparent background, lets a
        // tap outside the popup dismiss it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(view, -100, 0);
    }

    /**
     * Downloads the active questionnaire for offline use. A non-200 code shows the server message
     * and stops. On success the cache entry, the task flag, the row label and the database row are
     * all updated.
     */
    private void getQuestionnaire2(MyTask myTask,TextView textView) {
        NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_ACTIVE_QUERTIONNAIRE+"?projectId="+myTask.getProjectId()+"&taskId="+myTask.getId(), new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String data = Objects.requireNonNull(response.body()).string();
                LogUtil.i(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.optInt("code") != 200) {
                        ((Activity)context).runOnUiThread(() -> Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                        return;
                    }
                    String questionnaire = jsonObject.optString("result");
                    // Uses the same key that getQuestionnaire reads offline, so a cached task can
                    // be reported without a network.
                    MyApp.acache.put(myTask.getId()+"questionnaireObj",questionnaire);
                    // The flag is set on the callback thread too, so the database save below
                    // stores 1 even before the UI runnable has run.
                    myTask.setIsDownloadQueJson(1);
                    ((Activity)context).runOnUiThread(() -> {
                        Toast.makeText(context, "问卷缓存成功", Toast.LENGTH_LONG).show();
                        textView.setClickable(false);
                        textView.setTextColor(Color.GRAY);
                        textView.setText("已缓存");
                        myTask.setIsDownloadQueJson(1);
                        // The full rebind recomputes every label from the task flags, which keeps
                        // the recycled holder consistent with the updated task.
                        notifyDataSetChanged();
                    });
                    try {
                        // Replaces any stored task with the same id by deleting the match and then
                        // saving the updated object.
                        List<MyTask> myTasks = MyApp.dbUtils.findAll(Selector.from(MyTask.class).where("id", "=", myTask.getId()));
                        if (myTasks != null && myTasks.size() > 0) {
                            MyApp.dbUtils.deleteAll(myTasks);
                        }
                        MyApp.dbUtils.save(myTask);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Looks up each row view once, so binding does not repeat findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        /**
         * The action texts are TextViews, while shanchu, the delete icon, is an ImageView. line1
         * to line4 are divider views whose visibility follows the buttons next to them.
         */
        TextView areaName,totalAreaName,report,report_track,report_record,track_record;
        ImageView shanchu;
        TextView line1,line2,line3,line4,download_queJson;
        LinearLayout layout_reason;
        TextView tv_reason;
        public MyViewHolder(View view) {
            super(view);
            areaName = view.findViewById(R.id.areaName);
            totalAreaName = view.findViewById(R.id.totalAreaName);
            shanchu = view.findViewById(R.id.shanchu);
            report = view.findViewById(R.id.report);
            report_track = view.findViewById(R.id.report_track);
            report_record = view.findViewById(R.id.report_record);
            track_record = view.findViewById(R.id.track_record);
            layout_reason = view.findViewById(R.id.layout_reason);
            tv_reason = view.findViewById(R.id.tv_reason);
            line1 = view.findViewById(R.id.line1);
            line2 = view.findViewById(R.id.line2);
            line3 = view.findViewById(R.id.line3);
            line4 = view.findViewById(R.id.line4);
            download_queJson = view.findViewById(R.id.download_queJson);
        }
    }
}
