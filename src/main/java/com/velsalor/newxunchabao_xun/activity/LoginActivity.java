/*
 * Runs the password login screen: it restores the saved phone and password into the inputs,
 * restyles the login button as either field changes, and asks for manifest permissions once the
 * agreement box is ticked. A login tap checks the inputs, the agreement box and connectivity.
 * loginByPassword then posts the credentials as JSON through NetUtils. Its callback either saves
 * the token, avatar and account to SharePreferenceUtils and opens MainActivity, or shows the
 * server message. The two text watchers share the temp and temp2 fields, each reading the other's
 * value, so both apply the same button rule. Other taps open the register, code-login, agreement
 * and password-reset screens.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.MyViews.ImageViewWithText;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.gaodeutils.GaoDeTrackUtil;
import com.velsalor.newxunchabao_xun.runtimepermissions.PermissionsManager;
import com.velsalor.newxunchabao_xun.runtimepermissions.PermissionsResultAction;
import com.velsalor.newxunchabao_xun.utils.ActivityUtil;
import com.velsalor.newxunchabao_xun.utils.AntiShakeUtils;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The View fields are filled in by LoginActivity_ViewBinding, so they are null before binding and
 * after unbind.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.tip_phone)
    TextView tipPhone;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.tip_psw)
    TextView tipPsw;
    @BindView(R.id.etPayPwd)
    EditText etPayPwd;
    @BindView(R.id.error_message)
    TextView errorMessage;
    @BindView(R.id.login)
    Button login;
    @BindView(R.id.cb_yinsixieyi)
    CheckBox cbYinsixieyi;
    @BindView(R.id.yinsixieyi)
    TextView yinsixieyi;
    /**
     * temp holds the CharSequence last passed to the phone watcher's beforeTextChanged, and temp2
     * the one from the password watcher; both start empty so the length checks work before any
     * edit.
     */
    private CharSequence temp = "";
    private CharSequence temp2 = "";
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet, so
     * the first press always falls outside the 5000 ms window.
     */
    private long exitTime = 0;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
        initView();
    }

    private void initView() {
        errorMessage.setVisibility(View.INVISIBLE);
        // Both fields are prefilled from stored values that setUserAccount writes after a
        // successful login; because this happens before the watchers are added, it does not
        // restyle the button.
        etPhone.setText(SharePreferenceUtils.getInstance(getApplicationContext()).getPhone());
        etPayPwd.setText(SharePreferenceUtils.getInstance(getApplicationContext()).getPassWord());
        etPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the phone tip while the field has text. The button gets the bt_shape
                // background only when the password is longer than five characters (six or more)
                // and PWUtils.isMobile accepts the phone; for example, a valid phone with a
                // 5-character password gets bt_shape3. Only the background changes, and onClick
                // does its own checks.
                if (temp.length() > 0) {
                    tipPhone.setVisibility(View.VISIBLE);
                    if (temp2.length() > 5 && PWUtils.isMobile(temp.toString())) {
                        login.setBackgroundResource(R.drawable.bt_shape);
                    } else {
                        login.setBackgroundResource(R.drawable.bt_shape3);
                    }
                } else {
                    tipPhone.setVisibility(View.GONE);
                }
            }
        });

        etPayPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp2 = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the phone watcher, so whichever field changes last decides the
                // button background from both values.
                if (temp2.length() > 0) {
                    tipPsw.setVisibility(View.VISIBLE);
                    if (temp2.length() > 5 && PWUtils.isMobile(temp.toString())) {
                        login.setBackgroundResource(R.drawable.bt_shape);
                    } else {
                        login.setBackgroundResource(R.drawable.bt_shape3);
                    }
                } else {
                    tipPsw.setVisibility(View.GONE);
                }
            }
        });
        cbYinsixieyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Only a tick triggers the permission request; clearing the box does nothing, and
                // every fresh tick asks again through PermissionsManager.
                if (arg1) {
                    requestPermissions();
                }
            }
        });
    }

    private void requestPermissions() {
        // Each denied permission produces its own Toast via onDenied, while onGranted shows one
        // confirmation.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Toast.makeText(LoginActivity.this, "权限已同意", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(LoginActivity.this, "Permission " + permission + "被拒绝", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loginByPassword() {
        // ConcurrentSkipListMap keeps its keys sorted, so the JSON body lists password before
        // username; the "" + prefix turns each Editable into a String.
        Map<String, String> params = new ConcurrentSkipListMap<>();
        params.put("password", "" + etPayPwd.getText());
        params.put("username", "" + etPhone.getText());
        String json = JSON.toJSONString(params);
        try {
            // The leading 2 and the activity are passed straight to NetUtils; an IOException
            // thrown synchronously by post is only printed, with no message to the user.
            NetUtils.getInstance().post(2, this, Constant.BASE_URL + Constant.LOGIN_IN, json, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // The body is read as a string once; all View and Toast work in this callback
                    // is posted with runOnUiThread.
                    String json = Objects.requireNonNull(response.body()).string();
                    Log.i("11111111111111", "success: " + response.code());
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // Code 200 expects result.token plus result.userInfo with realname, phone
                        // and avatar; Objects.requireNonNull throws NullPointerException when
                        // result or userInfo is absent, which the JSONException catch does not
                        // cover. Code 500 shows message in the inline error view, and any other
                        // code shows it as a Toast.
                        if (jsonObject.optInt("code") == 200) {
                            JSONObject jsonObjectR = jsonObject.optJSONObject("result");
                            JSONObject jsonObject3 = Objects.requireNonNull(jsonObjectR).optJSONObject("userInfo");
                            String token = jsonObjectR.optString("token");
                            String name = Objects.requireNonNull(jsonObject3).optString("realname");
                            String phone = jsonObject3.optString("phone");
                            String imgUrl = jsonObject3.optString("avatar");//头像的url
                            //将头像的url存储到本地
                            SharePreferenceUtils.getInstance(LoginActivity.this.getApplicationContext()).setavatar(imgUrl);
                            SharePreferenceUtils.getInstance(LoginActivity.this.getApplicationContext()).setToken(token);
                            // Token, avatar and this flag are written before the UI runnables are
                            // queued, so they are stored before MainActivity is started.
                            SharePreferenceUtils.getInstance(LoginActivity.this.getApplicationContext()).setViewIsShow(false);
                            //清除待办数量的显示
                            runOnUiThread(() -> {
                                if (ImageViewWithText.mTextView2 != null) {
                                    ImageViewWithText.mTextView2.setText("");
                                }
                            });
                            runOnUiThread(() -> {
                                Toast.makeText(LoginActivity.this.getApplicationContext(), "登录成功", Toast.LENGTH_LONG).show();
                                //保存用户名密码
                                SharePreferenceUtils.getInstance(LoginActivity.this.getApplicationContext()).setUserAccount(name, phone,""+etPayPwd.getText());
                                //设置是否是第一次登录
                                SharePreferenceUtils.getInstance(LoginActivity.this.getApplicationContext()).setIsFirstLogin(false);
                                Intent intent = new Intent(LoginActivity.this.getApplicationContext(), MainActivity.class);
                                // MainActivity receives from=1; finish removes the login screen so
                                // back does not return to it.
                                intent.putExtra("from", 1);
                                 startActivity(intent);
                                 finish();
                             });
                            // Called on the callback thread after the UI runnables are queued,
                            // using the phone exactly as typed in the field.
                            GaoDeTrackUtil.createTerminalId(LoginActivity.this, ""+etPhone.getText());
                        } else if (jsonObject.optInt("code") == 500) {
                            String message = jsonObject.optString("message");
                            runOnUiThread(() -> {
                                errorMessage.setText(message);
                                errorMessage.setVisibility(View.VISIBLE);
                            });

                        }else {
                            // Covers every code other than 200 and 500.
                            runOnUiThread(() -> Toast.makeText(LoginActivity.this.getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    // Network failures show the exception's text as a Toast.
                    runOnUiThread(() -> Toast.makeText(LoginActivity.this.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Two back presses within 5000 ms exit. For example, a first press at t shows the hint and
        // sets exitTime = t. A second press at t+3000 gives 3000, which is not above 5000, so
        // isFirstLogin is set true and exitSystem runs. A second press at t+6000 instead shows the
        // hint again. Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 5000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_LONG).show();
                exitTime = System.currentTimeMillis();
            } else {
                SharePreferenceUtils.getInstance(getApplicationContext()).setIsFirstLogin(true);

                ActivityUtil.getInstance().exitSystem(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @OnClick({R.id.register, R.id.ss, R.id.yinsixieyi, R.id.forgetPsw, R.id.login})
    public void onClick(View view) {
        // One Intent serves all navigation cases; the login case never uses it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.login:
                // Returns early when AntiShakeUtils reports the tap invalid for the 800 argument;
                // the binding's DebouncingOnClickListener also wraps this view.
                if(AntiShakeUtils.isInvalidClick(view,800)){
                    return;
                }
                // Login needs a non-empty phone, a non-empty password and the agreement ticked;
                // the watchers' format rules are not rechecked here. With everything filled in, no
                // network gives a Toast instead of a request.
                if (!TextUtils.isEmpty("" + etPhone.getText()) && !TextUtils.isEmpty("" + etPayPwd.getText()) && cbYinsixieyi.isChecked()) {
                    boolean isConnected;
                    isConnected = NetUtils.isNetworkConnected(this);
                    if (isConnected) {
                        loginByPassword();
                    } else {
                        Toast.makeText(getApplicationContext(), "暂无网络,请先联网!", Toast.LENGTH_LONG).show();
                    }

                } else {
                    // Reports only the first failing condition, checked in the order phone,
                    // password, agreement.
                    if ("".equals(etPhone.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_LONG).show();
                    } else if ("".equals(etPayPwd.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_LONG).show();
                    } else if (!cbYinsixieyi.isChecked()) {
                        Toast.makeText(getApplicationContext(), "请先阅读并同意用户协议", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.register:
                intent.setClass(getApplicationContext(), RegisteredActivity.class);
                startActivity(intent);
                break;

            case R.id.ss:
                intent.setClass(getApplicationContext(), LoginByCodeActivity.class);
                startActivity(intent);
                break;

            case R.id.yinsixieyi:
                intent.setClass(getApplicationContext(), AgreeMentActivity.class);
                startActivity(intent);
                break;

            case R.id.forgetPsw:
                intent.setClass(getApplicationContext(), ForgetPswActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
