/*
 * Checks three main-menu sections. Each must show a toolbar title and exactly two tabs, and each
 * tab hosts a web view that loaded a page under Global.HOST. One helper drives every section: it
 * opens it, selects the second tab, then inspects both child fragments. It also fetches each
 * loaded address to confirm that the served page carries an expected phrase.
 */
package cn.brilelix.goa.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import cn.brilelix.goa.AppTestBase;
import cn.brilelix.goa.Global;
import cn.brilelix.goa.MainActivity;
import cn.brilelix.goa.R;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The enterprise, projects and investment statistics sections, two web tabs each. */
public class WebTabsTest extends AppTestBase {

    @Test
    public void eachSectionShowsTwoWebTabsOfItsServerPages() throws Exception {
        MainActivity main = signIn();
        check(main, R.id.nav_enterprise, "企业", "企业信息", "/enterprise/enterpriseInfoView", "华星电子有限公司",
                "企业统计", "/enterprise/toChart", "制造业");
        check(main, R.id.nav_projects, "项目", "重点项目", "/attract/keyProjectList", "智能制造项目",
                "近期项目", "/attract/nearProjectList", "文旅综合体项目");
        check(main, R.id.nav_investment, "招商统计", "状态统计", "/attract/toStatusReportList", "已签约",
                "责任人统计", "/attract/toLedersChart", "陈局长");
    }

    private void check(MainActivity main, int nav, String title, String tab1, String path1, String shows1,
                       String tab2, String path2, String shows2) throws Exception {
        Fragment section = openSection(main, nav);
        assertEquals(title, ((Toolbar) section.getView().findViewById(R.id.toolbar)).getTitle().toString());
        TabLayout tabs = section.getView().findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(tab1, tabs.getTabAt(0).getText().toString());
        assertEquals(tab2, tabs.getTabAt(1).getText().toString());
        // Selecting the second tab is what brings the child fragment manager to two fragments; the
        // loop then assumes their list order matches tab order.
        tabs.getTabAt(1).select();
        await(() -> section.getChildFragmentManager().getFragments().size() == 2);
        String[] paths = {path1, path2};
        String[] shows = {shows1, shows2};
        for (int i = 0; i < 2; i++) {
            WebView web = (WebView) section.getChildFragmentManager().getFragments().get(i).getView();
            // Under Robolectric the web view only records the requested URL, so the test compares
            // that address and then fetches the page itself.
            String url = shadowOf(web).getLastLoadedUrl();
            assertEquals(Global.HOST + paths[i], url);
            try (InputStream in = new URL(url).openStream()) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // page as a single token.
                String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
                assertTrue(page, page.contains(shows[i]));
            }
        }
    }
}
