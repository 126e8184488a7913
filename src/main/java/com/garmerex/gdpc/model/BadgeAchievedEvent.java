package com.garmerex.gdpc.model;

/**
 * Event signalling that a badge has been unlocked.
 */
public class BadgeAchievedEvent
{
}
