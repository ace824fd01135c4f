/*
 * Resets a forgotten password in two server steps: first an SMS code is requested for the typed
 * phone number, then the new password, its repeat, the phone and the code are posted together. The
 * saved "uid" is read from the "share_data" preferences in onCreate, before any listener is
 * attached, and is sent with both requests. Each request runs on its own thread and hands the raw
 * response string to a Handler created on the main thread, which parses it into a map and reacts
 * to its "result" value. A 60-second countdown locks the code button between requests.
 */
package com.sina.rwxchina.aichediandianbussiness.Merchant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

public class ForgetPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private EditText etPhone;
    private EditText etCode;
    private EditText etPassword;
    private EditText etRePassword;
    private Button btnSave;
    private Button btnGetCode;
    private String phonenumber;
    private String password;
    private String repassword;
    private String code;
    private String uid;
    /**
     * Filled by handlerGetCode only when the send-code reply has result "1"; it keeps the "code"
     * value from that reply.
     */
    public String codeFromServer;
    /**
     * Created in init and cancelled in onDestroy; started on every accepted code request.
     */
    private TimeCount time;//定时执行获取验证码
    private static final String FILE_NAME = "share_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // Must run before init so uid is already set when the first click can start a request.
        getUID();
        init();
    }

    /**
     * Falls back to an empty string when no "uid" was saved, and that empty value is then posted
     * unchanged.
     */
    private void getUID() {
        SharedPreferences sp = getSharedPreferences(FILE_NAME, MODE_PRIVATE);
        uid = sp.getString("uid", "");
    }

    private void init() {
        // 60000 ms in total with a tick every 1000 ms, so the button label counts down through
        // roughly 60 values before it re-enables.
        time = new TimeCount(60000, 1000);
        findView();
        addListener();
    }

    private void addListener() {
        ivBack.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    private void findView() {
        ivBack = (ImageView) findViewById(R.id.activity_forget_password_back);
        etPhone = (EditText) findViewById(R.id.activity_forget_password_phone);
        etCode = (EditText) findViewById(R.id.activity_forget_password_code);
        etPassword = (EditText) findViewById(R.id.activity_forget_password_password);
        etRePassword = (EditText) findViewById(R.id.activity_forget_password_repassword);
        btnSave = (Button) findViewById(R.id.activity_forget_password_save);
        btnGetCode = (Button) findViewById(R.id.activity_forget_password_getcode);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_forget_password_back:
                Intent i = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                startActivity(i);
                finish();
                break;
            case R.id.activity_forget_password_getcode:
                phonenumber = etPhone.getText().toString();
                // Only the empty string is rejected; spaces or a short number pass through to the
                // server.
                if (phonenumber.equals("")) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // The timer starts before the request, so the button stays locked for the full
                    // minute even if the request then fails.
                    time.start();
                    getCode();
                }

                break;
            case R.id.activity_forget_password_save:
                Commit();
                break;
        }

    }

    /**
     * Reads every field on the UI thread into instance fields before the worker starts, because
     * the worker must not touch the EditTexts. Matching the two passwords and checking the code
     * are left to the server, which reports them through the result values.
     */
    private void Commit() {
        password = etPassword.getText().toString();
        repassword = etRePassword.getText().toString();
        phonenumber = etPhone.getText().toString();
        code = etCode.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("uid", uid));
                params.add(new BasicNameValuePair("password", password));
                params.add(new BasicNameValuePair("repassword", repassword));
                params.add(new BasicNameValuePair("tel", phonenumber));
                params.add(new BasicNameValuePair("code", code));
                // A null result is what the handler treats as a connection failure.
                String result = HttpInvoker.HttpPostMethod(Path.UPDATE_PASSWORD_COMMIT_PATH, params);
                Message message = handlerCommit.obtainMessage();
                message.obj = result;
                handlerCommit.sendMessage(message);
            }
        }).start();
    }

    /**
     * Bound to the main looper because it is built in a field initializer on the UI thread, so
     * toasts and startActivity here are safe to call. "2" means success and returns to login, "1"
     * means the passwords differ, "0" means failure and "3" means a wrong code; any other value
     * shows nothing.
     */
    Handler handlerCommit = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                HashMap<String, String> map = AnalyticalJSON.getHashMap(result);
                if ("2".equals(map.get("result"))) {
                    Toast.makeText(ForgetPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                } else if ("1".equals(map.get("result"))) {
                    Toast.makeText(ForgetPasswordActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                } else if ("0".equals(map.get("result"))) {
                    Toast.makeText(ForgetPasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                } else if ("3".equals(map.get("result"))) {
                    Toast.makeText(ForgetPasswordActivity.this, "验证码输入不一致", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ForgetPasswordActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Posts method=sendsms with uid and the phone number captured in onClick.
     */
    private void getCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("method", "sendsms"));
                params.add(new BasicNameValuePair("uid", uid));
                params.add(new BasicNameValuePair("tel", phonenumber));
                String result = HttpInvoker.HttpPostMethod(Path.FORGET_PASSWORD_COMMIT_PATH, params);
                Log.e("kunlun", "result received: " + (result != null));
                Message message = handlerGetCode.obtainMessage();
                message.obj = result;
                handlerGetCode.sendMessage(message);
            }
        }).start();
    }

    /**
     * Only result "1" is acted on; other non-null replies are ignored silently.
     */
    Handler handlerGetCode = new Handler() {
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            if (result != null) {
                HashMap<String, String> map = AnalyticalJSON.getHashMap(result);
                if ("1".equals(map.get("result"))) {
                    codeFromServer = map.get("code");
                    Log.e("vera", "code received");
                }
            } else {
                Toast.makeText(ForgetPasswordActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching the button after the activity is
        // gone.
        time.cancel();
        super.onDestroy();
    }

    //获取验证码计时器
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Clickability is cleared on every tick, not just once. Integer division drops the
         * fraction, so 45800 ms left shows "45s".
         */
        @Override
        public void onTick(long millisUntilFinished) {

            btnGetCode.setClickable(false);
            btnGetCode.setText(millisUntilFinished / 1000 + "s");

        }

        /**
         * Restores the label and makes the button clickable again once the minute is over.
         */
        @Override
        public void onFinish() {
            btnGetCode.setText("获取验证码");
            btnGetCode.setClickable(true);

        }

    }
}
