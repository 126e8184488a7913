/*
 * Drives incident reporting through the app's screens under Robolectric, with AppRun launching
 * activities, idling the main looper and collecting what the crowdsourcing handler received. The
 * first test goes from the main screen's report button through the incident list, the confirmation
 * screen and the thanks screen, then checks the posted events and the way back. The second test
 * checks what is returned when the stored incidents file is cut short.
 */
package com.garmerex.gdpc.main.hzd.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garmerex.crowdsourcing.Crowdsourcing;
import com.garmerex.crowdsourcing.model.incident.IncidentData;
import com.garmerex.gdpc.lib.receiver.PushReceiverTest;
import com.garmerex.gdpc.main.hzd.AppRun;
import com.garmerex.gdpc.main.hzd.MainActivity;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.main.hzd.report.helper.IncidentHelper;
import com.garmerex.gdpc.main.hzd.report.helper.LocalisedStringHelper;
import com.garmerex.standin.CrowdsourcingHandler;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Incident reporting from the hazard map's report button, from the app's start
 */
@RunWith(RobolectricTestRunner.class)
public class ReportIncidentsActivityTest
{
	@Rule
	public final AppRun run = new AppRun();

	/**
	 * The events the crowdsourcing stand-in was sent: path, incident and text
	 */
	private List<String> events()
	{
		// Only reports whose path starts with events/ are kept, each as path, eventId and text,
		// for example events/user flood null. The text is printed with JsonElement.toString, so a
		// string keeps its quotes and a missing text prints null. Sorting makes the result
		// independent of the order in which the events were posted.
		List<String> events = new ArrayList<>();
		for (CrowdsourcingHandler.Report report : run.crowdsourcing.reports)
		{
			JsonObject properties = report.path().startsWith("events/") ? report.body().getAsJsonObject("properties") : null;
			if (properties != null) events.add(report.path() + " " + properties.get("eventId").getAsString() + " " + properties.get("text"));
		}
		Collections.sort(events);
		return events;
	}

	@Test
	public void reportingTwoIncidentsPostsTwoEventsAndShowsTheGenericThanks() throws Exception
	{
		MainActivity main = (MainActivity) run.launch();
		// The incident list is built from the incidents data, so the test waits until that data
		// has loaded before opening the menu's second entry.
		run.await("the incidents task", () -> Crowdsourcing.getIncidentData(run.app) != null);
		((ViewGroup) main.findViewById(R.id.menu_container)).getChildAt(1).performClick();
		run.idle();

		main.findViewById(R.id.report_button).performClick();
		Activity incidents = run.next();
		assertEquals(ReportIncidentsActivity.class, incidents.getClass());
		ViewGroup list = (ViewGroup) incidents.findViewById(R.id.report_incident_list);
		Button report = (Button) incidents.findViewById(R.id.report_incident_button);
		assertEquals("Other", ((TextView) list.getChildAt(1).findViewById(R.id.incident_checkbox)).getText().toString());
		list.getChildAt(1).findViewById(R.id.incident_checkbox).performClick();
		// Checking Other before any free text is typed leaves the report button disabled. Only
		// after the text is typed and the first row is also checked does the button offer two
		// incidents.
		assertFalse(report.isEnabled());
		((EditText) list.getChildAt(1).findViewById(R.id.incident_free_text)).setText("Road blocked");
		list.getChildAt(0).findViewById(R.id.incident_checkbox).performClick();
		assertEquals("Report 2 incidents", report.getText().toString());

		report.performClick();
		Activity confirmation = run.next();
		// A location fix is fed so that the confirmation screen switches its location view from
		// the first child to the second.
		PushReceiverTest.feedLocation(run.app, 51.5, -0.12);
		run.idle();
		assertEquals(1, ((ViewFlipper) confirmation.findViewById(R.id.reported_incident_item_location_switcher)).getDisplayedChild());
		// Robolectric's geocoder knows no address here, so the fix is shown as it is
		assertEquals("51.5, -0.12", ((TextView) confirmation.findViewById(R.id.report_confirmation_location)).getText().toString());

		confirmation.findViewById(R.id.report_incident_confirmation_button).performClick();
		Activity thanks = run.next();
		assertEquals(ThanksForReportingActivity.class, thanks.getClass());
		PushReceiverTest.feedLocation(run.app, 51.5, -0.12);
		// The fix is fed again on the thanks screen, and the events are posted asynchronously, so
		// the test polls until both have arrived.
		run.await("the two events", () -> events().size() == 2);
		assertEquals("[events/text other \"Road blocked\", events/user flood null]", events().toString());
		assertEquals("Thank you for reporting incident(s) for your location.", ((TextView) thanks.findViewById(R.id.reported_thanks_title)).getText().toString());

		thanks.findViewById(R.id.reported_thanks_back_button).performClick();
		Intent back = shadowOf(run.app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// The back button restarts MainActivity with FLAG_ACTIVITY_CLEAR_TOP set, so the reporting
		// screens above it are dropped.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void aTruncatedIncidentsFileGivesTheBuiltInThanks() throws Exception
	{
		File incidents = new File(run.app.getFilesDir(), "data/incidents.json");
		incidents.getParentFile().mkdirs();
		// Writing an unterminated JSON array makes the stored file unparseable, yet the assertion
		// shows that the built-in thanks title is still returned.
		Files.write(incidents.toPath(), "{\"incidents\": [".getBytes());
		IncidentData data = IncidentHelper.getIncidentData(run.app);
		assertEquals("Thank you for reporting incident(s) for your location.", LocalisedStringHelper.getString(data.getGenerics().getThanksTitle()));
	}
}
