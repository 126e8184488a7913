/*
 * Extends the storm UI intent factory so that certain pages, URIs and descriptors open the app's
 * own activities and fragments. Each override first asks the parent for its intent. It then picks
 * a replacement class from the page type, a fixed URI string or the model class the view resolver
 * gives. With that class it either rebuilds the parent's intent and carries over its extras, or
 * builds a new intent when the parent returned null. No state is kept between calls; the
 * UiSettings singleton supplies the link handler, view resolvers, view builder and text processor.
 */
package com.garmerex.gdpc.lib.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.main.hzd.ContentActivity;
import com.garmerex.gdpc.main.hzd.QuizContentActivity;
import com.garmerex.gdpc.main.hzd.SettingsActivity;
import com.garmerex.gdpc.main.hzd.fragment.AlertListFragment;
import com.garmerex.gdpc.main.hzd.fragment.ContentFragment;
import com.garmerex.gdpc.main.hzd.fragment.CustomStormQuizLoseFragment;
import com.garmerex.gdpc.main.hzd.fragment.CustomStormQuizWinFragment;
import com.garmerex.gdpc.main.hzd.fragment.MapHolderFragment;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.activity.StormWebActivity;
import com.garmerex.storm.ui.activity.VideoPlayerActivity;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.fragment.StormFragment;
import com.garmerex.storm.ui.lib.resolver.ViewResolver;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;
import com.garmerex.storm.ui.model.descriptor.VideoPageDescriptor;
import com.garmerex.storm.ui.model.descriptor.WebPageDescriptor;
import com.garmerex.storm.ui.model.page.GridPage;
import com.garmerex.storm.ui.model.page.ListPage;
import com.garmerex.storm.ui.model.page.Page;
import com.garmerex.storm.ui.model.page.PageCollection;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;

public class IntentFactory extends com.garmerex.storm.ui.lib.factory.IntentFactory
{
	/*
	Methods
	 */
	@Override
	@Nullable
	public Intent getIntentForPage(@NonNull Context context, @NonNull Page pageData)
	{
		// The page is stored under "stormui.page", but these arguments are attached only in the
		// list/grid branch.
		Bundle arguments = new Bundle();
		arguments.putSerializable("stormui.page", pageData);

		Intent intent;

		// List and grid pages open ContentActivity; every other page type is left to the parent,
		// whose result may be null.
		if (pageData instanceof ListPage || pageData instanceof GridPage) {
			intent = new Intent(context, ContentActivity.class);
			intent.putExtras(arguments);
		} else {
			intent = super.getIntentForPage(context, pageData);
		}

		return intent;
	}

	@Nullable
	@Override
	public Intent getIntentForPageUri(@NonNull Context context, @NonNull Uri pageUri) {
		Intent intent = super.getIntentForPageUri(context, pageUri);

		// cls stays null unless the URI is the language switch page, so only that URI replaces the
		// parent's intent.
		Class<? extends Activity> cls = null;
		Bundle extras = new Bundle();

		if ("app://native/pages/language_switch".equalsIgnoreCase(pageUri.toString())) {
			cls = SettingsActivity.class;
			extras.putBoolean("switching_language", true);
		}

		// When the parent gave an intent, its extras plus switching_language move into a fresh
		// SettingsActivity intent; otherwise the URI string is stored under "stormui.uri".
		if (intent != null) {
			if (cls != null) {
				Bundle intentExtras = intent.getExtras();
				intentExtras.putAll(extras);
				intent = new Intent(context, cls);
				intent.putExtras(intentExtras);
			}
		} else {
			if (cls != null) {
				extras.putSerializable("stormui.uri", pageUri.toString());
				intent = new Intent(context, cls);
				intent.putExtras(extras);
			}
		}

		return intent;
	}

