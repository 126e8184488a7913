package com.garmerex.storm.content.model;

import lombok.Getter;

/**
 * Replacement of the maker's Storm framework, written from this project's callers.
 * The manifest.json of a content bundle: when the bundle was published, in seconds since the epoch.
 */
public class Manifest
{
	@Getter private long timestamp;
}
