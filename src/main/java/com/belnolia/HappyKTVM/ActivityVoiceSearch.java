/*
 * Runs a window-sized voice search that records speech and returns the recognized text to the
 * caller. onCreate sizes and centers the window, initializes the speech utility, loads hint
 * strings, binds views and starts listening through MKMiniSpeech. The listener callbacks switch
 * among three panels: recording while speech is captured, a loading panel after speech ends, and a
 * failure panel on error. A successful result is put on the launching intent under "result" and
 * returned with result code 1007 before the activity finishes. The "comment" extra only changes
 * the hint shown while recording.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.iflytek.cloud.SpeechUtility;
import com.belnolia.HappyKTVM.customview.MKProgressBar;
import com.belnolia.HappyKTVM.module.MKMiniSpeech;
import com.belnolia.HappyKTVM.module.MyLog;
import com.belnolia.HappyKTVM.widget.MKTextView;

import java.util.ArrayList;
import java.util.List;

public class ActivityVoiceSearch extends Activity {
    private static final String TAG = "ActivityVoiceSearch";

    private View m_RecordingView;
    private MKTextView m_HeadHintView;
    private MKTextView m_FootHintView;
    private View m_RecordFailView;
    private MKProgressBar m_RecordLoading;
    private View m_RecordSearchView;

    /**
     * Read from the "comment" extra, and initData uses it to pick the recording foot hint, so it
     * must be set before initData runs.
     */
    private boolean isComment;

    public enum SearchStatus {
        Start,
        Error,
        End
    }

    /**
     * Base alpha for the recording view; showRecordView restores it each time recording is shown.
     */
    private float m_InitAlpha = 1.0f;

    private MKMiniSpeech m_MkIflytek;

    private MKMiniSpeech.VoiceSearchListener m_VoiceSearchListener = new MKMiniSpeech.VoiceSearchListener() {
        @Override
        public void onBeginOfSpeech() {
            showRecordView();
        }

        @Override
        public void onEndOfSpeech(String finalResult) {
            showRecordDiscriminateView();
        }

        @Override
        public void onSuccess(String result) {
            // The result goes back on the intent that started this activity, so the caller finds
            // it under "result" with result code 1007.
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            bundle.putString("result", result);
            intent.putExtras(bundle);
            setResult(1007, intent);
            finish();
        }

        @Override
        public void onError(String str) {
            showRecordFailView(VOICE_SEARCH_FAIL_HINT);
            MyLog.e(TAG, "onError" + str);
        }

        @Override
        public void onVolumeChanged(int volume) {
            // volume / 20 is integer division, so a volume below 20 adds nothing and each further
            // step of 20 adds 1.0. The sum is capped at 1.0 before it is applied.
            float alpha = m_InitAlpha + volume / 20;
            if (alpha > 1.0f) {
                alpha = 1.0f;
            }
            m_RecordingView.setAlpha(alpha);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_search);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras; a missing "comment" key reads as false.
        isComment = bundle.getBoolean("comment");
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is sized from the px788 and px476 dimensions, centered and given a
        // transparent decor background, so it shows as a centered panel over the previous screen.
        lp.width = (int) getResources().getDimension(R.dimen.px788);
        dialogWindow.setGravity(Gravity.CENTER); // 显示在中间
        lp.height = (int) getResources().getDimension(R.dimen.px476);
        dialogWindow.setAttributes(lp);
        getWindow().getDecorView().setBackgroundResource(R.color.transparent);

        SpeechUtility.createUtility(ActivityVoiceSearch.this, "appid=YOUR_IFLYTEK_APP_ID");

        // Order matters: initData fills the hint strings and initViews binds the views before
        // startRecord uses both.
        initData();
        initViews();
        initVoice();

        startRecord();
    }

    private void initVoice() {
        m_MkIflytek = MKMiniSpeech.getInstance(this);
    }

    private void initViews() {
        m_HeadHintView = (MKTextView) findViewById(R.id.voice_search_head_hint);
        m_FootHintView = (MKTextView) findViewById(R.id.voice_search_foot_hint);
        m_RecordingView = findViewById(R.id.voice_search_record_view);
        m_RecordFailView = findViewById(R.id.voice_search_record_fail_view);
        m_RecordSearchView = findViewById(R.id.voice_search_record_searching);
        m_RecordLoading = (MKProgressBar) findViewById(R.id.voice_progress);
    }

    /**
     * Static hint strings are refilled from resources by initData on every onCreate, so the
     * comment or search hint follows the latest launch.
     */
    private static String VOICE_RECORDING;
    private static String VOICE_RECORD_DISCRIMINATE;
    private static String VOICE_SEARCH_HINT;
    private static String VOICE_SEARCH_FAIL_HINT;
    private static String VOICE_RE_SEARCH_HINT;
    private static String VOICE_SEARCH_HEAD_HINT;
    private static String VOICE_SEARCH_FOOT_HINT;
    private static String VOICE_SEARCH_NO_VALUE_HINT;

    private void initData() {
        VOICE_RECORDING = getString(R.string.voice_search_record);
        VOICE_RECORD_DISCRIMINATE = getString(R.string.voice_search_discriminate);
        if (isComment) {
            VOICE_SEARCH_HINT = getString(R.string.voice_search_comment);
        } else {
            VOICE_SEARCH_HINT = getString(R.string.voice_search_hint);
        }
        VOICE_SEARCH_FAIL_HINT = getString(R.string.voice_search_fail_hint);
        VOICE_RE_SEARCH_HINT = getString(R.string.voice_search_re_search);
        VOICE_SEARCH_HEAD_HINT = getString(R.string.voice_search_hint_head);
        VOICE_SEARCH_FOOT_HINT = getString(R.string.voice_search_hint_foot);
        VOICE_SEARCH_NO_VALUE_HINT = getString(R.string.voice_search_no_value_hint);
    }


    private void startRecord() {
        MyLog.i(TAG, "startRecord");
        showRecordView();
        m_MkIflytek.startListening(m_VoiceSearchListener);
    }

    /**
     * Shows only the recording panel, with the recording and search hints, and stops the loading
     * animation.
     */
    private void showRecordView() {
        m_RecordingView.setAlpha(m_InitAlpha);
        m_HeadHintView.setText(VOICE_RECORDING);
        m_FootHintView.setText(VOICE_SEARCH_HINT);
        m_RecordFailView.setVisibility(View.GONE);
        m_RecordSearchView.setVisibility(View.GONE);
        m_RecordingView.setVisibility(View.VISIBLE);
        m_RecordLoading.stopLoading();
    }

    /**
     * On the error panel the head line shows the passed message and the foot line shows the retry
     * hint; loading stops.
     */
    private void showRecordFailView(String str) {
        m_HeadHintView.setText(str);
        m_FootHintView.setText(VOICE_RE_SEARCH_HINT);
        m_RecordSearchView.setVisibility(View.GONE);
        m_RecordingView.setVisibility(View.GONE);
        m_RecordFailView.setVisibility(View.VISIBLE);
        m_RecordLoading.stopLoading();
    }

    /**
     * Shown after speech ends while recognition runs. The loading animation runs until onSuccess
     * finishes the activity or onError replaces this panel.
     */
    private void showRecordDiscriminateView() {
        m_HeadHintView.setText(VOICE_RECORD_DISCRIMINATE);
        m_FootHintView.setText(VOICE_RE_SEARCH_HINT);
        m_RecordingView.setVisibility(View.GONE);
        m_RecordFailView.setVisibility(View.GONE);
        m_RecordSearchView.setVisibility(View.VISIBLE);
        m_RecordLoading.startLoading();
    }

    /**
     * Splits the first length bytes of buffer into consecutive chunks of at most spsize bytes; for
     * example, length 10 with spsize 4 gives chunks of 4, 4 and 2 bytes. It returns an empty list
     * for a null buffer, for a non-positive length or spsize, or for a buffer shorter than length.
     */
    public List<byte[]> splitBuffer(byte[] buffer, int length, int spsize) {
        List<byte[]> array = new ArrayList();
        if (spsize <= 0 || length <= 0 || buffer == null || buffer.length < length) {
            return array;
        }
        int size = 0;
        while (size < length) {
            int left = length - size;
            // Takes a full chunk while more than spsize bytes remain; otherwise the remainder
            // forms the last chunk and ends the loop.
            if (spsize < left) {
                byte[] sdata = new byte[spsize];
                System.arraycopy(buffer, size, sdata, 0, spsize);
                array.add(sdata);
                size += spsize;
            } else {
                byte[] sdata = new byte[left];
                System.arraycopy(buffer, size, sdata, 0, left);
                array.add(sdata);
                size += left;
            }
        }
        return array;
    }
}
