/*
 * Drives the merchant app's first five jobs through Robolectric against the test server: logging
 * in, switching the main tabs, reading the home dashboard, and verifying an order code by typing
 * it or by scanning it. The static helpers home(), toast(), verify() and visiblePage() are also
 * called from the order and merchant test classes, so changing what they wait for changes those
 * tests too. Most tests start from home(), which logs in the seeded shop and waits until the
 * dashboard shows the store name before returning. Every later step relies on that wait having
 * passed.
 */
package com.sina.rwxchina.aichediandianbussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.RatingBar;

import com.sina.rwxchina.aichediandianbussiness.Merchant.ForgetPasswordActivity;
import com.sina.rwxchina.aichediandianbussiness.Merchant.StatisticsActivity;
import com.sina.rwxchina.aichediandianbussiness.Merchant.SupplementaryInformationActivity;
import com.sina.rwxchina.aichediandianbussiness.Order.OrderDetailActivity;
import com.sina.rwxchina.aichediandianbussiness.home.CommodityFragment;
import com.sina.rwxchina.aichediandianbussiness.home.HomeFragment;
import com.sina.rwxchina.aichediandianbussiness.home.MerchantFragment;
import com.sina.rwxchina.aichediandianbussiness.home.OrderFragment;
import com.sina.rwxchina.aichediandianbussiness.home.ScanActivity;
import com.sina.rwxchina.aichediandianbussiness.welcome.LoginActivity;
import com.sina.rwxchina.aichediandianbussiness.welcome.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Jobs 1-5: log in, main tabs, dashboard, verifying an order code by hand and by scanning. */
public class HomeJobsTest extends AppTestBase {

    /**
     * Logs in with the seeded shop account, which must land on MainActivity. It then waits for the
     * dashboard's store name so that callers start from a loaded home page.
     */
    static MainActivity home() {
        MainActivity main = login(SHOP_TEL, SHOP_PASSWORD, MainActivity.class);
        waitUntil(() -> text(main, R.id.fragment_home_name).equals("顺达汽车服务中心"));
        return main;
    }

