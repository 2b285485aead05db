/*
 * Covers the pollution investigation section: its two tabbed lists, the record screen they open,
 * attaching photos and files, and saving back to the stub server. Helpers keep the signed-in main
 * activity and the section in fields, so openTab or newRecord must run before tab, openRow or
 * anything that reads main. Saves are checked on screen and in the server's pollution table, which
 * record() reads by 1-based id.
 */
package cn.brilelix.goa.environmental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.brilelix.goa.AppTestBase;
import cn.brilelix.goa.Global;
import cn.brilelix.goa.MainActivity;
import cn.brilelix.goa.R;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** Pollution investigation lists, the record screen, its files and its save. */
public class PollutionTest extends AppTestBase {

    /**
     * Set by openTab and null until a test calls it.
     */
    MainActivity main;
    InvestigationFragment_ section;

    /** Signs in, opens 环保监督 and waits for the first page of both tabs. */
    PollutionListFragment_ openTab(int tab) {
        main = signIn();
        section = (InvestigationFragment_) openSection(main, R.id.nav_pollution);
        // The wanted tab is fetched first, but the helper returns only after both tabs show their
        // first 5 rows.
        PollutionListFragment_ list = tab(tab);
        await(() -> rows(tab(0).getListView()) == 5 && rows(tab(1).getListView()) == 5);
        return list;
    }

    PollutionListFragment_ tab(int i) {
        // Relies on the pager's adapter handing back the same fragment instance the pager
        // displays, since callers read its live list view.
        return (PollutionListFragment_) ((FragmentPagerAdapter) section.viewpager.getAdapter()).getItem(i);
    }

    /** Taps row position of a tab's list and builds the record screen it starts. */
    PollutionInvestigationActivity_ openRow(PollutionListFragment_ list, int position) {
        row(list.getListView(), position).performClick();
        PollutionInvestigationActivity_ edit = next(main, PollutionInvestigationActivity_.class);
        // Once datas is set, the record's load has finished and the assertions on its fields can
        // run.
        await(() -> edit.datas != null);
        return edit;
    }

