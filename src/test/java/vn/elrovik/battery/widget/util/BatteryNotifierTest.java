/*
 * Checks BatteryNotifier's static drawable lookups at boundary inputs and its service toggle, run
 * under Robolectric so the shadow application records each service start and stop intent. The
 * toggle test depends on order: it first exercises the not-running state, then marks
 * BatteryNService running and repeats.
 */
package vn.elrovik.battery.widget.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.elrovik.battery.widget.BatteryN.BatteryNService;
import vn.elrovik.battery.widget.BatteryN.BatteryNTest;
import vn.elrovik.battery.widget.R;

@RunWith(RobolectricTestRunner.class)
public class BatteryNotifierTest {

    @Test
    public void iconMappingAtItsEdges() {
        // The first argument appears one higher in the drawable name: 3 gives s04, 9 gives s10.
        assertEquals(R.drawable.s04_42, BatteryNotifier.getBatteryIconRes(3, 42));
        assertEquals(R.drawable.s10_100, BatteryNotifier.getBatteryIconRes(9, 100));
        // Level 101 or index 10 falls outside the table and yields -1.
        assertEquals(-1, BatteryNotifier.getBatteryIconRes(0, 101));
        assertEquals(-1, BatteryNotifier.getBatteryIconRes(10, 50));
    }

    @Test
    public void thumbnailMappingAtItsEdges() {
        assertEquals(R.drawable.thu2, BatteryNotifier.getThumbnailRes(50, 1));
        assertEquals(R.drawable.thu16, BatteryNotifier.getThumbnailRes(100, 15));
        // Index 16 still maps, to thu1, unlike level 101 below.
        assertEquals(R.drawable.thu1, BatteryNotifier.getThumbnailRes(0, 16));
        assertEquals(-1, BatteryNotifier.getThumbnailRes(101, 3));
    }

    @Test
    public void toggleServiceActsOnlyWhenStateDiffers() {
        Application app = RuntimeEnvironment.getApplication();
        BatteryNotifier.toggleService(app, false);
        // Nothing is running yet, so asking to stop records no stop.
        assertNull(shadowOf(app).getNextStoppedService());
        BatteryNotifier.toggleService(app, true);
        assertEquals(BatteryNService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());


        // Flips the recorded state so the same calls now act in reverse.
        BatteryNTest.setServiceRunning();
        BatteryNotifier.toggleService(app, true);
        assertNull(shadowOf(app).getNextStartedService());
        BatteryNotifier.toggleService(app, false);
        assertEquals(BatteryNService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
