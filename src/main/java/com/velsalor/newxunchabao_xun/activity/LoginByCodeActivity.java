/*
 * Lets a user log in with a phone number and an SMS code. init sets text watchers that show the
 * hint label above each field, and a checkbox listener that requests all manifest permissions when
 * the agreement box is ticked. Clicking get_code runs getSmsCode: it posts the number and, on a
 * 200 reply, starts a one-second countdown that disables the button. Clicking next validates the
 * inputs and runs loginBySmsCode, which stores the returned user data and token through
 * SharePreferenceUtils and opens MainActivity. Both requests rebuild the shared reqBody map, and
 * toasts and view updates from network callbacks are posted with runOnUiThread.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.velsalor.newxunchabao_xun.utils.AntiShakeUtils;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
import com.velsalor.newxunchabao_xun.utils.SharePreferenceUtils;
import com.velsalor.newxunchabao_xun.utils.StatusBarUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByCodeActivity extends BaseActivity {
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.layout_top)
    RelativeLayout layoutTop;
    @BindView(R.id.tip_phone)
    TextView tipPhone;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.ssss)
    LinearLayout ssss;
    @BindView(R.id.tip_code)
    TextView tipCode;
    @BindView(R.id.etCode)
    EditText etCode;
    @BindView(R.id.get_code)
    TextView getCode;
    @BindView(R.id.ssss1)
    LinearLayout ssss1;
    @BindView(R.id.ss)
    TextView ss;
    @BindView(R.id.sss)
    ImageView sss;
    @BindView(R.id.next)
    Button next;
    @BindView(R.id.cb_yinsixieyi)
    CheckBox cbYinsixieyi;
    @BindView(R.id.yinsixieyi)
    TextView yinsixieyi;
    /**
     * Set by the phone watcher's beforeTextChanged and read in its afterTextChanged. It starts
     * empty, so its length is 0 before the first edit.
     */
    private  CharSequence temp = "";
    /**
     * Same role as temp, but for the code field's watcher.
     */
    private  CharSequence temp2 = "";
    /**
     * Replaced by a new map on every request, so keys from an earlier request never reach the next
     * one. A ConcurrentSkipListMap iterates its keys in sorted order, which is the order they take
     * in the JSON body.
     */
    private Map<String, String> reqBody;
    /**
     * Static, so every instance of this activity shares the countdown and keeps its value between
     * them. It is reset to 60 whenever a countdown starts.
     */
    static  int remainTime=60;
    /**
     * The countdown scheduled on timer, or null before the first successful code request. It is
     * cancelled before a new one is made, so two tasks never decrement remainTime at the same
     * time.
     */
    TimerTask task;
    /**
     * One Timer per activity instance. onDestroy cancels it, and after that it accepts no new
     * tasks.
     */
    Timer timer = new Timer();
    @Override
    protected void init() {
        int color =R.color.white;
        StatusBarUtils.setWindowStatusBarColor(this,color);
        etCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp2 = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows tipCode while the sequence saved in beforeTextChanged has any characters,
                // and hides it at length 0.
                int len2 = temp2.length();
                if (len2 > 0) {
                    tipCode.setVisibility(View.VISIBLE);
                } else {
                    tipCode.setVisibility(View.GONE);
                }
            }
        });

        etPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule for the phone hint: visible above length 0, gone at 0.
                int len = temp.length();
                if (len > 0) {
                    tipPhone.setVisibility(View.VISIBLE);
                } else {
                    tipPhone.setVisibility(View.GONE);
                }
            }
        });
        cbYinsixieyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only ticking the box requests permissions. Unticking it does nothing.
                if(isChecked){
                    //申请权限
                    requestPermissions();
                }
            }
        });
    }
    private void requestPermissions() {
        // The outcome is reported only as toasts: onGranted says all were granted, and onDenied
        // names the permission that was refused.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                Toast.makeText(LoginByCodeActivity.this,"权限已同意",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(LoginByCodeActivity.this,"Permission " + permission + "被拒绝",Toast.LENGTH_SHORT).show();
            }
        });
    }
    @OnClick({R.id.back, R.id.get_code, R.id.ss, R.id.next, R.id.yinsixieyi})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.get_code:
                getSmsCode();
                break;
            // The ss text closes the screen the same way back does.
            case R.id.ss:
                finish();
                break;
            case R.id.next:
                // Clicks that AntiShakeUtils.isInvalidClick rejects for the 800 argument are
                // dropped before any validation.
                if (AntiShakeUtils.isInvalidClick(view,800)) {
                    return;
                }
                // Login needs a non-empty phone, a non-empty code and a ticked agreement; adding
                // "" turns each Editable into a String. If any check fails, the else-if chain
                // reports only the first failing one. For example, an empty phone with the box
                // unticked shows only the empty-phone message.
                if (!TextUtils.isEmpty(etPhone.getText() + "") && !TextUtils.isEmpty(etCode.getText() + "") && cbYinsixieyi.isChecked()) {
                    if (NetUtils.isNetworkConnected(this)) {
                        loginBySmsCode();//验证码登陆采用post
                    } else {
                        Toast.makeText(getApplicationContext(), "暂无网络,请先联网!", Toast.LENGTH_LONG).show();
                    }
                } else if( "".equals(etPhone.getText().toString())){
                    Toast.makeText(getApplicationContext(),"手机号不能为空",Toast.LENGTH_LONG).show();
                }else if( "".equals(etCode.getText().toString())){
                    Toast.makeText(getApplicationContext(),"验证码不能为空",Toast.LENGTH_LONG).show();
                }else if (!cbYinsixieyi.isChecked()) {
                    Toast.makeText(getApplicationContext(), "请先阅读并同意用户协议", Toast.LENGTH_LONG).show();

                }
                break;
            case R.id.yinsixieyi:
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), AgreeMentActivity.class);
                startActivity(intent);
                break;
        }
    }
    /**
     * 获取验证码
     */
    private void getSmsCode() {
        reqBody = new ConcurrentSkipListMap<>();
        // Nothing is sent unless PWUtils.isMobile accepts the text. Otherwise a toast asks for a
        // valid number.
        boolean isMobileNO = PWUtils.isMobile(etPhone.getText().toString());
        if (isMobileNO) {
            String findUrl = Constant.BASE_URL + Constant.GET_SMS_CODE;
            reqBody.put("mobile", etPhone.getText().toString());
            reqBody.put("smsmode", "0");
            String reqBodyJsonStr = JSON.toJSONString(reqBody);

            try {
                NetUtils.getInstance().post(2, this, findUrl, reqBodyJsonStr, new NetUtils.MyNetCall() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        // The body is read once as a string. A null body throws
                        // NullPointerException here.
                        String shopInfoStr = Objects.requireNonNull(response.body()).string();
                        LogUtil.i(shopInfoStr);
                        try {
                            JSONObject jsonObject = new JSONObject(shopInfoStr);
                            // optInt gives 0 when code is missing or not numeric, so such replies
                            // never start the countdown.
                            int code = jsonObject.optInt("code");
                            if (code == 200) {
                                runOnUiThread(() -> {
                                //请求到了验证码，然后开始倒计时一分钟
                                  if (isDestroyed()) {
                                      return;
                                  }
                                  if (task != null) {
                                      task.cancel();
                                  }
                                  // Restarts the count even if an earlier countdown was part way
                                  // through.
                                  remainTime = 60;
                                  task = new TimerTask() {
                                            @Override
                                            public void run() {
                                                runOnUiThread(() -> {
                                                    // Worked through with the delay of 0 and period of
                                                    // 1000 below: the first tick runs at once and shows
                                                    // 59. After the 60th tick, remainTime is 0, so the
                                                    // text shown by that tick is replaced at once. The
                                                    // counter goes back to 60, the task cancels itself,
                                                    // and the button shows the resend text and becomes
                                                    // clickable again.
                                                    remainTime--;
                                                    getCode.setText(remainTime + "秒");
                                                    getCode.setTextColor(getResources().getColor(R.color.gray));
                                                    // Set on every tick, so the button stays unclickable
                                                    // for the whole count.
                                                    getCode.setClickable(false);
                                                    if (remainTime < 1) {
                                                        remainTime = 60;
                                                        task.cancel();
                                                        getCode.setText("重新发送");
                                                        getCode.setTextColor(getResources().getColor(R.color.green));
                                                        getCode.setClickable(true);
                                                    }
                                                });
                                            }
                                        };

                                timer.schedule(task,0,1000);
                                });
                            }
                            // Runs for every reply that parses, so the server's message is shown
                            // as a toast on success as well as on failure.
                            runOnUiThread(() -> Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show());

                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only printed; the user sees no
                            // toast.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        // Transport failures are shown to the user as the exception text.
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show());

                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }

        }else{
            Toast.makeText(getApplicationContext(), "请输入合法手机号", Toast.LENGTH_LONG).show();

        }

    }
    /**
     * 验证码登陆
     */
    private void loginBySmsCode() {
        reqBody = new ConcurrentSkipListMap<>();
        String findUrl = Constant.BASE_URL + Constant.PHONE_LOGIN;
        reqBody.put("smsCode", etCode.getText()+"");
        // The login body uses the keys smsCode and phone, unlike the mobile key used by
        // getSmsCode.
        reqBody.put("phone", etPhone.getText()+"");
        //再发送请求，登陆
        String reqBodyJsonStr = JSON.toJSONString(reqBody);
        try {
            NetUtils.getInstance().post(2, this, findUrl, reqBodyJsonStr, new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String shopInfoStr = Objects.requireNonNull(response.body()).string();
                    Log.i("11111111111111", "success");

                    try {
                        JSONObject jsonObject = new JSONObject(shopInfoStr);
                        int code = jsonObject.optInt("code");
                        // A 200 reply must carry result and result.userInfo. If either is missing,
                        // requireNonNull throws NullPointerException, which the JSONException
                        // handler below does not catch. Missing string fields become empty through
                        // optString.
                        if (code == 200) {
                            JSONObject result = jsonObject.optJSONObject("result");
                            JSONObject userInfo = Objects.requireNonNull(result).optJSONObject("userInfo");
                            String token = result.optString("token");
                            String realname = Objects.requireNonNull(userInfo).optString("realname");
                            String phone = userInfo.optString("phone");
                            String avatar = userInfo.optString("avatar");
                            //将服务器返回的用户信息和token存在sp文件中
                            //头像
                            SharePreferenceUtils.getInstance(getApplicationContext()).setavatar(avatar);
                            //用户名
                            SharePreferenceUtils.getInstance(getApplicationContext()).setUserName(realname);
                            //phone
                            SharePreferenceUtils.getInstance(getApplicationContext()).setphone(phone);
                            //token
                            SharePreferenceUtils.getInstance(getApplicationContext()).setToken(token);
                            SharePreferenceUtils.getInstance(getApplicationContext()).setViewIsShow(false);
                            //token登陆成功后，跳转
                            runOnUiThread(() -> {
                                // mTextView2 is a static view on ImageViewWithText; it is cleared
                                // only if one exists.
                                if(ImageViewWithText.mTextView2 != null){
                                    ImageViewWithText.mTextView2.setText("");
                                }
                                Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                SharePreferenceUtils.getInstance(getApplicationContext()).setIsFirstLogin(false);
                                // MainActivity receives the extra "from" with the value 1.
                                intent.putExtra("from", 1);
                                startActivity(intent);
                                // Finishing removes the login screen, so back from MainActivity
                                // does not return here.
                                finish();
                            });
                            String phone1 = etPhone.getText() + "";
                            // Runs on the callback thread right after navigation is posted. It
                            // passes the text of the phone field, not the phone value the server
                            // returned.
                            GaoDeTrackUtil.createTerminalId(LoginByCodeActivity.this, phone1);
                        } else {
                            // For any code other than 200, only the server's message is shown and
                            // nothing is stored.
                            runOnUiThread(() -> Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    runOnUiThread(() -> Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show());
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown so no tick posts view updates to a destroyed activity. The
        // Timer cannot be reused after this.
        timer.cancel();
    }

    @Override
    protected int getLayoutId() {
        // The layout resource for this screen.
        return R.layout.activity_longin_by_code;
    }
    }
