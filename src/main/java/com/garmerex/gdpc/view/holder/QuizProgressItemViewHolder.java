/*
 * Shows how many of a model's quizzes are completed as "completed/total" text. Each quiz URI is
 * loaded as page JSON to find its badgeId, which is looked up in the BadgeManager and checked for
 * achievement against the view's context. The nested Factory inflates the row layout holding the
 * title text.
 */
package com.garmerex.gdpc.view.holder;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmerex.gdpc.model.QuizProgressItem;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.model.property.BadgeProperty;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;
import com.garmerex.util.map.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;

@Deprecated
public class QuizProgressItemViewHolder extends ViewHolder<QuizProgressItem>
{
	private TextView mText;

	public QuizProgressItemViewHolder(View itemView)
	{
		super(itemView);

		mText = (TextView) itemView.findViewById(R.id.title);
	}

	@Override
	public void populateView(QuizProgressItem model)
	{
		mText.getContext().getSharedPreferences("quiz_achievements",
				Context.MODE_PRIVATE);

		int completed = 0;
			/*
				Loop through each quiz
			 */
		if (model.getQuizzes() != null)
		{
			for (String quiz : model.getQuizzes())
			{
				completed += isCompleted(quiz) ? 1 : 0;
			}
			// e.g. 3 quizzes of which 2 have achieved badges give "2/3"; total counts every URI,
			// including ones that failed to load.
			mText.setText(completed + "/" + model.getQuizzes().size());
		}
	}

	/**
	 * Returns true only when the page loads, has a badgeId, and that badge is known and achieved;
	 * a null stream, unknown badge or any exception counts as not completed.
	 */
	public boolean isCompleted(String id)
	{
		try
		{
			// Load the page json from the uri
			InputStream stream = UiSettings.getInstance().getFileFactory().loadFromUri(Uri.parse(id));

			if (stream != null)
			{
				JsonElement element = new JsonParser().parse(new JsonReader(new InputStreamReader(stream, "UTF-8")));
				stream.close();
				String badgeId = element.getAsJsonObject().get("badgeId").getAsString();

				// Try to grab the badge property
				BadgeProperty badgeProperty = BadgeManager.getInstance().getBadgeById(badgeId);
				if (badgeProperty != null)
				{
					if (badgeProperty.hasAchieved(mText.getContext()))
					{
						return true;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

	@Deprecated
	public static class Factory extends ViewHolderFactory
	{
		@Override
		public QuizProgressItemViewHolder createViewHolder(ViewGroup parent)
		{
			// The layout must contain the title view that the constructor looks up by id.
			View view = LayoutInflater.from(parent.getContext()).inflate(com.garmerex.gdpc.phl.hzd.R.layout.quiz_progress_list_item_view,
					parent,
					false);

			return new QuizProgressItemViewHolder(view);
		}
	}
}
