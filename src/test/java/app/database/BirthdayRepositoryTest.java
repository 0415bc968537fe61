package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selvaria.app.models.BirthdayEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BirthdayRepositoryTest {

    @Test
    public void addsUpdatesReadsAndDeletesABirthdayWithItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        BirthdayRepository repository = new BirthdayRepository(context);
        PageDao pageDao = new PageDao(context);
        CounterRepository counterRepository = new CounterRepository(context);

        long id = repository.addBirthday("u1", "Ann", "", null, "3/7/2006", "2:05 pm", "", "", "", "", "2006-03-07 14:05:00");
        String bcdId = String.valueOf(id);
        pageDao.savePage("u1", bcdId, "page1", "1");
        counterRepository.saveSticker("u1", bcdId, "bg_shape_heart_4", "200", "255", "#000000", "FF", "32", "20", "10", "Code", "Time left", "0");

        assertEquals(id, repository.addBirthday("u1", "Anna", "", bcdId, "3/7/2006", "2:05 pm", "", "", "", "", "2006-03-07 14:05:00"));
        BirthdayEvent event = repository.getBirthday(bcdId);
        assertEquals("Anna", event.getBirthdayTitle());
        assertEquals("3/7/2006", event.getDateOfBirthday());
        assertEquals("2006-03-07 14:05:00", repository.getAllBirthdays().get(0).getDate());
        assertEquals("bg_shape_heart_4", counterRepository.getCounterStyle(bcdId).getBgImageResourceName());
        assertTrue(pageDao.isPageDone(bcdId, "page1"));
        assertEquals(id, repository.getLastId());

        repository.deleteById(bcdId);
        pageDao.deleteByBirthdayId(bcdId);
        counterRepository.deleteByBirthdayId(bcdId);

        assertNull(repository.getBirthday(bcdId));
        assertFalse(repository.hasBirthdays());
        assertEquals(0, repository.getLastId());
        assertFalse(pageDao.isPageDone(bcdId, "page1"));
        assertEquals("", counterRepository.getCounterStyle(bcdId).getBgImageResourceName());
    }
}
