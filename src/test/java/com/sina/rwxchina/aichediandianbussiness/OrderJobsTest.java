/*
 * Drives the order tab and the statistics screens through the UI against the test server.
 * openOrdersTab() logs in, opens the tab, and fills the main, doing and done fields, which sns(),
 * row() and most tests then read. It must run before them. The remaining tests check row recycling
 * in OrderAdapter, searching, the detail screen opened two ways, statistics totals, and behaviour
 * while the server is down. Lists are compared through their order numbers, joined with a trailing
 * comma after each one.
 */
package com.sina.rwxchina.aichediandianbussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.rwxchina.aichediandianbussiness.Merchant.StatisticsActivity;
import com.sina.rwxchina.aichediandianbussiness.Order.OrderDetailActivity;
import com.sina.rwxchina.aichediandianbussiness.adapter.OrderAdapter;
import com.sina.rwxchina.aichediandianbussiness.entity.Order;
import com.sina.rwxchina.aichediandianbussiness.welcome.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12-16: orders in progress and completed, search, details, statistics. */
public class OrderJobsTest extends AppTestBase {
    /**
     * Filled in by openOrdersTab(). The server-down test replaces main with a fresh MainActivity,
     * and done with that activity's list.
     */
    MainActivity main;
    PullToRefreshListView doing, done;

    void openOrdersTab() {
        main = HomeJobsTest.home();
        main.findViewById(R.id.main_tab_order).performClick();
        waitUntil(() -> main.findViewById(R.id.fragment_order_complete_listview) != null);
        doing = (PullToRefreshListView) main.findViewById(R.id.fragment_order_carriedout_listview);
        done = (PullToRefreshListView) main.findViewById(R.id.fragment_order_complete_listview);
        // Ready means both lists have adapters and the in-progress list holds its 4 seeded orders.
        waitUntil(() -> rows(doing) != null && rows(done) != null && rows(doing).getCount() == 4);
    }

    /**
     * Joins the order numbers of the list's rows, each followed by a comma. A single match
     * therefore reads "2026120007,", and an empty list gives "".
     */
    static String sns(PullToRefreshListView list) {
        StringBuilder sns = new StringBuilder();
        for (int i = 0; i < rows(list).getCount(); i++) sns.append(((Order) rows(list).getItem(i)).getSn()).append(',');
        return sns.toString();
    }

    /**
     * Builds row i with no recycled view and returns its texts, one per line.
     */
    static String row(PullToRefreshListView list, int i) {
        return texts(rows(list).getView(i, null, list.getRefreshableView()));
    }

    @Test
    public void listsShowOrdersInProgressAndDoneAndReload() throws Exception {
        openOrdersTab();
        // After login, 4 orders are in progress and 3 are done.
        assertEquals("2026120004,2026120005,2026120006,2026120007,", sns(doing));
        assertEquals("2026120001,2026120002,2026100003,", sns(done));
        assertEquals("订单编号:2026120004\n待付款\n用户昵称：钱先生\n预留电话：13900000004\n预约项目：空调清洗\n预约时间:尚未预约\n消费金额：128.0\n", row(doing, 0));
        assertTrue(row(doing, 3).contains("预约成功\n") && row(doing, 3).contains("到点人数：2"));
        assertTrue(row(done, 0).contains("交易成功\n"));
        android.widget.TextView tabDoing = (android.widget.TextView) main.findViewById(R.id.fragment_order_doing);
        android.widget.TextView tabDone = (android.widget.TextView) main.findViewById(R.id.fragment_order_complete);
        int selected = main.getResources().getColor(R.color.tab_selected), normal = main.getResources().getColor(R.color.tab_normal);
        // Each tab label's text colour shows the selection, and both colours are compared together
        // so one assert covers both labels.
        assertEquals(selected + "," + normal, tabDoing.getCurrentTextColor() + "," + tabDone.getCurrentTextColor());
        tabDone.performClick();
        assertEquals(normal + "," + selected, tabDoing.getCurrentTextColor() + "," + tabDone.getCurrentTextColor());

        HomeJobsTest.verify(main, "444444");
        HomeJobsTest.toast("验证成功");
        // Verifying 444444 moves order 2026120004 from in progress to done. Neither list changes
        // until it is pulled to refresh.
        pull(doing, true);
        waitUntil(() -> sns(doing).equals("2026120005,2026120006,2026120007,"));
        pull(done, true);
        waitUntil(() -> sns(done).equals("2026120001,2026120002,2026100003,2026120004,"));
    }

    @Test
    public void aRecycledRowShowsNoStatusOrAmountOfTheOrderBefore() {
        Order done = new Order(), other = new Order();
        done.setStatus(12);
        done.setPayfree(99);
        other.setStatus(3);
        other.setPayfree(10);
        OrderAdapter adapter = new OrderAdapter(RuntimeEnvironment.getApplication(), java.util.Arrays.asList(done, other));
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        // Row 0 (status 12, amount 99) is passed as the recycled view for row 1 (status 3, amount
        // 10). Nothing from row 0 may remain in the result.
        String shown = texts(adapter.getView(1, adapter.getView(0, null, parent), parent));
        assertTrue(shown, !shown.contains("交易成功") && !shown.contains("99.0"));
    }

