package cn.brilelix.goa.filedp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import cn.brilelix.goa.R;
import cn.brilelix.goa.common.BaseActivity;

/**
 * Hosts InboxDetailFragment_ under a toolbar (its reply and forward menu); the intent's extras
 * id1, id2, id3 are the fragment's arguments.
 */
public class InboxDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            Fragment fragment = InboxDetailFragment_.builder().build();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_host, fragment).commit();
        }
    }
}
