/*
 * Shows battery and memory readings on one screen and offers switches for Wi-Fi, Bluetooth and a
 * battery notification, dialogs to pick the widget image and notification icon, and a button that
 * restarts background processes. Battery values are not read from the system here; they come from
 * the "data" preferences and are only displayed. onCreate binds views, then initSettings reads
 * settings, registers the Wi-Fi and Bluetooth state receivers and builds two handlers. onResume
 * starts a Timer whose task posts message 401 every 3 seconds, and updateHandler redraws the
 * battery info on the main thread. clearRam works on its own thread and reports back through
 * message 400. onPause and onDestroy cancel the timer, and onDestroy also unregisters the
 * receivers, clears both handlers and may stop the service.
 */
package vn.elrovik.battery.widget.BatteryN;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import analytics.tracker.core.AnalyticsTracker;
import vn.elrovik.battery.widget.R;
import vn.elrovik.battery.widget.notify.NotifyDialogBuilder;
import vn.elrovik.battery.widget.notify.WidgetDialogBuilder;
import vn.elrovik.battery.widget.util.BatteryNotifier;
import vn.elrovik.battery.widget.util.Logger;
import vn.elrovik.battery.widget.util.PrefsHelper;
import vn.elrovik.battery.widget.util.SystemUtil;

public class BatteryN extends Activity implements View.OnClickListener {

	private Button widgetChangeButton;
	private LinearLayout categoryLayout;
	private ImageView backImage;
	private TextView levelText;
	private Button notificationChangeButton;
	private LinearLayout kakaoLinkLayout;
	private ImageView plugImage;
	private TextView technologyText;
	private TextView statusText;
	private TextView centigradeText;
	private TextView fahrenheitText;
	private TextView voltmeterText;
	private Button clearRamButton;
	private TextView totalRamText;
	private ProgressBar ramProgressBar;
	private TextView freeRamText;
	private ImageView notificationImage;
	private LinearLayout manualLayout;
	private SeekBar brightnessSeekBar;
	private ToggleButton notificationToggle;
	/**
	 * wifiToggle is disabled while a Wi-Fi change is pending and enabled again only by
	 * hideWaitDialog.
	 */
	ToggleButton wifiToggle, bluetoothToggle;

	/**
	 * Created in initSettings on the main thread and set to null in onDestroy; 400 means a RAM
	 * clear has finished, 401 asks for a battery redraw.
	 */
	public Handler updateHandler;

	/**
	 * Index of the widget image set, read from battery_image_type and changed in showIconDialog;
	 * negative stored values become 0.
	 */
	protected int imageType;

	/**
	 * Total memory in MB from getTotalRam; 0 means it could not be read, and then updateRamInfo
	 * draws nothing.
	 */
	private long totalRam;

	private WifiStateReceiver wifiStateReceiver;
	private ProgressDialog progressDialog;

	WifiManager wifiManager;
	BluetoothAdapter bluetoothAdapter = null;

	/**
	 * Static, so a message posted to it reaches whichever instance ran initSettings last: 100
	 * re-runs onResume and 110 finishes the activity.
	 */
	protected static Handler controlHandler = null;
	private Dialog waitDialog = null;

	private void releaseContext(Context contextMain, Object object) {
	}

