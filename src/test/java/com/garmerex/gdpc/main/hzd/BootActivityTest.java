/*
 * Tests the launch through BootActivity for new and returning users, with the alerts server down,
 * and with a content update waiting at the content server. Each test drives AppRun's launch, which
 * follows the activities the app starts. It then checks the screen the launch ends on, the
 * accounts the alerts server holds, the stored user and preferences, or the content settings.
 */
package com.garmerex.gdpc.main.hzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.preference.PreferenceManager;

import com.garmerex.alerts.model.User;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.main.hzd.setup.SetupActivity;
import com.garmerex.standin.StandInServer;
import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.UiSettings;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BootActivityTest
{
	@Rule
	public final AppRun run = new AppRun();

	@Test
	public void aNewUsersLaunchCreatesTheAccountAtTheStandInAndReachesTheMainScreen() throws Exception
	{
		assertEquals(MainActivity.class, run.launch().getClass());

		String id = UserManager.getInstance().getUser().getId();
		assertTrue(run.alerts.users.containsKey(id));
		assertEquals(id, PreferenceManager.getDefaultSharedPreferences(run.app).getString("user_id", null));
		// Loads the user again from storage, so a matching id shows the account was saved and not
		// only held in memory.
		UserManager.getInstance().initialise(run.app);
		assertEquals("the account is stored", id, UserManager.getInstance().getUser().getId());
	}

	@Test
	public void withTheAlertsServerDownTheLaunchGoesToSetup() throws Exception
	{
		// Registered for the alerts host after AppRun's own handler, so every alerts request in
		// this test is answered with 503.
		StandInServer.register("alerts.example", exchange -> StandInServer.send(exchange, 503, "text/plain", "down"));

		assertEquals(SetupActivity.class, run.launch().getClass());
		// No account could be made, so the user has an empty id and setup is not marked complete.
		assertEquals("", UserManager.getInstance().getUser().getId());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(run.app).getBoolean("completed_startup", false));
	}

	@Test
	public void anAccountRequestStartedWhileBootIsFinishingShowsNoDialogAndStillCreatesTheAccount() throws Exception
	{
		run.returningUser(AppRun.place("London", 51.5, -0.12));
		// A returning user's BootActivity is already finishing once set up; the account request is
		// then started on it by hand.
		BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		assertTrue(boot.isFinishing());

		boot.createAndCheckInitialAccount();
		// Two accounts: the returning user's and the one this request creates.
		run.await("the new account", () -> run.alerts.users.size() == 2);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aReturningUserReachesTheMainScreenWithoutANewAccount() throws Exception
	{
		User user = run.returningUser(AppRun.place("London", 51.5, -0.12));

		assertEquals(MainActivity.class, run.launch().getClass());
		// Still only the returning user's account, so the launch made none.
		assertEquals(1, run.alerts.users.size());
		assertEquals(user.getId(), UserManager.getInstance().getUser().getId());
		assertEquals(1, UserManager.getInstance().getUser().getLocations().length);
	}

	@Test
	public void aContentUpdateAtLaunchIsStoredAndTheAppIsRebuiltFromIt() throws Exception
	{
		File live = new File(run.content, "live");
		long timestamp = System.currentTimeMillis() / 1000;
		// The timestamp is in seconds, the same value getTimestamp must give back below.
		Files.writeString(new File(live, "manifest.json").toPath(), "{\"timestamp\": " + timestamp + "}");
		JsonObject app = asset("app.json");
		JsonObject page = new JsonObject();
		page.addProperty("src", "cache://pages/news.json");
		page.addProperty("type", "ListPage");
		// An extra ListPage added to the bundled app.json lets the await below tell the rebuilt
		// app from the bundled one.
		app.getAsJsonArray("map").add(page);
		Files.writeString(new File(live, "app.json").toPath(), app.toString());
		JsonObject language = asset("languages/gbr_en.json");
		language.addProperty("_ALERTS_NO_LOCATIONS_MESSAGE", "No places watched yet.");
		new File(live, "languages").mkdir();
		Files.writeString(new File(live, "languages/gbr_en.json").toPath(), language.toString());

		run.launch();
		run.await("the update", () -> UiSettings.getInstance().getApp().findPageDescriptor(Uri.parse("cache://pages/news.json")) != null);

		assertEquals(timestamp, ContentSettings.getInstance().getBundleBuilder().buildManifest(Uri.parse("cache://manifest.json")).getTimestamp());
		assertEquals("No places watched yet.", LocalisationHelper.localise("_ALERTS_NO_LOCATIONS_MESSAGE"));
	}

	/**
	 * Parses a bundled asset as a JSON object; try-with-resources closes the stream even when
	 * parsing fails.
	 */
	private JsonObject asset(String name) throws Exception
	{
		try (InputStream in = run.app.getAssets().open(name))
		{
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}
}
