/*
 * Runs the search screen, swapping between a hot-words fragment and a results fragment as the
 * query text changes. The SearchEditText reports edits to onTextChangedListener and voice taps to
 * onVoiceListner. The hot-word buttons and the voice result both write into that same edit text. A
 * voice search runs in ActivityVoiceSearch and comes back through onActivityResult under code
 * 1007.
 */
package com.belnolia.HappyKTVM;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.belnolia.HappyKTVM.customview.SearchEditText;

public class HomePointSearchActivity extends FragmentActivity implements SearchEditText.textChangedListener,SearchEditText.VoiceListener{
	
	private SearchEditText editText_home_point_search;  //搜索edittext 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_point_search);
		
		editText_home_point_search = (SearchEditText) findViewById(R.id.editText_home_point_search);
		editText_home_point_search.setVoice(true);
		editText_home_point_search.update();
		editText_home_point_search.setOnTextChangedListener(this);
		editText_home_point_search.setOnVoiceListener(this);
		
		// The hot-words fragment is the starting content, matching what onTextChangedListener
		// shows for empty text.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_point_search_container, new SearchHotFragment()).commit();
	}
	
	//搜索热词点击
	public void clickButton(View v){
		// An unmatched view leaves text empty, which clears the field.
		String text = "";
		switch (v.getId()) {
		case R.id.button_fir:
			text = ((Button)findViewById(R.id.button_fir)).getText().toString();
			break;
		case R.id.button_sec:
			text = ((Button)findViewById(R.id.button_sec)).getText().toString();
			break;
		case R.id.button_thi:
			text = ((Button)findViewById(R.id.button_thi)).getText().toString();
			break;
		case R.id.button_for:
			text = ((Button)findViewById(R.id.button_for)).getText().toString();
			break;
		case R.id.button_fif:
			text = ((Button)findViewById(R.id.button_fif)).getText().toString();
			break;
		default:
			break;
		}
		// The tapped button's label becomes the query text, and the cursor is then updated through
		// updateCursor.
		editText_home_point_search.setText(text);
		editText_home_point_search.updateCursor();
	}
	
	//取消点击
	public void clickCancel(View view){
		switch (view.getId()) {
		case R.id.textView_home_search_cancel:     //取消
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTextChangedListener(String text) {
    	// Each non-empty change builds a new SearchFragment carrying the full text under "text";
    	// clearing the field brings back the hot-words fragment.
    	if (!TextUtils.isEmpty(text)) {
    		SearchFragment searchFragment = new SearchFragment();
    		Bundle bundle = new Bundle();
    		bundle.putString("text", text);
    		searchFragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_point_search_container, searchFragment).commit();
		}else{
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_point_search_container, new SearchHotFragment()).commit();
		}
	}

	@Override
	public void onVoiceListner() {  //语音搜索
		Intent intent = new Intent(this,ActivityVoiceSearch.class);
		Bundle bundle1 = new Bundle();
		// "comment" is set to false for a launch from this search screen.
		bundle1.putBoolean("comment", false);
		intent.putExtras(bundle1);
		startActivityForResult(intent,1007);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is used only when the request and result codes are both 1007; data must then
		// carry extras holding "result".
		if(requestCode == 1007 && resultCode ==1007){
			String result = data.getExtras().getString("result");
			editText_home_point_search.setText(result+"");
			editText_home_point_search.updateCursor();
		}
	}

}
