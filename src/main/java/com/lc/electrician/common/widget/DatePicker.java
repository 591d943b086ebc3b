/*
 * Builds three NumberPicker wheels side by side and maps between them and a Calendar. init fills
 * each wheel's labels and selects the entries nearest the given date-time. getSelectCalendar
 * rebuilds a Calendar from the wheel indexes, using the firstDay, minuteStart and minuteStep that
 * init stored. The day index counts days from firstDay and the minute index counts steps from
 * minuteStart, so both methods depend on the same fields.
 */
package com.lc.electrician.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.lc.baselib.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Date and time wheels: a day column starting at the first day given to init, an hour column
 * (0-23) and a minute column stepped by the interval given to init.
 */
public class DatePicker extends LinearLayout {

    /** Days offered after the first day. */
    private static final int DAY_COUNT = 365;

    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    private Calendar firstDay;
    private int minuteStart;
    private int minuteStep;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Weights 2:1:1 give the day wheel half the width and the other two a quarter each.
        dayPicker = addPicker(2);
        hourPicker = addPicker(1);
        minutePicker = addPicker(1);
    }

    private NumberPicker addPicker(float weight) {
        NumberPicker picker = new NumberPicker(getContext());
        // Keeps the wheel's inner text field from taking focus, so tapping a wheel does not open
        // the keyboard.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return picker;
    }

    /**
     * @param min         the first selectable day (its time of day is ignored)
     * @param selected    the date-time shown at first; a day before min shows min's day
     * @param minuteStart the first minute value offered
     * @param minuteStep  the distance between offered minute values, e.g. 30 gives :00 and :30
     */
    public void init(Calendar min, Calendar selected, int minuteStart, int minuteStep) {
        this.minuteStart = minuteStart;
        this.minuteStep = minuteStep;
        firstDay = (Calendar) min.clone();
        firstDay.set(Calendar.HOUR_OF_DAY, 0);
        firstDay.set(Calendar.MINUTE, 0);
        firstDay.set(Calendar.SECOND, 0);
        firstDay.set(Calendar.MILLISECOND, 0);

        // daysBetween ignores the time of day and returns selected minus first.
        int dayIndex = Math.max(0, DateUtils.daysBetween(selected.getTime(), firstDay.getTime()));
        // The list is extended when selected lies beyond the default range: selected 400 days
        // after min gives dayIndex 400 and 401 entries.
        int dayCount = Math.max(DAY_COUNT, dayIndex + 1);

        String[] days = new String[dayCount];
        Calendar day = (Calendar) firstDay.clone();
        for (int i = 0; i < dayCount; i++) {
            days[i] = DateUtils.formatMillis(day.getTimeInMillis(), "MM月dd日") + " " + DateUtils.weekdayName(day.getTimeInMillis());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        setValues(dayPicker, days);
        // A selected day before min gave a negative count, which was raised to 0 above, so the
        // first day is shown.
        dayPicker.setValue(Math.min(dayIndex, dayCount - 1));

        String[] hours = new String[24];
        for (int h = 0; h < 24; h++) {
            hours[h] = String.format("%02d时", h);
        }
        setValues(hourPicker, hours);
        hourPicker.setValue(selected.get(Calendar.HOUR_OF_DAY));

        ArrayList<String> minutes = new ArrayList<>();
        // minuteStep must be positive, or this loop never ends. With minuteStart 0 and step 15,
        // the labels are 00, 15, 30 and 45.
        for (int m = this.minuteStart; m < 60; m += this.minuteStep) {
            minutes.add(String.format("%02d分", m));
        }
        setValues(minutePicker, minutes.toArray(new String[0]));
        // Rounds down to the step below: minute 40 with start 0 and step 15 gives index 2, which
        // is :30. A minute below minuteStart gives 0 or less and is clamped to the first entry.
        int minuteIndex = (selected.get(Calendar.MINUTE) - this.minuteStart) / this.minuteStep;
        minutePicker.setValue(Math.max(0, Math.min(minuteIndex, minutes.size() - 1)));
    }

    private static void setValues(NumberPicker picker, String[] values) {
        // The displayed values are cleared first, so a shorter array never meets a larger max.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // Set after the range, so the wheels stop at their first and last entries instead of
        // cycling.
        picker.setWrapSelectorWheel(false);
    }

    /**
     * The picked day, hour and minute, with seconds and milliseconds at 0 (as on firstDay). Call
     * it after init.
     */
    public Calendar getSelectCalendar() {
        Calendar calendar = (Calendar) firstDay.clone();
        // Calendar.add carries across month and year ends, so index 3 from 30 January gives 2
        // February.
        calendar.add(Calendar.DAY_OF_MONTH, dayPicker.getValue());
        calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        // Index 2 with minuteStart 0 and step 15 gives minute 30.
        calendar.set(Calendar.MINUTE, minuteStart + minutePicker.getValue() * minuteStep);
        return calendar;
    }
}
