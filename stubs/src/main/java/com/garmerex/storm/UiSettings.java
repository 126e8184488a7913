/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm;

import android.content.Context;

import com.garmerex.storm.content.lib.factory.FileFactory;
import com.garmerex.storm.ui.data.ContentSize;
import com.garmerex.storm.ui.lib.builder.ViewBuilder;
import com.garmerex.storm.ui.lib.factory.IntentFactory;
import com.garmerex.storm.ui.lib.handler.LinkHandler;
import com.garmerex.storm.ui.lib.image.StormImageLoader;
import com.garmerex.storm.ui.lib.processor.TextProcessor;
import com.garmerex.storm.ui.lib.resolver.ViewResolver;
import com.garmerex.storm.ui.model.App;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.property.TextProperty;
import com.garmerex.storm.util.lib.resolver.Resolver;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * How the app's content is shown: the resolvers of its URIs and view types, how its texts and images are turned
 * into what is shown, the app model from app.json and the factory of the screens its pages open in. Built once by
 * its Builder, then reached through getInstance().
 */
@Getter
public class UiSettings
{
	@Getter private static UiSettings instance;

	private final Map<String, Resolver> uriResolvers = new HashMap<>();
	private final Map<String, ViewResolver> viewResolvers = new HashMap<>();
	private final FileFactory fileFactory;
	private final ViewBuilder viewBuilder = new ViewBuilder();
	private final LinkHandler linkHandler = new LinkHandler();
	private final StormImageLoader imageLoader;
	private TextProcessor textProcessor = new TextProcessor();
	private ContentSize contentSize;
	private Gson gson;
	@Setter private App app;
	@Setter private IntentFactory intentFactory = new IntentFactory();

	private UiSettings(Context context)
	{
		fileFactory = new FileFactory(context, uriResolvers);
		imageLoader = new StormImageLoader(context);
	}

	public static class Builder
	{
		private final Context context;
		private final UiSettings settings;
		private final GsonBuilder gson = new GsonBuilder();

		public Builder(Context context)
		{
			this.context = context.getApplicationContext();
			settings = new UiSettings(this.context);
		}

		public Builder registerUriResolver(String scheme, Resolver resolver)
		{
			settings.uriResolvers.put(scheme, resolver);
			return this;
		}

		public Builder registerViewResolver(Map<String, ViewResolver> resolvers)
		{
			settings.viewResolvers.putAll(resolvers);
			return this;
		}

		public Builder textProcessor(TextProcessor textProcessor)
		{
			settings.textProcessor = textProcessor;
			return this;
		}

		/**
		 * Reads the JSON of that type with the given processor (a Gson deserializer)
		 */
		public Builder registerType(Type type, JsonDeserializer<?> processor)
		{
			gson.registerTypeAdapter(type, processor);
			return this;
		}

		public Builder contentSize(ContentSize contentSize)
		{
			settings.contentSize = contentSize;
			return this;
		}

		public UiSettings build()
		{
			final Map<String, ViewResolver> views = settings.viewResolvers;
			gson.registerTypeAdapter(TextProperty.class, new JsonDeserializer<TextProperty>()
			{
				@Override
				public TextProperty deserialize(JsonElement json, Type type, JsonDeserializationContext context)
				{
					return new TextProperty(json.getAsString());
				}
			});
			// A model is read as the class its view type ("class") resolves to; unknown view types give null
			gson.registerTypeAdapter(Model.class, new JsonDeserializer<Model>()
			{
				@Override
				public Model deserialize(JsonElement json, Type type, JsonDeserializationContext context)
				{
					JsonObject object = json.getAsJsonObject();
					ViewResolver resolver = object.has("class") ? views.get(object.get("class").getAsString()) : null;
					return resolver == null ? null : (Model) context.deserialize(json, resolver.resolveModel());
				}
			});
			settings.gson = gson.create();

			// The app also shows images through the shared loader, which must be set up (again, for this context)
			if (ImageLoader.getInstance().isInited())
			{
				ImageLoader.getInstance().destroy();
			}
			ImageLoader.getInstance().init(StormImageLoader.configuration(context));

			instance = settings;
			return settings;
		}
	}
}
