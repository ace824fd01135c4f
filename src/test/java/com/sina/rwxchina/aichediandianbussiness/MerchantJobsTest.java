/*
 * Drives the merchant-tab jobs through the UI: editing store details, entering first-time details,
 * marking the store on the map, changing or resetting a password, managing the payout account and
 * reading fund details. After each job the server is queried directly to check what was saved.
 * storeAnswer() posts a store id and parses the reply, and storeOnServer() parses its nested
 * "store" object. markOnMap() builds the map screen from the intent the asking screen started,
 * taps a point, and feeds the result back. The store edit and first-details tests both use it.
 * Several tests end by logging in again, so they depend on the server keeping what the UI saved.
 */
package com.sina.rwxchina.aichediandianbussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.sina.rwxchina.aichediandianbussiness.Merchant.ForgetPasswordActivity;
import com.sina.rwxchina.aichediandianbussiness.Merchant.MerchantAddressActivity;
import com.sina.rwxchina.aichediandianbussiness.Merchant.SupplementaryInformationActivity;
import com.sina.rwxchina.aichediandianbussiness.Merchant.TiXianActivity;
import com.sina.rwxchina.aichediandianbussiness.Merchant.UpdateMerchantInformationActivity;
import com.sina.rwxchina.aichediandianbussiness.Merchant.UpdatePasswordActivity;
import com.sina.rwxchina.aichediandianbussiness.Merchant.WithdrawalsActivity;
import com.sina.rwxchina.aichediandianbussiness.utils.AnalyticalJSON;
import com.sina.rwxchina.aichediandianbussiness.utils.HttpInvoker;
import com.sina.rwxchina.aichediandianbussiness.utils.LocationUtils;
import com.sina.rwxchina.aichediandianbussiness.utils.Path;
import com.sina.rwxchina.aichediandianbussiness.welcome.LoginActivity;
import com.sina.rwxchina.aichediandianbussiness.welcome.MainActivity;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;

/** Jobs 17-23: store details, first-time details, map point, passwords, payout account, fund details. */
public class MerchantJobsTest extends AppTestBase {

    /**
     * Opens the merchant tab, lets it settle, taps the entry with the given id, and returns the
     * screen of the expected class that the tap started.
     */
    static <T extends Activity> T fromMerchantTab(MainActivity main, int entry, Class<T> opens) {
        main.findViewById(R.id.main_tab_merchant).performClick();
        settle();
        main.findViewById(entry).performClick();
        return next(main, opens);
    }

    /** The server's answer for the store details screen: "store" and "pictures". */
    static HashMap<String, String> storeAnswer(String uid) {
        // The store is looked up by "store_id", and the value passed is the shop's uid. Uid "1" is
        // the seeded shop and "2" is the newly created one.
        NameValuePair store = new BasicNameValuePair("store_id", uid);
        return AnalyticalJSON.getHashMap(HttpInvoker.HttpPostMethod(Path.SHOW_EDIT_MERCHANT_PATH, Collections.singletonList(store)));
    }

    static HashMap<String, String> storeOnServer(String uid) {
        return AnalyticalJSON.getHashMap(storeAnswer(uid).get("store"));
    }

