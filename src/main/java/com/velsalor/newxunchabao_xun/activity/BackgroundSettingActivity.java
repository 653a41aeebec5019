/*
 * Screen with two rows. One shows the battery-optimisation exemption and requests it through
 * FcfrtAppBhUtils. The other opens a vendor-specific auto-start or background page, chosen from
 * the string that checkPhoneFirm returns. The state label is set in onResume rather than after the
 * click, because the request leaves the app for a system page.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.utils.FcfrtAppBhUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;

/**
 * 后台运行权限：忽略电池优化，和各厂商的自启动/后台运行设置页。
 */
public class BackgroundSettingActivity extends BaseActivity {
    @BindView(R.id.battery_state)
    TextView batteryState;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_background_setting;
    }

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //从系统设置页回来时刷新状态
        if (FcfrtAppBhUtils.isIgnoringBatteryOptimizations(this)) {
            batteryState.setText("已开启");
        } else {
            batteryState.setText("未开启");
        }
    }

    @OnClick({R.id.back, R.id.layout_battery, R.id.layout_background})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.layout_battery:
                // When the exemption is already granted, only a toast is shown. The request is
                // made only while the exemption is missing, and its outcome shows up through
                // onResume.
                if (FcfrtAppBhUtils.isIgnoringBatteryOptimizations(this)) {
                    Toast.makeText(getApplicationContext(), "已忽略电池优化", Toast.LENGTH_SHORT).show();
                } else {
                    FcfrtAppBhUtils.requestIgnoreBatteryOptimizations(this);
                }
                break;
            case R.id.layout_background:
                // Each of the eight recognised vendor strings maps to its own settings helper. Any
                // other value gets a long toast asking the user to allow auto-start and background
                // running by hand.
                switch (FcfrtAppBhUtils.checkPhoneFirm()) {
                    case "isHuawei":
                        FcfrtAppBhUtils.goHuaweiSetting(this);
                        break;
                    case "isXiaomi":
                        FcfrtAppBhUtils.goXiaomiSetting(this);
                        break;
                    case "isOppo":
                        FcfrtAppBhUtils.goOPPOSetting(this);
                        break;
                    case "isVivo":
                        FcfrtAppBhUtils.goVIVOSetting(this);
                        break;
                    case "isMeizu":
                        FcfrtAppBhUtils.goMeizuSetting(this);
                        break;
                    case "isSmartisan":
                        FcfrtAppBhUtils.goSmartisanSetting(this);
                        break;
                    case "isSamsung":
                        FcfrtAppBhUtils.goSamsungSetting(this);
                        break;
                    case "isLetv":
                        FcfrtAppBhUtils.goLetvSetting(this);
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), "请在手机设置中允许本应用自启动和后台运行", Toast.LENGTH_LONG).show();
                        break;
                }
                break;
        }
    }
}
