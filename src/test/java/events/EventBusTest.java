package events;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.selvaria.app.reactive.models.PermissionResultEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import base.BaseActivity;
import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Test
    public void postedEventReachesObserver() {
        TestObserver<Object> observer = EventBus.getInstance().toObservable().test();
        Object event = new Object();
        EventBus.getInstance().post(event);
        observer.assertValue(event);
        observer.dispose();
    }

    @Test
    public void activityRelaysPermissionResultOnBus() {
        Host host = Robolectric.buildActivity(Host.class).create().get();
        TestObserver<Object> observer = EventBus.getInstance().toObservable().test();
        host.onRequestPermissionsResult(2225, new String[]{"android.permission.CAMERA"}, new int[]{0});
        PermissionResultEvent result = (PermissionResultEvent) observer.values().get(0);
        assertEquals(2225, result.getRequestCode());
        assertArrayEquals(new String[]{"android.permission.CAMERA"}, result.getPermissions());
        assertArrayEquals(new int[]{0}, result.getGrantResults());
        observer.dispose();
    }

    public static class Host extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }
    }
}
