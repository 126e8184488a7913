/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.quiz.model.grid;

import com.garmerex.storm.ui.quiz.model.list.collection.QuizCollectionItem;

/**
 * A grid cell showing a quiz's badge, which opens the quiz.
 */
public class QuizGridItem extends QuizCollectionItem
{
}