    /** Taps the item with this title in the popup menu shown last. */
    static void pick(String title) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup content is either the menu list itself or a container whose first child is
        // that list.
        ListView menu = (ListView) (content instanceof ListView ? content : ((ViewGroup) content).getChildAt(0));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched by their string form. The click passes a null view and uses i as
            // both position and id, and a missing title fails the test.
            if (title.equals(String.valueOf(menu.getAdapter().getItem(i)))) {
                menu.performItemClick(null, i, i);
                return;
            }
        }
        fail("no " + title);
    }

    static File picture(Activity a, String name) throws Exception {
        File f = new File(a.getCacheDir(), name);
        // The file holds its name after a short prefix, so any upload of it has content.
        Files.write(f.toPath(), ("bytes of " + name).getBytes("UTF-8"));
        return f;
    }

    /** The list's menu item opens an empty record screen. */
    PollutionInvestigationActivity_ newRecord() {
        openTab(0);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The first tab's toolbar action with this id must be handled; it opens a blank record
        // screen.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_send_file, 0));
        PollutionInvestigationActivity_ edit = next(main, PollutionInvestigationActivity_.class);
        // A new record is usable once the enterprise options have arrived from the server.
        await(() -> !edit.organNameOptionsBeanList.isEmpty());
        return edit;
    }

    static byte[] readUrl(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    JsonObject record(int id) {
        // Ids start at 1, so record(6) is the entry at index 5.
        return server.table("pollution").get(id - 1).getAsJsonObject();
    }

    @Test
    public void listsPageAndEachRowOpensItsRecord() {
        PollutionListFragment_ manage = openTab(0);
        assertEquals("环保监督", main.getTitle().toString());
        assertEquals("排查管理", section.tabs.getTabAt(0).getText().toString());
        assertEquals("排查结果", section.tabs.getTabAt(1).getText().toString());
        ListView list = manage.getListView();
        View first = row(list, 0);
        assertEquals("东方电镀有限公司", text(first, R.id.title));
        assertEquals("企业地址：开发区三路15号", text(first, R.id.createUnitName));
        assertEquals("责任人：赵强", text(first, R.id.createPersonName));
        assertEquals(View.GONE, first.findViewById(R.id.datetime).getVisibility());
        View result = row(tab(1).getListView(), 0);
        assertEquals("排查结果：已完成", text(result, R.id.datetime));
        assertEquals(View.VISIBLE, result.findViewById(R.id.datetime).getVisibility());

        // the footer loads the last page and goes away
        assertEquals(1, list.getFooterViewsCount());
        // With 5 rows the footer is at position 5; tapping it adds the last row, 6 in all.
        row(list, 5).performClick();
        await(() -> rows(list) == 6);
        assertEquals(0, list.getFooterViewsCount());

        // scrolled down, a reused row view opens its own record
        list.layout(0, 0, 480, 150);
        for (int i = 0; i < 10; i++) {
            list.scrollListBy(100);
        }
        // Idling the main looper lets the scroll's layout pass finish before children are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("绿源化工有限公司", text(last, R.id.title));
        last.performClick();
        PollutionInvestigationActivity_ edit = next(main, PollutionInvestigationActivity_.class);
        await(() -> edit.datas != null);
        assertEquals("绿源化工有限公司", edit.organName.getText().toString());
        // A record opened from the first tab carries type 0.
        assertEquals(0, edit.typeId);
    }

    @Test
    public void editChangesTheEnterpriseAndTheListShowsIt() {
        PollutionListFragment_ manage = openTab(0);
        PollutionInvestigationActivity_ edit = openRow(manage, 0);
        assertEquals("东方电镀有限公司", edit.organName.getText().toString());
        assertEquals("赵强", edit.director.getText().toString());
        assertEquals("survey1.txt", edit.chooseFile.getText().toString());
        assertEquals(View.GONE, edit.status_cell.getVisibility());
        assertEquals(View.GONE, edit.spotPics.getVisibility());

        edit.organName.performClick();
        pick("新星食品加工厂");
        edit.director.setText("钱进");
        edit.findViewById(R.id.send).performClick();
        await(edit::isFinishing);
        assertEquals("发送成功", lastToast());
        // Row 0 of the first tab is the sixth stored record, and choosing the other enterprise
        // stores its id 4 there.
        assertEquals(4, record(6).get("infoId").getAsInt());
        assertEquals("钱进", record(6).get("director").getAsString());

        manage.onRefresh();
        // The wait needs the new enterprise in row 0 as well as 5 rows, so it covers the reload
        // finishing and not just the count.
        await(() -> rows(manage.getListView()) == 5 && "新星食品加工厂".equals(text(row(manage.getListView(), 0), R.id.title)));
        assertEquals("责任人：钱进", text(row(manage.getListView(), 0), R.id.createPersonName));
    }

    @Test
    public void inspectTakesAResultPhotoAndSetsTheStatus() throws Exception {
        PollutionInvestigationActivity_ edit = openRow(openTab(1), 0);
        assertFalse(edit.organName.isEnabled());
        assertFalse(edit.chooseFile.isEnabled());
        assertEquals(View.VISIBLE, edit.status_cell.getVisibility());
        assertEquals("已完成", edit.status.getText().toString());
        assertEquals("result2.txt", edit.spotPics.getText().toString());

        edit.status.performClick();
        pick("进行中");
        edit.spotPics.performClick();
        pick("拍照");
        // The photo option starts the camera with an output URI. The test writes bytes to that
        // path and returns RESULT_OK with null data, because the picture is taken from the file
        // and not from the result.
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), "jpeg".getBytes("UTF-8"));
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The new photo name is added on its own line after the existing result file and starts
        // with IMG_.
        await(() -> edit.spotPics.getText().toString().startsWith("result2.txt\nIMG_"));
        assertEquals("上传成功", lastToast());
        String path = server.table("pollutionFiles").get(2).getAsJsonObject().get("filePath").getAsString();
        // Index 2 of pollutionFiles is the uploaded photo, and its bytes read back from
        // FILE_SERVER match what was written.
        assertEquals("jpeg", new String(readUrl(Global.FILE_SERVER + "/" + path), "UTF-8"));

        edit.findViewById(R.id.send).performClick();
        await(edit::isFinishing);
        assertEquals("running", record(6).get("status").getAsString());
        // The in-progress choice is stored as running. The result files become the earlier id 2
        // plus the new id 3 joined by a comma, while the investigation files stay at 1.
        assertEquals("2,3", record(6).get("resultfileIds").getAsString());
        assertEquals("1", record(6).get("fileIds").getAsString());
    }

    @Test
    public void newRecordForAChosenEnterpriseWithGalleryAndFiles() throws Exception {
        PollutionInvestigationActivity_ edit = newRecord();
        assertEquals(View.GONE, edit.address.getVisibility());
        assertEquals(View.GONE, edit.status_cell.getVisibility());
        assertEquals(View.VISIBLE, edit.chooseFile.getVisibility());
        edit.organName.performClick();
        pick("华光造纸厂");

        edit.chooseFile.performClick();
        pick("从相册选择");
        // The gallery answers with two ClipData items, and both names are listed in pick order.
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("image/*", gallery.intent.getType());
        Intent picked = new Intent();
        picked.setClipData(new ClipData("p", new String[]{"image/*"},
                new ClipData.Item(Uri.fromFile(picture(edit, "a.jpg")))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(picture(edit, "b.jpg"))));
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
        await(() -> "a.jpg\nb.jpg".equals(edit.chooseFile.getText().toString()));

        edit.chooseFile.performClick();
        pick("选择文件");
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        // The file chooser is told apart by the activity's own request code, and its result
        // carries one URI in its data instead of ClipData.
        assertEquals(PollutionInvestigationActivity.REQUEST_CODE, chooser.requestCode);
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture(edit, "c.txt"))));
        await(() -> "a.jpg\nb.jpg\nc.txt".equals(edit.chooseFile.getText().toString()));

        edit.findViewById(R.id.send).performClick();
        await(edit::isFinishing);
        JsonObject added = record(7);
        assertEquals(5, added.get("infoId").getAsInt());
        // The address field is hidden on a new record, yet the saved record carries the chosen
        // enterprise's address.
        assertEquals("滨江路6号", added.get("address").getAsString());
        // Files 1 and 2 already exist, so the three uploads get ids 3, 4 and 5.
        assertEquals("3,4,5", added.get("fileIds").getAsString());
        tab(0).onRefresh();
        await(() -> "华光造纸厂".equals(text(row(tab(0).getListView(), 0), R.id.title)));
    }

    @Test
    public void refusedSaveShowsItsReasonAndStays() {
        PollutionInvestigationActivity_ edit = newRecord();
        edit.findViewById(R.id.send).performClick();
        await(() -> "请选择企业".equals(lastToast()));
        assertFalse(edit.isFinishing());
        // The table still holds its 6 records, so nothing was saved.
        assertEquals(6, server.table("pollution").size());
    }

    @Test
    public void sendAfterTheRecordFailedToLoadIsIgnored() {
        row(openTab(1).getListView(), 0).performClick();
        // The route is swapped after the row tap but before the record screen is built, so the
        // screen's load of the record receives the failure.
        server.route(StubServer.API + "/pollution/getPollutionInvestigate", r -> StubServer.fail("服务器忙"));
        PollutionInvestigationActivity_ edit = next(main, PollutionInvestigationActivity_.class);
        await(() -> "服务器忙".equals(lastToast()));
        edit.findViewById(R.id.send).performClick();
        assertFalse(edit.isFinishing());
        // Sending without loaded data neither closes the screen nor changes the stored status.
        assertEquals("finished", record(6).get("status").getAsString());
    }

    @Test
    public void aTabShownAgainStartsOverFromItsFirstPage() {
        PollutionListFragment_ manage = openTab(0);
        FragmentManager fm = section.getChildFragmentManager();
        // Detaching and reattaching recreates the tab's view while the same fragment instance
        // stays.
        fm.beginTransaction().detach(manage).commitNow();
        fm.beginTransaction().attach(manage).commitNow();
        View progress = manage.getView().findViewById(R.id.progress_container);
        await(() -> progress.getVisibility() == View.GONE);
        assertEquals(5, rows(manage.getListView()));
        // Once the progress view hides, the tab shows its first page again: 5 rows and a footer
        // for the next page.
        assertEquals(1, manage.getListView().getFooterViewsCount());
    }
}
