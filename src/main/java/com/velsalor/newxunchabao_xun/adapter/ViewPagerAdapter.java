/*
 * Builds one pager page per Project card and turns taps on it into work for the host. A report tap
 * first fetches a token and stores it. It then requests the project's report configuration, caches
 * the result under projectID plus spId and passes it to analyzeData. A network failure, a parse
 * failure or being offline falls back to that cache instead. Results reach the host only as
 * Messages on the shared handler. context is cast to Activity for toasts, so it must be an
 * Activity.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.MyViews.ImageViewWithText;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.activity.BackgroundSettingActivity;
import com.velsalor.newxunchabao_xun.dialog.TrackDialog;
import com.velsalor.newxunchabao_xun.entity.Project;
import com.velsalor.newxunchabao_xun.entity.ReportInfo;
import com.velsalor.newxunchabao_xun.utils.FcfrtAppBhUtils;
import com.velsalor.newxunchabao_xun.utils.FloatWindowManager;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import com.velsalor.newxunchabao_xun.utils.WindowUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页项目卡片。点卡片给 handler 发 what 3(翻到该页)；上报取到项目配置后发 what 5
 * (reportInfo、projectID、subProjectID、taskID)；记录轨迹交给 FloatWindowManager(它拿到同一个 handler)。
 */
