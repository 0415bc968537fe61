/*
 * Filters birthday lists against page rows, where a row belongs to a birthday with the same id,
 * and tests or formats dates for them. A row counts as done when its page name matches ignoring
 * case and its status is 1. Parsing goes through parseDate to the DateUtils singleton, which moves
 * a stored date to its next occurrence. The two Date fields are shared state: updateDates fills
 * them and getCountdownSegments reads fullDate, so updateDates must run first or the countdown
 * gets only placeholders.
 */
package app.backup;

import android.util.Log;

import com.selvaria.app.models.Birthday;
import com.selvaria.app.models.BirthdayPage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.regex.Pattern;

public class BirthdayUtils {
    /**
     * Next occurrence of the date given to updateDates, with its time of day; baseDate is the same
     * occurrence parsed from the day part only, so it sits at midnight.
     */
    private Date fullDate;
    private Date baseDate;

    private static volatile BirthdayUtils instance;

    private BirthdayUtils(){
        if (instance != null){
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
    }

    public static BirthdayUtils getInstance(){

        // Double-checked locking: the outer test skips the lock once built, and the inner one
        // stops two threads that both saw null from each making an instance.
        if(instance == null){
            synchronized (BirthdayUtils.class){
                if(instance == null){
                    instance = new BirthdayUtils();
                }
            }
        }

        return instance;

    }

    /**
     * Returns the id of the first birthday, in allBirthdays order, that has a page2 row with
     * status 1, or 0 if none has. Example: ids 5 and 7 with a single row (7, "page2", 1) give 7.
     */
    public long findFirstPage2Id(ArrayList<Birthday> allBirthdays, ArrayList<BirthdayPage> allPages) {

        for (int j = 0; j < allBirthdays.size(); j++) {

            for (int i = 0; i < allPages.size(); i++) {

                if (allPages.get(i).getId() == allBirthdays.get(j).getId()
                        && allPages.get(i).getPage().equalsIgnoreCase("page2")
                        && allPages.get(i).getStatus() == 1) {

                    return allBirthdays.get(j).getId();

                }

            }

        }

        return 0;

    }

    /**
     * Each matching page2 row adds the birthday once, so duplicate rows for one id add it more
     * than once.
     */
    public ArrayList<Birthday> getTodayBirthdays(ArrayList<Birthday> allBirthdays, ArrayList<BirthdayPage> allPages) {

        ArrayList<Birthday> birthdayList = new ArrayList<>();

        for(int j = 0; j < allBirthdays.size(); j++){

            for (int i = 0; i < allPages.size(); i++) {

                if(allPages.get(i).getId() == allBirthdays.get(j).getId()
                        && allPages.get(i).getPage().equalsIgnoreCase("page2")
                        && allPages.get(i).getStatus() == 1) {

                    if (isBirthdayToday(allBirthdays.get(j).getDob())){
                        birthdayList.add(allBirthdays.get(j));
                    }
                }

            }

        }

        return birthdayList;

    }

    /**
     * Abbreviated weekday name in the default locale, such as "Mon"; null gives an empty string,
     * as in getDayOfMonth.
     */
    public String getDayOfWeek(Date date) {

        Calendar cal = Calendar.getInstance();

        if (date != null) {

            cal.setTime(date);

            SimpleDateFormat format = new SimpleDateFormat("EEE");

            return format.format(date);

        }

        return "";

    }

    public String getDayOfMonth(Date date) {

        Calendar cal = Calendar.getInstance();

        if (date != null) {
            cal.setTime(date);
            SimpleDateFormat format = new SimpleDateFormat("dd");
            return format.format(date);
        }

        return "";

    }

    /**
     * Calendar.DATE rolls over month and year ends, so the 30th of a 31-day month becomes the 2nd
     * of the next; the text uses the default time zone.
     */
    public String getExpiryString() {
        // 3 days after
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 3);
        Date newDate = cal.getTime();

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(newDate);
    }

