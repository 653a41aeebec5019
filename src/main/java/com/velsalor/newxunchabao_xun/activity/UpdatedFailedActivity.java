/*
 * Lists case records that were reported but whose zipped files are not yet marked as uploaded, and
 * lets the user send them again. getData loads and sorts those records from the database once,
 * during init. The upload button starts one thread per record; each thread zips the record's case
 * folder to external storage, saves the zip path and starts a multipart upload through the Aliyun
 * OSS service. The service reports back to mHandler, which marks the record's value1 as uploaded
 * or failed and advances the shared progress counter. Compression errors bring the upload button
 * back on the UI thread.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.adapter.UpdatedFailedAdapter;
import com.velsalor.newxunchabao_xun.aliyun.AliyunUtils;
import com.velsalor.newxunchabao_xun.aliyun.OssService;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.entity.UpdateInfo;
import com.velsalor.newxunchabao_xun.utils.FileUtils;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;
import com.velsalor.newxunchabao_xun.utils.ToastUtils;
import com.velsalor.newxunchabao_xun.utils.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

public class UpdatedFailedActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.upload)
    Button upload;
    @BindView(R.id.jindu)
    TextView jindu;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    @BindView(R.id.jindu_layout)
    RelativeLayout jinduLayout;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.text_tip)
    TextView textTip;
    /**
     * Records shown in the list and uploaded in one batch. getData fills this list, and its size
     * is the total shown in the progress text.
     */
    private List<UpdateInfo> updateInfoList;
    private UpdatedFailedAdapter adapter;
    /**
     * Created in init before any upload can start, so compressionData can use it.
     */
    private OssService mService;
    /**
     * Number of uploads the handler has reported as successful. It is never reset and is shown
     * against the list size.
     */
    private int count = 0;

    @Override protected int getLayoutId() {
        return R.layout.activity_updated_failed;
    }

    /**
     * The status bar colour and the upload service are set up before getData fills the views.
     */
    @Override protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        mService = AliyunUtils.initAliyun(this);
        getData();
    }

    private void getData() {
        try {
            // Selects records whose uploadType equals the reported status string and whose value1
            // is anything other than the marker the handler writes after a successful upload, so
            // finished records drop out the next time the screen loads.
            updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("uploadType", "=", "上报成功").and("value1","!=","图片,音频上传成功"));
            if (updateInfoList != null && updateInfoList.size() > 0) {
                jinduLayout.setVisibility(View.VISIBLE);
                upload.setVisibility(View.VISIBLE);
                jindu.setText(count + "/" + updateInfoList.size());
                progressbar.setMax(updateInfoList.size());
                listview.setVisibility(View.VISIBLE);
                textTip.setVisibility(View.GONE);
                // Sorts newest sign-in first by comparing the millisecond times as decimal strings
                // in reverse order. For times with the same number of digits this matches numeric
                // order, e.g. "200" sorts before "150".
                Collections.sort(updateInfoList, (o1, o2) -> {
                    String str1 = o1.getSignInTime().getTime() + "";
                    String str2 = o2.getSignInTime().getTime() + "";
                    return str2.compareTo(str1);
                });
                // Reuses an existing adapter so a repeat call only refreshes the list instead of
                // attaching a new adapter.
                if (adapter == null) {
                    adapter = new UpdatedFailedAdapter(updateInfoList, this);
                    listview.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // With no matching records only the empty tip stays visible and the upload
                // controls are hidden.
                jinduLayout.setVisibility(View.GONE);
                upload.setVisibility(View.GONE);
                listview.setVisibility(View.GONE);
                textTip.setVisibility(View.VISIBLE);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.back, R.id.upload}) public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                finish();
                break;
            case R.id.upload:
                if (NetUtils.isNetworkConnected(getApplicationContext())) {
                    // Hiding the button keeps the batch from being started a second time while its
                    // threads are still running; a compression failure shows it again for a retry.
                    upload.setVisibility(View.GONE);
                    if (updateInfoList.size() > 0) {
                        // Each record gets its own thread, so compressions and uploads run in
                        // parallel and may finish in any order; finalI fixes the index for the
                        // thread's body.
                        for (int i = 0; i < updateInfoList.size(); i++) {
                            final int finalI = i;
                            Thread thread = new Thread() {
                                @Override public void run() {
                                    try {
                                        compressionData(updateInfoList.get(finalI).getDir_yasuobao(), updateInfoList.get(finalI).getDir_case(), updateInfoList.get(finalI).getNewRepotItemID());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any exception from compression or the upload call ends
                                        // in the failure toast, and the upload button is shown
                                        // again.
                                        onCompressionFailed();
                                    }
                                }
                            };
                            thread.start();
                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            ToastUtils.showLong("暂无网络", getApplicationContext());
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击返回键事件
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key acts like the back icon: it opens HomeActivity and closes this
        // screen, and super is not called for it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 创建目录压缩文件
     */
    public void compressionData(String yaBao, String anjian, String report_item_id) {
        // The current millisecond time names a new subfolder under yaBao, e.g. yaBao "x/y" at time
        // 1000 gives "x/y/1000", and the archive is written to hh.zip inside it.
        long time = System.currentTimeMillis();
        String yasuobao = yaBao + "/" + time;
        FileUtils fileUtils = new FileUtils();
        fileUtils.createFiles(yasuobao);
        try {
            // Both paths are relative to the external storage root, so the output file and the
            // folder to zip are each prefixed with it.
            FileOutputStream outputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/" + yasuobao + "/hh.zip"));
            ZipUtils.toZip(getApplicationContext(), Environment.getExternalStorageDirectory() + "/" + anjian, outputStream, true);
            LogUtil.i("压缩完了" + anjian + "压缩包路径" + Environment.getExternalStorageDirectory() + "/" + yasuobao + "/hh.zip");
            try {
                // The record is fetched again by its report item id, and only its local_yasuobao
                // column is updated with the saved zip path.
                UpdateInfo updateInfo = MyApp.dbUtils.findFirst(Selector.from(UpdateInfo.class).where("newRepotItemID", "=", report_item_id));
                updateInfo.setLocal_yasuobao(Environment.getExternalStorageDirectory() + "/" + yasuobao + "/hh.zip");
                MyApp.dbUtils.update(updateInfo, "local_yasuobao");
                // The upload key comes from the record's aliyun_yasuobao field; the handler later
                // finds records by that same key and updates the first match.
                mService.asyncMultipartUpload(updateInfo.getAliyun_yasuobao(), updateInfo.getLocal_yasuobao(), mHandler);
            } catch (DbException e) {
                e.printStackTrace();
                onCompressionFailed();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            onCompressionFailed();
        }
    }

    /**
     * Can be called from worker threads, so the view change and the toast are posted to the UI
     * thread.
     */
    private void onCompressionFailed() {
        runOnUiThread(() -> {
            upload.setVisibility(View.VISIBLE);
            ToastUtils.showLong("压缩失败", getApplicationContext());
        });
    }

    /**
     * Created without an explicit looper while the activity is being constructed, so messages are
     * handled on the main thread and can touch views directly.
     */
    private final Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            String objkey;
            switch (msg.what) {
                // A what of 2 signals a finished upload. The message's objectkey selects the
                // matching records, and the first one gets the uploaded marker, which excludes it
                // from getData's query afterwards.
                case 2:
                    objkey = msg.getData().getString("objectkey");
                    try {
                        List<UpdateInfo> updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("aliyun_yasuobao", "=", objkey));
                        UpdateInfo updateInfopster = updateInfoList.get(0);
                        updateInfopster.setValue1("图片,音频上传成功");
                        MyApp.dbUtils.update(updateInfopster);
                        PWUtils.makeToast(getApplicationContext(), "文件上传成功");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // The counter advances even if the database update failed. For example, after
                    // three of five uploads the text shows "3/5".
                    count++;
                    progressbar.setProgress(count);
                    // This updateInfoList is the activity field, because the local list of the
                    // same name only exists inside the try block.
                    jindu.setText(count + "/" + updateInfoList.size());
                    break;
                // A what of 3 signals a failed upload. The record gets the failure marker, which
                // still matches getData's query, and the service's message is shown.
                case 3:
                    objkey = msg.getData().getString("objectkey");
                    String message = msg.getData().getString("message");
                    try {
                        List<UpdateInfo> updateInfoList = MyApp.dbUtils.findAll(Selector.from(UpdateInfo.class).where("aliyun_yasuobao", "=", objkey));
                        UpdateInfo updateInfopster = updateInfoList.get(0);
                        updateInfopster.setValue1("图片,音频上传失败");
                        MyApp.dbUtils.update(updateInfopster);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    PWUtils.makeToast(getApplicationContext(), message);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
