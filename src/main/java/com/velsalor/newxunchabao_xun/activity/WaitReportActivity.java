/*
 * Shows a task's locally stored report records in one of two modes and lets the user re-upload
 * their media or edit one record's sign-in details. Mode 0 lists records that are not yet reported
 * or failed; mode 1 lists records reported but whose picture/audio upload has not succeeded. All
 * of these go through mHandler, which is also handed to the list adapter, the picture grid adapter
 * and the upload helper: the popup editor opens on 5, a picture is removed on 10, the list reloads
 * on 33, location lookup is queued on 302, and upload results return on 2 and 3. The popup keeps
 * the edited record in the static updateInfo and its views in fields that onActivityResult later
 * fills. The popup must therefore have been opened before picture, area, data index or address
 * results arrive.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.MyViews.MyGridView;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.MyGridViewAdapter;
import com.velsalor.newxunchabao_xun.adapter.WaitReportAdapter;
import com.velsalor.newxunchabao_xun.aliyun.AliyunUtils;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.entity.AreaInfo;
import com.velsalor.newxunchabao_xun.entity.DataIndexInfo;
import com.velsalor.newxunchabao_xun.entity.PictureInfo;
import com.velsalor.newxunchabao_xun.entity.ProjectConfig;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
import com.velsalor.newxunchabao_xun.gaodeutils.GaoDeTrackUtil;
import com.velsalor.newxunchabao_xun.gaodeutils.GaodeMapActivity;
import com.velsalor.newxunchabao_xun.lister.PopupDismissListener;
import com.velsalor.newxunchabao_xun.utils.FileUtils;
import com.velsalor.newxunchabao_xun.utils.ImageUtil;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;
import com.velsalor.newxunchabao_xun.utils.ThreadUtil;
import com.velsalor.newxunchabao_xun.utils.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class WaitReportActivity extends BaseActivity {

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.radiogroup)
    RadioGroup radiogroup;
    @BindView(R.id.text_tip)
    TextView textTip;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.tv_upload)
    TextView tvUpload;
    @BindView(R.id.title)
    TextView title;
    /**
     * Comes from the "taskId" intent extra and filters every record query; when it is null, init
     * loads nothing.
     */
    private String taskId;
    private WaitReportAdapter adapter;
    private List<UpdateInfo> updateInfoList;
    /**
     * These four flags start at 1, meaning the section is shown in the popup. Message 5 overwrites
     * them only when a cached project config exists, so a record without config keeps the previous
     * record's values.
     */
    private int isWatermark = 1;//是否水印
    private int isSignIn = 1;   //是否签到
    private int hasDataIndex = 1;//是否有数据指标
    private int hasArea = 1;    //是否有区域
    /**
     * Parsed from the cache on message 5 and passed to QuestionnaireActivity; like the flags, it
     * is left unchanged when no config is cached.
     */
    private ProjectConfig projectConfig;//工程配置的json
    /**
     * The record being edited in the popup. Popup edits and activity results change this object in
     * memory; nothing here writes those edits back to the database.
     */
    public static UpdateInfo updateInfo;
    private MyGridView myGridView;
    private MyGridViewAdapter myGridViewAdapter;
    /**
     * Local paths of the record's sign-in pictures, in grid order. The grid cell at index size()
     * is the add tile, so positions 0..size()-1 map straight into this list.
     */
    private final List<String> pictureList = new ArrayList<>();
    /**
     * Reused buffer for the picker: it is cleared before each picker launch and refilled from the
     * picker result.
     */
    private final ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();
    private TextView tvArea;
    private TextView tv_address;
    private RelativeLayout layout_areaDescription;
    private TextView tv_areaDescription;
    private TextView tvDataIndex;
    /**
     * Filled from updateInfo's data index info just before the data index selection screen is
     * launched; area below works the same way for the area screen.
     */
    public static String dataIndex;
    public static String area;
    private TextView areaDescription;
    /**
     * Built without a Looper, so it binds to the thread that creates the activity, which is the
     * main thread. That lets upload worker threads and ThreadUtil post results here that touch
     * views.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // An upload reports back with its object key, and the record is found by
                    // matching that key against aliyun_yasuobao. An empty result would throw at
                    // get(0), so the key must belong to a stored record.
                    String objectkey = msg.getData().getString("objectkey");
                    try {
                        List<UpdateInfo> updateInfos = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class)
                                .where("aliyun_yasuobao", "=", objectkey));
                        UpdateInfo updateInfo = updateInfos.get(0);
                        updateInfo.setValue1("图片,音频上传成功");
                        MyApp.dbUtils.update(updateInfo);
                        // In mode 1 the list is queried again. The record just marked now has
                        // value1 equal to the success text, so the "!=" filter drops it from the
                        // list.
                        if (type == 1) {
                            List<UpdateInfo> list = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class)
                                    .where("taskID", "=", taskId)
                                    .and("uploadType", "=", "上报成功")
                                    .and("value1", "!=", "图片,音频上传成功"));
                            if (list != null && list.size() > 0) {
                                // The millisecond times are compared as strings, newest first. For
                                // values of equal length, such as 13-digit times, this matches
                                // numeric order. For different lengths it is lexicographic: "950"
                                // sorts ahead of "1200" because '9' > '1'.
                                Collections.sort(list, (o1, o2) -> {
                                    String a = o1.getSignInTime().getTime() + "";
                                    String b = o2.getSignInTime().getTime() + "";
                                    return b.compareTo(a); // 降序
                                });
                                adapter = new WaitReportAdapter(list, WaitReportActivity.this, mHandler);
                            } else {
                                PWUtils.makeToast(getApplicationContext(), "暂无未上报数据");
                                list = new ArrayList<>();
                                adapter = new WaitReportAdapter(list, WaitReportActivity.this, mHandler);
                            }
                            updateInfoList = list;
                            listview.setAdapter(adapter);
                        }
                        // Shown in both modes, after the database has been updated.
                        PWUtils.makeToast(getApplicationContext(), "文件上传成功");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                // On failure, value1 is set to the failure text. The record therefore still
                // matches the mode-1 filter and stays listed for another try, and the upload's own
                // message is shown.
                case 3:
                    String objectkey1 = msg.getData().getString("objectkey");
                    String message = msg.getData().getString("message");
                    try {
                        List<UpdateInfo> updateInfos = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class)
                                .where("aliyun_yasuobao", "=", objectkey1));
                        UpdateInfo updateInfo = updateInfos.get(0);
                        updateInfo.setValue1("图片,音频上传失败");
                        MyApp.dbUtils.update(updateInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    PWUtils.makeToast(getApplicationContext(), message);
                    break;
                case 5:
                    updateInfo = (UpdateInfo) msg.getData().getSerializable("updateInfo");
                    // The cache key joins projectID, subProjectID and "config" with no separator.
                    // requireNonNull throws at once if the message did not carry a record.
                    String config = MyApp.acache.getAsString(Objects.requireNonNull(updateInfo).getProjectID() + updateInfo.getSubProjectID() + "config");
                    if (!TextUtils.isEmpty(config)) {
                        JSONObject jsonObject = JSONObject.parseObject(config);
                        projectConfig = JSONObject.toJavaObject(jsonObject, ProjectConfig.class);
                        if (projectConfig != null) {
                            isSignIn = projectConfig.getConfigReportVo().getIsSignIn();
                            isWatermark = projectConfig.getConfigReportVo().getIsWatermark();
                            hasDataIndex = projectConfig.getConfigReportVo().getHasDataIndex();
                            hasArea = projectConfig.getConfigReportVo().getHasArea();
                        }
                    }
                    // Built only after the flags and projectConfig are set, because the popup
                    // reads them to decide which sections to show.
                    getPopupWindow();
                    break;
                case 10:
                    // The position defaults to 0. The database row for the path is deleted first,
                    // then the list entry, then the file itself, and finally the grid is rebuilt
                    // so it matches the shortened list.
                    int position = msg.getData().getInt("position", 0);
                    String picpath = pictureList.get(position);
                    try {
                        PictureInfo first = MyApp.dbUtils.findFirst(Selector.from(PictureInfo.class)
                                .where("localPath", "=", picpath));
                        if (first != null) {
                            MyApp.dbUtils.delete(first);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    if (pictureList.size() > 0) {
                        pictureList.remove(position);
                    }
                    FileUtils.deleteFile(picpath);
                    saveImageData();
                    break;
                // Mode 1 simply reloads through getData. Mode 0 repeats getData's mode-0 query
                // here so it can also toast when nothing is pending.
                case 33:
                    if (type == 1) {
                        getData();
                        break;
                    }
                    try {
                        updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class)
                                .where("taskID", "=", taskId)
                                .and(WhereBuilder.b("uploadType", "=", "未上报")
                                        .or("uploadType", "=", "上报失败")));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    if (updateInfoList != null && updateInfoList.size() > 0) {
                        Collections.sort(updateInfoList, (o1, o2) -> {
                            String a = o1.getSignInTime().getTime() + "";
                            String b = o2.getSignInTime().getTime() + "";
                            return b.compareTo(a); // 降序
                        });
                        adapter = new WaitReportAdapter(updateInfoList, WaitReportActivity.this, mHandler);
                    } else {
                        PWUtils.makeToast(getApplicationContext(), "暂无未上报数据");
                        adapter = new WaitReportAdapter(new ArrayList<>(), WaitReportActivity.this, mHandler);
                    }
                    listview.setAdapter(adapter);
                    break;
                case 302:
                    try {
                        // ThreadUtil receives initAddress by reflection. getMethod finds only
                        // public methods, so initAddress must stay public and keep this name, or
                        // the NoSuchMethodException below is caught and the address lookup
                        // silently never runs.
                        ThreadUtil.getInstance().add(WaitReportActivity.this.getClass().getMethod("initAddress"),
                                WaitReportActivity.this);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Always reached after the switch, including for codes not handled above.
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wait_report;
    }

    /**
     * Set to 0 or 1 from the "type" extra and by the radio buttons. tvUpload is visible only in
     * mode 1.
     */
    private int type = 0;

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        taskId = getIntent().getStringExtra("taskId");
        type = getIntent().getIntExtra("type", 0);
        tvUpload.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        // Each radio change resets the mode, the upload button's visibility and the list together,
        // so the three never fall out of step.
        radiogroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radiobutton1:
                    type = 0;
                    tvUpload.setVisibility(View.GONE);
                    getData();
                    break;
                case R.id.radiobutton2:
                    type = 1;
                    tvUpload.setVisibility(View.VISIBLE);
                    getData();
                    break;
            }

        });
        if (taskId != null) {
            getData();
        }
    }

    /**
     * Any type other than 0 or 1 runs no query and keeps the previous updateInfoList. A
     * DbException is printed and also leaves the previous list in place.
     */
    private void getData() {
        switch (type) {
            case 0:
                try {
                    updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class)
                            .where("taskID", "=", taskId)
                            .and(WhereBuilder.b("uploadType", "=", "未上报")
                                    .or("uploadType", "=", "上报失败")));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class)
                            .where("taskID", "=", taskId)
                            .and("uploadType", "=", "上报成功")
                            .and("value1", "!=", "图片,音频上传成功"));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
        }
        if (updateInfoList != null && updateInfoList.size() > 0) {
            Collections.sort(updateInfoList, (o1, o2) -> {
                String a = o1.getSignInTime().getTime() + "";
                String b = o2.getSignInTime().getTime() + "";
                return b.compareTo(a); // 降序
            });
        } else {
            // A null or empty result becomes a fresh empty list, so the adapter and the upload
            // button never see null.
            updateInfoList = new ArrayList<>();
        }
        adapter = new WaitReportAdapter(updateInfoList, WaitReportActivity.this, mHandler);
        listview.setAdapter(adapter);
    }

    @OnClick({R.id.back, R.id.tv_upload})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // Goes back to HomeActivity with from=2 and the current task id, then closes this
            // screen; the hardware back key does the same.
            case R.id.back:
                intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.putExtra("from", 2);
                intent.putExtra("tempTaskId", taskId);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_upload:
                // Network connectivity is checked once for the whole batch, not for each record.
                if (NetUtils.isNetworkConnected(this)) {
                    if (updateInfoList != null && updateInfoList.size() > 0) {
                        // Each record gets its own thread, so all the zips and uploads run at the
                        // same time and this method does not wait for them. Results come back one
                        // per record as handler messages 2 or 3.
                        for (int i = 0; i < updateInfoList.size(); i++) {
                            int finalI = i;
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        compressionData(updateInfoList.get(finalI).getDir_yasuobao(),
                                                updateInfoList.get(finalI).getDir_case(),
                                                updateInfoList.get(finalI).getNewRepotItemID());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                    }
                } else {
                    runOnUiThread(() -> PWUtils.makeToast(getApplicationContext(), "暂无网络"));
                }
                break;
        }
    }

    /**
     * Runs on a worker thread. It zips the record's case folder into <external
     * storage>/dirYasuobao/<millis>/hh.zip; for example, dirYasuobao "r/zip" at millis 1234 gives
     * <external>/r/zip/1234/hh.zip. It then saves that path and starts the upload.
     */
    public void compressionData(String dirYasuobao, String dirCase, String newRepotItemID) {
        // The current millisecond becomes the folder name, so repeated uploads of the same record
        // write into separate folders instead of overwriting an earlier zip.
        String currentTimeMillis = System.currentTimeMillis() + "";
        String localPath = dirYasuobao + "/" + currentTimeMillis;
        FileUtils fileUtils = new FileUtils();
        fileUtils.createFiles(localPath);
        try {
            FileOutputStream localFilePath = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/" + localPath + "/" + "hh.zip"));
            ZipUtils.toZip(getApplicationContext(), Environment.getExternalStorageDirectory() + "/" + dirCase, localFilePath, true);
            LogUtil.i("压缩完了" + dirCase + "压缩包路径" + Environment.getExternalStorageDirectory() + "/" + localPath + "/" + "hh.zip");
            //压缩成功后记录压缩包路径并上传
            try {
                // The record is fetched fresh by newRepotItemID instead of using the list entry,
                // so the stored object key and paths are current.
                UpdateInfo updateInfo = (UpdateInfo) MyApp.dbUtils.findFirst(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", newRepotItemID));
                updateInfo.setLocal_yasuobao(Environment.getExternalStorageDirectory() + "/" + localPath + "/" + "hh.zip");
                // Only the local_yasuobao column is written, so other columns are not overwritten
                // from this copy.
                MyApp.dbUtils.update(updateInfo, "local_yasuobao");
                // The zip is uploaded under the record's stored object key. That key is what
                // handler cases 2 and 3 match on when the result comes back.
                AliyunUtils.initAliyun(this).asyncMultipartUpload(updateInfo.getAliyun_yasuobao(), updateInfo.getLocal_yasuobao(), mHandler);

            } catch (DbException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent;
        switch (keyCode) {
            // Mirrors the back button: it opens HomeActivity with the same extras and finishes
            // instead of using the default back behaviour.
            case KeyEvent.KEYCODE_BACK:
                intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.putExtra("from", 2);
                intent.putExtra("tempTaskId", taskId);
                startActivity(intent);
                finish();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds the bottom popup that edits updateInfo's sign-in data. It is focusable and uses
     * INPUT_METHOD_NEEDED with ADJUST_RESIZE so the description field can bring up the keyboard.
     * The window behind it is dimmed to 0.5 while it is open.
     */
    private void getPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_gridview, null, false);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);// 获取焦点
        //设置popupWindow的背景为透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        PWUtils.backgroundAlpha(0.5f, this);
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
        //设置高度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        // The height is 90% of the screen, rounded; for example, a 2000-pixel-high screen gives a
        // 1800-pixel popup.
        popupWindow.setHeight(Math.round(screenHeight * 0.9f));
        popupWindow.setAnimationStyle(R.style.pop_shop_anim);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);//显示在屏幕底部
        // myGridView exists only after the popup is built, and saveImageData uses it. Message 10
        // and picture results therefore depend on the popup having been opened first.
        myGridView = contentView.findViewById(R.id.gridView);

        // Stored sign-in pictures replace the list; with none stored, pictureList is left empty.
        pictureList.clear();
        try {
            List<PictureInfo> list = MyApp.dbUtils.findAll(Selector.from(PictureInfo.class)
                    .where("newRepotItemID", "=", updateInfo.getNewRepotItemID())
                    .and("type", "=", "signIn"));
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    pictureList.add(list.get(i).getLocalPath());
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        ImageView xiala = contentView.findViewById(R.id.xiala);
        xiala.setOnClickListener(v -> popupWindow.dismiss());
        RelativeLayout layout_area = contentView.findViewById(R.id.layout_area);
        RelativeLayout layout_dataIndex = contentView.findViewById(R.id.layout_dataIndex);
        RelativeLayout layoutDingwei = contentView.findViewById(R.id.layout_dingwei);
        TextView line = contentView.findViewById(R.id.line);
        LinearLayout layoutZhaopian = contentView.findViewById(R.id.layout_zhaopian);
        TextView tv_qiandaoxinxi = contentView.findViewById(R.id.tv_qiandaoxinxi);
        // Each section is shown or hidden from the config flags; a hidden data index section keeps
        // its divider's space by using INVISIBLE.
        if (hasArea == 1) {
            layout_area.setVisibility(View.VISIBLE);
        } else {
            layout_area.setVisibility(View.GONE);
        }
        if (hasDataIndex == 1) {
            line.setVisibility(View.VISIBLE);
            layout_dataIndex.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.INVISIBLE);
            layout_dataIndex.setVisibility(View.GONE);
        }
        if (isSignIn == 1) {
            layoutDingwei.setVisibility(View.VISIBLE);
            layoutZhaopian.setVisibility(View.VISIBLE);
            tv_qiandaoxinxi.setVisibility(View.VISIBLE);
            // A location lookup is queued only when the sign-in section is shown, and it fills
            // tv_address.
            mHandler.sendEmptyMessage(302);
        } else {
            layoutDingwei.setVisibility(View.GONE);
            layoutZhaopian.setVisibility(View.GONE);
            tv_qiandaoxinxi.setVisibility(View.GONE);
        }
        tvArea = contentView.findViewById(R.id.tv_area);
        tvArea.setText(updateInfo.getAreaName());
        tvDataIndex = contentView.findViewById(R.id.tv_dataIndex);
        tvDataIndex.setText(PWUtils.getString(updateInfo.getDataIndexName()));
        tv_address = contentView.findViewById(R.id.address);
        tv_address.setText(updateInfo.getSignInLocation());
        EditText description = contentView.findViewById(R.id.description);
        // Edits to this field reach updateInfo only when the button below is pressed.
        description.setText(updateInfo.getSignInDescription());
        layoutDingwei.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), GaodeMapActivity.class);
            // The map picker's result comes back under 8888 and only sets the address text.
            startActivityForResult(intent, 8888);
        });
        tv_areaDescription = contentView.findViewById(R.id.tv_areaDescription);
        areaDescription = contentView.findViewById(R.id.areaDescription);
        // 加滚动条
        areaDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        // While a finger is down or moving, the parent is told not to intercept, so a drag scrolls
        // this text instead of the popup. The parent gets interception back on ACTION_UP.
        // Returning false still lets the text view handle the event and scroll.
        areaDescription.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        TextView areaLabel = contentView.findViewById(R.id.tv_aaaa);
        TextView dataIndexLabel = contentView.findViewById(R.id.fff);
        layout_areaDescription = contentView.findViewById(R.id.layout_areaDescription);
        // Custom labels come from the config aliases, with fixed fallbacks. With no config at all,
        // the labels keep their layout text.
        if (projectConfig != null) {
            if (!TextUtils.isEmpty(projectConfig.getAreaAlias())) {
                areaLabel.setText(projectConfig.getAreaAlias());
                tv_areaDescription.setText(projectConfig.getAreaAlias() + "关联信息");
            } else {
                areaLabel.setText("归属区域");
                tv_areaDescription.setText("归属区域关联信息");
            }
            if (!TextUtils.isEmpty(projectConfig.getDataIndexAlias())) {
                dataIndexLabel.setText(projectConfig.getDataIndexAlias());
            } else {
                dataIndexLabel.setText("指标类型");
            }
        }
        // The area selector opens only if the record has area info, and that info is copied into
        // the static area just before the launch.
        layout_area.setOnClickListener(v -> {
            if (updateInfo != null) {
                area = updateInfo.getAreaInfo();
                if (!TextUtils.isEmpty(area)) {
                    Intent intent = new Intent(getApplicationContext(), SelectAreaActivity.class);
                    intent.putExtra("from", "WaitReportActivity");
                    startActivityForResult(intent, 22222);
                }
            }
        });
        layout_dataIndex.setOnClickListener(v -> {
            if (updateInfo != null) {
                dataIndex = updateInfo.getDataindexInfo();
                if (!TextUtils.isEmpty(dataIndex)) {
                    Intent intent = new Intent(getApplicationContext(), SelectDataIndexActivity.class);
                    intent.putExtra("from", "WaitReportActivity");
                    startActivityForResult(intent, 3333);
                }
            }
        });
        View button = contentView.findViewById(R.id.button);
        // Copies the typed description into updateInfo and hands the in-memory record and config
        // to QuestionnaireActivity; nothing is saved to the database here.
        button.setOnClickListener(v -> {
            updateInfo.setSignInDescription(description.getText() + "");
            Intent intent1 = new Intent(this, QuestionnaireActivity.class);
            intent1.putExtra("newRepotItemID", updateInfo.getNewRepotItemID());
            intent1.putExtra("from", "local_fix");
            intent1.putExtra("projectConfig", projectConfig);
            intent1.putExtra("updateInfo", updateInfo);
            startActivity(intent1);
        });
        // Run last, so the grid shows the pictures loaded above together with the add tile.
        saveImageData();
    }

    /**
     * Permission is requested with code 50 only when both coarse and fine location are denied. If
     * either is granted, or on releases before M, location is started straight away and writes
     * into tv_address.
     */
    public void initAddress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 50);
            } else {
                GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
            }
        } else {
            GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
        }
    }

    /**
     * A new adapter is made on every call, with a limit of 9 pictures and mHandler for delete
     * requests. The click listener is attached again each time as well.
     */
    private void saveImageData() {
        myGridViewAdapter = new MyGridViewAdapter(pictureList, this, 9, mHandler, 1);
        myGridView.setAdapter(myGridViewAdapter);

        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add tile opens the picker, and it asks for at most the remaining slots:
                // with 4 pictures stored, up to 5 more can be picked. Compressed output goes under
                // the record's dir_pic folder.
                if (position == pictureList.size()) {
                    mSelectPictures.clear();
                    ImageUtil.selectPictureWithCompress(WaitReportActivity.this, true, PictureConfig.MULTIPLE, 9 - pictureList.size(), mSelectPictures, PictureConfig.CHOOSE_REQUEST, Environment.getExternalStorageDirectory() + "/" + updateInfo.getDir_pic());
                }
            }
        });
    }

    /**
     * Location info for the picture currently being saved, taken from that photo and stored in its
     * PictureInfo.
     */
    private String time_address = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so nothing from a cancelled picker changes any
        // state.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                mSelectPictures.clear();
                mSelectPictures.addAll(Objects.requireNonNull(result));
                if (mSelectPictures.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i = 0; i < mSelectPictures.size(); i++) {
                    // For each picked photo, the compressed path is preferred when the picker
                    // produced one, and the real path is used otherwise.
                    time_address = FileUtils.getPhotoLocation(mSelectPictures.get(i).getRealPath(), getApplicationContext(), "selectPic");
                    String picpath;
                    if (mSelectPictures.get(i).isCompressed()) {
                        picpath = mSelectPictures.get(i).getCompressPath();
                    } else {
                        picpath = mSelectPictures.get(i).getRealPath();
                    }
                    pictureList.add(picpath);
                    // The grid is rebuilt after each added path, so it shows the new picture
                    // before its row is saved.
                    saveImageData();
                    PictureInfo pictureInfo = new PictureInfo();
                    pictureInfo.setLocalPath(picpath);
                    // The remote path keeps only the file name; for example, /x/y/p.jpg becomes
                    // app/reportitem/<id>/case/pic/p.jpg.
                    pictureInfo.setAliyunpath("app/reportitem/" + updateInfo.getNewRepotItemID() + "/case/pic/" + picpath.substring(picpath.lastIndexOf("/") + 1));
                    pictureInfo.setType("signIn");
                    pictureInfo.setUploadType("未上报");
                    pictureInfo.setNewRepotItemID(updateInfo.getNewRepotItemID());
                    pictureInfo.setPicInfo(time_address);
                    try {
                        MyApp.dbUtils.save(pictureInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 22222:
                // The area description block is shown only when the selection screen returned a
                // non-empty description. The record's area name, id and code change only in
                // memory.
                AreaInfo areaInfo = (AreaInfo) data.getSerializableExtra("data");
                String areaDescription = data.getStringExtra("areaDescription");
                LogUtil.i("areaDescription===" + areaDescription);
                if (TextUtils.isEmpty(areaDescription)) {
                    tv_areaDescription.setVisibility(View.GONE);
                    layout_areaDescription.setVisibility(View.GONE);
                } else {
                    tv_areaDescription.setVisibility(View.VISIBLE);
                    layout_areaDescription.setVisibility(View.VISIBLE);
                    this.areaDescription.setText(areaDescription);
                }
                tvArea.setText(areaInfo.getName());
                updateInfo.setAreaName(areaInfo.getName());
                updateInfo.setAreaId(areaInfo.getId());
                updateInfo.setAreaCode(areaInfo.getCode());
                break;
            case 3333:
                // The chosen data index replaces the record's name, id and code in memory only.
                DataIndexInfo dataIndexInfo = (DataIndexInfo) data.getSerializableExtra("data");
                tvDataIndex.setText(dataIndexInfo.getName());
                updateInfo.setDataIndexName(dataIndexInfo.getName());
                updateInfo.setDataIndexId(dataIndexInfo.getId());
                updateInfo.setDataIndexCode(dataIndexInfo.getCode());
                break;
            case 8888:
                // Only the label changes; the picked address is not copied into updateInfo here.
                String address = data.getStringExtra("address");
                tv_address.setText(address);
                break;
        }
    }

}
