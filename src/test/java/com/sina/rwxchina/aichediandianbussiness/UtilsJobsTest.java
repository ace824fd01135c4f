/*
 * Checks four utilities under Robolectric: the ViewPagerUtils image carousel, PhoneNumberUtil's
 * number check, NetworkState's connectivity checks and AnalyticalJSON's parsing. Each test builds
 * its own input and only asserts on what the utility returns or does to the views. waitUntil,
 * inherited from AppTestBase, polls a condition so the timed carousel steps can be awaited.
 */
package com.sina.rwxchina.aichediandianbussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.sina.rwxchina.aichediandianbussiness.utils.AnalyticalJSON;
import com.sina.rwxchina.aichediandianbussiness.utils.NetworkState;
import com.sina.rwxchina.aichediandianbussiness.utils.PhoneNumberUtil;
import com.sina.rwxchina.aichediandianbussiness.utils.ViewPagerUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 24-25 and the JSON reading every screen rests on. */
public class UtilsJobsTest extends AppTestBase {

    static boolean focused(LinearLayout dots, int i) {
        // Drawables loaded from the same resource share one ConstantState, so comparing those with
        // == shows whether the dot's background came from dot_focused; the Drawable objects
        // themselves would differ.
        return dots.getChildAt(i).getBackground().getConstantState()
                == dots.getContext().getDrawable(R.drawable.dot_focused).getConstantState();
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down and event times are both now, the point is (10, 10) and there is no meta state;
        // dispatchTouchEvent sends it through the view's own touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void carouselShowsPagesDotsAndAdvancesWhileNotTouched() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        LinearLayout dots = new LinearLayout(activity);
        activity.setContentView(pager);
        // Three image paths should give three pages and one dot per page.
        new ViewPagerUtils(activity, new ArrayList<>(Arrays.asList("../upload/a.jpg", "../upload/b.jpg", "../upload/c.jpg")),
                pager, dots).viewpager_go();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // At the start, only the first dot is marked focused.
        assertTrue(focused(dots, 0) && !focused(dots, 1));
        // With no touch, the carousel must move on to page 1 by itself, and the dot at index 1
        // takes the focus.
        waitUntil(() -> pager.getCurrentItem() == 1);
        assertTrue(focused(dots, 1) && !focused(dots, 0));
        // Only a DOWN is sent, so the pager counts as held until the UP at 61.
        touch(pager, MotionEvent.ACTION_DOWN);
        // This is a wall-clock deadline 2.6 s ahead; the page must still be 1 once it passes,
        // proving a held carousel does not advance.
        long held = System.currentTimeMillis() + 2600;
        waitUntil(() -> System.currentTimeMillis() > held);
        assertEquals(1, pager.getCurrentItem());
        touch(pager, MotionEvent.ACTION_UP);
        // After release, advancing must resume.
        waitUntil(() -> pager.getCurrentItem() != 1);
    }

    @Test
    public void phoneNumbersAreElevenDigitsFrom13To19() {
        // Eleven digits with prefixes 13, 14, 15, 17 and 19 pass; prefix 12, ten digits and twelve
        // digits fail.
        assertTrue(PhoneNumberUtil.isPhoneNumber("13800000001"));
        assertTrue(PhoneNumberUtil.isPhoneNumber("14712345678"));
        assertTrue(PhoneNumberUtil.isPhoneNumber("15912345678"));
        assertTrue(PhoneNumberUtil.isPhoneNumber("17012345678"));
        assertTrue(PhoneNumberUtil.isPhoneNumber("19912345678"));
        assertFalse(PhoneNumberUtil.isPhoneNumber("12812345678"));
        assertFalse(PhoneNumberUtil.isPhoneNumber("1381234567"));
        assertFalse(PhoneNumberUtil.isPhoneNumber("138123456789"));
        assertFalse(PhoneNumberUtil.isPhoneNumber(""));
        // Empty and null input must give false rather than throw.
        assertFalse(PhoneNumberUtil.isPhoneNumber(null));
    }

    @Test
    public void networkCheckWorksWithoutWifiHardware() {
        Context context = RuntimeEnvironment.getApplication();
        // With no Wi-Fi network info, both checks must still answer true instead of failing.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertTrue(NetworkState.HttpTest(context));
        assertTrue(NetworkState.is3g2g(context));
    }

    @Test
    public void jsonIsReadAsStringsAndNullWhenNotJson() {
        // A nested array comes back as its JSON text, not as a parsed list.
        assertEquals("[{\"a\":1}]", AnalyticalJSON.getHashMap("{\"d\":[{\"a\":1}]}").get("d"));
        // A JSON null is read as the string "null".
        assertEquals("null", AnalyticalJSON.getHashMap("{\"n\":null}").get("n"));
        assertEquals("2", AnalyticalJSON.getList_zj("[{\"x\":2}]").get(0).get("x"));
        assertEquals(Arrays.asList("/u/1.jpg", "/u/2.jpg"), AnalyticalJSON.getList_string("[\"/u/1.jpg\",\"/u/2.jpg\"]"));
        // Input of the wrong shape gives null, not an exception: a bare number, null, an object
        // where an array is expected, and text that is not JSON.
        assertNull(AnalyticalJSON.getHashMap("1"));
        assertNull(AnalyticalJSON.getHashMap(null));
        assertNull(AnalyticalJSON.getList_zj("{}"));
        assertNull(AnalyticalJSON.getList_string("<html>"));
    }
}
