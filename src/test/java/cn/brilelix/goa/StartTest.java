/*
 * Signs in through the real login screen against the StubServer that AppTestBase starts. It checks
 * that a good account puts the user into Global.sPerson and opens the drawer on its first section,
 * and that a wrong password is refused with a toast, leaving the login screen in place.
 */
package cn.brilelix.goa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.view.Menu;

import org.junit.Test;

/** Sign in and reach the sections. */
public class StartTest extends AppTestBase {

    @Test
    public void goodAccountReachesTheDrawer() {
        // signIn waits for the login to start an activity and builds it from that intent.
        MainActivity main = signIn();
        assertEquals("u1", Global.sPerson.getData().getUid());
        assertEquals("张三", Global.sPerson.getData().getPersonName());
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation)).getMenu();
        assertEquals("企业", menu.getItem(0).getTitle().toString());
        assertEquals("生意指数", menu.findItem(R.id.nav_business_index).getTitle().toString());
        // the first section opens at the start
        assertEquals("cn.brilelix.goa.enterprise.InfosFragment_",
                main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass().getName());
    }

    @Test
    public void wrongPasswordIsRefusedAndStays() {
        LoginActivity login = typeLogin("zhangsan", "wrong");
        await(() -> lastToast() != null);
        assertEquals("账号或密码错误", lastToast());
        // Null here means the refused login started nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }
}
