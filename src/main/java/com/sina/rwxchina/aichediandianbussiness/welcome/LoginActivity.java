/*
 * Launcher login screen. A tap on the login button checks that both fields are non-empty, then
 * posts the phone and password on a worker thread and passes the raw reply to a main-thread
 * Handler. On success the handler parses the reply, stores the returned uid and did in the
 * share_data preferences, and closes itself. It then opens either the store-information screen or
 * the main screen, depending on whether did is set. The UI thread writes tel and password just
 * before the thread starts, and the thread reads them.
 */
package com.sina.rwxchina.aichediandianbussiness.welcome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sina.rwxchina.aichediandianbussiness.Merchant.ForgetPasswordActivity;
import com.sina.rwxchina.aichediandianbussiness.Merchant.SupplementaryInformationActivity;
import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.utils.AnalyticalJSON;
import com.sina.rwxchina.aichediandianbussiness.utils.HttpInvoker;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录（启动页）
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String FILE_NAME = "share_data";
    private EditText etPhone, etPassword;
    private String tel, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etPhone = (EditText) findViewById(R.id.activity_login_phone);
        etPassword = (EditText) findViewById(R.id.activity_login_password);
        findViewById(R.id.activity_login_btn).setOnClickListener(this);
        findViewById(R.id.activity_login_forget).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_login_btn:
                tel = etPhone.getText().toString();
                password = etPassword.getText().toString();
                // Only empty strings are rejected, so input made only of spaces still goes to the
                // server.
                if (tel.equals("") || password.equals("")) {
                    Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show();
                } else {
                    login();
                }
                break;
            case R.id.activity_login_forget:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
        }
    }

    private void login() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("tel", tel));
                params.add(new BasicNameValuePair("password", password));
                // This is a blocking network call, which is why it runs off the UI thread. The
                // result string goes to the handler unchecked.
                String result = HttpInvoker.HttpPostMethod(Path.LOGIN_PATH, params);
                Message message = handlerLogin.obtainMessage();
                message.obj = result;
                handlerLogin.sendMessage(message);
            }
        }).start();
    }

    /**
     * The handler is created as a field during construction on the main thread. With no looper
     * argument it binds to the main looper, so handleMessage runs on the UI thread, where toasts
     * and startActivity are allowed.
     */
    Handler handlerLogin = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            HashMap<String, String> map = AnalyticalJSON.getHashMap((String) msg.obj);
            // A null map from the parser is reported as a connection failure.
            if (map == null) {
                Toast.makeText(LoginActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
            } else if ("1".equals(map.get("result"))) {
                String did = map.get("did");
                SharedPreferences.Editor editor = getSharedPreferences(FILE_NAME, MODE_PRIVATE).edit();
                editor.putString("uid", map.get("uid"));
                editor.putString("did", did);
                // commit writes synchronously, so both ids are stored before the next screen
                // starts.
                editor.commit();
                // A missing did, an empty one or the literal text null all count as no store. For
                // example, did "null" opens SupplementaryInformationActivity and did "7" opens
                // MainActivity.
                boolean noStore = did == null || did.equals("") || did.equals("null");
                startActivity(new Intent(LoginActivity.this, noStore ? SupplementaryInformationActivity.class : MainActivity.class));
                finish();
            } else {
                // Any other result shows the msg value from the reply.
                Toast.makeText(LoginActivity.this, map.get("msg"), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