    /**
     * Takes birthdays with page1 done but page2 not done, stamps each with the next occurrence of
     * getDate() in milliseconds, sorts them by Birthday's natural ordering and returns the first
     * id as a string. null, not "0", means no birthday qualified.
     */
    public String getFirstPage1Id(ArrayList<Birthday> allBirthdays, ArrayList<BirthdayPage> allPages) {

        ArrayList<Birthday> birthdayList = new ArrayList<>();

        for (int j = 0; j < allBirthdays.size(); j++) {

            for (int i = 0; i < allPages.size(); i++) {

                if (allPages.get(i).getId() == allBirthdays.get(j).getId()
                        && allPages.get(i).getPage().equalsIgnoreCase("page1")
                        && allPages.get(i).getStatus() == 1) {

                    // check whether page2 already has status 1
                    boolean isPage2Done = false;

                    for (int k = 0; k < allPages.size(); k++) {

                        if (allPages.get(k).getId() == allBirthdays.get(j).getId()
                                && allPages.get(k).getPage().equalsIgnoreCase("page2")
                                && allPages.get(k).getStatus() == 1) {

                            isPage2Done = true;

                        }

                    }

                    if (!isPage2Done) {

                        allBirthdays.get(j).setTimeStamp(BirthdayUtils.getInstance().toMillis(allBirthdays.get(j).getDate()));
                        birthdayList.add(allBirthdays.get(j));

                    }
                }
            }
        }

        Collections.sort(birthdayList);

        String id = null;
        if(birthdayList.size() > 0){
            id = String.valueOf((birthdayList.get(0).getId()));
        }

        return id;

    }

    /**
     * Gives the next occurrence with its time of day, not the stored date itself: a month and day
     * already past this year map to next year. Unparsable input gives 0.
     */
    public long toMillis(String date){

        long timeInMilliseconds = 0;

        Date mDate = parseDate(date, Boolean.TRUE);

        if(mDate != null){
            timeInMilliseconds = mDate.getTime();
        }

        return timeInMilliseconds;

    }

    /**
     * First copies thumbUrl from thumbnails onto the birthdays with the same id. Then
     * keeps the birthdays whose page2 has status 1 and whose title matches the query; a
     * null or empty query keeps all of them.
     */
    public ArrayList<Birthday> searchBirthdays(ArrayList<Birthday> thumbnails, ArrayList<Birthday> birthdays, ArrayList<BirthdayPage> allPages, String query) {

        ArrayList<Birthday> birthdayList = new ArrayList<>();

        // Sets thumbUrl on the caller's own Birthday objects; when several thumbnails share an id,
        // the last one in the list wins.
        for(int k = 0; k < birthdays.size(); k++){

            for(int j = 0; j < thumbnails.size(); j++){

                if(birthdays.get(k).getId() == thumbnails.get(j).getId()){
                    birthdays.get(k).setThumbUrl(thumbnails.get(j).getThumbUrl());
                }

            }

        }

        for(int j = 0; j < birthdays.size(); j++){

            for (int i = 0; i < allPages.size(); i++) {

                if(allPages.get(i).getId() == birthdays.get(j).getId()
                        && allPages.get(i).getPage().equalsIgnoreCase("page2")
                        && allPages.get(i).getStatus() == 1) {

                    // Pattern.quote makes the query literal, so "a.b" matches only the text "a.b";
                    // find() accepts it anywhere in the title, ignoring case.
                    if (query != null && !query.isEmpty() && Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE).matcher(birthdays.get(j).getTitle()).find()) {

                        birthdays.get(j).setTimeStamp(BirthdayUtils.getInstance().toMillis(birthdays.get(j).getDate()));
                        birthdayList.add(birthdays.get(j));

                    } else if (query == null || query.isEmpty()) {

                        birthdays.get(j).setTimeStamp(BirthdayUtils.getInstance().toMillis(birthdays.get(j).getDate()));
                        birthdayList.add(birthdays.get(j));
                    }
                }
            }
        }

        Collections.sort(birthdayList);

        return birthdayList;

    }

    /**
     * Reads MM/dd/yyyy, unlike the yyyy-MM-dd HH:mm:ss strings used elsewhere, and compares only
     * month and day with today. A 29 February date matches only in leap years; null or unparsable
     * input gives false.
     */
    public Boolean isBirthdayToday(String dobString) {

        if(dobString != null) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

            Date date = null;
            try {
                date = dateFormat.parse(dobString);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                Calendar today = Calendar.getInstance();

                return cal.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                        && cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return false;

    }

    /**
     * dateString must parse as yyyy-MM-dd HH:mm:ss, since the log line reads fullDate's time.
     */
    public void updateDates(String dateString) {

        baseDate = parseDate(dateString, Boolean.FALSE);
        fullDate = parseDate(dateString, Boolean.TRUE);
        Log.d("BirthdayUtils","===="+fullDate.getTime());

    }

    /**
     * isFull TRUE keeps the time of day; FALSE parses the day only, giving midnight. Both come
     * back moved to the next occurrence, or null when parsing fails.
     */
    public Date parseDate(String dateString, Boolean isFull) {
        return DateUtils.getInstance().parseNextBirthday(dateString, isFull);
    }

    /**
     * While fullDate is still null the result is four "-" entries and a null.
     */
    public ArrayList<String> getCountdownSegments() {
        return DateUtils.getInstance().getCountdownParts(fullDate);
    }

}
