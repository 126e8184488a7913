/*
 * Checks that LocalisationHelper translates texts, hints and section headers in a view tree from
 * the bundled English file, and leaves a key it cannot find as it is.
 */
package com.garmerex.gdpc.lib.helper;

import android.app.Application;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerex.gdpc.lib.util.ViewUtils;
import com.garmerex.gdpc.main.hzd.R;
import com.garmerex.gdpc.view.SectionHeaderView;
import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.LanguageSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalisationHelperTest
{
	@Test
	public void localisesTextsHintsAndHeadersFromTheBundledLanguageAndLeavesUnknownKeys()
	{
		// The settings as MainApplication builds them, with nothing downloaded yet
		Application app = RuntimeEnvironment.getApplication();
		new ContentSettings.Builder(app).appId("YOUR_APP_ID").build();
		// The default and fallback language are the same file, read through the content settings'
		// "cache" resolver.
		new LanguageSettings.Builder(app)
			.registerUriResolver("cache", ContentSettings.getInstance().getUriResolvers().get("cache"))
			.defaultLanguage(Uri.parse("cache://languages/gbr_en.json"))
			.fallbackLanguage(Uri.parse("cache://languages/gbr_en.json"))
			.build();

		LinearLayout root = new LinearLayout(app);
		LayoutInflater inflater = LayoutInflater.from(app);
		// Attaching both layouts to one root lets a single localise call cover views from each.
		inflater.inflate(R.layout.alert_list_header, root, true);
		inflater.inflate(R.layout.setup_modify_location_view, root, true);
		// A view whose text is not a known key.
		TextView unknown = new TextView(app);
		unknown.setText("_NO_SUCH_KEY");
		root.addView(unknown);

		// Walks the views under root, replacing keys found in texts, hints and headers.
		LocalisationHelper.localise(root);

		assertEquals("My places", ((TextView) root.findViewById(R.id.locations_button)).getText().toString());
		assertEquals("Alerts", ((SectionHeaderView) ViewUtils.findAllChildrenByInstance(root, SectionHeaderView.class).get(0)).getText().toString());
		assertEquals("Address or town", ((EditText) ViewUtils.findAllChildrenByInstance(root, EditText.class).get(0)).getHint().toString());
		// An unknown key comes back unchanged, both in a view and from the string overload.
		assertEquals("_NO_SUCH_KEY", unknown.getText().toString());
		assertEquals("_NO_SUCH_KEY", LocalisationHelper.localise("_NO_SUCH_KEY"));
		assertEquals("Settings", LocalisationHelper.localise("_NAVIGATION_SETTINGS"));
	}
}
