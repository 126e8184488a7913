/*
 * Runs on launch. It records campaign data from the launching URI and clears cached content when
 * the bundled assets are at least as new as the cache. It then asks the update manager for a
 * bundle or for updates. After that it either registers a new user with the alerts API or goes
 * straight to startNext. startNext chooses the next screen, runs the one-off migrations that mark
 * themselves done in default shared preferences, and finishes this activity. The next screen is
 * SetupActivity until startup is marked complete and a user id exists.
 */
package com.garmerex.gdpc.main.hzd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.alerts.model.Device;
import com.garmerex.gdpc.controller.handler.UserResponseHandler;
import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.helper.MonitoredLocationHelper;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.lib.util.DeviceUtils;
import com.garmerex.gdpc.main.hzd.setup.SetupActivity;
import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.content.model.Manifest;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;

import java.io.File;

import net.callumtaylor.asynchttp.response.JsonResponseHandler;

/**
 * BootActivity
 *
 * <p>
 *     Handles migration of older users.
 *     Creates new user if none exists and automatically starts the correct activity once all
 *     migration actions have occurred
 * </p>
 */
public class BootActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getIntent() != null && getIntent().getData() != null) {
			AnalyticsHelper.getTracker().setCampaignParamsOnNextHit(getIntent().getData());
		}

		// Without a stored preference, developer mode falls back to BuildConfig.DEBUG.
		boolean developerMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("developer_mode", BuildConfig.DEBUG);
		Manifest manifest = ContentSettings.getInstance().getBundleBuilder().buildManifest(Uri.parse("cache://manifest.json"));
		// The timestamp is read before checkMigration, which may delete the cached manifest.
		// checkForUpdates therefore gets the pre-clearing value, or 0 when no cached manifest
		// existed.
		long lastUpdate = 0;
		if (manifest != null)
		{
			lastUpdate = manifest.getTimestamp();
		}

        // check if the application has been upgraded, and if so if the cache currently is in need of update
        checkMigration(this);

        // if in developer mode, check for new bundle when first launching the app, otherwise check for any updates since last launch
        if (developerMode && !ContentSettings.getInstance().getFileManager().fileExists(ContentSettings.getInstance().getStoragePath() + "/manifest.json"))
        {
            // Runs only in developer mode when no manifest is stored yet. Every other launch goes
            // through checkForUpdates with the cached timestamp.
            ContentSettings.getInstance().getUpdateManager().checkForBundle();
        } else
            ContentSettings.getInstance().getUpdateManager().checkForUpdates(lastUpdate);

		// An empty id means no account has been created on this device yet, so one is registered
		// first and startNext runs from its callback.
		if (TextUtils.isEmpty(UserManager.getInstance().getUser().getId()))
		{
			createAndCheckInitialAccount();
		}
		else
		{
            startNext();
		}
	}

	/**
	 * Check and migrate if needed
	 */
	public void checkMigration(Context context)
	{
		PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

		Manifest manifest = ContentSettings.getInstance().getBundleBuilder().buildManifest(Uri.parse("cache://manifest.json"));
		long lastUpdate = 0;
		if (manifest != null)
		{
			lastUpdate = manifest.getTimestamp();
		}

		Manifest assetManifest = ContentSettings.getInstance().getBundleBuilder().buildManifest(Uri.parse("assets://manifest.json"));
		long assetUpdateTime = 0;
		if (assetManifest != null)
		{
			assetUpdateTime = assetManifest.getTimestamp();
		}

		// clear the cached content when the bundled assets are at least as new
		if (assetUpdateTime >= lastUpdate)
		{
				clearCache();
		}
	}

    /**
     * Removes only the content folders and the two top-level JSON files under the storage path.
     * Deleting manifest.json makes the next launch read a cached timestamp of 0.
     */
    public void clearCache()
    {
        String path = ContentSettings.getInstance().getStoragePath();
        deleteRecursive(new File(path, "pages/"));
        deleteRecursive(new File(path, "content/"));
        deleteRecursive(new File(path, "languages/"));
        deleteRecursive(new File(path, "data/"));
        deleteRecursive(new File(path, "app.json"));
        deleteRecursive(new File(path, "manifest.json"));

    }

	public void deleteRecursive(File fileOrDirectory)
	{
		// Children are deleted first because File.delete cannot remove a non-empty directory.
		// listFiles returns null on an I/O error, so those contents are skipped.
		if (fileOrDirectory.isDirectory())
		{
			File[] files = fileOrDirectory.listFiles();
			if (files != null)
			{
				for (File child : files)
				{
					deleteRecursive(child);
				}
			}
		}

		// The boolean result is ignored. A path that does not exist, or a failed delete, passes
		// silently.
		fileOrDirectory.delete();
	}

	public void createAndCheckInitialAccount()
	{
		// Builds this device from the model name, app id, Android ID and the stored push token,
		// which is an empty string if none is saved. This device becomes the user's only device
		// before the account is created.
		Device device = new Device();
		device.setName(Build.MODEL);
		device.setSystem(ContentSettings.getInstance().getAppId());
		device.setIdentifier(DeviceUtils.getAndroidId(this));
		device.setToken(PreferenceManager.getDefaultSharedPreferences(this).getString("push_id", ""));
		UserManager.getInstance().getUser().setDevices(new Device[]{device});

		AlertsAPIManager.getInstance().createUser(UserManager.getInstance().getUser(), new UserResponseHandler()
		{
			private ProgressDialog progress;

			@Override
			public void onSend()
			{
				super.onSend();

				// The first send, while the activity is alive, creates the dialog. A later send
				// dismisses the existing dialog and shows it again. If the activity is already
				// finishing, nothing is shown.
				if (!BootActivity.this.isFinishing() && progress == null)
				{
					progress = new ProgressDialog(BootActivity.this);
					progress.setCancelable(false);
					progress.setCanceledOnTouchOutside(false);
					progress.setMessage(LocalisationHelper.localise("_SETUP_CREATION_PROCESSING"));
				}
				else if (progress != null)
				{
					progress.dismiss();
				}

				if (progress != null) progress.show();
			}

			@Override
			public void onFinish(boolean success)
			{
				super.onFinish(success);

				if (progress != null && progress.isShowing())
				{
					progress.dismiss();
				}

				// Only HTTP 200 saves the returned user and marks startup complete. Any other code
				// still calls startNext, which then routes to SetupActivity because
				// completed_startup stays false.
				if (getConnectionInfo().responseCode == 200)
				{
					UserManager.getInstance().setUser(getUser());
					UserManager.getInstance().save(BootActivity.this.getApplicationContext());
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BootActivity.this.getApplicationContext());
					// The id is also kept as a plain preference, separate from what UserManager
					// saves.
					prefs.edit().putString("user_id", getUser().getId()).apply();

					PreferenceManager.getDefaultSharedPreferences(BootActivity.this).edit().putBoolean("completed_startup", true).apply();
					BootActivity.this.startNext();
				}
				else
				{
					BootActivity.this.startNext();
				}
			}
		});
	}

	public void startNext()
	{
		Intent intent = new Intent(this, MainActivity.class);

		// The app's vector URI names the start page. A TabbedPageCollection opens in MainActivity
		// with the factory intent's extras plus the launching intent's extras. Any other page uses
		// the factory intent directly, which may be null.
		PageDescriptor page = UiSettings.getInstance().getApp().findPageDescriptor(Uri.parse(UiSettings.getInstance().getApp().getVector()));
		if (page != null && "TabbedPageCollection".equals(page.getType()))
		{
			Intent page_intent = UiSettings.getInstance().getIntentFactory().getIntentForPageUri(this, Uri.parse(UiSettings.getInstance().getApp().getVector()));
			if (page_intent != null && page_intent.getExtras() != null)
			{
				intent.putExtras(page_intent.getExtras());
			}

			intent.putExtras(getIntent());
		}
		else
		{
			intent = UiSettings.getInstance().getIntentFactory().getIntentForPageUri(this, Uri.parse(UiSettings.getInstance().getApp().getVector()));
		}

		// Both migrations start asynchronous API calls and do not wait for them. The next activity
		// starts, and this one finishes, while those calls may still be running.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("completed_startup", false) && !TextUtils.isEmpty(UserManager.getInstance().getUser().getId()))
		{
			migrate1_0_2();
			migrate2_4_1();
			// A null page intent starts nothing, but the activity still finishes below.
			if (intent != null) startActivity(intent);
		}
		else
		{
			Intent newIntent = new Intent(this, SetupActivity.class);
			startActivity(newIntent);
		}

		// Finishing in every branch keeps this activity out of the back stack.
		finish();
	}

	private void migrate2_4_1()
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean shouldMigrate = false;
		// The flag is set only after the server accepts the change. A failed call leaves it unset,
		// so the migration runs again on the next launch.
		if (!prefs.getBoolean("v2.4.1_migrate", false))
		{
			if (UserManager.getInstance().getUser() != null && UserManager.getInstance().getUser().getLocations() != null && UserManager.getInstance().getUser().getLocations().length > 0)
			{
				// The helper's boolean decides whether the locations are sent to the server. A
				// false result, or a user with no locations, marks the migration done at once.
				shouldMigrate = MonitoredLocationHelper.updateFeedsForLocations(UserManager.getInstance().getUser().getLocations());
			}
		}

		if (shouldMigrate)
		{
			AlertsAPIManager.getInstance().updateUserLocations(UserManager.getInstance().getUser(), new JsonResponseHandler()
			{
				@Override
				public void onSuccess()
				{
					UserManager.getInstance().save(BootActivity.this);
					prefs.edit().putBoolean("v2.4.1_migrate", true).apply();
				}
			});
		}
		else
		{
			prefs.edit().putBoolean("v2.4.1_migrate", true).apply();
		}
	}

	private void migrate1_0_2()
	{
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Runs only when the stored first device's identifier differs, ignoring case, from this
		// device's Android ID. If they match or no devices exist, the flag is never set, so this
		// check repeats on every launch.
		if (!prefs.getBoolean("v1.0.2_migrate", false))
		{
			if (UserManager.getInstance().getUser() != null && UserManager.getInstance().getUser().getDevices() != null && UserManager.getInstance().getUser().getDevices().length > 0)
			{
				String id = UserManager.getInstance().getUser().getDevices()[0].getIdentifier();
				String androidId = DeviceUtils.getAndroidId(this);
				if (!id.equalsIgnoreCase(androidId))
				{
					final Device device = new Device();
					device.setName(Build.MODEL);
					device.setSystem(ContentSettings.getInstance().getAppId());
					device.setIdentifier(DeviceUtils.getAndroidId(this));
					device.setToken(PreferenceManager.getDefaultSharedPreferences(this).getString("push_id", ""));
					// The first update registers the old and new devices together. The nested call
					// then replaces them with the new device alone, and only the second success
					// sets the flag.
					UserManager.getInstance().getUser().setDevices(new Device[]{UserManager.getInstance().getUser().getDevices()[0], device});

					AlertsAPIManager.getInstance().updateDevices(UserManager.getInstance().getUser(), new JsonResponseHandler()
					{
						@Override
						public void onSuccess()
						{
							UserManager.getInstance().save(BootActivity.this);
							UserManager.getInstance().getUser().setDevices(new Device[]{device});
							AlertsAPIManager.getInstance().updateDevices(UserManager.getInstance().getUser(), new JsonResponseHandler()
							{
								@Override
								public void onSuccess()
								{
									UserManager.getInstance().save(BootActivity.this);
									prefs.edit().putBoolean("v1.0.2_migrate", true).apply();
								}
							});
						}
					});
				}
			}
		}

	}
}