	/**
	 * Needs bindViews to have run first, because it writes to the progress bar, texts and toggles.
	 */
	private void initSettings() {

		imageType = PrefsHelper.getInt(this, "config", "battery_image_type");
		if (imageType < 0) {
			imageType = 0;
		}

		totalRam = getTotalRam();
		if (totalRam > 0) {
			// The bar's maximum is total MB, so its progress can be used MB.
			ramProgressBar.setMax((int)totalRam);
			totalRamText.setText("Total "+totalRam+" MB");
			updateRamInfo();
		}

		// The receiver objects are created only once, but each is registered again on every call.
		if (wifiStateReceiver == null) wifiStateReceiver = new WifiStateReceiver(this);
		registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));

		if (bluetoothStateReceiver == null) bluetoothStateReceiver = new BluetoothStateReceiver(this);
		registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		if (wifiManager == null) {
			wifiToggle.setEnabled(false);
		} else {
			// The state is set before the listener below is attached, so this setChecked does not
			// start a Wi-Fi change.
			if (wifiManager.isWifiEnabled()) {
				wifiToggle.setChecked(true);
			} else {
				wifiToggle.setChecked(false);
			}
		}
		wifiToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Logger.logDebug(this, "wifi change");
				// Disabled until hideWaitDialog runs, so the Wi-Fi state cannot be changed again
				// while a change is pending.
				wifiToggle.setEnabled(false);
				setWifiEnabled(isChecked);
			}
		});


		// With no adapter the toggle stays disabled, which keeps setBluetoothEnabled from running
		// on a null adapter.
		if(bluetoothAdapter == null){
			bluetoothToggle.setEnabled(false);
		}else {	
			if (bluetoothAdapter.isEnabled()) {
				bluetoothToggle.setChecked(true);
			} else {
				bluetoothToggle.setChecked(false);
			}
		}
		bluetoothToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Logger.logDebug(this, "bluetooth change");
				setBluetoothEnabled(isChecked);
			}
		});

		// As with Wi-Fi, the checked state is set before the listener is attached, so it does not
		// re-post the notification.
		boolean notiMode = PrefsHelper.getBoolean(this, "config", "battery_notification_enabled");
		notificationToggle.setChecked(notiMode);
		notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				setNotificationEnabled(isChecked);
			}
		});

		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 400:
					updateRamInfo();
					// msg.arg1 holds the count of processes restarted by clearRam.
					Toast.makeText(BatteryN.this, getString(R.string.toast_memory_clear,msg.arg1), Toast.LENGTH_LONG).show();
					break;
				case 401:
					updateBatteryInfo();
					break;
				}
			}
		};
		controlHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					onResume();
					break;
				case 110:
					finish();
					break;
				}
			}
		};
	}

	private void initLibrary(){

		AnalyticsTracker.newConfiguration(this)
		.setDefaultTracker(0).setTrackerMode(3).setmDispatchPeriod(2).setWarningAndInfoLog(true).setErrorLog(false).build();
		AnalyticsTracker.initialize(this);

	}	

	/**
	 * Looks up every view used later; it must come before initSettings and any update method.
	 */
	private void bindViews() {
		widgetChangeButton = findViewById(R.id.btn_wiget_change);
		categoryLayout = findViewById(R.id.ly_cat);
		backImage = findViewById(R.id.img_back_activity);
		levelText = findViewById(R.id.txt_level);
		notificationChangeButton = findViewById(R.id.btn_noti_change);
		kakaoLinkLayout = findViewById(R.id.btn_kakao_link);
		plugImage = findViewById(R.id.img_plug);
		technologyText = findViewById(R.id.txt_battery_tech);
		statusText = findViewById(R.id.txt_battery_status);
		centigradeText = findViewById(R.id.txt_centigrade);
		fahrenheitText = findViewById(R.id.txt_fahrenheit);
		voltmeterText = findViewById(R.id.txt_voltmeter);
		clearRamButton = findViewById(R.id.btn_clear_ram);
		totalRamText = findViewById(R.id.txt_ram_total);
		ramProgressBar = findViewById(R.id.progress_ram);
		freeRamText = findViewById(R.id.txt_ram_free);
		notificationImage = findViewById(R.id.img_notification);
		manualLayout = findViewById(R.id.ly_manual);
		brightnessSeekBar = findViewById(R.id.seek_bright);
		notificationToggle = findViewById(R.id.btnNoti);
		wifiToggle = findViewById(R.id.btnWifi);
		bluetoothToggle = findViewById(R.id.btnBlueTooth);

		widgetChangeButton.setOnClickListener(this);
		notificationChangeButton.setOnClickListener(this);
		clearRamButton.setOnClickListener(this);
		// Tapping the level area opens the same image dialog as the widget button.
		categoryLayout.setOnClickListener(this);
	}

	/**
	 * Redraws RAM, plug type, status, temperature and voltage from stored values; called at
	 * startup and on each message 401.
	 */
	final void updateBatteryInfo() {
		updateRamInfo();

		// The key is spelled "bettery_plug", and whatever writes these values must use the same
		// spelling.
		int plugged = PrefsHelper.getInt(this, "data", "bettery_plug");
		int status = PrefsHelper.getInt(this, "data", "battery_status");
		String technology = PrefsHelper.getString(this, "data", "battery_technology");
		int temperature = PrefsHelper.getInt(this, "data", "battery_temperature");
		int voltage = PrefsHelper.getInt(this, "data", "battery_voltage");

		// AC and USB show their artwork and put the plug type in the technology field. Any other
		// value, including a missing key, shows the battery icon and the stored technology string.
		switch (plugged) {
		case BatteryManager.BATTERY_PLUGGED_AC:
			plugImage.setImageResource(R.drawable.plug_ac);
			technologyText.setText("AC");
			break;

		case BatteryManager.BATTERY_PLUGGED_USB:
			plugImage.setImageResource(R.drawable.plug_usb);
			technologyText.setText("USB");
			break;

		default:
			plugImage.setImageResource(R.drawable.plug_battery);
			technologyText.setText(technology);
			break;
		}

		// Only charging and full have their own texts; every other status shows the discharging
		// text.
		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
			statusText.setText(getString(R.string.status_charging));
			break;

		case BatteryManager.BATTERY_STATUS_FULL:
			statusText.setText(getString(R.string.status_full));
			break;

		default:
			statusText.setText(getString(R.string.status_wasting));
			break;
		}

		// The stored temperature is in tenths of a degree: 305 gives 30.5 ℃.
		Float ct = ((float) temperature) / 10;
		// Same as ct*1.8+32; for 30.5 this gives (30.5+40)*1.8-40 = 86.9 ℉.
		Float fh = (float) ((ct +40)*1.8 -40);
		centigradeText.setText(String.format("%.2f ℃", ct));
		fahrenheitText.setText(String.format("%.2f ℉", fh));

		// The stored voltage is in millivolts: 4123 gives "4.123 V".
		voltmeterText.setText(String.format("%.3f V", ((float) voltage) / 1000));
	}

	/**
	 * Shows used memory on the bar and free memory in the text, in MB.
	 */
	final void updateRamInfo() {
		long freeRam = getAvailableRam();
		if(totalRam <= 0){
			return;
		}
		// Used MB: with total 3800 and free 1250, progress is 2550.
		int progress = (int) (totalRam- freeRam);
		// Because free equals total minus progress, an unchanged progress means the free text is
		// also current, so both updates can be skipped.
		if(ramProgressBar.getProgress() == progress){
			return;
		}
		ramProgressBar.setProgress(progress);
		Logger.logDebug(this,"update Memory  total : "+totalRam+" / free : "+freeRam);
		freeRamText.setText("Free "+freeRam+" MB");
	}

	/**
	 * paddingLeft of 0 means the padding has not been captured yet; when the real left padding is
	 * 0, all four are read again on each call.
	 */
	int paddingLeft = 0;
	int paddingTop, paddingRight, paddingBottom;
	/**
	 * Redraws the level image, percentage, colored background and notification icon preview; it
	 * runs only from onResume and the notification dialog, not from the 3-second timer.
	 */
	final void updateBatteryLevel(){
		
		int level = PrefsHelper.getInt(BatteryN.this, "data", "bettery_level");
		// A level outside 1..100, such as a missing or unread value, leaves the previous display
		// in place.
		if (level <= 0 || level > 100) {
			return;
		}

		backImage.setImageResource(BatteryNotifier.getThumbnailRes(level, imageType));

		levelText.setText(level + "%");

		// remember the original padding once; setBackgroundResource resets it
		if (paddingLeft == 0){
			paddingLeft= categoryLayout.getPaddingLeft();
			paddingTop= categoryLayout.getPaddingTop();
			paddingRight = categoryLayout.getPaddingRight();
			paddingBottom = categoryLayout.getPaddingBottom();
		}
		// Bands are 1–25 and 76–100 with white text, and 26–50 and 51–75 with black text; after
		// the check above, the last branch always matches.
		if(level <= 25){
			categoryLayout.setBackgroundResource(R.drawable.round_button_below_25);
			levelText.setTextColor(getResources().getColor(R.color.white));
		}else if(level <= 50){
			categoryLayout.setBackgroundResource(R.drawable.round_button_below_50);
			levelText.setTextColor(getResources().getColor(R.color.black));
		}else if(level <= 75){
			categoryLayout.setBackgroundResource(R.drawable.round_button_below_75);
			levelText.setTextColor(getResources().getColor(R.color.black));
		}else if(level <= 100){
			categoryLayout.setBackgroundResource(R.drawable.round_button_below_100);
			levelText.setTextColor(getResources().getColor(R.color.white));		
		}
		// Puts back the padding captured above, since the new background can replace it.
		categoryLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		int iconType = PrefsHelper.getInt(BatteryN.this, "config", "battery_icon_type");
		if (iconType < 0) {
			iconType = 0;
		}
		notificationImage.setImageResource(BatteryNotifier.getBatteryIconRes(iconType, level));
	}

	private void onClearRamClick() {
		clearRam();
	}

	private void showNotificationDialog() {
		// The clicked position becomes battery_icon_type; with the notification on, the
		// notification is re-posted with the new icon and onResume redraws the screen, otherwise
		// only the preview is redrawn.
		new NotifyDialogBuilder(this).withAdapter(new BatteryImageAdapter(this), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PrefsHelper.putInt(BatteryN.this, "config", "battery_icon_type", position);
				if (PrefsHelper.getBoolean(BatteryN.this, "config", "battery_notification_enabled")) {
					int level = PrefsHelper.getInt(BatteryN.this, "data", "bettery_level");
					// 2000 is the notification id, also used by setNotificationEnabled to show and
					// hide it.
					BatteryNotifier.showNotification(BatteryN.this, 2000, level);
					onResume();
				}else
				{
					updateBatteryLevel();
				}
			}
		}).create().show();
	}

	private void showIconDialog() {
		// The clicked position becomes imageType and is saved; the widgets are refreshed, and
		// onResume redraws the level image with the new set.
		new WidgetDialogBuilder(this).withAdapter(new IconListener(this), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				imageType = position;
				PrefsHelper.putInt(BatteryN.this, "config", "battery_image_type", imageType);
				BatteryNotifier.refreshWidgets(BatteryN.this);
				onResume();
			}
		}).create().show();
	}

	protected void showWaitDialog() {
		// The dialog is built on first use and then reused on later calls.
		if (waitDialog == null) {
			waitDialog = new Dialog(BatteryN.this, R.style.dialog);
			View view = View.inflate(BatteryN.this, R.layout.wait_layout, null);
			waitDialog.setContentView(view);
			waitDialog.setCancelable(false);
			waitDialog.setCanceledOnTouchOutside(true);
		}
		waitDialog.show();
	}

	/**
	 * enable and disable only start the change; the new state arrives as ACTION_STATE_CHANGED
	 * broadcasts, which the receiver registered in initSettings listens for.
	 */
	public void setBluetoothEnabled(boolean isChecked) {
		if (isChecked) {
			bluetoothAdapter.enable();
		} else {
			bluetoothAdapter.disable();
		}
	}

	protected void hideWaitDialog() {
		// Re-enables the Wi-Fi toggle even when no wait dialog was ever shown.
		wifiToggle.setEnabled(true);
		if (waitDialog != null) {
			waitDialog.cancel();
		}	
	}

	BluetoothStateReceiver bluetoothStateReceiver;

	public void setNotificationEnabled(boolean isChecked) {
		Logger.logDebug(this, "controlNoti : " + isChecked);
		// The flag is saved first, so showNotificationDialog and onDestroy read the new value.
		PrefsHelper.putBoolean(this, "config", "battery_notification_enabled", isChecked);
		if (!isChecked) {
			BatteryNotifier.hideNotification(BatteryN.this, 2000);
		} else {
			BatteryNotifier.toggleService(BatteryN.this, true);
			int level = PrefsHelper.getInt(this, "data", "bettery_level");
			// A level below 1 means no battery reading has been stored yet, so a toast is shown
			// instead of a notification.
			if (level < 1) {
				Toast.makeText(BatteryN.this,
						getString(R.string.toast_no_read_battery_info), Toast.LENGTH_LONG).show();
			} else {
				BatteryNotifier.showNotification(BatteryN.this, 2000, level);
			}

		}
	}

	Timer refreshTimer;
	public void clearRam() {
		Logger.logDebug(this, "clearRam");
		// Runs on a worker thread, so the process list is read and restarted off the main thread;
		// the result returns through updateHandler.
		Thread thread = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				int count = 0;
				String ownProcessName = getApplicationInfo().processName; 
				List<ActivityManager.RunningAppProcessInfo> listInfoProcesses = activityManager
						.getRunningAppProcesses();
				for (ActivityManager.RunningAppProcessInfo processInfo : listInfoProcesses) {
					// Importance values grow as a process becomes less important, so this picks
					// processes at background importance or lower.
					if (processInfo.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND){
						// Processes whose names contain any of these substrings are left alone and
						// are not counted.
						if( processInfo.processName.contains("launcher") 
								|| processInfo.processName.contains("com.zang") 
								|| processInfo.processName.contains("mtp")
								|| processInfo.processName.contains("com.android.settings")
								|| processInfo.processName.contains("com.facebook.katana")
								||processInfo.processName.contains("mtp")
								|| processInfo.processName.contains("Mtp")){

						}else{
							
							// The app's own process is never restarted.
							if(processInfo.processName.equals(ownProcessName)) continue;
							Logger.logDebug(this, "process "+processInfo.processName+"  "+processInfo.importance);

							activityManager.restartPackage( processInfo.processName);
							count++;
						}
					}
				}
				Message msg= new Message();
				msg.what = 400;
				msg.arg1 = count;
				// onDestroy clears updateHandler when the screen is left before this ends.
				Handler handler = updateHandler;
				if (handler != null) handler.sendMessage(msg);
				System.gc();
			}
		},"Process Killer");
		thread.start();
	}

	public void setWifiEnabled(boolean isChecked) {

		Logger.logDebug(this, "controlWifi : " + isChecked);

		wifiManager.setWifiEnabled(isChecked);
	}

	/**
	 * Available memory in MB, rounded to the nearest whole number: 1,310,720,000 bytes is 1250.0
	 * MB, and adding 0.5 before truncating gives 1250.
	 */
	public long getAvailableRam() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		return (long) (mi.availMem / 1024.0f / 1024.0f + 0.5f);
	}

	/**
	 * Reads the first line of /proc/meminfo, for example "MemTotal:  3891200 kB": the part after
	 * the colon is trimmed, the last three characters " kB" are cut, and 3891200 kB / 1024 gives
	 * 3800 MB.
	 */
	public long getTotalRam() {
		String path = "/proc/meminfo";
		String firstLine = "";
		long totalRam = 0;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path));
			firstLine = br.readLine().split(":")[1].trim();
			totalRam = Long.parseLong(firstLine.substring(0,
					firstLine.length() - 3));
			Logger.logDebug(this, "total memory : " + totalRam);
			if (br != null) {
				br.close();
			}
			return (long) (totalRam / 1024.0f + 0.5f);
		} catch (IOException ex) {
			// Only IOException is caught; the 0 returned then makes initSettings skip the RAM
			// display.
			ex.printStackTrace();
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		// The buttons and the level area are told apart by identity, and any other view is
		// ignored.
		if (v == widgetChangeButton || v == categoryLayout) {
			showIconDialog();
		} else if (v == notificationChangeButton) {
			showNotificationDialog();
		}else if (v == clearRamButton) {
			onClearRamClick();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// The service is started before the views are built; onDestroy decides whether to stop it
		// again.
		BatteryNotifier.toggleService(this, true);
		
		bindViews();
		initSettings();
		// Runs after initSettings so that totalRam is known when RAM is drawn.
		updateBatteryInfo();
		initLibrary();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.logDebug(this, "onDestroy");
		if (wifiStateReceiver != null){
			unregisterReceiver(wifiStateReceiver);
			wifiStateReceiver = null;
		}
		if (bluetoothStateReceiver != null){
			unregisterReceiver(bluetoothStateReceiver);
			bluetoothStateReceiver = null;
		}

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// The service keeps running while a 1x1 widget exists or the notification is on.
		if((SystemUtil.countWidgets(this, BatteryWidget1x1.class) < 1) && 
				!PrefsHelper.getBoolean(this, "config", "battery_notification_enabled") ){	
			BatteryNotifier.toggleService(BatteryN.this, false);
		}
		// controlHandler 100 may have restarted the timer after onPause.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
		// With updateHandler null, a clearRam thread that finishes later posts nothing.
		updateHandler = null;
		controlHandler = null;
		
		releaseContext(this, null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the 3-second refresh while the screen is not in the foreground.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.logDebug(this, "onResume");
		// Cancelling the old timer first keeps repeated onResume calls from dialogs or
		// controlHandler from leaving several timers running.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshTimer = new Timer();
		TimerTask refreshTask = new TimerTask() {
			@Override
			public void run() {
				// onPause sets refreshTimer to null, so a task run that is already under way after
				// that posts nothing.
				if (refreshTimer != null) {
					// The task runs on the Timer's thread, so it only posts 401 and lets
					// updateHandler change the views on the main thread.
					updateHandler.sendEmptyMessage(401);
				}
			}
		};
		
		updateBatteryLevel();
		// The first run has no delay, so the screen is redrawn right away and then every 3000 ms.
		refreshTimer.schedule(refreshTask, 0, 3000);
	}
}
