/*
 * Keeps one shared birth date and time for a countdown presenter and moves it between saved text,
 * Android picker dialogs and the presenter. bind() must run first: it stores the presenter and
 * fills the year, month, day, hour and minute fields. It takes them either from the saved text or
 * from the clock three days ahead. The show methods open dialogs preset from those fields, and the
 * dialog callbacks overwrite the fields, push the parts to the presenter and post an event on the
 * bus. Month is kept 1-based and hour in 24-hour form throughout.
 */
package app.birthday.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.selvaria.app.reactive.models.DateHolder;
import com.selvaria.app.reactive.models.TimeValue;
import com.selvaria.app.ui.countdown.CountdownPresenter;

import events.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DateTimePickerHelper implements DatePickerDialog.OnDateSetListener {
    /**
     * Null until bind(); applyTime, applyDate and parseBirthday all dereference it.
     */
    CountdownPresenter view;
    /**
     * Zero means not yet set: showDatePicker opens on today while year, month or day is still
     * zero.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private int hour = 0;
    private int minute = 0;
    private String amPm = "am";

    /**
     * Once instance is set, any further construction throws, so getInstance() stays the only way
     * to obtain one.
     */
    private DateTimePickerHelper() {
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    /**
     * Double-checked locking: the unlocked read skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from each creating one.
     */
    public static DateTimePickerHelper getInstance() {
        if (instance == null) { // if there is no instance available... create new one
            synchronized (DateTimePickerHelper.class) {
                if (instance == null) {
                    instance = new DateTimePickerHelper();
                }
            }
        }
        return instance;
    }

    /**
     * volatile so a thread that reads it as non-null also sees the fully constructed object.
     */
    private static volatile DateTimePickerHelper instance = null;

    /**
     * Time dialog callback: hourOfDay arrives as 0-23 and is kept as is, with the amPm flag 1 from
     * 12 on. Example: 15:40 gives hour 15, minute 40, amPm 1; 0:05 gives hour 0, amPm 0.
     */
    private void applyTime(final TimePicker timePicker, final int hourOfDay, final int minuteOfHour) {
        hour = hourOfDay;
        minute = minuteOfHour;
        amPm = "am";

        int ampm = 0;
        if (hour > 11) {
            amPm = "pm";
            ampm = 1;
        }

        final Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("hour", hour);
        map.put("minute", minute);
        map.put("amPm", ampm);
        view.setTimeParts(map);
        EventBus.getInstance().post(new TimeValue(null));
    }

    /**
     * The dialog's month is 0-based and is stored 1-based. The dateTime text is not zero-padded
     * and reuses the current hour and minute, e.g. monthIndex 0, day 5 at 9:07 gives "<year>-1-5
     * 9:7:00".
     */
    private void applyDate(final int selectedYear, final int monthIndex, final int selectedDay) {
        year = selectedYear;
        month = monthIndex + 1;
        day = selectedDay;
        String dateTime = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + "00";

        final Map<String, Integer> map = new HashMap<>();
        map.put("year", year);
        map.put("month", month);
        map.put("day", day);
        view.setDateParts(map);
        EventBus.getInstance().post(new DateHolder(dateTime));
    }

    public void bind(final CountdownPresenter activity) {
        view = activity;
        // Both strings are trimmed, so whitespace-only text counts as empty and leads to the
        // default branch.
        final String date = view.getDesign().getDateOfBirthday().trim();
        final String time = view.getDesign().getTimeOfBirthday().trim();

        if (!date.equals("") && !time.equals("")) {
            parseBirthday(date, time);
        } else {
            final Calendar calendar = Calendar.getInstance();
            // increase calendar to +3 days as we are planning to
            // set default date to 3 days more from current date
            calendar.add(Calendar.DAY_OF_MONTH, 3);
            int ampm = 0;
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1; // Add 1 Because month
            // index is start with 0

            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            amPm = "am";

            if (hour > 11) {
                amPm = "pm";
                ampm = 1;
            }
            final Map<String, Integer> map = new HashMap<>();
            map.put("hour", hour);
            map.put("minute", minute);
            map.put("amPm", ampm);
            view.setTimeParts(map);

            final Map<String, Integer> dateMap = new HashMap<>();
            dateMap.put("year", year);
            dateMap.put("month", month);
            dateMap.put("day", day);
            view.setDateParts(dateMap);
        }
    }

    /**
     * Expects date as month/day/year and time as hour:minute am|pm. A missing part throws
     * ArrayIndexOutOfBoundsException and non-digits throw NumberFormatException, with fields set
     * before the failure already overwritten.
     */
    void parseBirthday(final String date, final String time) {
        final String[] dateArray = date.trim().split("/"); // month/day/year

        year = Integer.parseInt(dateArray[2]); //year
        month = Integer.parseInt(dateArray[0]); // month
        day = Integer.parseInt(dateArray[1]); // day of month

        final String[] timeArray = time.trim().split(":"); // hour:minute am/pm
        final String[] minuteAmPmArray = timeArray[1].split(" "); // minute and am/pm

        hour = Integer.parseInt(timeArray[0]) % 12; // hour, 12 am is 0
        minute = Integer.parseInt(minuteAmPmArray[0]); // min
        amPm = minuteAmPmArray[1].trim().toLowerCase(); // am

        int ampm = 0;

        if (amPm.toLowerCase().trim().equalsIgnoreCase("pm")) {
            ampm = 1;
            // Converts to 24-hour form after the % 12 above: "12:15 am" gives 0, "12:15 pm" gives
            // 0+12 = 12, "7:30 pm" gives 7+12 = 19.
            hour = hour + 12;
        }

        final Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("hour", hour);
        map.put("minute", minute);
        map.put("amPm", ampm);

        view.setTimeParts(map);

        final Map<String, Integer> dateMap = new HashMap<String, Integer>();
        dateMap.put("year", year);
        dateMap.put("month", month);
        dateMap.put("day", day);
        view.setDateParts(dateMap);
    }

    public void showDatePicker(final Activity activity) {
        final Calendar c = Calendar.getInstance();
        int pickYear = c.get(Calendar.YEAR);
        int pickMonth = c.get(Calendar.MONTH);
        int pickDay = c.get(Calendar.DAY_OF_MONTH);

        // The stored month is 1-based while DatePickerDialog takes a 0-based month, hence month -
        // 1.
        if (year != 0 && month != 0 && day != 0) {
            pickYear = year;
            pickMonth = month - 1;
            pickDay = day;
        }

        final DatePickerDialog datePickerDialog = new DatePickerDialog(activity, this, pickYear, pickMonth, pickDay);
        datePickerDialog.show();
    }

    public void showTimePicker(final Activity activity) {
        // Shows a 12-hour clock (last argument false) but is given and returns the 24-hour hour;
        // the lambda passes the result to applyTime.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(activity, (timePick, hourOfDay, minuteOfHour)
                -> applyTime(timePick, hourOfDay, minuteOfHour), hour, minute, false);

        timePickerDialog.show();
    }

    @Override
    public void onDateSet(final DatePicker datePicker, final int selectedYear, final int monthIndex, final int selectedDay) {
        applyDate(selectedYear, monthIndex, selectedDay);
    }
}
