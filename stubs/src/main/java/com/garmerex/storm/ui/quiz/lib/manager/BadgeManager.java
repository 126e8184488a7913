/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.lib.manager;

import android.net.Uri;
import android.util.Log;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The badges of the app's quizzes, read from a JSON array of badges.
 */
public class BadgeManager
{
	private static final BadgeManager instance = new BadgeManager();

	private final Map<String, BadgeProperty> badges = new HashMap<>();

	public static BadgeManager getInstance()
	{
		return instance;
	}

	/**
	 * Replaces the badges with those in the file; a missing or unreadable file leaves them as they were
	 */
	public void loadBadges(Uri uri)
	{
		try (InputStream stream = UiSettings.getInstance().getFileFactory().loadFromUri(uri))
		{
			if (stream != null)
			{
				BadgeProperty[] loaded = UiSettings.getInstance().getGson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), BadgeProperty[].class);
				badges.clear();
				for (BadgeProperty badge : loaded)
				{
					badges.put(badge.getId(), badge);
				}
			}
		}
		catch (Exception e)
		{
			Log.w("Storm", "Can't load badges from " + uri, e);
		}
	}

	/**
	 * The badge with that id, or null
	 */
	public BadgeProperty getBadgeById(String id)
	{
		return badges.get(id);
	}
}
