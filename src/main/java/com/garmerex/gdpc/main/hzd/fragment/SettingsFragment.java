/*
 * Builds the settings screen from R.xml.preferences, translates its titles and fills the language
 * list from the language files that are present. While resumed it listens for changes, and a
 * change to a key read at start schedules the launcher activity half a second ahead and ends the
 * process, so the app restarts with the new value. On first creation with "switching_language" it
 * clicks the language entry itself to open its choice dialog.
 */
package com.garmerex.gdpc.main.hzd.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.main.hzd.BootActivity;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.storm.ContentSettings;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The app's settings (R.xml.preferences). The language, the developer mode and its token are read
 * when the app starts, so changing one of them starts the app again. With the argument
 * "switching_language" the language choice opens at once.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Keys whose change restarts the app in onSharedPreferenceChanged; any other key is saved
     * without a restart.
     */
    private static final List<String> READ_AT_START = Arrays.asList("locale", "developer_mode", "developer_token");

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        localise(getPreferenceScreen());

        // The languages are the language files of the current content, named "<country>_<language>".
        String[] files = new File(ContentSettings.getInstance().getStoragePath() + "/languages/").list();
        // File.list() gives null when the downloaded languages folder is absent or unreadable; the
        // assets are used then, and an IOException leaves an empty list.
        if (files == null) {
            try {
                files = getActivity().getAssets().list("languages");
            } catch (IOException e) {
                files = new String[0];
            }
        }

        String[] codes = new String[files.length];
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            // Example: "gbr_en.json" gives the value "gbr_en"; the text after the first
            // underscore, "en", names the locale, shown in its own language as "English". A name
            // without an underscore is used whole, since indexOf gives -1 and the substring starts
            // at 0.
            codes[i] = files[i].replace(".json", "");
            Locale locale = new Locale(codes[i].substring(codes[i].indexOf('_') + 1));
            names[i] = locale.getDisplayLanguage(locale);
        }

        ListPreference language = (ListPreference) findPreference("locale");
        language.setEntryValues(codes);
        language.setEntries(names);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Only on first creation, so a re-created screen does not open the dialog again.
        if (savedInstanceState == null && getArguments() != null && getArguments().getBoolean("switching_language")) {
            PreferenceScreen screen = getPreferenceScreen();
            for (int position = 0; position < screen.getRootAdapter().getCount(); position++) {
                if (screen.getRootAdapter().getItem(position) == findPreference("locale")) {
                    // Clicking the screen at the item's adapter position opens the list
                    // preference's dialog, as a tap would.
                    screen.onItemClick(null, null, position, 0);
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered only while resumed, so changes made while this screen is paused do not
        // restart the app.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
    {
        if (READ_AT_START.contains(key)) {
            // The app is started again from its launcher activity once this process has ended.
            Context context = getActivity().getApplicationContext();
            // Starting from the application context needs NEW_TASK, and CLEAR_TASK drops the
            // screens of the old task.
            Intent boot = new Intent(context, BootActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // The alarm fires 500 ms from now in wall-clock time; FLAG_CANCEL_CURRENT replaces an
            // earlier pending restart with request code 0.
            alarms.set(AlarmManager.RTC, System.currentTimeMillis() + 500, PendingIntent.getActivity(context, 0, boot, PendingIntent.FLAG_CANCEL_CURRENT));
            preferences.edit().commit();
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * The titles in the XML are language keys; a dialog's title is its preference's.
     */
    private void localise(Preference preference)
    {
        if (preference.getTitle() != null) {
            preference.setTitle(LocalisationHelper.localise(preference.getTitle().toString()));
        }
        // Runs after the title is translated, so the dialog shows the translated title.
        if (preference instanceof DialogPreference) {
            ((DialogPreference) preference).setDialogTitle(preference.getTitle());
        }

        if (preference instanceof PreferenceGroup) {
            for (int i = 0; i < ((PreferenceGroup) preference).getPreferenceCount(); i++) {
                localise(((PreferenceGroup) preference).getPreference(i));
            }
        }
    }
}
