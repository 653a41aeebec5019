/*
 * Binds locally stored UpdateInfo records to list rows that show the area names, the sign-in time
 * and the sign-in and sign-out addresses, with delete, edit and upload actions on each row. Edit
 * and upload first fetch a token and store it in SharePreferenceUtils. getReportInfo then loads
 * the project's config and caches it in MyApp.acache, and analyzeData either hands the record to
 * the Handler (what = 5) or calls uploadDatas to post it with that stored token. The upload result
 * is written back to the uploadType column of the database rows. Network callbacks reach the UI
 * through runOnUiThread, so the context must be an Activity.
 */
package com.velsalor.newxunchabao_xun.adapter;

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
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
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

public class AbnormalCaseAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, show toasts and dialogs, and make network calls. It is cast to
     * Activity in every network callback, so any other Context type fails there with
     * ClassCastException.
     */
    final Context context;
    /**
     * Rows in display order. setData replaces the reference, and addAll then appends to whatever
     * list was last supplied, which changes the caller's list.
     */
    List<UpdateInfo> list;
    private final LayoutInflater inflater;
    private int type;
    /**
     * Receives what = 5 with the record under the bundle key "updateInfo" to continue editing, and
     * what = 33 after a record is deleted from the database.
     */
    private final Handler handler;
    /**
     * Delete confirmation dialog, rebuilt on each tap of a row's delete icon.
     */
    private CommomDialog dialog;
    /**
     * Dialog shown when the report endpoint answers with code 13015. It is kept in a field so its
     * own callback can dismiss it.
     */
    private CommomDialog mCommonDialog;

    /**
     * Request map rebuilt by every uploadDatas call. The field is shared by all rows, so only the
     * most recent upload's body is held here.
     */
    private Map<String, Object> reqBody;
    /**
     * Reset to null at the start of each upload, so a value read from one record's questionnaire
     * is not sent with the next record.
     */
    private String ignoreDataIndexIdList;

    /**
     * A new popup is created on each delete-icon tap. tv_shanchu is the delete label inside that
     * popup and is assigned by showPop.
     */
    private PopupWindow mPopupWindow;
    private TextView tv_shanchu;

    /**
     * The inflater is looked up once here, so context must be non-null. Every other method indexes
     * list directly, so list must not be null either.
     */
    public AbnormalCaseAdapter(List<UpdateInfo> list, Context mContext, Handler mHandler, int type) {
        context = mContext;
        this.list = list;
        this.type = type;
        handler=mHandler;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Count is taken straight from the backing list, so a null list throws
        // NullPointerException here.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the ID, so IDs are not stable when setData or addAll
        // reorders the rows.
        return position;
    }

    public void setData(List<UpdateInfo> list){
        this.list=list;
        notifyDataSetChanged();
    }
    /**
     * The collection is raw. An element that is not an UpdateInfo is accepted here and only fails
     * with ClassCastException when getView reads it.
     */
    public void addAll(Collection collection){
        list.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * Caches each row's child views on the row's tag, so a recycled convertView skips the
     * findViewById lookups.
     */
    static class ViewHolder {
        TextView areaName;
        TextView totalAreaName;
        TextView time;
        TextView address;
        TextView address1;
        ImageView mImgShanchu;
        TextView edit;//编辑;
        TextView upload;//上报;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the ListView attaches the row itself. The parent is
            // passed only so the layout params from the row layout are kept.
            convertView = inflater.inflate(R.layout.item_abnormal_case, parent, false);
            holder = new ViewHolder();
            holder.areaName = convertView.findViewById(R.id.areaName);
            holder.totalAreaName = convertView.findViewById(R.id.totalAreaName);
            holder.time = convertView.findViewById(R.id.time1);
            holder.address = convertView.findViewById(R.id.address);
            holder.address1 = convertView.findViewById(R.id.address1);
            holder.mImgShanchu = convertView.findViewById(R.id.shanchu);
            holder.edit = convertView.findViewById(R.id.edit);
            holder.upload = convertView.findViewById(R.id.upload);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only "上报失败" shows the upload button. Any other status hides it.
        holder.upload.setVisibility(View.GONE);
        // The emptiness check also keeps a null status out of the string switch, where it would
        // throw NullPointerException.
        if(!TextUtils.isEmpty(list.get(position).getUploadType())){
            String uploadStatus = list.get(position).getUploadType();
            switch (uploadStatus) {
                case "未上报":
                    holder.upload.setVisibility(View.GONE);
                    break;
                case "上报失败":
                    holder.upload.setVisibility(View.VISIBLE);
                    break;
            }
        }

        UpdateInfo updateInfo = list.get(position);
        String areaName = updateInfo.getAreaName();
        String totalAreaName = updateInfo.getTotalAreaName();
        holder.areaName.setText(areaName);
        holder.totalAreaName.setText(totalAreaName);
        // Times are formatted to the minute with the default locale and time zone. The row
        // labelled as edit time shows the record's sign-in time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        String time = format.format(updateInfo.getSignInTime().getTime());
        holder.time.setText("编辑时间：" + time);
        holder.address.setText("签到地址：" + updateInfo.getSignInLocation());
        holder.address1.setText("签出地址：" + updateInfo.getSignOutLocation());

        // showPop must run before tv_shanchu is used, because showPop assigns the label from the
        // popup it has just inflated.
        holder.mImgShanchu.setOnClickListener(view -> {
            mPopupWindow = new PopupWindow();
            showPop(holder.mImgShanchu);
            tv_shanchu.setOnClickListener(v -> {
                mPopupWindow.dismiss();
                // On confirm, the record is deleted from the local database and what = 33 is sent.
                // This adapter's list is not changed here. A DbException is only printed and no
                // message is sent. The dialog is dismissed whether or not the user confirmed.
                dialog = new CommomDialog(context, R.style.dialog, "该地块尚未完成上报,确定要删除吗?", (dialog, confirm) -> {
                    if (confirm) {
                        try {
                            MyApp.dbUtils.delete(updateInfo);
                            Message message = new Message();
                            message.what = 33;
                            handler.sendMessage(message);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                }).setTitle("提示").setPositiveButton("确定");
                dialog.show();
            });
        });

        // Both "未上报" and "上报失败" continue editing. Any other status, or an empty one, makes the tap
        // do nothing.
        holder.edit.setOnClickListener(view -> {
            if(!TextUtils.isEmpty(list.get(position).getUploadType())){
                String uploadStatus = list.get(position).getUploadType();
                switch (uploadStatus) {
                    case "未上报":
                    case "上报失败":
                        //继续编辑
                        if(NetUtils.isNetworkConnected(context)){
                            // With a network connection, a fresh token is fetched first. A code of
                            // 200 stores the "result" string as the token, and any other code
                            // shows the server's "message".
                            NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                                @Override
                                public void success(Call call, Response response) throws IOException {
                                    String result = Objects.requireNonNull(response.body()).string();
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        if (jsonObject.optInt("code") == 200) {
                                            String token = jsonObject.optString("result");
                                            SharePreferenceUtils.getInstance(context).settempMidengToken(token);
                                            // Called from the network callback. It starts a second
                                            // asynchronous request whose result goes to
                                            // analyzeData with "继续编辑", which sends what = 5.
                                            getReportInfo(list.get(position).getProjectID(), updateInfo, "继续编辑");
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
                                    ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "获取token失败,请稍后重试", Toast.LENGTH_LONG).show());
                                }
                            });
                        }else {
                            //没网
                            Message msg = new Message();
                            // Without a network connection, the record goes straight to the
                            // Handler as what = 5, skipping both the token and config requests.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("updateInfo", updateInfo);
                            msg.setData(bundle);
                            msg.what=5;
                            handler.sendMessage(msg);
                        }
                        break;
                }
            }
        });

        // Only a "上报失败" record can be resubmitted. That is the only status that makes the button
        // visible, and this switch handles no other.
        holder.upload.setOnClickListener(view -> {
            if(!TextUtils.isEmpty(list.get(position).getUploadType())){
                String uploadStatus = list.get(position).getUploadType();
                switch (uploadStatus) {
                    case "上报失败":
                        //重新提交
                        if(NetUtils.isNetworkConnected(context)){
                            NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                                @Override
                                public void success(Call call, Response response) throws IOException {
                                    String result = Objects.requireNonNull(response.body()).string();
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        if (jsonObject.optInt("code") == 200) {
                                            String token = jsonObject.optString("result");
                                            SharePreferenceUtils.getInstance(context).settempMidengToken(token);
                                            // Passing "重新提交" makes analyzeData call uploadDatas
                                            // instead of sending what = 5.
                                            getReportInfo(list.get(position).getProjectID(), updateInfo, "重新提交");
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
                                    ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "获取token失败,请稍后重试", Toast.LENGTH_LONG).show());
                                }
                            });
                        }else {
                            //没网
                            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "暂无网络,请连接网络再提交!", Toast.LENGTH_LONG).show());
                        }
                        break;
                }
            }
        });
        return convertView;
    }

    /**
     * 根据projectId获取report信息
     *
     * @param projectId  projectId
     * @param updateInfo report对象
     * @param isEdit      操作类型（继续编辑/重新提交）
     */
    final void getReportInfo(final String projectId, final UpdateInfo updateInfo, final String isEdit) {
        // The projectId is appended to the query string as is. A malformed JSON body is only
        // printed, and the user sees no message.
        NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_REPORT_CONFIG + "?projectId=" + projectId, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String result = Objects.requireNonNull(response.body()).string();
                Log.i("11111111111", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 200) {
                        JSONObject object = jsonObject.optJSONObject("result");
                        // analyzeData runs before the cache write, so an upload is already under
                        // way when the whole result object is stored under projectId.
                        analyzeData(Objects.requireNonNull(object), projectId, updateInfo, isEdit);
                        MyApp.acache.put(projectId, object);
                    } else {
                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                    }
                } catch (JSONException e) {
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
     * 解析数据
     *
     * @param jsonObject 接口返回的result
     * @param projectId  projectId
     * @param updateInfo report对象
     * @param isEdit      操作类型（继续编辑/重新提交）
     */
    private void analyzeData(JSONObject jsonObject, String projectId,UpdateInfo updateInfo, String isEdit) {
        ReportInfo reportInfo = new ReportInfo();
        reportInfo.setBaseConfigOut(jsonObject.optString("baseConfigOut"));
        reportInfo.setReportConfigOut(jsonObject.optString("reportConfigOut"));
        // Each config string is cached under the projectId plus a suffix. For example, projectId
        // "P1" gives the keys "P1reportConfigOut" and "P1baseConfigOut".
        MyApp.acache.put(projectId + "reportConfigOut", jsonObject.optString("reportConfigOut"));
        MyApp.acache.put(projectId + "baseConfigOut", jsonObject.optString("baseConfigOut"));
        // Both config strings are parsed with fastjson into typed objects. The typed
        // ReportConfigOut is only used in the null check below.
        BaseConfigOut baseConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(jsonObject.optString("baseConfigOut")), BaseConfigOut.class);
        ReportConfigOut reportConfigOut = com.alibaba.fastjson.JSONObject.toJavaObject(com.alibaba.fastjson.JSONObject.parseObject(jsonObject.optString("reportConfigOut")), ReportConfigOut.class);

        // If either config fails to map to an object, nothing further happens and no message is
        // shown.
        if (null != baseConfigOut && null != reportConfigOut) {
            // Only the exact string "重新提交" uploads. Every other value sends the record to the
            // Handler as what = 5 under the key "updateInfo".
            if("重新提交".equals(isEdit)){
                uploadDatas(baseConfigOut,updateInfo);
            }else{
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable("updateInfo", updateInfo);
                msg.setData(bundle);
                msg.what=5;
                handler.sendMessage(msg);
            }
        }
    }


    private void showPop(View v) {
        // The popup layout is inflated with no parent, so the explicit width and height set below
        // size it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pop, null);
        tv_shanchu = view.findViewById(R.id.shanchu);
        mPopupWindow.setContentView(view);
        // Width is 200 pixels. The dropdown is shifted 100 pixels left of the anchor's left edge
        // and shown directly under it.
        mPopupWindow.setWidth(200);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that touches outside the popup can dismiss it;
        // transparent keeps it invisible.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setFocusable(true);//表示获取焦点，可点击对话框消失
        mPopupWindow.setTouchable(true);// 设置PopupWindow可触摸
        mPopupWindow.setOutsideTouchable(true);// 设置PopupWindow外部区域是否可触摸
        mPopupWindow.showAsDropDown(v, -100, 0);
    }

    private void uploadDatas(BaseConfigOut baseConfigOut,UpdateInfo updateInfo) {
        // TreeMap accepts null values, which fastjson leaves out of the body. The map keeps keys
        // sorted, so the JSON fields come out in alphabetical key order.
        reqBody = new TreeMap<>();
        // The caller has already checked for null; this guard only matters if the method is called
        // from elsewhere.
        if (null != baseConfigOut) {
            reqBody.put("onlineVersion", baseConfigOut.getOnlineVersion());
        }
        ignoreDataIndexIdList = null;
        // The questionnaire is a JSON object string. optString returns "" when the key is absent,
        // so the list is skipped. When the value is an array, its JSON text is returned.
        if (!TextUtils.isEmpty(updateInfo.getQuestionnaire())) {
            try {
                JSONObject jsonObject = new JSONObject(Objects.requireNonNull(updateInfo.getQuestionnaire()));
                ignoreDataIndexIdList = jsonObject.optString("ignoreDataIndexIdList");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(ignoreDataIndexIdList)) {
            // The array text becomes a list of strings. For example, ["a","b"] is sent as a
            // two-element JSON array rather than as a quoted string.
            reqBody.put("ignoreDataIndexIdList", JSON.parseArray(ignoreDataIndexIdList, String.class));
        }

        reqBody.put("queVersionId",updateInfo.getQueVersionID());
        reqBody.put("questionnaireId",updateInfo.getQuestionnaireID());
        reqBody.put("answerJson",updateInfo.getAnswerJson());
        reqBody.put("terminalType",updateInfo.getTerminalType());
        reqBody.put("signInTime",updateInfo.getSignInTime());
        reqBody.put("signInCoordinate",updateInfo.getSignInCoordinate());
        reqBody.put("signInLocation",updateInfo.getSignInLocation());
        reqBody.put("signOutCoordinate",updateInfo.getSignOutCoordinate());
        reqBody.put("signOutLocation",updateInfo.getSignOutLocation());
        reqBody.put("answerTime",updateInfo.getAnswerTime());
        reqBody.put("taskId",updateInfo.getTaskID());
        reqBody.put("projectId",updateInfo.getProjectID());
        reqBody.put("signOutTime",updateInfo.getSignOutTime());
        reqBody.put("subProjectId",updateInfo.getSubProjectID());
        reqBody.put("signInPhoto",updateInfo.getSignInPhoto());
        reqBody.put("signOutPhoto",updateInfo.getSignOutPhoto());
        reqBody.put("signInDescription",updateInfo.getSignInDescription());
        reqBody.put("signOutDescription",updateInfo.getSignOutDescription());

        if (updateInfo.getRecordAudio() != null) {
            reqBody.put("recordAudio", updateInfo.getRecordAudio());
        }
        // The local variable shadows the field. It holds the serialized body that is actually
        // posted.
        String reqBody = JSON.toJSONString(this.reqBody);
        try {
            // The token saved by the token request in getView is read back here. That is why the
            // token must be fetched before getReportInfo in both paths.
            NetUtils.getInstance().post2(context, SharePreferenceUtils.getInstance(context).gettempMidengToken(),Constant.BASE_URL+Constant.REPORT, reqBody, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String result = Objects.requireNonNull(response.body()).string();
                    LogUtil.i(result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Success updates every database row that shares this record's
                        // newRepotItemID, writing only the uploadType column. The UpdateInfo
                        // objects in this adapter's list keep their old status.
                        if (jsonObject.optInt("code") == 200) {
                            ((Activity) context).runOnUiThread(() -> {
                                Toast.makeText(context, "上报成功", Toast.LENGTH_LONG).show();
                                try {
                                    // The query and the update run on the UI thread inside
                                    // runOnUiThread.
                                    List<UpdateInfo> allData = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", updateInfo.getNewRepotItemID()));
                                    if (allData.size() > 0) {
                                        for (int i = 0; i < allData.size(); i++) {
                                            allData.get(i).setUploadType("上报成功");
                                        }
                                        MyApp.dbUtils.updateAll(allData, "uploadType");
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            });
                        }else if(jsonObject.optInt("code") == 13015){
                            ((Activity) context).runOnUiThread(() -> {
                                // Code 13015 offers to delete the local record. As with the delete
                                // in getView, what = 33 is sent to the handler after deleting.
                                mCommonDialog = new CommomDialog(context, R.style.dialog, "任务已上报，不可再次上报,是否删除此条记录?", (dialog, confirm) -> {
                                    if (confirm) {
                                        try {
                                            MyApp.dbUtils.delete(updateInfo);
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
                                Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show();
                                try {
                                    List<UpdateInfo> allData = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", updateInfo.getNewRepotItemID()));
                                    if (allData.size() > 0) {
                                        for (int i = 0; i < allData.size(); i++) {
                                            allData.get(i).setUploadType("上报失败");
                                        }
                                        MyApp.dbUtils.updateAll(allData, "uploadType");
                                    }
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON is only printed. The stored status is
                        // left unchanged and no toast appears.
                        e.printStackTrace();
                    }
                }
                @Override
                public void failed(Call call, IOException e) {
                    ((Activity) context).runOnUiThread(() -> {
                        Toast.makeText(context, "上报失败", Toast.LENGTH_LONG).show();
                        try {
                            List<UpdateInfo> allData = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", updateInfo.getNewRepotItemID()));
                            if (allData.size() > 0) {
                                for (int i = 0; i < allData.size(); i++) {
                                    allData.get(i).setUploadType("上报失败");
                                }
                                MyApp.dbUtils.updateAll(allData, "uploadType");
                            }
                        } catch (DbException e1) {
                            e1.printStackTrace();
                        }
                    });
                }
            });
        } catch (IOException e) {
            // An IOException thrown while starting the post is only printed. The status is not
            // changed and the user is not told.
            e.printStackTrace();
        }
    }

}