public class ViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<Project> list;
    private final Handler handler;
    /**
     * Shared by every page; each dialog's listener dismisses through this field, so it closes the
     * dialog most recently created on any page.
     */
    private TrackDialog trackDialog;

    public ViewPagerAdapter(Context context, List<Project> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null list yields an empty pager rather than an exception.
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_viewpager_project, container, false);
        Project project = list.get(position);
        ((TextView) view.findViewById(R.id.name)).setText(PWUtils.getString(project.getName()));
        ((TextView) view.findViewById(R.id.description)).setText(PWUtils.getString(project.getDescription()));
        ((TextView) view.findViewById(R.id.success)).setText("已上报:" + PWUtils.getString(project.getREPORT_SUCCESS()));
        ((TextView) view.findViewById(R.id.pass)).setText("已通过:" + PWUtils.getString(project.getREPORT_PASS()));
        ((TextView) view.findViewById(R.id.reject)).setText("被驳回:" + PWUtils.getString(project.getREPORT_REJECT()));
        TextView report = view.findViewById(R.id.report);
        TextView reportTrack = view.findViewById(R.id.report_track);

        // Only projects whose is_track_record equals 1 show the track button.
        if (1 == project.getIs_track_record()) {
            reportTrack.setVisibility(View.VISIBLE);
            // The label comes from comparing the shared floating text view with this project's id,
            // and the track click listener later branches on this label, so the text doubles as
            // the tracking state.
            if (ImageViewWithText.mTextView2 != null && ImageViewWithText.mTextView2.getText().equals(project.getId())) {
                reportTrack.setText("结束轨迹");
            } else {
                reportTrack.setText("记录轨迹");
            }
        } else {
            reportTrack.setVisibility(View.GONE);
        }

        //点击卡片翻到该页
        view.setOnClickListener(v -> {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            msg.setData(bundle);
            // A fresh Message is built per tap because a queued Message must not be sent again;
            // position is the index captured when this page was built.
            msg.what = 3;
            handler.sendMessage(msg);
        });

        //上报
        report.setOnClickListener(v -> {
            // When offline, the token request is skipped and the cache is read at once, with a
            // message that also names the missing network.
            if (NetUtils.isNetworkConnected(context)) {
                NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        String json = Objects.requireNonNull(response.body()).string();
                        LogUtil.i(json);
                        try {
                            JSONObject object = new JSONObject(json);
                            // A non-200 code only shows the server message; unlike a parse or
                            // network error, it does not fall back to the cache.
                            if (object.optInt("code") == 200) {
                                // The token is saved before getReportInfo is called, so it is in
                                // place by the time the configuration request is sent.
                                SharePreferenceUtils.getInstance(context).settempMidengToken(object.optString("result"));
                                getReportInfo(project);
                            } else {
                                ((Activity) context).runOnUiThread(() -> Toast.makeText(context, object.optString("message"), Toast.LENGTH_LONG).show());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not valid JSON is treated like a failed request.
                            useCachedReportInfo(project, "配置信息获取失败!");
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        useCachedReportInfo(project, "配置信息获取失败!");
                    }
                });
            } else {
                //离线读取缓存的上报信息
                useCachedReportInfo(project, "配置信息获取失败,无网络且无缓存!");
            }
        });

        //记录轨迹 / 结束轨迹
        reportTrack.setOnClickListener(v -> {
            if ("记录轨迹".equals(reportTrack.getText() + "")) {
                // While the saved view-shown flag is set, starting is refused, so at most one
                // project tracks at a time.
                if (SharePreferenceUtils.getInstance(context).getViewIsShow()) {
                    Toast.makeText(context, "已有任务正在使用记录轨迹功能!", Toast.LENGTH_LONG).show();
                    return;
                }
                trackDialog = new TrackDialog(context, R.style.dialog, "您确定开始记录此项目轨迹吗?开始记录将会记录您的执行轨迹,请不要关闭程序和清除后台运行", "start", (dialog, id) -> {
                    if (id == R.id.content2) {
                        Intent intent = new Intent(context, BackgroundSettingActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is
                        // not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else if (id == R.id.submit) {
                        // The exemption is requested only when not already granted, and tracking
                        // starts right after without waiting for the user's answer.
                        if (!FcfrtAppBhUtils.isIgnoringBatteryOptimizations(context)) {
                            FcfrtAppBhUtils.requestIgnoreBatteryOptimizations(context);
                        }
                        FloatWindowManager.getInstance().applyOrShowFloatWindow(context, reportTrack, project.getName(), handler, project.getProjectID(), project.getSpId(), project.getId(), "上报");
                        // The start time is saved in epoch milliseconds, after the float window
                        // call.
                        SharePreferenceUtils.getInstance(context).setStartTime(System.currentTimeMillis());
                    }
                    // Reached for every button id, so the dialog also closes after the
                    // background-settings page opens.
                    trackDialog.dismiss();
                }).setTitle(project.getName());
                trackDialog.show();
            } else {
                trackDialog = new TrackDialog(context, R.style.dialog, "您确定结束记录此项目吗?结束会将会停止记录您的执行轨迹,请确保任务完成再结束", "end", (dialog, id) -> {
                    if (id == R.id.submit) {
                        // Only the submit button ends tracking; any other id just dismisses.
                        WindowUtils.finishTrack(context, reportTrack, project.getProjectID(), project.getSpId(), project.getId(), SharePreferenceUtils.getInstance(context).getterminalId());
                    }
                    trackDialog.dismiss();
                }).setTitle(project.getName());
                trackDialog.show();
            }
        });

        // The page is added to the container here, and destroyItem later removes this same view
        // object.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    //获取上报信息
    private void getReportInfo(Project project) {
        // A sorted map keeps the keys in the order projectId, subProjectId, whatever the put
        // order.
        Map<String, String> params = new ConcurrentSkipListMap<>();
        params.put("projectId", PWUtils.getString(project.getProjectID()));
        params.put("subProjectId", PWUtils.getString(project.getSpId()));
        NetUtils.getInstance().postDataAsynToNet(1, context, Constant.BASE_URL + Constant.GET_ReportInfo, params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = Objects.requireNonNull(response.body()).string();
                LogUtil.showAll(json);
                try {
                    JSONObject object = new JSONObject(json);
                    // As with the token call, a non-200 code shows the server message without
                    // trying the cache.
                    if (object.optInt("code") == 200) {
                        JSONObject result = Objects.requireNonNull(object.optJSONObject("result"));
                        // Cached under the concatenated ids: projectID "P1" and spId "S2" give the
                        // key "P1S2", the same key useCachedReportInfo reads.
                        MyApp.acache.put(project.getProjectID() + project.getSpId(), result);
                        analyzeData(result, project);
                    } else {
                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, object.optString("message"), Toast.LENGTH_LONG).show());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    useCachedReportInfo(project, "配置信息获取失败!");
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                useCachedReportInfo(project, "配置信息获取失败!");
            }
        });
    }

    //离线或请求失败时读取缓存的上报信息，没有缓存时提示 failure
    private void useCachedReportInfo(Project project, String failure) {
        // The lookup uses the same projectID plus spId key that getReportInfo writes, so only a
        // configuration fetched earlier for this sub-project is found.
        JSONObject cache = MyApp.acache.getAsJSONObject(project.getProjectID() + project.getSpId());
        if (cache != null) {
            analyzeData(cache, project);
        } else {
            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, failure, Toast.LENGTH_LONG).show());
        }
    }

    /**
     * Copies four string fields into a ReportInfo and sends it, with the three ids, to the
     * handler. optString returns an empty string for a missing key, so absent fields arrive as ""
     * rather than null.
     */
    private void analyzeData(JSONObject jsonObject, Project project) {
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.setArea(jsonObject.optString("area"));
        reportInfo.setQuestionnaire(jsonObject.optString("questionnaire"));
        reportInfo.setDataIndex(jsonObject.optString("dataIndex"));
        reportInfo.setProjectConfig(jsonObject.optString("projectConfig"));
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("reportInfo", reportInfo);
        bundle.putString("projectID", project.getProjectID());
        bundle.putString("subProjectID", project.getSpId());
        bundle.putString("taskID", project.getId());
        msg.setData(bundle);
        msg.what = 5;
        // sendMessage queues the message for the handler's own thread, so this can be called from
        // a network callback.
        handler.sendMessage(msg);
    }
}
