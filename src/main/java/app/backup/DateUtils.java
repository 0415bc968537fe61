/*
 * Works on date strings of the form yyyy-MM-dd HH:mm:ss: computes an age, a month abbreviation,
 * the same date in the current year and its next occurrence, and splits the time left until a date
 * into countdown parts. parseNextBirthday gives the target date and getCountdownParts the days,
 * hours, minutes and seconds remaining. Parse failures are caught and become defaults such as
 * null, "" or "1" instead of exceptions.
 */
package app.backup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    private static volatile DateUtils instance;

    private DateUtils(){
        if (instance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static DateUtils getInstance(){

        if(instance == null){
            synchronized (DateUtils.class){
                if(instance == null){
                    instance = new DateUtils();
                }
            }
        }

        return instance;

    }

    /**
     * Today is cut to midnight by formatting and re-parsing it as yyyy-MM-dd, so only earlier days
     * count: yesterday 23:59 gives true, today 00:00 gives false.
     */
    public Boolean isDateBeforeToday(Date dateToCompare) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        Date today = null;
        try {
            today = dateFormat.parse(dateFormat.format(new Date()));
            return dateToCompare.before(today);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Returns the age reached at the upcoming birthday: the year difference, plus one once this
     * year's occurrence, time included, has passed. Born thirty years ago on a day two months back
     * gives 30 + 1 = 31; on a day two months ahead, 30. Zero, negative or unparsable gives "1".
     */
    public String getAgeText(String dateStr) {

        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        try {

            Date date = input.parse(dateStr);
            Date todayTemp = parseWithCurrentYear(dateStr);

            Calendar cal = Calendar.getInstance();

            if (date != null) {

                cal.setTime(date);

                Calendar today = Calendar.getInstance();
                Date todayDate = today.getTime();

                int age = today.get(Calendar.YEAR) - cal.get(Calendar.YEAR);

                if (todayDate.after(todayTemp)) {
                    age = age + 1;
                }

                if (age <= 0) {
                    return "1";
                }

                return String.valueOf(age);

            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "1";

    }

    /**
     * Short month name in the default locale, such as "Mar"; parse failures are swallowed and give
     * an empty string.
     */
    public String getMonthAbbrev(String dateStr) {

        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        try {

            Date date = input.parse(dateStr);
            Calendar cal = Calendar.getInstance();

            if (date != null) {

                cal.setTime(date);
                SimpleDateFormat format = new SimpleDateFormat("MMM");
                return format.format(date);
            }

        } catch (ParseException e) {
        }

        return "";

    }

    /**
     * Keeps month, day and time but swaps in the current year; the lenient Calendar turns 29
     * February into 1 March in a non-leap year.
     */
    public Date parseWithCurrentYear(String dobString) {

        try {

            Calendar dateOfBirth = Calendar.getInstance();
            int yearInt = dateOfBirth.get(Calendar.YEAR);

            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = input.parse(dobString);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.set(Calendar.YEAR, yearInt);

            return cal.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * The day-only parse ignores the trailing time. Because the full format is parsed first, a
     * string without a time fails and gives null even when showFullResults is false.
     */
    public Date parseNextBirthday(String dobString, Boolean showFullResults) {
        try {

            Calendar dateOfBirth = Calendar.getInstance();
            int yearInt = dateOfBirth.get(Calendar.YEAR);

            SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date fullDate = fullFormat.parse(dobString);

            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date dayDate = dayFormat.parse(dobString);

            Calendar cal = Calendar.getInstance();
            if (showFullResults) {
                cal.setTime(fullDate);
            } else {
                cal.setTime(dayDate);
            }

            cal.set(Calendar.YEAR, yearInt);
            // Adds a year only when the date falls on an earlier day than today; a birthday today
            // stays today even after its time has passed, leaving no positive countdown.
            cal.add(Calendar.YEAR, isDateBeforeToday(cal.getTime())? 1 : 0);

            return cal.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Slots 0 to 3 hold zero-padded days, hours, minutes and seconds and slot 4 the joined
     * "DD:HH:MM:SS " text. With no date or under one second left, the list is four "-" and a null.
     * Otherwise add(index, ...) inserts rather than replaces, so the list grows to ten and the
     * placeholders shift to slots 5 to 9.
     */
    public ArrayList<String> getCountdownParts(Date date) {

        ArrayList<String> parts = new ArrayList<>();
        parts.add(0, "-");
        parts.add(1, "-");
        parts.add(2, "-");
        parts.add(3, "-");
        parts.add(4, null);

        long diffTime = 0;
        long seconds = 0;

        if (date != null) {
            diffTime = date.getTime() - Calendar.getInstance().getTime().getTime();
            seconds = diffTime / 1000;
        }

        if (seconds > 0) {

            StringBuilder sb = new StringBuilder();

            int days = 0;
            int hrs = 0;
            int mins = 0;
            int secs = 0;

            // Each test is strictly greater, so exactly one day (86400000 ms) gives 0 days and 24
            // hours. Example: 90062000 ms gives 1 day, 1 hour, 1 minute, 2 seconds, shown as
            // "01:01:01:02 ".
            if (diffTime > 86400000) {
                days = (int) (diffTime / 86400000);
                diffTime = diffTime % 86400000;
            }

            if (diffTime > 3600000) {
                hrs = (int) (diffTime / 3600000);
                diffTime = diffTime % 3600000;
            }

            if (diffTime > 60000) {
                mins = (int) (diffTime / 60000);
                diffTime = diffTime % 60000;
            }

            if (diffTime > 1000) {
                secs = (int) (diffTime / 1000);
            }

            if (days > 0) {

                // Values under 10 get a leading zero; 100 days or more print three digits.
                if (days < 10) {
                    sb.append("0");
                    sb.append(days);
                    sb.append(":");
                    parts.add(0, "0"+days);
                } else {
                    sb.append(days);
                    sb.append(":");
                    parts.add(0, ""+days);
                }
            } else {
                sb.append("00"); // "00:"
                sb.append(":");
                parts.add(0, "00");
            }

            if (hrs > 0) {
                if (hrs < 10) {
                    sb.append("0");
                    sb.append(hrs);
                    sb.append(":");
                    parts.add(1, "0"+hrs);
                } else {
                    sb.append(hrs);
                    sb.append(":");
                    parts.add(1, ""+hrs);
                }
            } else {
                sb.append("00"); // "00:"
                sb.append(":");
                parts.add(1, "00");
            }

            if (mins > 0) {
                if (mins < 10) {
                    sb.append("0");
                    sb.append(mins);
                    sb.append(":");
                    parts.add(2, "0"+mins);
                } else {
                    sb.append(mins);
                    sb.append(":");
                    parts.add(2, ""+mins);
                }
            } else {
                sb.append("00"); // "00:"
                sb.append(":");
                parts.add(2, "00");
            }

            if (secs > 0) {
                if (secs < 10) {
                    sb.append("0");
                    sb.append(secs);
                    sb.append(" ");
                    parts.add(3, "0"+secs);
                } else {
                    sb.append(secs);
                    sb.append(" ");
                    parts.add(3, ""+secs);
                }
            } else {
                sb.append("00"); // "00 "
                sb.append(" ");
                parts.add(3, "00");
            }

            parts.add(4, sb.toString());

        }

        return parts;

    }

}
