package com.garmerex.util.model.tracker;

import lombok.Data;

/**
 * The storm a tracker point belongs to, as named in the hurricane feed ({"name": ...}).
 */
@Data
public class Storm
{
	protected String name;
}
