/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.lib.factory;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.data.FragmentIntent;
import com.garmerex.storm.ui.fragment.StormFragment;
import com.garmerex.storm.ui.lib.handler.LinkHandler;
import com.garmerex.storm.ui.lib.resolver.ViewResolver;
import com.garmerex.storm.ui.model.App;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;
import com.garmerex.storm.ui.model.descriptor.VideoPageDescriptor;
import com.garmerex.storm.ui.model.descriptor.WebPageDescriptor;
import com.garmerex.storm.ui.model.page.Page;
import com.garmerex.storm.ui.quiz.fragment.StormQuizLoseFragment;
import com.garmerex.storm.ui.quiz.fragment.StormQuizWinFragment;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;

/**
 * Says how each page is opened. Storm's part is what it knows of a page: its URI, as extra "stormui.uri" (or the page
 * itself, "stormui.page"), and the fragment that shows its items; apps extend it with the screens that host them.
 */
public class IntentFactory
{
	public static final String EXTRA_URI = "stormui.uri";
	public static final String EXTRA_PAGE = "stormui.page";

	public Intent getIntentForPage(Context context, Page pageData)
	{
		Intent intent = new Intent();
		intent.putExtra(EXTRA_PAGE, pageData);
		return intent;
	}

	/**
	 * The intent for the page at that URI, or null when no page is there
	 */
	public Intent getIntentForPageUri(Context context, Uri pageUri)
	{
		PageDescriptor descriptor = findDescriptor(pageUri);
		return descriptor == null ? null : getIntentForPageDescriptor(context, descriptor);
	}

	/**
	 * @throws IllegalArgumentException for a page storm can't show (no view type resolves it: web pages, videos, ...)
	 */
	public Intent getIntentForPageDescriptor(Context context, PageDescriptor pageDescriptor)
	{
		if (UiSettings.getInstance().getViewResolvers().get(pageDescriptor.getType()) == null)
		{
			throw new IllegalArgumentException("No view for " + pageDescriptor.getSrc());
		}

		Intent intent = new Intent();
		intent.putExtra(EXTRA_URI, pageDescriptor.getSrc());
		return intent;
	}

	/**
	 * The fragment for the page at that URI; storm://pages/quiz_win and quiz_lose are the results of a quiz
	 */
	public FragmentIntent getFragmentIntentForPageUri(Uri pageUri)
	{
		if (pageUri.equals(Uri.parse("storm://pages/quiz_win")))
		{
			return new FragmentIntent(StormQuizWinFragment.class, null, new Bundle());
		}
		else if (pageUri.equals(Uri.parse("storm://pages/quiz_lose")))
		{
			return new FragmentIntent(StormQuizLoseFragment.class, null, new Bundle());
		}

		PageDescriptor descriptor = findDescriptor(pageUri);
		return descriptor == null ? null : fragmentIntent(descriptor);
	}

	public FragmentIntent getFragmentIntentForPageDescriptor(PageDescriptor pageDescriptor)
	{
		return fragmentIntent(pageDescriptor);
	}

	/**
	 * A page of items is shown by a StormFragment; other pages (quizzes, tabs, native screens) have no fragment here
	 */
	private static FragmentIntent fragmentIntent(PageDescriptor descriptor)
	{
		ViewResolver resolver = UiSettings.getInstance().getViewResolvers().get(descriptor.getType());
		if (resolver == null || !Page.class.isAssignableFrom(resolver.resolveModel()) || QuizPage.class.isAssignableFrom(resolver.resolveModel()))
		{
			return null;
		}

		Bundle arguments = new Bundle();
		arguments.putString(EXTRA_URI, descriptor.getSrc());
		return new FragmentIntent(StormFragment.class, null, arguments);
	}

	/**
	 * The app's descriptor of that URI; else a web page or video for http(s) links, else one read from the page itself
	 */
	private static PageDescriptor findDescriptor(Uri uri)
	{
		App app = UiSettings.getInstance().getApp();
		PageDescriptor descriptor = app == null ? null : app.findPageDescriptor(uri);
		if (descriptor == null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())))
		{
			LinkHandler links = UiSettings.getInstance().getLinkHandler();
			descriptor = links.isVideo(uri) || links.isYoutubeVideo(uri) ? new VideoPageDescriptor(uri.toString()) : new WebPageDescriptor(uri.toString());
		}
		else if (descriptor == null)
		{
			Model page = UiSettings.getInstance().getViewBuilder().buildModel(uri);
			descriptor = page == null ? null : new PageDescriptor(uri.toString(), page.getClassName());
		}

		return descriptor;
	}
}
