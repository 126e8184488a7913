/*
 * Turns a model's list of quiz page URIs into a collection row of quiz cells by wrapping a
 * CollectionListItemViewHolder. For each URI it loads the page JSON through the UI settings' file
 * factory, reads its badgeId and builds a QuizCollectionItem whose link points back to that page.
 * The finished list is handed to the wrapped holder, which does the rendering. The nested Factory
 * creates the wrapped holder first so both share one item view.
 */
package com.garmerex.gdpc.view.holder;

import android.net.Uri;
import android.view.ViewGroup;

import com.garmerex.gdpc.model.QuizBadgeShowcaseItem;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.model.list.collection.CollectionItem;
import com.garmerex.storm.ui.model.list.collection.CollectionListItem;
import com.garmerex.storm.ui.model.property.InternalLinkProperty;
import com.garmerex.storm.ui.quiz.model.list.collection.QuizCollectionItem;
import com.garmerex.storm.ui.view.holder.ViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;
import com.garmerex.storm.ui.view.holder.list.CollectionListItemViewHolder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;

@Deprecated
public class QuizBadgeShowcaseItemViewHolder extends ViewHolder<QuizBadgeShowcaseItem>
{
	private CollectionListItemViewHolder listItemViewHolder;

	public QuizBadgeShowcaseItemViewHolder(CollectionListItemViewHolder listItemViewHolder)
	{
		// Reuses the wrapped holder's item view, so this holder has no layout of its own.
		super(listItemViewHolder.itemView);

		this.listItemViewHolder = listItemViewHolder;
	}

	@Override
	public void populateView(QuizBadgeShowcaseItem model)
	{
		/*
			Create a new list
		 */
		Collection<CollectionItem> quizItems = new ArrayList<>();

			/*
				If there are any quizzes, then add each item to our list.
			 */
		if (model.getQuizzes() != null)
		{
			for (String quiz : model.getQuizzes())
			{
				// Errors are caught per quiz, so an unreadable page or missing badgeId drops only
				// that quiz while the rest still appear.
				try
				{
					QuizCollectionItem quizItem = new QuizCollectionItem();

						/*
							Load the page json from the uri
						 */
					InputStream stream = UiSettings.getInstance().getFileFactory().loadFromUri(Uri.parse(quiz));

					// A null stream means the URI could not be loaded, and that quiz is left out
					// without an error.
					if (stream != null)
					{
						JsonElement element = new JsonParser().parse(new JsonReader(new InputStreamReader(stream, "UTF-8")));
						stream.close();
						String badgeId = element.getAsJsonObject().get("badgeId").getAsString();

						quizItem.setBadgeId(badgeId);
						quizItem.setClassName("QuizCollectionItem");

						InternalLinkProperty property = new InternalLinkProperty();
						// The cell links to the same URI that was read, so tapping it opens that
						// quiz page.
						property.setDestination(quiz);
						quizItem.setQuiz(property);

						quizItems.add(quizItem);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

			/*
				Create a collection list item and populate the collection list view
			 */
		CollectionListItem item = new CollectionListItem();
		item.setCells(quizItems);
		// Called even when the quiz list is null or every quiz failed, so the wrapped view is
		// repopulated with an empty collection.
		listItemViewHolder.populateView(item);
	}

	@Deprecated
	public static class Factory extends ViewHolderFactory
	{
		/**
		 * One inner factory per outer factory, used to build the wrapped holder and its view.
		 */
		private CollectionListItemViewHolder.Factory collectionListItemFactory = new CollectionListItemViewHolder.Factory();

		@Override
		public QuizBadgeShowcaseItemViewHolder createViewHolder(ViewGroup parent)
		{
			return new QuizBadgeShowcaseItemViewHolder(collectionListItemFactory.createViewHolder(parent));
		}
	}
}
