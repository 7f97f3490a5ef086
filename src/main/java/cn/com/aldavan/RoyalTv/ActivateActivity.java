/*
 * Reads the typed code and sends it, with the device serial, to the portal's activate call, then
 * acts on the JSON reply. A "200" status stores the code, package id and message through SharedKit
 * and replaces this screen with GuideActivity. Any other status shows the server's message or a
 * fallback, and a request failure shows the badurl text. The activity registers with
 * RoyalTvApplication in onCreate and unregisters in onDestroy, so the two calls come in pairs.
 */
package cn.com.aldavan.RoyalTv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.aldavan.RoyalTv.data.HttpURLConstant;
import cn.com.aldavan.RoyalTv.data.SharedKit;
import cn.com.aldavan.RoyalTv.entity.UserInfo;
import cn.com.aldavan.common.utils.PhoneInfoTools;
import cn.com.aldavan.common.utils.ToastTools;

import com.google.gson.Gson;
import com.socks.library.KLog;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.request.OkHttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes an activation code, asks the portal, and on success stores the account and opens the
 * main screen. This is the app's subscription check.
 */
public class ActivateActivity extends Activity {

    /**
     * Kept as a field because both click listeners use it: reset clears it and enter reads it.
     */
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);
        RoyalTvApplication.getInstance().addActivity(this);

        input = (EditText) findViewById(R.id.edt_input_code);
        Button reset = (Button) findViewById(R.id.activate_reset);
        Button enter = (Button) findViewById(R.id.activate_enter);
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
            }
        });
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so a code of only spaces becomes empty and activate rejects it
                // without a request.
                activate(input.getText().toString().trim());
            }
        });
    }

    /**
     * Final because the response callback stores this same value once the portal accepts it.
     */
    private void activate(final String code) {
        if (TextUtils.isEmpty(code)) {
            ToastTools.showToast(this, getString(R.string.activate_code_empty));
            return;
        }
        // The parameter "p" names the portal call, since every call shares one address; "m" and
        // "s" both carry the device serial.
        Map<String, String> params = new HashMap<>();
        params.put("a", code);
        params.put("m", PhoneInfoTools.getSerial());
        params.put("s", PhoneInfoTools.getSerial());
        params.put("k", "YOUR_API_KEY");
        params.put("p", "activate");

        new OkHttpRequest.Builder().url(HttpURLConstant.getActivate())
                .params(params)
                .addHeader("User-Agent", "okhttp/2.5.0")
                .get(new ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        KLog.e("activate failed == " + e.getMessage());
                        ToastTools.showToast(ActivateActivity.this, getString(R.string.badurl));
                    }

                    @Override
                    public void onResponse(String response) {
                        KLog.i(response);
                        UserInfo info = new Gson().fromJson(response, UserInfo.class);
                        // Comparing from the literal makes a missing status just another failure,
                        // not an exception: "200" stores and moves on, while "403" takes the else
                        // branch.
                        if ("200".equals(info.getStatus())) {
                            // commit writes each value before returning, so all three are saved
                            // before GuideActivity starts.
                            SharedKit.setActivateCode(ActivateActivity.this, code);
                            SharedKit.setPackageId(ActivateActivity.this, info.getPackage_id());
                            SharedKit.setMsg(ActivateActivity.this, info.getMessage());
                            startActivity(new Intent(ActivateActivity.this, GuideActivity.class));
                            // Finishing removes this screen, so Back from the next one does not
                            // return here.
                            finish();
                        } else {
                            // A null or empty message falls back to the pwd_error text.
                            ToastTools.showToast(ActivateActivity.this, TextUtils.isEmpty(info.getMessage())
                                    ? getString(R.string.pwd_error) : info.getMessage());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        RoyalTvApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }
}
