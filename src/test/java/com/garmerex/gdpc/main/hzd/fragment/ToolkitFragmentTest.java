package com.garmerex.gdpc.main.hzd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.garmerex.gdpc.lib.manager.ToolkitManager;
import com.garmerex.gdpc.main.hzd.AppRun;
import com.garmerex.gdpc.main.hzd.ShadowPlaces;
import com.garmerex.gdpc.main.hzd.ImSafeActivity;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.ToolkitActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The toolkit (torch, alarm) and "I'm safe", opened from the main screen's drawer
 */
@RunWith(RobolectricTestRunner.class)
public class ToolkitFragmentTest
{
	/**
	 * The rule supplies the app context, launches screens, runs the looper, and with next returns
	 * the activity just started.
	 */
	@Rule
	public final AppRun run = new AppRun();

	private Activity openToolkit() throws Exception
	{
		// Robolectric plays no sound: it is told the bundled alarm sound's length
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + run.app.getPackageName() + "/" + R.raw.alarm),
			new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Drawer item to toolkit, with the looper run so the start is queued before run.next reads
		// it.
		run.launch().findViewById(R.id.nav_toolkit).performClick();
		run.idle();
		assertEquals(ToolkitActivity.class, run.next().getClass());
		// run.activity holds the screen that run.next just returned.
		return run.activity;
	}

	private List<Notification> notifications()
	{
		// Only notifications still posted are returned, so cancelled ones drop out of the count.
		return shadowOf((NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Robolectric's camera keeps one set of parameters for each camera
	 */
	private static String flashMode()
	{
		return Camera.open().getParameters().getFlashMode();
	}

	@Test
	public void theTorchGoesOnThenOff() throws Exception
	{
		Activity toolkit = openToolkit();
		CompoundButton torch = toolkit.findViewById(R.id.flashlight);

		// Tapping the container toggles the torch. While it is on, the flash is in torch mode and
		// one notification is posted, and the second tap clears both.
		toolkit.findViewById(R.id.flashlight_container).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		assertTrue(torch.isChecked());
		assertEquals(1, notifications().size());

		toolkit.findViewById(R.id.flashlight_container).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		assertFalse(torch.isChecked());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void theAlarmsAndTheStrobesNotificationsStopThemAndUntickTheirSwitches() throws Exception
	{
		Activity toolkit = openToolkit();

		toolkit.findViewById(R.id.alarm_container).performClick();
		assertTrue(ToolkitManager.getInstance().getAlarm().isPlaying());
		assertEquals("Alarm", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

		// Sending the notification's PendingIntent and idling runs its handler, which stops the
		// alarm, cancels the notification and unticks the switch.
		notifications().get(0).contentIntent.send();
		run.idle();
		assertFalse(ToolkitManager.getInstance().getAlarm().isPlaying());
		assertTrue(notifications().isEmpty());
		assertFalse(((CompoundButton) toolkit.findViewById(R.id.alarm)).isChecked());

		// A light's notification takes the other branch: it stops the strobe and leaves the light off
		toolkit.findViewById(R.id.strobe_container).performClick();
		// The strobe starts the same way, and its notification is the only one once the alarm's
		// was cancelled.
		assertTrue(ToolkitManager.getInstance().isStrobeOn());
		notifications().get(0).contentIntent.send();
		run.idle();
		assertFalse(ToolkitManager.getInstance().isStrobeOn());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		assertTrue(notifications().isEmpty());
		assertFalse(((CompoundButton) toolkit.findViewById(R.id.strobe)).isChecked());
	}

	private static final ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.ShareActivity");

	/**
	 * Installs a text-sharing app and turns location services on or off
	 */
	private ShadowLocationManager installChat(boolean locationServices) throws Exception
	{
		// ACTION_SEND with the default category and text/plain is the filter that implicit share
		// intents resolve against.
		IntentFilter sharesText = new IntentFilter(Intent.ACTION_SEND);
		sharesText.addCategory(Intent.CATEGORY_DEFAULT);
		sharesText.addDataType("text/plain");
		shadowOf(run.app.getPackageManager()).addActivityIfNotPresent(chat);
		shadowOf(run.app.getPackageManager()).addIntentFilterForActivity(chat, sharesText);
		ShadowLocationManager locations = shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE));
		// Both providers follow the flag, so with false the screen has no source for a fix.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, locationServices);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationServices);
		return locations;
	}

	/**
	 * Opens "I'm safe" from the toolkit with a text-sharing app installed and location services on or off, types
	 * the message and sends it with that app; returns the text it was sent
	 */
	private String sendImSafe(String message, boolean locationServices) throws Exception
	{
		ShadowLocationManager locations = installChat(locationServices);

		openToolkit().findViewById(R.id.imsafe_container).performClick();
		assertEquals(ImSafeActivity.class, run.next().getClass());
		ViewGroup apps = run.activity.findViewById(R.id.app_container);
		// Exactly one row, because the chat activity is the only one registered for sharing text.
		assertEquals(1, apps.getChildCount());
		assertEquals(chat.getClassName(), ((TextView) apps.getChildAt(0).findViewById(R.id.title)).getText().toString());

		((EditText) run.activity.findViewById(R.id.message)).setText(message);
		// The app row is tapped before any fix exists. The simulated fix comes afterwards, so the
		// screen must be waiting on a location when it arrives.
		apps.getChildAt(0).performClick();
		if (locationServices)
		{
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			// The same coordinates as the Address the first test adds, so the geocoding lookup can
			// find that address.
			fix.setLatitude(51.5034);
			fix.setLongitude(-0.1276);
			fix.setTime(System.currentTimeMillis());
			locations.simulateLocation(fix);
		}
		// Idling runs the location lookup, the geocoding and the start of the share intent.
		run.idle();

		Intent sent = shadowOf(run.app).getNextStartedActivity();
		assertEquals(chat, sent.getComponent());
		return sent.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void imSafeSendsTheMessageWithTheAddressOfTheLocation() throws Exception
	{
		// The expected text is the message, ". ", the address lines joined with ", ", and the
		// suffix. Here that makes "Safe at home" + ". " + "10 Downing Street, London" + " (Sent
		// from the Hazards app)".
		Address home = AppRun.place("London", 51.5034, -0.1276);
		home.setAddressLine(0, "10 Downing Street");
		home.setAddressLine(1, "London");
		ShadowPlaces.places.add(home);

		assertEquals("Safe at home. 10 Downing Street, London (Sent from the Hazards app)", sendImSafe("Safe at home", true));
	}

	@Test
	public void imSafeWithLocationServicesOffSendsTheDefaultTextWithoutALocation() throws Exception
	{
		assertEquals("I'm safe (Sent from the Hazards app)", sendImSafe("", false));
		assertEquals("Your location could not be found, the message is sent without it", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void imSafeLeftWhileTheLocationIsSoughtSendsNothing() throws Exception
	{
		installChat(true);
		// The screen is built directly, with no drawer, because only the lookup's fate after
		// destruction is tested.
		ActivityController<ImSafeActivity> screen = Robolectric.buildActivity(ImSafeActivity.class).setup();
		((ViewGroup) screen.get().findViewById(R.id.app_container)).getChildAt(0).performClick();
		// The row tap starts the location lookup, and the screen is torn down before any fix
		// arrives.
		screen.pause().stop().destroy();

		// No fix comes, and the lookup gives up after its retry
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// Nothing may be started on behalf of a destroyed screen.
		assertNull(shadowOf(run.app).getNextStartedActivity());
	}
}
