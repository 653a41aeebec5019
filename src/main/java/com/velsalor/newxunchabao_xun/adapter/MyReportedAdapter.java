/*
 * Binds a list of the user's submitted reports to rows, with one filter code in type for all rows:
 * "0" pending, "1" passed, "2" rejected. getView fills a recycled row from the item, picks the
 * status label, visible fields and button text from type and the item's status, and attaches a
 * click listener. A click on a "0" or "1" row calls getReportItemById, which posts a parsed
 * ReportItemUpdate to the owner's Handler with what 51 or 5. A click on a "2" row first fetches a
 * token and stores it, then calls getRejectReportItemById, which posts what 5. Errors are shown as
 * Toasts through runOnUiThread, so context must be an Activity.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.TextView;
import android.widget.Toast;

import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.entity.ReportItem;
import com.velsalor.newxunchabao_xun.entity.ReportItemUpdate;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReportedAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, show Toasts, reach shared preferences, and cast to Activity for
     * runOnUiThread.
     */
    final Context context;
    private final LayoutInflater inflater;
    /**
     * The caller's list itself, not a copy. setData replaces it, addAll appends to it, and getView
     * and the click handlers read it by position.
     */
    List<ReportItem> list;
    /**
     * One code for every row. getView reads it when binding and again when the button is clicked,
     * and getReportItemById takes a copy of it when the request is sent.
     */
    private String type;
    /**
     * Receives each fetched detail as a Message whose Bundle holds the ReportItemUpdate under the
     * key "reportItemUpdate".
     */
    private final Handler handler;
    /**
     * Rebuilt for each request as a ConcurrentSkipListMap. Keys are kept sorted, and put throws
     * NullPointerException if id, questionnaireId or operateId is null.
     */
    private Map<String, String> reqBody;
    /**
     * When this is 1, a "上报待审核" item gets the label "编辑内容" and its detail is posted with what 5.
     * Any other value gives "查看详情" and what 51.
     */
    private final int isAnswerModify;

    public MyReportedAdapter(List<ReportItem> list, Context context, String type, Handler handler, int isAnswerModify) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.type = type;
        this.isAnswerModify = isAnswerModify;
        // The inflater is fetched once here and reused by every getView call.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // list must not be null when the ListView asks for the count.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Replaces both the rows and the filter code, then redraws. The new type applies to every row.
     */
    public void setData(List<ReportItem> list, String type) {
        this.list = list;
        this.type = type;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list in place, so that list must be mutable. type is replaced for all
     * rows, old ones included.
     */
    public void addAll(Collection collection, String type) {
        list.addAll(collection);
        this.type = type;
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and the findViewById lookups run only for a new row. A recycled row gets its
        // cached ViewHolder back from the tag.
        if (convertView == null) {
            // 布局初始化
            convertView = inflater.inflate(R.layout.item_my_reported, parent, false);

            viewHolder = new ViewHolder();
            // 查找布局文件
            viewHolder.mTopTime = convertView.findViewById(R.id.time);
            viewHolder.dataIndexLayout = convertView.findViewById(R.id.dataIndex_layout);
            viewHolder.area2 = convertView.findViewById(R.id.area2);
            viewHolder.area1 = convertView.findViewById(R.id.area1);
            viewHolder.dataIndex1 = convertView.findViewById(R.id.dataIndex1);
            viewHolder.time = convertView.findViewById(R.id.time1);
            viewHolder.address = convertView.findViewById(R.id.address);
            viewHolder.address1 = convertView.findViewById(R.id.address1);
            viewHolder.mImgShanchu = convertView.findViewById(R.id.shanchu);
            viewHolder.edit = convertView.findViewById(R.id.edit);
            viewHolder.reason = convertView.findViewById(R.id.reason);
            viewHolder.dot = convertView.findViewById(R.id.dot);
            //传入布局对象
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each branch sets the visibility of dot, reason and both address lines, so a recycled row
        // does not keep the layout of the item it last showed.
        if ("0".equals(type)) {
            // 待审核
            viewHolder.dot.setVisibility(View.VISIBLE);
            viewHolder.reason.setVisibility(View.GONE);
            // Pending rows show the item's own status text. Passed and rejected rows show a fixed
            // label.
            viewHolder.mTopTime.setText(list.get(position).getStatus());
            viewHolder.address.setVisibility(View.VISIBLE);
            viewHolder.address1.setVisibility(View.VISIBLE);
            if ("上报待审核".equals(list.get(position).getStatus())) {
                if (isAnswerModify == 1) {
                    viewHolder.edit.setText("编辑内容");
                } else {
                    viewHolder.edit.setText("查看详情");
                }
            } else if ("审核中".equals(list.get(position).getStatus())) {
                viewHolder.edit.setText("查看详情");
            }
        } else if ("1".equals(type)) {
            // 已通过
            viewHolder.dot.setVisibility(View.GONE);
            viewHolder.mTopTime.setText("审核通过");
            viewHolder.reason.setVisibility(View.GONE);
            viewHolder.address.setVisibility(View.GONE);
            viewHolder.address1.setVisibility(View.GONE);
            viewHolder.edit.setText("查看详情");
        } else if ("2".equals(type)) {
            // 被驳回
            viewHolder.dot.setVisibility(View.GONE);
            viewHolder.mTopTime.setText("被驳回");
            viewHolder.reason.setVisibility(View.VISIBLE);
            viewHolder.address.setVisibility(View.VISIBLE);
            viewHolder.address1.setVisibility(View.VISIBLE);
            viewHolder.edit.setText("编辑内容");
        }
        // This is the same element the branches above read. It is fetched once here for the text
        // fields.
        ReportItem questionnaireItem = list.get(position);
        String areaName = questionnaireItem.getAreaName();
        String dataIndexName = questionnaireItem.getDataIndexName();
        // Splits at the last ">": "A>B>C" gives area1 "A>B>" and area2 "C". Without ">" the whole
        // name goes to area2 and area1 is hidden. An empty name clears area2 and hides area1.
        if (!TextUtils.isEmpty(areaName)) {
            int index1 = areaName.lastIndexOf(">");
            // 找不到
            if (index1 == -1) {
                viewHolder.area2.setText(areaName.trim());
                viewHolder.area1.setVisibility(View.GONE);
            } else {
                viewHolder.area1.setVisibility(View.VISIBLE);
                String substring1 = areaName.substring(index1 + 1);
                viewHolder.area2.setText(substring1.trim());
                String substring2 = areaName.substring(0, index1 + 1);
                viewHolder.area1.setText(substring2.trim());
            }
        } else {
            viewHolder.area2.setText("");
            viewHolder.area1.setVisibility(View.GONE);
        }

        // With a ">", the whole name is shown and only the part after the last ">" is coloured.
        // For example, "A>B" gives index1 1, so the colour span covers 2..3, which is "B".
        if (!TextUtils.isEmpty(dataIndexName)) {
            viewHolder.dataIndexLayout.setVisibility(View.VISIBLE);
            int index1 = dataIndexName.lastIndexOf(">");
            // 找不到
            if (index1 == -1) {
                // Without a ">", the trimmed name is shown in the grey colour and no span is used.
                viewHolder.dataIndex1.setText(dataIndexName.trim());
                viewHolder.dataIndex1.setTextColor(Color.parseColor("#8C8F9E"));
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder(dataIndexName);
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#465DEF"));
                // A relative size of 1.0 leaves the text size unchanged across the whole name.
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.0f);
                // 设置span
                builder.setSpan(sizeSpan, 0, dataIndexName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(blueSpan, index1 + 1, dataIndexName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                viewHolder.dataIndex1.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.dataIndex1.setText(builder);
            }
        } else {
            viewHolder.dataIndexLayout.setVisibility(View.GONE);
        }
        // Both location lines are filled on every bind, even when the "1" branch hides them.
        viewHolder.address.setText("签到地址：" + PWUtils.getString(questionnaireItem.getSign_in_location()));
        viewHolder.address1.setText("签出地址：" + PWUtils.getString(questionnaireItem.getSign_out_location()));
        viewHolder.time.setText("上报时间：" + questionnaireItem.getCreate_time());
        // The rejection advice is set for every row but is visible only when type is "2".
        viewHolder.reason.setText("驳回原因：" + questionnaireItem.getApproval_advice());
        // 编辑按钮点击事件
        viewHolder.edit.setOnClickListener(v -> {
            switch (type) {
                case "0":
                    // 待审核
                    if ("上报待审核".equals(list.get(position).getStatus())) {
                        // 查看
                        getReportItemById(list.get(position).getCurrent_base_id(), list.get(position).getQuestionnaireId(), list.get(position).getOperateId(), position);

                    } else if ("审核中".equals(list.get(position).getStatus())) {
                        // 查看审核中
                        getReportItemById(list.get(position).getCurrent_base_id(), list.get(position).getQuestionnaireId(), list.get(position).getOperateId(), position);
                    }
                    break;
                case "1":
                    // 已通过 获取已通过上报信息
                    getReportItemById(list.get(position).getCurrent_base_id(), list.get(position).getQuestionnaireId(), list.get(position).getOperateId(), position);
                    break;
                case "2":
                    // 被驳回 获取驳回上报详情信息

                    // 先获取token
                    ReportItem rejectItem = list.get(position);
                    String url1 = Constant.BASE_URL + Constant.GET_GENERATE_TOKEN;
                    // A rejected item needs a token first. The detail request is sent only after
                    // this call returns code 200 and the token is stored. Any other code, a JSON
                    // error or a network failure shows a Toast to the user.
                    NetUtils.getInstance().getDataAsynFromNet(context, url1, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            // requireNonNull throws if the response has no body. string() reads
                            // the body, which can be done only once.
                            String result_token = Objects.requireNonNull(response.body()).string();
                            LogUtil.i(result_token);
                            try {
                                JSONObject jsonObject = new JSONObject(result_token);
                                // optInt returns 0 when "code" is missing or not a number. That
                                // counts as failure, and the server's message is shown.
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    String token = jsonObject.optString("result");
                                    // The token is saved before the follow-up request starts. The
                                    // follow-up is started only from inside this success branch,
                                    // so the two calls always run in that order.
                                    SharePreferenceUtils.getInstance(context).settempMidengToken(token);
                                    // 获取被驳回 未修改上报信息
                                    getRejectReportItemById(rejectItem.getCurrent_base_id(), rejectItem.getQuestionnaireId(), rejectItem.getOperateId());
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
                    break;
            }

        });
        return convertView;
    }

    /**
     * 获取已上报详情
     *
     * @param id
     * @param questionnaireId
     * @param operateId
     */
    private void getReportItemById(String id, String questionnaireId, String operateId, int position) {
        // 请求网络 根据问卷调查id获取对应某条问卷调查详情
        reqBody = new ConcurrentSkipListMap<>();
        // Fetches one item's detail and posts it to the handler. The position is used to read the
        // item's status when the request is sent. This endpoint uses the keys areaName and
        // dataIndexName, unlike the snake_case keys of the reject request.
        reqBody.put("id", id);
        // Same three body keys as the reject request, but sent to the GET_ANSWER_INFO endpoint.
        reqBody.put("questionnaireId", questionnaireId);
        reqBody.put("operateId", operateId);
        // type and the item's status are copied when the request is sent. The reply is therefore
        // routed by the values at click time, even if setData changes them before it arrives.
        final String reqType = type;
        final String reqStatus = list.get(position).getStatus();
        // The request is asynchronous. This method returns at once, and the result reaches the
        // caller only through handler.
        NetUtils.getInstance().postDataAsynToNet(1, context, Constant.BASE_URL + Constant.GET_ANSWER_INFO, reqBody, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // requireNonNull throws if the response has no body, and the body text is logged
                // in full.
                String result_json = Objects.requireNonNull(response.body()).string();
                LogUtil.showAll(result_json);
                try {
                    JSONObject jsonObject = new JSONObject(result_json);
                    // A missing "code" reads as 0 and falls through to the message Toast.
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        // optJSONObject returns null when "result" is absent or is not an object.
                        // The requireNonNull below then throws NullPointerException, which the
                        // JSONException catch does not handle.
                        JSONObject res = jsonObject.optJSONObject("result");
                        // questionnaireId comes from the request argument, not the response. Every
                        // other field uses optString, which yields "" for a missing key.
                        ReportItemUpdate itemUpdate = new ReportItemUpdate();
                        itemUpdate.setQuestionnaireId(questionnaireId);
                        itemUpdate.setStatus(Objects.requireNonNull(res).optString("status"));
                        itemUpdate.setCreate_time(res.optString("create_time"));
                        itemUpdate.setAreaName(res.optString("areaName"));
                        itemUpdate.setAreaId(res.optString("area_id"));
                        itemUpdate.setDataIndexName(res.optString("dataIndexName"));
                        itemUpdate.setSign_in_location(res.optString("sign_in_location"));
                        itemUpdate.setSign_out_location(res.optString("sign_out_location"));
                        itemUpdate.setId(res.optString("id"));
                        itemUpdate.setSign_out_photo(res.optString("sign_out_photo"));
                        itemUpdate.setAnswer_json(res.optString("answer_json"));
                        itemUpdate.setQue_json(res.optString("que_json"));
                        itemUpdate.setSign_in_photo(res.optString("sign_in_photo"));
                        itemUpdate.setSign_in_description(res.optString("sign_in_description"));
                        itemUpdate.setSign_out_description(res.optString("sign_out_description"));
                        itemUpdate.setApproval_advice(res.optString("approval_advice"));
                        itemUpdate.setReject_reason(res.optString("reject_reason"));
                        itemUpdate.setAns_id(res.optString("ans_id"));
                        itemUpdate.setQue_version_id(res.optString("que_version_id"));
                        itemUpdate.setProject_id(res.optString("project_id"));
                        itemUpdate.setSub_project_id(res.optString("sub_project_id"));
                        itemUpdate.setRecord_audio(res.optString("record_audio"));


                        // Routing: type "1" posts what 51. Type "0" with "上报待审核" posts 5 when
                        // isAnswerModify is 1, else 51. Type "0" with "审核中" posts 51. Any other
                        // combination posts nothing. Type "2" never reaches this method from
                        // getView.
                        if ("1".equals(reqType)) {
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            // putSerializable requires ReportItemUpdate to be Serializable for the
                            // Bundle to carry it.
                            bundle.putSerializable("reportItemUpdate", itemUpdate);
                            message.setData(bundle);
                            message.what = 51;
                            handler.sendMessage(message);
                        } else if ("0".equals(reqType)) {
                            if ("上报待审核".equals(reqStatus)) {
                                if (isAnswerModify == 1) {
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("reportItemUpdate", itemUpdate);
                                    message.setData(bundle);
                                    message.what = 5;
                                    handler.sendMessage(message);
                                } else {
                                    // 查看
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("reportItemUpdate", itemUpdate);
                                    message.setData(bundle);
                                    message.what = 51;
                                    handler.sendMessage(message);
                                }
                            } else if ("审核中".equals(reqStatus)) {
                                // 查看审核中
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("reportItemUpdate", itemUpdate);
                                message.setData(bundle);
                                message.what = 51;
                                handler.sendMessage(message);
                            }
                        }
                    } else {
                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only printed to the log. No Toast is shown
                    // here, unlike the token call.
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, final IOException e) {
                ((Activity) context).runOnUiThread(() -> Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * 获取驳回列表详情
     *
     * @param id
     * @param questionnaireId
     * @param operateId
     */
    final void getRejectReportItemById(String id, String questionnaireId, String operateId) {
        // 请求网络 根据问卷调查id获取对应某条问卷调查详情
        reqBody = new ConcurrentSkipListMap<>();
        // Same body keys as getReportItemById. It is called only after the token from the
        // GET_GENERATE_TOKEN call has been stored.
        reqBody.put("id", id);
        reqBody.put("questionnaireId", questionnaireId);
        reqBody.put("operateId", operateId);

        // The reject endpoint replies with snake_case keys such as area_name and data_index_name.
        // It also returns coordinates, times, codes, task_id and ans_code, which the other request
        // does not read.
        NetUtils.getInstance().postDataAsynToNet(1, context, Constant.BASE_URL + Constant.GET_REJECT_ANSWER_INFO, reqBody, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String result_json = Objects.requireNonNull(response.body()).string();
                LogUtil.showAll(result_json);
                try {
                    JSONObject jsonObject = new JSONObject(result_json);
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject res = jsonObject.optJSONObject("result");
                        ReportItemUpdate itemUpdate = new ReportItemUpdate();
                        // questionnaireId is taken from the argument. The remaining fields are
                        // copied from "result", with optString giving "" for any missing key.
                        itemUpdate.setQuestionnaireId(questionnaireId);
                        itemUpdate.setTerminalType(res.optString("terminal_type"));
                        itemUpdate.setStatus(res.optString("status"));
                        itemUpdate.setSignOutTime(res.optString("sign_out_time"));
                        itemUpdate.setSignInTime(res.optString("sign_in_time"));
                        itemUpdate.setCreate_time(res.optString("create_time"));
                        itemUpdate.setAreaName(res.optString("area_name"));
                        itemUpdate.setAreaCode(res.optString("area_code"));
                        itemUpdate.setAreaId(res.optString("area_id"));
                        itemUpdate.setDataIndexName(res.optString("data_index_name"));
                        itemUpdate.setDataIndexId(res.optString("data_index_id"));
                        itemUpdate.setDataIndexCode(res.optString("data_index_code"));
                        itemUpdate.setSign_in_location(res.optString("sign_in_location"));
                        itemUpdate.setSignInCoordinate(res.optString("sign_in_coordinate"));
                        itemUpdate.setSignOutCoordinate(res.optString("sign_out_coordinate"));
                        itemUpdate.setSign_out_location(res.optString("sign_out_location"));
                        itemUpdate.setId(res.optString("id"));
                        itemUpdate.setSign_out_photo(res.optString("sign_out_photo"));
                        itemUpdate.setAnswer_json(res.optString("answer_json"));
                        itemUpdate.setQue_json(res.optString("que_json"));
                        itemUpdate.setSign_in_photo(res.optString("sign_in_photo"));
                        itemUpdate.setSign_in_description(res.optString("sign_in_description"));
                        itemUpdate.setSign_out_description(res.optString("sign_out_description"));
                        itemUpdate.setApproval_advice(res.optString("approval_advice"));
                        itemUpdate.setReject_reason(res.optString("reject_reason"));
                        itemUpdate.setAns_id(res.optString("ans_id"));
                        itemUpdate.setQue_version_id(res.optString("que_version_id"));
                        itemUpdate.setProject_id(res.optString("project_id"));
                        itemUpdate.setSub_project_id(res.optString("sub_project_id"));
                        itemUpdate.setRecord_audio(res.optString("record_audio"));
                        itemUpdate.setTaskId(res.optString("task_id"));
                        itemUpdate.setAns_code(res.optString("ans_code"));
                        // The reply is always posted with what 5, whatever the item's status, so a
                        // rejected report opens the same way as an editable pending one.
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("reportItemUpdate", itemUpdate);
                        message.setData(bundle);
                        message.what = 5;
                        handler.sendMessage(message);
                    } else {
                        ((Activity) context).runOnUiThread(() -> Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed to the log, so the user sees no feedback for a
                    // malformed reply.
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Call call, final IOException e) {
                ((Activity) context).runOnUiThread(() -> Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * Caches the views of one item_my_reported row and is stored in the row's tag. getView
     * rewrites the content, and the visibility for types "0" to "2", on every bind.
     */
    static class ViewHolder {
        TextView mTopTime;
        LinearLayout dataIndexLayout;
        TextView dataIndex1;
        TextView time;
        TextView address;
        TextView address1;
        TextView edit;
        TextView reason;
        ImageView dot;
        TextView area1;
        TextView area2;
        ImageView mImgShanchu;
    }
}
