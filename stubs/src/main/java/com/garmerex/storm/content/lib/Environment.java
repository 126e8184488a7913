package com.garmerex.storm.content.lib;

/**
 * Replacement of the maker's Storm framework, written from this project's callers.
 * Which bundle the content server hands out: the published one, or the test one (which needs a token).
 */
public enum Environment
{
	LIVE,
	TEST
}
