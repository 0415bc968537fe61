package app.backup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DesignServiceTest {

    @Test
    public void answersUnpaidUntilThePurchaseFlowRecordsAPurchase() {
        Context context = RuntimeEnvironment.getApplication();
        DesignService service = DesignService.getInstance();

        assertFalse(service.isPremium(context));
        assertFalse(service.isAdRemoved(context));
        assertFalse(service.isPaidUnlocked(context));
        assertFalse(service.isTempAdFree(context));

        PrefStore.writePref("ad_removal_purchase", "true", context);
        assertTrue(service.isAdRemoved(context));
        assertFalse(service.isPaidUnlocked(context));
    }

    @Test
    public void theRewardedAdFreeDayExpires() {
        Context context = RuntimeEnvironment.getApplication();
        long dayAndMinute = 24L * 60 * 60 * 1000 + 60000;
        PrefStore.writePref("temp_ad_removal_start_time", String.valueOf(System.currentTimeMillis() - 60000), context);
        assertTrue(DesignService.getInstance().isTempAdFree(context));
        PrefStore.writePref("temp_ad_removal_start_time", String.valueOf(System.currentTimeMillis() - dayAndMinute), context);
        assertFalse(DesignService.getInstance().isTempAdFree(context));
    }
}
