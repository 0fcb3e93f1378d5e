package com.lannoren.manager.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.DatePicker;

import com.lannoren.manager.R;
import com.lannoren.manager.helpers.Prefs;

import java.util.Calendar;

/**
 * Picks the custom range of the date filter and saves its bounds in milliseconds: from the start
 * of the first day to the end of the last.
 */
public class DateSelectionActivity extends AppCompatActivity {

    private DatePicker mFromPicker;
    private DatePicker mToPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_selection);
        mFromPicker = (DatePicker) findViewById(R.id.date_from);
        mToPicker = (DatePicker) findViewById(R.id.date_to);
        showDate(mFromPicker, Prefs.getLongProperty(this, R.string.key_filter_date_from));
        showDate(mToPicker, Prefs.getLongProperty(this, R.string.key_filter_date_to));
        findViewById(R.id.btn_save).setOnClickListener(v -> {
            Prefs.setLongProperty(this, R.string.key_filter_date_from, dayStart(mFromPicker, 0));
            Prefs.setLongProperty(this, R.string.key_filter_date_to, dayStart(mToPicker, 1) - 1);
            finish();
        });
    }

    private static void showDate(DatePicker picker, long millis) {
        if (millis > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * The start of the picked day, moved on by the given number of days.
     */
    private static long dayStart(DatePicker picker, int addDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth() + addDays);
        return calendar.getTimeInMillis();
    }
}
