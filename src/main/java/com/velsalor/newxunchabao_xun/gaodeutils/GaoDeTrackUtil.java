/*
 * Runs two separate location subscriptions held in static fields. One is a one-shot lookup that
 * writes the latest coordinates and address to preferences and a TextView. The other repeats while
 * a track is recorded, turning every fix into a saved Point. Uploading a recorded track is a chain
 * of asynchronous calls (createTrack, then TRACE_ADD, then uploadPoints, then saveTrack), where
 * each step starts the next only on success and any failure ends in uploadFailed. The chain needs
 * a terminal id, either on the MyTrack row or stored earlier by createTerminalId, plus the
 * one-time token that saveTrack spends; the caller's Handler learns the outcome through messages
 * 777 and 888.
 */
package com.velsalor.newxunchabao_xun.gaodeutils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.entity.MyTrack;
import com.velsalor.newxunchabao_xun.entity.Point;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Location and track helper. Fixes come from Android's LocationManager (GPS and network
 * providers); addresses from the Geocoder, or the coordinates when none is found. Tracks go to
 * the track service (terminal / trace / point calls, the same service SEARCH_TRACK reads) and are
 * then registered with the app server so the history lists show them.
 */
public class GaoDeTrackUtil {
    //轨迹服务
    private static final String TERMINAL_LIST = "/track/terminal/list";
    private static final String TERMINAL_ADD = "/track/terminal/add";
    /**
     * TRACE_ADD must succeed before POINT_UPLOAD runs, because its reply supplies the trid that
     * the point upload sends.
     */
    private static final String TRACE_ADD = "/track/trace/add";
    private static final String POINT_UPLOAD = "/track/point/upload";
    //轨迹上传到业务服务器
    private static final String SAVE_TRACK = "/app/report/track/add";
    /**
     * Chosen when flag equals "核查" exactly; any other flag, null included, goes to SAVE_TRACK.
     */
    private static final String SAVE_TRACK_HECHA = "/app/verification/track/add";

    /**
     * WEB_KEY and SERVICE_ID are sent as key and sid on every track-service call. They are also
     * written onto the track row, from which uploadPoints and saveTrack read them back.
     */
    private static final String WEB_KEY = "YOUR_AMAP_WEB_KEY";
    private static final String SERVICE_ID = "543298";
    /**
     * Track-service replies count as success only when errcode equals this. optInt turns a missing
     * errcode into 0, which fails.
     */
    private static final int SUCCESS = 10000;
    /**
     * Minimum time between recording updates, in milliseconds, per provider. With a minimum
     * distance of 0, GPS and network can each deliver about one fix every 5 seconds, so up to two
     * Point rows are saved per interval.
     */
    private static final long TRACK_INTERVAL = 5000;

    /**
     * trackManager and trackListener belong to the recording subscription, and addressListener to
     * the pending address lookup. Each init method removes its old listener first, so at most one
     * of each is registered.
     */
    private static LocationManager trackManager;
    private static LocationListener trackListener;
    private static LocationListener addressListener;

