/*
 * Shows one recorded track on a map and can replay it as a moving marker. onCreate starts a worker
 * thread that requests the track page by page. Each request is posted to the UI thread through
 * getData, and the worker waits on a shared lock until the response callback notifies it. Every
 * branch of the callback, including failures and parse errors, must notify, or the worker stays
 * blocked. Once the collected points reach the reported count, the callback draws the polyline and
 * the start and end markers. Play and pause clicks then drive startMove, which animates a marker
 * along the stored points.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.utils.ActivityUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryTrackMapActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.mapview)
    MapView mapview;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.iv_bofang)
    ImageView ivBofang;
    @BindView(R.id.time1)
    TextView time1;
    @BindView(R.id.qidian)
    TextView qidian;
    @BindView(R.id.zhongdian)
    TextView zhongdian;
    @BindView(R.id.time2)
    TextView time2;
    @BindView(R.id.distance)
    TextView distance;
    private AMap aMap;

    /**
     * Filled from response callbacks and read by the worker loop and by startMove, so it holds the
     * points of all pages fetched so far, in page order.
     */
    private final List<LatLng> latLngList = new ArrayList<>();
    /**
     * Next page number to request, starting at 1 and advanced only by the worker thread.
     */
    private int page = 1;
    /**
     * Point total reported by the server; the worker loop stops once the list reaches it.
     */
    private int totalNum = 0;

    private String trid;
    private String sid;
    private String key;
    private String tid;
    /**
     * True while the marker is moving; it decides whether a tap on the play view starts or pauses.
     */
    private boolean isRunning = false;

    /**
     * Static, so the lock is shared by every instance of this activity, not just the current one.
     */
    private static Object lock = new Object();//创建锁

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_track_map);
        ButterKnife.bind(this);
        ActivityUtil.getInstance().addActivity(this);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        mapview.onCreate(savedInstanceState);
        initView();
        // Fetches one page per pass. For example, with 2500 points and pages of 999, passes 1 to 3
        // return 999, 999 and 502 points, the list reaches 2500 and the loop ends.
        new Thread(() -> {
            do {
                int before = latLngList.size();
                // The lock is held from before the request is posted until wait releases it, and
                // the callback must take the same lock to notify, so its notify cannot arrive
                // before this thread waits.
                synchronized (lock) {
                    final int current = page;
                    page++;
                    // current is captured before page is incremented, so each posted request gets
                    // its own page number.
                    runOnUiThread(() -> getData(current));
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Stops when a pass adds no points, covering failures, error codes and empty pages
                // where totalNum would never be reached.
                if (latLngList.size() == before) {
                    break;
                }
            } while (latLngList.size() < totalNum);
        }).start();
    }

    /**
     * 初始化AMap对象
     */
    private void initView() {
        if (aMap == null) {
            aMap = mapview.getMap();
        }
        // All values come from intent extras; a missing extra yields null, which setText shows as
        // empty text.
        String juli = getIntent().getStringExtra("juli");
        String startAddress = getIntent().getStringExtra("startAddress");
        String endAddress = getIntent().getStringExtra("endAddress");
        trid = getIntent().getStringExtra("trid");
        sid = getIntent().getStringExtra("sid");
        key = getIntent().getStringExtra("key");
        tid = getIntent().getStringExtra("tid");
        String stime = getIntent().getStringExtra("time");
        String etime = getIntent().getStringExtra("yongshi");
        time1.setText(stime);
        time2.setText(etime);
        qidian.setText(startAddress);
        zhongdian.setText(endAddress);
        distance.setText(juli);
    }

    private void getData(int page) {
        // Sorted map, so the parameters are iterated in key order.
        Map<String, String> params2 = new ConcurrentSkipListMap<>();
        params2.put("key", key); //您的key
        params2.put("sid", sid);    //终端sid
        params2.put("tid", tid);    //终端tid
        params2.put("trid", trid);    //轨迹id
        params2.put("page", page + "");
        // Requests up to 999 points per page, which sets how many passes the worker needs.
        params2.put("pagesize", "999");
        params2.put("correction", "denoise=1,mapmatch=0,attribute=0,threshold=0,mode=driving");

        NetUtils.getInstance().postDataAsynToNet(2, this, Constant.SEARCH_TRACK, params2, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read as a string once; reading it again would not return the same
                // content.
                String string = Objects.requireNonNull(response.body()).string();
                Log.i("111111111111", string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int errcode = jsonObject.optInt("errcode");
                    // Only errcode 10000 takes the parsing path; any other value shows errmsg and
                    // ends the worker loop.
                    if (errcode == 10000) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            JSONArray tracks = data.optJSONArray("tracks");
                            if (tracks != null && tracks.length() > 0) {
                                JSONObject jsonObject1 = (JSONObject) tracks.get(0);
                                // Overwritten by every page, so the loop compares against the
                                // count from the latest response.
                                totalNum = jsonObject1.optInt("counts");
                                JSONArray points = jsonObject1.optJSONArray("points");
                                if (points != null && points.length() > 0) {
                                    for (int i = 0; i < points.length(); i++) {
                                        JSONObject jsonObject2 = (JSONObject) points.get(i);
                                        String location = jsonObject2.optString("location");
                                        String[] split = location.split(",");
                                        // Each location is "longitude,latitude", while LatLng
                                        // takes latitude first; for "116.39,39.90" this builds
                                        // LatLng(39.90, 116.39).
                                        LatLng latLng = new LatLng(Double.parseDouble(split[1]), Double.parseDouble(split[0]));
                                        latLngList.add(latLng);
                                    }
                                    // Notifies only after this page's points are added, so the
                                    // worker sees the new list size when it rechecks its loop.
                                    synchronized (lock) {
                                        lock.notify();//唤醒进程
                                    }
                                    // Drawing waits until the last page arrives, so the polyline
                                    // is added once, with every point.
                                    if (latLngList.size() == totalNum) {
                                        JSONObject startPoint = jsonObject1.optJSONObject("startPoint");
                                        String startPointLocation = startPoint.optString("location");
                                        String[] split1 = startPointLocation.split(",");
                                        LatLng startLatLng = new LatLng(Double.parseDouble(split1[1]), Double.parseDouble(split1[0]));
                                        JSONObject endPoint = jsonObject1.optJSONObject("endPoint");
                                        String endPointLocation = endPoint.optString("location");
                                        String[] split2 = endPointLocation.split(",");
                                        LatLng endLatLng = new LatLng(Double.parseDouble(split2[1]), Double.parseDouble(split2[0]));
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 标准地图
                                                // With more than two points the camera fits a box
                                                // around the first and second-to-last points with 40
                                                // pixels of padding; otherwise it centres on the
                                                // first point at zoom 16.
                                                if (latLngList.size() > 2) {
                                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                                    builder.include(latLngList.get(0));
                                                    builder.include(latLngList.get(latLngList.size() - 2));
                                                    aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 40));
                                                } else {
                                                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngList.get(0), 16));
                                                }
                                                PolylineOptions polylineOptions = new PolylineOptions().addAll(latLngList)
                                                        .color(Color.rgb(9, 129, 240)).width(10f);
                                                // Setting mPolyline marks the track as loaded, which
                                                // startMove checks before animating.
                                                mPolyline = aMap.addPolyline(polylineOptions);
                                                aMap.addMarker(new MarkerOptions().position(startLatLng).title("起点").icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon12))));
                                                aMap.addMarker(new MarkerOptions().position(endLatLng).title("终点").icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon11))));
                                            }
                                        });
                                    }
                                } else {
                                    // An empty points array still notifies, so the worker wakes,
                                    // finds no new points and stops.
                                    synchronized (lock) {
                                        lock.notify();//唤醒进程
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "暂未查到轨迹点", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } else {
                                synchronized (lock) {
                                    lock.notify();//唤醒进程
                                }
                            }
                        } else {
                            synchronized (lock) {
                                lock.notify();//唤醒进程
                            }
                        }
                    } else {
                        synchronized (lock) {
                            lock.notify();//唤醒进程
                        }
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), jsonObject.optString("errmsg"), Toast.LENGTH_LONG).show());
                    }
                } catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    synchronized (lock) {
                        lock.notify();//唤醒进程
                    }
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                // Network failures notify as well; the worker then sees no new points and stops.
                synchronized (lock) {
                    lock.notify();//唤醒进程
                }
                runOnUiThread(() -> Toast.makeText(getApplicationContext(), "" + e.toString(), Toast.LENGTH_LONG).show());
            }
        });
    }

    /**
     * State for playback; smoothMarker is created once and reused across play and pause cycles.
     */
    private Marker marker1;
    private Polyline mPolyline;
    private MovingPointOverlay smoothMarker;
    /**
     * Position where the last pause stopped, or null to start from the first point.
     */
    private LatLng drivePoint = null;
    // 开始移动
    private void startMove() {
        // Without a drawn polyline the track has not finished loading, so nothing is animated.
        if (mPolyline == null) {
            Toast.makeText(this, "请先设置路线", Toast.LENGTH_SHORT).show();
            return;
        }
        List<LatLng> latLngList = this.latLngList;//轨迹的坐标点串
        // Reframes the camera with the same rule used when the track was first drawn.
        if (latLngList != null && latLngList.size() > 2) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(latLngList.get(0));
            builder.include(latLngList.get(latLngList.size() - 2));
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 40));
        } else {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngList.get(0), 16));
        }
        // The moving marker and its overlay are created on the first play only.
        if (smoothMarker == null) {
            marker1 = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher)));
            smoothMarker = new MovingPointOverlay(aMap, marker1);
        }

        if (drivePoint == null) {
            drivePoint = latLngList.get(0);
        }
        // On resume, finds the track point nearest to the paused position; pair.first is that
        // point's index.
        Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(latLngList, drivePoint);
        // Overwrites that point in the stored list with the paused position, so playback resumes
        // from exactly where it stopped.
        latLngList.set(pair.first, drivePoint);
        // subList is a view of the stored list, so the overlay plays from the resume index to the
        // last point.
        List<LatLng> subList = latLngList.subList(pair.first, latLngList.size());

        smoothMarker.setPoints(subList);
        // Sets the whole remaining path to play over 5 units of the overlay's duration, however
        // many points remain.
        smoothMarker.setTotalDuration(5);
        smoothMarker.startSmoothMove();
        // A remaining distance of 0 means the end was reached; resetting drivePoint makes the next
        // play start from the first point.
        smoothMarker.setMoveListener(distance -> {
            // 到达终点
            if (distance == 0) {
                isRunning = false;
                ivBofang.setImageResource(R.mipmap.bofang);
                drivePoint = null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The moving overlay is destroyed before the map view it draws on.
        if (smoothMarker != null) {
            smoothMarker.destroy();
        }
        if (null != mapview) {
            mapview.onDestroy();
        }

    }

    @OnClick({R.id.back, R.id.iv_bofang})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_bofang:
                // Starting swaps the icon to the pause image; pausing saves the marker position
                // for startMove to resume from.
                if (!isRunning) {
                    startMove();
                    ivBofang.setImageResource(R.mipmap.zanting);
                } else {
                    if (smoothMarker != null) {
                        smoothMarker.stopMove();
                        drivePoint = smoothMarker.getPosition();
                        ivBofang.setImageResource(R.mipmap.bofang);
                    }
                }
                // Toggled after either branch, so the flag always reflects the action just taken.
                isRunning = !isRunning;
                break;
        }
    }
}
