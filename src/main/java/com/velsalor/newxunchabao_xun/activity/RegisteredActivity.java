/*
 * Drives a phone sign-up screen: the user asks for an SMS code, then sends phone, code and a
 * password twice entered. Requesting a code posts the phone and the SMS mode, and on a 200 reply
 * starts a one-minute lockout on the send button. Submitting checks the fields locally first, then
 * posts them and closes the screen on a 200 reply. Network replies update the screen through
 * runOnUiThread. The shared Timer is cancelled in onDestroy, so the countdown checks isDestroyed
 * before scheduling on it.
 */
package com.velsalor.newxunchabao_xun.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.velsalor.newxunchabao_xun.Constant;
import com.velsalor.newxunchabao_xun.R;
import com.velsalor.newxunchabao_xun.base.BaseActivity;
import com.velsalor.newxunchabao_xun.utils.AntiShakeUtils;
import com.velsalor.newxunchabao_xun.utils.LogUtil;
import com.velsalor.newxunchabao_xun.utils.NetUtils;
import com.velsalor.newxunchabao_xun.utils.PWUtils;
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

/**
 * 注册：手机号收短信验证码(smsmode "1")，再用手机号、验证码和密码提交。忘记密码(ForgetPswActivity)走同一流程。
 */
public class RegisteredActivity extends BaseActivity {
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.etCode)
    EditText etCode;
    @BindView(R.id.get_code)
    TextView getCode;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.etPassword2)
    EditText etPassword2;
    /**
     * Body of the latest request, rebuilt for each request; a ConcurrentSkipListMap keeps its keys
     * sorted.
     */
    private Map<String, String> reqBody;
    /**
     * Seconds left on the resend lockout; 60 whenever no countdown is running.
     */
    private int remainTime = 60;
    /**
     * The running countdown tick, kept so a new countdown can cancel the old one.
     */
    private TimerTask task;
    /**
     * One Timer for the life of the screen; once cancelled in onDestroy it accepts no further
     * tasks.
     */
    private final Timer timer = new Timer();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_registered;
    }

    /**
     * Overridable hook giving the smsmode value sent with the code request.
     */
    protected String smsMode() {
        return "1";
    }

    /**
     * Overridable hook giving the message shown after a successful submit.
     */
    protected String doneMessage() {
        return "注册成功";
    }

    @Override
    protected void init() {
        StatusBarUtils.setWindowStatusBarColor(this, R.color.white);
    }

    @OnClick({R.id.back, R.id.get_code, R.id.submit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.get_code:
                getSmsCode();
                break;
            case R.id.submit:
                // The click helper gets an 800 ms interval; when it reports the click as invalid,
                // the submit is dropped before any checks run.
                if (AntiShakeUtils.isInvalidClick(view, 800)) {
                    return;
                }
                // Appending "" turns each Editable into a String, so empty fields give "" and not
                // null.
                String phone = etPhone.getText() + "";
                String code = etCode.getText() + "";
                String password = etPassword.getText() + "";
                // Checks run in this order and only the first failure is shown; an empty password
                // has length 0 and fails the six-character rule.
                if (!PWUtils.isMobile(phone)) {
                    Toast.makeText(getApplicationContext(), "请输入合法手机号", Toast.LENGTH_LONG).show();
                } else if ("".equals(code)) {
                    Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_LONG).show();
                } else if (password.length() < 6) {
                    Toast.makeText(getApplicationContext(), "密码不能少于6位", Toast.LENGTH_LONG).show();
                } else if (!password.equals(etPassword2.getText() + "")) {
                    Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_LONG).show();
                } else if (!NetUtils.isNetworkConnected(this)) {
                    Toast.makeText(getApplicationContext(), "暂无网络,请先联网!", Toast.LENGTH_LONG).show();
                } else {
                    submit(phone, code, password);
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getSmsCode() {
        if (!PWUtils.isMobile(etPhone.getText() + "")) {
            Toast.makeText(getApplicationContext(), "请输入合法手机号", Toast.LENGTH_LONG).show();
            return;
        }
        // Only the phone is checked here, not the network, so an offline request ends in the
        // failed callback.
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("mobile", etPhone.getText() + "");
        reqBody.put("smsmode", smsMode());
        try {
            NetUtils.getInstance().post(2, this, Constant.BASE_URL + Constant.GET_SMS_CODE, JSON.toJSONString(reqBody), new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String str = Objects.requireNonNull(response.body()).string();
                    LogUtil.i(str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // Only code 200 starts the lockout; any other code leaves the button
                        // usable.
                        if (jsonObject.optInt("code") == 200) {
                            runOnUiThread(() -> startCountDown());
                        }
                        // The server message is shown whatever the code, after the countdown has
                        // been posted.
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(), jsonObject.optString("message"), Toast.LENGTH_LONG).show());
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

    //一分钟倒计时，期间不能再次获取验证码
    private void startCountDown() {
        // A reply can arrive after the screen is destroyed; scheduling on the cancelled Timer
        // would throw IllegalStateException.
        if (isDestroyed()) {
            return;
        }
        // Cancels an earlier countdown so two ticks never decrement remainTime together.
        if (task != null) {
            task.cancel();
        }
        remainTime = 60;
        getCode.setClickable(false);
        getCode.setTextColor(getResources().getColor(R.color.gray));
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    // The first tick runs at once, so 60 becomes 59 and "59秒" shows straight away.
                    remainTime--;
                    getCode.setText(remainTime + "秒");
                    // After the sixtieth tick remainTime reaches 0, about 59 seconds in, and the
                    // button is restored with "重新发送".
                    if (remainTime < 1) {
                        remainTime = 60;
                        task.cancel();
                        getCode.setText("重新发送");
                        getCode.setTextColor(getResources().getColor(R.color.mainColor));
                        getCode.setClickable(true);
                    }
                });
            }
        };
        // Zero delay and a 1000 ms period give one tick per second.
        timer.schedule(task, 0, 1000);
    }

    /**
     * 注册或重置密码
     */
    private void submit(String phone, String code, String password) {
        // Sends to the PHONE_LOGIN endpoint using the phone, code and first password already
        // checked by onViewClicked.
        reqBody = new ConcurrentSkipListMap<>();
        reqBody.put("phone", phone);
        reqBody.put("smsCode", code);
        reqBody.put("password", password);
        try {
            NetUtils.getInstance().post(2, this, Constant.BASE_URL + Constant.PHONE_LOGIN, JSON.toJSONString(reqBody), new NetUtils.MyNetCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    String str = Objects.requireNonNull(response.body()).string();
                    LogUtil.i(str);
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        // On 200 the screen shows doneMessage() and closes; otherwise it stays
                        // open and shows the server's message.
                        if (jsonObject.optInt("code") == 200) {
                            runOnUiThread(() -> {
                                Toast.makeText(getApplicationContext(), doneMessage(), Toast.LENGTH_LONG).show();
                                finish();
                            });
                        } else {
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
        // Stops any running countdown so no tick touches the views after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }
}
