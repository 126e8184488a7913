/*
 * Tests two settings that take effect at the next start: a language picked from the downloaded
 * ones, and developer mode once its token is entered. Each test starts with run.returningUser at
 * Manila and writes content files under run.content. It then launches and reaches SettingsActivity
 * from a drawer item. run.nextStart gives the main activity of the following start, whose views
 * are checked. choose taps a preference's row by finding that preference in the screen's root
 * adapter.
 */
package com.garmerex.gdpc.main.hzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.TextView;

import com.garmerex.storm.ContentSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
	@Rule
	public final AppRun run = new AppRun();

	@Test
	public void aLanguageChosenFromTheDownloadedOnesIsTheAppsAtTheNextStart() throws Exception
	{
		run.returningUser(AppRun.place("Manila", 14.6, 121.0));
		File languages = new File(run.content, "live/languages");
		languages.mkdir();
		// The live manifest's timestamp is the current time in whole seconds.
		Files.writeString(new File(run.content, "live/manifest.json").toPath(), "{\"timestamp\": " + System.currentTimeMillis() / 1000 + "}");
		Files.copy(run.app.getAssets().open("languages/gbr_en.json"), new File(languages, "gbr_en.json").toPath());
		Files.writeString(new File(languages, "fra_fr.json").toPath(), "{\"_NAVIGATION_SETTINGS\": \"Paramètres\"}");
		run.launch();
		// Waits until the app has copied the French pack into its own files directory.
		run.await("the languages", () -> new File(run.app.getFilesDir(), "languages/fra_fr.json").exists());

		run.activity.findViewById(R.id.nav_language).performClick();
		assertEquals(SettingsActivity.class, run.next().getClass());
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The two choices are the English and French packs written above.
		assertEquals(2, choices.getCount());
		for (int position = 0; position < choices.getCount(); position++)
		{
			// Items are matched by their shown name, so the click goes to whichever position holds
			// "français".
			if (choices.getItemAtPosition(position).equals("français"))
			{
				shadowOf(choices).performItemClick(position);
			}
		}
		run.idle();
		assertEquals("fra_fr", PreferenceManager.getDefaultSharedPreferences(run.app).getString("locale", null));
		AlarmManager alarms = (AlarmManager) run.app.getSystemService(Context.ALARM_SERVICE);
		// The next scheduled alarm's PendingIntent must start BootActivity. This is read through
		// shadows of the AlarmManager and the PendingIntent.
		assertEquals(BootActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

		Activity main = run.nextStart();
		assertEquals("Paramètres", ((TextView) main.findViewById(R.id.nav_settings)).getText().toString());
		assertEquals("Language", ((TextView) main.findViewById(R.id.nav_language)).getText().toString());
	}

	@Test
	public void developerModeWithItsTokenGetsTheTestContentAtTheNextStart() throws Exception
	{
		run.returningUser(AppRun.place("Manila", 14.6, 121.0));
		Files.writeString(new File(run.content, "test/manifest.json").toPath(), "{\"timestamp\": 1600000001}");
		run.launch().findViewById(R.id.nav_settings).performClick();
		// The settings fragment is found by its "current_fragment" tag.
		PreferenceFragment settings = (PreferenceFragment) run.next().getFragmentManager().findFragmentByTag("current_fragment");

		EditTextPreference token = (EditTextPreference) settings.findPreference("developer_token");
		// Tapping the token row opens its dialog. The token is typed and confirmed before the
		// developer_mode row is tapped.
		choose(settings, "developer_token");
		token.getEditText().setText(AppRun.DEVELOPER_TOKEN);
		((AlertDialog) token.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		choose(settings, "developer_mode");
		assertTrue(PreferenceManager.getDefaultSharedPreferences(run.app).getBoolean("developer_mode", false));

		Activity main = run.nextStart();
		// The next start fetches the test content, and this waits for its manifest in the files
		// directory.
		run.await("the test content", () -> new File(run.app.getFilesDir(), "manifest.json").exists());
		assertEquals(1600000001, ContentSettings.getInstance().getBundleBuilder().buildManifest(Uri.parse("cache://manifest.json")).getTimestamp());
		// The toolbar is expected to carry this exact colour after a developer-mode start.
		assertEquals(0xFF76C84D, ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
	}

	/**
	 * Taps the preference's row
	 */
	private void choose(PreferenceFragment settings, String key)
	{
		PreferenceScreen screen = settings.getPreferenceScreen();
		for (int position = 0; position < screen.getRootAdapter().getCount(); position++)
		{
			// Compared by identity with findPreference, so only that preference's row is clicked.
			// onItemClick gets null views and id 0, and PreferenceScreen picks the row by
			// position.
			if (screen.getRootAdapter().getItem(position) == settings.findPreference(key))
			{
				screen.onItemClick(null, null, position, 0);
			}
		}
		// Lets any dialog or preference change settle before the caller continues.
		run.idle();
	}
}
