/*
 * Prize chest with a state machine. process moves it from CLOSED to PROCESS, and act then runs the
 * open timer until it fires and the state becomes READY; OPENED and any other state change only
 * come through setState. The prize list is held by reference, and regenerateIdiotsPrise rewrites
 * it in place, re-rolling idiots prizes and the collector ids of boost prizes through
 * ModelGenerator.
 */
package com.torromex.animarium.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.torromex.animarium.common.Timer;
import com.torromex.animarium.controller.ModelGenerator;
import com.torromex.animarium.model.pricses.BoostPrise;
import com.torromex.animarium.model.pricses.ChestPrise;
import com.torromex.animarium.model.pricses.ChestPriseData;
import com.torromex.animarium.model.pricses.IdiotsPrise;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Basic class for prises chests
 * 
 * Contains prise model.
 */
public class Chest {
	private State state = State.CLOSED;
	private ChestPriseData data;
	private Timer chestOpenTimer;
	private final List<ChestPrise> prises;
	private boolean easy;
	
	/**
	 * The prise list is stored as given, not copied, so the caller's list is the one
	 * regenerateIdiotsPrise later edits.
	 */
	public Chest(ChestPriseData data, float openTime, List<ChestPrise> prises, boolean easy) {
		this.data = data;
		this.chestOpenTimer = new Timer(openTime);
		this.prises = prises;
		this.easy = easy;
	}
	
	public Chest() {
		this(null, 0, Collections.<ChestPrise>emptyList(), false);
	}
	
	public Chest(ChestPriseData data, float openTime, List<ChestPrise> prises) {
		this(data, openTime, prises, false);
	}


	public List<ChestPrise> getPrises() {
		return prises;
	}

	/**
	 * Time only counts while the state is PROCESS, and true is returned only on the call where a
	 * positive timer count moves the chest to READY.
	 */
	public boolean act(float time) {
		boolean ready = false;
		if (state == State.PROCESS && chestOpenTimer.act(time) > 0) {
			ready = true;
			this.state = State.READY;
		}
		return ready;
	}
	
	@JsonIgnore
	public float getOpenTime() {
		return chestOpenTimer.getNextActionTime();
	}
	
	public void process() {
		this.state = State.PROCESS;
	}
	
	public void setState(State state) {
		this.state = state;
	}
	
	public State getState(){
		return state;
	}
	
	@JsonIgnore
	public float getPercent() {
		return chestOpenTimer.getPercent();
	}
	
	public Timer getChestOpenTimer() {
		return chestOpenTimer;
	}
	
	@JsonIgnore
	public int getLevel() {
		// A chest made by the no-arg constructor has null data, and this call then throws
		// NullPointerException.
		return data.level;
	}

	
	public ChestPriseData getData() {
		return data;
	}
	
	/**
	 * Replaces idiots prizes with newly generated ones and reassigns collectors of boost prizes.
	 */
	public void regenerateIdiotsPrise() {
		// Removal goes through the iterator so the list can shrink during the walk without a
		// ConcurrentModificationException.
		Iterator<ChestPrise> priseIterator = prises.iterator();
		while(priseIterator.hasNext()) {
			ChestPrise prise = priseIterator.next();
			if (prise instanceof IdiotsPrise) {
				priseIterator.remove();
			} else if (prise instanceof BoostPrise) {
				BoostPrise boostPrise = (BoostPrise) prise;
				boostPrise.collectorId = ModelGenerator.getInstance().generateCollectorId();
			}
		}
		// Fresh idiots prizes go in at index 0, ahead of the prizes that stayed.
		prises.addAll(0, ModelGenerator.getInstance().generateIdiotsPrises(data));
	}

	public boolean isEasy() {
		return easy;
	}

	public enum State{
		CLOSED,
		PROCESS,
		READY,
		OPENED
	}

}
