package app.backup;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BirthdayUtilsTest {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Test
    public void countsDaysAndHoursLeftToTheNextOccurrence() {
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 2);
        next.add(Calendar.HOUR_OF_DAY, 3);
        next.add(Calendar.MINUTE, 30);
        Calendar born = (Calendar) next.clone();
        born.add(Calendar.YEAR, -20);

        Date occurrence = BirthdayUtils.getInstance4().parseDate(new SimpleDateFormat(FORMAT).format(born.getTime()), true);
        assertEquals(next.get(Calendar.YEAR), yearOf(occurrence));

        ArrayList<String> parts = DateUtils.getInstance5().getCountdownParts(occurrence);
        assertEquals("02", parts.get(0));
        assertEquals("03", parts.get(1));
        assertEquals("29", parts.get(2));
    }

    @Test
    public void aBirthdayPassedThisYearComesNextYearAndCountsTheComingAge() {
        Calendar born = Calendar.getInstance();
        born.add(Calendar.DATE, -10);
        born.add(Calendar.YEAR, -30);
        String dob = new SimpleDateFormat(FORMAT).format(born.getTime());

        Date occurrence = DateUtils.getInstance5().parseNextBirthday(dob, false);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + 1, yearOf(occurrence));
        assertEquals("31", DateUtils.getInstance5().getAgeText(dob));
    }

    private static int yearOf(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }
}
