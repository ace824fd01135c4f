/*
 * Lets a merchant reset their password using an SMS code. The stored uid is read from the
 * "share_data" preferences before any request can use it. The get-code button starts a 60-second
 * countdown and posts a "sendsms" request on a worker thread. Commit checks the form and posts
 * uid, both passwords, phone and code on another worker thread. Each worker hands the raw response
 * string to a Handler built on the main thread, which parses it and shows toasts. The commit
 * Handler opens the login screen on success, and onDestroy cancels the countdown.
 */
package com.sina.rwxchina.aichediandianbussiness.Merchant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;
import com.sina.rwxchina.aichediandianbussiness.utils.AnalyticalJSON;
import com.sina.rwxchina.aichediandianbussiness.utils.HttpInvoker;
import com.sina.rwxchina.aichediandianbussiness.welcome.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdatePasswordActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String FILE_NAME = "share_data";
    private Button btnGetCode;
    private EditText etPhone;
    private EditText etPassword;
    private EditText etRePassword;
    private ImageView ivBack;
    private Button btnCommit;
    private String uid;
    private String password;
    private String repassword;
    private String phonenumber;
    private TimeCount time;
    /**
     * Written only by handlerGetCode, and only when the send-code response has result "1".
     */
    public String codeFromServer;
    private EditText etCode;
    private String codeFromUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        // Must run before any click, since both request threads read uid; a missing key yields "".
        getUID();
        init();
    }
    private void init() {
        // 60000 ms total with 1000 ms ticks, so the button counts down roughly from "60s" toward
        // "1s" before onFinish resets it.
        time = new TimeCount(60000, 1000);
        findView();
        addListener();

    }

    private void addListener() {
        btnGetCode.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    private void findView() {
        btnGetCode = (Button) findViewById(R.id.activity_update_password_getcode);
        etPhone = (EditText) findViewById(R.id.activity_update_password_phone);
        etPassword = (EditText) findViewById(R.id.activity_update_password_new);
        etRePassword = (EditText) findViewById(R.id.activity_update_password_renew);
        ivBack = (ImageView) findViewById(R.id.activity_update_password_back);
        btnCommit = (Button) findViewById(R.id.activity_update_password_commit);
        etCode = (EditText) findViewById(R.id.activity_update_password_code);

    }
    private void getUID() {
        SharedPreferences sp = this.getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        uid = sp.getString("uid", "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.activity_update_password_getcode:
                phonenumber = etPhone.getText().toString();
                // Only emptiness is checked; any non-empty text is sent as the phone number.
                if (phonenumber.equals("")){
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                }else {
                    // The countdown starts before the request, so the button is locked for 60 s
                    // even if the request later fails.
                    time.start();
                    getCode();
                }

                break;
            case R.id.activity_update_password_back:
                finish();
                break;
            case R.id.activity_update_password_commit:
                Commit();
                break;
        }
    }

    private void Commit() {
        password = etPassword.getText().toString();
        repassword = etRePassword.getText().toString();
        phonenumber = etPhone.getText().toString();
        codeFromUser = etCode.getText().toString();
        // The missing-field toast takes priority; the code is only checked once phone and both
        // passwords are filled.
        if (phonenumber.equals("")|| password.equals("")|| repassword.equals("")){
            Toast.makeText(UpdatePasswordActivity.this, "请填写完整信息", Toast.LENGTH_SHORT).show();

        }else {
            if (codeFromUser.equals("")) {
                Toast.makeText(UpdatePasswordActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
            } else {
                // The request runs off the main thread. It reads the fields assigned just above,
                // so those assignments must stay before start().
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        List<NameValuePair> params = new ArrayList<>();
                        params.add(new BasicNameValuePair("uid", uid));
                        params.add(new BasicNameValuePair("password", password));
                        params.add(new BasicNameValuePair("repassword", repassword));
                        params.add(new BasicNameValuePair("tel", phonenumber));
                        params.add(new BasicNameValuePair("code", codeFromUser));
                        // A null result is passed through and reported by handlerCommit as a
                        // connection failure.
                        String result = HttpInvoker.HttpPostMethod(Path.UPDATE_PASSWORD_COMMIT_PATH, params);
                        Message message = handlerCommit.obtainMessage();
                        message.obj = result;
                        handlerCommit.sendMessage(message);
                    }
                }).start();
            }
        }

    }

    private void getCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<>();
                // "sendsms" selects the SMS action on the get-code endpoint; uid and tel identify
                // the account and the target number.
                params.add(new BasicNameValuePair("method", "sendsms"));
                params.add(new BasicNameValuePair("uid", uid));
                params.add(new BasicNameValuePair("tel", phonenumber));
                String result = HttpInvoker.HttpPostMethod(Path.UPDATE_PASSWORD_GET_CODE_PATH, params);
                Message message = handlerGetCode.obtainMessage();
                message.obj = result;
                handlerGetCode.sendMessage(message);
            }
        }).start();
    }


    /**
     * Created during activity construction on the main thread, so handleMessage can touch views.
     * Result "2" means success, "1" mismatched passwords, "0" failure and "3" wrong code; any
     * other value shows nothing.
     */
    Handler handlerCommit = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                HashMap<String, String> map = AnalyticalJSON.getHashMap(result);
                if ("2".equals(map.get("result"))) {
                    Toast.makeText(UpdatePasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    // On success the login screen is opened and finish() removes this screen, so
                    // back does not return here.
                    Intent i = new Intent(UpdatePasswordActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                }else if ("1".equals(map.get("result"))){
                    Toast.makeText(UpdatePasswordActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                }else if ("0".equals(map.get("result"))){
                    Toast.makeText(UpdatePasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                }else if ("3".equals(map.get("result"))){
                    Toast.makeText(UpdatePasswordActivity.this, "验证码输入不一致", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(UpdatePasswordActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
            }

        }
    };
    Handler handlerGetCode = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                HashMap<String, String> map = AnalyticalJSON.getHashMap(result);
                // Only result "1" is acted on; other non-null results are ignored silently.
                if ("1".equals(map.get("result"))) {
                    codeFromServer = map.get("code");
                }
            } else {
                Toast.makeText(UpdatePasswordActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
            }

        }
    };

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy() so no tick or finish callback touches the button
        // after the screen is gone.
        time.cancel();
        super.onDestroy();
    }

    /**
     * An inner class, so its callbacks can change btnGetCode directly.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() { // 当倒计时结束的时候会执行这个方法
            btnGetCode.setText("获取验证码");
            btnGetCode.setClickable(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {// 倒计时的过程回调的这个方法，参数为剩余的时间，毫秒级别的。

            btnGetCode.setClickable(false);
            // Integer division truncates; for example, 59400 ms left shows "59s".
            btnGetCode.setText(millisUntilFinished / 1000 + "s");

        }

    }

}
