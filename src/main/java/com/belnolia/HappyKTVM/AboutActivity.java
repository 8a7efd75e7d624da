/*
 * Shows the installed version and checks a server for a newer build. onCreate fills in the version
 * text, creates a Volley queue and starts a check. checkUpdate posts to the update URL, and the
 * reply moves a four-state status through Checking to HasNewVersion or NoNewVersion, or back to
 * Wait on failure. That status decides what a tap on the update row does: it downloads the APK
 * once a newer version is known, or starts a new check unless one is already running. Other taps
 * open WebViewActivity pages or close the screen.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belnolia.HappyKTVM.dataservice.UrlControl;
import com.belnolia.HappyKTVM.module.MKSystemDownload;
import com.belnolia.HappyKTVM.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * “关于” 界面
 */
@SuppressWarnings("UnusedDeclaration")
public class AboutActivity extends Activity {

    private static final String TAG = "AboutActivity";

    private TextView m_NowVersionView;
    private TextView m_CheckVersionView;
    private View m_HasNewVersionView;

    /**
     * Created in onCreate and stopped in onDestroy; checkUpdate adds each version request to it.
     */
    private RequestQueue m_RequestQueue;

    /**
     * Filled from the server reply; checkUpdateClicked downloads m_ApkUrl once the status is
     * HasNewVersion.
     */
    private String m_ApkUrl;
    private String m_ApkMd5;

    private enum UpdateStatus {
        Wait,
        Checking,
        HasNewVersion,
        NoNewVersion
    }

    /**
     * Starts at Wait. checkVersion, hasNewVersion and noNewVersion set it, and both failure paths
     * reset it to Wait so that the next tap retries.
     */
    private UpdateStatus m_UpdateStatus = UpdateStatus.Wait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initViews();
        m_NowVersionView.setText(getText(R.string.about_now_version) + CommonUtil.getVersionName(this));

        m_RequestQueue = Volley.newRequestQueue(this);

        checkUpdate();
    }

    private void checkUpdate() {
        // Sets Checking before the request is queued, so a tap while the reply is pending does not
        // start a second request.
        checkVersion();
        StringRequest strReq = new StringRequest(Request.Method.POST, UrlControl.m_UpadateUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // The reply carries version, url and md5 as strings. version is parsed as an
                    // integer and compared with the installed version code: 12 against 11 gives
                    // HasNewVersion, and 11 against 11 gives NoNewVersion.
                    int version = Integer.parseInt(jsonObj.getString("version"));
                    m_ApkUrl = jsonObj.getString("url");
                    m_ApkMd5 = jsonObj.getString("md5");
                    if (version > CommonUtil.getVersionCode(AboutActivity.this)) {
                        hasNewVersion();
                    } else {
                        noNewVersion();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks one of the keys ends here, with the status
                    // back at Wait and the checking text hidden.
                    e.printStackTrace();
                    m_UpdateStatus = UpdateStatus.Wait;
                    m_CheckVersionView.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors end the same way as a bad reply.
                m_UpdateStatus = UpdateStatus.Wait;
                m_CheckVersionView.setVisibility(View.GONE);
            }
        });
        m_RequestQueue.add(strReq);
    }

    private void initViews() {
        m_NowVersionView = (TextView) findViewById(R.id.about_now_version);
        m_CheckVersionView = (TextView) findViewById(R.id.about_version);
        m_HasNewVersionView = findViewById(R.id.about_has_new_version);
    }

    public void clickButton(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.imageView_about_return:
                finish();
                break;
            case R.id.about_update:
                checkUpdateClicked();
                break;
            case R.id.about_contact_us:
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("title", "联系我们");
                intent.putExtra("url", UrlControl.m_ContactUsUrl);
                startActivity(intent);
                break;
            case R.id.about_update_desc:
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("title", "更新说明");
                intent.putExtra("url", UrlControl.m_UpdateDesUrl);
                startActivity(intent);
                break;
            case R.id.about_song_desc:
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("title", "歌曲说明");
                intent.putExtra("url", UrlControl.m_SongDesUrl);
                startActivity(intent);
                break;
            case R.id.about_html:
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("title", "官方主页");
                intent.putExtra("url", "http://" + UrlControl.IP51kara);
                startActivity(intent);
                break;
        }
    }

    /**
     * HasNewVersion starts the download of m_ApkUrl, Wait and NoNewVersion rerun the check, and
     * Checking ignores the tap.
     */
    private void checkUpdateClicked() {
        if (m_UpdateStatus == UpdateStatus.HasNewVersion) {
            MKSystemDownload.download(this, m_ApkUrl, "K客", "", "51karapk");
        } else if (m_UpdateStatus != UpdateStatus.Checking) {
            checkUpdate();
        }
    }

    /**
     * Each of the three status methods sets the status and leaves exactly one of the checking text
     * and the new-version view visible.
     */
    private void checkVersion() {
        m_UpdateStatus = UpdateStatus.Checking;
        m_HasNewVersionView.setVisibility(View.GONE);
        m_CheckVersionView.setVisibility(View.VISIBLE);
        m_CheckVersionView.setText(R.string.about_checking_version);
    }

    private void noNewVersion() {
        m_UpdateStatus = UpdateStatus.NoNewVersion;
        m_HasNewVersionView.setVisibility(View.GONE);
        m_CheckVersionView.setVisibility(View.VISIBLE);
        m_CheckVersionView.setText(R.string.about_newest_version);
    }

    private void hasNewVersion() {
        m_UpdateStatus = UpdateStatus.HasNewVersion;
        m_CheckVersionView.setVisibility(View.GONE);
        m_HasNewVersionView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "----->AboutActivity-ondestroy");
        super.onDestroy();
        m_RequestQueue.stop();
    }
}
