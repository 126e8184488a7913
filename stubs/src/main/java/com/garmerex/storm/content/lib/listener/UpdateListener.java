package com.garmerex.storm.content.lib.listener;

/**
 * Replacement of the maker's Storm framework, written from this project's callers.
 * Told, on the main thread, once downloaded content has been written under the storage path.
 */
public interface UpdateListener
{
	void onUpdateDownloaded();
}
