/*
 * Robolectric tests for the BatteryN screen. They cover the readout built from the "data" and
 * "config" stores, the handler messages that refresh it, the level colour bands, the RAM-clearing
 * worker, the style and icon dialogs, the notification toggle, the Wi-Fi and Bluetooth toggles,
 * and what happens on destroy. open() sets the shared controller and screen fields; close() runs
 * after every test, puts back the uncaught-exception handler and takes down a screen the test left
 * alive. Helpers idle the main looper after each action so that posted work finishes before
 * assertions. imageOf and setServiceRunning are static so other test classes can reuse them.
 */
package vn.elrovik.battery.widget.BatteryN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import vn.elrovik.battery.widget.R;
import vn.elrovik.battery.widget.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class BatteryNTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow is used to inject memory info, process lists and running services, which the
     * screen is expected to read.
     */
    private final ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    private ActivityController<BatteryN> controller;
    private BatteryN screen;
    /**
     * Filled by the handler installed in watchOtherThreads(); tests that start background work
     * expect it to stay empty.
     */
    private final List<Throwable> crashes = new ArrayList<>();
    /**
     * Captured before any test changes it, so close() can put it back and a test's handler cannot
     * leak into later tests in the same JVM.
     */
    private final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
    private BatteryN open() {
        // setup() takes the activity through create, start and resume, so the screen is fully
        // drawn before a test reads its views.
        controller = Robolectric.buildActivity(BatteryN.class).setup();
        return screen = controller.get();
    }

    /** Keeps what the app's own threads throw, which on a device would crash the app. */
    private void watchOtherThreads() {
        // The default handler only sees exceptions from threads without their own handler, such as
        // an app worker thread, so those throws are recorded instead of killing the test run
        // silently.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
    }

    @After
    public void close() {
        Thread.setDefaultUncaughtExceptionHandler(systemHandler);
        // Some tests destroy the screen themselves; only a screen that is not yet destroyed is
        // taken down here.
        if (screen != null && !screen.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void store(String key, int value) {
        PrefsHelper.putInt(app, "data", key, value);
    }

    private void setNotificationPref(boolean on) {
        PrefsHelper.putBoolean(app, "config", "battery_notification_enabled", on);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static int imageOf(View view) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so images can be
        // compared directly with R.drawable values.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private int image(int id) {
        return imageOf(screen.findViewById(id));
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private void send(Handler handler, int what) {
        // Posting and then idling makes handleMessage run on the main looper before the call
        // returns.
        handler.sendEmptyMessage(what);
        ShadowLooper.idleMainLooper();
    }

    private GridView openGrid(int button, int grid) {
        click(button);
        // The click has just opened the dialog, so it is the latest one and contains the grid.
        return (GridView) ShadowDialog.getLatestDialog().findViewById(grid);
    }

    private void pick(GridView grid, int position) {
        // A null view is passed; position and id are both given the same index.
        grid.performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    private Notification posted() {
        // Returns null once nothing is posted under id 2000, which is how the tests check that a
        // notification was cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2000);
    }

    private Intent nextStartedService() {
        // Each call removes and returns the oldest recorded start, so earlier starts must be used
        // up or cleared first.
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Makes the ActivityManager report BatteryNService as running, so code that checks this before
     * stopping the service goes ahead and stops it.
     */
    public static void setServiceRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(RuntimeEnvironment.getApplication(), BatteryNService.class);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        services.add(info);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    @Test
    public void mainScreenStartsServiceAndShowsRamAndToggles() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1500 MB in bytes; the screen is expected to divide by 1024 twice and show "Free 1500
        // MB".
        memory.availMem = 1500L * 1024 * 1024;
        shadowOf(activityManager).setMemoryInfo(memory);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        setNotificationPref(true);
        long totalKb;
        try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // Reads the same first line of /proc/meminfo the screen is expected to use and strips
            // every non-digit, so "MemTotal: 16318908 kB" becomes 16318908.
            totalKb = Long.parseLong(meminfo.readLine().replaceAll("[^0-9]", ""));
        }
        // Converts kB to MB and rounds half up; for example 8000000 kB is 7812.5, which gives
        // 7813.
        long totalMb = Math.round(totalKb / 1024.0);

        open();

        assertEquals(BatteryNService.class.getName(), nextStartedService().getComponent().getClassName());
        assertEquals("Total " + totalMb + " MB", text(R.id.txt_ram_total));
        assertEquals("Free 1500 MB", text(R.id.txt_ram_free));
        ProgressBar ram = (ProgressBar) screen.findViewById(R.id.progress_ram);
        assertEquals(totalMb, ram.getMax());
        // The bar shows used memory: the total minus the 1500 MB free, out of a maximum equal to
        // the total.
        assertEquals(totalMb - 1500, ram.getProgress());
        assertTrue(screen.wifiToggle.isChecked());
        assertFalse(screen.bluetoothToggle.isChecked());
        assertTrue(((ToggleButton) screen.findViewById(R.id.btnNoti)).isChecked());
    }

    @Test
    public void readoutShowsStoredBatteryStateAndFollowsMessages() {
        store("bettery_level", 42);
        store("bettery_plug", 1);
        store("battery_status", 2);
        store("battery_temperature", 315);
        store("battery_voltage", 4123);
        PrefsHelper.putInt(app, "config", "battery_image_type", 3);
        PrefsHelper.putInt(app, "config", "battery_icon_type", 2);

        open();

        // Image type 3 maps to thu4.
        assertEquals(R.drawable.thu4, image(R.id.img_back_activity));
        assertEquals("42%", text(R.id.txt_level));
        // Plug value 1 is BatteryManager's AC constant, shown as the AC image and label; status 2
        // is charging.
        assertEquals(R.drawable.plug_ac, image(R.id.img_plug));
        assertEquals("AC", text(R.id.txt_battery_tech));
        assertEquals("Charging", text(R.id.txt_battery_status));
        // The temperature is stored in tenths of a degree, so 315 gives 31.50 ℃, and 31.5 * 9 / 5
        // + 32 gives 88.70 ℉.
        assertEquals("31.50 ℃", text(R.id.txt_centigrade));
        assertEquals("88.70 ℉", text(R.id.txt_fahrenheit));
        // The voltage is stored in millivolts, so 4123 becomes 4.123 V.
        assertEquals("4.123 V", text(R.id.txt_voltmeter));
        // Icon type 2 selects the s03 family, and level 42 picks s03_42.
        assertEquals(R.drawable.s03_42, image(R.id.img_notification));

        // 401 is the timer's refresh of the stored state
        store("bettery_plug", 2);
        store("battery_status", 5);
        send(screen.updateHandler, 401);
        assertEquals(R.drawable.plug_usb, image(R.id.img_plug));
        assertEquals("USB", text(R.id.txt_battery_tech));
        assertEquals("Full", text(R.id.txt_battery_status));

        // 100 comes from the service on a level change, 110 closes the screen
        store("bettery_level", 43);
        send(BatteryN.controlHandler, 100);
        assertEquals("43%", text(R.id.txt_level));
        send(BatteryN.controlHandler, 110);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void levelBandsAndOutOfRangeLevels() {
        store("bettery_level", 25);
        open();
        // Each band includes its upper edge: 25 still uses the below_25 look, and 26 already uses
        // below_50.
        Band[] bands = {
                new Band(25, R.drawable.round_button_below_25, R.color.white),
                new Band(26, R.drawable.round_button_below_50, R.color.black),
                new Band(75, R.drawable.round_button_below_75, R.color.black),
                new Band(76, R.drawable.round_button_below_100, R.color.white),
        };
        for (Band band : bands) {
            store("bettery_level", band.level);
            send(BatteryN.controlHandler, 100);
            assertEquals(band.level + "%", text(R.id.txt_level));
            View category = screen.findViewById(R.id.ly_cat);
            assertEquals(band.background, shadowOf(category.getBackground()).getCreatedFromResId());
            assertEquals(app.getResources().getColor(band.color), ((TextView) screen.findViewById(R.id.txt_level)).getCurrentTextColor());
        }
        // Levels outside 1 to 100 are not shown; the readout keeps 76, the last level shown by the
        // loop above.
        for (int level : new int[] {0, 101}) {
            store("bettery_level", level);
            send(BatteryN.controlHandler, 100);
            assertEquals("76%", text(R.id.txt_level));
        }
    }

    /**
     * One row of the band table: a level and the background and text colour resources expected for
     * it.
     */
    private static class Band {
        final int level, background, color;

        Band(int level, int background, int color) {
            this.level = level;
            this.background = background;
            this.color = color;
        }
    }

    @Test
    public void unknownPlugAndStatusShowBatteryAndDischarging() {
        store("bettery_plug", 4);
        store("battery_status", 3);
        PrefsHelper.putString(app, "data", "battery_technology", "Li-ion");
        open();
        // Plug value 4 is neither 1 nor 2, so the battery image is shown and the label falls back
        // to the stored technology string.
        assertEquals(R.drawable.plug_battery, image(R.id.img_plug));
        assertEquals("Li-ion", text(R.id.txt_battery_tech));
        assertEquals("Discharging", text(R.id.txt_battery_status));
    }

    /**
     * A process with pid 0 and no package list; only its name and importance matter to the screen.
     */
    private static ActivityManager.RunningAppProcessInfo process(String name, int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, 0, null);
        info.importance = importance;
        return info;
    }

    @Test
    public void clearRamRestartsBackgroundProcessesOffTheSkipList() throws Exception {
        int background = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // Only com.example.cached and com.example.empty count toward the expected 2. The visible
        // process ranks above background importance, and the other four background entries,
        // including the app's own process, are expected to be skipped.
        processes.add(process("com.example.cached", background));
        processes.add(process("com.android.settings", background));
        processes.add(process("com.example.mtp", background));
        processes.add(process("com.facebook.katana", background));
        processes.add(process(app.getApplicationInfo().processName, background));
        processes.add(process("com.example.visible", ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE));
        processes.add(process("com.example.empty", ActivityManager.RunningAppProcessInfo.IMPORTANCE_EMPTY));
        shadowOf(activityManager).setProcesses(processes);
        open();

        click(R.id.btn_clear_ram);
        // Clearing runs on a worker thread, so this waits up to 100 × 50 ms for its toast, idling
        // the looper each time so the worker's posted result can run.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("2 processes cleared", ShadowToast.getTextOfLatestToast());
        // The shadow remembers only the last package passed to killBackgroundProcesses, so
        // com.example.empty was handled last.
        assertEquals("com.example.empty", shadowOf(activityManager).getBackgroundPackage());

        // The worker may finish after the screen is gone.
        watchOtherThreads();
        controller.pause().stop().destroy();
        // The view still exists after destroy, so the click starts another worker whose result
        // arrives with no live screen.
        click(R.id.btn_clear_ram);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Joins every worker with this thread name, so any exception it throws has reached the
            // handler before the check below.
            if (thread.getName().equals("Process Killer")) thread.join();
        }
        assertTrue(crashes.isEmpty());
    }

    @Test
    public void widgetStyleDialogStoresPickAndRedraws() {
        store("bettery_level", 60);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // A placed widget is needed so the test can see that a pick redraws widgets as well as the
        // screen.
        int widgetId = shadowOf(widgets).createWidget(BatteryWidget1x1.class, R.layout.battery_widget1x1_test);
        open();

        GridView grid = openGrid(R.id.btn_wiget_change, R.id.gridview_widget);
        assertEquals(16, grid.getAdapter().getCount());
        assertEquals(R.drawable.thu1, grid.getAdapter().getItem(0));
        assertEquals(R.drawable.thu16, grid.getAdapter().getItem(15));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Position 5 is stored as image type 5, which gives thu6 on both the screen and the
        // widget.
        pick(grid, 5);

        assertFalse(dialog.isShowing());
        assertEquals(5, PrefsHelper.getInt(app, "config", "battery_image_type"));
        assertEquals(R.drawable.thu6, image(R.id.img_back_activity));
        assertEquals(R.drawable.thu6, imageOf(shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.img_back_widget)));

        // ly_cat opens the same grid; its negative button closes the dialog and leaves the stored
        // type unchanged.
        openGrid(R.id.ly_cat, R.id.gridview_widget);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(5, PrefsHelper.getInt(app, "config", "battery_image_type"));
    }

    @Test
    public void notificationIconDialogRefreshesPreviewOrNotification() {
        store("bettery_level", 42);
        open();
        GridView grid = openGrid(R.id.btn_noti_change, R.id.gridview_noti);
        assertEquals(10, grid.getAdapter().getCount());
        pick(grid, 4);
        assertEquals(4, PrefsHelper.getInt(app, "config", "battery_icon_type"));
        // Type 4 gives s05_42 in the preview; with the notification pref unset, nothing is posted.
        assertEquals(R.drawable.s05_42, image(R.id.img_notification));
        assertNull(posted());

        setNotificationPref(true);
        pick(openGrid(R.id.btn_noti_change, R.id.gridview_noti), 6);
        // With the pref on, the same pick also reposts notification 2000, here with type 6's
        // s07_42.
        assertEquals(R.drawable.s07_42, posted().icon);
        assertEquals(R.drawable.s07_42, image(R.id.img_notification));
    }

    @Test
    public void notificationToggleToastsWithoutReadingThenPostsAndCancels() {
        open();
        // Clears the start made by open(), so the next lookup sees only the start caused by the
        // toggle.
        shadowOf(app).clearStartedServices();
        click(R.id.btnNoti);
        assertTrue(PrefsHelper.getBoolean(app, "config", "battery_notification_enabled"));
        assertEquals(BatteryNService.class.getName(), nextStartedService().getComponent().getClassName());
        // The level key is still unset (0), so turning the toggle on shows a toast instead of
        // posting.
        assertEquals("No battery reading yet", ShadowToast.getTextOfLatestToast());
        assertNull(posted());

        // This turns the toggle off; storing a level and clicking again turns it on with a reading
        // available.
        click(R.id.btnNoti);
        store("bettery_level", 42);
        click(R.id.btnNoti);
        Notification notification = posted();
        assertEquals(R.drawable.s01_42, notification.icon);
        assertEquals("Battery N", shadowOf(notification).getContentTitle().toString());
        assertEquals("Battery level 42%", shadowOf(notification).getContentText().toString());

        click(R.id.btnNoti);
        assertFalse(PrefsHelper.getBoolean(app, "config", "battery_notification_enabled"));
        assertNull(posted());

        // The system still shows the icon that an earlier process of the app posted.
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(2000, notification);
        setNotificationPref(true);
        controller.pause().stop().destroy();
        open();
        click(R.id.btnNoti);
        // Turning the toggle off cancels id 2000 whether or not this screen instance posted it.
        assertNull(posted());
    }

    @Test
    public void wifiToggleSwitchesWifiAndFollowsStateBroadcasts() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        open();

        click(R.id.btnWifi);
        assertTrue(wifi.isWifiEnabled());
        // The toggle stays disabled until a state broadcast reports a settled state.
        assertFalse(screen.wifiToggle.isEnabled());

        Intent state = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        broadcast(state.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
        // ENABLING is expected to show a waiting dialog, which ENABLED later dismisses.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        broadcast(state.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertTrue(screen.wifiToggle.isChecked());
        assertTrue(screen.wifiToggle.isEnabled());
        assertFalse(wait.isShowing());

        broadcast(state.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertFalse(screen.wifiToggle.isChecked());
        // Wi-Fi reads off afterwards, so unchecking the toggle from the broadcast also reaches
        // WifiManager.
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void bluetoothToggleSwitchesAdapterAndFollowsStateBroadcasts() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        open();

        click(R.id.btnBlueTooth);
        assertTrue(adapter.isEnabled());

        Intent state = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        broadcast(state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        assertTrue(screen.bluetoothToggle.isChecked());
        broadcast(state.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertFalse(screen.bluetoothToggle.isChecked());
        // Bluetooth reads off afterwards, so the toggle change made by the receiver also reaches
        // the adapter.
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void leavingUnregistersReceiversAndStopsServiceOnlyWhenNothingNeedsIt() throws Exception {
        // Without this, the screen would see no running service and have nothing to stop.
        setServiceRunning();
        open();
        controller.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)));
        // With no notification pref and no widget, destroy is expected to stop the service.
        assertEquals(BatteryNService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        setNotificationPref(true);
        open();
        controller.pause().stop().destroy();
        // The earlier stop was already taken at the check above, so null here means this destroy
        // stopped nothing.
        assertNull(shadowOf(app).getNextStoppedService());

        setNotificationPref(false);
        // The widget keeps the service needed even with the notification pref off.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(BatteryWidget1x1.class, R.layout.battery_widget1x1_test);
        open();
        controller.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStoppedService());

        // A level change while the screen is in the background restarts its refresh timer.
        watchOtherThreads();
        open();
        controller.pause().stop();
        // Message 100 arrives after stop, while the screen is in the background, and restarts its
        // refresh timer.
        send(BatteryN.controlHandler, 100);
        controller.destroy();
        // Waits long enough for the restarted timer to fire after destroy; any exception it throws
        // would be recorded in crashes.
        Thread.sleep(3500);
        assertTrue(crashes.isEmpty());
    }
}
