/*
 * Robolectric tests that drive the goods tab of MainActivity and the goods details and edit
 * screens against the local merchant server, checking what a user would see. openGoodsTab opens
 * the tab from HomeJobsTest.home and waits for the first page of six rows. The helpers then find
 * rows by goods name in the adapter. Every screen change is awaited with waitUntil or next,
 * because replies come back on worker threads and reach the views only as the main looper runs.
 * The expected names, prices and counts are those the server answers after each reset.
 */
package com.sina.rwxchina.aichediandianbussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.rwxchina.aichediandianbussiness.Commodity.CommodityDetailsActivity;
import com.sina.rwxchina.aichediandianbussiness.Commodity.UpdateCommodityActivity;
import com.sina.rwxchina.aichediandianbussiness.entity.Model;
import com.sina.rwxchina.aichediandianbussiness.welcome.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 6-11: goods list, shelf, delete, details, edit, add. */
public class GoodsJobsTest extends AppTestBase {
    /**
     * Set by openGoodsTab or directly by a test, then read by the row helpers.
     */
    MainActivity main;
    PullToRefreshListView list;

    void openGoodsTab() {
        main = HomeJobsTest.home();
        main.findViewById(R.id.main_tab_commodity).performClick();
        // The fragment is added on the first tab tap, so its list view may not exist right after
        // the click.
        waitUntil(() -> main.findViewById(R.id.fragment_commodity_listview) != null);
        list = (PullToRefreshListView) main.findViewById(R.id.fragment_commodity_listview);
        // Six rows is the first page. Waiting for it keeps later lookups from seeing an empty or
        // partly filled adapter.
        waitUntil(() -> rows(list) != null && rows(list).getCount() == 6);
    }

