/*
 * Adds or edits one withdrawal account, either Alipay or bank card. On create it reads the uid and
 * posts a load request with method "edit" to the withdrawal endpoint. A non-empty response
 * switches the screen into edit mode, stores the account id and fills the form; otherwise it stays
 * in add mode. The save button collects the fields and requires the bank branch only for bank
 * cards. It also checks that the withdrawal day is 1 to 31, then posts to the same endpoint,
 * adding the id in edit mode. Every request runs on a worker thread only after
 * NetworkState.HttpTest passes. Results return through main-thread Handlers that update the views
 * or finish.
 */
package com.sina.rwxchina.aichediandianbussiness.Merchant;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.rwxchina.aichediandianbussiness.R;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;
import com.sina.rwxchina.aichediandianbussiness.utils.AnalyticalJSON;
import com.sina.rwxchina.aichediandianbussiness.utils.HttpInvoker;
import com.sina.rwxchina.aichediandianbussiness.utils.NetworkState;
import com.sina.rwxchina.aichediandianbussiness.utils.RegisterDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WithdrawalsActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String FILE_NAME = "share_data";
    /**
     * Index 0 is preselected in the type dialog. The literal "银行卡" is compared against tx_type
     * throughout to decide bank-card behaviour.
     */
    final String[] accountTypes = new String[]{"支付宝", "银行卡"};
    String yonghuming;
    String zhanghao;
    String type;
    String tel;
    String kaihuahang;
    String name;
    String date;
    /**
     * 0 means add and 1 means edit. It is set by handlerLoadAccount and read by the save worker
     * thread to decide whether to send the account id.
     */
    int editMode = 0;
    private SharedPreferences sp;
    private String userUid;
    EditText tx_phone;
    EditText tx_date;
    EditText tx_zhanghao;
    EditText tx_name;
    EditText tx_kahuhang;
    Button forget_tx;
    TextView tx_type;
    ImageView back_tx;
    LinearLayout Lin_type, Lin_date,Lin_kaihuhang;
    /**
     * Id of the existing account from the load response; sent only when editMode is 1.
     */
    private String id;
    TextView tx_title;
    String textString;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);
        init();
        // Read after the views exist but before loadAccount, which needs the uid in its request.
        sp = this.getSharedPreferences(FILE_NAME, this.MODE_PRIVATE);
        userUid = sp.getString("uid", "");
        Log.e("wh", userUid);
        loadAccount();

    }

    private void init() {
        back_tx = (ImageView) findViewById(R.id.back_tx);
        Lin_type = (LinearLayout) findViewById(R.id.Lin_type);
        Lin_date = (LinearLayout) findViewById(R.id.Lin_date);
        forget_tx = (Button) findViewById(R.id.forget_tx);
        tx_type = (TextView) findViewById(R.id.tx_type);
        tx_date = (EditText) findViewById(R.id.tx_date);
        tx_zhanghao = (EditText) findViewById(R.id.tx_zhanghao);
        tx_phone = (EditText) findViewById(R.id.tx_phone);
        tx_name = (EditText) findViewById(R.id.tx_name);
        Lin_kaihuhang = (LinearLayout) findViewById(R.id.Lin_kaihuhang);
        tx_kahuhang = (EditText) findViewById(R.id.tx_kahuhang);
        tx_title = (TextView) findViewById(R.id.tx_title);
        back_tx.setOnClickListener(this);
        Lin_type.setOnClickListener(this);
        Lin_date.setOnClickListener(this);
        forget_tx.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_tx:
                this.finish();
                break;
            case R.id.Lin_type:
                showTypeChooseDialog();
                break;
            case R.id.forget_tx:
                // Every field is copied into members here, because the save worker thread reads
                // these members rather than the views.
                type = tx_type.getText().toString();
                zhanghao = tx_zhanghao.getText().toString();
                kaihuahang = tx_kahuhang.getText().toString();
                name = tx_name.getText().toString();
                tel = tx_phone.getText().toString();
                date = tx_date.getText().toString();
                // Bank cards also require the branch (kaihuahang); Alipay ignores that field even
                // if it holds text.
                if (tx_type.getText().toString().equals("银行卡")) {
                    if (type.equals("") || zhanghao.equals("") || kaihuahang.equals("") || name.equals("") || tel.equals("") || date.equals("")) {
                        Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
                    } else {
                        // The day string must parse as an integer; for example "15" passes, while
                        // "0", "32" or "15 " fail.
                        if(isDayOfMonth(date)){
                            saveAccount();
                        }else {
                            Toast.makeText(this,"提现日期不正确",Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (type.equals("") || zhanghao.equals("")  || name.equals("") || tel.equals("") || date.equals("")) {
                        Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
                    } else {
                        if(isDayOfMonth(date)){
                            saveAccount();
                        }else {
                            Toast.makeText(this,"提现日期不正确",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }

    // 提现日期须为 1 到 31 之间的整数
    private boolean isDayOfMonth(String value) {
        // parseInt accepts an optional sign, so "+5" gives 5 and passes, while any spaces or
        // non-digits throw and return false.
        try {
            int day = Integer.parseInt(value);
            return day > 0 && day < 32;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void saveAccount() {
        // When the network test fails nothing is sent and no message appears from this method.
        if (NetworkState.HttpTest(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<NameValuePair> params = new ArrayList<>();
                    // The add and edit branches send the same fields; edit mode adds the stored id
                    // first.
                    if (editMode == 0) {
                        Log.e("wh", "添加提现方式》》》");
                        params.add(new BasicNameValuePair("user_id", userUid));
                        params.add(new BasicNameValuePair("account", zhanghao));
                        // Bank cards send the branch and type "2"; Alipay sends an empty branch
                        // and type "1". These match the type codes handlerLoadAccount reads back.
                        if (tx_type.getText().toString().equals("银行卡")) {
                            params.add(new BasicNameValuePair("accounts_bank", kaihuahang));
                        } else {
                            params.add(new BasicNameValuePair("accounts_bank", ""));
                        }
                        params.add(new BasicNameValuePair("tel", tel));
                        params.add(new BasicNameValuePair("name", name));
                        if (tx_type.getText().toString().equals("银行卡")) {
                            params.add(new BasicNameValuePair("type", "2"));
                        } else {
                            params.add(new BasicNameValuePair("type", "1"));
                        }
                        params.add(new BasicNameValuePair("set_time", date));
                    } else {
                        params.add(new BasicNameValuePair("id", id));
                        Log.e("wh", "修改ID账号为》》》" + id);
                        params.add(new BasicNameValuePair("user_id", userUid));
                        params.add(new BasicNameValuePair("account", zhanghao));
                        if (tx_type.getText().toString().equals("银行卡")) {
                            params.add(new BasicNameValuePair("accounts_bank", kaihuahang));
                        } else {
                            params.add(new BasicNameValuePair("accounts_bank", ""));
                        }
                        params.add(new BasicNameValuePair("tel", tel));
                        params.add(new BasicNameValuePair("name", name));
                        if (tx_type.getText().toString().equals("银行卡")) {
                            params.add(new BasicNameValuePair("type", "2"));
                        } else {
                            params.add(new BasicNameValuePair("type", "1"));
                        }
                        params.add(new BasicNameValuePair("set_time", date));
                    }
                    // The same endpoint serves add, edit and load. The load request is marked by
                    // method "edit", and save requests carry no method parameter.
                    String result = HttpInvoker.HttpPostMethod(Path.Tixian, params);
                    Message message = handlerSaveAccount.obtainMessage();
                    message.obj = result;
                    handlerSaveAccount.sendMessage(message);

                }
            }).start();
        }
    }


    public void loadAccount() {
        if (NetworkState.HttpTest(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<NameValuePair> params = new ArrayList<>();

                    params.add(new BasicNameValuePair("user_id", userUid));
                    // This is the only parameter that distinguishes loading from saving on the
                    // shared endpoint.
                    params.add(new BasicNameValuePair("method", "edit"));

                    String result = HttpInvoker.HttpPostMethod(Path.Tixian, params);
                    Message message = handlerLoadAccount.obtainMessage();
                    message.obj = result;
                    handlerLoadAccount.sendMessage(message);

                }
            }).start();
        }
    }

    Handler handlerSaveAccount = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            Log.e("wh", result + ">");
            if (result != null) {
                HashMap<String, String> map = AnalyticalJSON.getHashMap(result);
                // A map that cannot be parsed counts as failure instead of throwing.
                String s = map == null ? null : map.get("result");
                // Only "1" counts as success. finish() then closes the screen, and any other value
                // leaves the form open for another try.
                if ("1".equals(s)) {
                    Toast.makeText(WithdrawalsActivity.this, "成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(WithdrawalsActivity.this, "失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(WithdrawalsActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    Handler handlerLoadAccount = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            Log.e("wh", result + ">");
            if (result != null) {
                HashMap<String, String> map = AnalyticalJSON.getHashMap(result);

                // A non-empty map means an account already exists, so the screen becomes an
                // editor. An empty or null map keeps add mode.
                if (map != null && map.size() != 0) {
                    editMode = 1;
                    // TYPE_NULL keeps the soft keyboard from opening for the day field while
                    // editing; add mode restores normal text input below.
                    tx_date.setInputType(InputType.TYPE_NULL);
                    tx_title.setText("修改提现方式");
                    id = map.get("id");
                    Log.e("wh", "账户ID" + id);
                    // Type "2" is shown as a bank card with the branch row visible; any other
                    // value is treated as Alipay.
                    if (map.get("type").equals("2")) {
                        Lin_kaihuhang.setVisibility(View.VISIBLE);
                        tx_type.setText("银行卡");
                        tx_zhanghao.setText(map.get("account"));
                        tx_kahuhang.setText(map.get("accounts_bank"));
                        tx_name.setText(map.get("name"));
                        tx_phone.setText(map.get("tel"));
                        tx_date.setText(map.get("set_time"));
                    } else {
                        Lin_kaihuhang.setVisibility(View.GONE);
                        tx_type.setText("支付宝");
                        tx_zhanghao.setText(map.get("account"));
                        tx_zhanghao.setText(map.get("account"));
                        tx_name.setText(map.get("name"));
                        tx_phone.setText(map.get("tel"));
                        tx_date.setText(map.get("set_time"));
                    }

                } else {
                    editMode = 0;
                    tx_date.setInputType(InputType.TYPE_CLASS_TEXT);
                    tx_title.setText("添加提现方式");
                }
            } else {
                Toast.makeText(WithdrawalsActivity.this, "服务器连接失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void showTypeChooseDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Index 0 is checked each time the dialog opens, whatever type is currently shown. Picking
        // an item updates the label and the branch row, then closes the dialog.
        builder.setSingleChoiceItems(accountTypes, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tx_type.setText(accountTypes[which]);
                // The branch row is shown only for bank cards; hiding it does not clear
                // tx_kahuhang.
                if(tx_type.getText().toString().equals("银行卡")){
                    Lin_kaihuhang.setVisibility(View.VISIBLE);
                }else {
                    Lin_kaihuhang.setVisibility(View.GONE);
                }
                dialog.dismiss();
            }

        });
        builder.show();
    }

    private void showSelectDate() {
        // The picker opens on today's year, month and day taken from this Calendar.
        Calendar c = Calendar.getInstance();
        new RegisterDatePickerDialog(this, 0, new RegisterDatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth) {
                // DatePicker months are zero-based, so +1 is added; for example, March arrives as
                // 2 and is written as 3. The formatted text ends with a newline.
                textString = String.format("%d-%d-%d\n", startYear, startMonthOfYear + 1, startDayOfMonth);
                tx_date.setText(textString);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), false).show();

    }
}
