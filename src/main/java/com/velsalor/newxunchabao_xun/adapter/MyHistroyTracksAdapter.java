/*
 * Binds MyTrack records into history-track rows, in one of two modes picked by the type string. In
 * mode "0" a row shows the track's stored distance and addresses, and tapping it opens
 * HistoryTrackMapActivity. In other modes the start and end addresses come from locally stored
 * Point rows, reverse-geocoded through GaoDeTrackUtil. The upload button first makes sure a token
 * is saved in SharePreferenceUtils, fetching one when it is empty. It then calls
 * GaoDeTrackUtil.createTrack with the constructor's handler and flag.
 */
package com.velsalor.newxunchabao_xun.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.activity.HistoryTrackMapActivity;
import com.velsalor.newxunchabao_xun.entity.MyTrack;
import com.velsalor.newxunchabao_xun.entity.Point;
import com.velsalor.newxunchabao_xun.gaodeutils.GaoDeTrackUtil;
import com.velsalor.newxunchabao_xun.utils.DateUtils;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//历史轨迹列表适配器
public class MyHistroyTracksAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<MyTrack> list;
    /**
     * Only ever passed through to GaoDeTrackUtil.createTrack when a row's upload button is
     * pressed.
     */
    String flag;
    final Context context;
    //判断是在线还是离线
    private String type;
    /**
     * Passed to GaoDeTrackUtil.createTrack together with flag; this class never posts to it
     * itself.
     */
    final Handler handler;

    public MyHistroyTracksAdapter(List<MyTrack> list, Context context, String type, Handler handler, String flag) {
        this.context = context;
        this.flag = flag;
        this.list = list;
        this.handler = handler;
        this.type = type;
        // Obtained once from the context and reused to inflate every row.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Keeps the caller's list reference and switches the mode in the same step, so every row is
     * re-bound under the new mode on the redraw.
     */
    public void setData(List<MyTrack> list, String type) {
        this.list = list;
        this.type = type;
        notifyDataSetChanged();
    }
    //添加list里面的数据
    public void addAll(Collection items, String type) {
        // Appends into whatever list is currently held, so that list must accept additions; the
        // raw Collection means element types are not checked here.
        list.addAll(items);
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        // Row views are recycled; the ViewHolder stored as the tag saves repeated findViewById
        // lookups when a view is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_histroy_track, parent, false);
            holder = new ViewHolder();

            holder.mTopTime = convertView.findViewById(R.id.time1);
            holder.qidian = convertView.findViewById(R.id.qidian);
            holder.time = convertView.findViewById(R.id.time2);
            holder.zhongdian = convertView.findViewById(R.id.zhongdian);
            holder.iv_dingwei = convertView.findViewById(R.id.iv_dingwei);
            holder.distance = convertView.findViewById(R.id.distance);
            holder.upload = convertView.findViewById(R.id.upload);
            holder.jinru = convertView.findViewById(R.id.jinru3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only "0" and "1" touch these two views; any other type leaves the visibility a recycled
        // row last had.
        if("0".equals(type)){
            holder.upload.setVisibility(View.GONE);
            holder.jinru.setVisibility(View.VISIBLE);
        }else if("1".equals(type)){
            holder.jinru.setVisibility(View.GONE);
            holder.upload.setVisibility(View.VISIBLE);
        }
        final MyTrack myTrack = list.get(position);
        //开始时间
        String starttime = myTrack.getStartTime();
        //完成时间
        String endtime = myTrack.getEndTime();
        // Substring(5, 16) keeps month, day, hour and minute of a "yyyy/MM/dd HH:mm:ss" string,
        // and substring(11, 16) keeps only hour and minute. Both times therefore need at least 16
        // characters.
        if (!TextUtils.isEmpty(starttime) && !TextUtils.isEmpty(endtime)) {
            holder.mTopTime.setText(starttime.substring(5, 16) + "至" + endtime.substring(11, 16));
        }

        long intervaltime = 0;
        // A stored interval wins. Otherwise the interval is the difference of the two parsed times
        // in milliseconds, e.g. 08:00:00 to 09:15:00 on the same day gives 4,500,000. If parsing
        // fails it stays 0.
        if (!TextUtils.isEmpty(myTrack.getIntervalTime())) {
            intervaltime = Long.parseLong(myTrack.getIntervalTime());
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            long endtime2 = 0;
            try {
                endtime2 = formatter.parse(endtime).getTime();
                long starttime2 = formatter.parse(starttime).getTime();
                intervaltime = endtime2 - starttime2;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        holder.time.setText("用时：" + DateUtils.formatTime(intervaltime));
        // Mode "0" shows what the track record already holds; the other branch rebuilds the
        // addresses from local points and hides distance and the location icon.
        if("0".equals(type)){
            holder.distance.setVisibility(View.VISIBLE);
            holder.iv_dingwei.setVisibility(View.VISIBLE);
            holder.distance.setText("距离：" + myTrack.getDistance() + "m");
            holder.qidian.setText("起点：" + myTrack.getStartAddress());
            holder.zhongdian.setText("终点：" + myTrack.getEndAddress());
        }else{
            holder.distance.setVisibility(View.GONE);
            holder.iv_dingwei.setVisibility(View.GONE);
            try {
                // Loads all stored points whose nowtime falls between the track's start and end
                // strings; the first and last of the result are used as the route's endpoints.
                List<Point> points = MyApp.dbUtils.findAll(Selector.from(Point.class).
                        where("nowtime", ">=", starttime).and("nowtime", "<=", endtime));
                if (points.size() > 0) {
                    String startpoint = points.get(0).getLocation();
                    String endpoint = points.get(points.size() - 1).getLocation();
                    if (startpoint != null && endpoint != null) {
                        // Reverse geocoding needs the network, so offline rows and rows without
                        // locations fall back to the "未知" labels.
                        if (NetUtils.isNetworkConnected(context)) {
                            GaoDeTrackUtil.getAddressInfo(context, startpoint, holder.qidian, 1);
                            GaoDeTrackUtil.getAddressInfo(context, endpoint, holder.zhongdian, 2);
                        } else {
                            holder.qidian.setText("起点：未知");
                            holder.zhongdian.setText("终点：未知");
                        }
                    } else {
                        holder.qidian.setText("起点：未知");
                        holder.zhongdian.setText("终点：未知");
                    }
                } else {
                    holder.qidian.setText("起点：未知");
                    holder.zhongdian.setText("终点：未知");
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
        // The listener is cleared in other modes so a recycled row from mode "0" does not keep
        // opening the map.
        if("0".equals(type)){
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HistoryTrackMapActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("trid", myTrack.getTrid());
                    intent.putExtra("key", myTrack.getWebkey());
                    intent.putExtra("sid", myTrack.getSid());
                    intent.putExtra("tid", myTrack.getTid());
                    // Label texts are read when the row is tapped, not when it is bound, so they
                    // carry whatever the row shows at that moment.
                    intent.putExtra("startAddress", holder.qidian.getText() + "");
                    intent.putExtra("endAddress", holder.zhongdian.getText() + "");
                    intent.putExtra("juli", holder.distance.getText() + "");
                    intent.putExtra("time", holder.mTopTime.getText() + "");
                    intent.putExtra("yongshi", holder.time.getText() + "");
                    context.startActivity(intent);
                }
            });
        } else {
            convertView.setOnClickListener(null);
        }
        // Attached in every mode, though the button is only made visible for type "1".
        holder.upload.setOnClickListener(view -> {
            if (NetUtils.isNetworkConnected(context)) {
                // An empty saved token triggers a token request first, and the upload runs only
                // after a code 200 reply has stored the new token. The casts to Activity require
                // the context to be an Activity, or they throw ClassCastException.
                if (TextUtils.isEmpty(SharePreferenceUtils.getInstance(context).gettempMidengToken2())){
                    NetUtils.getInstance().getDataAsynFromNet(context, Constant.BASE_URL + Constant.GET_GENERATE_TOKEN, new NetUtils.MyNetCall() {
                        @Override
                        public void success(Call call, Response response) throws IOException {
                            String trianDataStr = Objects.requireNonNull(response.body()).string();
                            LogUtil.i(trianDataStr);

                            try {
                                JSONObject object = new JSONObject(trianDataStr);
                                if (object.optInt("code") == 200) {
                                    String result = object.optString("result");
                                    SharePreferenceUtils.getInstance(context).settempMidengToken2(result);
                                    ((Activity)context).runOnUiThread(()->{
                                        GaoDeTrackUtil.createTrack(context, myTrack.getStartTime(),
                                                handler, flag);
                                    });

                                }else{
                                    ((Activity)context).runOnUiThread(()->{
                                        Toast.makeText(context, object.optString("message"), Toast.LENGTH_LONG).show();
                                    });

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
                    // A token is already saved, so the upload starts straight away on the click
                    // thread.
                    GaoDeTrackUtil.createTrack(context, myTrack.getStartTime(),
                            handler, flag);
                }

            }else{
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "暂无网络,请联网后再上传!", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views; the same holder is kept on the view as its tag for reuse.
     */
    static class ViewHolder {
        TextView mTopTime, qidian, zhongdian,time;
        TextView distance;
        LinearLayout upload;
        ImageView iv_dingwei,jinru;
    }
}
