/*
 * Sends the typed account and password to the login endpoint and waits for the reply in parseJson.
 * On success the parsed person is stored globally and the main screen replaces this one; otherwise
 * the reply's desc is shown.
 */
package cn.brilelix.goa;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.brilelix.goa.common.BaseActivity;
import cn.brilelix.goa.utils.ToastUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * The start: account and password go to {HOST}/login; the reply's person becomes Global.sPerson
 * and the sections open.
 */
public class LoginActivity extends BaseActivity {

    EditText account;
    EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        account = (EditText) findViewById(R.id.account);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(v -> login());
    }

    void login() {
        showProgressBar(true);
        RequestParams params = new RequestParams();
        // The account is trimmed, but the password is sent exactly as typed.
        params.put("account", account.getText().toString().trim());
        params.put("password", password.getText().toString());
        HOST_DATA = Global.HOST + "/login";
        postRequest(HOST_DATA, params, HOST_DATA);
    }

    @Override
    public void parseJson(int code, JSONObject json, String tag) {
        showProgressBar(false);
        // A network failure also arrives here, as status 0 with a desc, and so lands in the else
        // branch.
        if (json.optInt("status") == 1) {
            Global.sPerson = gson.fromJson(json.toString(), Global.Person.class);
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes the login screen, so Back from the sections leaves the app.
            finish();
        } else {
            ToastUtils.showShort(json.optString("desc"));
        }
    }
}
