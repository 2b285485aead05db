/*
 * Drives the real login screen with an account and password read from system properties, then
 * builds the main screen from the intent the login started and walks the drawer entries in menu
 * order. For each entry it gathers the toolbar title, any tab labels and, for list screens, up to
 * three row texts and the row count, and prints them as one block. Waiting happens two ways:
 * AppTestBase.await, which fails the run on timeout, for the login reply, and the local settle,
 * which gives up silently so a slow section still prints what it has.
 */
package cn.brilelix.goa;

import static cn.brilelix.goa.AppTestBase.await;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Starts the app in its host (Robolectric) against the server that Global points at (the
 * stand-in on 127.0.0.1:8080 by default): signs in, then opens each section of the drawer and
 * prints what it shows. Not part of the test suite: run it with mvn -B test -Dtest=AppMain.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMain {

    /** Runs the main looper until done holds or 5 s have passed. */
    private static void settle(BooleanSupplier done) {
        // Wall-clock deadline; on expiry the loop just stops and the caller goes on with whatever
        // is on screen, unlike AppTestBase.await, which asserts.
        long deadline = System.currentTimeMillis() + 5_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Each pass runs the tasks already posted to the main looper, then pauses 20 ms before
            // checking done again.
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    /** The first text a row shows. */
    private static CharSequence firstText(View v) {
        // Depth-first: a TextView with text wins at once, while an empty TextView or a plain View
        // ends in the empty string, so callers never get null.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText();
        }
        // The instanceof test sits in the loop condition, so a non-group skips the loop; an empty
        // child result moves the search on to the next sibling.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CharSequence t = firstText(((ViewGroup) v).getChildAt(i));
            if (t.length() > 0) {
                return t;
            }
        }
        return "";
    }

    @Test
    public void run() {
        LoginActivity login = AppTestBase.typeLogin(System.getProperty("goa.account", "zhangsan"),
                System.getProperty("goa.password", "123456"));
        // peek leaves the intent queued for buildActivity below; a toast with nothing started
        // means the login was answered with a refusal.
        await(() -> shadowOf(login).peekNextStartedActivity() != null || AppTestBase.lastToast() != null);
        if (shadowOf(login).peekNextStartedActivity() == null) {
            // A refused login is printed and ends the run without failing it.
            System.out.println("login refused: " + AppTestBase.lastToast());
            return;
        }
        // getNextStartedActivity consumes the intent, so MainActivity is built from exactly what
        // the login started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // StartTest shows a successful sign-in fills Global.sPerson, so this read follows the
        // check above.
        System.out.println("signed in as " + Global.sPerson.getData().getPersonName());
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // openSection performs the menu action and asserts that a fragment now fills the
            // content frame.
            Fragment f = AppTestBase.openSection(main, menu.getItem(i).getItemId());
            StringBuilder shows = new StringBuilder("== " + menu.getItem(i).getTitle() + ": ");
            // A section may have no toolbar or no tabs, so each is looked up and skipped when
            // null.
            Toolbar toolbar = f.getView().findViewById(R.id.toolbar);
            if (toolbar != null) {
                shows.append(toolbar.getTitle());
            }
            TabLayout tabs = f.getView().findViewById(R.id.tabs);
            for (int t = 0; tabs != null && t < tabs.getTabCount(); t++) {
                shows.append(" [").append(tabs.getTabAt(t).getText()).append("]");
            }
            Fragment shown = f;
            if (tabs != null) {
                // Tab pages are child fragments added after the section shows, so wait for one and
                // print the first.
                settle(() -> !f.getChildFragmentManager().getFragments().isEmpty());
                shown = f.getChildFragmentManager().getFragments().get(0);
            }
            if (shown instanceof ListFragment) {
                ListView list = ((ListFragment) shown).getListView();
                View nodata = shown.getView().findViewById(R.id.nodata);
                // Waits for rows or a visible no-data view; a section without that view waits only
                // for rows.
                settle(() -> AppTestBase.rows(list) > 0 || nodata != null && nodata.getVisibility() == View.VISIBLE);
                for (int r = 0; r < Math.min(3, AppTestBase.rows(list)); r++) {
                    // AppTestBase.row counts header views but rows() does not, so the header count
                    // is added to each index.
                    shows.append("\n   ").append(firstText(AppTestBase.row(list, r + list.getHeaderViewsCount())));
                }
                shows.append("\n   (").append(AppTestBase.rows(list)).append(" rows)");
            }
            System.out.println(shows);
        }
    }
}
