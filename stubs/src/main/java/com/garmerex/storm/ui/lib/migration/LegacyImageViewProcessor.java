/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.lib.migration;

import com.garmerex.storm.ui.model.property.ImageProperty;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Reads an image of the content in any of its forms: a src string, an object {"src", "size"}, or an array of these.
 */
public class LegacyImageViewProcessor implements JsonDeserializer<ArrayList<ImageProperty>>
{
	@Override
	public ArrayList<ImageProperty> deserialize(JsonElement json, Type type, JsonDeserializationContext context)
	{
		ArrayList<ImageProperty> images = new ArrayList<>();
		if (json.isJsonArray())
		{
			for (JsonElement element : json.getAsJsonArray())
			{
				images.addAll(deserialize(element, type, context));
			}
		}
		else if (json.isJsonObject())
		{
			JsonObject object = json.getAsJsonObject();
			images.add(new ImageProperty(object.get("src").getAsString(), object.has("size") ? object.get("size").getAsString() : null));
		}
		else if (json.isJsonPrimitive())
		{
			images.add(new ImageProperty(json.getAsString(), null));
		}

		return images;
	}
}
