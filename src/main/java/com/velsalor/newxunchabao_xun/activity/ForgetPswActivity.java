/*
 * Reuses the RegisteredActivity flow and overrides only the layout, the SMS mode value "2" and the
 * success toast text.
 */
package com.velsalor.newxunchabao_xun.activity;

import com.velsalor.newxunchabao_xun.R;

/**
 * 忘记密码：手机号收短信验证码(smsmode "2")，再用手机号、验证码和新密码提交。
 */
public class ForgetPswActivity extends RegisteredActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_psw;
    }

    @Override
    protected String smsMode() {
        return "2";
    }

    @Override
    protected String doneMessage() {
        return "密码重置成功";
    }
}
