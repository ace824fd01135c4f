package com.sina.rwxchina.aichediandianbussiness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.sina.rwxchina.aichediandianbussiness.utils.Path;
import com.sina.rwxchina.aichediandianbussiness.welcome.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.MerchantServer;

/** Starts the stand-in merchant server once, points Path at it, and drives screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String SHOP_TEL = "13800000001", SHOP_PASSWORD = "123456";
    public static final String NEW_TEL = "13800000002", NEW_PASSWORD = "654321";
    protected static MerchantServer server;

    static {
        try {
            server = new MerchantServer(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("host_path", "http://127.0.0.1:" + server.port());
    }

    @Before
    public void resetServer() throws Exception {
        server.reset();
    }

    public interface Check {
        void run() throws Exception;
    }

    /** Stops the server for the length of a check, as when the shop's server is down. */
    public static void whileServerDown(Check check) throws Exception {
        int port = server.port();
        server.stop();
        try {
            check.run();
        } finally {
            server = new MerchantServer(port);
        }
    }

    /** Leaves every request unanswered for the length of a check, as a slow server does; then they fail. */
    public static void whileServerSlow(Check check) throws Exception {
        int port = server.port();
        whileServerDown(() -> {
            try (java.net.ServerSocket slow = new java.net.ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
                check.run();
            }
        });
    }

    /** Runs the main looper, letting the screens' worker threads answer, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending answers arrive when nothing visible is to wait for. */
    public static void settle() {
        long end = System.currentTimeMillis() + 700;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** The activity that {@code from} started, started as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in from the launcher screen and answers the screen it opens. */
    public static <T extends Activity> T login(String tel, String password, Class<T> opens) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.activity_login_phone, tel);
        type(login, R.id.activity_login_password, password);
        login.findViewById(R.id.activity_login_btn).performClick();
        return next(login, opens);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Clicks the view under root that shows exactly this text. */
    public static void click(View root, String label) {
        View view = find(root, label);
        if (view == null) throw new AssertionError("no view shows " + label);
        view.performClick();
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks a row of the drop-down list that the screen shows last. */
    public static void pickFromPopup(String label) {
        ListView list = (ListView) latestPopup().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, label) != null) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The list's own adapter, without the pull-to-refresh header and footer. */
    public static ListAdapter rows(PullToRefreshListView list) {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Pulls the list down (reload) or up (next page), as the library does when the pull is released. */
    @SuppressWarnings("unchecked")
    public static void pull(PullToRefreshListView list, boolean down) throws Exception {
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
        if (down) listener.onPullDownToRefresh(list);
        else listener.onPullUpToRefresh(list);
    }

    /** Taps row i of the list, as a finger does (the header row comes first). */
    public static void tapRow(PullToRefreshListView list, int i) {
        ListView view = list.getRefreshableView();
        view.performItemClick(rows(list).getView(i, null, view), i + view.getHeaderViewsCount(), i);
    }

    /** Whether an image path that the server answered loads as an image, the way the screens load it. */
    public static boolean servesImage(String path) throws Exception {
        HttpURLConnection image = (HttpURLConnection) new URL(Path.IMAGE_PATH + path.replace("..", "")).openConnection();
        return image.getResponseCode() == 200 && javax.imageio.ImageIO.read(image.getInputStream()) != null;
    }

    /** Every text shown under a view, one per line. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
