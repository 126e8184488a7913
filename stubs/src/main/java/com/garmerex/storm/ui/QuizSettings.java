/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.factory.IntentFactory;

/**
 * The quizzes' settings: the app's intent factory, which then opens every page of the app, quiz results included.
 */
public class QuizSettings
{
	private final UiSettings uiSettings;

	private QuizSettings(UiSettings uiSettings)
	{
		this.uiSettings = uiSettings;
	}

	public IntentFactory getIntentFactory()
	{
		return uiSettings.getIntentFactory();
	}

	public static class Builder
	{
		private final QuizSettings settings;

		public Builder(UiSettings uiSettings)
		{
			settings = new QuizSettings(uiSettings);
		}

		public Builder intentFactory(IntentFactory intentFactory)
		{
			settings.uiSettings.setIntentFactory(intentFactory);
			return this;
		}

		public QuizSettings build()
		{
			return settings;
		}
	}
}
