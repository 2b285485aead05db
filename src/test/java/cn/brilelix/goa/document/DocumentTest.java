package cn.brilelix.goa.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import cn.brilelix.goa.AppTestBase;
import cn.brilelix.goa.MainActivity;
import cn.brilelix.goa.R;

import org.junit.Test;

public class DocumentTest extends AppTestBase {

    @Test
    public void smoke() {
        MainActivity main = signIn();
        ListFragment f = (ListFragment) openSection(main, R.id.nav_document);
        ListView list = f.getListView();
        await(() -> rows(list) == 6);
        System.out.println("ROW0 " + text(row(list, 0), android.R.id.text1) + " / " + text(row(list, 0), android.R.id.text2));
        row(list, 0).performClick();
        list.performItemClick(row(list, 0), 0, 0);
        DocumentDealActivity a = next(main, DocumentDealActivity.class);
        DocumentDealDetailFragment d = (DocumentDealDetailFragment) a.getSupportFragmentManager().findFragmentById(R.id.document_host);
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        await(() -> menu.size() == 7);
        ListView form = d.getListView();
        for (int i = 0; i < rows(form); i++) {
            System.out.println("FIELD " + text(row(form, i), R.id.label) + " = " + text(row(form, i), R.id.element));
        }
        await(() -> lastToast() != null);
        System.out.println("TOAST " + lastToast());
    }
}
