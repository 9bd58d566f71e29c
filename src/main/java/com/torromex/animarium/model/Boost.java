/*
 * Timed boost that adds its value to a collector's income multiplier. The Timer base holds when it
 * expires, compareTo orders boosts by that time for Collector's TreeSet, and complete hands a
 * boost tied to an artifact back to GameManager.
 */
package com.torromex.animarium.model;

import com.torromex.animarium.common.Timer;
import com.torromex.animarium.controller.GameManager;

/**
 * 
 * Class to specify boost effect for collectors act method
 */
public class Boost extends Timer implements Comparable<Boost>{

	private String artifactName;
	
	public final int value;

	public Boost() {
		super();
		this.value = 0;
	}
	
	public Boost(int Value) {
		super();
		this.value = Value;
	}

	public Boost(float reloadTime, int value) {
		super(reloadTime);
		this.value = value;
	}

	@Override
	public int compareTo(Boost o) {
		// Differences under half a time unit round to 0 and are turned into 1, so compareTo never
		// returns 0 and a TreeSet keeps both of two boosts with the same expiry.
		int compare = 1;

		if (o != null) {
			compare = Math.round(this.getNextActionTime()
					- o.getNextActionTime());
			if (compare == 0) {
				compare = 1;
			}
		}

		return compare;
	}
	
	public void complete() {
		if (artifactName != null) {
			GameManager.getInstance().returnArtifact(this);
		} 
	}

	
	public String getArtifactName() {
		return artifactName;
	}

	public void setArtifactName(String artifactName) {
		this.artifactName = artifactName;
	}
	
	@Override
	public String toString() {
		return "Boost. Value: " + value + " Name: " + artifactName + " " + super.toString() + "\n" ;
	}
}
