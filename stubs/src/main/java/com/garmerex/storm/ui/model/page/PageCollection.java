/*
 * Replacement of the maker's Storm framework, written from this project's callers.
 */
package com.garmerex.storm.ui.model.page;

import com.garmerex.storm.ui.model.Model;

/**
 * A page that holds other pages.
 */
public class PageCollection extends Model
{
}
