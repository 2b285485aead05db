package cn.brilelix.goa.securitysupervision;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import cn.brilelix.goa.R;
import cn.brilelix.goa.common.BaseActivity;

/**
 * Hosts ReplyDetailFragment_ for the task given by the id1 extra, titled by the tabTitleRes extra
 * (the list the task was opened from).
 */
public class InboxFileDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ss_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getIntExtra("tabTitleRes", R.string.aqjd));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                    ReplyDetailFragment_.builder().id1(getIntent().getIntExtra("id1", 0)).build()).commit();
        }
    }
}
