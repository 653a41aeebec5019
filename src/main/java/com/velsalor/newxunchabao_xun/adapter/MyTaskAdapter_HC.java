/*
 * Binds MyTask rows into a RecyclerView and runs every per-row action from click handlers: caching
 * a questionnaire, starting verification, opening record or track history, deleting, and starting
 * or ending track recording. Verification chains asynchronous calls (token, project config, active
 * questionnaire) and ends by posting what 5 to the handler. Offline, each step instead reads what
 * an earlier online run cached in MyApp.acache. Network callbacks return to the UI through
 * runOnUiThread, so the context must be an Activity. Track state is shared through
 * SharePreferenceUtils, the static ImageViewWithText.mTextView2 and the MyTrack table.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.MyViews.ImageViewWithText;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.activity.BackgroundSettingActivity;
import com.velsalor.newxunchabao_xun.activity.HistoryTrackListActivity_HC;
import com.velsalor.newxunchabao_xun.activity.ReportedRecordActivity_HC;
import com.velsalor.newxunchabao_xun.dialog.CommomDialog;
import com.velsalor.newxunchabao_xun.dialog.TrackDialog;
import com.velsalor.newxunchabao_xun.entity.BaseConfigOut;
import com.velsalor.newxunchabao_xun.entity.MyTask;
import com.velsalor.newxunchabao_xun.entity.MyTrack;
import com.velsalor.newxunchabao_xun.entity.QuestionnaireInfo;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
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
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 核查任务列表。type "0" 待核查、"1" 已核查、"2" 已删除，对所有行生效。
 * 核查、删除的结果交给 HeChaProjectInfoActivity 的 handler(what 5 / 66)处理，
 * 开始记录轨迹交给 FloatWindowManager(它拿到同一个 handler)。
 */
public class MyTaskAdapter_HC extends RecyclerView.Adapter<MyTaskAdapter_HC.MyViewHolder> {

    private final Context context;
    private final Handler handler;
    /**
     * Chooses which button layout onBindViewHolder applies and is replaced together with the list
     * in setData.
     */
    private String type;
    private List<MyTask> list;
    /**
     * Delete entry of the most recently shown popup. showPop assigns it, so it is only usable
     * after that call.
     */
    private TextView tv_shanchu;
    /**
     * Recreated on every delete-icon click and configured by showPop. The confirm path dismisses
     * it before the dialog opens.
     */
    private PopupWindow mPopupWindow;
    private CommomDialog dialog;
    /**
     * Shared by the start and end dialogs. Each dialog's callback dismisses this field rather than
     * its own argument, so the field must still point at the dialog that fired.
     */
    private TrackDialog trackDialog;

