/*
 * Checks the safety-supervision section: the issued and waiting task tabs, footer paging and
 * refresh, a task's reply list, and the task search screen. Both tabs' fragments load together, so
 * the first test waits for both adapters before counting. The search test then swaps the server's
 * getPage route for a failing reply, to see that an error keeps the rows already shown.
 */
package cn.brilelix.goa.securitysupervision;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;

import cn.brilelix.goa.AppTestBase;
import cn.brilelix.goa.MainActivity;
import cn.brilelix.goa.R;

import org.junit.Test;

import stubserver.StubServer;

/** Safety supervision task lists, search and a task's replies. */
public class SecuritySupervisionTest extends AppTestBase {

    /**
     * The last adapter position is the list's footer, so clicking it asks for the next page.
     */
    private static void clickFooter(ListView list) {
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
    }

    @Test
    public void tasksPageAndOpenTheirReplies() {
        MainActivity main = signIn();
        SSFragment f = (SSFragment) openSection(main, R.id.nav_security_supervision);
        PagerAdapter tabs = f.viewpager.getAdapter();
        assertEquals("下发任务", tabs.getPageTitle(0));
        assertEquals("待签收任务", tabs.getPageTitle(1));
        InboxListFragment issued = (InboxListFragment) ((SSFragment.Adapter) tabs).getItem(0);
        InboxListFragment waiting = (InboxListFragment) ((SSFragment.Adapter) tabs).getItem(1);
        ListView list = issued.getListView();
        await(() -> list.getAdapter() != null && waiting.getListView().getAdapter() != null);
        assertEquals(15, rows(list));
        assertEquals("危化品仓库排查任务21", text(row(waiting.getListView(), 0), R.id.title));
        clickFooter(list);
        // The second page adds 5 rows to the first 15. None are left, so the footer goes.
        await(() -> rows(list) == 20);
        assertEquals(0, list.getFooterViewsCount());
        issued.onRefresh();
        await(() -> rows(list) == 15);
        assertEquals(1, list.getFooterViewsCount());

        View first = row(list, 0);
        assertEquals("限时回复：2026-12-06", text(first, R.id.date));
        // Tapping a task row starts the detail screen, whose content frame holds the reply list
        // for that task.
        first.performClick();
        InboxFileDetailActivity detail = next(main, InboxFileDetailActivity.class);
        assertEquals("下发任务", detail.getTitle().toString());
        FragmentManager fm = detail.getSupportFragmentManager();
        ReplyDetailFragment replyDetail = (ReplyDetailFragment) fm.findFragmentById(R.id.content_frame);
        ListView replies = replyDetail.getListView();
        await(() -> rows(replies) == 15);
        View header = row(replies, 0);
        assertEquals("任务标题：安全生产检查任务1", text(header, R.id.title));
        assertEquals("限时回复：2026-12-06", text(header, R.id.date));
        clickFooter(replies);
        // Two more replies after the first page leave nothing to load, so the footer is removed.
        await(() -> rows(replies) == 17);
        assertEquals(0, replies.getFooterViewsCount());

        // its view made again (as back from the back stack) shows the first page once
        fm.beginTransaction().detach(replyDetail).commitNow();
        fm.beginTransaction().attach(replyDetail).commitNow();
        ListView again = replyDetail.getListView();
        await(() -> again.getFooterViewsCount() == 1);
        assertEquals(15, rows(again));
    }

    @Test
    public void searchByTitleWithNoMatchThenPages() throws Exception {
        MainActivity main = signIn();
        openSection(main, R.id.nav_security_supervision);
        shadowOf(main).clickMenuItem(R.id.action_search);
        SecurityTaskSearchActivity search = next(main, SecurityTaskSearchActivity.class);
        SearchView box = search.findViewById(R.id.search_view);
        ListView list = search.findViewById(R.id.list);
        // Submitting the query starts a search. A title with no match leaves no rows and shows the
        // no-data view.
        box.setQuery("地震", true);
        await(() -> search.nodata.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list));
        box.setQuery("检查", true);
        await(() -> rows(list) == 15);
        assertEquals(View.GONE, search.nodata.getVisibility());
        clickFooter(list);
        clickFooter(list); // a second tap before the reply asks for nothing more
        Thread.sleep(300); // a second reply, if any, queues behind the first
        // The first 15 rows plus the 2 left make 17, so the second page was added just once.
        await(() -> rows(list) == 17);
        row(list, 16).performClick();
        // The tapped row's record id is passed to the next screen as the int extra id1.
        assertEquals(17, shadowOf(search).getNextStartedActivity().getIntExtra("id1", 0));

        // a new search whose reply fails leaves the rows shown
        String last = text(row(list, 16), R.id.title);
        // From here on, every getPage call is answered with a failure.
        server.route(StubServer.API + "/task/getPage", r -> StubServer.fail("服务器忙"));
        box.setQuery("地震", true);
        await(() -> !search.isLoading);
        // The layout pass makes the list bind its rows again, so the title check sees what the
        // adapter holds after the failed search.
        list.requestLayout();
        assertEquals(last, text(row(list, 16), R.id.title));
    }
}
