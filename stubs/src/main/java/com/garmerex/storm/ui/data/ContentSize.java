/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.data;

/**
 * The size of the content's images to prefer where an image comes in several sizes.
 */
public enum ContentSize
{
	LARGE
}
