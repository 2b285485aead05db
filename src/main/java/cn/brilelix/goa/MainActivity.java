/*
 * Hosts the app's sections behind a navigation drawer. Selecting a drawer entry builds a new
 * fragment for that section, checks the entry, swaps the fragment into the content frame and
 * closes the drawer. The home button of a section's toolbar opens the drawer again. On first
 * creation the first menu entry is selected in code through the same listener method.
 */
package cn.brilelix.goa;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import cn.brilelix.goa.common.BaseActivity;
import cn.brilelix.goa.document.DocumentListFragment;
import cn.brilelix.goa.enterprise.BusinessIndexListFragment_;
import cn.brilelix.goa.enterprise.InfosFragment_;
import cn.brilelix.goa.enterprise.ProjectsFragment_;
import cn.brilelix.goa.environmental.CompanyInfosFragment_;
import cn.brilelix.goa.environmental.InvestigationFragment_;
import cn.brilelix.goa.investment.MerchantsFragment_;
import cn.brilelix.goa.filedp.InboxListFragment_;
import cn.brilelix.goa.investment.StatsFragment_;
import cn.brilelix.goa.securitysupervision.SSFragment_;

/**
 * The sections: a drawer with one entry per section, each putting its fragment into the content
 * frame. The sections bring their own toolbars; their drawer icon opens the drawer.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigation = (NavigationView) findViewById(R.id.navigation);
        navigation.setNavigationItemSelectedListener(this);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment that was in the frame, and selecting again would replace it with a new one.
        if (savedInstanceState == null) {
            onNavigationItemSelected(navigation.getMenu().getItem(0));
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Fragment fragment;
        // Each selection makes a new fragment, so switching back to a section starts it over. Both
        // file inbox entries use the same fragment, with id1 set to 0 or 1.
        switch (item.getItemId()) {
            case R.id.nav_projects:
                fragment = new ProjectsFragment_();
                break;
            case R.id.nav_investment:
                fragment = new StatsFragment_();
                break;
            case R.id.nav_merchants:
                fragment = new MerchantsFragment_();
                break;
            case R.id.nav_company_infos:
                fragment = new CompanyInfosFragment_();
                break;
            case R.id.nav_business_index:
                fragment = new BusinessIndexListFragment_();
                break;
            case R.id.nav_pollution:
                fragment = new InvestigationFragment_();
                break;
            case R.id.nav_security_supervision:
                fragment = new SSFragment_();
                break;
            case R.id.nav_filedp_received:
                fragment = InboxListFragment_.builder().id1(0).build();
                break;
            case R.id.nav_filedp_sent:
                fragment = InboxListFragment_.builder().id1(1).build();
                break;
            case R.id.nav_document:
                fragment = new DocumentListFragment();
                break;
            // Any other item id falls back to InfosFragment_.
            default:
                fragment = new InfosFragment_();
                break;
        }
        item.setChecked(true);
        // replace drops whatever fragment was in the frame. The transaction is not added to the
        // back stack, so Back does not return to the previous section.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Overrides BaseActivity, whose home handling would finish this activity instead of
        // opening the drawer.
        if (item.getItemId() == android.R.id.home) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
