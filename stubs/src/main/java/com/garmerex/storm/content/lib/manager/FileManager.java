package com.garmerex.storm.content.lib.manager;

import java.io.File;

/**
 * Replacement of the maker's Storm framework, written from this project's callers.
 * Questions about the files under the storage path.
 */
public class FileManager
{
	public boolean fileExists(String absolutePath)
	{
		return new File(absolutePath).exists();
	}
}
