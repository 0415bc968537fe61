package app.backup;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefStoreTest {

    @Test
    public void writtenValueReadsBackAndMissingKeyIsEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        PrefStore.writePref("selected_bcd_id", "7", context);
        assertEquals("7", PrefStore.readPref("selected_bcd_id", context));
        assertEquals("", PrefStore.readPref("user_id", context));
    }
}
