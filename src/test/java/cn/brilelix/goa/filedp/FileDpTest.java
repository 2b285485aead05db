/*
 * Covers the received and sent file lists: paging, the detail screen with its header and
 * attachments, replies, forwards, sending a new file with receivers and uploads, and the person
 * and organ selector. Helpers open a list or a detail, run toolbar actions and pick people in the
 * selector dialog. The chosen people live in static fields of the selector classes, which every
 * test starts by clearing. Several tests sign in as a second user to check the result from the
 * other side.
 */
package cn.brilelix.goa.filedp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.brilelix.goa.AppTestBase;
import cn.brilelix.goa.MainActivity;
import cn.brilelix.goa.R;
import cn.brilelix.goa.contacts.SelectorFragment;
import cn.brilelix.goa.contacts.SelectorPersonListFragment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Received and sent files, detail, reply, forward, send. */
public class FileDpTest extends AppTestBase {

    @Before
    public void noChoiceYet() {
        SelectorFragment.clearAllStatic(); // the choice is static and outlives a test
    }

    static ListView list(MainActivity main, int navId) {
        ListView list = ((ListFragment) openSection(main, navId)).getListView();
        // Any row counts as loaded, because sections differ in how many rows their first page
        // holds.
        await(() -> rows(list) > 0);
        return list;
    }

    /** Opens the file in row position of the list, waiting for its header. */
    static InboxDetailActivity open(MainActivity main, ListView list, int position) {
        row(list, position).performClick();
        InboxDetailActivity detail = next(main, InboxDetailActivity.class);
        // The detail list gets its adapter once the file has loaded, and its position 0 is the
        // file's header.
        await(() -> detailList(detail).getAdapter() != null);
        return detail;
    }

    static ListView detailList(InboxDetailActivity detail) {
        return ((ListFragment) detail.getSupportFragmentManager().findFragmentById(R.id.fragment_host)).getListView();
    }