    /**
     * Compares against the latest toast only, so an older toast with the same text cannot satisfy
     * a later wait once a newer toast has replaced it.
     */
    static void toast(String expected) {
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginStoresUidAndOpensMain() {
        login(SHOP_TEL, SHOP_PASSWORD, MainActivity.class);
        // The login screen must store the server's uid for this shop, "1", under "uid" in the
        // "share_data" preferences. Other tests write the same key directly to skip logging in.
        assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE).getString("uid", ""));
    }

    @Test
    public void loginOfShopWithoutStoreOpensFirstDetails() {
        // The second seeded account has no store yet, so its login must go to the first-details
        // screen instead of MainActivity.
        login(NEW_TEL, NEW_PASSWORD, SupplementaryInformationActivity.class);
    }

    @Test
    public void loginRefusesWrongPasswordAndEmptyFields() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // Only the phone is filled in here, so the first click tests the empty-field check. The
        // toast is read at once because that check gives its answer without waiting on the server.
        type(login, R.id.activity_login_phone, SHOP_TEL);
        login.findViewById(R.id.activity_login_btn).performClick();
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.activity_login_password, "wrong");
        login.findViewById(R.id.activity_login_btn).performClick();
        toast("手机号或密码错误");
        // A rejected password must start no screen at all.
        assertNull(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.activity_login_forget).performClick();
        next(login, ForgetPasswordActivity.class);
    }

    @Test
    public void tabsShowTheirPagesAndOrderRecordOpensOrders() {
        MainActivity main = home();
        Class<?>[] pages = {HomeFragment.class, CommodityFragment.class, OrderFragment.class, MerchantFragment.class};
        int[] tabs = {R.id.main_tab_home, R.id.main_tab_commodity, R.id.main_tab_order, R.id.main_tab_merchant};
        // The loop walks the tabs from last to first. Main opens on the home page, so the first
        // click already switches pages. Each click has to change both the visible fragment and the
        // selected icon.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            settle();
            assertEquals(pages[i], visiblePage(main).getClass());
            android.view.ViewGroup tab = (android.view.ViewGroup) main.findViewById(tabs[i]);
            assertTrue(tab.getChildAt(0).isSelected());
            android.widget.TextView label = (android.widget.TextView) tab.getChildAt(1);
            // The label's text centre, as an x inside the tab, is the label's left edge plus its
            // left padding plus the midpoint of the first line's left and right. It must sit
            // within one pixel of half the tab's width.
            float textMiddle = label.getLeft() + label.getTotalPaddingLeft() + (label.getLayout().getLineLeft(0) + label.getLayout().getLineRight(0)) / 2;
            assertEquals(tab.getWidth() / 2f, textMiddle, 1);
        }
        // The "verification record" entry on the home page has to switch to the order tab and
        // select its icon, exactly as tapping that tab does.
        main.findViewById(R.id.fragment_home_verification_recode_tv).performClick();
        settle();
        assertEquals(OrderFragment.class, visiblePage(main).getClass());
        assertTrue(((android.view.ViewGroup) main.findViewById(R.id.main_tab_order)).getChildAt(0).isSelected());
    }

    /**
     * Returns the first visible fragment known to the support fragment manager, or null if none is
     * visible.
     */
    static android.support.v4.app.Fragment visiblePage(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        return null;
    }

    @Test
    public void screensLeftBeforeTheirAnswerArrivesStayQuiet() throws Exception {
        // Sets the uid directly so that MainActivity and StatisticsActivity send their requests
        // without a login first.
        RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE).edit().putString("uid", "1").commit();
        whileServerSlow(() -> {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            main.get().findViewById(R.id.main_tab_commodity).performClick();
            main.get().getSupportFragmentManager().executePendingTransactions();
            // Each screen is destroyed while its request is still waiting on the slow server. Both
            // statistics types are covered as well.
            main.pause().stop().destroy();
            for (String type : new String[]{"reservation", "consumption"}) {
                Robolectric.buildActivity(StatisticsActivity.class, new Intent().putExtra("type", type)).setup().pause().stop().destroy();
            }
        });
        settle();
        // None of the answers that arrive after their screen is gone may raise a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dashboardShowsStoreAndTakingsAndRefreshes() {
        MainActivity main = home();
        // On the first day of the month, today's takings equal the month's: 134.0 from 2 orders
        // instead of 35.0 from 1 order.
        boolean firstOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1;
        assertEquals("电话:0731-88880001", text(main, R.id.fragment_home_phone));
        assertEquals("地址:建设路88号", text(main, R.id.fragment_home_address));
        assertEquals("4.5分", text(main, R.id.fragment_home_score));
        // The rating bar shows 4 stars while the text reads 4.5, so the asserted value is the one
        // the widget ends up holding.
        assertEquals(4f, ((RatingBar) main.findViewById(R.id.fragment_home_ratingBar)).getRating(), 0);
        assertEquals(firstOfMonth ? "￥134.0" : "￥35.0", text(main, R.id.fragment_home_this_day_income));
        assertEquals(firstOfMonth ? "共消费2单" : "共消费1单", text(main, R.id.fragment_home_today_order_num));
        assertEquals("￥134.0", text(main, R.id.fragment_home_this_month_income));
        assertEquals("共消费2单", text(main, R.id.fragment_home_this_month_order_number));
        assertEquals("我的总收入 ￥394.0", text(main, R.id.fragment_home_total_income));
        assertEquals("已售3份", text(main, R.id.fragment_home_selled));

        verify(main, "444444");
        toast("验证成功");
        main.findViewById(R.id.fragment_home_refresh).performClick();
        // Verifying code 444444 adds its order to the takings. The total goes from 394.0 to 522.0,
        // a rise of 128, and the sold count goes from 3 to 4, but only after the refresh button
        // reloads the dashboard.
        waitUntil(() -> text(main, R.id.fragment_home_total_income).equals("我的总收入 ￥522.0"));
        assertEquals("已售4份", text(main, R.id.fragment_home_selled));
    }

    /**
     * Types the code into the dashboard's code field and presses the verify button. The result
     * arrives later as a toast.
     */
    static void verify(MainActivity main, String code) {
        type(main, R.id.fragment_home_code, code);
        main.findViewById(R.id.fragment_home_btncode).performClick();
    }

    @Test
    public void verifyingACodeByHandOpensItsOrder() {
        MainActivity main = home();
        verify(main, "444444");
        toast("验证成功");
        // A successful verify opens a dialog. Its positive button leads to the order detail screen
        // for the verified code.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.alert_dialog_pos).performClick();
        OrderDetailActivity detail = next(main, OrderDetailActivity.class);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("订单编号:2026120004"));
    }

    @Test
    public void verifyingAUsedWrongOrEmptyCodeSaysSo() {
        MainActivity main = home();
        // Code 111111 belongs to an order that is already verified, and 000000 matches no order.
        verify(main, "111111");
        toast("该订单已验证");
        verify(main, "000000");
        toast("验证码不存在");
        // The toast record is cleared first, so the null checked after the empty code proves that
        // the empty code raised no toast.
        ShadowToast.reset();
        verify(main, "");
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanningVerifiesTheScannedCode() {
        MainActivity main = home();
        main.findViewById(R.id.fragment_home_verification_scan_code_tv).performClick();
        ScanActivity scan = next(main, ScanActivity.class);
        // The scan screen asks for a result through the ZXing scan action. The test answers that
        // request with an OK result carrying SCAN_RESULT, instead of running a scanner.
        Intent ask = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", ask.getAction());
        shadowOf(scan).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "555555"));
        toast("验证成功");
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_pos).performClick();
        OrderDetailActivity detail = next(scan, OrderDetailActivity.class);
        waitUntil(() -> texts(detail.getWindow().getDecorView()).contains("订单编号:2026120005"));
    }
}
