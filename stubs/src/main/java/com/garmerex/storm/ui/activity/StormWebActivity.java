/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.util.lib.resolver.Resolver;

/**
 * Shows the web page (or content file, e.g. cache://content/x.html) named by extra "extra_file_name".
 */
public class StormWebActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		WebView web = new WebView(this);
		web.setWebViewClient(new WebViewClient());
		setContentView(web);

		Uri uri = Uri.parse(getIntent().getStringExtra("extra_file_name"));
		Resolver resolver = UiSettings.getInstance().getUriResolvers().get(uri.getScheme());
		if (resolver != null)
		{
			uri = resolver.resolveUri(uri);
		}

		if ("assets".equals(uri.getScheme()))
		{
			web.loadUrl("file:///android_asset/" + uri.getAuthority() + uri.getPath());
		}
		else
		{
			web.loadUrl(uri.getScheme() == null ? "file://" + uri : uri.toString());
		}
	}
}