    @Test
    public void withTheServerDownASearchFindsNothingAndAFailedListLoadsOnPull() throws Exception {
        openOrdersTab();
        type(main, R.id.fragment_order_search, "2026120007");
        whileServerDown(() -> {
            main.findViewById(R.id.fragment_order_search_btn).performClick();
            // A search that cannot reach the server must empty both lists.
            waitUntil(() -> rows(doing).getCount() == 0 && rows(done).getCount() == 0);
            int toasts = ShadowToast.shownToastCount();
            main = Robolectric.setupActivity(MainActivity.class);
            main.findViewById(R.id.main_tab_order).performClick();
            // The fresh MainActivity raises exactly two toasts while the server is down.
            waitUntil(() -> ShadowToast.shownToastCount() == toasts + 2); // the dashboard's and the done list's
        });
        done = (PullToRefreshListView) main.findViewById(R.id.fragment_order_complete_listview);
        pull(done, true);
        // Once the server is back, pulling the done list must load its 3 orders.
        waitUntil(() -> rows(done) != null && rows(done).getCount() == 3);
    }

    @Test
    public void searchShowsOnlyTheMatchingOrder() {
        openOrdersTab();
        type(main, R.id.fragment_order_search, "2026120007");
        main.findViewById(R.id.fragment_order_search_btn).performClick();
        // The matching order appears in both lists, and a number that matches nothing empties
        // both.
        waitUntil(() -> sns(doing).equals("2026120007,") && sns(done).equals("2026120007,"));
        type(main, R.id.fragment_order_search, "999");
        main.findViewById(R.id.fragment_order_search_btn).performClick();
        waitUntil(() -> rows(doing).getCount() == 0 && rows(done).getCount() == 0);
    }

    @Test
    public void detailsFromARowAndFromAnOrderNumberAgree() {
        openOrdersTab();
        // Row 3 of the in-progress list is order 2026120007.
        tapRow(doing, 3);
        OrderDetailActivity fromRow = next(main, OrderDetailActivity.class);
        String shown = texts(fromRow.getWindow().getDecorView());
        assertTrue(shown.contains("订单编号:2026120007") && shown.contains("联系电话：13900000007") && shown.contains("验证码：777777"));
        OrderDetailActivity bySn = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(main, OrderDetailActivity.class).putExtra("order_sn", "2026120007")).setup().get();
        // Opening the detail screen by its "order_sn" extra must show exactly the same texts as
        // opening it from the row.
        waitUntil(() -> texts(bySn.getWindow().getDecorView()).equals(shown));
    }

    /**
     * Opens the merchant tab and the given statistics entry, and returns the StatisticsActivity
     * that entry starts.
     */
    static StatisticsActivity statistics(MainActivity main, int entry) {
        main.findViewById(R.id.main_tab_merchant).performClick();
        settle();
        main.findViewById(entry).performClick();
        return next(main, StatisticsActivity.class);
    }

    @Test
    public void consumptionStatisticsCountAndSumDoneOrders() {
        StatisticsActivity stats = statistics(HomeJobsTest.home(), R.id.fragment_merchant_consumption);
        // Consumption covers the 3 done orders, and their amounts add up to 394.0, the same figure
        // as the dashboard's total income.
        waitUntil(() -> text(stats, R.id.fragment_consumption_statics_count).equals("共3单"));
        assertEquals("消费统计", text(stats, R.id.activity_statistics_title));
        assertEquals("￥394.0", text(stats, R.id.fragment_consumption_statics_amount));
        assertEquals(3, ((ListView) stats.findViewById(R.id.fragment_reservation_statics_listview)).getAdapter().getCount());
    }

    @Test
    public void reservationStatisticsCountBookedOrders() {
        StatisticsActivity stats = statistics(HomeJobsTest.home(), R.id.fragment_merchant_reservation);
        waitUntil(() -> text(stats, R.id.fragment_reservation_statics_count).equals("共3单"));
        assertEquals("预约统计", text(stats, R.id.activity_statistics_title));
        assertEquals(3, ((ListView) stats.findViewById(R.id.fragment_reservation_statics_listview)).getAdapter().getCount());
    }

    /**
     * Stores the uid first, because the statistics screen is built directly rather than reached
     * through login. The type extra picks between "consumption" and "reservation".
     */
    static StatisticsActivity statisticsOf(String uid, String type) {
        RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE).edit().putString("uid", uid).commit();
        return Robolectric.buildActivity(StatisticsActivity.class,
                new Intent().putExtra("type", type)).setup().get();
    }

    @Test
    public void statisticsOfAStoreWithNoOrdersShowNothingAndZero() {
        // Store 2 has no orders, so both counts read 0 orders and the amount reads 0.0.
        StatisticsActivity stats = statisticsOf("2", "consumption");
        waitUntil(() -> text(stats, R.id.fragment_consumption_statics_count).equals("共0单"));
        assertEquals("￥0.0", text(stats, R.id.fragment_consumption_statics_amount));
        StatisticsActivity booked = statisticsOf("2", "reservation");
        waitUntil(() -> text(booked, R.id.fragment_reservation_statics_count).equals("共0单"));
    }

    @Test
    public void statisticsSayWhenTheServerIsDown() throws Exception {
        whileServerDown(() -> {
            statisticsOf("1", "consumption");
            HomeJobsTest.toast("服务器连接失败");
        });
    }
}