    /**
     * Stores the list by reference, so the caller must call setData or a notify method after
     * changing it. Besides the messages posted here, the handler is passed to
     * GaoDeTrackUtil.createTrack when a track ends online.
     */
    public MyTaskAdapter_HC(List<MyTask> list, Context context, Handler handler, String type) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.handler = handler;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_task, parent, false);
        return new MyViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<MyTask> list, String type) {
        this.list = list;
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return null == list ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        MyTask myTask = list.get(position);
        holder.areaName.setText(myTask.getAreaName());
        holder.totalAreaName.setText(myTask.getQuestionnaireName());

        // Both flags are read at bind time, so a network change does not update the buttons until
        // the row is bound again. The click handlers recheck the network themselves.
        boolean isTrack = 1 == myTask.getIsTrackRecord();
        boolean isOnline = NetUtils.isNetworkConnected(context);
        // The label comes from the static ImageViewWithText.mTextView2: when its text equals this
        // task's id, the button offers to end tracking. finishTrack blanks that text, so after a
        // track ends no row matches.
        if (isTrack && ImageViewWithText.mTextView2 != null) {
            if (ImageViewWithText.mTextView2.getText().equals(myTask.getId())) {
                holder.report_track.setText("结束轨迹");
            } else {
                holder.report_track.setText("记录轨迹");
            }
        }
        // 每个分支都把所有按钮设一遍，复用的 holder 才不会带着上一行的状态
        switch (type) {
            // Pending tasks. A type outside the three cases matches nothing and leaves the
            // holder's views unchanged, and a null type throws NullPointerException at the switch.
            // The cache button has three states: not cached and online gives green "缓存任务", not
            // cached and offline gives gray "未缓存", and cached gives gray "已缓存" whatever the
            // network.
            case "0":
                holder.download_queJson.setVisibility(View.VISIBLE);
                if (0 == myTask.getIsDownloadQueJson()) {
                    if (isOnline) {
                        holder.download_queJson.setText("缓存任务");
                        holder.download_queJson.setTextColor(Color.parseColor("#06B87A"));
                    } else {
                        holder.download_queJson.setText("未缓存");
                        holder.download_queJson.setTextColor(Color.GRAY);
                    }
                } else {
                    holder.download_queJson.setText("已缓存");
                    holder.download_queJson.setTextColor(Color.GRAY);
                }
                holder.shanchu.setVisibility(View.VISIBLE);
                holder.layout_reason.setVisibility(View.GONE);
                holder.report.setText("核查");
                holder.report.setVisibility(View.VISIBLE);
                holder.line1.setVisibility(View.VISIBLE);
                holder.report_record.setVisibility(View.GONE);
                holder.track_record.setVisibility(View.GONE);
                holder.line2.setVisibility(View.GONE);
                holder.line3.setVisibility(View.GONE);
                // The track button and its line appear only for tracked tasks that were online at
                // bind time.
                holder.report_track.setVisibility(isTrack && isOnline ? View.VISIBLE : View.GONE);
                holder.line4.setVisibility(isTrack && isOnline ? View.VISIBLE : View.GONE);
                break;
            // Finished tasks hide the cache and delete buttons and always show report records.
            // Track history and the track toggle appear only for tracked tasks, here regardless of
            // network.
            case "1":
                holder.download_queJson.setVisibility(View.GONE);
                holder.shanchu.setVisibility(View.GONE);
                holder.layout_reason.setVisibility(View.GONE);
                holder.report.setText("再次核查");
                // 地块可重复核查时才显示"再次核查"
                if (1 == myTask.getIsAreaRepeatable()) {
                    holder.report.setVisibility(View.VISIBLE);
                    holder.line1.setVisibility(View.VISIBLE);
                } else {
                    holder.report.setVisibility(View.GONE);
                    holder.line1.setVisibility(View.GONE);
                }
                holder.report_record.setVisibility(View.VISIBLE);
                holder.track_record.setVisibility(isTrack ? View.VISIBLE : View.GONE);
                holder.report_track.setVisibility(isTrack ? View.VISIBLE : View.GONE);
                holder.line2.setVisibility(isTrack ? View.VISIBLE : View.GONE);
                holder.line3.setVisibility(isTrack ? View.VISIBLE : View.GONE);
                holder.line4.setVisibility(isTrack ? View.VISIBLE : View.GONE);
                break;
            // Deleted tasks show only the fixed cancellation reason, with every action button and
            // line hidden.
            case "2":
                holder.download_queJson.setVisibility(View.GONE);
                holder.shanchu.setVisibility(View.GONE);
                holder.layout_reason.setVisibility(View.VISIBLE);
                holder.tv_reason.setText("取消原因:项目管理员取消分配");
                holder.report.setVisibility(View.GONE);
                holder.report_record.setVisibility(View.GONE);
                holder.track_record.setVisibility(View.GONE);
                holder.report_track.setVisibility(View.GONE);
                holder.line1.setVisibility(View.GONE);
                holder.line2.setVisibility(View.GONE);
                holder.line3.setVisibility(View.GONE);
                holder.line4.setVisibility(View.GONE);
                break;
        }

        //缓存问卷
        holder.download_queJson.setOnClickListener(v -> {
            // The label doubles as state: only "缓存任务" starts a download, so clicks on "未缓存" or
            // "已缓存" do nothing. The network is rechecked because it may have dropped since
            // binding.
            if ("缓存任务".equals(holder.download_queJson.getText() + "")) {
                if (NetUtils.isNetworkConnected(context)) {
                    getQuestionnaire2(myTask, holder.download_queJson);
                } else {
                    Toast.makeText(context, "请检查网络", Toast.LENGTH_LONG).show();
                }
            }
        });

        //核查
        holder.report.setOnClickListener(v -> {
            // Marks the questionnaire flow as "上报" before either branch runs. Online, a fresh
            // token is stored with settempMidengToken and only then is the config requested.
            // Offline, the config cached under projectId + "hecha" by getReportInfo is parsed at
            // once.
            SharePreferenceUtils.getInstance(context).settempQuestionnaireType("上报");
            if (NetUtils.isNetworkConnected(context)) {
                //1.获取token
                NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        // The token in result is saved only when code is 200. Any other code
                        // toasts the server's message, and unparsable JSON toasts the exception
                        // text.
                        String data = Objects.requireNonNull(response.body()).string();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.optInt("code") == 200) {
                                SharePreferenceUtils.getInstance(context).settempMidengToken(jsonObject.optString("result"));
                                ((Activity) context).runOnUiThread(() -> getReportInfo(myTask));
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
                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "请检查网络", Toast.LENGTH_LONG).show());
                    }
                });
            } else {
                //离线读取核查配置
                JSONObject asJSONObject = MyApp.acache.getAsJSONObject(myTask.getProjectId() + "hecha");
                // analyzeConfigData runs right here. getQuestionnaire rechecks the network, so it
                // too reads its data from cache.
                if (asJSONObject != null) {
                    analyzeConfigData(asJSONObject, myTask);
                } else {
                    Toast.makeText(context, "配置信息获取失败,无网络且无缓存!", Toast.LENGTH_LONG).show();
                }
            }
        });

        //核查记录
        holder.report_record.setOnClickListener(v -> {
            // Sets the questionnaire type to "列表", unlike the "上报" set by the verify button. The
            // record screen receives the task's project, id and permission flags as extras.
            SharePreferenceUtils.getInstance(context).settempQuestionnaireType("列表");
            Intent intent = new Intent(context, ReportedRecordActivity_HC.class);
            intent.putExtra("projectId", myTask.getProjectId());
            intent.putExtra("projectname", myTask.getProjectName());
            intent.putExtra("taskId", myTask.getId());
            intent.putExtra("IsAnswerModify", myTask.getIsAnswerModify());
            intent.putExtra("IsSignIn", myTask.getIsSignIn());
            intent.putExtra("IsSignOut", myTask.getIsSignOut());
            intent.putExtra("IsAudioRecord", myTask.getIsAudioRecord());
            intent.putExtra("areaDescription", myTask.getAreaDescription());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });

        //轨迹记录
        holder.track_record.setOnClickListener(v -> {
            Intent intent = new Intent(context, HistoryTrackListActivity_HC.class);
            intent.putExtra("type", "0");
            intent.putExtra("projectId", myTask.getProjectId());
            intent.putExtra("projectName", myTask.getProjectName());
            intent.putExtra("taskId", myTask.getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });

        //删除
        holder.shanchu.setOnClickListener(v -> {
            // A new popup is built on every click. showPop must run before tv_shanchu is used,
            // because showPop is what assigns that field. Confirming the dialog calls deleteTask,
            // and either answer dismisses it.
            mPopupWindow = new PopupWindow();
            showPop(holder.shanchu);
            tv_shanchu.setOnClickListener(v1 -> {
                mPopupWindow.dismiss();
                dialog = new CommomDialog(context, R.style.dialog, "地块删除后,将可被其他人领取,确定删除吗?", (dialog, confirm) -> {
                    if (confirm) {
                        deleteTask(myTask);
                    }
                    dialog.dismiss();
                }).setTitle("提示").setPositiveButton("确定");
                dialog.show();
            });
        });

        //记录轨迹 / 结束轨迹
        holder.report_track.setOnClickListener(v -> {
            // Returns early when AntiShakeUtils.isInvalidClick flags this click for the 800
            // interval. The branches below follow the label set by onBindViewHolder or
            // finishTrack, not a separate flag.
            if (AntiShakeUtils.isInvalidClick(holder.report_track, 800)) {
                return;
            }
            if ("记录轨迹".equals(holder.report_track.getText() + "")) {
                // Starting is refused while the stored view-shown flag is true. finishTrack resets
                // that flag to false.
                if (SharePreferenceUtils.getInstance(context).getViewIsShow()) {
                    Toast.makeText(context, "已有任务正在使用记录轨迹功能!", Toast.LENGTH_LONG).show();
                    return;
                }
                // Online, a token is fetched and stored with settempMidengToken2, separate from
                // the verify flow's token, before the start dialog opens. Offline, the dialog
                // opens at once.
                if (NetUtils.isNetworkConnected(context)) {
                    NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            String data = Objects.requireNonNull(response.body()).string();
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                if (jsonObject.optInt("code") == 200) {
                                    SharePreferenceUtils.getInstance(context).settempMidengToken2(jsonObject.optString("result"));
                                    ((Activity) context).runOnUiThread(() -> showStartTrackDialog(holder, myTask));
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
                } else {
                    showStartTrackDialog(holder, myTask);
                }
            } else if ("结束轨迹".equals(holder.report_track.getText() + "")) {
                // Only the submit button ends the track; any other button just closes the dialog.
                trackDialog = new TrackDialog(context, R.style.dialog, "您确定结束记录此项目吗?结束会将会停止记录您的执行轨迹,请确保任务完成再结束", "end", (dialog, id) -> {
                    if (id == R.id.submit) {
                        finishTrack(holder, myTask);
                    }
                    trackDialog.dismiss();
                }).setTitle(myTask.getName());
                trackDialog.show();
            }
        });
    }

    /**
     * The clicked view id picks one of three outcomes: content2 opens background settings, submit
     * starts recording, and anything else only closes the dialog. Submit first asks to ignore
     * battery optimizations when the app is not exempt. It then hands the row's button, the
     * handler and the task ids to FloatWindowManager with the "核查" tag, and stores the start time
     * that finishTrack later reads. The dialog is dismissed in every case, including after
     * settings are opened.
     */
    private void showStartTrackDialog(MyViewHolder holder, MyTask myTask) {
        trackDialog = new TrackDialog(context, R.style.dialog, "您确定开始记录此项目轨迹吗?开始记录将会记录您的执行轨迹,请不要关闭程序和清除后台运行", "start", (dialog, id) -> {
            if (id == R.id.content2) {
                Intent intent = new Intent(context, BackgroundSettingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (id == R.id.submit) {
                if (!FcfrtAppBhUtils.isIgnoringBatteryOptimizations(context)) {
                    FcfrtAppBhUtils.requestIgnoreBatteryOptimizations(context);
                }
                FloatWindowManager.getInstance().applyOrShowFloatWindow(context, holder.report_track, myTask.getName(), handler, myTask.getProjectId(), myTask.getSpId(), myTask.getId(), "核查");
                SharePreferenceUtils.getInstance(context).setStartTime(System.currentTimeMillis());
            }
            trackDialog.dismiss();
        }).setTitle(myTask.getName());
        trackDialog.show();
    }

    /**
     * Ends recording and saves a MyTrack row. The service is stopped through MyApp.serviceIntent
     * and then sent an explicit STOP control, the shared flags are cleared, and the end time is
     * stored before both times are read back. For example, a start of 1000000 and an end of
     * 1600000 ms give intervalTime "600000", with both times formatted as yyyy-MM-dd HH:mm:ss. The
     * row is saved as "未上传".
     */
    private void finishTrack(MyViewHolder holder, MyTask myTask) {
        holder.report_track.setText("记录轨迹");
        if (MyApp.serviceIntent != null) {
            context.stopService(MyApp.serviceIntent);
        }
        Intent intent = new Intent(context, TrackService.class);
        Bundle extras = new Bundle();
        extras.putSerializable("Key", TrackService.Control.STOP);
        intent.putExtras(extras);
        context.startService(intent);
        SharePreferenceUtils.getInstance(context).setViewIsShow(false);
        if (ImageViewWithText.mTextView2 != null) {
            ImageViewWithText.mTextView2.setText("");
        }
        SharePreferenceUtils.getInstance(context).setEndTime(System.currentTimeMillis());
        // Both times are read back from preferences. The start time was written when the start
        // dialog's submit was pressed.
        long startTime = SharePreferenceUtils.getInstance(context).getStartTime();
        long endTime = SharePreferenceUtils.getInstance(context).getEndTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatDateStart = format.format(new Date(startTime));
        MyTrack track = new MyTrack();
        track.setProjectId(myTask.getProjectId());
        track.setSub_project_id(myTask.getSpId());
        track.setTaskId(myTask.getId());
        track.setUploadType("未上传");
        track.setSid("YOUR_TRACK_SERVICE_ID");
        track.setStartTime(formatDateStart);
        track.setEndTime(format.format(new Date(endTime)));
        track.setIntervalTime((endTime - startTime) + "");
        track.setTid(SharePreferenceUtils.getInstance(context).getterminalId());
        track.setWebkey("YOUR_WEB_KEY");
        try {
            // 同一开始时间只保留一条轨迹
            List<MyTrack> tracks = MyApp.dbUtils.findAll(Selector.from(MyTrack.class).where("startTime", "=", formatDateStart));
            if (tracks != null && tracks.size() > 0) {
                MyApp.dbUtils.deleteAll(tracks);
            }
            MyApp.dbUtils.save(track);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (NetUtils.isNetworkConnected(context)) {
            GaoDeTrackUtil.createTrack(context, track.getStartTime(), handler, "核查");
        }
    }

    /**
     * Sends the delete request with projectId and taskId in the query string. On code 200 it posts
     * what 66 with projectID and taskID on the UI thread; this adapter does not remove the row
     * itself. Any other code toasts the server's message. Unparsable JSON is only printed, and a
     * network failure shows nothing.
     */
    private void deleteTask(MyTask myTask) {
        NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.DELETE_TASK + "?projectId=" + myTask.getProjectId() + "&taskId=" + myTask.getId(), new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String data = Objects.requireNonNull(response.body()).string();
                Log.i("11111111111", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.optInt("code") == 200) {
                        ((Activity) context).runOnUiThread(() -> {
                            android.os.Message msg = new android.os.Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("projectID", myTask.getProjectId());
                            bundle.putString("taskID", myTask.getId());
                            msg.setData(bundle);
                            msg.what = 66;
                            handler.sendMessage(msg);
                        });
                    } else {
                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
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
     * 获取核查配置
     */
    private void getReportInfo(MyTask myTask) {
        // Requests the project's verification config, and a result object is required. The object
        // is parsed first and then cached under projectId + "hecha", the key the offline verify
        // path reads. Any code other than 200 toasts the server's message.
        NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_REPORT_CONFIG_HECHA + "?projectId=" + myTask.getProjectId(), new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String data = Objects.requireNonNull(response.body()).string();
                Log.i("11111111111", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject json = jsonObject.optJSONObject("result");
                        analyzeConfigData(Objects.requireNonNull(json), myTask);
                        MyApp.acache.put(myTask.getProjectId() + "hecha", json);
                    } else {
                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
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
     * Caches the two sections as strings under projectId plus each section's name, then parses
     * both with fastjson. This caching happens before any check. Verification continues only when
     * both sections parse to objects and baseConfigOut's status is "1". Any other status shows the
     * project-offline toast, and if either object is null nothing happens.
     */
    private void analyzeConfigData(JSONObject data, MyTask myTask) {
        String projectId = myTask.getProjectId();
        MyApp.acache.put(projectId + "verificationConfigOut", data.optString("verificationConfigOut"));
        MyApp.acache.put(projectId + "baseConfigOut", data.optString("baseConfigOut"));
        BaseConfigOut baseConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(data.optString("baseConfigOut")), BaseConfigOut.class);
        ReportConfigOut reportConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(data.optString("verificationConfigOut")), ReportConfigOut.class);
        if (null != reportConfigOut && null != baseConfigOut) {
            LogUtil.i("" + baseConfigOut.getStatus());
            if ("1".equals(baseConfigOut.getStatus())) {
                getQuestionnaire(myTask, baseConfigOut, reportConfigOut);
            } else {
                ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "该项目已下线,请联系项目经理!", Toast.LENGTH_LONG).show());
            }
        }
    }

    /**
     * Online, fetches the active questionnaire for this project and task, caches the result string
     * under taskId + "questionnaireObj" (the same key getQuestionnaire2 fills), and parses it.
     * Offline, it reuses that cached string and toasts when nothing is cached.
     */
    private void getQuestionnaire(MyTask myTask, BaseConfigOut baseConfigOut, ReportConfigOut reportConfigOut) {
        String id = myTask.getId();
        if (NetUtils.isNetworkConnected(context)) {
            NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_ACTIVE_QUERTIONNAIRE + "?projectId=" + myTask.getProjectId() + "&taskId=" + id, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String data = Objects.requireNonNull(response.body()).string();
                    LogUtil.i(data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String questionnaire = jsonObject.optString("result");
                        MyApp.acache.put(id + "questionnaireObj", questionnaire);
                        analyzeQuestionnaireData(questionnaire, myTask, baseConfigOut, reportConfigOut);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(Call call, IOException e) {

                }
            });
        } else {
            String asString = MyApp.acache.getAsString(id + "questionnaireObj");
            if (!TextUtils.isEmpty(asString)) {
                analyzeQuestionnaireData(asString, myTask, baseConfigOut, reportConfigOut);
            } else {
                Toast.makeText(context, "问卷信息获取失败,无网络且无缓存!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 问卷解析后给 handler 发 what 5，HeChaProjectInfoActivity 随后弹出网络选择和签到。
     */
    private void analyzeQuestionnaireData(String questionnaire, MyTask myTask, BaseConfigOut baseConfigOut, ReportConfigOut reportConfigOut) {
        QuestionnaireInfo questionnaireInfo = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(questionnaire), QuestionnaireInfo.class);
        ((Activity) context).runOnUiThread(() -> {
            android.os.Message msg = new android.os.Message();
            Bundle bundle = new Bundle();
            bundle.putSerializable("baseConfigOut", baseConfigOut);
            bundle.putSerializable("questionnaire", questionnaireInfo);
            bundle.putSerializable("reportConfigOut", reportConfigOut);
            bundle.putString("projectID", myTask.getProjectId());
            bundle.putString("subProjectID", myTask.getSpId());
            bundle.putString("taskID", myTask.getId());
            // Keys as sent: "totalAreaName" carries the task's area name and "areaname" carries
            // its name. The row itself displays the area name and the questionnaire name.
            bundle.putString("totalAreaName", myTask.getAreaName());
            bundle.putString("areaname", myTask.getName());
            bundle.putString("areaId", myTask.getAreaId());
            bundle.putString("areaDescription", myTask.getAreaDescription());
            msg.setData(bundle);
            msg.what = 5;
            handler.sendMessage(msg);
        });
    }

    /**
     * Inflates the popup layout and stores its delete TextView in tv_shanchu for the caller. Width
     * is a fixed 200 pixels. The transparent background, outside touch and focus let a tap outside
     * or the back key dismiss it. It appears below the anchor, shifted 100 pixels left.
     */
    private void showPop(View view) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_pop, null);
        tv_shanchu = contentView.findViewById(R.id.shanchu);
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setWidth(200);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(view, -100, 0);
    }

    /**
     * 缓存问卷，离线核查时使用
     */
    @SuppressLint("NotifyDataSetChanged")
    private void getQuestionnaire2(MyTask myTask, TextView textView) {
        // Unlike getQuestionnaire, a non-200 code stops here with the server's message. On success
        // the questionnaire is cached under taskId + "questionnaireObj", the bound task object is
        // flagged as downloaded, the button turns gray and every row is redrawn. Because the flag
        // is set on the object that was bound, rebinding keeps "已缓存".
        NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_ACTIVE_QUERTIONNAIRE + "?projectId=" + myTask.getProjectId() + "&taskId=" + myTask.getId(), new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String data = Objects.requireNonNull(response.body()).string();
                LogUtil.i(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.optInt("code") != 200) {
                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                        return;
                    }
                    String questionnaire = jsonObject.optString("result");
                    MyApp.acache.put(myTask.getId() + "questionnaireObj", questionnaire);
                    myTask.setIsDownloadQueJson(1);
                    ((Activity) context).runOnUiThread(() -> {
                        Toast.makeText(context, "问卷缓存成功", Toast.LENGTH_LONG).show();
                        textView.setTextColor(Color.GRAY);
                        textView.setText("已缓存");
                        notifyDataSetChanged();
                    });
                    try {
                        // 按 id 替换本地保存的任务，离线时 HeChaProjectInfoActivity 从库里读
                        List<MyTask> myTasks = MyApp.dbUtils.findAll(Selector.from(MyTask.class).where("id", "=", myTask.getId()));
                        if (myTasks != null && myTasks.size() > 0) {
                            MyApp.dbUtils.deleteAll(myTasks);
                        }
                        // Replaces any stored task with this id, so the saved copy carries the
                        // downloaded flag. This write runs after the UI update is posted, and a
                        // DbException is only printed.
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
     * Looks up every row view once. line1 to line4 are only shown or hidden together with the
     * action buttons in onBindViewHolder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView areaName, totalAreaName, report, report_track, report_record, track_record;
        ImageView shanchu;
        TextView line1, line2, line3, line4, download_queJson;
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
