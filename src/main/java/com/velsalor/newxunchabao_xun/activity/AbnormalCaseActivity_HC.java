/*
 * Lists the local records of one project in three tabs and lets the user re-submit, resume or
 * upload them. The tabs show sign-ins with the "核查失败" status, files not yet marked "上传成功", and
 * sign-ins with the "未核查" status. getData reads the database for the chosen tab. Everything after
 * that runs through mHandler, whose numeric messages come from the list adapters and the upload
 * service that are given this handler. A sign-in chosen in the list is held in the static
 * updateInfo_hecha and shown in a bottom popup with its pictures. Its "next" button reopens the
 * online or offline questionnaire, while the upload button sends the pending files to storage one
 * at a time, in order.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.Manifest;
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
import com.velsalor.newxunchabao_xun.adapter.AbnormalCaseAdapter_HC;
import com.velsalor.newxunchabao_xun.adapter.MyGridViewAdapter;
import com.velsalor.newxunchabao_xun.adapter.MyGridViewAdapter_HC;
import com.velsalor.newxunchabao_xun.adapter.RecordRecycleAdapter;
import com.velsalor.newxunchabao_xun.adapter.RecordRecycleAdapter_HC;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.entity.BaseConfigOut;
import com.velsalor.newxunchabao_xun.entity.PictureInfoOrRecordInfo_HC;
import com.velsalor.newxunchabao_xun.entity.ReportConfigOut;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo_HC;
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
 * @ClassName: AbnormalCaseActivity_HC
 * @Description:异常案例
 */
