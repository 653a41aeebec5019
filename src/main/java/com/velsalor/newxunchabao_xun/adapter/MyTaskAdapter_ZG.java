/*
 * Shows a list of MyTask records in a RecyclerView, and its row buttons either open other screens
 * or call the server. onBindViewHolder picks which buttons and labels appear from the adapter-wide
 * type string and, in mode "1", from each task's status code. The edit button runs getTaskInfo,
 * which posts a request, turns the reply into intent extras and opens ZhengGaiUpdateActivity. The
 * chexiao button runs revoke, which posts a request and then signals the owning screen through
 * handler. Both network methods share the reqBody field and return to the UI thread through the
 * context, so that context must be an Activity.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.activity.ZhengGaiActivity;
import com.velsalor.newxunchabao_xun.activity.ZhengGaiInfoActivity;
import com.velsalor.newxunchabao_xun.activity.ZhengGaiUpdateActivity;
import com.velsalor.newxunchabao_xun.entity.MyTask;
import com.velsalor.newxunchabao_xun.entity.Picture_ZG;
import com.velsalor.newxunchabao_xun.utils.NetUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows come from list and the mode in type, and both can change later through setData or addAll.
 * context and handler are fixed when the adapter is built.
 */
public class MyTaskAdapter_ZG extends RecyclerView.Adapter<MyTaskAdapter_ZG.MyViewHolder> {

    private final Context context;
    /**
     * Receives message 666 from revoke; no other method in this adapter uses it.
     */
    private final Handler handler;
    /**
     * Mode string read on every bind: "0" shows only the report button, "1" shows each task's
     * audit status, and "2" labels every row as revoked.
     */
    private      String                type;
    private      List<MyTask>          list;
    /**
     * Holds only the most recently inflated row view; each holder keeps its own reference, so this
     * field is simply overwritten on every inflate.
     */
    private      View                  inflater;
    /**
     * Rebuilt at the start of getTaskInfo and revoke. As a sorted map, its keys serialize in
     * alphabetical order, e.g. departmentId, id, projectId, type.
     */
    private      Map<String, Object>   reqBody;

    /**
     * The list is stored by reference, not copied, so addAll later appends into the caller's own
     * list object.
     */
    public MyTaskAdapter_ZG(List<MyTask> list, Context context, Handler handler, String type) {
        this.context = context;
        this.list    = list;
        this.type    = type;
        this.handler = handler;
    }