	@Override
	@Nullable
	public Intent getIntentForPageDescriptor(@NonNull Context context, @NonNull PageDescriptor pageDescriptor) {
		Bundle arguments = new Bundle();
		Intent intent = null;

		// If the parent throws, videos go to VideoPlayerActivity and web descriptors go to
		// StormWebActivity; any other descriptor leaves intent null.
		try {
			intent = super.getIntentForPageDescriptor(context, pageDescriptor);
		} catch (Exception exception) {
			// The video test runs first, so a WebPageDescriptor whose src the link handler reports
			// as a video or YouTube link opens the player.
			if (pageDescriptor instanceof VideoPageDescriptor || UiSettings.getInstance().getLinkHandler().isYoutubeVideo(Uri.parse(pageDescriptor.getSrc())) || UiSettings.getInstance().getLinkHandler().isVideo(Uri.parse(pageDescriptor.getSrc()))) {
				intent = new Intent(context, VideoPlayerActivity.class);
				arguments.putString("stormui.uri", pageDescriptor.getSrc());
				intent.putExtras(arguments);
			} else if (pageDescriptor instanceof WebPageDescriptor) {
				intent = new Intent(context, StormWebActivity.class);
				intent.putExtra("extra_file_name", pageDescriptor.getSrc());
			}
		}

		// The resolver is looked up by descriptor type; with no resolver or no model class, the
		// intent from above is returned unchanged.
		ViewResolver resolver = UiSettings.getInstance().getViewResolvers().get(pageDescriptor.getType());

		if (resolver != null) {
			Class<? extends Model> outputClass = resolver.resolveModel();

			if (outputClass != null) {
				arguments.putString("stormui.uri", pageDescriptor.getSrc());

				Class<? extends Activity> cls = null;
				Bundle extras = new Bundle();

				// Quiz models always open QuizContentActivity with the current intent's extras;
				// cls stays null, so the rebuild block below leaves this intent as it is.
				if (QuizPage.class.isAssignableFrom(outputClass)) {
					if (intent != null) {
						extras = intent.getExtras();
					}

					intent = new Intent(context, QuizContentActivity.class);
					intent.putExtras(extras);

					// The quiz page is built only to read its processed title for analytics, e.g.
					// title "Flood" sends "Start Flood quiz". Any failure is swallowed so
					// navigation still goes ahead.
					try {
						Page quizPage = UiSettings.getInstance().getViewBuilder().buildPage(Uri.parse(pageDescriptor.getSrc()));
						if (quizPage != null) {
							String quizTitle = UiSettings.getInstance().getTextProcessor().process(quizPage.getTitle());
							if (!TextUtils.isEmpty(quizTitle)) {
								AnalyticsHelper.sendEvent("Quiz", String.format("Start %s quiz", quizTitle));
							}
						}
					} catch (Exception exception) {
					}
				} else if (Page.class.isAssignableFrom(outputClass) || PageCollection.class.isAssignableFrom(outputClass)) {
					// Other page or collection models are redirected to ContentActivity.
					cls = ContentActivity.class;
				}

				// This is the same merge as in getIntentForPageUri; with no earlier intent,
				// ContentActivity gets only the empty extras bundle.
				if (intent != null) {
					if (cls != null) {
						Bundle intentExtras = intent.getExtras();
						intentExtras.putAll(extras);
						intent = new Intent(context, cls);
						intent.putExtras(intentExtras);
					}
				} else {
					if (cls != null) {
						intent = new Intent(context, cls);
						intent.putExtras(extras);
					}
				}
			}
		}

		return intent;
	}

	@Override
	@Nullable
	public FragmentIntent getFragmentIntentForPageUri(@NonNull Uri pageUri) {
		// Only the two fixed quiz result URIs swap the fragment class, matched by exact Uri
		// equality.
		FragmentIntent fIntent = super.getFragmentIntentForPageUri(pageUri);

		Class cls = null;
		Bundle extras = new Bundle();

		if (pageUri.equals(Uri.parse("storm://pages/quiz_lose"))) {
			cls = CustomStormQuizLoseFragment.class;
		} else if (pageUri.equals(Uri.parse("storm://pages/quiz_win"))) {
			cls = CustomStormQuizWinFragment.class;
		}

		if (fIntent != null) {
			if (cls != null) {
				fIntent.setFragment(cls);
			}

			Bundle arguments = fIntent.getArguments();
			arguments.putAll(extras);
		} else {
			// When the parent returns nothing, a new FragmentIntent is still created; its class is
			// null for any URI other than the two quiz pages.
			fIntent = new FragmentIntent(cls, null, extras);
		}

		return fIntent;
	}

	@Override
	@Nullable
	public FragmentIntent getFragmentIntentForPageDescriptor(@NonNull PageDescriptor pageDescriptor) {
		// result stays null unless a replacement class is chosen, so a descriptor with no override
		// yields null even when the parent had an intent.
		FragmentIntent result = null;
		FragmentIntent intent = super.getFragmentIntentForPageDescriptor(pageDescriptor);

		Class cls = null;
		Bundle extras = new Bundle();

		// The language switch is matched without regard to case, while the hub and map sources
		// must match exactly.
		if ("app://native/pages/language_switch".equalsIgnoreCase(pageDescriptor.getSrc())) {
			cls = SettingsActivity.class;
			extras.putBoolean("switching_language", true);
		} else if ("app://native/pages/hub".equals(pageDescriptor.getSrc())) {
			cls = AlertListFragment.class;
		} else if ("app://native/pages/map".equals(pageDescriptor.getSrc())) {
			cls = MapHolderFragment.class;
		} else if (intent != null && StormFragment.class.isAssignableFrom(intent.getFragment())) {
			cls = ContentFragment.class;
		}

		// Only overridden pages get a fragment intent
		if (cls != null) {
			if (intent != null) {
				// This changes the parent's FragmentIntent in place and merges switching_language
				// into its existing arguments.
				intent.setFragment(cls);

				Bundle arguments = intent.getArguments();
				arguments.putAll(extras);
			} else {
				intent = new FragmentIntent(cls, null, extras);
			}

			result = intent;
		}

		return result;
	}
}
