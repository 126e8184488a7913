/*
 * Collects the alert zone type ids that were added and removed, then classifies the change as
 * neutral, positive or negative by which of the two lists are non-empty.
 */
package com.garmerex.gdpc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for finding the difference between the previously
 * known alert zones, and the newly added ones
 */
public class AlertZoneDifference
{
	public static final int DIFFERENCE_NEUTRAL = 1;
	public static final int DIFFERENCE_POSITIVE = 2;
	public static final int DIFFERENCE_NEGATIVE = 3;

	private List<Integer> removedTypes = new ArrayList<>();
	private List<Integer> addedTypes = new ArrayList<>();

	public void addNewType(int newType)
	{
		addedTypes.add(Integer.valueOf(newType));
	}

	public void addRemovedType(int oldType)
	{
		removedTypes.add(Integer.valueOf(oldType));
	}

	/**
	 * Returns the live list, so changes made by the caller affect later getDifference results.
	 */
	public List<Integer> getRemovedTypes()
	{
		return removedTypes;
	}

	public void setRemovedTypes(List<Integer> removedTypes)
	{
		this.removedTypes = removedTypes;
	}

	public List<Integer> getAddedTypes()
	{
		return addedTypes;
	}

	public void setAddedTypes(List<Integer> addedTypes)
	{
		this.addedTypes = addedTypes;
	}

	/**
	 * Both lists non-empty gives NEUTRAL, only removals gives NEGATIVE, and every other case gives
	 * POSITIVE, including both lists empty; for example, added [4] with removed [] is POSITIVE.
	 */
	public int getDifference()
	{
		if (removedTypes.size() > 0 && addedTypes.size() > 0)
		{
			return DIFFERENCE_NEUTRAL;
		}
		else if (removedTypes.size() > 0)
		{
			return DIFFERENCE_NEGATIVE;
		}
		else
		{
			return DIFFERENCE_POSITIVE;
		}
	}
}
