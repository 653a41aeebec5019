/*
 * Shows the agreement and privacy layout with a white status bar; its back button only finishes
 * the activity.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.view.View;

import butterknife.OnClick;

import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;

/**
 * 用户协议与隐私政策
 */
public class AgreeMentActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
    }

    @OnClick(R.id.back)
    public void onViewClicked(View view) {
        finish();
    }
}
