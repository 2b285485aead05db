/*
 * Drives the merchants section's two list tabs against the test server, checking footer paging,
 * pull-to-refresh, the row labels and the empty view. Every test reaches its list fragment through
 * tab(), which signs in, opens the section and checks both tab titles first. Tests edit the
 * server's customerResources table in place to change what a later load returns. Dropping
 * resourceType 2 empties the contacts tab, and dropping resourceType 1 empties the leads tab.
 */
package cn.brilelix.goa.investment;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import cn.brilelix.goa.AppTestBase;
import cn.brilelix.goa.R;

import com.google.gson.JsonArray;

import org.junit.Test;

/** The merchants' two lists of customer resources. */
public class MerchantsTest extends AppTestBase {

    /**
     * Signs in and opens the section on each call, so each test calls it once. Index 0 is the
     * leads tab and 1 the contacts tab, as the title checks show.
     */
    private MerchantsListFragment tab(int i) {
        MerchantsFragment f = (MerchantsFragment) openSection(signIn(), R.id.nav_merchants);
        ViewPager pager = f.viewpager;
        assertEquals("线索资源", pager.getAdapter().getPageTitle(0));
        assertEquals("联系人", pager.getAdapter().getPageTitle(1));
        return (MerchantsListFragment) ((MerchantsFragment.Adapter) pager.getAdapter()).getItem(i);
    }

    @Test
    public void leadsPageOnFromTheFooterAndRefresh() {
        MerchantsListFragment leads = tab(0);
        ListView list = leads.getListView();
        // Row checks wait until the list has an adapter, since before that there is nothing to
        // count.
        await(() -> list.getAdapter() != null);
        assertEquals(15, rows(list));
        View row = row(list, 2);
        assertEquals("李丽 女士", text(row, R.id.title));
        assertEquals("联系电话：13800000003", text(row, R.id.mobile));
        assertEquals("公司名称：东方机械有限公司", text(row, R.id.companyName));
        assertEquals("信息来源：商会推荐", text(row, R.id.origin));
        assertEquals(View.VISIBLE, row.findViewById(R.id.origin).getVisibility());
        // The list wraps its adapter together with the footer, so the last adapter position is the
        // footer view, and clicking it asks for the next page.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        // The 15 rows of the first page plus the 3 left on the server make 18. With nothing left,
        // the footer is gone.
        await(() -> rows(list) == 18);
        assertEquals(0, list.getFooterViewsCount());
        // Refresh shows the progress container at once, then reloads only the first 15 rows and
        // puts the footer back.
        leads.onRefresh();
        View progress = leads.getView().findViewById(R.id.progress_container);
        assertEquals("shown while it loads", View.VISIBLE, progress.getVisibility());
        await(() -> rows(list) == 15);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void contactsHideTheSourceInOnePage() {
        MerchantsListFragment contacts = tab(1);
        ListView list = contacts.getListView();
        await(() -> list.getAdapter() != null);
        // All 7 contacts fit on one page, so no footer is added.
        assertEquals(7, rows(list));
        assertEquals(0, list.getFooterViewsCount());
        View row = row(list, 0);
        assertEquals("许静 先生", text(row, R.id.title));
        assertEquals(View.GONE, row.findViewById(R.id.origin).getVisibility());
    }

    @Test
    public void emptyTypeShowsNoData() {
        JsonArray rows = server.table("customerResources");
        // Walks backwards so that each remove(i) shifts only rows already checked.
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).getAsJsonObject().get("resourceType").getAsInt() == 2) {
                rows.remove(i);
            }
        }
        MerchantsListFragment contacts = tab(1);
        await(() -> contacts.nodata.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(contacts.getListView()));
    }

    @Test
    public void refreshOverAPendingPageThenAnEmptyRefresh() throws Exception {
        MerchantsListFragment leads = tab(0);
        ListView list = leads.getListView();
        await(() -> list.getAdapter() != null);
        // A footer tap and a refresh overlap here. The refresh result of 15 rows and one footer
        // must stand, without the pending page's rows appended.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        Thread.sleep(5); // the pull comes a moment after the footer tap
        leads.onRefresh();
        View progress = leads.getView().findViewById(R.id.progress_container);
        await(() -> progress.getVisibility() == View.GONE);
        assertEquals(15, rows(list));
        assertEquals(1, list.getFooterViewsCount());

        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        await(() -> rows(list) == 18);
        server.table("customerResources").asList().removeIf(r -> r.getAsJsonObject().get("resourceType").getAsInt() == 1);
        leads.onRefresh();
        // After 18 rows were shown, a refresh that finds no rows empties the list and shows the
        // no-data view instead of keeping the old rows.
        await(() -> leads.nodata.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list));
    }
}
