/*
 * Shows a project's locally stored reports in three tabs chosen by type: failed and unreported
 * reports from UpdateInfo rows, and pending photo and audio files from PictureInfoOrRecordInfo
 * rows. The pending tab uploads its files one at a time through mHandler, where each upload result
 * message advances uploadCount and queues the next upload. Tapping a report row leads to message
 * 5, which loads cached configuration and opens a popup with the sign-in photos, location and
 * description, and that popup then hands over to a questionnaire screen. The static updateInfo is
 * set by message 5 and read by the popup, the photo picker result and photo deletion, so those
 * steps depend on message 5 having run first. Audio rows play through one shared MediaPlayer, and
 * a timer drives the tapped row's seek bar.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.MyViews.MyGridView;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.AbnormalCaseAdapter;
import com.velsalor.newxunchabao_xun.adapter.MyGridViewAdapter;
import com.velsalor.newxunchabao_xun.adapter.MyGridViewAdapter3;
import com.velsalor.newxunchabao_xun.adapter.RecordRecycleAdapter;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.entity.BaseConfigOut;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
import com.velsalor.newxunchabao_xun.gaodeutils.GaoDeTrackUtil;
import com.velsalor.newxunchabao_xun.lister.PopupDismissListener;
import com.velsalor.newxunchabao_xun.utils.ActivityUtil;
import com.velsalor.newxunchabao_xun.utils.ImageUtil;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;
import com.velsalor.newxunchabao_xun.utils.ThreadUtil;
import com.velsalor.newxunchabao_xun.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 异常工单
 */
