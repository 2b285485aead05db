package cn.brilelix.goa.investment;

import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.brilelix.goa.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * One tab of a section: a WebView showing the page given in the "url" argument. Links open in the
 * same view.
 */
@EFragment(R.layout.fragment_webview)
public class WebviewFragment extends Fragment {

    @FragmentArg
    String url;

    @ViewById
    WebView webview;

    @AfterViews
    void init() {
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
    }
}
