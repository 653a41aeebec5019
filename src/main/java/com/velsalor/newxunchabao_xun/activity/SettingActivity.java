/*
 * Settings screen reached from the home side menu. Every row goes through onViewClicked: some rows
 * open another screen, one shows the version in a toast, and the two destructive actions (clear
 * cache, log out) first ask through a CommomDialog and act only when the dialog reports confirm as
 * true. Whether confirmed or cancelled, the dialog dismisses itself in its callback.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.velsalor.newxunchabao_xun.MyApp;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.dialog.CommomDialog;
import com.velsalor.newxunchabao_xun.utils.PackageUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;

/**
 * 首页侧滑菜单里的设置：权限设置、清理缓存、用户协议、版本号、退出登录。
 */
public class SettingActivity extends BaseActivity {
    @BindView(R.id.version)
    TextView version;
    /**
     * Holds whichever confirm dialog was shown last; each click on a destructive row replaces it
     * with a new instance.
     */
    private CommomDialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        // The version name is read at runtime from the installed package, so it always matches the
        // build that is running.
        version.setText("版本号:" + PackageUtils.getVersionName(getApplicationContext()));
    }

    @OnClick({R.id.back, R.id.layout_permision, R.id.layout_cleanCash, R.id.layout_xieyi, R.id.layout_about, R.id.exit})
    public void onViewClicked(View view) {
        // One Intent is built per click and shared by every branch, including the log-out dialog
        // callback, which captures it and fills it in only after confirmation.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.layout_permision:
                intent.setClass(getApplicationContext(), BackgroundSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_cleanCash:
                // The cache is cleared only after the user confirms, because the prompt warns that
                // clearing also wipes questionnaires saved in the drafts box.
                dialog = new CommomDialog(this, R.style.dialog, "清理缓存,草稿箱中保存的问卷信息将一并清理,确定清理吗?",
                        (dialog, confirm) -> {
                            if (confirm) {
                                // Clears the whole app-wide ACache instance, not just one key.
                                MyApp.acache.clear();
                                Toast.makeText(getApplicationContext(), "清理完毕", Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }).setTitle("提示").setPositiveButton("确定");
                dialog.show();
                break;
            case R.id.layout_xieyi:
                intent.setClass(getApplicationContext(), AgreeMentActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_about:
                Toast.makeText(getApplicationContext(), "版本号:" + PackageUtils.getVersionName(getApplicationContext()), Toast.LENGTH_SHORT).show();
                break;
            case R.id.exit:
                dialog = new CommomDialog(this, R.style.dialog, "确定要退出当前账号?",
                        (dialog, confirm) -> {
                            if (confirm) {
                                intent.setClass(getApplicationContext(), LoginActivity.class);
                                // CLEAR_TOP removes any screens above an existing LoginActivity in
                                // the back stack. This screen is then finished too, so Back does
                                // not return to settings after logging out.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                            dialog.dismiss();
                        }).setTitle("提示").setPositiveButton("确认");
                dialog.show();
                break;
        }
    }
}
