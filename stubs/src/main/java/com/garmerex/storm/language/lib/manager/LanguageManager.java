package com.garmerex.storm.language.lib.manager;

import android.net.Uri;

import com.garmerex.storm.content.lib.factory.FileFactory;
import com.garmerex.storm.util.lib.debug.Debug;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement of the maker's Storm framework, written from this project's callers.
 * Holds the texts of the loaded language. A language file is a flat JSON object {"_KEY": "Text", ...}.
 */
public class LanguageManager
{
	private Map<String, String> values = new HashMap<>();

	/**
	 * @return the text for the key, or null when the language has none
	 */
	public String getValue(String key)
	{
		return values.get(key);
	}

	/**
	 * Reads the language files in turn, each one's texts over the earlier ones'; a missing file is skipped
	 */
	public void load(FileFactory fileFactory, Uri... languages)
	{
		Map<String, String> loaded = new HashMap<>();
		for (Uri language : languages)
		{
			try (InputStream in = language == null ? null : fileFactory.loadFromUri(language))
			{
				if (in != null)
				{
					Map<String, String> texts = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), new TypeToken<Map<String, String>>(){}.getType());
					loaded.putAll(texts);
				}
			}
			catch (Exception e)
			{
				Debug.out(e);
			}
		}

		values = loaded;
	}
}
