/*
 * Shows locally stored verification records in a list and lets the user delete, edit or resubmit
 * each one. getView binds each UpdateInfo_HC row. Its click handlers first fetch a token and save
 * it to preferences, then call getReportInfo for the project's configuration. analyzeData either
 * hands the item to the host Handler for editing (what = 5) or calls uploadDatas, which posts the
 * record and writes the outcome back to the database by newRepotItemID. Deletions also go through
 * the Handler (what = 33), so the host owns reloading; the adapter never removes items from its
 * own list.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.dialog.CommomDialog;
import com.velsalor.newxunchabao_xun.entity.BaseConfigOut;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.ReportInfo;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo_HC;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback casts context to Activity to reach runOnUiThread, so the adapter must be created
 * with an Activity context or those callbacks throw ClassCastException.
 */
public class AbnormalCaseAdapter_HC extends BaseAdapter {
    /**
     * Backing list, held by reference; addAll mutates it in place, so whatever list the caller
     * passed in changes too.
     */
    List<UpdateInfo_HC> list;
    final Context context;
    private final LayoutInflater inflater;
    /**
     * Kept in a field so the confirm listener created with it can dismiss the same dialog
     * instance.
     */
    private CommomDialog mCommonDialog;
    private CommomDialog dialog;
    /**
     * Recreated on every tap of a delete icon; showPop configures and shows whichever instance is
     * current.
     */
    private PopupWindow mPopupWindow;
    /**
     * Rebuilt from scratch for each upload, so no values carry over between submissions.
     */
    private Map<String, Object> reqBody;
    /**
     * Assigned by showPop from the freshly inflated popup; the delete listener reads it right
     * after, so showPop must run first.
     */
    private TextView tv_shanchu;
    private int type;
    /**
     * Receives what = 33 after a local delete and what = 5 with the record under the "updateInfo"
     * key when the item should be opened for editing.
     */
    private final Handler handler;

