package com.torromex.animarium.model;

/**
 * 
 * 
 * Types of bonuses that can receive on milestones
 * 
 */
public enum BonusType {
	/**
	 * SPEED halves a collector's collection reload time; INCOME multiplies its income boost by
	 * 1.5.
	 */
	SPEED,
	INCOME;
}
