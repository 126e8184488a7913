package com.garmerex.gdpc.main.hzd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.garmerex.gdpc.main.hzd.BootActivity;
import com.garmerex.gdpc.main.hzd.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void switchingLanguageOffersTheContentsLanguagesAndStartsTheAppAgainInThePickedOne() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class).putExtra("switching_language", true)).setup();
        shadowOf(Looper.getMainLooper()).idle();

        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, languages.getCount());
        assertEquals("English", languages.getItemAtPosition(0));
        shadowOf(languages).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("gbr_en", PreferenceManager.getDefaultSharedPreferences(app).getString("locale", null));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent restart = shadowOf(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(BootActivity.class.getName(), restart.getComponent().getClassName());
    }
}
