/*
 * Base for activities that call the server. onCreate prepares the toast helper and a NetworkImpl
 * bound to this activity, and postRequest forwards to it. Replies arrive in parseJson, which does
 * nothing here until a subclass overrides it. The class also offers a shared progress dialog and a
 * centred toast.
 */
package cn.brilelix.goa.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import cn.brilelix.goa.common.network.NetworkImpl;
import cn.brilelix.goa.utils.ToastUtils;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/** Activities that talk to the server: each reply comes back in parseJson. */
public class BaseActivity extends AppCompatActivity implements NetworkImpl.Callback {

    /**
     * Subclasses such as LoginActivity keep the current request URL here and also pass it as the
     * request's tag.
     */
    protected String HOST_DATA = "";
    protected NetworkImpl networkImpl;
    protected Gson gson = new Gson();
    protected int nextPage = 0;
    protected boolean isRefreshing = false;
    private ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtils.init(this);
        // The activity is both context and callback, so every reply to this instance's requests
        // comes back to its parseJson.
        networkImpl = new NetworkImpl(this, this);
    }

    public void postRequest(String url, RequestParams params, String tag) {
        networkImpl.postRequest(url, params, tag);
    }

    @Override
    public void parseJson(int code, JSONObject json, String tag) {
    }

    public void showProgressBar(boolean show) {
        if (show) {
            // The dialog is made once and reused. It cannot be cancelled, so it stays up until
            // showProgressBar(false) is called; that call does nothing if no dialog was ever made.
            if (progressBar == null) {
                progressBar = new ProgressDialog(this);
                progressBar.setCancelable(false);
            }
            progressBar.show();
        } else if (progressBar != null) {
            progressBar.dismiss();
        }
    }

    public void dismissProgressContainer() {
        showProgressBar(false);
    }

    /** A short toast in the middle of the screen. */
    public void showMiddleToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow of a screen opened from a list goes back to it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