    /** Taps the map, confirms, and hands the point back to the screen that asked for it. */
    static double[] markOnMap(Activity asker, int remarkId) {
        asker.findViewById(remarkId).performClick();
        // startActivityForResult records the intent both as a for-result start and as a plain
        // start. The plain copy is drained so that a later check of started screens does not see
        // the map.
        Intent ask = shadowOf(asker).getNextStartedActivityForResult().intent;
        shadowOf(asker).getNextStartedActivity();
        MerchantAddressActivity map = Robolectric.buildActivity(MerchantAddressActivity.class, ask).setup().get();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (40, 30) on the map view stands in for a tap and sets the marked
        // point.
        map.findViewById(R.id.bmapView).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 40, 30, 0));
        map.findViewById(R.id.activity_merchant_Address_ok).performClick();
        assertTrue(map.isFinishing());
        Intent result = shadowOf(map).getResultIntent();
        shadowOf(asker).receiveResult(ask, Activity.RESULT_OK, result);
        // Reads the point back from the result's "mapx" and "mapy" extras, defaulting each to 0
        // when absent.
        return new double[]{result.getDoubleExtra("mapx", 0), result.getDoubleExtra("mapy", 0)};
    }

    @Test
    public void storeDetailsLoadChangeAndSave() throws Exception {
        UpdateMerchantInformationActivity edit = fromMerchantTab(HomeJobsTest.home(), R.id.fragment_merchant_information,
                UpdateMerchantInformationActivity.class);
        waitUntil(() -> text(edit, R.id.activity_update_merchant_information_text).equals("保养维修"));
        assertEquals("顺达汽车服务中心", text(edit, R.id.activity_update_merchant_information_name));
        assertEquals("0731-88880001", text(edit, R.id.activity_update_merchant_information_tel));
        assertEquals("地址已标记", text(edit, R.id.activity_update_merchant_information_remark));
        assertEquals(View.GONE, edit.findViewById(R.id.update_zhizhao).getVisibility());
        android.support.v7.widget.RecyclerView pictures = (android.support.v7.widget.RecyclerView) edit.findViewById(R.id.activity_update_merchant_images);
        // Both store pictures must be in the adapter and also laid out as child views, because the
        // test later taps child 0.
        waitUntil(() -> pictures.getAdapter().getItemCount() == 2 && pictures.getChildCount() == 2);

        type(edit, R.id.activity_update_merchant_information_tel, "0731-99990000");
        type(edit, R.id.activity_update_merchant_information_address, "人民路1号");
        type(edit, R.id.activity_update_merchant_information_brief_introduction, "全新装修");
        // Replaces the logo from the gallery, then replaces the first store picture through its
        // row.
        edit.findViewById(R.id.activity_update_merchant_information_photo).performClick();
        GoodsJobsTest.pickPhoto(edit, "图库");
        pictures.getChildAt(0).performClick();
        GoodsJobsTest.pickPhoto(edit, "图库");
        edit.findViewById(R.id.activity_update_merchant_information_remark).performClick();
        MerchantAddressActivity unmarked = Robolectric.buildActivity(MerchantAddressActivity.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(edit).getNextStartedActivity();
        // Confirming the map without tapping a point must finish the screen with RESULT_CANCELED,
        // handing no point back.
        unmarked.findViewById(R.id.activity_merchant_Address_ok).performClick();
        assertTrue(unmarked.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unmarked).getResultCode());
        double[] point = markOnMap(edit, R.id.activity_update_merchant_information_remark);
        // The marked x is also kept in LocationUtils.Mmap_x. The first broadcast the app sent is
        // expected to carry the action "dingwei".
        assertEquals(point[0], LocationUtils.Mmap_x, 0);
        assertEquals("dingwei", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        edit.findViewById(R.id.activity_update_merchant_information_save).performClick();
        HomeJobsTest.toast("修改成功");
        // A successful save sends the app back to the login screen.
        next(edit, LoginActivity.class);

        HashMap<String, String> answer = storeAnswer("1"), store = AnalyticalJSON.getHashMap(answer.get("store"));
        assertEquals("0731-99990000", store.get("telephone"));
        assertEquals("人民路1号", store.get("address"));
        assertEquals("全新装修", store.get("synopsis"));
        // The category was not touched, so cid keeps the seeded value 3. The map x must equal the
        // tapped point to within 1e-9.
        assertEquals("3", store.get("cid"));
        assertEquals(point[0], Double.parseDouble(store.get("map_x")), 1e-9);
        // The logo path must differ from the seed file and must be served as an image, which
        // proves the new upload reached the server. The licence must be served as an image too.
        assertNotEquals("../upload/seed_logo.jpg", store.get("logo"));
        assertTrue(servesImage(store.get("logo")) && servesImage(store.get("licence")));
        java.util.ArrayList<HashMap<String, String>> saved = AnalyticalJSON.getList_zj(answer.get("pictures"));
        assertEquals(2, saved.size());
        // There are still 2 pictures, and the first is no longer the seed picture, because it was
        // replaced through its row.
        assertNotEquals("../upload/seed_store1.jpg", saved.get(0).get("path"));
        for (HashMap<String, String> picture : saved) assertTrue(servesImage(picture.get("path")));
    }

    @Test
    public void storeScreensWithTheServerDownSaySoAndStillTakePicturesAndSaves() throws Exception {
        // Uid "1" is written directly so that both store screens send their requests without a
        // login.
        RuntimeEnvironment.getApplication().getSharedPreferences("share_data", android.content.Context.MODE_PRIVATE).edit().putString("uid", "1").commit();
        whileServerDown(() -> {
            Robolectric.setupActivity(SupplementaryInformationActivity.class);
            HomeJobsTest.toast("服务器连接失败");
            UpdateMerchantInformationActivity edit = Robolectric.setupActivity(UpdateMerchantInformationActivity.class);
            settle();
            // With the server down, the add-picture button must still add one picture row. Saving
            // must end with the progress view hidden again.
            edit.findViewById(R.id.activity_update_merchant_goon).performClick();
            android.support.v7.widget.RecyclerView pictures = (android.support.v7.widget.RecyclerView) edit.findViewById(R.id.activity_update_merchant_images);
            waitUntil(() -> pictures.getChildCount() == 1);
            edit.findViewById(R.id.activity_update_merchant_information_save).performClick();
            waitUntil(() -> edit.findViewById(R.id.update_merchant_pd).getVisibility() == View.GONE);
        });
    }

    @Test
    public void firstDetailsCreateTheStoreAndOpenMain() {
        SupplementaryInformationActivity first = login(NEW_TEL, NEW_PASSWORD, SupplementaryInformationActivity.class);
        Spinner categories = (Spinner) first.findViewById(R.id.activity_supplementary_information_category);
        // The categories come from the server, so the test waits for all 3 entries before choosing
        // one.
        waitUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 3);
        // Selecting index 1 shows that category's name, and the store is then created with cid
        // "2".
        categories.setSelection(1);
        waitUntil(() -> text(first, R.id.activity_supplementary_information_text).equals("汽车配件"));
        type(first, R.id.activity_supplementary_information_name, "新星汽配");
        type(first, R.id.activity_supplementary_information_tel, "13800000002");
        type(first, R.id.activity_supplementary_information_address, "解放路2号");
        type(first, R.id.activity_supplementary_information_brief_introduction, "原厂配件");
        double[] point = markOnMap(first, R.id.activity_supplementary_merchant_information_remark);
        first.findViewById(R.id.activity_supplementary_information_save).performClick();
        HomeJobsTest.toast("成功");
        MainActivity main = next(first, MainActivity.class);
        // The new account's store has id "2". Its saved map y must match the point handed back by
        // the map.
        HashMap<String, String> store = storeOnServer("2");
        assertEquals("新星汽配", store.get("store_name"));
        assertEquals("2", store.get("cid"));
        assertEquals(point[1], Double.parseDouble(store.get("map_y")), 1e-9);
        UpdateMerchantInformationActivity edit = fromMerchantTab(main, R.id.fragment_merchant_information, UpdateMerchantInformationActivity.class);
        waitUntil(() -> text(edit, R.id.activity_update_merchant_information_name).equals("新星汽配"));
        edit.findViewById(R.id.activity_update_merchant_information_save).performClick();
        HomeJobsTest.toast("修改成功");
        next(edit, LoginActivity.class);
        // Saving through the edit screen must leave STORE_STATUS_PATH answering "0" for store 2.
        // After that, the same account's login opens MainActivity instead of the first-details
        // screen.
        assertEquals("0", HttpInvoker.HttpPostMethod(Path.STORE_STATUS_PATH, Collections.singletonList(new BasicNameValuePair("store_id", "2"))));
        login(NEW_TEL, NEW_PASSWORD, MainActivity.class);
    }

    @Test
    public void changingThePasswordChecksCodeFieldsAndMatch() {
        UpdatePasswordActivity change = fromMerchantTab(HomeJobsTest.home(), R.id.fragment_merchant_password, UpdatePasswordActivity.class);
        change.findViewById(R.id.activity_update_password_getcode).performClick();
        HomeJobsTest.toast("请输入手机号");
        type(change, R.id.activity_update_password_phone, SHOP_TEL);
        change.findViewById(R.id.activity_update_password_getcode).performClick();
        // The test waits until the server has recorded a code sent to this phone. It then checks
        // that the screen holds none, because the code can only be read from the server's record.
        waitUntil(() -> server.codeSentTo(SHOP_TEL) != null);
        settle();
        assertNull(change.codeFromServer); // only the SMS tells the code
        // The failures are triggered in a set order: empty fields, missing code, wrong code, and
        // passwords that do not match. Each one must raise its own toast before the next field is
        // fixed.
        change.findViewById(R.id.activity_update_password_commit).performClick();
        HomeJobsTest.toast("请填写完整信息");
        type(change, R.id.activity_update_password_new, "abc123");
        type(change, R.id.activity_update_password_renew, "abc124");
        change.findViewById(R.id.activity_update_password_commit).performClick();
        HomeJobsTest.toast("请输入验证码");
        // The typed code always differs from the one sent: if the sent code is "000000", "111111"
        // is typed, otherwise "000000".
        type(change, R.id.activity_update_password_code, "000000".equals(server.codeSentTo(SHOP_TEL)) ? "111111" : "000000");
        change.findViewById(R.id.activity_update_password_commit).performClick();
        HomeJobsTest.toast("验证码输入不一致");
        type(change, R.id.activity_update_password_code, server.codeSentTo(SHOP_TEL));
        change.findViewById(R.id.activity_update_password_commit).performClick();
        HomeJobsTest.toast("两次密码输入不一致");
        type(change, R.id.activity_update_password_renew, "abc123");
        change.findViewById(R.id.activity_update_password_commit).performClick();
        HomeJobsTest.toast("修改成功");
        next(change, LoginActivity.class);
        // The new password "abc123" must let the shop log in, so the change reached the server.
        login(SHOP_TEL, "abc123", MainActivity.class);
    }

    @Test
    public void forgottenPasswordIsSetByPhone() {
        RuntimeEnvironment.getApplication().getSharedPreferences("share_data", android.content.Context.MODE_PRIVATE).edit().putString("uid", "1").commit();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.activity_login_forget).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        forget.findViewById(R.id.activity_forget_password_getcode).performClick();
        HomeJobsTest.toast("请输入手机号");
        type(forget, R.id.activity_forget_password_phone, NEW_TEL);
        forget.findViewById(R.id.activity_forget_password_getcode).performClick();
        waitUntil(() -> server.codeSentTo(NEW_TEL) != null);
        type(forget, R.id.activity_forget_password_password, "new888");
        type(forget, R.id.activity_forget_password_repassword, "new888");
        // The passwords match but no code has been typed, and the screen reports this as a code
        // mismatch.
        forget.findViewById(R.id.activity_forget_password_save).performClick();
        HomeJobsTest.toast("验证码输入不一致");
        type(forget, R.id.activity_forget_password_code, server.codeSentTo(NEW_TEL));
        forget.findViewById(R.id.activity_forget_password_save).performClick();
        HomeJobsTest.toast("修改成功");
        next(forget, LoginActivity.class);
        // The reset applies only to the second account, which still has no store. Its login
        // therefore goes to first details, and the seeded shop's old password keeps working.
        login(NEW_TEL, "new888", SupplementaryInformationActivity.class);
        login(SHOP_TEL, SHOP_PASSWORD, MainActivity.class);
    }

    /**
     * Opens the payout-type dialog, takes its list, and clicks item `which`, using a view built by
     * the list's adapter for that position. Item 0 hides the bank row and item 1 shows it.
     */
    static void chooseType(WithdrawalsActivity screen, int which) {
        screen.findViewById(R.id.Lin_type).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
    }

    @Test
    public void payoutAccountIsAddedCheckedAndEdited() {
        MainActivity main = HomeJobsTest.home();
        WithdrawalsActivity add = fromMerchantTab(main, R.id.fragment_merchant_withdrawals, WithdrawalsActivity.class);
        waitUntil(() -> text(add, R.id.tx_title).equals("添加提现方式"));
        chooseType(add, 1);
        assertEquals("银行卡", text(add, R.id.tx_type));
        assertEquals(View.VISIBLE, add.findViewById(R.id.Lin_kaihuhang).getVisibility());
        type(add, R.id.tx_zhanghao, "6222000011112222");
        type(add, R.id.tx_name, "张三");
        type(add, R.id.tx_phone, SHOP_TEL);
        // Withdrawal day 15 with no bank name is refused as incomplete. Day 32 is then refused as
        // an invalid date, and day 15 with a bank name is accepted.
        type(add, R.id.tx_date, "15");
        add.findViewById(R.id.forget_tx).performClick();
        HomeJobsTest.toast("请填写完整信息");
        type(add, R.id.tx_kahuhang, "工商银行");
        type(add, R.id.tx_date, "32");
        add.findViewById(R.id.forget_tx).performClick();
        HomeJobsTest.toast("提现日期不正确");
        type(add, R.id.tx_date, "15");
        add.findViewById(R.id.forget_tx).performClick();
        HomeJobsTest.toast("成功");
        assertTrue(add.isFinishing());

        WithdrawalsActivity edit = fromMerchantTab(main, R.id.fragment_merchant_withdrawals, WithdrawalsActivity.class);
        // Once an account exists, the same entry opens in edit mode with the saved bank name and
        // day filled in.
        waitUntil(() -> text(edit, R.id.tx_title).equals("修改提现方式"));
        assertEquals("工商银行", text(edit, R.id.tx_kahuhang));
        assertEquals("15", text(edit, R.id.tx_date));
        chooseType(edit, 0);
        assertEquals(View.GONE, edit.findViewById(R.id.Lin_kaihuhang).getVisibility());
        type(edit, R.id.tx_zhanghao, "zhangsan@alipay");
        edit.findViewById(R.id.forget_tx).performClick();
        HomeJobsTest.toast("成功");
        WithdrawalsActivity again = fromMerchantTab(main, R.id.fragment_merchant_withdrawals, WithdrawalsActivity.class);
        // Reopening the screen must show the account and type saved by the edit. This proves the
        // switch to type 0 was stored on the server.
        waitUntil(() -> text(again, R.id.tx_zhanghao).equals("zhangsan@alipay"));
        assertEquals("支付宝", text(again, R.id.tx_type));
    }

    @Test
    public void fundDetailsShowRowsBalanceAndTheTakingsOfAVerifiedCode() {
        MainActivity main = HomeJobsTest.home();
        // The 444444 verify happens before the funds screen opens, so its takings must already be
        // among the rows.
        HomeJobsTest.verify(main, "444444");
        HomeJobsTest.toast("验证成功");
        TiXianActivity funds = fromMerchantTab(main, R.id.fragment_merchant_fund, TiXianActivity.class);
        waitUntil(() -> text(funds, R.id.qian).equals("￥：322"));
        // The balance text must have a width after layout, not only the right string.
        assertTrue(funds.findViewById(R.id.qian).getWidth() > 0);
        ListView rows = (ListView) funds.findViewById(R.id.mx_listview);
        assertEquals(5, rows.getAdapter().getCount());
        View income = rows.getAdapter().getView(0, null, rows), withdrawal = rows.getAdapter().getView(2, null, rows);
        // The verified order 2026120004 shows up as the last of the 5 rows. Row 0 is an income row
        // for order 2026100003, and row 2 is a withdrawal that hides its tx_lin block.
        assertEquals("2026120004", text(rows.getAdapter().getView(4, null, rows), R.id.tx_context));
        assertEquals("订单收入", text(income, R.id.tx_type));
        assertEquals("2026100003", text(income, R.id.tx_context));
        assertEquals("提现支出", text(withdrawal, R.id.tx_type));
        assertEquals(View.GONE, withdrawal.findViewById(R.id.tx_lin).getVisibility());
    }
}