public class AbnormalCaseActivity_HC extends BaseActivity implements View.OnClickListener {
    /**
     * Same value as the literal 444 case in mHandler, so either form starts the upload of the file
     * at index uploadCount.
     */
    private static final int UPLOAD = 444;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.layout_back)
    LinearLayout layoutBack;
    @BindView(R.id.title)
    TextView title;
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
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.jindu)
    TextView jindu;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    @BindView(R.id.layout_progress)
    RelativeLayout layoutProgress;
    @BindView(R.id.tv_upload)
    Button tvUpload;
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
    @BindView(R.id.text_tip)
    ImageView textTip;
    /**
     * Starts at 1, so sign-in sections show unless message 5 reads a config whose getIsSignIn
     * returns another value. It keeps its last value when no config is cached.
     */
    private int isSignIn = 1;//全局标记
    public static String area;
    private TextView tv_address;
    private MyGridView myGridView;
    /**
     * Selects the tab. Read from the "type" extra in init, then changed by the radio group;
     * getData and the refresh message 33 switch on it.
     */
    private int type = 0;//0 核查失败 1 未上传 2 未核查
    /**
     * During an upload run this is both the index of the next file in pictureInfoOrRecordInfos and
     * the number of files already answered, whether they succeeded or failed.
     */
    private int uploadCount = 0;
    /**
     * Fixed when the upload button is pressed; the run stops when uploadCount reaches it.
     */
    private int totalCount = 0;
    /**
     * Pushes playback position into the seek bar once a second on a background thread. Replaced on
     * each new start and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * The sign-in opened by message 5. The popup, the picture handlers and onActivityResult all
     * read its ids and paths.
     */
    public static UpdateInfo_HC updateInfo_hecha;
    private List<UpdateInfo_HC> updateInfoList;

    private AbnormalCaseAdapter_HC adapter;
    private List<PictureInfoOrRecordInfo_HC> pictureInfoOrRecordInfos;
    private List<PictureInfoOrRecordInfo_HC> pictureInfoOrRecordInfo_pictures;
    private List<PictureInfoOrRecordInfo_HC> pictureInfoOrRecordInfo_audios;
    private String projectId;
    /**
     * Playback position in milliseconds, saved on pause and consumed by the next start so playback
     * resumes there.
     */
    private int currentPosition;
    private RecordRecycleAdapter.ViewHolder viewHolder;
    /**
     * Forces the first tap on any recording to prepare the player even when playingPath already
     * matches.
     */
    private boolean isFirst = true;
    /**
     * Path the player was last prepared with. Set to null when prepare fails, which stops
     * isPlayOrPause from starting playback.
     */
    private String playingPath;
    /**
     * True while the user drags the seek bar, so the timer does not overwrite the thumb position.
     */
    private boolean isSeekBarChanging;
    private MediaPlayer mMediaPlayer;
    private RecordRecycleAdapter_HC recordRecycleAdapter;
    private String projectName;
    /**
     * 用于保存从数据库查到的本地路径
     */
    private final List<String> pictureList = new ArrayList<>();
    private ReportConfigOut reportConfigOut;
    /**
     * Reused buffer for the picker: cleared before each pick and again before results are copied
     * in.
     */
    private final ArrayList<LocalMedia> mSelectPictures = new ArrayList<>();
    /**
     * Parsed in message 5 from the project's cached config, then passed to the questionnaire
     * screen.
     */
    private BaseConfigOut baseConfigOut;
    private MyGridViewAdapter myGridViewAdapter;
    private String areaDescription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_abnormal_case;
    }

    /**
     * Reads the project and starting tab from the launching intent. The upload button stays hidden
     * until the "未上传" tab shows it.
     */
    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.mainColor);
        // Null when the extra is absent. Every query then matches projectId against null.
        projectId = getIntent().getStringExtra("projectId");
        projectName = getIntent().getStringExtra("projectName");
        type = getIntent().getIntExtra("type", 0);
        tvUpload.setVisibility(View.GONE);
        // Each tab change stores the new type and reloads. Because this listener is attached
        // before the first getData, the setChecked call inside getData can fire it when that
        // button was not yet checked, running getData once more with the same type. The nested
        // call finds the button already checked and goes no further.
        radiogroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                //核查失败
                case R.id.radiobutton1:
                    type = 0;
                    getData();
                    break;
                //未上传
                case R.id.radiobutton2:
                    type = 1;
                    getData();
                    break;
                //未核查
                case R.id.radiobutton3:
                    type = 2;
                    getData();
                    break;
            }
        });
        // Loads the tab from the intent's type; an unknown value matches no case and changes
        // nothing.
        getData();
    }

    /**
     * Switches the visible views by tab and fills them from the xUtils database. Tabs 0 and 2 list
     * sign-ins in the ListView; tab 1 shows pending pictures and recordings in the scroll view
     * with a progress bar. When a query throws, the previous list is kept.
     */
    private void getData() {
        switch (type) {
            //核查失败
            case 0:
                radiobutton1.setChecked(true);
                tvUpload.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                layoutProgress.setVisibility(View.GONE);
                try {
                    // Only sign-ins of this project whose status is exactly "核查失败".
                    updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("projectID", "=", projectId).and("uploadType", "=", "核查失败"));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // When the query finds no rows, the tip image replaces the list and the old
                // adapter stays attached while hidden.
                if (updateInfoList != null && updateInfoList.size() > 0) {
                    // Orders by the decimal string of each sign-in time's milliseconds, compared
                    // in reverse. For timestamps of the same digit length, the latest comes first.
                    Collections.sort(updateInfoList, (o1, o2) -> {
                        String str1 = o1.getSignInTime().getTime() + "";
                        String str2 = o2.getSignInTime().getTime() + "";
                        return str2.compareTo(str1);
                    });
                    listview.setVisibility(View.VISIBLE);
                    textTip.setVisibility(View.GONE);
                    adapter = new AbnormalCaseAdapter_HC(updateInfoList, AbnormalCaseActivity_HC.this, mHandler, type);
                    listview.setAdapter(adapter);
                } else {
                    listview.setVisibility(View.GONE);
                    textTip.setVisibility(View.VISIBLE);
                }
                break;
            //未上传
            case 1:
                radiobutton2.setChecked(true);
                tvUpload.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
                layoutProgress.setVisibility(View.VISIBLE);
                try {
                    // Every file row of the project not yet marked "上传成功", including rows saved
                    // with the "未上传" status by onActivityResult.
                    pictureInfoOrRecordInfos = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("projectId", "=", projectId).and("uploadType", "!=", "上传成功"));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // An empty or failed query shows the tip image instead of the pending files.
                if (pictureInfoOrRecordInfos != null && pictureInfoOrRecordInfos.size() > 0) {//有未上传
                    // Keeps a file only when its sign-in still exists with the "核查成功" status. Rows
                    // whose sign-in is missing or has any other status are dropped from the list
                    // shown here, not from the database.
                    for (int i = 0; i < pictureInfoOrRecordInfos.size(); i++) {
                        PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo = pictureInfoOrRecordInfos.get(i);
                        try {
                            // A DbException here leaves the file in the list, because the removal
                            // is skipped.
                            UpdateInfo_HC updateInfo = MyApp.dbUtils.findFirst(Selector.from(UpdateInfo_HC.class).where("newRepotItemID", "=", pictureInfoOrRecordInfo.getNewRepotItemID()));
                            if (updateInfo != null) {
                                if (!updateInfo.getUploadType().equals("核查成功")) {
                                    //本地照片已退回 删除
                                    pictureInfoOrRecordInfos.remove(i);
                                    // Steps back so the element that slid into index i is checked
                                    // next. For example, when B is removed from [A, B, C] at i =
                                    // 1, C moves to index 1 and is read on the next pass.
                                    i--;
                                }
                            } else {
                                //本地照片已退回 删除
                                pictureInfoOrRecordInfos.remove(i);
                                i--;
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // All files may have been filtered out above, which leads to the same empty
                    // state as an empty query.
                    if (pictureInfoOrRecordInfos.size() > 0) {
                        scrollView.setVisibility(View.VISIBLE);
                        //重新分类
                        pictureInfoOrRecordInfo_pictures = new ArrayList<>();
                        // Splits the kept files by style. Rows whose style is neither "picture"
                        // nor "record" appear in neither grid, yet they still count in the
                        // progress total and are uploaded.
                        pictureInfoOrRecordInfo_audios = new ArrayList<>();
                        for (int i = 0; i < pictureInfoOrRecordInfos.size(); i++) {
                            PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo = pictureInfoOrRecordInfos.get(i);
                            if (pictureInfoOrRecordInfo.getStyle().equals("picture")) {
                                pictureInfoOrRecordInfo_pictures.add(pictureInfoOrRecordInfo);
                            } else if (pictureInfoOrRecordInfo.getStyle().equals("record")) {
                                pictureInfoOrRecordInfo_audios.add(pictureInfoOrRecordInfo);
                            }
                        }
                        // Picture grid with a count label. The grid adapter receives no handler,
                        // so this tab offers no deletion from it.
                        if (pictureInfoOrRecordInfo_pictures.size() > 0) {
                            gridview.setVisibility(View.VISIBLE);
                            picNum.setVisibility(View.VISIBLE);
                            picNum.setText("图片:" + pictureInfoOrRecordInfo_pictures.size());
                            MyGridViewAdapter_HC adapter = new MyGridViewAdapter_HC(pictureInfoOrRecordInfo_pictures, AbnormalCaseActivity_HC.this);
                            gridview.setAdapter(adapter);
                        } else {
                            gridview.setVisibility(View.GONE);
                            picNum.setVisibility(View.GONE);
                        }
                        if (pictureInfoOrRecordInfo_audios.size() > 0) {
                            rvAudio.setVisibility(View.VISIBLE);
                            audioNum.setVisibility(View.VISIBLE);
                            audioNum.setText("音频:" + pictureInfoOrRecordInfo_audios.size());
                            // Recordings use the application context. Taps on a row's play control
                            // come back to onClick as R.id.fab_play.
                            recordRecycleAdapter = new RecordRecycleAdapter_HC(pictureInfoOrRecordInfo_audios, getApplicationContext());
                            // Vertical scrolling is turned off for the list inside the ScrollView.
                            rvAudio.setLayoutManager(new LinearLayoutManager(getApplicationContext()) {
                                @Override
                                public boolean canScrollVertically() {
                                    return false;
                                }
                            });
                            recordRecycleAdapter.setOnClick(AbnormalCaseActivity_HC.this::onClick);
                            rvAudio.setAdapter(recordRecycleAdapter);
                        } else {
                            rvAudio.setVisibility(View.GONE);
                            audioNum.setVisibility(View.GONE);
                        }
                        // Progress counts every kept file. For example, 3 pictures and 2
                        // recordings show "0/5", with the bar maximum set to 5.
                        jindu.setText("0/" + pictureInfoOrRecordInfos.size());
                        progressbar.setMax(pictureInfoOrRecordInfos.size());
                        textTip.setVisibility(View.GONE);
                    } else {
                        listview.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        textTip.setVisibility(View.VISIBLE);
                    }
                } else {//无未上传
                    listview.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    textTip.setVisibility(View.VISIBLE);
                }
                break;
            //未核查
            case 2:
                radiobutton3.setChecked(true);
                tvUpload.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                layoutProgress.setVisibility(View.GONE);
                try {
                    // Same as the "核查失败" tab but for the "未核查" status, with the same newest-first
                    // order.
                    updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("projectID", "=", projectId).and("uploadType", "=", "未核查"));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (updateInfoList != null && updateInfoList.size() > 0) {
                    Collections.sort(updateInfoList, (o1, o2) -> {
                        String str1 = o1.getSignInTime().getTime() + "";
                        String str2 = o2.getSignInTime().getTime() + "";
                        return str2.compareTo(str1);
                    });
                    listview.setVisibility(View.VISIBLE);
                    textTip.setVisibility(View.GONE);
                    adapter = new AbnormalCaseAdapter_HC(updateInfoList, AbnormalCaseActivity_HC.this, mHandler, type);
                    listview.setAdapter(adapter);
                } else {
                    listview.setVisibility(View.GONE);
                    textTip.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Back closes the screen directly and reports the key as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Cancels the timer before releasing the player and clearing the field, so a later timer tick
     * finds mMediaPlayer null and skips the seek bar update.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Builds the bottom sheet for updateInfo_hecha; call it only after message 5 has set that
     * field. It loads the task's sign-in pictures, shows or hides the sign-in and area sections,
     * and wires the button that reopens the questionnaire.
     */
    private void getPopupWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_gridview, null, false);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // A focusable popup that accepts the soft keyboard, with a transparent background so
        // touches outside it can dismiss it.
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        // Dims the activity to half alpha while the popup is open; restoring it is left to
        // PopupDismissListener.
        PWUtils.backgroundAlpha(0.5f, this);
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
        int screenHeight;
        DisplayMetrics policy = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(policy);
        screenHeight = policy.heightPixels;
        // Height is 90% of the display height, rounded. A 2000-pixel-tall screen gives 1800.
        popupWindow.setHeight(Math.round(screenHeight * 0.9f));
        popupWindow.setAnimationStyle(R.style.pop_shop_anim);
        popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        // Stored in the field because saveImageData attaches the picture adapter to this grid, and
        // the grid is null until the popup has been opened.
        myGridView = popupView.findViewById(R.id.gridView);
        //查询本地照片
        try {
            // Loads the sign-in pictures already stored for this task into pictureList. The list
            // is cleared first, so a task without pictures shows none.
            List<PictureInfoOrRecordInfo_HC> img = MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()).and("type", "=", "signIn").and("style", "=", "picture"));
            // If the query fails, the list is not cleared and the previous task's paths remain.
            pictureList.clear();
            if (img != null && img.size() > 0) {
                for (int i = 0; i < img.size(); i++) {
                    pictureList.add(img.get(i).getLocalPath());
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        ImageView image_empty = popupView.findViewById(R.id.image_empty);
        EditText description = popupView.findViewById(R.id.description);
        ImageView xiala = popupView.findViewById(R.id.xiala);
        // The arrow only closes the popup; the edited description is kept only when the next
        // button is used.
        xiala.setOnClickListener(v -> popupWindow.dismiss());
        RelativeLayout dingwei = popupView.findViewById(R.id.layout_dingwei);
        LinearLayout zhaopian = popupView.findViewById(R.id.layout_zhaopian);
        TextView qiandaoxinxi = popupView.findViewById(R.id.tv_qiandaoxinxi);

        TextView tv_areaDescription = popupView.findViewById(R.id.tv_areaDescription);
        TextView textareaDescription = popupView.findViewById(R.id.areaDescription);
        RelativeLayout areaDescription_layout = popupView.findViewById(R.id.layout_areaDescription);
        tv_address = popupView.findViewById(R.id.address);
        // Value2 of the sign-in holds the area description text shown below.
        areaDescription = updateInfo_hecha.getValue2();

        textareaDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Claims the touch stream for the description text while a finger is down so it scrolls
        // inside the popup instead of the parent. Returning false still lets the text view handle
        // the event.
        textareaDescription.setOnTouchListener(new View.OnTouchListener() {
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

        // When there is no area description and sign-in is not required, only the empty image
        // shows. Otherwise the sign-in block shows when isSignIn is 1, and the area block shows
        // whenever the description has text.
        if (PWUtils.isEmpty(areaDescription) && isSignIn != 1) {
            image_empty.setVisibility(View.VISIBLE);
            description.setVisibility(View.GONE);
            qiandaoxinxi.setVisibility(View.GONE);
            dingwei.setVisibility(View.GONE);
            zhaopian.setVisibility(View.GONE);
            areaDescription_layout.setVisibility(View.GONE);
            tv_areaDescription.setVisibility(View.GONE);
        } else {
            image_empty.setVisibility(View.GONE);
            if (isSignIn == 1) {
                //签到状态显示
                qiandaoxinxi.setVisibility(View.VISIBLE);
                dingwei.setVisibility(View.VISIBLE);
                zhaopian.setVisibility(View.VISIBLE);
                description.setVisibility(View.VISIBLE);
                // Message 302 starts location lookup, which fills the address view, so locating
                // only runs when sign-in data is shown.
                mHandler.sendEmptyMessage(302);
            } else {
                //非签到状态直接gone
                description.setVisibility(View.GONE);
                qiandaoxinxi.setVisibility(View.GONE);
                dingwei.setVisibility(View.GONE);
                zhaopian.setVisibility(View.GONE);
            }
            //范围描述
            if (!PWUtils.isEmpty(areaDescription)) {
                areaDescription_layout.setVisibility(View.VISIBLE);
                tv_areaDescription.setVisibility(View.VISIBLE);
                textareaDescription.setText(areaDescription);
            } else {
                areaDescription_layout.setVisibility(View.GONE);
                tv_areaDescription.setVisibility(View.GONE);
            }
        }
        // Both fields start from the stored sign-in. The location text may later be replaced by
        // the location lookup.
        tv_address.setText(updateInfo_hecha.getSignInLocation());
        description.setText(updateInfo_hecha.getSignInDescription());
        View nextButton = popupView.findViewById(R.id.button);
        // Writes the edited description back into the shared updateInfo_hecha before leaving, so
        // the next screen reads the change. The "有网" marker in value11 chooses the online
        // questionnaire; any other value, null included, chooses the offline one.
        nextButton.setOnClickListener(v -> {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            updateInfo_hecha.setSignInDescription(description.getText() + "");
            Intent intent;
            if ("有网".equals(updateInfo_hecha.getValue11())) {
                intent = new Intent(AbnormalCaseActivity_HC.this, QuestionnaireOnLineActivity_HC.class);
            } else {
                intent = new Intent(AbnormalCaseActivity_HC.this, QuestionnaireOffLineActivity_HC.class);
            }

            intent.putExtra("newRepotItemID", updateInfo_hecha.getNewRepotItemID());
            // The "local_fix" source marks the questionnaire as being opened from this local
            // re-edit path, with both parsed configs passed along.
            intent.putExtra("from", "local_fix");
            intent.putExtra("reportConfigOut", reportConfigOut);
            intent.putExtra("baseConfigOut", baseConfigOut);
            startActivity(intent);
            // This screen closes, so returning from the questionnaire does not land here again.
            AbnormalCaseActivity_HC.this.finish();
        });
        /*
         *   将照片保存到adapter中
         * */

        saveImageData();

    }

    /**
     * 定位
     */
    public void initAddress() {
        // Locating starts only when at least one location permission is granted. When both are
        // denied it requests them with code 50 and returns; locating is not started in that call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Runs from the ThreadUtil queue through reflection, so this method must stay
                // public and keep its name for getMethod("initAddress") to find it.
                ActivityCompat.requestPermissions(AbnormalCaseActivity_HC.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 50);
                return;
            } else {
                GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
            }
        } else {
            GaoDeTrackUtil.initGaoDeMap(tv_address, getApplicationContext());
        }
    }

    /**
     * 照片容器的初始化和点击事件处理
     */
    private void saveImageData() {
        // Builds a new adapter on every call so the grid reflects the current pictureList. It
        // allows 9 pictures, and mHandler receives message 10 when a picture is deleted. Callers
        // invoke this after each change to pictureList.
        myGridViewAdapter = new MyGridViewAdapter(pictureList, this,
                9, mHandler, 1);
        // Before the popup has been opened the grid is null, so the adapter is created but not
        // attached.
        if (myGridView != null) {
            myGridView.setAdapter(myGridViewAdapter);
            myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A position equal to the list size is the slot after the last picture.
                    // Tapping it opens the picker for at most 9 minus the current count. For
                    // example, with 4 pictures the picker allows 5. Request code CHOOSE_REQUEST must match
                    // onActivityResult.
                    if (position == pictureList.size()) {
                        //选择照片的代码
                        mSelectPictures.clear();
                        // Multiple selection with compression enabled, results written into
                        // mSelectPictures.
                        ImageUtil.selectPictureWithCompress(AbnormalCaseActivity_HC.this, true, PictureConfig.MULTIPLE, (9 - pictureList.size()), mSelectPictures, PictureConfig.CHOOSE_REQUEST);
                    }
                }
            });
        }
    }

    /**
     * Handles only a successful picker result with CHOOSE_REQUEST; any other code or a cancelled
     * pick is ignored. The "有网" marker decides whether each picture is uploaded immediately or
     * only recorded locally for the later batch upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requireNonNull below throws if the picker returns no list at all.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case PictureConfig.CHOOSE_REQUEST:
                        List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
                        /*
                         * 上传到阿里云
                         * */
                        mSelectPictures.clear();
                        // In the online branch, a picture reaches the grid only when message 6
                        // confirms its upload. The saved row is created first with the "未上传"
                        // status, so a failed upload leaves it pending for the "未上传" tab.
                        if ("有网".equals(updateInfo_hecha.getValue11())) {
                            mSelectPictures.addAll(Objects.requireNonNull(medias));
                            if (mSelectPictures.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            for (int i = 0; i < mSelectPictures.size(); i++) {
                                String img_url = mSelectPictures.get(i).getRealPath(); //注意这里获取的是路径，不要用getPath
                                /*
                                 * 将图片路径保存到数据库中
                                 * 上传
                                 * */

                                PictureInfoOrRecordInfo_HC recordInfo = new PictureInfoOrRecordInfo_HC();
                                recordInfo.setLocalPath(img_url);

                                // The stored path carries the bucket prefix, while the key passed
                                // to asyncPutImage below does not. Message 444 and message 2
                                // handle both forms. For example, project "P1", value3 "V9" and
                                // file "/a/b/img.jpg" give the key
                                // "zipoutput/P1/V9/case/pic/img.jpg".
                                recordInfo.setAliyunpath(Constant.ALIYU_BUCKET + "zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/pic/" + img_url.substring(img_url.lastIndexOf("/") + 1));
                                recordInfo.setType("signIn");
                                recordInfo.setStyle("picture");
                                recordInfo.setProjectId(updateInfo_hecha.getProjectID());
                                recordInfo.setUploadType("未上传");
                                //绑定任务的ID
                                recordInfo.setNewRepotItemID(updateInfo_hecha.getNewRepotItemID());
                                try {
                                    MyApp.dbUtils.save(recordInfo);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // Without a network the row is still saved, but only a toast
                                // follows, so the picture appears in the pending list, not in the
                                // popup grid.
                                if (NetUtils.isNetworkConnected(getApplicationContext())) {
                                    MyApp.mService.asyncPutImage("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/pic/" + img_url.substring(img_url.lastIndexOf("/") + 1), img_url, mHandler);
                                } else
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "暂无网络,无法上传图片!", Toast.LENGTH_LONG).show();
                                        }
                                    });
                            }
                        } else {
                            // The offline branch shows each picture at once and saves it as "未上传"
                            // for the batch upload on the "未上传" tab.
                            mSelectPictures.addAll(Objects.requireNonNull(medias));
                            //加到本地路径后进性保存
                            if (mSelectPictures.isEmpty()) {
                                Toast.makeText(getApplicationContext(), "照片选取失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String local_path = "null";
                            for (int i = 0; i < mSelectPictures.size(); i++) {
                                // Prefers the compressed file when the picker produced one,
                                // otherwise the original path; that path is both shown and
                                // uploaded later.
                                if (mSelectPictures.get(i).isCompressed()) {
                                    String compressPath = mSelectPictures.get(i).getCompressPath();  //注意这里获取的是路径，不要用getPath
                                    local_path = compressPath;
                                } else {
                                    String img_url = mSelectPictures.get(i).getRealPath();
                                    local_path = img_url;
                                }
                                // The grid is rebuilt inside the loop, once per added picture.
                                pictureList.add(local_path);
                                saveImageData();
                                PictureInfoOrRecordInfo_HC recordInfo = new PictureInfoOrRecordInfo_HC();
                                recordInfo.setLocalPath(local_path);
                                // Stored without the bucket prefix, unlike the online branch; the
                                // key is built the same way from the file name after the last
                                // slash.
                                recordInfo.setAliyunpath("zipoutput/" + updateInfo_hecha.getProjectID() + "/" + updateInfo_hecha.getValue3() + "/case/pic/" + local_path.substring(local_path.lastIndexOf("/") + 1));
                                recordInfo.setType("signIn");
                                recordInfo.setStyle("picture");
                                recordInfo.setProjectId(updateInfo_hecha.getProjectID());
                                recordInfo.setUploadType("未上传");
                                //绑定任务的ID
                                recordInfo.setNewRepotItemID(updateInfo_hecha.getNewRepotItemID());
                                try {
                                    MyApp.dbUtils.save(recordInfo);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        break;
                }
                break;
        }
    }

    /**
     * ButterKnife routes the back controls and upload button here, and the recording adapter
     * routes its play control here through setOnClick.
     */
    @OnClick({R.id.layout_back, R.id.tv_upload, R.id.back})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
            case R.id.back:
                finish();
                break;
            // Starts the sequential upload. The 444 message is queued, so uploadCount is already
            // reset to 0 when it is handled. The button is hidden even when there is nothing to
            // send.
            case R.id.tv_upload:
                if (NetUtils.isNetworkConnected(this)) {
                    if (pictureInfoOrRecordInfos != null && pictureInfoOrRecordInfos.size() > 0) {
                        // Fixes the run length at the current pending count; the list must not
                        // change while the run is in progress.
                        totalCount = pictureInfoOrRecordInfos.size();
                        mHandler.sendEmptyMessage(UPLOAD);
                    }
                    tvUpload.setVisibility(View.INVISIBLE);
                    uploadCount = 0;
                } else {
                    runOnUiThread(() -> ToastUtils.makeToast(getApplicationContext(), "暂无网络"));
                }
                break;
            // The play control carries its row position as an Integer tag, which is used both as
            // the child index in rvAudio and as the index into pictureInfoOrRecordInfo_audios.
            case R.id.fab_play:
                Object tag = v.getTag();
                if (tag instanceof Integer) {
                    int position = (int) tag;
                    // The lookup treats the child index as the adapter position and keeps that
                    // row's views for the player callbacks and the timer.
                    viewHolder = (RecordRecycleAdapter.ViewHolder) rvAudio.getChildViewHolder(rvAudio.getChildAt(position));
                    // The player is prepared again whenever a different recording is tapped.
                    // Taps on the same recording toggle play and pause on that player.
                    String audioPath = pictureInfoOrRecordInfo_audios.get(position).getLocalPath();
                    // A new recording resets the saved position so it starts from the beginning.
                    if (isFirst || !audioPath.equals(playingPath)) {
                        isFirst = false;
                        currentPosition = 0;
                        initMediaPlayer(audioPath);
                    }
                    // After a fresh prepare the player is idle with playingPath set, so this call
                    // starts it. On the same recording it alternates pause and resume.
                    isPlayOrPause(audioPath);
                    // The seek bar works in milliseconds, matching setMax(getDuration()) in
                    // isPlayOrPause; the labels show whole seconds.
                    viewHolder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Runs on every progress change, including the timer's updates, and
                            // reads the player's position rather than the bar's value.
                            int time = mMediaPlayer.getDuration() / 1000;
                            int mCurrentPosition = mMediaPlayer.getCurrentPosition() / 1000;
                            viewHolder.current_progress_text_view.setText(calculateTime(mCurrentPosition));
                            viewHolder.file_length_text_view.setText(calculateTime(time));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            isSeekBarChanging = true;
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            isSeekBarChanging = false;
                            // Moves playback to where the drag ended. For example, dragging to
                            // 65000 seeks to 65 s and shows "01:05".
                            mMediaPlayer.seekTo(seekBar.getProgress());
                            viewHolder.current_progress_text_view.setText(calculateTime(mMediaPlayer.getCurrentPosition() / 1000));
                        }
                    });
                }
                break;
        }
    }

    /**
     * Prepares the shared player for one file and writes 00:00 and the total length into the
     * tapped row. Both branches do the same work; one creates the player first. A missing file
     * leaves the player and playingPath unchanged.
     */
    private void initMediaPlayer(String path) {
        File file = new File(path);
        if (file.exists()) {
            // The player is created once and reused by reset for every later recording until
            // onDestroy releases it.
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                try {
                    // reset followed by setDataSource and prepare is the order MediaPlayer
                    // requires before durations can be read. If prepare throws, the method
                    // returns without reading them.
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(file.getAbsolutePath());
                    mMediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    playingPath = null;
                    return;
                }
                // Recorded only after prepare succeeds, so isPlayOrPause starts playback only on a
                // prepared source.
                playingPath = path;
                // Duration and position are whole seconds here, truncated. For example, 125400 ms
                // shows "02:05".
                int time = mMediaPlayer.getDuration() / 1000;
                int mCurrentPosition = mMediaPlayer.getCurrentPosition() / 1000;
                viewHolder.current_progress_text_view.setText(calculateTime(mCurrentPosition));
                viewHolder.file_length_text_view.setText(calculateTime(time));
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
                playingPath = path;
                int time = mMediaPlayer.getDuration() / 1000;
                int mCurrentPosition = mMediaPlayer.getCurrentPosition() / 1000;
                viewHolder.current_progress_text_view.setText(calculateTime(mCurrentPosition));
                viewHolder.file_length_text_view.setText(calculateTime(time));
            }
        }
    }

    /**
     * 判断文件是否存在，存在，是播放，还是暂停，逻辑处理
     */

    public void isPlayOrPause(String path) {
        File file = new File(path);
        if (file.exists()) {
            // Any playing recording is paused here, whichever path was passed.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                //保存当前位置
                currentPosition = mMediaPlayer.getCurrentPosition();
                viewHolder.fab_play.setImageResource(R.mipmap.bofang);
            } else if (mMediaPlayer != null && !mMediaPlayer.isPlaying() && path.equals(playingPath)) {
                //从之前保存的位置开始播放
                if (currentPosition > 0) {
                    // Resumes where the pause left off, then clears the saved value so the next
                    // start after completion begins from the position the completion listener set.
                    mMediaPlayer.seekTo(currentPosition);
                    currentPosition = 0;
                }
                // The play icon switches to the pause icon while sound is playing.
                mMediaPlayer.start();
                viewHolder.fab_play.setImageResource(R.mipmap.zanting);
                // Seek bar range in milliseconds, matching getCurrentPosition used by the timer.
                int time = mMediaPlayer.getDuration();//得到歌曲的播放时长
                viewHolder.seekbar.setMax(time);
                if (timer != null) {
                    timer.cancel();
                }
                // Replaces any earlier timer so only one task updates the bar. It first runs at
                // once and then every 1000 ms, until it is cancelled or the activity is destroyed.
                timer = new Timer();
                // Runs on the Timer thread and sets progress from there, reading the viewHolder
                // chosen by the last tap.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!isSeekBarChanging && mMediaPlayer != null) {
                            viewHolder.seekbar.setProgress(mMediaPlayer.getCurrentPosition());
                        }
                    }
                }, 0, 1000);

            }
            // Set again on each toggle. On completion it rewinds to 0 and shows the play icon; the
            // timer keeps running.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mMediaPlayer) {
                    mMediaPlayer.seekTo(0);
                    viewHolder.fab_play.setImageResource(R.mipmap.bofang);
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "您要播放的文件不存在", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 格式化时间
     *
     * @param time
     * @return
     */
    public String calculateTime(int time) {
        // Formats whole seconds as two-digit minutes and seconds. For example, 125 gives "02:05",
        // 45 gives "00:45" and 605 gives "10:05"; minutes above 99 print all their digits.
        int minute;
        int second;
        // From 60 seconds up, the value is split into minutes and remaining seconds, and each part
        // is padded to two digits when below 10.
        if (time >= 60) {
            minute = time / 60;
            second = time % 60;
            //分钟在0-9
            if (minute >= 0 && minute < 10) {
                //判断秒
                if (second >= 0 && second < 10) {
                    return "0" + minute + ":" + "0" + second;
                } else {
                    return "0" + minute + ":" + second;
                }
            } else {
                //分钟大于10再判断秒
                if (second >= 0 && second < 10) {
                    return minute + ":" + "0" + second;
                } else {
                    return minute + ":" + second;
                }
            }
        } else if (time < 60) {
            // Under a minute the minutes are fixed at "00" and only the seconds are padded.
            second = time;
            if (second >= 0 && second < 10) {
                return "00:" + "0" + second;
            } else {
                return "00:" + second;
            }
        }
        return null;
    }

    /**
     * Runs on the thread that created the activity and carries all asynchronous results. Message
     * 10 deletes a popup picture; 33 reloads the list; 5 opens a sign-in. Messages 444, 2 and 3
     * drive the batch upload, 302 starts locating, and 6 and 7 report single uploads from the
     * popup.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message mess) {
            // Unknown codes fall through to default and are ignored.
            switch (mess.what) {
                //删除照片
                case 10:
                    /*
                     * 删除本地图片路径
                     * */
                    int position = mess.getData().getInt("position", 0);
                    // Position defaults to 0 when the bundle lacks it. The database row is matched
                    // by path, task id and "signIn" type, then the same position is removed from
                    // the list.
                    String path = pictureList.get(position);
                    try {
                        PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo =
                                MyApp.dbUtils.findFirst(Selector.from(PictureInfoOrRecordInfo_HC.class).where("localPath", "=", path).and("newRepotItemID", "=", updateInfo_hecha.getNewRepotItemID()).and("type", "=", "signIn"));
                        if (pictureInfoOrRecordInfo != null) {
                            MyApp.dbUtils.delete(pictureInfoOrRecordInfo);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // The size check only skips removal on an empty list; get above has already
                    // read the position.
                    if (pictureList.size() > 0) {
                        pictureList.remove(position);
                    }
                    saveImageData();
                    break;

                //重新查询并刷新列表
                case 33:
                    // Reloads after a list change reported by the adapter. On the "未上传" tab no
                    // query runs and the previous updateInfoList is shown again.
                    switch (type) {
                        //核查失败
                        case 0:
                            try {
                                updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("projectID", "=", projectId).and("uploadType", "=", "核查失败"));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 1:
                            //未上传
                            break;
                        case 2:
                            try {
                                updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo_HC.class).where("projectID", "=", projectId).and("uploadType", "=", "未核查"));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    // The same newest-first order as getData. An empty result shows a toast and
                    // attaches an empty adapter rather than the tip image.
                    if (updateInfoList != null && updateInfoList.size() > 0) {
                        Collections.sort(updateInfoList, (o1, o2) -> {
                            String str1 = o1.getSignInTime().getTime() + "";
                            String str2 = o2.getSignInTime().getTime() + "";
                            return str2.compareTo(str1);
                        });
                        adapter = new AbnormalCaseAdapter_HC(updateInfoList, AbnormalCaseActivity_HC.this, mHandler, type);
                    } else {
                        ToastUtils.makeToast(getApplicationContext(), "暂无未上报数据");
                        adapter = new AbnormalCaseAdapter_HC(new ArrayList<>(), AbnormalCaseActivity_HC.this, mHandler, type);
                    }
                    listview.setAdapter(adapter);
                    break;
                //读取缓存的核查配置，弹窗显示
                case 5:
                    // Stores the sign-in sent by the list adapter, then parses the configs cached
                    // under its project id plus a fixed suffix. The popup opens only while the
                    // activity is alive.
                    updateInfo_hecha = (UpdateInfo_HC) mess.getData().getSerializable("updateInfo");
                    // Configs are read only from the cache; with no cached verification config,
                    // reportConfigOut, baseConfigOut and isSignIn keep their previous values.
                    String verification_config = MyApp.acache.getAsString(updateInfo_hecha.getProjectID() + "verificationConfigOut");
                    String base_config = MyApp.acache.getAsString(updateInfo_hecha.getProjectID() + "baseConfigOut");
                    if (!TextUtils.isEmpty(verification_config)) {
                        JSONObject configObject1 = JSONObject.parseObject(verification_config);
                        JSONObject configObject2 = JSONObject.parseObject(base_config);
                        reportConfigOut = JSONObject.toJavaObject(configObject1, ReportConfigOut.class);
                        baseConfigOut = JSONObject.toJavaObject(configObject2, BaseConfigOut.class);
                        // getIsSignIn decides whether the popup shows the sign-in block and starts
                        // locating.
                        if (reportConfigOut != null) {
                            isSignIn = reportConfigOut.getIsSignIn();
                        }
                    }
                    //显示pop窗口，上传信息
                    if (!ActivityUtil.isDestroy(AbnormalCaseActivity_HC.this)) {
                        // Skipped once the activity is destroyed, since a popup needs a live
                        // window.
                        getPopupWindow();
                    }

                    break;

                //图片上传成功，更新数据库和数据显示
                case 2:
                    // The success path of the batch upload. It counts the file, queues the next
                    // one until all totalCount are answered, and then finishes the screen. The
                    // database update and progress below still run in this call.
                    uploadCount++;
                    // For example, with totalCount 3, successes bring uploadCount to 1 and 2, each
                    // queuing 444; the third reaches 3 and finishes.
                    if (uploadCount < totalCount) {
                        mHandler.sendEmptyMessage(444);
                    } else {
                        finish();
                    }
                    // Marks every row with this object key as uploaded, stored with or without the
                    // bucket prefix.
                    String aliyunpath = mess.getData().getString("objectkey");
                    //修改数据库
                    try {
                        // Marks matching rows uploaded, so they drop out of the "未上传" query next
                        // time.
                        List<PictureInfoOrRecordInfo_HC> list =
                                MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("aliyunpath", "=", aliyunpath).or("aliyunpath", "=", Constant.ALIYU_BUCKET + aliyunpath));
                        if (list != null && list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo = list.get(i);
                                pictureInfoOrRecordInfo.setUploadType("上传成功");
                                MyApp.dbUtils.update(pictureInfoOrRecordInfo, "uploadType");
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Shows answered files over the total. For example, the second of five shows
                    // "2/5".
                    jindu.setText(uploadCount + "/" + pictureInfoOrRecordInfos.size());
                    progressbar.setProgress(uploadCount);
                    break;
                //图片上传失败，更新数据显示
                case 3:
                    // The failure path advances exactly like success, so one failed file does not
                    // stop the run. The row keeps its status, and the upload button returns when
                    // the last file is answered.
                    uploadCount++;
                    if (uploadCount < totalCount) {
                        mHandler.sendEmptyMessage(444);
                    } else {
                        // Unlike success, the screen stays open so the user can retry the
                        // remaining rows.
                        tvUpload.setVisibility(View.VISIBLE);
                    }
                    jindu.setText(uploadCount + "/" + pictureInfoOrRecordInfos.size());
                    progressbar.setProgress(uploadCount);
                    String message = mess.getData().getString("message");
                    ToastUtils.makeToast(getApplicationContext(), message);
                    break;
                //上传当前序号的文件
                case 444:
                    // Takes the file at uploadCount and hands it to multipart upload. The service
                    // is expected to answer with message 2 or 3, which either queues the next
                    // index or ends the run.
                    PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo = pictureInfoOrRecordInfos.get(uploadCount);
                    // Online screens store the path with the bucket prefix; the object key has none.
                    String objectKey = pictureInfoOrRecordInfo.getAliyunpath().replace(Constant.ALIYU_BUCKET, "");
                    // The handler is passed so the service can post the result back to this
                    // thread.
                    MyApp.mService.asyncMultipartUpload(objectKey, pictureInfoOrRecordInfo.getLocalPath(), mHandler);
                    break;
                //本地运行定位服务，获得现在地址的信息
                case 302:
                    try {
                        // Queues initAddress on ThreadUtil, looked up by name through reflection;
                        // the method must stay public.
                        ThreadUtil.getInstance().add(AbnormalCaseActivity_HC.this.getClass().getMethod("initAddress"), AbnormalCaseActivity_HC.this);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    //图片上传阿里云中转站成功，
                    String uploadOssUrl = mess.getData().getString("uploadOssUrl");
                    // Sent after an immediate upload from the popup. The file enters the grid only
                    // now, and rows whose stored path equals the reported URL are marked uploaded.
                    String localFile = mess.getData().getString("localFile");
                    LogUtil.i(uploadOssUrl);
                    // Shows the uploaded file in the popup grid by rebuilding the adapter.
                    pictureList.add(localFile);
                    saveImageData();
                    //修改数据库信息
                    try {
                        // Matches the full stored path. The online branch of onActivityResult
                        // stores it with the bucket prefix, so the reported URL must take the same
                        // form for the row to update.
                        List<PictureInfoOrRecordInfo_HC> list =
                                MyApp.dbUtils.findAll(Selector.from(PictureInfoOrRecordInfo_HC.class).where("aliyunpath", "=", uploadOssUrl));
                        // findAll returning null would throw here, unlike the null check in
                        // message 2.
                        if (list.size() > 0) {
                            for (int i = 0; i < list.size(); i++) {
                                PictureInfoOrRecordInfo_HC pictureInfoOrRecordInfo1 = list.get(i);
                                pictureInfoOrRecordInfo1.setUploadType("上传成功");
                                MyApp.dbUtils.update(pictureInfoOrRecordInfo1, "uploadType");
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    // The failure detail goes only to the log; the user sees a fixed toast, and
                    // the row keeps its "未上传" status.
                    String message1 = mess.getData().getString("message");
                    Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                    LogUtil.i(message1);
                    break;
                default:
                    break;
            }
            super.handleMessage(mess);
        }
    };
}