public class AbnormalCaseActivity extends BaseActivity implements View.OnClickListener{

    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.layout_back)
    LinearLayout layoutBack;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.listview)
    ListView listview;

    /**
     * List adapter for tabs 0 and 2; it is built anew on every load and on message 33 rather than
     * updated in place.
     */
    private AbnormalCaseAdapter adapter;
    /**
     * Taken from the launching intent in init and used as the project filter in every report and
     * file query of the tabs.
     */
    private String projectId, projectName;

    private int type = 0; //0-上报失败 1-未上传  2-未上报
    @BindView(R.id.radiobutton1)
    RadioButton radiobutton1;
    @BindView(R.id.radiobutton2)
    RadioButton radiobutton2;
    @BindView(R.id.radiobutton3)
    RadioButton radiobutton3;
    @BindView(R.id.radiogroup)
    RadioGroup radiogroup;
    @BindView(R.id.text)
    ImageView text;
    @BindView(R.id.text_tip)
    ImageView textTip;
    @BindView(R.id.gridview)
    MyGridView gridview;
    @BindView(R.id.pic_num)
    TextView picNum;
    @BindView(R.id.rv_audio)
    RecyclerView rvAudio;
    @BindView(R.id.audio_num)
    TextView audioNum;
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.layout_progress)
    RelativeLayout layoutProgress;
    @BindView(R.id.jindu)
    TextView jindu;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    @BindView(R.id.tv_upload)
    Button tvUpload;

    /**
     * Index of the next file to send in pictureInfoOrRecordInfos, and also the count shown in the
     * progress text and bar; set to 0 when upload is tapped.
     */
    private int uploadCount = 0;
    /**
     * Size of the pending list when upload was tapped; once uploadCount reaches it, the upload
     * chain stops.
     */
    private int totalCount = 0;

    /**
     * Pending files for tab 1 after filtering. The upload chain reads entries by index, so the
     * list has to stay as it was while a run is in progress.
     */
    private List<PictureInfoOrRecordInfo> pictureInfoOrRecordInfos;
    /**
     * Reports shown in tabs 0 and 2, reloaded by getData and by message 33.
     */
    private List<UpdateInfo> updateInfoList;
    /**
     * Audio part of the pending files; its indexes match the audio row positions that onClick
     * reads from the play button tag.
     */
    private List<PictureInfoOrRecordInfo> pictureInfoOrRecordInfo_audios;
    /**
     * Picture part of the pending files, shown in the grid with its count.
     */
    private List<PictureInfoOrRecordInfo> pictureInfoOrRecordInfo_pictures;

    /**
     * Row of the audio list tapped last; the seek bar, time texts and play icon updated during
     * playback all belong to this row.
     */
    private RecordRecycleAdapter.ViewHolder viewHolder;
    private RecordRecycleAdapter recordRecycleAdapter;
    private MediaPlayer mMediaPlayer;
    /**
     * True until the first play tap, which forces the player to be loaded even if playingPath
     * already matched.
     */
    private boolean isFirst = true;
    /**
     * Path currently loaded in the player; set to null when loading fails, so the next tap on any
     * row loads again.
     */
    private String playingPath;
    /**
     * True while the user drags a seek bar, so the timer task leaves the bar's progress alone.
     */
    private boolean isSeekBarChanging;
    /**
     * Playback position in milliseconds saved on pause; the next start seeks to it and then sets
     * it back to 0.
     */
    private int currentPosition;
    /**
     * At most one timer is kept: it is cancelled before a new one starts and again in onDestroy.
     */
    private Timer timer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_abnormal_case;
    }

    /**
     * Reads project, name and starting tab from the intent, then registers the tab listener before
     * the first load, so each later tab change reloads the list.
     */
    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        projectId = getIntent().getStringExtra("projectId");
        projectName = getIntent().getStringExtra("projectName");
        type = getIntent().getIntExtra("type", 0);

        tvUpload.setVisibility(View.GONE);
        // getData checks the matching button itself. When that changes the selection, this
        // listener runs getData again for the same type. The nested call finds the button already
        // checked, so the recursion stops after one level.
        radiogroup.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i){
                case R.id.radiobutton1:
                    type = 0;
                    getData();
                    break;
                case R.id.radiobutton2:
                    type = 1;
                    getData();
                    break;
                case R.id.radiobutton3:
                    type = 2;
                    getData();
                    break;
            }
        });

        getData();
    }

    /**
     * Loads and shows the tab selected by type. Tabs 0 and 2 query UpdateInfo by status and show a
     * list. Tab 1 queries files not yet uploaded, keeps those whose report succeeded, and shows
     * them split into a photo grid and an audio list with the upload button. An empty result shows
     * the tip image instead.
     */
    private void getData() {
        switch (type) {
            case 0:
                radiobutton1.setChecked(true);
                tvUpload.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                layoutProgress.setVisibility(View.GONE);
                try {
                    // Only reports of this project whose status is exactly 上报失败. On a database
                    // error the previous list stays in updateInfoList.
                    updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("projectID", "=", projectId).and("uploadType", "=", "上报失败"));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (updateInfoList != null && updateInfoList.size() > 0) {
                    // Sorts by sign-in time, newest first. The millisecond values are compared as
                    // text, with the second argument compared against the first, which gives the
                    // descending order.
                    Collections.sort(updateInfoList, (o1, o2) ->
                            (o2.getSignInTime().getTime() + "").compareTo(o1.getSignInTime().getTime() + ""));
                    listview.setVisibility(View.VISIBLE);
                    textTip.setVisibility(View.GONE);
                    // mHandler and the current type are passed so the adapter's rows can post
                    // messages back to this activity.
                    adapter = new AbnormalCaseAdapter(updateInfoList, this, mHandler, type);
                    listview.setAdapter(adapter);
                } else {
                    listview.setVisibility(View.GONE);
                    textTip.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                radiobutton2.setChecked(true);
                tvUpload.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
                layoutProgress.setVisibility(View.VISIBLE);
                try {
                    // Every file of this project whose status is anything other than 上传成功.
                    pictureInfoOrRecordInfos = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("projectId", "=", projectId).and("uploadType", "!=", "上传成功"));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (pictureInfoOrRecordInfos != null && pictureInfoOrRecordInfos.size() > 0) {
                    // Keeps only files whose report, found by newRepotItemID, is 上报成功. Removing an
                    // item shifts the next one into slot i, so i is stepped back to check it.
                    // Example: [A ok, B no report, C]: A is kept, B is removed and i returns to 0,
                    // then i becomes 1 and C is checked. If the lookup throws, the file stays.
                    for (int i = 0; i < pictureInfoOrRecordInfos.size(); i++) {
                        PictureInfoOrRecordInfo pictureInfoOrRecordInfo = pictureInfoOrRecordInfos.get(i);
                        try {
                            UpdateInfo updateInfo = MyApp.dbUtils.findFirst(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", pictureInfoOrRecordInfo.getNewRepotItemID()));
                            if (updateInfo != null) {
                                if (updateInfo.getUploadType().equals("上报成功")) {
                                    continue;
                                }
                                pictureInfoOrRecordInfos.remove(i);
                            } else {
                                pictureInfoOrRecordInfos.remove(i);
                            }
                            i = i - 1;
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // After filtering the list can be empty even though the query found rows, so
                    // emptiness is checked again here.
                    if (pictureInfoOrRecordInfos.size() > 0) {
                        scrollView.setVisibility(View.VISIBLE);
                        pictureInfoOrRecordInfo_pictures = new ArrayList<>();
                        pictureInfoOrRecordInfo_audios = new ArrayList<>();
                        for (int i = 0; i < pictureInfoOrRecordInfos.size(); i++) {
                            PictureInfoOrRecordInfo pictureInfoOrRecordInfo = pictureInfoOrRecordInfos.get(i);
                            // Files are sorted by style; a style other than picture or record goes
                            // into neither list but is still counted in the progress total below.
                            if (pictureInfoOrRecordInfo.getStyle().equals("picture")) {
                                pictureInfoOrRecordInfo_pictures.add(pictureInfoOrRecordInfo);
                            } else if (pictureInfoOrRecordInfo.getStyle().equals("record")) {
                                pictureInfoOrRecordInfo_audios.add(pictureInfoOrRecordInfo);
                            }
                        }
                        if (pictureInfoOrRecordInfo_pictures.size() > 0) {
                            gridview.setVisibility(View.VISIBLE);
                            picNum.setVisibility(View.VISIBLE);
                            picNum.setText("图片:" + pictureInfoOrRecordInfo_pictures.size());
                            MyGridViewAdapter3 myGridViewAdapter3 = new MyGridViewAdapter3(pictureInfoOrRecordInfo_pictures, this);
                            gridview.setAdapter(myGridViewAdapter3);
                        } else {
                            gridview.setVisibility(View.GONE);
                            picNum.setVisibility(View.GONE);
                        }

                        if (pictureInfoOrRecordInfo_audios.size() > 0) {
                            rvAudio.setVisibility(View.VISIBLE);
                            audioNum.setVisibility(View.VISIBLE);
                            audioNum.setText("音频:" + pictureInfoOrRecordInfo_audios.size());
                            recordRecycleAdapter = new RecordRecycleAdapter(pictureInfoOrRecordInfo_audios, getApplicationContext());
                            // Vertical scrolling is turned off for the audio list, so its rows
                            // move with the enclosing ScrollView instead of scrolling on their
                            // own.
                            rvAudio.setLayoutManager(new LinearLayoutManager(getApplicationContext()) {
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            });
                            // Play taps from the audio rows reach onClick through this reference
                            // and are handled there under fab_play.
                            recordRecycleAdapter.setOnClick(this::onClick);
                            rvAudio.setAdapter(recordRecycleAdapter);
                        } else {
                            rvAudio.setVisibility(View.GONE);
                            audioNum.setVisibility(View.GONE);
                        }

                        // Progress covers the whole pending list; with 5 files it starts as "0/5"
                        // with a maximum of 5.
                        jindu.setText(0 + "/" + pictureInfoOrRecordInfos.size());
                        progressbar.setMax(pictureInfoOrRecordInfos.size());

                        textTip.setVisibility(View.GONE);
                    } else {
                        listview.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        textTip.setVisibility(View.VISIBLE);
                    }
                } else {
                    listview.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    textTip.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                radiobutton3.setChecked(true);
                tvUpload.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                layoutProgress.setVisibility(View.GONE);
                try {
                    // Only reports of this project whose status is exactly 未上报; otherwise the same
                    // as tab 0.
                    updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("projectID", "=", projectId).and("uploadType", "=", "未上报"));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (updateInfoList != null && updateInfoList.size() > 0) {
                    Collections.sort(updateInfoList, (o1, o2) ->
                            (o2.getSignInTime().getTime() + "").compareTo(o1.getSignInTime().getTime() + ""));
                    listview.setVisibility(View.VISIBLE);
                    textTip.setVisibility(View.GONE);
                    adapter = new AbnormalCaseAdapter(updateInfoList, this, mHandler, type);
                    listview.setAdapter(adapter);
                } else {
                    listview.setVisibility(View.GONE);
                    textTip.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * The back key closes this screen directly and returns false, so the default back handling is
     * not run for it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //配置信息
    private ReportConfigOut reportConfigOut;
    /**
     * Filled from the cache by message 5 and forwarded, together with reportConfigOut, to the
     * questionnaire screen.
     */
    private BaseConfigOut baseConfigOut;

    /**
     * 1 shows the sign-in section of the popup. Message 5 overwrites it only when a cached report
     * configuration exists, so otherwise the earlier value remains.
     */
    private int isSignIn = 1;   //是否开启签到
    /**
     * Local paths of the sign-in photos in the popup grid. Grid positions index this list, which
     * is how message 10 finds the photo to delete.
     */
    private final List<String> pictureList = new ArrayList<>();
    /**
     * Taken from updateInfo.getValue2 each time the popup is built.
     */
    private String areaDescription;//区域说明

    private MyGridView myGridView;
    private MyGridViewAdapter myGridViewAdapter;

    /**
     * Builds and shows the sign-in popup for the static updateInfo: sign-in photos from the
     * database, address, description and area text. Its button opens the questionnaire screen. It
     * must run after message 5 has set updateInfo and the configuration fields.
     */
    private void getPopupWindow() {
        // 利用layoutInflater获得View
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.popupwindow_gridview, null, false);

        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        PWUtils.backgroundAlpha(0.5f, AbnormalCaseActivity.this);// 0.0-1.0
        window.setOnDismissListener(new PopupDismissListener(this));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup takes 90% of the screen height, rounded; a 2000 px tall display gives 1800 px.
        int height1 = Math.round(dm.heightPixels * 0.9f);
        window.setHeight(height1);
        // 设置显示动画
        window.setAnimationStyle(R.style.pop_shop_anim);
        // 设置窗口显示的位置
        window.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        myGridView = view.findViewById(R.id.gridView);

        //查询签到图片
        // The list is cleared before the query, so a report without sign-in photos shows none.
        pictureList.clear();
        try {
            // Only sign-in pictures of this report are loaded; their local paths feed the grid.
            List<PictureInfoOrRecordInfo> list = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("newRepotItemID", "=", updateInfo.getNewRepotItemID()).and("type", "=", "signIn").and("style", "=", "picture"));
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    pictureList.add(list.get(i).getLocalPath());
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        ImageView image_empty = view.findViewById(R.id.image_empty);
        EditText description = view.findViewById(R.id.description);
        ImageView xiala = view.findViewById(R.id.xiala);
        xiala.setOnClickListener(v -> window.dismiss());
        RelativeLayout layout_dingwei = view.findViewById(R.id.layout_dingwei);
        LinearLayout layout_zhaopian = view.findViewById(R.id.layout_zhaopian);
        TextView tv_qiandaoxinxi = view.findViewById(R.id.tv_qiandaoxinxi);
        TextView tv_areaDescription = view.findViewById(R.id.tv_areaDescription);
        TextView areaDescriptionText = view.findViewById(R.id.areaDescription);
        RelativeLayout layout_areaDescription = view.findViewById(R.id.layout_areaDescription);
        // tv_address is assigned before message 302 is sent, so initAddress writes into this
        // popup's address view.
        tv_address = view.findViewById(R.id.address);
        areaDescription = updateInfo.getValue2();
        //靠区域说明文字滚动
        areaDescriptionText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // While a finger is down or moving on the area text, the parent is asked not to take the
        // touch, so the text scrolls instead of the popup. Returning false leaves the event to the
        // TextView as well.
        areaDescriptionText.setOnTouchListener(new View.OnTouchListener() {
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

        // With no area description and sign-in turned off there is nothing to show, so only the
        // empty image remains.
        if (PWUtils.isEmpty(areaDescription) && isSignIn != 1) {
            image_empty.setVisibility(View.VISIBLE);
            description.setVisibility(View.GONE);
            tv_qiandaoxinxi.setVisibility(View.GONE);
            layout_dingwei.setVisibility(View.GONE);
            layout_zhaopian.setVisibility(View.GONE);
            layout_areaDescription.setVisibility(View.GONE);
            tv_areaDescription.setVisibility(View.GONE);
        } else {
            image_empty.setVisibility(View.GONE);
            if (isSignIn == 1) {
                tv_qiandaoxinxi.setVisibility(View.VISIBLE);
                layout_dingwei.setVisibility(View.VISIBLE);
                layout_zhaopian.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);
                // Message 302 starts the location lookup only when the sign-in section is shown.
                mHandler.sendEmptyMessage(302);
            } else {
                description.setVisibility(View.GONE);
                tv_qiandaoxinxi.setVisibility(View.GONE);
                layout_dingwei.setVisibility(View.GONE);
                layout_zhaopian.setVisibility(View.GONE);
            }

            if (!PWUtils.isEmpty(areaDescription)) {
                layout_areaDescription.setVisibility(View.VISIBLE);
                tv_areaDescription.setVisibility(View.VISIBLE);
                areaDescriptionText.setText(areaDescription);
            } else {
                layout_areaDescription.setVisibility(View.GONE);
                tv_areaDescription.setVisibility(View.GONE);
            }
        }
        // Address and description come from the saved report and are filled whichever sections are
        // visible.
        tv_address.setText(updateInfo.getSignInLocation());
        description.setText(updateInfo.getSignInDescription());
        // The edited description is written into the static updateInfo in memory only; nothing in
        // this handler saves it to the database before the questionnaire screen opens.
        view.findViewById(R.id.button).setOnClickListener(v -> {
            if (window.isShowing()) {
                window.dismiss();
            }
            updateInfo.setSignInDescription(description.getText() + "");
            Intent intent;

            //根据配置项判断要进入的问题填报界面 有网/无网
            String pattern = updateInfo.getValue11();
            // Only the exact value "有网" chooses the online screen; any other value, including
            // null, opens the offline one.
            if ("有网".equals(pattern)) {
                intent = new Intent(this, QuestionnaireOnLineActivity.class);
            } else {
                intent = new Intent(this, QuestionnaireOffLineAcitvity.class);
            }
            intent.putExtra("newRepotItemID", updateInfo.getNewRepotItemID());
            intent.putExtra("from", "local_fix");
            intent.putExtra("reportConfigOut", reportConfigOut);
            intent.putExtra("baseConfigOut", baseConfigOut);

            startActivity(intent);
            // This screen closes after the hand-over, so returning from the questionnaire does not
            // come back to this list.
            finish();
        });

        // Binds pictureList, already filled from the database above, to the popup grid.
        saveImageData();
    }

    /**
     * Must stay public and take no arguments, because message 302 finds it with getMethod, which
     * returns public methods only. Permission is requested (request code 50) only when both
     * location permissions are missing; in that case the lookup is not started here.
     */
    public void initAddress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(AbnormalCaseActivity.this, new String[]{permission.ACCESS_COARSE_LOCATION, permission.ACCESS_FINE_LOCATION}, 50);
            } else {
                GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
            }
        } else {
            GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
        }
    }

    /**
     * Creates a new grid adapter over pictureList with a limit of 9 every time the list changes.
     * Before a popup exists myGridView is null, so the adapter is created but not attached.
     */
    private void saveImageData() {
        myGridViewAdapter = new MyGridViewAdapter(pictureList, AbnormalCaseActivity.this, 9, mHandler, 1);
        if (myGridView != null) {
            myGridView.setAdapter(myGridViewAdapter);
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The position one past the last photo opens the picker for the remaining
                    // slots. With 3 photos, position 3 opens it and allows 9 - 3 = 6 more.
                    if (position == pictureList.size()) {
                        mSelectPictures.clear();
                        ImageUtil.selectPictureWithCompress(AbnormalCaseActivity.this, true, PictureConfig.MULTIPLE, (9 - pictureList.size()), mSelectPictures, PictureConfig.CHOOSE_REQUEST);
                    }
                }
            });
        }
    }

    /**
     * Holds the picker's selection. It is cleared before each picker launch and before each result
     * is copied in.
     */
    private final ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();
    /**
     * -1 is RESULT_OK, so cancelled or failed picks end here. Only the multiple-picture request is
     * handled, and the branch depends on updateInfo.getValue11(), as the popup button does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != -1) {
            return;
        }

        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
            mSelectPictures.clear();
            // Online mode: each photo is recorded as not uploaded and sent at once. It reaches the
            // grid only when message 6 reports success.
            if("有网".equals(updateInfo.getValue11())){
                mSelectPictures.addAll(Objects.requireNonNull(images));
                if (mSelectPictures.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                String aliyunprefix = Constant.ALIYU_BUCKET;
                for (int i = 0; i < mSelectPictures.size(); i++) {
                    String picturepath = mSelectPictures.get(i).getRealPath();
                    PictureInfoOrRecordInfo pictureInfoOrRecord = new PictureInfoOrRecordInfo();
                    pictureInfoOrRecord.setLocalPath(picturepath);
                    // The stored path carries the bucket prefix, while the key sent below does
                    // not. Message 6 matches records by the path it receives, and message 2
                    // accepts both forms.
                    pictureInfoOrRecord.setAliyunpath(aliyunprefix + "zipoutput/" + updateInfo.getProjectID() + "/" + updateInfo.getValue3() + "/case/pic/" + picturepath.substring(picturepath.lastIndexOf("/") + 1));
                    pictureInfoOrRecord.setType("signIn");
                    pictureInfoOrRecord.setStyle("picture");
                    pictureInfoOrRecord.setProjectId(updateInfo.getProjectID());
                    pictureInfoOrRecord.setUploadType("未上传");
                    pictureInfoOrRecord.setNewRepotItemID(updateInfo.getNewRepotItemID());
                    try {
                        MyApp.dbUtils.save(pictureInfoOrRecord);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    // Without a connection the record stays 未上传 and only a toast is shown; the
                    // file can then be sent later from tab 1.
                    if (NetUtils.isNetworkConnected(getApplicationContext())) {
                        MyApp.mService.asyncPutImage("zipoutput/" + updateInfo.getProjectID() + "/" + updateInfo.getValue3() + "/case/pic/" + picturepath.substring(picturepath.lastIndexOf("/") + 1), picturepath, mHandler);
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "暂无网络,无法上传图片!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }else{
                mSelectPictures.addAll(Objects.requireNonNull(images));
                if (mSelectPictures.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                for (int i = 0; i < mSelectPictures.size(); i++) {
                    String picturepath;
                    // Offline mode uses the compressed file when one exists, otherwise the
                    // original path.
                    if (mSelectPictures.get(i).isCompressed()) {
                        picturepath = mSelectPictures.get(i).getCompressPath();
                    } else {
                        picturepath = mSelectPictures.get(i).getRealPath();
                    }
                    // The photo joins the grid at once; the grid is rebuilt after every photo, not
                    // once per batch.
                    pictureList.add(picturepath);
                    saveImageData();

                    PictureInfoOrRecordInfo pictureInfoOrRecord = new PictureInfoOrRecordInfo();
                    pictureInfoOrRecord.setLocalPath(picturepath);
                    // Offline records store the key without the bucket prefix; they are uploaded
                    // later from tab 1.
                    pictureInfoOrRecord.setAliyunpath("zipoutput/" + updateInfo.getProjectID() + "/" + updateInfo.getValue3() + "/case/pic/" + picturepath.substring(picturepath.lastIndexOf("/") + 1));
                    pictureInfoOrRecord.setType("signIn");
                    pictureInfoOrRecord.setStyle("picture");
                    pictureInfoOrRecord.setProjectId(updateInfo.getProjectID());
                    pictureInfoOrRecord.setUploadType("未上传");
                    pictureInfoOrRecord.setNewRepotItemID(updateInfo.getNewRepotItemID());
                    try {
                        MyApp.dbUtils.save(pictureInfoOrRecord);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Receives messages from the list adapter, the grid adapter and the upload service on the main
     * thread and dispatches on msg.what. The numbers used are 33, 10, 444, 2, 3, 5, 6, 7 and 302;
     * any other number does nothing.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                // Reloads the current report tab. For a type other than 0 or 2 no query runs, and
                // the previous updateInfoList is shown again.
                case 33:
                    switch (type){
                        case 0:
                            try {
                                updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("projectID", "=", projectId).and("uploadType", "=", "上报失败"));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            try {
                                updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("projectID", "=", projectId).and("uploadType", "=", "未上报"));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    if (updateInfoList != null && updateInfoList.size() > 0) {
                        Collections.sort(updateInfoList, (o1, o2) ->
                                (o2.getSignInTime().getTime() + "").compareTo(o1.getSignInTime().getTime() + ""));
                        adapter = new AbnormalCaseAdapter(updateInfoList, AbnormalCaseActivity.this, mHandler, type);
                    } else {
                        // An empty result still sets an empty adapter, so rows that were removed
                        // disappear from the list.
                        ToastUtils.makeToast(getApplicationContext(), "暂无未上报数据");
                        adapter = new AbnormalCaseAdapter(new ArrayList<>(), AbnormalCaseActivity.this, mHandler, type);
                    }
                    listview.setAdapter(adapter);
                    break;
                // Deletes the sign-in photo at the grid position given in the message bundle (0 if
                // absent): first its database row for this report, then its list entry, then the
                // grid is rebuilt.
                case 10:  //删除图片
                    int position = msg.getData().getInt("position", 0);

                    String localFile = pictureList.get(position);
                    //查找并删除数据库表中当前path
                    try {
                        PictureInfoOrRecordInfo pictureInfoOrRecordInfo = MyApp.dbUtils.findFirst(Selector.from(PictureInfoOrRecordInfo.class).where("localPath", "=", localFile).and("newRepotItemID", "=", updateInfo.getNewRepotItemID()).and("type", "=", "signIn"));
                        if (pictureInfoOrRecordInfo != null) {
                            MyApp.dbUtils.delete(pictureInfoOrRecordInfo);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // The list entry at position was already read above, so this check does not
                    // guard that read; it only skips the removal on an empty list.
                    if (pictureList.size() > 0) {
                        pictureList.remove(position);
                    }
                    saveImageData();
                    break;
                case 444: {
                        // Uploads the record at index uploadCount of the pending list. Messages 2
                        // and 3 advance the index and send 444 again until totalCount is reached,
                        // so the files go up one after another.
                        PictureInfoOrRecordInfo pictureInfoOrRecordInfo = pictureInfoOrRecordInfos.get(uploadCount);
                        // Online screens store the path with the bucket prefix; the object key has none.
                        String aliyunpath = pictureInfoOrRecordInfo.getAliyunpath().replace(Constant.ALIYU_BUCKET, "");
                        String localPath = pictureInfoOrRecordInfo.getLocalPath();
                        MyApp.mService.asyncMultipartUpload(aliyunpath, localPath, mHandler);
                    break;
                }
                // Upload succeeded. Finishing after the last file only schedules the close, so the
                // status update and progress text below still run for that file.
                case 2:
                    uploadCount++;
                    if (uploadCount < totalCount) {
                        mHandler.sendEmptyMessage(444);
                    } else {
                        finish();
                    }
                    String objectkey = msg.getData().getString("objectkey");
                    try {
                        //查找当前item的所有pictureInfoOrRecordInfo
                        List<PictureInfoOrRecordInfo> pictureInfoOrRecordInfos = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("aliyunpath", "=", objectkey).or("aliyunpath", "=", Constant.ALIYU_BUCKET + objectkey));
                        if (pictureInfoOrRecordInfos != null && pictureInfoOrRecordInfos.size() > 0) {
                            for (int i = 0; i < pictureInfoOrRecordInfos.size(); i++) {
                                PictureInfoOrRecordInfo pictureInfoOrRecordInfo = pictureInfoOrRecordInfos.get(i);
                                pictureInfoOrRecordInfo.setUploadType("上传成功");
                                MyApp.dbUtils.update(pictureInfoOrRecordInfo, "uploadType");
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // This uses the field list of pending files; the local list declared inside
                    // the try block is out of scope here.
                    jindu.setText(uploadCount + "/" + pictureInfoOrRecordInfos.size());
                    progressbar.setProgress(uploadCount);
                    break;
                // Upload failed. The chain still moves on to the next file; after the last one the
                // upload button is shown again so the user can retry. The failed record keeps its
                // status.
                case 3:
                    uploadCount++;
                    if (uploadCount < totalCount) {
                        mHandler.sendEmptyMessage(444);
                    } else {
                        tvUpload.setVisibility(View.VISIBLE);
                    }
                    jindu.setText(uploadCount + "/" + pictureInfoOrRecordInfos.size());
                    progressbar.setProgress(uploadCount);
                    msg.getData().getString("objectkey");
                    String message = msg.getData().getString("message");
                    ToastUtils.makeToast(getApplicationContext(), message);
                    break;
                // Opens the sign-in popup for the report carried in the bundle. The configurations
                // are cached under the project id followed by "reportConfigOut" or
                // "baseConfigOut", and both are parsed only when the report configuration string
                // is not empty.
                case 5: //进入签到界面
                    updateInfo = (UpdateInfo) msg.getData().getSerializable("updateInfo");
                    String reportConfigOutString = MyApp.acache.getAsString(updateInfo.getProjectID()+ "reportConfigOut");
                    String baseConfigOutString = MyApp.acache.getAsString(updateInfo.getProjectID() + "baseConfigOut");
                    if (!TextUtils.isEmpty(reportConfigOutString)) {
                        JSONObject jsonObjectreportConfigOut = JSONObject.parseObject(reportConfigOutString);
                        JSONObject jsonObjectbaseConfigOut = JSONObject.parseObject(baseConfigOutString);
                        reportConfigOut = JSONObject.toJavaObject(jsonObjectreportConfigOut, ReportConfigOut.class);
                        baseConfigOut = JSONObject.toJavaObject(jsonObjectbaseConfigOut, BaseConfigOut.class);
                        if (reportConfigOut != null) {
                            isSignIn = reportConfigOut.getIsSignIn();
                        }
                    }
                    // The popup needs a live window, so it is skipped when the activity is already
                    // destroyed.
                    if (!ActivityUtil.isDestroy(AbnormalCaseActivity.this))
                        getPopupWindow();
                    break;
                // Online photo upload succeeded: the local file joins the grid, and every record
                // whose stored path equals the returned uploadOssUrl is marked 上传成功.
                case 6: //图片上传成功
                    String filePath = msg.getData().getString("uploadOssUrl");
                    String localpicturefile = msg.getData().getString("localFile");
                    LogUtil.i(filePath);
                    pictureList.add(localpicturefile);
                    saveImageData();
                    try {
                        //查找当前item的所有pictureInfoOrRecordInfo
                        List<PictureInfoOrRecordInfo> pictureInfoOrRecordInfos = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo.class).where("aliyunpath", "=", filePath));
                        if (pictureInfoOrRecordInfos.size() > 0) {
                            for (int i = 0; i < pictureInfoOrRecordInfos.size(); i++) {
                                PictureInfoOrRecordInfo pictureInfoOrRecordInfo = pictureInfoOrRecordInfos.get(i);
                                pictureInfoOrRecordInfo.setUploadType("上传成功");
                                MyApp.dbUtils.update(pictureInfoOrRecordInfo, "uploadType");
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                    break;
                // Online photo upload failed: the record keeps 未上传 and the reason is only logged.
                case 7: //图片上传失败
                    String msg2 = msg.getData().getString("message");
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    LogUtil.i(msg2);
                    break;
                // Hands initAddress to ThreadUtil as a reflected method together with this
                // activity as its target.
                case 302:
                    try {
                        ThreadUtil.getInstance().add(AbnormalCaseActivity.this.getClass().getMethod("initAddress"), AbnormalCaseActivity.this);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * ButterKnife binds back, layout_back and tv_upload here, and the audio adapter sends its
     * fab_play taps to the same method.
     */
    @OnClick({R.id.layout_back, R.id.back, R.id.tv_upload})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_play:
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    int pos = (Integer) tag;
                    View childAt = rvAudio.getChildAt(pos);
                    viewHolder = (RecordRecycleAdapter.ViewHolder) rvAudio
                            .getChildViewHolder(childAt);
                    // The player is loaded on the first tap and whenever another recording is
                    // tapped. Taps on the same row only toggle play and pause.
                    if (isFirst || !pictureInfoOrRecordInfo_audios.get(pos).getLocalPath().equals(playingPath)) {
                        isFirst = false;
                        playingPath = pictureInfoOrRecordInfo_audios.get(pos).getLocalPath();
                        currentPosition = 0;
                        initMediaPlayer(pictureInfoOrRecordInfo_audios.get(pos).getLocalPath());
                    }
                    isPlayOrPause(pictureInfoOrRecordInfo_audios.get(pos).getLocalPath());
                    // The listener is set again on the tapped row's seek bar each time, so it
                    // always refers to the current viewHolder and the shared player.
                    viewHolder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {
                            // This also fires when the timer moves the bar, so the elapsed time
                            // text refreshes about once a second during playback.
                            int duration = mMediaPlayer.getDuration() / 1000;
                            int currentPosition = mMediaPlayer
                                    .getCurrentPosition();
                            viewHolder.current_progress_text_view.
                                    setText(calculateTime(currentPosition / 1000));
                            viewHolder.file_length_text_view
                                    .setText(
                                            calculateTime(duration));

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            isSeekBarChanging = true;

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            isSeekBarChanging = false;
                            // The bar's maximum is the duration in milliseconds, so its progress
                            // can be passed straight to seekTo.
                            mMediaPlayer.seekTo(seekBar.getProgress());
                            viewHolder.current_progress_text_view.setText(calculateTime(mMediaPlayer.getCurrentPosition() / 1000));

                        }
                    });
                }
                break;
            case R.id.layout_back:
            case R.id.back:
                finish();
                break;
            // Starts the sequential upload of every pending file when online. The button is hidden
            // during the run and comes back only if the last result is a failure.
            case R.id.tv_upload:
                if (NetUtils.isNetworkConnected(this)) {
                    if (pictureInfoOrRecordInfos != null && pictureInfoOrRecordInfos.size() > 0) {
                        //进行上传图片操作
                        totalCount = pictureInfoOrRecordInfos.size();
                        // sendEmptyMessage only queues 444, so the reset of uploadCount below
                        // still happens before the first upload reads it. With an empty list
                        // nothing is queued, yet the button is still hidden.
                        mHandler.sendEmptyMessage(444);
                    }
                    tvUpload.setVisibility(View.INVISIBLE);
                    uploadCount = 0;
                } else {
                    runOnUiThread(() -> ToastUtils.makeToast(getApplicationContext(), "暂无网络"));
                }
                break;
        }

    }

    /**
     * 初始化mediaplayer
     */
    private void initMediaPlayer(String path) {
        // Loads path into the single shared player and shows 00:00 with the file's length in the
        // tapped row. A missing file leaves the player as it was, and isPlayOrPause then reports
        // it.
        File file = new File(path);
        if (file.exists()) {
            // The player is created once; later loads call reset to return it to idle so a new
            // data source can be set.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                try {
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(file.getAbsolutePath());
                    mMediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clearing playingPath makes the next tap load again instead of trying to play
                    // a source that failed to prepare.
                    playingPath = null;
                    return;
                }
                // The duration is in milliseconds and is shown in whole seconds; 95000 ms becomes
                // 95, shown as "01:35".
                int duration = mMediaPlayer.getDuration() / 1000;
                int currentPosition = mMediaPlayer.getCurrentPosition();
                viewHolder.current_progress_text_view
                        .setText(calculateTime(currentPosition / 1000));
                viewHolder.file_length_text_view
                        .setText(calculateTime(duration));
            } else {
                try {
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(file.getAbsolutePath());
                    mMediaPlayer.prepare();

                } catch (IOException e) {
                    e.printStackTrace();
                    playingPath = null;
                    return;
                }
                int duration = mMediaPlayer.getDuration() / 1000;
                int currentPosition = mMediaPlayer.getCurrentPosition();
                viewHolder.current_progress_text_view
                        .setText(calculateTime(currentPosition / 1000));
                viewHolder.file_length_text_view
                        .setText(calculateTime(duration));

            }
        }
    }

    /**
     * Toggles playback for the row: pause if playing, otherwise start from the saved position, but
     * only when path is the loaded file. Starting sets the bar's maximum to the duration and
     * restarts a timer that copies the player position to the bar every second.
     */
    public void isPlayOrPause(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                currentPosition = mMediaPlayer.getCurrentPosition();
                viewHolder.fab_play
                        .setImageResource(R.mipmap.bofang);
            } else if (mMediaPlayer != null && !mMediaPlayer.isPlaying() && path.equals(playingPath)) {
                // A pause saved the position; seeking to it resumes there, and clearing it means a
                // fresh load starts at 0.
                if (this.currentPosition > 0) {
                    mMediaPlayer.seekTo(currentPosition);
                    this.currentPosition = 0;
                }
                mMediaPlayer.start();
                viewHolder.fab_play
                        .setImageResource(R.mipmap.zanting);
                int duration = mMediaPlayer.getDuration();
                viewHolder.seekbar.setMax(duration);
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // The first update runs at once, then every 1000 ms, while a drag is not in
                // progress.
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (!isSeekBarChanging) {
                            if (mMediaPlayer != null)
                                viewHolder.seekbar.setProgress(mMediaPlayer
                                        .getCurrentPosition());
                        }
                    }
                }, 0, 1000);
            }
            // When playback ends the player rewinds to 0 and the row shows the play icon again, so
            // the next tap plays from the start.
            mMediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.seekTo(0);
                            viewHolder.fab_play
                                    .setImageResource(R.mipmap.bofang);
                        }
                    });
        } else {
            Toast.makeText(getApplicationContext(), "您要播放的文件不存在", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 根据秒数计算时间(mm:ss)
     */
    public String calculateTime(int time) {
        // Formats whole seconds as mm:ss with zero padding: 5 gives "00:05", 75 gives 1 minute 15
        // seconds, "01:15", and 605 gives "10:05".
        if (time < 60) {
            if (time >= 0 && time < 10) {
                return "00:0" + time;
            } else {
                return "00:" + time;

            }
        } else if (time >= 60) {
            int minuteTime = time / 60;
            int secondTime = time % 60;
            if (minuteTime >= 0 && minuteTime < 10) {
                if (secondTime >= 0 && secondTime < 10)
                    return "0" + minuteTime + ":0" + secondTime;
                else
                    return "0" + minuteTime + ":" + secondTime;

            } else {
                if (secondTime >= 0 && secondTime < 10)
                    return minuteTime + ":0" + secondTime;
                else
                    return minuteTime + ":" + secondTime;
            }

        }
        // No int reaches this line, since the two branches above cover every value.
        return null;
    }

    /**
     * The timer is cancelled before the player is released, which stops the once-a-second task
     * that reads from it.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Static, so it is shared by every instance. Message 5 sets it, and the popup, the picker
     * result and message 10 all read it.
     */
    public static UpdateInfo updateInfo;
    public static String area;
    /**
     * Assigned when the popup is built; initAddress passes it to the location lookup.
     */
    private TextView tv_address;
}
