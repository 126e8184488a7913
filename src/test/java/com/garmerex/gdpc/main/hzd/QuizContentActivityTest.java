/*
 * Tests the bundled floods quiz reached from the Prepare tab. openPrepare launches the app through
 * the AppRun rule, taps the third tab and keeps the first visible ListView in prepare. progress
 * and takeQuiz read that list by child position, so openPrepare must run before either. takeQuiz
 * taps the quiz row and answers on the activity the tap started. The tests then check the result
 * fragment, the floods badge, the progress text and the rating dialog shown after repeated wins.
 */
package com.garmerex.gdpc.main.hzd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garmerex.gdpc.main.hzd.fragment.CustomStormQuizLoseFragment;
import com.garmerex.gdpc.main.hzd.fragment.CustomStormQuizWinFragment;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The bundled floods quiz, opened from its link on the Prepare tab
 */
@RunWith(RobolectricTestRunner.class)
public class QuizContentActivityTest
{
	/**
	 * Each test gets a fresh AppRun, whose app, launch, idle and next calls drive the app.
	 */
	@Rule
	public final AppRun run = new AppRun();

	/**
	 * Set only by openPrepare. It stays null until then, so progress and takeQuiz would throw a
	 * NullPointerException.
	 */
	private ListView prepare;

	/**
	 * Launches the app and shows the Prepare tab from the drawer
	 */
	private void openPrepare() throws Exception
	{
		Activity main = run.launch();
		// The tab strip is taken as the first child of nav_toolkit's parent, so this breaks if the
		// drawer layout moves it. Child index 2 is the third tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.nav_toolkit).getParent()).getChildAt(0);
		tabs.getChildAt(2).performClick();
		// Lets the tab switch finish before the list is searched for.
		run.idle();
		// A null text matches any ListView, so the first visible one in depth-first order over the
		// whole decor view is kept.
		prepare = find(ListView.class, null, main.getWindow().getDecorView());
	}

	/**
	 * The first view shown of that type (with that text, unless null) in the view
	 */
	private static <T extends View> T find(Class<T> type, String text, View view)
	{
		// Checks the view before its children (pre-order). When text is given the view is cast to
		// TextView, so type must be TextView or a subclass, or a ClassCastException follows.
		if (type.isInstance(view) && view.isShown() && (text == null || text.equals(((TextView) view).getText().toString())))
		{
			return type.cast(view);
		}
		// The instanceof test is in the loop condition, so a leaf view runs no iterations and
		// falls through to null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			T found = find(type, text, ((ViewGroup) view).getChildAt(i));
			// The first match in child order wins, and later matches are never looked at.
			if (found != null) return found;
		}
		return null;
	}

	private static <T extends View> T find(Class<T> type, String text, Activity activity)
	{
		// Only the content frame is searched, not the rest of the decor view.
		return find(type, text, activity.findViewById(android.R.id.content));
	}

	private String progress()
	{
		// The fourth laid-out row holds the progress text, for example "0/1" before any win.
		// getChildAt counts only rows on screen.
		return ((TextView) prepare.getChildAt(3)).getText().toString();
	}

	/**
	 * Opens the quiz from its link and answers it, right or wrong, with Next then Finish; returns the result
	 */
	private QuizContentActivity takeQuiz(boolean right) throws Exception
	{
		// The second row is the quiz link.
		prepare.getChildAt(1).performClick();
		run.idle();
		QuizContentActivity quiz = (QuizContentActivity) run.next();
		if (right)
		{
			// The right answer is this box checked and the slider at 3. The wrong path leaves both
			// as they start.
			find(CheckBox.class, "Turn around and find another way", quiz).performClick();
			find(SeekBar.class, null, quiz).setProgress(3);
		}
		find(Button.class, "Next", quiz).performClick();
		find(Button.class, "Finish", quiz).performClick();
		// Lets the result fragment, badge and any dialog settle before the quiz is returned.
		run.idle();
		return quiz;
	}

	@Test
	public void aWonQuizEarnsItsBadgeAndTheProgressReadsOneOfOne() throws Exception
	{
		openPrepare();
		assertEquals("0/1", progress());

		QuizContentActivity quiz = takeQuiz(true);
		// The fragment at index 0 is the result screen shown after Finish.
		assertTrue(quiz.getSupportFragmentManager().getFragments().get(0) instanceof CustomStormQuizWinFragment);
		assertTrue(BadgeManager.getInstance().getBadgeById("floods").hasAchieved(run.app));
		// The same prepare list is read again, so its row must have refreshed after the quiz
		// returned.
		assertEquals("1/1", progress());
	}

	@Test
	public void aLostQuizOffersARetakeThatReopensTheSameQuiz() throws Exception
	{
		openPrepare();
		QuizContentActivity quiz = takeQuiz(false);
		assertTrue(quiz.getSupportFragmentManager().getFragments().get(0) instanceof CustomStormQuizLoseFragment);
		assertFalse(BadgeManager.getInstance().getBadgeById("floods").hasAchieved(run.app));

		find(Button.class, "Try again", quiz).performClick();
		// Try again finishes this quiz and starts a new one with the same uri and title.
		assertTrue(quiz.isFinishing());
		QuizContentActivity again = (QuizContentActivity) run.next();
		assertEquals("cache://pages/quiz_floods.json", again.getIntent().getStringExtra("stormui.uri"));
		assertEquals("Floods quiz", again.getTitle().toString());
	}

	@Test
	public void theThirdWinAsksToRateTheApp() throws Exception
	{
		openPrepare();
		takeQuiz(true);
		// Taken after the first win, so the second win must add no dialog and only the third shows
		// "Rate Hazards".
		int dialogs = ShadowDialog.getShownDialogs().size();
		takeQuiz(true);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		takeQuiz(true);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Rate Hazards", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void withNoStoreAppTheRateButtonOpensNothing() throws Exception
	{
		// With a stored count of 2, this single win is the third one, as in the three-win test.
		PreferenceManager.getDefaultSharedPreferences(run.app).edit().putInt("rate_this_app", 2).commit();
		openPrepare();
		takeQuiz(true);
		// Makes startActivity throw ActivityNotFoundException when no activity resolves the
		// intent, so the rate button's intent finds nothing to open.
		shadowOf(run.app).checkActivities(true);

		AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.idle();
		// The dialog must still close, and the test passes only if the click did not throw.
		assertFalse(rate.isShowing());
	}
}
