/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.model.page;

/**
 * A page whose items are shown one under another.
 */
public class ListPage extends Page
{
}