    static void menu(Activity a, int id) {
        // Idling first lets the toolbar menu be built, and idling after lets the dialog or screen
        // the action opens appear before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // The cast expects the last dialog shown to be a support AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the view that opens the selector, picks the rows, and closes it. */
    static void choose(View opener, FragmentManager fm, int... positions) {
        opener.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The selector is added under the tag selectors to the manager passed in, so callers must
        // pass the manager that owns the opener.
        SelectorFragment selector = (SelectorFragment) fm.findFragmentByTag("selectors");
        ListView people = ((ListFragment) selector.getChildFragmentManager().findFragmentById(R.id.selector_list)).getListView();
        await(() -> rows(people) > 0);
        for (int p : positions) {
            // Each position is clicked with its row view and with the position as id, in the order
            // given.
            people.performItemClick(row(people, p), p, p);
        }
        selector.getView().findViewById(R.id.selector_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receivedFilesPageAndOpenWithAttachments() throws Exception {
        MainActivity main = signIn();
        ListView list = list(main, R.id.nav_filedp_received);
        assertEquals(15, rows(list));
        assertEquals("收文", main.getSupportActionBar().getTitle().toString());
        assertEquals("关于第16期工作安排的通知", text(row(list, 0), R.id.title));
        assertEquals("发件人：李四", text(row(list, 0), R.id.person));
        // The adapter includes the footer, so position 15 after 15 rows is the footer.
        list.getAdapter().getView(15, null, list).performClick(); // the footer loads the last page
        await(() -> rows(list) == 16);
        assertEquals(0, list.getFooterViewsCount());

        InboxDetailActivity detail = open(main, list, 0);
        View header = row(detailList(detail), 0);
        assertEquals("李四", text(header, R.id.sendPersonName));
        // Recipients are joined by a comma, and each has its reply in brackets when there is one.
        assertEquals("张三, 王五（回复：收到）", text(header, R.id.recPersonNames));
        assertEquals("请各位按第16期安排落实。", text(header, R.id.detailInfo).trim());
        // rows counts only attachments; position 0 is the header, so the one attachment is at
        // position 1.
        assertEquals(1, rows(detailList(detail)));
        assertEquals("安排表16.txt", text(row(detailList(detail), 1), R.id.name));
        row(detailList(detail), 1).performClick(); // downloads the attachment and opens it
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        File got = new File(shadowOf(detail).getNextStartedActivity().getData().getPath());
        assertEquals("第16期安排：周一例会，周三检查。\n", new String(Files.readAllBytes(got.toPath()), "UTF-8"));
    }

    @Test
    public void replyRefusesEmptyAndTooLongThenShowsToTheSender() {
        MainActivity main = signIn();
        InboxDetailActivity detail = open(main, list(main, R.id.nav_filedp_received), 0);
        // The replies are empty, 401 copies of one character (one past the 400 limit), and a valid
        // text, each paired by index with the toast it should raise.
        String[] replies = {"", new String(new char[401]).replace('\0', '字'), "收到，照办"};
        String[] toasts = {"回复内容不能为空", "回复内容不能超过400字", "回复成功!"};
        for (int i = 0; i < replies.length; i++) {
            // Each pass opens the reply dialog again and works on the latest one.
            menu(detail, R.id.action_reply);
            AlertDialog dialog = dialog();
            ((EditText) dialog.findViewById(R.id.reply)).setText(replies[i]);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            String toast = toasts[i];
            await(() -> toast.equals(lastToast()));
        }

        MainActivity lisi = signInAs("lisi");
        ListView sent = list(lisi, R.id.nav_filedp_sent);
        InboxDetailActivity sentDetail = open(lisi, sent, 0);
        // Seen by the sender, the new reply follows the replying recipient while the other
        // recipient keeps the earlier reply.
        assertEquals("张三（回复：收到，照办）, 王五（回复：收到）", text(row(detailList(sentDetail), 0), R.id.recPersonNames));
        Toolbar toolbar = sentDetail.findViewById(R.id.toolbar);
        assertNull(toolbar.getMenu().findItem(R.id.action_reply)); // a sent file is only forwarded
    }

    @Test
    public void forwardNeedsPeopleAndReachesTheirReceivedList() {
        MainActivity main = signIn();
        ListView list = list(main, R.id.nav_filedp_received);
        list.getAdapter().getView(15, null, list).performClick();
        await(() -> rows(list) == 16);
        InboxDetailActivity detail = open(main, list, 15); // 第1期, sent to 张三 alone
        Fragment fragment = detail.getSupportFragmentManager().findFragmentById(R.id.fragment_host);

        menu(detail, R.id.action_forward_file);
        // Confirming with nobody chosen is refused with a toast.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "请选择转发人员".equals(lastToast()));
        menu(detail, R.id.action_forward_file);
        AlertDialog given = dialog();
        choose(given.findViewById(R.id.choosed), fragment.getChildFragmentManager(), 1);
        // Choosing someone and then cancelling must clear the static choice so it cannot carry
        // into the next dialog.
        given.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("放弃 forgets the people", SelectorPersonListFragment.sChoosedUserMap.isEmpty());

        menu(detail, R.id.action_forward_file);
        AlertDialog dialog = dialog();
        TextView chosen = dialog.findViewById(R.id.choosed);
        choose(chosen, fragment.getChildFragmentManager(), 2); // 王五 (环保科)
        // The chosen text lists each name followed by a comma and a space.
        assertEquals("王五, ", chosen.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "转发成功!".equals(lastToast()));
        assertTrue(SelectorPersonListFragment.sChoosedUserMap.isEmpty());

        MainActivity wangwu = signInAs("wangwu");
        ListView received = list(wangwu, R.id.nav_filedp_received);
        assertEquals("关于第1期工作安排的通知", text(row(received, 0), R.id.title));
        ListFragment sent = (ListFragment) openSection(wangwu, R.id.nav_filedp_sent);
        // The recipient has sent nothing, so that list shows its empty view.
        await(() -> sent.getView().findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sendFileWithReceiversAndUploadsReachesBothLists() throws Exception {
        MainActivity main = signIn();
        ListView sentList = list(main, R.id.nav_filedp_sent);
        // The fragment is kept so the sent list can be refreshed after the send screen closes.
        InboxListFragment sentFragment = (InboxListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(1, rows(sentList));
        menu(main, R.id.action_send_file);
        SendFileActivity_ send = next(main, SendFileActivity_.class);

        ((EditText) send.findViewById(R.id.mailTitle)).setText("检查通知");
        ((EditText) send.findViewById(R.id.content)).setText("周五检查");
        send.findViewById(R.id.sendFile).performClick();
        await(() -> "请选择接收人".equals(lastToast()));
        assertFalse(send.isFinishing());

        TextView receivers = send.findViewById(R.id.selectReceiver);
        choose(receivers, send.getSupportFragmentManager(), 1, 2); // 李四, 王五
        assertEquals("李四, 王五, ", receivers.getText().toString());

        send.onMenuItemClick(new RoboMenuItem(R.id.chooseFile)); // a pick with no file behind it
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/x")));
        // Nothing is awaited here: by the time the result is delivered, the latest dialog must be
        // closed and the failure toast shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("上传失败", lastToast());

        File a = file("a.txt"), b = file("b.jpg"), c = file("c.jpg");
        send.onMenuItemClick(new RoboMenuItem(R.id.chooseFile));
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(a)));
        // Each chosen name is added as its own line ending in a newline, so one file gives a.txt
        // and a newline.
        await(() -> send.chooseFile.getText().toString().equals("a.txt\n"));
        send.onMenuItemClick(new RoboMenuItem(R.id.choosePics));
        Intent picked = new Intent();
        // Two pictures arrive as ClipData items and are appended in order after the earlier file.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(b));
        clip.addItem(new ClipData.Item(Uri.fromFile(c)));
        picked.setClipData(clip);
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        await(() -> send.chooseFile.getText().toString().equals("a.txt\nb.jpg\nc.jpg\n"));

        send.findViewById(R.id.sendFile).performClick();
        await(send::isFinishing);
        assertEquals("发送成功", lastToast());
        // A successful send clears the static choice of receivers.
        assertTrue(SelectorPersonListFragment.sChoosedUserMap.isEmpty());
        sentFragment.onRefresh(); // as a pull on the list does
        await(() -> rows(sentFragment.getListView()) == 2);
        // The new file heads the refreshed list, and its receivers are joined by a comma.
        assertEquals("接收人：李四, 王五", text(row(sentFragment.getListView(), 0), R.id.person));

        MainActivity lisi = signInAs("lisi");
        InboxDetailActivity detail = open(lisi, list(lisi, R.id.nav_filedp_received), 0);
        assertEquals("检查通知", text(row(detailList(detail), 0), R.id.title));
        assertEquals(3, rows(detailList(detail)));
        // Three attachments follow the header, so the last picture is at position 3.
        assertEquals("c.jpg", text(row(detailList(detail), 3), R.id.name));
    }

    @Test
    public void refreshWithNoRowsEmptiesTheList() {
        MainActivity main = signIn();
        ListView list = list(main, R.id.nav_filedp_sent);
        InboxListFragment sent = (InboxListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        server.table("filedpSent").remove(16); // the one file zhangsan sent is gone
        sent.onRefresh();
        // A refresh that returns no rows must drop the one old row and show the empty view.
        await(() -> sent.nodata.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list));
    }

    @Test
    public void selectorOptionsNarrowTheTree() {
        MainActivity main = signIn();
        SelectorFragment own = new SelectorFragment();
        own.setScope(0);
        own.setIsMulti(false);
        // The selector writes its choice into this static text view, so the view is set before the
        // dialog is shown.
        SelectorPersonListFragment.chooseUser = new TextView(main);
        own.show(main.getSupportFragmentManager(), "own");
        shadowOf(Looper.getMainLooper()).idle();
        ListView people = ((ListFragment) own.getChildFragmentManager().findFragmentById(R.id.selector_list)).getListView();
        await(() -> rows(people) > 0);
        assertEquals(2, rows(people)); // 办公室 only
        people.performItemClick(row(people, 0), 0, 0);
        people.performItemClick(row(people, 1), 1, 1);
        // After both rows are tapped in single-choice mode, the text holds one name.
        assertEquals("李四, ", SelectorPersonListFragment.chooseUser.getText().toString());
        // Cleared so the organ selector does not start with this choice.
        SelectorFragment.clearAllStatic();

        SelectorFragment organs = new SelectorFragment();
        organs.setIsOrgan(true);
        organs.setIsContainsExternal(false);
        organs.show(main.getSupportFragmentManager(), "organs");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((ListFragment) organs.getChildFragmentManager().findFragmentById(R.id.selector_list)).getListView();
        await(() -> rows(list) > 0);
        // Without external organs the tree has 2 rows; each row view is itself a TextView holding
        // a name and a bracketed name.
        assertEquals(2, rows(list));
        assertEquals("环保科（环保科）", ((TextView) row(list, 1)).getText().toString());
    }

    private File file(String name) throws Exception {
        // Each call makes a new temporary directory, so equal names cannot clash; the file holds
        // its own name's bytes in the default charset.
        File f = new File(Files.createTempDirectory("filedp").toFile(), name);
        Files.write(f.toPath(), name.getBytes());
        return f;
    }
}
