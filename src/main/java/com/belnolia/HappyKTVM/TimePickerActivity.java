/*
 * Lets the user choose a year (1900 to 2100, starting at 1990) and a month (1 to 12) and returns
 * them to the calling activity. Pressing OK sets result code 1 with "year" and "month" extras on
 * the launching intent; pressing cancel finishes without setting any result.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belnolia.HappyKTVM.customview.NumberPicker;

public class TimePickerActivity extends Activity {

    private NumberPicker numberPicker_year;
    private NumberPicker numberPicker_month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_timepicker);

        numberPicker_year = (NumberPicker) findViewById(R.id.numberPicker_year);
        numberPicker_month = (NumberPicker) findViewById(R.id.numberPicker_month);

        numberPicker_year.setMinValue(1900);
        numberPicker_year.setMaxValue(2100);
        numberPicker_year.setFocusable(true);
        numberPicker_year.setFocusableInTouchMode(true);
        numberPicker_year.setValue(1990);
        // Only the range is set for the month, so it keeps the picker's own starting value.
        numberPicker_month.setMinValue(1);
        numberPicker_month.setMaxValue(12);
        numberPicker_month.setFocusable(true);
        numberPicker_month.setFocusableInTouchMode(true);
    }

    public void clickButton(View view) {
        switch (view.getId()) {
        case R.id.textView_timepicker_ok:
            // The launching intent is reused as the result data, so any extras it already carried
            // go back to the caller too.
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            bundle.putInt("year", numberPicker_year.getValue());
            bundle.putInt("month", numberPicker_month.getValue());
            intent.putExtras(bundle);
            setResult(1, intent);
            finish();
            break;
        case R.id.textView_timepicker_cancel:
            finish();
            break;
        default:
            break;
        }
    }

}
