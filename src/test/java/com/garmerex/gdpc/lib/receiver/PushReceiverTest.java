/*
 * Tests, through AppRun's full launch, that push registration sends the device's token to the
 * alerts, crowdsourcing and content servers, and how alert and crowd pushes become notifications
 * and the screens they open. Each test launches and waits for the crowdsourcing incidents before
 * any push arrives. Pushes are broadcast as intents with string extras and then run to idle. The
 * servers' side of each step is read back from their handlers' recorded users, devices, tokens and
 * reports. Steps that need the device's location use feedLocation, so the app's location requests
 * get a fix.
 */
package com.garmerex.gdpc.lib.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.garmerex.crowdsourcing.Crowdsourcing;
import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.main.hzd.AlertDetailsActivity;
import com.garmerex.gdpc.main.hzd.AppRun;
import com.garmerex.gdpc.main.hzd.MainActivity;
import com.garmerex.gdpc.main.hzd.MainApplication;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.crowdsourcing.CrowdsourcingResponseActivity;
import com.garmerex.gdpc.main.hzd.crowdsourcing.CrowdsourcingSubmissionActivity;
import com.garmerex.standin.CrowdsourcingHandler;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Push registration and the pushes the app handles, from the app's start
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest
{
	@Rule
	public final AppRun run = new AppRun();

	/**
	 * Launches the app and waits until its first registration has fetched the crowdsourcing configuration
	 */
	private void launch() throws Exception
	{
		run.launch();
		run.await("the incidents task", () -> Crowdsourcing.getIncidentData(run.app) != null);
	}

	/**
	 * Delivers a push as the push service broadcasts it
	 */
	private void push(String... extras) throws Exception
	{
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Extras come in name/value pairs, so push("type", "alert") adds one extra, type=alert; an
		// odd count throws ArrayIndexOutOfBoundsException at the last name.
		for (int index = 0; index < extras.length; index += 2)
		{
			intent.putExtra(extras[index], extras[index + 1]);
		}
		// The broadcast only queues delivery; idle() then runs the main looper and any service the
		// receiver starts, so a test can check notifications as soon as push returns.
		run.app.sendBroadcast(intent);
		run.idle();
	}

	/**
	 * Gives the location to each request for the device's location
	 */
	public static void feedLocation(Context app, double latitude, double longitude)
	{
		// One fix is made per provider, so a request on either GPS or network gets it; the tests
		// also call this inside await conditions so that requests made later get a fix too.
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
		{
			Location location = new Location(provider);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		}
	}

	/**
	 * Bodies the crowdsourcing server has received at exactly that path, in the order of the
	 * handler's report list, so get(0) is the first one.
	 */
	private List<JsonObject> reports(String path)
	{
		List<JsonObject> bodies = new ArrayList<>();
		for (CrowdsourcingHandler.Report report : run.crowdsourcing.reports)
		{
			if (report.path().equals(path)) bodies.add(report.body());
		}
		return bodies;
	}

	/**
	 * The push token of the user's device at the alerts stand-in
	 */
	private String alertsToken(String userId)
	{
		// Reads the token of that user's first device; throws if the alerts server holds no such
		// user.
		return run.alerts.users.get(userId).getAsJsonArray("devices").get(0).getAsJsonObject().get("token").getAsString();
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private NotificationManager notifications()
	{
		return (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void registrationReachesBothServersAndStartsTheCrowdsourcingTasks() throws Exception
	{
		launch();
		String token = PreferenceManager.getDefaultSharedPreferences(run.app).getString("push_id", null);
		String userId = UserManager.getInstance().getUser().getId();

		JsonObject device = run.crowdsourcing.devices.values().iterator().next();
		assertEquals(token, device.get("pushToken").getAsString());
		assertEquals(token, alertsToken(userId));
		run.await("the token at the content server", () -> !run.contentServer.tokens.isEmpty());
		// Compared as text, so the field order of the body matters as well as its values.
		assertEquals("{\"appId\":\"YOUR_APP_ID\",\"token\":\"" + token + "\",\"idiom\":\"android\"}", run.contentServer.tokens.get(0).toString());
		assertEquals("Flood", Crowdsourcing.getIncidentData(run.app).getIncidents().get(0).getName().get("en"));

		feedLocation(run.app, 51.5, -0.12);
		run.await("the location report", () -> !reports("devices/me/location").isEmpty());
		// GeoJSON puts longitude first: latitude 51.5, longitude -0.12 becomes [-0.12,51.5].
		assertEquals("[-0.12,51.5]", reports("devices/me/location").get(0).getAsJsonObject("geometry").get("coordinates").toString());
		// Once the registration's tasks have all had a fix and reported, the periodic report comes again when its
		// period of eight hours has passed
		run.settle(1000);
		feedLocation(run.app, 51.5, -0.12);
		run.settle(1000);
		// Counts the reports so far, so that after eight hours of looper time a new one can be
		// told apart.
		int sent = reports("devices/me/location").size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(8));
		run.await("the next location report", () ->
		{
			feedLocation(run.app, 51.5, -0.12);
			return reports("devices/me/location").size() > sent;
		});

		// The push service hands the app a new token
		((PushReceiver) MainApplication.getMessageSettings().getMessageReceiver()).registerCallback("token-2");
		// The new token goes on to the alerts server in place of the device's earlier token, and
		// the stored user's device follows.
		run.await("the devices update", () -> "token-2".equals(alertsToken(userId)));
		assertEquals("token-2", UserManager.getInstance().getUser().getDevices()[0].getToken());
	}

	@Test
	public void anAlertPushNotifiesAndOpensTheFetchedAlert() throws Exception
	{
		launch();

		push("type", "alert", "message", "Flood warning for London", "id", "flood-thames", "sound", "default");

		Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals("Hazards", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Flood warning for London", notification.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(run.app.getSharedPreferences("pref_alerts", Context.MODE_PRIVATE).getBoolean("pref_reload_data", false));
		notification.contentIntent.send();
		Activity details = run.next();
		assertEquals(AlertDetailsActivity.class, details.getClass());
		// The description differs from the push message, so it can only come from the alert
		// fetched by its id.
		run.await("the alert", () -> text(details, R.id.description).equals("Flood warning on the Thames"));
	}

	@Test
	public void aCrowdPushAnsweredYesPostsTheReactionAndThanks() throws Exception
	{
		launch();

		// Without its event id a crowd push is ill-formed and shows nothing
		push("type", "crowd", "message", "Flooding reported near you");
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		push("type", "crowd", "message", "Flooding reported near you", "eventId", "event-42", "eventCode", "flood");

		// The crowd notification is posted under its tag with the message's hash as id, so two
		// crowd pushes with the same message share one id.
		Notification notification = shadowOf(notifications()).getNotification(PushReceiver.CROWD_NOTIFICATION_TAG, "Flooding reported near you".hashCode());
		assertEquals("Yes", notification.actions[0].title.toString());
		assertEquals("No", notification.actions[1].title.toString());
		notification.contentIntent.send();
		Activity question = run.next();
		assertEquals(CrowdsourcingResponseActivity.class, question.getClass());
		assertEquals("Flooding reported near you", text(question, R.id.title));
		assertEquals("Is there flooding where you are?", text(question, R.id.description));

		question.findViewById(R.id.yes_button).performClick();
		Activity thanks = run.next();
		assertEquals(CrowdsourcingSubmissionActivity.class, thanks.getClass());
		// The reaction carries the device's location, so a fix is fed after Yes before the report
		// is awaited.
		feedLocation(run.app, 51.5, -0.12);
		run.await("the reaction", () -> !reports("events/event-42/response").isEmpty());
		JsonObject reaction = reports("events/event-42/response").get(0);
		assertEquals("{\"type\":\"Boolean\",\"value\":true}", reaction.get("data").toString());
		assertEquals("[-0.12,51.5]", reaction.getAsJsonObject("location").getAsJsonObject("geometry").get("coordinates").toString());
		assertEquals("Your flood report has been received.", text(thanks, R.id.body));

		List<String> sent = new ArrayList<>();
		// Each analytics hit is flattened to "screen: category action label"; a missing key prints
		// as null, as in the first expected entry, which has no screen.
		for (Map<String, String> hit : AnalyticsHelper.getTracker().getSent())
		{
			sent.add(hit.get("screen") + ": " + hit.get("category") + " " + hit.get("action") + " " + hit.get("label"));
		}
		assertTrue(sent.toString(), sent.contains("null: Crowdsourcing Notification received Flooding reported near you"));
		assertTrue(sent.toString(), sent.contains("Crowdsourcing Response: null null null"));
		assertTrue(sent.toString(), sent.contains("Crowdsourcing Submission: Crowdsourcing Submit true"));

		thanks.findViewById(R.id.view_button).performClick();
		// The view button leads to two activity starts; the first is shown and passed over, and
		// the second is the main screen opened at the hub page.
		run.next();
		Activity main = run.next();
		assertEquals(MainActivity.class, main.getClass());
		assertEquals("app://native/pages/hub", main.getIntent().getStringExtra(MainActivity.EXTRA_SELECTED_PAGE_SRC));
	}
}
