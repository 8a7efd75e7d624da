/*
 * Asks the user to confirm deleting the recording named by the "songname" extra. Confirming
 * returns result code 1004 on the launching intent; declining closes the screen without setting a
 * result, so the caller receives the default cancelled result.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class TranscribeDeleteActivity extends Activity {
    private String title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transcribe_delete);
        Bundle bundle = getIntent().getExtras();
        TextView textView_dialog_title = (TextView) findViewById(R.id.textView_dialog_title);
        // The title puts the song name between two string resources.
        title = new StringBuilder(String.valueOf(getResources().getString(R.string.transcribe_dialog_info))).append(bundle.getString("songname")).append(getResources().getString(R.string.transcribe_dialog_info2)).toString();
        textView_dialog_title.setText(title);
    }
    
    public void clickButton(View view){
        switch (view.getId()) {
        case R.id.button_dialog_positive:
            // 确认删除，返回删除结果码
            Intent intent = getIntent();
            // The caller checks for 1004 to know the deletion was confirmed.
            setResult(1004, intent);
            finish();
            break;
        case R.id.button_dialog_negative:
            // 不删除，关闭当前窗口
            finish();
            break;

        default:
            break;
        }
    }
}
