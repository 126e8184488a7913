/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.model.list;

/**
 * A list row led by a large logo.
 */
public class LogoListItem extends ListItem
{
}
