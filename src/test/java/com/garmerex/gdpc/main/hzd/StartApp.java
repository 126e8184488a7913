package com.garmerex.gdpc.main.hzd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as a device does, with the stand-in servers: launches BootActivity, follows the activities the app
 * starts, and for each screen prints the activity and its visible texts and saves target/screens/NN-Activity.png.
 * Not a test (surefire's pattern skips it): run it with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
	private static final File SCREENS = new File("target/screens");

	private int screens;

	@Rule
	public final AppRun run = new AppRun()
	{
		@Override
		protected void shown(Activity activity) throws Exception
		{
			// This waits up to 2 s of app work before capturing, so loaded content shows in the
			// screen.
			settle(2000);
			// An activity that finished at once, such as one that only forwards to another, is
			// logged but not captured.
			if (activity.isFinishing())
			{
				System.out.println(activity.getClass().getSimpleName() + ": finished");
				return;
			}
			View screen = activity.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			texts(screen, texts);
			System.out.println(activity.getClass().getSimpleName() + ":" + texts);

			// The size comes from the laid-out decor view. At w360dp-h640dp-xhdpi that is 720 ×
			// 1280 px.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// The counter is bumped before use, so files run 01-, 02-, … and sort in the order
			// shown.
			File file = new File(SCREENS, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
			try (OutputStream out = new FileOutputStream(file))
			{
				// PNG is lossless, so the quality argument of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	};

	private static void texts(View view, StringBuilder texts)
	{
		// A hidden view is skipped along with all its children.
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
		{
			for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++)
			{
				texts(((ViewGroup) view).getChildAt(index), texts);
			}
		}
	}

	@Test
	public void start() throws Exception
	{
		SCREENS.mkdirs();
		// Old screens are removed so the numbering starts again at 01.
		for (File old : SCREENS.listFiles()) old.delete();
		run.launch();
	}
}