    @NonNull
    @Override
    public MyTaskAdapter_ZG.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false resolves the row's layout params while leaving
        // the RecyclerView to attach the row itself.
        inflater = LayoutInflater.from(context).inflate(R.layout.item_my_task2, parent, false);
        return new MyViewHolder(inflater);
    }

    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    @Override
    public void onBindViewHolder(@NonNull MyTaskAdapter_ZG.MyViewHolder holder, int position) {
        // The branches below set the visibility of every button and of the reason block because a
        // recycled holder still shows whatever its previous task needed.
        MyTask myTask = list.get(position);

        holder.time.setText("分配时间:" + myTask.getCreateTime());
        switch (type) {
            case "0":
                holder.report.setVisibility(View.VISIBLE);
                holder.status.setVisibility(View.GONE);
                holder.time1.setVisibility(View.GONE);
                holder.see.setVisibility(View.GONE);
                holder.edit.setVisibility(View.GONE);
                holder.chexiao.setVisibility(View.GONE);
                holder.layout_reason.setVisibility(View.GONE);
                break;
            case "1":
                holder.status.setVisibility(View.VISIBLE);
                holder.report.setVisibility(View.GONE);
                holder.time1.setVisibility(View.VISIBLE);
                holder.time1.setText("整改时间:" + myTask.getReformCreateTime());
                // Status 1 allows see, edit and chexiao. Statuses 2 and 3 allow only see. Status 4
                // allows see and edit and reveals the rejection reason; each status also gets its
                // own label colour.
                switch (myTask.getStatus()) {
                    case 1:
                        holder.status.setText("待审核");
                        holder.status.setTextColor(Color.parseColor("#FF8D24"));
                        holder.see.setVisibility(View.VISIBLE);
                        holder.edit.setVisibility(View.VISIBLE);
                        holder.chexiao.setVisibility(View.VISIBLE);
                        holder.layout_reason.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.status.setText("审核中");
                        holder.status.setTextColor(Color.parseColor("#1277EB"));
                        holder.see.setVisibility(View.VISIBLE);
                        holder.edit.setVisibility(View.GONE);
                        holder.chexiao.setVisibility(View.GONE);
                        holder.layout_reason.setVisibility(View.GONE);
                        break;
                    case 3:
                        holder.status.setText("审核通过");
                        holder.status.setTextColor(Color.parseColor("#0A9914"));
                        holder.see.setVisibility(View.VISIBLE);
                        holder.edit.setVisibility(View.GONE);
                        holder.chexiao.setVisibility(View.GONE);
                        holder.layout_reason.setVisibility(View.GONE);
                        break;
                    case 4:
                        holder.status.setText("审核驳回");
                        holder.status.setTextColor(Color.parseColor("#F02F2F"));
                        holder.edit.setVisibility(View.VISIBLE);
                        holder.see.setVisibility(View.VISIBLE);
                        holder.chexiao.setVisibility(View.GONE);
                        // Only status 4 fills tv_reason. The other branches hide layout_reason, so
                        // old reason text left in a recycled row stays out of sight.
                        holder.tv_reason.setText("驳回原因:" + myTask.getCurrentAuditAdvice());
                        holder.layout_reason.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            // Mode "2" ignores the task status and gives every row the same grey label, leaving
            // see and edit available.
            case "2":
                holder.status.setVisibility(View.VISIBLE);
                holder.report.setVisibility(View.GONE);
                holder.time1.setVisibility(View.VISIBLE);
                holder.time1.setText("整改时间:" + myTask.getReformCreateTime());
                holder.status.setText("已撤销");
                holder.status.setTextColor(Color.parseColor("#666666"));
                holder.see.setVisibility(View.VISIBLE);
                holder.edit.setVisibility(View.VISIBLE);
                holder.chexiao.setVisibility(View.GONE);
                holder.layout_reason.setVisibility(View.GONE);
                break;
        }

        String areaName      = myTask.getDataIndexName();
        String totalAreaName = myTask.getDepartmentName();

        holder.areaName.setText(areaName);
        holder.totalAreaName.setText(totalAreaName);
        // 上报
        holder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ZhengGaiActivity.class);
                intent.putExtra("departmentId", myTask.getDepartmentId());
                intent.putExtra("id", myTask.getId());
                intent.putExtra("projectId", myTask.getProjectId());
                intent.putExtra("answerBaseId", myTask.getAnswerBaseId());
                intent.putExtra("dataIndexId", myTask.getDataIndexId());
                intent.putExtra("projectName", myTask.getProjectName());
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                // Activity; the network paths below still need an Activity for runOnUiThread.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // 查看
        holder.see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view screen gets the same ids as the report screen but no projectName.
                Intent intent = new Intent(context, ZhengGaiInfoActivity.class);
                intent.putExtra("departmentId", myTask.getDepartmentId());
                intent.putExtra("id", myTask.getId());
                intent.putExtra("projectId", myTask.getProjectId());
                intent.putExtra("answerBaseId", myTask.getAnswerBaseId());
                intent.putExtra("dataIndexId", myTask.getDataIndexId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // 编辑
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing is not direct: the current details are fetched first, and the edit
                // screen opens only after a successful reply.
                getTaskInfo(myTask.getProjectId(), myTask.getDepartmentId(),
                        myTask.getId(), myTask.getAnswerBaseId(), myTask.getDataIndexId());
            }
        });

        //撤销
        holder.chexiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Revoking does not change list here; the owning screen reacts to the handler
                // message that revoke sends.
                revoke(myTask.getProjectId(), myTask.getDepartmentId(),
                        myTask.getId());
            }
        });
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<MyTask> list, String type) {
        // Replaces the list reference and the mode together, so the next bind of every row uses
        // the new type.
        this.list = list;
        this.type = type;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void addAll(Collection collection, String type) {
        // Appends into the current list object, either the one from the constructor or the one
        // from setData, and switches the mode for all rows, including those already shown.
        this.list.addAll(collection);
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows rather than throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the row's child views once, so later binds do not search the layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView areaName;
        TextView totalAreaName;
        TextView time;
        TextView time1;
        TextView report;
        TextView edit;
        TextView see;
        TextView status;
        TextView chexiao;
        LinearLayout layout_reason;
        TextView     tv_reason;

        public MyViewHolder(View itemView) {
            super(itemView);
            areaName       = itemView.findViewById(R.id.areaName);
            totalAreaName  = itemView.findViewById(R.id.totalAreaName);
            time           = itemView.findViewById(R.id.time);
            time1          = itemView.findViewById(R.id.time1);
            report         = itemView.findViewById(R.id.report);
            edit           = itemView.findViewById(R.id.edit);
            see            = itemView.findViewById(R.id.see);
            chexiao        = itemView.findViewById(R.id.chexiao);
            status         = itemView.findViewById(R.id.status);
            layout_reason  = itemView.findViewById(R.id.layout_reason);
            tv_reason      = itemView.findViewById(R.id.tv_reason);
        }
    }

    /**
     * 获取整改详情
     */
    private void getTaskInfo(String projectId, String departmentId, String id, String answerBaseId, String dataIndexId) {
        // 请求参数
        reqBody = new ConcurrentSkipListMap<>();
        // ConcurrentSkipListMap rejects null values, so a task with a null projectId, departmentId
        // or id throws NullPointerException here, before any request is sent.
        reqBody.put("projectId", projectId);
        reqBody.put("departmentId", departmentId);
        reqBody.put("id", id);
        // type is sent as the string "1", not as a number.
        reqBody.put("type", String.valueOf(1));

        String reqBodyJson = JSON.toJSONString(reqBody);

        try {
            // NetUtils delivers the reply to success or failed; the outer catch covers only an
            // IOException thrown by post itself.
            NetUtils.getInstance().post(1, context, Constant.BASE_URL + Constant.GET_ZHENGGAI_INFO, reqBodyJson, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // The body can be read only once, and requireNonNull turns a missing body into
                    // a NullPointerException.
                    String json = Objects.requireNonNull(response.body()).string();
                    Log.i("11111111111", json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // optInt returns 0 when code is absent, so such a reply falls to the else
                        // branch and toasts message, which is an empty string if message is
                        // missing too.
                        if (jsonObject.optInt("code") == 200) {
                            JSONObject resuleObj         = jsonObject.optJSONObject("result");
                            String     questionJson      = resuleObj.optString("questionJson");
                            String     answerJson        = resuleObj.optString("answerJson");
                            String     reformExplain     = resuleObj.optString("reformExplain");
                            // optInt yields 0 if reformResult is missing, and the optString calls
                            // above yield an empty string for missing text fields.
                            int    reformResult      = resuleObj.optInt("reformResult");
                            JSONArray   fileArray      = resuleObj.optJSONArray("reformFileList");
                            List<Picture_ZG> pictureList = new ArrayList<>();
                            // Only entries with type 1 become Picture_ZG objects. For example,
                            // entries typed 1, 2, 1 yield a list of two pictures, each with its
                            // type set back to the string "1".
                            if (!(fileArray == null || fileArray.length() <= 0)) {
                                for (int i = 0; i < fileArray.length(); i++) {
                                    JSONObject fileObject = fileArray.getJSONObject(i);
                                    if (fileObject.optInt("type") == 1) {
                                        Picture_ZG picture = new Picture_ZG();
                                        picture.setUid(fileObject.optString("uid"));
                                        picture.setName(fileObject.optString("name"));
                                        picture.setSize(fileObject.optString("size"));
                                        picture.setCreateTime(fileObject.optString("createTime"));
                                        picture.setUrl(fileObject.optString("url"));
                                        picture.setType("1");
                                        pictureList.add(picture);
                                    }
                                }
                            }

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(context, ZhengGaiUpdateActivity.class);
                                    intent.putExtra("departmentId", departmentId);
                                    intent.putExtra("id", id);
                                    intent.putExtra("projectId", projectId);
                                    intent.putExtra("answerBaseId", answerBaseId);
                                    intent.putExtra("dataIndexId", dataIndexId);
                                    intent.putExtra("reformExplain", reformExplain);
                                    intent.putExtra("reformResult", reformResult);
                                    intent.putExtra("answerJson", answerJson);
                                    intent.putExtra("questionJson", questionJson);
                                    // The filtered ArrayList goes into the intent as a
                                    // Serializable extra, so the edit screen receives only the
                                    // type-1 pictures.
                                    intent.putExtra("pictureList", (Serializable) pictureList);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            });
                        } else {
                            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                        }
                    } catch (JSONException e) {
                        // A malformed response is logged and the user is told the data could not be read.
                        e.printStackTrace();
                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "数据解析失败", Toast.LENGTH_LONG).show());
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "网络请求失败", Toast.LENGTH_LONG).show());
                }
            });
        } catch (IOException e) {
            // This is only logged; the user sees no message when post itself throws.
            e.printStackTrace();
        }
    }

    /**
     * 撤销
     */
    private void revoke(String projectId, String departmentId, String id) {
        // 请求参数
        reqBody = new ConcurrentSkipListMap<>();
        // The same null rule as in getTaskInfo applies to these three ids, and unlike getTaskInfo
        // no type key is sent.
        reqBody.put("projectId", projectId);
        reqBody.put("departmentId", departmentId);
        reqBody.put("id", id);

        String reqBodyJson = JSON.toJSONString(reqBody);

        try {
            NetUtils.getInstance().post(1, context, Constant.BASE_URL + Constant.REVOKE, reqBodyJson, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String json = Objects.requireNonNull(response.body()).string();
                    Log.i("11111111111", json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // A 200 code counts as success; any other code, including a missing one
                        // read as 0, shows the server's message instead.
                        if (jsonObject.optInt("code") == 200) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(context, "撤销成功", Toast.LENGTH_LONG).show();
                                    // Message 666 is sent only after a 200 reply or a parse
                                    // failure, never after a network failure, so the owner
                                    // refreshes in just those two cases.
                                    handler.sendEmptyMessage(666);
                                }
                            });
                        } else {
                            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                        }
                    } catch (JSONException e) {
                        // A malformed response is logged, the user is told, and the handler is signalled to refresh.
                        e.printStackTrace();
                        ((Activity) context).runOnUiThread(() -> {
                            Toast.makeText(context, "数据解析失败", Toast.LENGTH_LONG).show();
                            handler.sendEmptyMessage(666);
                        });
                    }
                }

                // A network failure only shows a toast and sends no handler message, so the owning
                // screen's list is left as it was.
                @Override
                public void failed(Call call, IOException e) {
                    ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "撤销失败", Toast.LENGTH_LONG).show());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