    /**
     * The inflater is obtained once here and reused for every row in getView.
     */
    public AbnormalCaseAdapter_HC(List<UpdateInfo_HC> list, Context context, Handler handler, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.handler = handler;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list must be non-null, since getCount dereferences it directly.
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once setData or addAll changes the
        // list.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    /**
     * Swaps in the caller's list without copying it and redraws all rows.
     */
    public void setData(List<UpdateInfo_HC> list){
        this.list = list;
        notifyDataSetChanged();
    }
    /**
     * Raw Collection, so element types are unchecked; the current list must support addAll or this
     * throws.
     */
    public void addAll(Collection collection){
        list.addAll(collection);
        notifyDataSetChanged();
    }
    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_abnormal_case_hecha, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.areaName = convertView.findViewById(R.id.areaName);
            viewHolder.totalAreaName = convertView.findViewById(R.id.totalAreaName);
            viewHolder.time = convertView.findViewById(R.id.time1);
            viewHolder.address = convertView.findViewById(R.id.address);
            viewHolder.address1 = convertView.findViewById(R.id.address1);
            viewHolder.mImgShanchu = convertView.findViewById(R.id.shanchu);
            viewHolder.edit = convertView.findViewById(R.id.edit);
            viewHolder.upload = convertView.findViewById(R.id.upload);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only "核查失败" shows the upload button. Any other status hides it.
        viewHolder.upload.setVisibility(View.GONE);
        // A null or empty uploadType leaves the button hidden, and an unlisted status keeps the
        // GONE set just above.
        if (!TextUtils.isEmpty(list.get(position).getUploadType())) {
            switch (list.get(position).getUploadType()) {
                case "未核查":
                    viewHolder.upload.setVisibility(View.GONE);
                    break;
                case "核查失败":
                    viewHolder.upload.setVisibility(View.VISIBLE);
                    break;
            }
        }
        UpdateInfo_HC item = list.get(position);
        String areaName = item.getAreaName();
        String totalAreaName = item.getTotalAreaName();
        viewHolder.areaName.setText(areaName);
        viewHolder.totalAreaName.setText(totalAreaName);
        // The pattern gives a four-digit year, two-digit month and day, and a 24-hour clock time
        // down to the minute.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String time = sdf.format(item.getSignInTime().getTime());
        viewHolder.time.setText("编辑时间：" + time);
        viewHolder.address.setText("签到地址：" + item.getSignInLocation());
        viewHolder.address1.setText("签出地址：" + item.getSignOutLocation());
        // Tapping the icon creates a new popup, and showPop assigns tv_shanchu. Its click opens a
        // confirm dialog, and confirming deletes the database row and notifies the host.
        viewHolder.mImgShanchu.setOnClickListener(v -> {
            mPopupWindow = new PopupWindow();
            showPop(viewHolder.mImgShanchu);
            tv_shanchu.setOnClickListener(v1 -> {
                mPopupWindow.dismiss();
                dialog = new CommomDialog(context, R.style.dialog, "该地块尚未完成上报,确定要删除吗?", (dialog, confirm) -> {
                    if (confirm) {
                        try {
                            // Only the database row is removed; this adapter's list still holds
                            // the item until the host supplies new data.
                            MyApp.dbUtils.delete(item);
                            Message msg = new Message();
                            msg.what = 33;
                            handler.sendMessage(msg);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs for both confirm and cancel, so the dialog closes either way.
                    dialog.dismiss();
                }).setTitle("提示").setPositiveButton("确定");
                dialog.show();
            });
        });
        // Only "未核查" and "核查失败" react; other statuses, such as "核查成功" written by uploadDatas, do
        // nothing on tap.
        viewHolder.edit.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(list.get(position).getUploadType())) {
                switch (list.get(position).getUploadType()) {
                    case "未核查":
                    case "核查失败":
                        if (NetUtils.isNetworkConnected(context)) {
                            // A fresh token is fetched before every edit so the later config
                            // request and any upload use the current one.
                            NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                                @Override
                                public void success(Call call, Response response) throws IOException {
                                    // The body can be read only once, so it is kept as a string
                                    // before logging and parsing.
                                    String result = Objects.requireNonNull(response.body()).string();
                                    LogUtil.i(result);
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        // The code checked is the one inside the JSON body, not
                                        // the HTTP status.
                                        if (object.optInt("code") == 200) {
                                            String token = object.optString("result");
                                            // Saved before getReportInfo because uploadDatas later
                                            // reads the token back from preferences rather than
                                            // taking it as an argument.
                                            SharePreferenceUtils.getInstance(context).settempMidengToken(token);
                                            // The "继续编辑" type makes analyzeData post what = 5
                                            // instead of uploading.
                                            getReportInfo(list.get(position).getProjectID(), item, "继续编辑");
                                        } else {
                                            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, object.optString("message"), Toast.LENGTH_LONG).show());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show());
                                    }
                                }

                                @Override
                                public void failed(Call call, IOException e) {
                                    ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "获取token失败,请稍后重试", Toast.LENGTH_LONG).show());
                                }
                            });
                        } else {//无网
                            // Offline, the config fetch is skipped entirely and the item goes
                            // straight to the host, so cached configuration is not refreshed.
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            //核查失败编辑单个地块信息
                            data.putSerializable("updateInfo", item);
                            msg.setData(data);
                            msg.what = 5;
                            handler.sendMessage(msg);
                        }
                        break;
                }
            }
        });

        // Only the "核查失败" type triggers a resubmit. All other types do nothing on tap.
        viewHolder.upload.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(list.get(position).getUploadType())) {
                switch (list.get(position).getUploadType()) {
                    case "核查失败":
                        // Offline taps only show a message; nothing is queued for later.
                        if(NetUtils.isNetworkConnected(context)){
                            NetUtils.getInstance().getDataAsynFromNet(context,Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                                @Override
                                public void success(Call call, Response response) throws IOException {
                                    String result = Objects.requireNonNull(response.body()).string();
                                    LogUtil.i(result);
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        if (object.optInt("code") == 200) {
                                            String token = object.optString("result");
                                            SharePreferenceUtils.getInstance(context).settempMidengToken(token);
                                            // "重新提交" is the type that makes analyzeData call
                                            // uploadDatas.
                                            getReportInfo(list.get(position).getProjectID(), item, "重新提交");
                                        } else {
                                            ((Activity)context).runOnUiThread(()-> Toast.makeText(context, object.optString("message"), Toast.LENGTH_LONG).show());
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show());
                                    }
                                }
                                @Override
                                public void failed(Call call, IOException e) {
                                    ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "获取token失败,请稍后重试", Toast.LENGTH_LONG).show());
                                }
                            });
                        }else{
                            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "暂无网络,请连接网络再提交!", Toast.LENGTH_LONG).show());
                        }
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * Fetches the project's verification configuration by projectId. analyzeData runs before the
     * whole result is cached under projectID + "hecha", so on the resubmit path the upload is
     * dispatched before that cache write.
     */
    final void getReportInfo(String projectID, UpdateInfo_HC item, String type) {
        NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_REPORT_CONFIG_HECHA + "?projectId=" + projectID, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String result = Objects.requireNonNull(response.body()).string();
                Log.i("11111111111",result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 200) {
                        JSONObject data_result = object.optJSONObject("result");
                        // If "result" is missing or not an object, optJSONObject yields null and
                        // requireNonNull throws NullPointerException, which the JSONException
                        // catch below does not handle.
                        analyzeData(Objects.requireNonNull(data_result), projectID, item, type);
                        MyApp.acache.put(projectID + "hecha", data_result);
                    } else {
                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, object.optString("message"), Toast.LENGTH_LONG).show());
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed; the user gets no message on this path.
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "获取配置失败,请稍后重试", Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Caches both raw configuration strings per project, then parses them with fastjson.
     * "verificationConfigOut" is parsed into ReportConfigOut and "baseConfigOut" into
     * BaseConfigOut.
     */
    private void analyzeData(JSONObject jsonObject, String projectID, UpdateInfo_HC item, String type) {
        ReportInfo reportInfoBean = new ReportInfo();
        reportInfoBean.setBaseConfigOut(jsonObject.optString("baseConfigOut"));
        reportInfoBean.setReportConfigOut(jsonObject.optString("verificationConfigOut"));
        MyApp.acache.put(projectID+"verificationConfigOut", jsonObject.optString("verificationConfigOut"));
        MyApp.acache.put(projectID+"baseConfigOut", jsonObject.optString("baseConfigOut"));
        BaseConfigOut configBean = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(jsonObject.optString("baseConfigOut")), BaseConfigOut.class);
        ReportConfigOut reportConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(jsonObject.optString("verificationConfigOut")), ReportConfigOut.class);
        // Both parses must succeed; if either is null the method returns silently with no message.
        // reportConfigOut is only checked here, and its contents are not used.
        if (configBean != null && reportConfigOut != null) {
            // Any type other than "重新提交", including "继续编辑", takes the edit path and posts what =
            // 5.
            if ("重新提交".equals(type)) {
                uploadDatas(configBean,item);
            } else {
                Message msg = new Message();
                Bundle data = new Bundle();
                //核查失败编辑单个地块信息
                data.putSerializable("updateInfo", item);
                msg.setData(data);
                msg.what = 5;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Inflates the popup layout, and records its delete label in tv_shanchu for the caller to wire
     * up.
     */
    private void showPop(View view) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_pop, null);
        tv_shanchu = contentView.findViewById(R.id.shanchu);
        mPopupWindow.setContentView(contentView);
        // Width is a fixed 200 pixels, not density-scaled.
        mPopupWindow.setWidth(200);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置透明背景
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 使其聚集
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        // 设置允许在外点击消失
        mPopupWindow.setOutsideTouchable(true);
        // Drops below the anchor, shifted 100 pixels to the left.
        mPopupWindow.showAsDropDown(view, -100, 0);
    }

    /**
     * Holds a row's views so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        TextView areaName;
        TextView totalAreaName;
        TextView time;
        TextView address;
        TextView address1;
        ImageView mImgShanchu;
        TextView edit;
        TextView upload;
    }

    /**
     * Builds the JSON body from the stored record, posts it with the saved token, and writes the
     * server's verdict back to every database row that shares the item's newRepotItemID.
     */
    private void uploadDatas(BaseConfigOut configOut,UpdateInfo_HC item){
        // TreeMap accepts null values, which fastjson leaves out of the body. It also sorts
        // keys, so the JSON body lists fields alphabetically.
        reqBody = new TreeMap<String, Object>();
        // analyzeData only calls this after checking configOut for null, so onlineVersion is
        // present on that path.
        if(configOut != null){
            reqBody.put("onlineVersion",configOut.getOnlineVersion());
        }
        reqBody.put("queVersionId",item.getQueVersionID());
        reqBody.put("questionnaireId",item.getQuestionnaireID());
        reqBody.put("answerJson",item.getAnswerJson());
        reqBody.put("terminalType",item.getTerminalType());
        reqBody.put("signInTime",item.getSignInTime());
        reqBody.put("signInCoordinate",item.getSignInCoordinate());
        reqBody.put("signInLocation",item.getSignInLocation());
        reqBody.put("signOutCoordinate",item.getSignOutCoordinate());
        reqBody.put("signOutLocation",item.getSignOutLocation());
        reqBody.put("answerTime",item.getAnswerTime());
        reqBody.put("taskId",item.getTaskID());
        reqBody.put("projectId",item.getProjectID());
        reqBody.put("signOutTime",item.getSignOutTime());
        reqBody.put("subProjectId",item.getSubProjectID());
        reqBody.put("signInPhoto",item.getSignInPhoto());
        reqBody.put("signOutPhoto",item.getSignOutPhoto());
        reqBody.put("signInDescription",item.getSignInDescription());
        reqBody.put("signOutDescription",item.getSignOutDescription() );
        // A null recordAudio is not put into the map. The field is
        // simply left out of the body in that case.
        if(item.getRecordAudio() != null){
            reqBody.put("recordAudio",  item.getRecordAudio());
        }
        // fastjson serializes the TreeMap into the request body, with keys in sorted order.
        String reqBodyJson = JSON.toJSONString(reqBody);
        try {
            // The token argument is read from preferences, where the token callback stored it
            // before getReportInfo ran.
            NetUtils.getInstance().post2(context,SharePreferenceUtils.getInstance(context).gettempMidengToken(), Constant.BASE_URL + Constant.REPORT_HECHA, reqBodyJson, new NetUtils.MyNetCall() {

                @Override
                public void success(Call call, Response response) throws IOException {
                    String result = Objects.requireNonNull(response.body()).string();
                    LogUtil.i(result);
                    try {
                        JSONObject object = new JSONObject(result);
                        // 200 marks the matching records as "核查成功", 13015 offers to delete the
                        // local item, and any other code marks them "核查失败".
                        if (object.optInt("code") == 200) {
                            ((Activity) context).runOnUiThread(() -> {
                                Toast.makeText(context, "核查成功", Toast.LENGTH_LONG).show();
                                try {
                                    // Records are matched by newRepotItemID in the UpdateInfo_HC
                                    // table. updateAll writes only the uploadType column.
                                    List<UpdateInfo_HC> list = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where(
                                            "newRepotItemID", "=", item.getNewRepotItemID()));
                                    // An empty result means no matching rows, and the update is
                                    // skipped. No Handler message is sent, so the visible row
                                    // keeps its old status until the host reloads data.
                                    if (list.size() > 0) {
                                        for (int i = 0; i < list.size(); i++) {
                                            list.get(i).setUploadType("核查成功");
                                        }
                                        MyApp.dbUtils.updateAll(list, "uploadType");
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            });
                        } else if (object.optInt("code") == 13015) {
                            ((Activity) context).runOnUiThread(() -> {
                                mCommonDialog = new CommomDialog(context, R.style.dialog, "任务已上报，不可再次上报,是否删除此条记录?", (dialog1, confirm) -> {
                                    if (confirm) {
                                        try {
                                            // what = 33 makes the host reload the list.
                                            MyApp.dbUtils.delete(item);
                                            Message message = new Message();
                                            message.what = 33;
                                            handler.sendMessage(message);
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    mCommonDialog.dismiss();
                                }).setTitle("提示").setPositiveButton("删除");
                                mCommonDialog.show();
                            });
                        } else {
                            ((Activity) context).runOnUiThread(() -> {
                                Toast.makeText(context, object.optString("message"), Toast.LENGTH_LONG).show();
                                try {
                                    List<UpdateInfo_HC> list = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where(
                                            "newRepotItemID", "=", item.getNewRepotItemID()));
                                    if (list.size() > 0) {
                                        for (int i = 0; i < list.size(); i++) {
                                            list.get(i).setUploadType("核查失败");
                                        }
                                        MyApp.dbUtils.updateAll(list, "uploadType");
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    ((Activity) context).runOnUiThread(() -> {
                        Toast.makeText(context, "核查失败", Toast.LENGTH_LONG).show();
                        try {
                            List<UpdateInfo_HC> list = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where(
                                    "newRepotItemID", "=", item.getNewRepotItemID()));
                            if (list.size() > 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    list.get(i).setUploadType("核查失败");
                                }
                                MyApp.dbUtils.updateAll(list, "uploadType");
                            }
                        } catch (DbException x) {
                            x.printStackTrace();
                        }
                    });
                }
            });
        } catch (IOException e) {
            // An IOException thrown while dispatching the post is only printed, and the record's
            // status is left unchanged.
            e.printStackTrace();
        }
    }
}
