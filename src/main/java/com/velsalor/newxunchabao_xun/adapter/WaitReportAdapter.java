/*
 * Lists saved UpdateInfo reports and drives the actions on each row. getView shows or hides parts
 * of an item_wait_report row according to the upload status string, then wires two listeners. The
 * delete icon opens a popup and a confirm dialog that removes the record from the database. A tap
 * on the row starts either the report flow (fetch a token, then getReportInfo posts the project
 * ids and analyzeData turns the reply into a handler message) or the upload flow (compressionData
 * on a worker thread zips the case folder and starts a multipart upload). Results reach the owning
 * screen only as messages on the Handler passed to the constructor.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.aliyun.AliyunUtils;
import com.velsalor.newxunchabao_xun.dialog.CommomDialog;
import com.velsalor.newxunchabao_xun.entity.ProjectConfig;
import com.velsalor.newxunchabao_xun.entity.ReportInfo;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
import com.velsalor.newxunchabao_xun.utils.FileUtils;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import com.velsalor.newxunchabao_xun.utils.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//待上报
public class WaitReportAdapter extends BaseAdapter {
    /**
     * A new window replaces this on each tap of a delete icon; showPop configures and shows it.
     */
    private PopupWindow mPopupWindow;
    /**
     * showPop sets this from the popup layout, so it is only valid after showPop has run.
     */
    private TextView tv_shanchu;
    List<UpdateInfo> list;
    final Context context;
    private final LayoutInflater inflater;
    /**
     * This handler receives what 33 after a delete and what 5 with the record after report info
     * arrives; it is also handed to the upload call.
     */
    private final Handler handler;
    /**
     * Holds the last delete confirmation dialog that was shown.
     */
    private CommomDialog dialog;

    public WaitReportAdapter(List<UpdateInfo> list, Context context, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        inflater = (LayoutInflater) context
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
        return position;
    }

    public void setData(List<UpdateInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends into the same list object given to the constructor or setData, so the caller's list
     * grows too.
     */
    public void addAll(Collection collection) {
        list.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_wait_report, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.dataIndexLayout = convertView.findViewById(R.id.dataIndex_layout);
            viewHolder.mTopTime = convertView.findViewById(R.id.time);
            viewHolder.topLayout = convertView.findViewById(R.id.top_layout);
            viewHolder.area2 = convertView.findViewById(R.id.area2);
            viewHolder.area1 = convertView.findViewById(R.id.area1);
            viewHolder.dataIndex1 = convertView.findViewById(R.id.dataIndex1);
            viewHolder.time = convertView.findViewById(R.id.time1);
            viewHolder.address = convertView.findViewById(R.id.address);
            viewHolder.address1 = convertView.findViewById(R.id.address1);
            viewHolder.mImgShanchu = convertView.findViewById(R.id.shanchu);
            viewHolder.reason = convertView.findViewById(R.id.reason);
            viewHolder.edit = convertView.findViewById(R.id.edit);
            viewHolder.upload = convertView.findViewById(R.id.upload);
            viewHolder.line = convertView.findViewById(R.id.line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The status decides the layout. "未上报" (not reported) shows both addresses. "上报失败" (report
        // failed) hides the addresses and shows the reason and divider. "上报成功" (report succeeded)
        // hides the top bar and relabels the action as file upload. An empty or unknown status
        // changes nothing, so a recycled row keeps the previous record's visibility.
        if (!TextUtils.isEmpty(list.get(position).getUploadType())) {
            switch (list.get(position).getUploadType()) {
                case "未上报":
                    viewHolder.address.setVisibility(View.VISIBLE);
                    viewHolder.address1.setVisibility(View.VISIBLE);
                    //上报失败原因
                    viewHolder.reason.setVisibility(View.GONE);
                    viewHolder.line.setVisibility(View.GONE);
                    viewHolder.edit.setText("编辑内容");
                    viewHolder.upload.setVisibility(View.GONE);
                    viewHolder.topLayout.setVisibility(View.VISIBLE);
                    break;
                case "上报失败":
                    viewHolder.address.setVisibility(View.GONE);
                    viewHolder.address1.setVisibility(View.GONE);
                    //上报失败原因
                    viewHolder.reason.setVisibility(View.VISIBLE);
                    viewHolder.edit.setText("编辑内容");
                    viewHolder.line.setVisibility(View.VISIBLE);
                    viewHolder.topLayout.setVisibility(View.VISIBLE);
                    viewHolder.upload.setVisibility(View.GONE);
                    break;
                case "上报成功":
                    viewHolder.address.setVisibility(View.VISIBLE);
                    viewHolder.address1.setVisibility(View.VISIBLE);
                    viewHolder.reason.setVisibility(View.GONE);
                    viewHolder.edit.setText("文件上传");
                    viewHolder.topLayout.setVisibility(View.GONE);
                    viewHolder.line.setVisibility(View.GONE);
                    viewHolder.upload.setVisibility(View.GONE);
                    break;
            }
        }
        final UpdateInfo updateInfo = list.get(position);
        String area_name = updateInfo.getAreaName();
        String dataIndex_name = updateInfo.getDataIndexName();
        if (!TextUtils.isEmpty(area_name)) {
            //区域有多长
            int index_print = area_name.lastIndexOf(">");
            if (index_print == -1) {
                viewHolder.area2.setText(area_name.trim());
                viewHolder.area1.setVisibility(View.GONE);
            } else {
                viewHolder.area1.setVisibility(View.VISIBLE);
                viewHolder.area2.setText(area_name.substring(index_print + 1, area_name.length()).trim());
                viewHolder.area1.setText(area_name.substring(0, index_print + 1).trim());
            }
        } else {
            // area1 is only hidden here, not cleared; its old text stays but is not shown.
            viewHolder.area2.setText("");
            viewHolder.area1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(dataIndex_name)) {
            viewHolder.dataIndexLayout.setVisibility(View.VISIBLE);
            int index_print = dataIndex_name.lastIndexOf(">");
            if (index_print == -1) {
                viewHolder.dataIndex1.setText(dataIndex_name.trim());
                viewHolder.dataIndex1.setTextColor(Color.parseColor("#8C8F9E"));
            } else {
                SpannableStringBuilder spannableString = new SpannableStringBuilder(dataIndex_name);
                spannableString.setSpan(new RelativeSizeSpan(1f), 0, dataIndex_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#465DEF"));
                // Only the last segment after the final ">" gets the highlight color, e.g. "Y" in
                // "X>Y".
                spannableString.setSpan(foregroundColorSpan, index_print + 1, dataIndex_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.dataIndex1.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.dataIndex1.setText(spannableString);
            }
        } else {
            viewHolder.dataIndexLayout.setVisibility(View.GONE);
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // The sign-in time must be non-null; its epoch milliseconds are formatted as
        // year/month/day hour:minute.
        String signInTime = f.format(updateInfo.getSignInTime().getTime());//param是long类型
        viewHolder.time.setText("编辑时间：" + signInTime);
        viewHolder.address.setText("签到地址：" + updateInfo.getSignInLocation());
        viewHolder.address1.setText("签出地址：" + updateInfo.getSignOutLocation());
        // Listeners are set on every bind and replace those from the record a recycled row showed
        // before, so each one captures this row's updateInfo.
        viewHolder.mImgShanchu.setOnClickListener(v -> {
            // showPop must run before tv_shanchu is used, since it assigns that field from the
            // freshly inflated popup.
            mPopupWindow = new PopupWindow();
            showPop(viewHolder.mImgShanchu);
            tv_shanchu.setOnClickListener(view -> {
                mPopupWindow.dismiss();
                // Whatever confirm is, the dialog is dismissed; only a true confirm deletes.
                dialog = new CommomDialog(context, R.style.dialog, "是否删除上报?", (dialog1, confirm) -> {
                    if (confirm) {
                        try {
                            // Only the database row is deleted. The adapter list is left as is,
                            // and message 33 lets the handler react.
                            MyApp.dbUtils.delete(updateInfo);
                            Message message = new Message();
                            message.what = 33;
                            handler.sendMessage(message);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    dialog1.dismiss();
                }).setTitle("提示").setPositiveButton("删除");
                dialog.show();
            });
        });
        convertView.setOnClickListener(v -> {
            // Without a network, only a toast appears and no status branch runs.
            if (NetUtils.isNetworkConnected(context)) {
                // position was captured when this row was bound, so the lookup uses that index in
                // the current list.
                if (!TextUtils.isEmpty(list.get(position).getUploadType())) {
                    switch (list.get(position).getUploadType()) {
                        // Pending and failed records both go through the same report flow: token
                        // first, then report info.
                        case "未上报":
                        case "上报失败":
                            //上报
                            NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                                @Override
                                public void success(Call call, Response response) throws IOException {
                                    // requireNonNull throws if the response has no body; the body
                                    // string is read once and reused below.
                                    String json = Objects.requireNonNull(response.body()).string();
                                    LogUtil.i(json);
                                    try {
                                        JSONObject object = new JSONObject(json);
                                        // A code other than 200 shows the server's message
                                        // instead, so the token is stored only on 200.
                                        if (object.optInt("code") == 200) {
                                            String result = object.optString("result");
                                            // The token is saved in shared preferences before
                                            // getReportInfo is called, so later steps can read it.
                                            SharePreferenceUtils.getInstance(WaitReportAdapter.this.context).settempMidengToken(result);
                                            getReportInfo(list.get(position).getProjectID(), list.get(position).getSubProjectID(), updateInfo);
                                        } else {
                                            ((Activity) WaitReportAdapter.this.context).runOnUiThread(() -> Toast.makeText(context, object.optString("message"), Toast.LENGTH_LONG).show());
                                        }

                                    } catch (JSONException e) {
                                        // Malformed JSON is printed and its text shown in a toast
                                        // on the UI thread.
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
                        // Zipping and upload do file work, so they run on a new thread rather than
                        // in the click handler; any exception there is only printed.
                        case "上报成功":
                            //文件上传
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        compressionData(updateInfo.getDir_yasuobao(), updateInfo.getDir_case(), updateInfo.getNewRepotItemID());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                            break;
                    }
                }
            } else {
                ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "暂无网络", Toast.LENGTH_LONG).show());
            }
        });
        return convertView;
    }

    //获取上报信息
    final void getReportInfo(String projectId, String subProjectId, final UpdateInfo updateInfo) {
        // The skip-list map keeps parameters sorted by key, so projectId always precedes
        // subProjectId.
        Map<String, String> map_params = new ConcurrentSkipListMap<>();
        map_params.put("projectId", projectId);
        map_params.put("subProjectId", subProjectId);
        // The failure callback is empty, so only a successful reply moves the flow on.
        NetUtils.getInstance().postDataAsynToNet(1, context, Constant.BASE_URL + Constant.GET_ReportInfo, map_params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = Objects.requireNonNull(response.body()).string();
                LogUtil.showAll(json);
                try {
                    org.json.JSONObject object = new org.json.JSONObject(json);
                    if (object.optInt("code") == 200) {
                        org.json.JSONObject jsonObject = object.optJSONObject("result");
                        // requireNonNull throws if "result" is missing or not an object; that
                        // exception is not a JSONException, so it is not caught here.
                        analyzeData(Objects.requireNonNull(jsonObject), projectId, subProjectId, updateInfo);
                        // The result is cached under projectId+subProjectId only after analyzeData
                        // has already posted its message.
                        MyApp.acache.put(projectId + subProjectId, jsonObject);
                    } else {
                        ((Activity) WaitReportAdapter.this.context).runOnUiThread(() -> Toast.makeText(context, object.optString("message"), Toast.LENGTH_LONG).show());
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

    //转换
    private void analyzeData(org.json.JSONObject jsonObject, String projectId, String subProjectId, UpdateInfo updateInfo) {
        //存储区域字段等
        ReportInfo reportInfo = new ReportInfo();
        // optString returns an empty string for a missing key, so absent fields do not throw here.
        reportInfo.setArea(jsonObject.optString("area"));
        reportInfo.setQuestionnaire(jsonObject.optString("questionnaire"));
        reportInfo.setDataIndex(jsonObject.optString("dataIndex"));
        reportInfo.setProjectConfig(jsonObject.optString("projectConfig"));
        // The raw projectConfig string is cached separately under the ids plus "config".
        MyApp.acache.put(projectId + subProjectId + "config", jsonObject.optString("projectConfig"));
        // fastjson parses the same string and maps it onto ProjectConfig; the message goes out
        // only when that mapping yields a non-null config.
        com.alibaba.fastjson.JSONObject analyseObject = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.optString("projectConfig"));
        ProjectConfig config = com.alibaba.fastjson.JSONObject.toJavaObject(analyseObject, ProjectConfig.class);
        if (config != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            // UpdateInfo travels in the Bundle as a Serializable under "updateInfo", with what set
            // to 5.
            bundle.putSerializable("updateInfo", updateInfo);
            message.setData(bundle);
            message.what = 5;
            handler.sendMessage(message);
        }
    }

    public void compressionData(String dir, final String dir_case, String newRepotItemID) {
        // Current epoch milliseconds name a fresh subfolder, so each call writes to its own
        // folder.
        String name = System.currentTimeMillis() + "";
        String fileName1 = dir + "/" + name;
        new FileUtils().createFiles(fileName1);
        try {
            // Example: dir "a" and time 123 give external storage + "/a/123/hh.zip".
            FileOutputStream fileOutputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/" + fileName1 + "/" + "hh" + ".zip"));
            //调用封装好的压缩方法
            ZipUtils.toZip(context, Environment.getExternalStorageDirectory() + "/" + dir_case, fileOutputStream, true);
            LogUtil.i("压缩完了" + dir_case + "压缩包路径" + Environment.getExternalStorageDirectory() + "/" + fileName1 + "/" + "hh" + ".zip");
            try {
                // The stored row is re-read by newRepotItemID rather than using the tapped object,
                // and only the local_yasuobao column is written back.
                UpdateInfo findUpdate = MyApp.dbUtils.findFirst(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", newRepotItemID));
                findUpdate.setLocal_yasuobao(Environment.getExternalStorageDirectory() + "/" + fileName1 + "/" + "hh" + ".zip");
                MyApp.dbUtils.update(findUpdate, "local_yasuobao");
                // The upload reads the local path just saved and sends it to the key held in
                // aliyun_yasuobao, reporting through the same handler.
                AliyunUtils.initAliyun((Activity) context).asyncMultipartUpload(findUpdate.getAliyun_yasuobao(), findUpdate.getLocal_yasuobao(), handler);
            } catch (DbException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            // If the zip file cannot be opened, the zip and upload steps are both skipped.
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a new popup view and reassigns tv_shanchu from it.
     */
    private void showPop(View view) {
        View popView = LayoutInflater.from(context).inflate(R.layout.layout_pop, null);
        tv_shanchu = popView.findViewById(R.id.shanchu);
        mPopupWindow.setContentView(popView);
        // The width is 200 pixels, and the popup drops below the anchor shifted 100 pixels to the
        // left.
        mPopupWindow.setWidth(200);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background goes with outside touch so that a tap outside dismisses the
        // popup.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        //可以点击外面
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(view, -100, 0);
    }

    /**
     * Caches row views once per inflated row; the fields stay bound to that row through every
     * reuse.
     */
    static class ViewHolder {
        TextView mTopTime;
        TextView time;
        TextView area1;
        TextView area2;
        TextView address;
        TextView address1;
        ImageView mImgShanchu;
        //上报失败原因
        TextView reason;
        /**
         * The action label switches between edit content and file upload by status.
         */
        TextView edit;
        TextView upload;
        TextView line;
        LinearLayout dataIndexLayout;
        RelativeLayout topLayout;
        TextView dataIndex1;

    }

}
