/*
 * Table of legacy view names, each pairing a model class with the ViewHolderFactory class that
 * renders it. Callers read the pair from each constant through getModel and getHolder.
 */
package com.garmerex.gdpc.lib.factory;

import com.garmerex.gdpc.model.QuizBadgeShowcaseItem;
import com.garmerex.gdpc.model.QuizProgressItem;
import com.garmerex.gdpc.view.holder.QuizBadgeShowcaseItemViewHolder;
import com.garmerex.gdpc.view.holder.QuizProgressItemViewHolder;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.list.LogoListItem;
import com.garmerex.storm.ui.quiz.model.grid.QuizGridItem;
import com.garmerex.storm.ui.quiz.model.list.collection.QuizCollectionItem;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;
import com.garmerex.storm.ui.quiz.model.quiz.AreaQuizItem;
import com.garmerex.storm.ui.quiz.model.quiz.ImageQuizItem;
import com.garmerex.storm.ui.quiz.model.quiz.SliderQuizItem;
import com.garmerex.storm.ui.quiz.model.quiz.TextQuizItem;
import com.garmerex.storm.ui.quiz.view.holder.AreaQuizItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.ImageQuizItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.SliderQuizItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.TextQuizItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.grid.QuizGridItemViewHolder;
import com.garmerex.storm.ui.quiz.view.holder.list.QuizCollectionItemViewHolder;
import com.garmerex.storm.ui.view.holder.ViewHolderFactory;
import com.garmerex.storm.ui.view.holder.list.LogoListItemViewHolder;

/**
 * Holds only the nested enum and has no fields or methods of its own.
 */
public class LegacyViewFactory
{
	/*
	Enums
	 */
	public enum LegacyView
	{
		/**
		 * Each constant's first argument is the model class and its second the holder factory
		 * class.
		 */
		LockedLogoListItemView(LogoListItem.class, LogoListItemViewHolder.Factory.class),
		TextSelectionQuestion(TextQuizItem.class, TextQuizItemViewHolder.Factory.class),
		QuizGridCell(QuizGridItem.class, QuizGridItemViewHolder.Factory.class),
		QuizCollectionCell(QuizCollectionItem.class, QuizCollectionItemViewHolder.Factory.class),
		ImageSelectionQuestion(ImageQuizItem.class, ImageQuizItemViewHolder.Factory.class),
		ImageSliderSelectionQuestion(SliderQuizItem.class, SliderQuizItemViewHolder.Factory.class),
		AreaSelectionQuestion(AreaQuizItem.class, AreaQuizItemViewHolder.Factory.class),
		QuizBadgeShowcase(QuizBadgeShowcaseItem.class, QuizBadgeShowcaseItemViewHolder.Factory.class),
		QuizProgressListItemView(QuizProgressItem.class, QuizProgressItemViewHolder.Factory.class),
		/**
		 * QuizPage has a null holder, so getHolder returns null for this constant and callers must
		 * handle that.
		 */
		QuizPage(QuizPage.class, null);

		/**
		 * Returns null only for QuizPage, since every other constant is given a factory class.
		 */
		public Class<? extends ViewHolderFactory> getHolder() {
			return holder;
		}

		public Class<? extends Model> getModel() {
			return model;
		}

		/**
		 * Both fields are set once in the constructor, and no setter exists in the shown code.
		 */
		private Class<? extends Model> model;
		private Class<? extends ViewHolderFactory> holder;

		/**
		 * Enum constructors are implicitly private, so the constants above are the only instances.
		 */
		LegacyView(Class<? extends Model> model, Class<? extends ViewHolderFactory> holder)
		{
			this.model = model;
			this.holder = holder;
		}
	}
}
