/*
 * Builds the office wrapper on a plain activity and follows it through opening, creating and
 * web-opening documents, then tearing it down. Construction is checked to place the engine's .wee
 * file under SDCARD_ROOT_PATH and to register eight GetReceiver instances, all of which
 * unInitIAppOffice must unregister. Each open that succeeds shows up as the activity started next,
 * carrying the file or URL as its data.
 */
package com.almetix.iappoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The signing module (office engine wrapper), as the README example opens it from an activity. */
@RunWith(RobolectricTestRunner.class)
public class OfficeTest {

    /**
     * Counts only GetReceiver instances on the application, so other registered receivers do not
     * change the totals.
     */
    private long receivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof IAppOfficeUtil.GetReceiver).count();
    }

    @Test
    public void opensCreatesAndClosesDocuments() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String dir = a.getExternalFilesDir(null) + "/sign/";
        new File(dir).mkdirs();

        IAppOfficeUtil office = new IAppOfficeUtil(a);
        assertTrue(new File(IAppOfficeUtil.SDCARD_ROOT_PATH + "/WEE/iAppOffice.wee").isFile());
        assertEquals(8, receivers());

        // A missing file gives a toast and starts nothing.
        office.openLocalFile(dir + "a.doc", ".doc");
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        new File(dir + "a.doc").createNewFile();
        office.openLocalFile(dir + "a.doc", ".doc");
        assertEquals(Uri.fromFile(new File(dir + "a.doc")), shadowOf(a).getNextStartedActivity().getData());

        // A new name makes the file and opens it. The same name a second time is refused with a
        // toast, and nothing is started.
        office.createLocalFile(dir + "b.doc", ".doc");
        assertTrue(new File(dir + "b.doc").isFile());
        assertEquals(Uri.fromFile(new File(dir + "b.doc")), shadowOf(a).getNextStartedActivity().getData());
        office.createLocalFile(dir + "b.doc", ".doc");
        assertEquals("该文件名的文件已经存在，请重新命名", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // setReviseMode returns the wrapper, so the call chains. The record id is appended to the
        // URL's existing query as recordId.
        office.setReviseMode(true).openWebFile("http://h/desktop/officeserverservlet?moduleCode=govFile", "1001", ".doc");
        assertTrue(office.isReviseMode());
        assertEquals("http://h/desktop/officeserverservlet?moduleCode=govFile&recordId=1001",
                shadowOf(a).getNextStartedActivity().getDataString());

        office.unInitIAppOffice();
        assertEquals(0, receivers());
    }
}
