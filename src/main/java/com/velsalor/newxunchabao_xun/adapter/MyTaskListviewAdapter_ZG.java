/*
 * Shows a list of rectification tasks and lets the user act on each one. getView reuses rows
 * through a ViewHolder. It picks which buttons to show from the adapter-wide type string and, when
 * type is "1", from each task's numeric status. The report and see buttons start an activity
 * straight away with the task's ids as extras. The edit button first fetches rectification details
 * and passes them on to the update screen. The revoke button posts a revoke request and, on
 * success, signals the owner's Handler. Network callbacks cast the context to Activity and use
 * runOnUiThread for toasts and navigation, so the context must be an Activity.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 * 整改
 */
public class MyTaskListviewAdapter_ZG extends BaseAdapter {

    private final Context context;
    /**
     * Held by reference: addAll appends to this same list object, so the caller's list grows too.
     */
    private List<MyTask> list;
    private final Handler handler;

    /**
     * Applies to every row at once. "0" shows only the report button. "1" shows the status and the
     * status-dependent actions. Any other value changes no visibility, so a recycled row keeps
     * what its last binding set.
     */
    private String type;
    /**
     * Rebuilt on each getTaskInfo or revoke call. ConcurrentSkipListMap keeps its keys sorted, so
     * they iterate into the JSON body in alphabetical order.
     */
    private Map<String, Object> reqBody;
    private final LayoutInflater inflater;