    /**
     * One fix for the screens' address line: stores latitude, longitude and the address in the
     * preferences and shows the address in the view.
     */
    public static void initGaoDeMap(TextView textView, Context context) {
        // The listener and the thread below keep only the application context, not the caller's.
        final Context appContext = context.getApplicationContext();
        final LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        // A second call made before the first fix arrives cancels the first lookup, so the first
        // TextView is never filled.
        if (addressListener != null) {
            manager.removeUpdates(addressListener);
            addressListener = null;
        }
        List<String> providers = locationProviders(manager);
        // With neither a GPS nor a network provider on the device, the view shows 定位失败 and nothing
        // is written to preferences.
        if (providers.isEmpty()) {
            textView.post(() -> textView.setText("定位失败"));
            return;
        }
        // Picks the newest cached fix across the providers by its time.
        Location last = null;
        for (String provider : providers) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        // A cached fix younger than 60 * 1000 ms is used without a live request: one 45 s old is
        // shown at once, while one 90 s old, or no fix at all, falls through to the listener.
        if (last != null && System.currentTimeMillis() - last.getTime() < 60 * 1000) {
            showAddress(appContext, last, textView);
            return;
        }
        final LocationListener listener = new SimpleLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The listener unregisters from every provider on its first fix, so only the first
                // fix from either provider fills the view.
                manager.removeUpdates(this);
                if (addressListener == this) {
                    addressListener = null;
                }
                showAddress(appContext, location, textView);
            }
        };
        addressListener = listener;
        // If the view leaves the window before any fix arrives, the updates are cancelled and the
        // lookup stops.
        textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                manager.removeUpdates(listener);
                if (addressListener == listener) {
                    addressListener = null;
                }
            }
        });
        // Updates are delivered on the main looper, so showAddress starts its own thread for the
        // blocking geocoder call.
        for (String provider : providers) {
            manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        }
    }

    /**
     * Continuous fixes while a track is recorded: every fix becomes a Point row (time in the same
     * "yyyy-MM-dd HH:mm:ss" text as MyTrack.startTime) and the latest one is kept in the
     * preferences.
     */
    public static void initLocation(Context context) {
        // Stopping first keeps a repeated call from leaving an older listener behind, which would
        // save every fix twice.
        stopLocation();
        final Context appContext = context.getApplicationContext();
        trackManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        trackListener = new SimpleLocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each fix also updates the stored coordinates, so other screens read the
                // recording's latest position.
                saveCoordinate(appContext, location);
                Point point = new Point();
                // Point.location is "longitude,latitude". getAddressInfo and saveTrack split it on
                // the comma and read index 1 as latitude; for example, "116.4,39.9" gives latitude
                // 39.9.
                point.setLocation(location.getLongitude() + "," + location.getLatitude());
                // The time is fixed-width text with the largest unit first, so createTrack's
                // string comparisons against startTime and endTime order points correctly down to
                // the second.
                point.setNowtime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(System.currentTimeMillis()));
                try {
                    // A point is saved on the main thread for each fix; a DbException is only
                    // printed, and that point is lost.
                    MyApp.dbUtils.save(point);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        };
        for (String provider : locationProviders(trackManager)) {
            trackManager.requestLocationUpdates(provider, TRACK_INTERVAL, 0, trackListener, Looper.getMainLooper());
        }
    }

    /**
     * trackManager is kept, and setting trackListener to null makes a second call do nothing.
     */
    public static void stopLocation() {
        if (trackManager != null && trackListener != null) {
            trackManager.removeUpdates(trackListener);
        }
        trackListener = null;
    }

    /**
     * Shows "起点：address" (which 1) or "终点：address" (which 2) for a "lng,lat" location.
     */
    public static void getAddressInfo(Context context, String location, TextView textView, int which) {
        final Context appContext = context.getApplicationContext();
        // A which of 1 gives 起点：; every other value gives 终点：.
        final String prefix = which == 1 ? "起点：" : "终点：";
        textView.setTag(location);
        // getAddress blocks, so it runs on a new thread and its result returns through
        // textView.post.
        new Thread(() -> {
            // Index 1 is latitude and index 0 longitude, matching the order in which
            // Point.location is written.
            String[] lngLat = location.split(",");
            String address = getAddress(appContext, Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]));
            textView.post(() -> {
                // A recycled row may show another track by now.
                if (location.equals(textView.getTag())) {
                    textView.setText(prefix + address);
                }
            });
        }).start();
    }

    /**
     * After login: looks up the terminal named after the phone in the track service, creates it
     * when missing, and keeps its tid as terminalId.
     */
    public static void createTerminalId(Context context, String phone) {
        final Context appContext = context.getApplicationContext();
        // The ConcurrentSkipListMap keeps the parameters sorted by key. The same map is sent again
        // to TERMINAL_ADD, so both calls carry identical key, sid and name.
        Map<String, String> params = new ConcurrentSkipListMap<>();
        params.put("key", WEB_KEY);
        params.put("sid", SERVICE_ID);
        params.put("name", phone);
        NetUtils.getInstance().postDataAsynToNet(2, appContext, Constant.BASE_URL + TERMINAL_LIST, params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = Objects.requireNonNull(response.body()).string();
                LogUtil.i(string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    JSONObject data = jsonObject.optJSONObject("data");
                    JSONArray results = data == null ? null : data.optJSONArray("results");
                    // Uses the first result's tid when errcode is SUCCESS and results is
                    // non-empty. An error code, missing data or an empty list all lead to creating
                    // the terminal, while a failed list request adds nothing.
                    if (jsonObject.optInt("errcode") == SUCCESS && results != null && results.length() > 0) {
                        SharePreferenceUtils.getInstance(appContext).setterminalId(results.getJSONObject(0).optString("tid"));
                    } else {
                        NetUtils.getInstance().postDataAsynToNet(2, appContext, Constant.BASE_URL + TERMINAL_ADD, params, new NetUtils.MyNetCall() {
                            @Override
                            public void success(Call call, Response response) throws IOException {
                                String string = Objects.requireNonNull(response.body()).string();
                                LogUtil.i(string);
                                try {
                                    JSONObject jsonObject = new JSONObject(string);
                                    // A reply that is not SUCCESS leaves the stored terminalId
                                    // unchanged. A SUCCESS reply without data throws
                                    // JSONException, which is only printed.
                                    if (jsonObject.optInt("errcode") == SUCCESS) {
                                        SharePreferenceUtils.getInstance(appContext).setterminalId(jsonObject.getJSONObject("data").optString("tid"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failed(Call call, IOException e) {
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
                e.printStackTrace();
            }
        });
    }

    /**
     * Uploads the local MyTrack that started at startTime: its Point rows go to the track service
     * as a new trace, then the trace is registered with the app server (flag "核查" → the
     * verification list, otherwise the report list). The row then becomes "已上传" and the handler
     * gets 777; a track without points gets 888 with the row under "myTrack"; a failure marks the
     * row "上传失败" and also sends 777.
     */
    public static void createTrack(Context context, String startTime, Handler handler, String flag) {
        final Context appContext = context.getApplicationContext();
        MyTrack track;
        List<Point> points;
        try {
            // Finds the row whose startTime text matches exactly, taking the first if several do.
            // With no match the method returns without sending any message, so the caller gets
            // neither 777 nor 888.
            track = MyApp.dbUtils.findFirst(Selector.from(MyTrack.class).where("startTime", "=", startTime));
            if (track == null) {
                return;
            }
            // Points are chosen only by a time between startTime and endTime inclusive, so every
            // Point row in that window is included, whichever recording saved it.
            points = MyApp.dbUtils.findAll(Selector.from(Point.class)
                    .where("nowtime", ">=", track.getStartTime()).and("nowtime", "<=", track.getEndTime()));
        } catch (DbException e) {
            e.printStackTrace();
            return;
        }
        // With no points, nothing is uploaded and uploadType is left as it was; the row goes back
        // under "myTrack" with message 888.
        if (points == null || points.isEmpty()) {
            Message message = handler.obtainMessage(888);
            Bundle bundle = new Bundle();
            bundle.putSerializable("myTrack", track);
            message.setData(bundle);
            handler.sendMessage(message);
            return;
        }
        String tid = track.getTid();
        // The row's tid counts only when it is neither empty nor the text "null". Otherwise the
        // stored terminalId is used, and without either the upload fails.
        if (TextUtils.isEmpty(tid) || "null".equals(tid)) {
            tid = SharePreferenceUtils.getInstance(appContext).getterminalId();
        }
        if (TextUtils.isEmpty(tid) || "null".equals(tid)) {
            uploadFailed(appContext, track, handler, "未获取到轨迹终端");
            return;
        }
        // The trace goes to the service that holds the terminal (createTerminalId), whatever
        // service id and key the caller stored on the row.
        track.setTid(tid);
        track.setWebkey(WEB_KEY);
        track.setSid(SERVICE_ID);

        Map<String, String> params = new ConcurrentSkipListMap<>();
        params.put("key", WEB_KEY);
        params.put("sid", SERVICE_ID);
        params.put("tid", tid);
        NetUtils.getInstance().postDataAsynToNet(2, appContext, Constant.BASE_URL + TRACE_ADD, params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = Objects.requireNonNull(response.body()).string();
                LogUtil.i(string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // The trid is kept on the in-memory track and reaches the database only with
                    // the final update in saveTrack or uploadFailed.
                    if (jsonObject.optInt("errcode") == SUCCESS) {
                        track.setTrid(jsonObject.getJSONObject("data").optString("trid"));
                        uploadPoints(appContext, track, points, handler, flag);
                    } else {
                        uploadFailed(appContext, track, handler, jsonObject.optString("errmsg"));
                    }
                } catch (JSONException e) {
                    uploadFailed(appContext, track, handler, e.getMessage());
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                uploadFailed(appContext, track, handler, e.getMessage());
            }
        });
    }

    private static void uploadPoints(Context context, MyTrack track, List<Point> points, Handler handler, String flag) {
        // Each point's time text is parsed back to epoch milliseconds for locatetime. A time that
        // fails to parse leaves locatetime out of that item, but its location is still sent.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        List<Map<String, Object>> pointList = new ArrayList<>();
        for (Point point : points) {
            Map<String, Object> item = new HashMap<>();
            item.put("location", point.getLocation());
            try {
                item.put("locatetime", Objects.requireNonNull(format.parse(point.getNowtime())).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            pointList.add(item);
        }
        Map<String, String> params = new ConcurrentSkipListMap<>();
        // These are the values createTrack just wrote on the row, so they match WEB_KEY,
        // SERVICE_ID and the chosen terminal.
        params.put("key", track.getWebkey());
        params.put("sid", track.getSid());
        params.put("tid", track.getTid());
        params.put("trid", track.getTrid());
        // points is sent as one JSON array of {location, locatetime} objects.
        params.put("points", JSON.toJSONString(pointList));
        NetUtils.getInstance().postDataAsynToNet(2, context, Constant.BASE_URL + POINT_UPLOAD, params, new NetUtils.MyNetCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String string = Objects.requireNonNull(response.body()).string();
                LogUtil.i(string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    if (jsonObject.optInt("errcode") == SUCCESS) {
                        saveTrack(context, track, points, handler, flag);
                    } else {
                        uploadFailed(context, track, handler, jsonObject.optString("errmsg"));
                    }
                } catch (JSONException e) {
                    uploadFailed(context, track, handler, e.getMessage());
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                uploadFailed(context, track, handler, e.getMessage());
            }
        });
    }

    /**
     * Runs on the network thread, so the geocoder lookups for the two ends may block here.
     */
    private static void saveTrack(Context context, MyTrack track, List<Point> points, Handler handler, String flag) {
        // Distance sums the metres from Location.distanceBetween between consecutive points in
        // list order. A single point gives 0; legs of 100.4 m and 149.3 m give 249.7, which
        // Math.round stores as "250".
        double distance = 0;
        float[] result = new float[1];
        for (int i = 1; i < points.size(); i++) {
            String[] a = points.get(i - 1).getLocation().split(",");
            String[] b = points.get(i).getLocation().split(",");
            Location.distanceBetween(Double.parseDouble(a[1]), Double.parseDouble(a[0]),
                    Double.parseDouble(b[1]), Double.parseDouble(b[0]), result);
            distance += result[0];
        }
        // The first and last points of the list are geocoded for the start and end places; without
        // a geocoder result these become coordinate text.
        String[] start = points.get(0).getLocation().split(",");
        String[] end = points.get(points.size() - 1).getLocation().split(",");
        track.setStartAddress(getAddress(context, Double.parseDouble(start[1]), Double.parseDouble(start[0])));
        track.setEndAddress(getAddress(context, Double.parseDouble(end[1]), Double.parseDouble(end[0])));
        track.setDistance(String.valueOf(Math.round(distance)));

        // A HashMap, because some of these may be null; fastjson leaves null values out.
        Map<String, String> params = new HashMap<>();
        params.put("projectId", track.getProjectId());
        params.put("subProjectId", track.getSub_project_id());
        params.put("taskId", track.getTaskId());
        params.put("key", track.getWebkey());
        params.put("sid", track.getSid());
        params.put("tid", track.getTid());
        params.put("trId", track.getTrid());
        params.put("startTime", track.getStartTime());
        params.put("endTime", track.getEndTime());
        params.put("intervalTime", track.getIntervalTime());
        params.put("startPlace", track.getStartAddress());
        params.put("endPlace", track.getEndAddress());
        params.put("distance", track.getDistance());
        String url = Constant.BASE_URL + ("核查".equals(flag) ? SAVE_TRACK_HECHA : SAVE_TRACK);
        // The one-time token was fetched before this upload started; it is spent here.
        String token = SharePreferenceUtils.getInstance(context).gettempMidengToken2();
        // The token is cleared before the request is sent, so it is not reused whatever the
        // outcome.
        SharePreferenceUtils.getInstance(context).settempMidengToken2("");
        try {
            // post2 can also throw IOException before any callback runs; the catch below sends
            // that into the same failure path.
            NetUtils.getInstance().post2(context, token, url, JSON.toJSONString(params), new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String string = Objects.requireNonNull(response.body()).string();
                    LogUtil.i(string);
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        // Success here is code 200; any other code puts the reply's message text
                        // into the failure toast.
                        if (jsonObject.optInt("code") == 200) {
                            track.setUploadType("已上传");
                            try {
                                // The update writes the whole track, so the tid, trid, addresses
                                // and distance set earlier are saved along with the new state.
                                MyApp.dbUtils.update(track);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(777);
                        } else {
                            uploadFailed(context, track, handler, jsonObject.optString("message"));
                        }
                    } catch (JSONException e) {
                        uploadFailed(context, track, handler, e.getMessage());
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    uploadFailed(context, track, handler, e.getMessage());
                }
            });
        } catch (IOException e) {
            uploadFailed(context, track, handler, e.getMessage());
        }
    }

    private static void uploadFailed(Context context, MyTrack track, Handler handler, String message) {
        // Whichever step failed, the row is marked 上传失败 and saved with any tid or trid already
        // set.
        track.setUploadType("上传失败");
        try {
            MyApp.dbUtils.update(track);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The toast is posted through the handler because this method may be called on the network
        // thread.
        handler.post(() -> Toast.makeText(context, "轨迹上传失败:" + message, Toast.LENGTH_LONG).show());
        // Success and failure both send 777, so the receiver can tell them apart only by reloading
        // the row's uploadType.
        handler.sendEmptyMessage(777);
    }

    private static void showAddress(Context context, Location location, TextView textView) {
        // Coordinates are stored at once on the calling thread; the address follows later from the
        // background thread.
        saveCoordinate(context, location);
        new Thread(() -> {
            String address = getAddress(context, location.getLatitude(), location.getLongitude());
            // The address, or coordinate text when none is found, is stored before the view is
            // updated.
            SharePreferenceUtils.getInstance(context).settempGaodeAddres(address);
            textView.post(() -> textView.setText(address));
        }).start();
    }

    private static void saveCoordinate(Context context, Location location) {
        SharePreferenceUtils.getInstance(context).settemplatitude(String.valueOf(location.getLatitude()));
        SharePreferenceUtils.getInstance(context).settemplongitude(String.valueOf(location.getLongitude()));
    }

    /**
     * Blocking reverse geocoding; without a geocoder result the coordinates themselves are the
     * label.
     */
    private static String getAddress(Context context, double latitude, double longitude) {
        if (Geocoder.isPresent()) {
            try {
                // Asks for a single result in the Chinese locale; a network or bad-coordinate
                // error is printed, and the method falls back to coordinates.
                List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(latitude, longitude, 1);
                if (addresses != null && !addresses.isEmpty() && !TextUtils.isEmpty(addresses.get(0).getAddressLine(0))) {
                    return addresses.get(0).getAddressLine(0);
                }
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // The fallback is "latitude,longitude" with six decimals, the reverse of Point.location's
        // order; for example, 39.9 and 116.4 give "39.900000,116.400000". Locale.US keeps the
        // decimal separator a dot.
        return String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
    }

    /**
     * GPS and network providers this app may use, enabled or not (a provider switched on later
     * starts delivering).
     */
    private static List<String> locationProviders(LocationManager manager) {
        List<String> providers = new ArrayList<>();
        // getProviders(false) also lists disabled providers. Only GPS and network are kept, so the
        // passive provider and any others are never requested.
        for (String provider : manager.getProviders(false)) {
            if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                providers.add(provider);
            }
        }
        return providers;
    }

    /**
     * Gives empty status and provider callbacks, so each listener here defines only
     * onLocationChanged.
     */
    private abstract static class SimpleLocationListener implements LocationListener {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
