/*
 * Exercises the company ledger list and the company record screen against the stub server. The
 * list test pages, searches and refreshes. The record tests check the header fields and the
 * attachment download that hands a file to a viewer. They also check the toasts for an unknown id
 * and for an unreachable server, and a record without a file list. One test sends a search while a
 * page is still loading.
 */
package cn.brilelix.goa.environmental;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import cn.brilelix.goa.AppTestBase;
import cn.brilelix.goa.MainActivity;
import cn.brilelix.goa.R;
import cn.brilelix.goa.common.network.RefreshBaseListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/** The company ledger (search, paging, refresh) and a company's record with attachments. */
public class CompanyLedgerTest extends AppTestBase {

    @Test
    public void searchPageRefreshAndOpenARecord() throws Exception {
        MainActivity main = signIn();
        ListFragment f = (ListFragment) openSection(main, R.id.nav_company_infos);
        ListView list = f.getListView();
        await(() -> rows(list) == 15);
        assertEquals("企业名称：华星电子有限公司", text(row(list, 0), R.id.name));
        // After the 15-row first page, the footer tap brings the total to 18 and removes the
        // footer, so no further page exists.
        row(list, list.getCount() - 1).performClick();
        await(() -> rows(list) == 18);
        assertEquals(0, list.getFooterViewsCount());

        ((SearchView) f.getView().findViewById(R.id.search_view)).setQuery("东方", true);
        await(() -> rows(list) == 1);
        ((RefreshBaseListFragment) f).onRefresh();
        await(() -> rows(list) == 15);

        row(list, 0).findViewById(R.id.name).performClick();
        CompanyInfoDetailActivity detail = next(main, CompanyInfoDetailActivity.class);
        ListView files = detail.findViewById(R.id.listView);
        // Position 0 is the company header, where the name and industry fields are found, so the
        // single attachment row sits at position 1.
        await(() -> rows(files) == 1);
        assertEquals("华星电子有限公司", text(files, R.id.name));
        assertEquals("制造业", text(files, R.id.industryType));
        assertEquals("是", text(files, R.id.isNew));
        assertEquals("营业执照1.txt", text(row(files, 1), R.id.name));

        // a tap on the attachment downloads it and hands it to a viewer
        row(files, 1).performClick();
        await(() -> shadowOf(detail.getApplication()).peekNextStartedActivity() != null);
        Intent view = shadowOf(detail.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("营业执照 副本 1\n", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void refusalsAndFailedRequestsShowTheirReason() {
        Robolectric.buildActivity(CompanyInfoDetailActivity.class, new Intent().putExtra("infoId", 999)).setup();
        await(() -> lastToast() != null);
        assertEquals("企业不存在", lastToast());

        // With the server stopped, the second load fails at the network level. The wait ends once
        // the toast differs from the refusal, and any non-empty text is accepted.
        server.stop();
        Robolectric.buildActivity(CompanyInfoDetailActivity.class, new Intent().putExtra("infoId", 1)).setup();
        await(() -> !"企业不存在".equals(lastToast()));
        assertTrue(lastToast(), lastToast().length() > 0);
    }

    @Test
    public void searchWhileAPageLoadsAndARecordWithoutFiles() throws Exception {
        ListFragment f = (ListFragment) openSection(signIn(), R.id.nav_company_infos);
        ListView list = f.getListView();
        await(() -> rows(list) == 15);
        row(list, list.getCount() - 1).performClick();
        Thread.sleep(5); // the search comes a moment after the footer tap
        ((SearchView) f.getView().findViewById(R.id.search_view)).setQuery("东方", true);
        // Only one row may remain, so the search result must win over the page the footer tap
        // started.
        await(() -> rows(list) == 1);

        // Dropping fileList from the first ledger entry checks that a record without attachments
        // still fills its header and lists zero attachment rows.
        server.table("ledger").get(0).getAsJsonObject().remove("fileList");
        CompanyInfoDetailActivity detail = Robolectric.buildActivity(CompanyInfoDetailActivity.class,
                new Intent().putExtra("infoId", 1)).setup().get();
        ListView files = detail.findViewById(R.id.listView);
        await(() -> "华星电子有限公司".equals(text(files, R.id.name)));
        assertEquals(0, rows(files));
    }
}