    /**
     * The context serves both as the source of the LayoutInflater and as the Activity that the
     * network callbacks cast to.
     */
    public MyTaskListviewAdapter_ZG(List<MyTask> list, Context context, Handler handler, String type) {
        this.context = context;
        this.list = list;
        this.type = type;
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
     * Replaces the list reference and the type for all rows, then notifies the ListView so that
     * every visible row is bound again through getView.
     */
    public void setData(List<MyTask> list, String type) {
        this.list = list;
        this.type = type;
        notifyDataSetChanged();
    }

    /**
     * Appends in place and switches type for the rows already shown as well as the new ones. The
     * raw Collection is added unchecked, so its elements must be MyTask or getView fails on the
     * cast.
     */
    public void addAll(Collection c, String type) {
        list.addAll(c);
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A new row is inflated with the parent for layout params but not attached (false),
        // because the ListView adds it itself. The holder goes into the tag so later recycling
        // skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_task2, parent, false);
            holder = new ViewHolder();
            holder.areaName = convertView.findViewById(R.id.areaName);
            holder.totalAreaName = convertView.findViewById(R.id.totalAreaName);
            holder.time = convertView.findViewById(R.id.time);
            holder.time1 = convertView.findViewById(R.id.time1);
            holder.report = convertView.findViewById(R.id.report);
            holder.edit = convertView.findViewById(R.id.edit);
            holder.see = convertView.findViewById(R.id.see);
            holder.chexiao = convertView.findViewById(R.id.chexiao);
            holder.status = convertView.findViewById(R.id.status);
            holder.layout_reason = convertView.findViewById(R.id.layout_reason);
            holder.tv_reason = convertView.findViewById(R.id.tv_reason);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MyTask myTask = list.get(position);

        // Only the assignment time is set for every type. The other fields are set or hidden
        // inside the switch.
        holder.time.setText("分配时间:" + myTask.getCreateTime());
        // A switch on a String throws NullPointerException when type is null, so setData, addAll
        // and the constructor must receive a non-null type.
        switch (type) {
            // Unassigned rectification: only the report button is visible, and every
            // status-related view is hidden.
            case "0":
                holder.report.setVisibility(View.VISIBLE);
                holder.status.setVisibility(View.GONE);
                holder.time1.setVisibility(View.GONE);
                holder.see.setVisibility(View.GONE);
                holder.edit.setVisibility(View.GONE);
                holder.chexiao.setVisibility(View.GONE);
                holder.layout_reason.setVisibility(View.GONE);
                break;
            // Submitted rectification: the status label and rectification time show, and the
            // action buttons depend on the audit status below.
            case "1":
                holder.status.setVisibility(View.VISIBLE);
                holder.report.setVisibility(View.GONE);
                holder.time1.setVisibility(View.VISIBLE);
                holder.time1.setText("整改时间:" + myTask.getReformCreateTime());
                // A status outside 1 to 5 sets neither the label nor the buttons, so a recycled
                // row keeps the values from its previous task.
                switch (myTask.getStatus()) {
                    case 1:
                        //待审核，可以修改或撤销
                        holder.status.setText("待审核");
                        holder.status.setTextColor(Color.parseColor("#FF8D24"));
                        holder.see.setVisibility(View.VISIBLE);
                        holder.edit.setVisibility(View.VISIBLE);
                        holder.chexiao.setVisibility(View.VISIBLE);
                        holder.layout_reason.setVisibility(View.GONE);
                        break;
                    case 2:
                        //正在审核
                        holder.status.setText("审核中");
                        holder.see.setVisibility(View.VISIBLE);
                        holder.status.setTextColor(Color.parseColor("#1277EB"));
                        holder.edit.setVisibility(View.GONE);
                        holder.chexiao.setVisibility(View.GONE);
                        holder.layout_reason.setVisibility(View.GONE);
                        break;
                    case 3:
                        //审核通过，不能进行修改
                        holder.status.setText("审核通过");
                        holder.see.setVisibility(View.VISIBLE);
                        holder.status.setTextColor(Color.parseColor("#0A9914"));
                        holder.edit.setVisibility(View.GONE);
                        holder.chexiao.setVisibility(View.GONE);
                        holder.layout_reason.setVisibility(View.GONE);
                        break;
                    case 4:
                        //审核驳回，可以修改，显示驳回原因
                        holder.status.setText("审核驳回");
                        holder.see.setVisibility(View.VISIBLE);
                        holder.status.setTextColor(Color.parseColor("#F02F2F"));
                        holder.edit.setVisibility(View.VISIBLE);
                        holder.chexiao.setVisibility(View.GONE);
                        // The rejection advice is only written in this case. The other cases hide
                        // the layout, so stale text there is never visible.
                        holder.tv_reason.setText("驳回原因:" + myTask.getCurrentAuditAdvice());
                        holder.layout_reason.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        //已撤销，可以修改
                        holder.status.setText("已撤销");
                        holder.status.setTextColor(Color.parseColor("#666666"));
                        holder.see.setVisibility(View.VISIBLE);
                        holder.edit.setVisibility(View.VISIBLE);
                        holder.chexiao.setVisibility(View.GONE);
                        holder.layout_reason.setVisibility(View.GONE);
                        break;
                }
                break;
        }


        String areaName = myTask.getDataIndexName();
        String totalAreaName = myTask.getDepartmentName();

        holder.areaName.setText(areaName);
        holder.totalAreaName.setText(totalAreaName);

        // A fresh listener is attached on each bind and captures this position's myTask, so a
        // recycled row always acts on the task it currently shows. FLAG_ACTIVITY_NEW_TASK allows
        // starting the activity from a context that may not be an Activity.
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
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Opens the read-only detail screen with the same ids as report, except projectName.
        holder.see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Editing does not open a screen directly. getTaskInfo must first load the saved
        // rectification, which the update screen receives as extras.
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTaskInfo(myTask.getProjectId(), myTask.getDepartmentId(), myTask.getId(), myTask.getAnswerBaseId(), myTask.getDataIndexId());
            }
        });

        // Only reachable for status 1, the only case that makes chexiao visible.
        holder.chexiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                revoke(myTask.getProjectId(), myTask.getDepartmentId(), myTask.getId());
            }
        });

        return convertView;
    }

    /**
     * Posts projectId, departmentId, id and a type of "1" to the rectification-info endpoint.
     * answerBaseId and dataIndexId are not sent; they are only forwarded to the next screen. On
     * code 200 it collects the result fields and the image attachments, then launches
     * ZhengGaiUpdateActivity on the UI thread. Any other code shows the server's message instead.
     */
    private void getTaskInfo(final String projectId, final String departmentId, final String id, final String answerBaseId, final String dataIndexId) {
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", projectId);
        reqBody.put("departmentId", departmentId);
        reqBody.put("id", id);
        reqBody.put("type", String.valueOf(1));

        String reqBodyJson = JSON.toJSONString(reqBody);
        try {
            NetUtils.getInstance().post(1, context, Constant.BASE_URL + Constant.GET_ZHENGGAI_INFO, reqBodyJson, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is kept as a string. A null body makes
                    // requireNonNull throw NullPointerException.
                    String jsonStr = Objects.requireNonNull(response.body()).string();
                    Log.i("11111111111", jsonStr);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(jsonStr);
                        // optInt returns 0 when "code" is missing, so a response without a code
                        // goes to the error toast branch.
                        if (jsonObject.optInt("code") == 200) {
                            JSONObject resultObj = jsonObject.optJSONObject("result");
                            final String questionJson = resultObj.optString("questionJson");
                            final String answerJson = resultObj.optString("answerJson");
                            final String reformExplain = resultObj.optString("reformExplain");
                            final int reformResult = resultObj.optInt("reformResult");
                            JSONArray reformFileList = resultObj.optJSONArray("reformFileList");
                            final List<Picture_ZG> pictureList = new ArrayList<>();
                            // Only entries with type 1 become Picture_ZG objects, and each gets
                            // type "1". For example, entries of types 1, 2 and 1 give a two-item
                            // pictureList; a missing or empty array gives an empty list.
                            if (reformFileList != null && reformFileList.length() > 0) {
                                for (int j = 0; j < reformFileList.length(); j++) {
                                    JSONObject tmpObj = reformFileList.getJSONObject(j);
                                    // This local shadows the adapter's type field inside the loop.
                                    int type = tmpObj.optInt("type");
                                    if (type == 1) {
                                        Picture_ZG obj = new Picture_ZG();
                                        obj.setUid(tmpObj.optString("uid"));
                                        obj.setName(tmpObj.optString("name"));
                                        obj.setSize(tmpObj.optString("size"));
                                        obj.setCreateTime(tmpObj.optString("createTime"));
                                        obj.setUrl(tmpObj.optString("url"));
                                        obj.setType("1");
                                        pictureList.add(obj);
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
                                    // ArrayList implements Serializable, so this cast succeeds and
                                    // the list travels as a single extra.
                                    intent.putExtra("pictureList", (Serializable) pictureList);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            });
                        } else {
                            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "获取整改信息失败", Toast.LENGTH_LONG).show());
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "网络请求失败", Toast.LENGTH_LONG).show());
                }
            });
        } catch (IOException e) {
            // An IOException thrown while setting up the post is only printed. No toast is shown.
            e.printStackTrace();
        }
    }

    /**
     * Holds each row's views, looked up once at inflation and reused for every later binding of
     * that row.
     */
    static class ViewHolder {
        TextView areaName;
        TextView totalAreaName;
        TextView time;
        TextView time1;
        TextView chexiao;
        TextView report;
        TextView edit;
        TextView see;
        TextView status;
        LinearLayout layout_reason;
        TextView tv_reason;
    }

    /**
     * Posts projectId, departmentId and id to the revoke endpoint, with no type key. On code 200
     * it shows a success toast and then sends what=666 to the handler given in the constructor, so
     * that handler must be non-null. Other codes show the server's message; an unparsable body
     * shows a revoke-failed toast.
     */
    private void revoke(String projectId, String taskDepartmentId, String taskId) {
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("projectId", projectId);
        reqBody.put("departmentId", taskDepartmentId);
        reqBody.put("id", taskId);

        String reqBodyJson = JSON.toJSONString(reqBody);
        try {
            NetUtils.getInstance().post(1, context, Constant.BASE_URL + Constant.REVOKE, reqBodyJson, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String jsonStr = Objects.requireNonNull(response.body()).string();
                    Log.i("11111111111", jsonStr);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(jsonStr);
                        if (jsonObject.optInt("code") == 200) {

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "撤销成功", Toast.LENGTH_LONG).show();
                                    // Sent after the toast, from inside the UI-thread Runnable.
                                    // The Handler delivers it on its own Looper.
                                    handler.sendEmptyMessage(666);
                                }
                            });
                        } else {
                            ((Activity) context).runOnUiThread(() -> Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "撤销失败", Toast.LENGTH_LONG).show());
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    ((Activity) context).runOnUiThread(() -> Toast.makeText(context, "网络请求失败，撤销未完成", Toast.LENGTH_LONG).show());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
