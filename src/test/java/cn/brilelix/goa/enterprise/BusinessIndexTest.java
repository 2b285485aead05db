/*
 * Drives the business index screen against the stub server: the signed-in main activity opens the
 * section, the list is paged through its footer and narrowed by a submitted search, and the one
 * remaining row opens a detail screen whose figures are checked against the server's own table.
 */
package cn.brilelix.goa.enterprise;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import cn.brilelix.goa.AppTestBase;
import cn.brilelix.goa.MainActivity;
import cn.brilelix.goa.R;

import org.junit.Test;

/** The business index list (search, paging) and a row's detail. */
public class BusinessIndexTest extends AppTestBase {

    @Test
    public void searchPageAndOpenTheDetail() {
        MainActivity main = signIn();
        ListFragment f = (ListFragment) openSection(main, R.id.nav_business_index);
        ListView list = f.getListView();
        await(() -> rows(list) == 15);
        assertEquals(1, list.getFooterViewsCount());
        // The first page holds 15 rows plus a footer, and position getCount() - 1 is that footer;
        // tapping it loads the last 3 rows, and the footer goes because no page is left.
        row(list, list.getCount() - 1).performClick();
        await(() -> rows(list) == 18);
        assertEquals(0, list.getFooterViewsCount());

        ((SearchView) f.getView().findViewById(R.id.search_view)).setQuery("江南", true);
        await(() -> rows(list) == 1);
        assertEquals("江南纺织有限公司", text(row(list, 0), R.id.name));

        row(list, 0).findViewById(R.id.name).performClick();
        BusinessIndexDetailActivity detail = next(main, BusinessIndexDetailActivity.class);
        ListView rows = detail.findViewById(R.id.listView);
        await(() -> rows(rows) == 4);
        assertEquals("年份：2026", text(rows, R.id.year));
        assertEquals("用电量(万度)", text(row(rows, 1), R.id.name));
        String first = text(row(rows, 1), R.id.first_half_year);
        // The expected figure comes from the second server record's first dataList entry, so the
        // check follows the fixture instead of a copied number.
        assertEquals(server.table("businessIndex").get(1).getAsJsonObject().getAsJsonArray("dataList")
                .get(0).getAsJsonObject().get("up").getAsString(), first);
    }
}
