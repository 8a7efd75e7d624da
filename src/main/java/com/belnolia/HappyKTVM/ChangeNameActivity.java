/*
 * Lets the user edit a name pre-filled from the "prename" extra and returns the trimmed text as
 * the "name" extra with result code 2, reusing the launching intent.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

public class ChangeNameActivity extends Activity {

	private EditText editText_change_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_name);
		Bundle bundle = this.getIntent().getExtras();
		editText_change_name = (EditText) findViewById(R.id.editText_change_name);
		CharSequence charSequence = bundle.getCharSequence("prename");
		editText_change_name.setText(charSequence);
		// Places the cursor after the existing text; a missing "prename" extra has no length to
		// read here.
		editText_change_name.setSelection(charSequence.length());

	}

	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.imageView_change_name_return:
			finish();
			break;
		case R.id.textView_change_name_finish:
			Intent intent = getIntent();
			Bundle b = new Bundle();
			b.putString("name",editText_change_name.getText().toString().trim());
			intent.putExtras(b);
			// Callers read result code 2 as a finished edit; the return button finishes without
			// setting a result.
			setResult(2, intent);
			finish();
			break;
		default:
			break;
		}
	}

}
