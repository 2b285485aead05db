package cn.brilelix.goa.document;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import cn.brilelix.goa.R;
import cn.brilelix.goa.common.BaseActivity;

/**
 * Hosts DocumentDealDetailFragment_ under a toolbar that carries the server's buttons; the
 * intent's extras id1, id2, id3 and title are the fragment's arguments.
 */
public class DocumentDealActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_deal);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            DocumentDealDetailFragment fragment = DocumentDealDetailFragment_.builder().build();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.document_host, fragment).commit();
        }
    }
}