    /**
     * Names are in adapter order, each followed by a comma, so two rows give "A,B," and expected
     * strings end with a comma.
     */
    String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows(list).getCount(); i++) names.append(((Model) rows(list).getItem(i)).getName()).append(',');
        return names.toString();
    }

    /**
     * Returns the index in the wrapped adapter, which does not count the pull-to-refresh header. A
     * name that is absent fails the test instead of returning -1.
     */
    int rowOf(String name) {
        for (int i = 0; i < rows(list).getCount(); i++) if (((Model) rows(list).getItem(i)).getName().equals(name)) return i;
        throw new AssertionError("no goods " + name);
    }

    View rowView(String name) {
        // Builds a fresh row view from the adapter instead of reading the one on screen, so it
        // reflects the current data and its buttons use the adapter's listeners.
        return rows(list).getView(rowOf(name), null, list.getRefreshableView());
    }

    @Test
    public void listLoadsPageByPage() throws Exception {
        openGoodsTab();
        assertEquals("玻璃镀膜,嘉实多机油,四轮定位,空调清洗,机油更换,博世雨刮,", names());
        View first = rowView("玻璃镀膜");
        assertEquals("￥168.0", text(first, R.id.listview_item_goods_preferentialprice));
        assertEquals("原价：￥200.0", text(first, R.id.listview_item_goods_originalprice));
        // Pulling up fetches the next page, adding three rows for nine in all.
        pull(list, false);
        waitUntil(() -> rows(list).getCount() == 9);
        pull(list, false);
        // A further pull finds nothing more. settle lets any reply arrive before the count is
        // checked to still be nine.
        settle();
        assertEquals(9, rows(list).getCount());
        // Pulling down reloads page one and replaces the rows rather than appending to them.
        pull(list, true);
        waitUntil(() -> rows(list).getCount() == 6);
        assertEquals("玻璃镀膜", ((Model) rows(list).getItem(0)).getName());
    }

    @Test
    public void shelfButtonFlipsStatusAndShowsTheFirstPageAgain() throws Exception {
        openGoodsTab();
        pull(list, false);
        waitUntil(() -> rows(list).getCount() == 9);
        assertEquals("上架", text(rowView("博世雨刮"), R.id.listview_item_goods_status));
        rowView("博世雨刮").findViewById(R.id.lv_item_undercarriage).performClick();
        // After the toggle the list drops back to the first six rows, and the rebuilt row shows
        // the flipped status.
        waitUntil(() -> rows(list).getCount() == 6 && text(rowView("博世雨刮"), R.id.listview_item_goods_status).equals("下架"));
    }

    @Test
    public void deleteAsksAndRemovesOnlyOnConfirm() throws Exception {
        openGoodsTab();
        pull(list, false);
        waitUntil(() -> rows(list).getCount() == 9);
        // The delete button opens a confirm dialog, and its negative button must leave the goods
        // in place.
        rowView("空调清洗").findViewById(R.id.lv_item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(names().contains("空调清洗"));
        rowView("空调清洗").findViewById(R.id.lv_item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After confirming, the list reloads one page without the deleted goods. The first page
        // still has six rows, so 米其林轮胎, which was not among the first six before, moves up into
        // it.
        waitUntil(() -> rows(list).getCount() == 6 && !names().contains("空调清洗"));
        assertTrue(names().contains("米其林轮胎"));
    }

    CommodityDetailsActivity openDetails(String name) {
        // tapRow adds the header count itself, so the adapter index from rowOf reaches the
        // intended item.
        tapRow(list, rowOf(name));
        CommodityDetailsActivity details = next(main, CommodityDetailsActivity.class);
        // Details load asynchronously, and the title matching the name shows that they have
        // arrived.
        waitUntil(() -> text(details, R.id.activity_commodity_details_title).equals(name));
        return details;
    }

    @Test
    public void tappingARowShowsDetails() throws Exception {
        openGoodsTab();
        // The logo path in the list reply must load as an image.
        assertTrue(servesImage(((Model) rows(list).getItem(0)).getLogo()));
        CommodityDetailsActivity details = openDetails("玻璃镀膜");
        // This is the container two levels above the name view. Its scroll offset shows whether
        // moving focus scrolled the page.
        View page = (View) details.findViewById(R.id.activity_commodity_details_name).getParent().getParent();
        details.findViewById(R.id.activity_commodity_details_photo).requestFocus(); // as a touch screen does once the list fills
        settle();
        // The page must stay at the top even after focus moves to the photo list further down.
        assertEquals(0, page.getScrollY());
        assertEquals("原价：200.0/次", text(details, R.id.activity_commodity_details_original_price));
        assertEquals("优惠价：168.0/次", text(details, R.id.activity_commodity_details_sale_price));
        assertEquals("商品属性：可预约", text(details, R.id.activity_commodity_details_value));
        assertEquals("防雨防污", text(details, R.id.activity_commodity_details_original_introduce));
        // This goods has two extra photos.
        assertEquals(2, ((ListView) details.findViewById(R.id.activity_commodity_details_photo)).getAdapter().getCount());
    }

    @Test
    public void editSavesAndDetailsReload() {
        openGoodsTab();
        CommodityDetailsActivity details = openDetails("嘉实多机油");
        details.findViewById(R.id.activity_commodity_details_original_update).performClick();
        UpdateCommodityActivity edit = next(details, UpdateCommodityActivity.class);
        // Waits until the edit screen shows the category, a sign that its data has been filled in.
        waitUntil(() -> text(edit, R.id.activity_add_commodity_cate).equals("汽车配件"));
        assertEquals("嘉实多机油", text(edit, R.id.activity_update_commodity_name));
        assertEquals("25", text(edit, R.id.activity_update_commodity_count));
        assertEquals("400.0", text(edit, R.id.activity_update_commodity_original_price));
        assertEquals("桶", text(edit, R.id.activity_update_commodity_unit));
        assertEquals("嘉实多", text(edit, R.id.activity_update_commodity_brand));
        // For this category the brand row is shown.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.update_pinpai).getVisibility());
        assertEquals("不可预约", text(edit, R.id.activity_update_commodity_value));
        type(edit, R.id.activity_update_commodity_name, "嘉实多极护");
        type(edit, R.id.activity_update_commodity_sale_price, "330");
        // Unit, brand and attribute are chosen from drop-down popups, not typed.
        edit.findViewById(R.id.activity_update_commodity_down_unit).performClick();
        pickFromPopup("瓶");
        edit.findViewById(R.id.activity_update_commodity_down_brand).performClick();
        pickFromPopup("博世");
        edit.findViewById(R.id.activity_update_commodity_down_value).performClick();
        pickFromPopup("可预约");
        edit.findViewById(R.id.activity_update_commodity_btn_add).performClick();
        HomeJobsTest.toast("修改成功");
        // The details screen, still open underneath, reloads and shows the new name, the sale
        // price with the picked unit, and the new attribute.
        waitUntil(() -> text(details, R.id.activity_commodity_details_title).equals("嘉实多极护"));
        assertEquals("优惠价：330.0/瓶", text(details, R.id.activity_commodity_details_sale_price));
        assertEquals("商品属性：可预约", text(details, R.id.activity_commodity_details_value));
    }

    @Test
    public void aListWhoseFirstLoadFailedLoadsOnPull() throws Exception {
        // Storing a uid directly lets MainActivity open without going through login.
        RuntimeEnvironment.getApplication().getSharedPreferences("share_data", Context.MODE_PRIVATE).edit().putString("uid", "1").commit();
        main = Robolectric.setupActivity(MainActivity.class);
        // With the server stopped, the goods tab's first request fails and the screen reports a
        // connection failure.
        whileServerDown(() -> {
            main.findViewById(R.id.main_tab_commodity).performClick();
            HomeJobsTest.toast("服务器连接失败");
        });
        list = (PullToRefreshListView) main.findViewById(R.id.fragment_commodity_listview);
        // Once the server is back, a pull down must still load the first page even though the
        // first load failed.
        pull(list, true);
        waitUntil(() -> rows(list) != null && rows(list).getCount() == 6);
    }

    /**
     * Fills name, count, prices and description, leaving photo, category and unit for each test to
     * choose.
     */
    UpdateCommodityActivity openAdd() {
        openGoodsTab();
        main.findViewById(R.id.fragment_commodity_add).performClick();
        UpdateCommodityActivity add = next(main, UpdateCommodityActivity.class);
        type(add, R.id.activity_update_commodity_name, "轮毂清洗");
        type(add, R.id.activity_update_commodity_count, "8");
        type(add, R.id.activity_update_commodity_original_price, "60");
        type(add, R.id.activity_update_commodity_sale_price, "45");
        type(add, R.id.activity_update_commodity_describtion, "深度清洁");
        return add;
    }

    /**
     * Chooses a sheet item in the latest dialog and checks that it asked for a gallery pick. It
     * then answers with a 40 by 30 PNG written to a temp file, as a gallery would.
     */
    static void pickPhoto(Activity activity, String sheetItem) throws Exception {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), sheetItem);
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ask.getAction());
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void addSavesNewGoodsWithPhotosThatShowsInTheList() throws Exception {
        UpdateCommodityActivity add = openAdd();
        add.findViewById(R.id.activity_update_commodity_addphotos).performClick();
        pickPhoto(add, "图库");
        add.findViewById(R.id.activity_update_commodity_goon).performClick();
        ListView photos = (ListView) add.findViewById(R.id.activity_update_commodity_images);
        // Tapping the first slot's image in the photo list opens the same sheet to pick a photo
        // for it.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.list_item_img).performClick();
        pickPhoto(add, "图库");
        // Categories come from a separate request, and the drop-down stays empty until they
        // arrive.
        waitUntil(() -> rowsOfCategories(add) > 0);
        add.findViewById(R.id.activity_add_commodity_down_cate).performClick();
        pickFromPopup("洗车美容");
        // Choosing 洗车美容 hides the attribute row.
        assertEquals(View.GONE, add.findViewById(R.id.shuxing).getVisibility());
        add.findViewById(R.id.activity_update_commodity_down_unit).performClick();
        pickFromPopup("次");
        add.findViewById(R.id.activity_update_commodity_btn_add).performClick();
        HomeJobsTest.toast("修改成功");
        // A successful save closes the add screen.
        assertTrue(add.isFinishing());
        pull(list, true);
        // After a pull down, the new goods appears first on the reloaded page.
        waitUntil(() -> rows(list).getCount() == 6 && ((Model) rows(list).getItem(0)).getName().equals("轮毂清洗"));
        assertEquals("￥45.0", text(rowView("轮毂清洗"), R.id.listview_item_goods_preferentialprice));
        assertTrue(servesImage(((Model) rows(list).getItem(0)).getLogo()));
        CommodityDetailsActivity details = openDetails("轮毂清洗");
        ListView extra = (ListView) details.findViewById(R.id.activity_commodity_details_photo);
        // Details list exactly one extra photo, and it must load as an image too.
        assertEquals(1, extra.getAdapter().getCount());
        assertTrue(servesImage((String) extra.getAdapter().getItem(0)));
    }

    @Test
    public void cameraPhotoGoesToAMediaStoreRowOfTypeJpeg() {
        // Marks external storage as mounted before the camera is chosen.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        UpdateCommodityActivity add = openAdd();
        add.findViewById(R.id.activity_update_commodity_addphotos).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相机");
        Intent ask = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, ask.getAction());
        // The capture target is a MediaStore row inserted with the image/jpeg MIME type.
        assertEquals("image/jpeg", shadowOf(add.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(android.provider.MediaStore.Images.Media.MIME_TYPE));
    }

    /**
     * Opens the category drop-down only to count its rows, then dismisses it so a later pick gets
     * a fresh popup.
     */
    static int rowsOfCategories(UpdateCommodityActivity add) {
        add.findViewById(R.id.activity_add_commodity_down_cate).performClick();
        ListAdapter adapter = ((ListView) latestPopup().getContentView()).getAdapter();
        latestPopup().dismiss();
        return adapter.getCount();
    }

    @Test
    public void addRefusesMissingPhotoAndUnitAndReportsAFailedSave() throws Exception {
        UpdateCommodityActivity add = openAdd();
        // The checks fire in order, photo, then unit, then count and prices. Each attempt shows
        // the toast for the first check that is still unmet.
        add.findViewById(R.id.activity_update_commodity_btn_add).performClick();
        HomeJobsTest.toast("请上传图片");
        add.findViewById(R.id.activity_update_commodity_addphotos).performClick();
        pickPhoto(add, "图库");
        add.findViewById(R.id.activity_update_commodity_btn_add).performClick();
        HomeJobsTest.toast("请填写商品单位");
        add.findViewById(R.id.activity_update_commodity_down_unit).performClick();
        pickFromPopup("次");
        type(add, R.id.activity_update_commodity_sale_price, "");
        add.findViewById(R.id.activity_update_commodity_btn_add).performClick();
        HomeJobsTest.toast("请填写商品数量和价格");
        type(add, R.id.activity_update_commodity_sale_price, "45");
        add.findViewById(R.id.activity_update_commodity_btn_add).performClick();
        // With every field filled, the save is answered with 修改失败 and the screen stays open.
        HomeJobsTest.toast("修改失败");
        assertFalse(add.isFinishing());
        // The list reaches nine rows after a next-page pull, the same total as with no added
        // goods.
        pull(list, false);
        waitUntil(() -> rows(list).getCount() == 9);
    }
}
