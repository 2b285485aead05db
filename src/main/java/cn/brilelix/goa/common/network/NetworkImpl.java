/*
 * Wraps one shared asynchronous HTTP client for the screens. Each request gets a Handler carrying
 * its tag, which passes the reply to the owner's callback. Failures become a JSON object with
 * status 0 and a desc, unless the server returned a JSON error body; that body is passed on as it
 * is. downloadFile stores a file in the cache and opens it in a viewer app. Only its failures
 * reach the callback, tagged with the URL.
 */
package cn.brilelix.goa.common.network;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import cn.brilelix.goa.utils.CloudOALog;
import cn.brilelix.goa.utils.ToastUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one HTTP client of the screens. loadData is a GET, postRequest a POST (multipart when the
 * params hold files). Every reply reaches the callback's parseJson on the main thread with the
 * request's tag; a failed request arrives as {"status":0,"desc":"reason"}.
 */
public class NetworkImpl {

    public interface Callback {
        void parseJson(int code, JSONObject json, String tag);
    }

    /**
     * The client is static, so all instances and screens share one client and its connection
     * settings.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    private final Context context;
    private final Callback callback;

    public NetworkImpl(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void loadData(String url, RequestParams params, String tag) {
        CloudOALog.d("GET " + url + " " + params);
        client.get(context, url, params, new Handler(tag));
    }

    public void postRequest(String url, RequestParams params, String tag) {
        CloudOALog.d("POST " + url + " " + params);
        client.post(context, url, params, new Handler(tag));
    }

    /** Downloads url into the app's cache and hands the file to a viewer. */
    public void downloadFile(final String url) {
        // The file is named after the URL's last path segment, or "download" if the URL has none.
        // A later download with the same name uses the same file.
        String name = Uri.parse(url).getLastPathSegment();
        final File file = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir()
                : context.getCacheDir(), name == null ? "download" : name);
        client.get(context, url, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                String ext = MimeTypeMap.getFileExtensionFromUrl(response.getName());
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(response), type == null ? "*/*" : type);
                // This flag is needed because the context may not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showShort("没有可以打开此文件的应用");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                callback.parseJson(statusCode, failure(statusCode, throwable), url);
            }
        });
    }

    static JSONObject failure(int statusCode, Throwable throwable) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", 0);
            // The throwable's message is preferred. Without one, the desc is a fixed text followed
            // by the status code, for example ending in " 404".
            json.put("desc", throwable != null && throwable.getMessage() != null
                    ? throwable.getMessage() : "网络错误 " + statusCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private class Handler extends JsonHttpResponseHandler {
        private final String tag;

        Handler(String tag) {
            this.tag = tag;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            callback.parseJson(statusCode, response, tag);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // A JSON error body from the server is handed on unchanged, so its own status and desc
            // reach parseJson.
            callback.parseJson(statusCode, errorResponse != null ? errorResponse : failure(statusCode, throwable), tag);
        }

        /**
         * This overload is called when the failed reply is not JSON; the text body is dropped.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            callback.parseJson(statusCode, failure(statusCode, throwable), tag);
        }
    }
}
