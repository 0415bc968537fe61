/*
 * Checks the next-birthday date and the age text for a birth date set 30 years and 10 days before
 * today, formatted as yyyy-MM-dd HH:mm:ss.
 */
package app.backup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BirthdayUtilsTest {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Test
    public void aBirthdayPassedThisYearComesNextYearAndCountsTheComingAge() {
        Calendar born = Calendar.getInstance();
        // Going ten days back puts this year's birthday in the past, so parseNextBirthday lands in
        // next year and the age text gives the coming age, 31 rather than 30.
        born.add(Calendar.DATE, -10);
        born.add(Calendar.YEAR, -30);
        String dob = new SimpleDateFormat(FORMAT).format(born.getTime());

        Date occurrence = DateUtils.getInstance().parseNextBirthday(dob, false);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + 1, yearOf(occurrence));
        assertEquals("31", DateUtils.getInstance().getAgeText(dob));
    }

    private static int yearOf(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }
}
