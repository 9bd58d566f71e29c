/*
 * Income unit: itemsCount scales the reward paid each time collectionTimer completes a cycle, and
 * the total builds up in value, capped by maxValue where a zero maxValue means no cap. act splits
 * the elapsed time at each boost's expiry so that every stretch is paid with the boosts active
 * during it, through innerAct and addCollectedValue. In idle mode the same amount is computed but
 * value is not stored, energy is not reported and boosts are not removed. Settings are looked up
 * in GameConfig by id on most calls, so id must be set before act, pricing or bonus calls.
 */
package com.torromex.animarium.model;

import com.annimon.stream.Stream;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.animarium.common.Timer;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.artifact.Artifact;
import com.torromex.animarium.model.artifact.ArtifactsHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * Basic unit that generate income (by cycles) Contains income parameters and
 * boosts.
 * 
 */
public class Collector {
	private static final String TAG = Collector.class.getSimpleName();

	public enum Event {
		READY, 
		COLLECT, 
		BUY, 
		UPGRADE, 
		BOOST, 
		UNLOCK
	};
	
	/**
	 * Share of the way from the last crossed milestone to the next one, set by addItemsCount.
	 */
	private float bonusPercent;

	@JsonProperty
	private Timer collectionTimer;

	private BigDecimal itemPrice;

	private long itemsCount;

	private BonusType lastBonus;

	@JsonProperty
	private BigInteger maxValue;

	private long nextBonusValue;

	@JsonIgnore
	private boolean ready;

	private boolean unlocked;

	@JsonProperty("boosts")
	private Set<Boost> boosts = new TreeSet<Boost>();

	/**
	 * Income built up but not yet taken; collectIncome and sacrifice set it back to zero.
	 */
	private BigInteger value = BigInteger.ZERO;

	/**
	 * Multiplied by 1.5 for each INCOME milestone, so two milestones give 2.25.
	 */
	private float incomeBoost = 1.0f;

	// isn't persistable
	@JsonIgnore
	private final List<Boost> finishedBoosts = new ArrayList<Boost>();

	@JsonIgnore
	// isn't persistable, only to collect additive bonuses 
	private BigInteger firstLaunchCollectedEnergy = BigInteger.ZERO;
	
	private int id;

	/**
	 * Leaves collectionTimer and maxValue null until updateById fills them.
	 */
	public Collector() {

	}

	public Collector(int id) {
		this.id = id;
		updateById(id);
	}
	
	/**
	 * Adds the first-launch energy (rate - 1) more times, so 100 collected with rate 3 adds 200
	 * and the total becomes 300.
	 */
	public void firstLaunchMultiply(long multiplyRate) {
		if (hasItems()) {
			BigInteger addRate = firstLaunchCollectedEnergy.multiply(BigInteger.valueOf(multiplyRate-1));
			this.value = this.value.add(addRate);
		}
	}

	public void resetFirstLaunchCollectedEnergy() {
		firstLaunchCollectedEnergy = BigInteger.ZERO;
	}

	/**
	 * Only the timer and the cap come from config here; this.id is not changed.
	 */
	public void updateById(int id) {
		CollectorData data = GameConfig.getInstance().getIdiots().get(id);
		this.collectionTimer = new Timer(data.time);
		this.maxValue = data.reward;
	}

	public int getId() {
		return id;
	}
	
	/**
	 * Returns the income earned over the given time. ready and finishedBoosts are reset first, so
	 * they describe only this call.
	 */
	public BigInteger act(float time, boolean idle) {
		BigInteger toReturn;
		ready = false;
		finishedBoosts.clear();
		toReturn = BigInteger.ZERO;

		if (!haveLimit() || !isFull()) {
			if (itemsCount != 0) {
				float difTime = 0;
				int idleCompletedBoost = 0;
				int foreverBoost = 0;
				for (;;) {
					Iterator<Boost> boostIterator = boosts.iterator();
					// set when a boost that is not yet expired is reached
					boolean pendingFound = false;
					while (boostIterator.hasNext()) {
						Boost boost = boostIterator.next();
						// Boost times are compared with this call's elapsed time. For a time of 10
						// and boosts ending at 3 and 7, innerAct gets 3, then 4, then the final 3.
						// A boost is still in the set while its own stretch is paid, so its value
						// counts there.
						if (time > boost.getNextActionTime()) {
							toReturn = toReturn.add(innerAct(
									boost.getNextActionTime() - difTime, idle));
							difTime = boost.getNextActionTime();
							// Idle runs and forever boosts are only counted, not removed, so a
							// later real act still finds them.
							if (idle || boost.isForever()) {
								idleCompletedBoost++;
								if (boost.isForever()) {
									foreverBoost++;
								}
							} else {
								boostIterator.remove();
								finishedBoosts.add(boost);
								boost.complete();
							}
						} else {
							pendingFound = true;
							break;
						}
					}
					// The loop ends once an unexpired boost is reached, or every boost left has
					// been counted as idle-completed or forever; the rest of the time is then paid
					// with what remains.
					if (pendingFound || boosts.isEmpty() || (idle && idleCompletedBoost == boosts.size()) ||
							foreverBoost == boosts.size()) {
						toReturn = toReturn.add(innerAct(time - difTime, idle));
						if (!idle) {
							// Boost timers advance by the full time only in a real run, and this
							// drops the ones that have fired.
							actBoosts(time);
						}

						break;
					}
				}
			}

		} else if (!idle) {
			// A full collector earns nothing, but the time of its boosts runs out all the same.
			actBoosts(time);
		}

		return toReturn;
	}

	/**
	 * A fired boost that is not forever goes to finishedBoosts and is completed, which returns its
	 * artifact if it has one.
	 */
	private void actBoosts(float time) {
		Iterator<Boost> boostIterator = boosts.iterator();
		while (boostIterator.hasNext()) {
			Boost boost = boostIterator.next();
			if (boost.act(time) > 0) {
				if (!boost.isForever()) {
					boostIterator.remove();
					finishedBoosts.add(boost);
					boost.complete();
				}
			}
		}
	}

	/**
	 * The timer gives the number of finished cycles in the time. With a boost sum of 0, 10 items,
	 * 2 cycles and incomeBoost 1.5, the multiplier is 30, so a reward of 5 yields 150 before the
	 * global boost and vk factors.
	 */
	private BigInteger innerAct(float time, boolean idle) {
		CollectorData data = GameConfig.getInstance().getIdiots().get(id);
		int actCount = collectionTimer.act(time);
		BigInteger addValue = BigInteger.ZERO;
		if (actCount > 0) {
			// Math.max stops a boost sum of 0 from zeroing the income, but a sum of 3 multiplies
			// by 3, not by 4.
			float toMulltyply = Math.max(1f, computeBoost(time)) * itemsCount * actCount * incomeBoost;
			
			BigDecimal globalBoost = GameManager.getInstance().getGameModel().getBoost();
			BigDecimal hundred = BigDecimal.valueOf(100);
			// Turns the global boost percentage into the factor (boost + 100) / 100, rounded up at
			// the dividend's scale.
			globalBoost = globalBoost.add(hundred).divide(hundred, BigDecimal.ROUND_UP);

			BigDecimal multiplyDec = BigDecimal.valueOf(toMulltyply)
					.setScale(2, BigDecimal.ROUND_HALF_DOWN);
			multiplyDec = multiplyDec.multiply(globalBoost);
			BigDecimal addValueDec = new BigDecimal(data.reward);
			addValueDec = addValueDec.multiply(multiplyDec);

			BigDecimal vkGroupMultiplyer = GameManager.getInstance().getGameModel().getVkMultiplier();
			// The amount becomes amount × (1 + vk multiplier), so 0.1 adds 10%.
			BigDecimal bonusValueDec = vkGroupMultiplyer.multiply(addValueDec);
			addValueDec = addValueDec.add(bonusValueDec);
			addValue = addValueDec.toBigInteger();

			addValue = addCollectedValue(addValue, actCount, idle);
			if (!idle) {
				GameManager.getInstance().getGameModel()
						.addAllEnergy(addValue);
				if (GameManager.getInstance().getGameModel().isFirstLaunch()) {
					firstLaunchCollectedEnergy = firstLaunchCollectedEnergy
							.add(addValue);
				}
			} 
			// Set whenever at least one cycle finishes, even if the cap allowed nothing to be
			// added.
			ready = true;
		}
		return addValue;
	}



	/**
	 * If the sum would pass the cap, only one cycle's share is added: value 90, cap 100 and 30
	 * over 3 cycles give 100. A full collector gets nothing. The returned delta is computed in
	 * idle mode too, while value is written only in a real run.
	 */
	private BigInteger addCollectedValue(BigInteger addingValue, int actCount,
			boolean idle) {
		BigInteger lastValue = value;
		BigInteger newValue = lastValue;
		if (!isFull()) {
			BigInteger tmpValue = this.value.add(addingValue);
			if (maxValue.compareTo(BigInteger.ZERO) == 0
					|| tmpValue.compareTo(maxValue) <= 0) {
				newValue = tmpValue;
			} else {
				newValue = this.value.add(addingValue.divide(BigInteger
						.valueOf(actCount)));
			}
		}
		if (!idle) {
			this.value = newValue;
		}
		return newValue.subtract(lastValue);
	}

	/**
	 * The collector's own boost sum plus the time-based boosts from GameManager.
	 */
	private float computeBoost(float time) {
		float boost = computeInnerBoost();
		boost += GameManager.getInstance().computeBoosts(time);
		return boost;
	}
	
	/**
	 * Sums every boost value, forever boosts included; computeTemporallyBoost below leaves those
	 * out.
	 */
	public int computeInnerBoost() {
		return Stream.of(boosts).reduce(0,(accumulator, boost) -> accumulator + boost.value);
	}
	
	public int computeTemporallyBoost() {
		return Stream.of(boosts).reduce(0, 
				(accumulator, boost) -> accumulator + (boost.isForever() ? 0 : boost.value));
	}

	/**
	 * Returns the stored income and empties it.
	 */
	public BigInteger collectIncome() {
		BigInteger tmp = value;
		value = BigInteger.ZERO;
		return tmp;
	}

	public boolean hasValue() {
		return value.compareTo(BigInteger.ZERO) > 0;
	}

	public BigInteger getValue() {
		return value;
	}

	@JsonIgnore
	public boolean isFull() {
		// With maxValue zero there is no cap, so the collector is never full.
		return value.compareTo(maxValue) >= 0
				&& maxValue.compareTo(BigInteger.ZERO) != 0;
	}

	/**
	 * 
	 * @param value
	 * @return true if any bonus got
	 */
	public boolean addItemsCount(long value) {
		// Walks the milestone keys in the map's order, and the break logic expects them in
		// ascending order. Keys at or below the old count are skipped, keys reached by the new
		// total apply their bonus, and the first key above it sets progress. With milestones 25
		// and 50, 20 items plus 10 apply 25 and give bonusPercent (30-25)/(50-25) = 0.2 and
		// nextBonusValue 50.
		long newTotal = itemsCount + value;
		boolean isBonus = false;
		float lastBonusValue = 0;
		Map<Integer, BonusType> bonuses = GameConfig.getInstance().getBonuses();
		for (Integer bonusValue : bonuses.keySet()) {
			if (bonusValue <= itemsCount) {
				lastBonusValue = bonusValue;
				continue;
			} else if (bonusValue > newTotal) {
				bonusPercent = (newTotal - lastBonusValue)
						/ (bonusValue - lastBonusValue);
				nextBonusValue = bonusValue.intValue();
				break;
			} else {
				isBonus = true;
				BonusType type = bonuses.get(bonusValue);
				lastBonus = type;
				switch (type) {
				case INCOME:
					incomeBoost *= 1.5f;
					break;
				case SPEED:
					// A SPEED milestone halves the cycle time.
					collectionTimer.setReloadTime(collectionTimer
							.getReloadTime() / 2f);
					break;
				}
			}
			lastBonusValue = bonusValue;
		}
		itemsCount += value;
		updatePrice();
		return isBonus;
	}

	public void updatePrice() {
		CollectorData data = GameConfig.getInstance().getIdiots().get(id);
		// The price grows exponentially: base × e^(multiplier × (items − 1)), so one item costs
		// exactly the base price.
		this.itemPrice = data.price.multiply(BigDecimal.valueOf(Math.exp(data.priceMultiplier*(itemsCount-1))));
	}

	@JsonIgnore
	public float getPercent() {
		// A full collector reports 1.
		return 1 - (isFull() ? 0 : collectionTimer.getPercent());
	}

	public long getItemsCount() {
		return itemsCount;
	}

	@JsonIgnore
	public BigInteger getUnlockPrice() {
		return GameConfig.getInstance().getIdiots().get(id).unlockPrice;
	}

	@JsonIgnore
	public BigInteger getItemPrice() {
		// With no items the next purchase is the unlock, priced from config.
		if (itemsCount == 0) {
			return getUnlockPrice();
		} else {
			return itemPrice.toBigInteger();
		}
	}

	public float getBonusPercent() {
		return bonusPercent;
	}

	public void setReloadTime(float reloadTime) {
		this.collectionTimer.setReloadTime(reloadTime);
	}

	public void setMaxValue(BigInteger maxValue) {
		this.maxValue = maxValue;
	}

	public long getNextBonusValue() {
		return nextBonusValue;
	}

	public boolean hasItems() {
		return this.itemsCount != 0;
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	public void unlock() {
		this.unlocked = true;
	}

	@JsonIgnore
	public BigInteger getDrugsPrice() {
		CollectorData data = GameConfig.getInstance().getIdiots().get(id);
		return data.drugsPrice;
	}

	@JsonIgnore
	public int getNeededParts() {
		return GameConfig.getInstance().getIdiots().get(id).neededParts;
	}
	
	/**
	 * Boosts are ignored while the collector has no items.
	 */
	public void addBoost(Boost boost) {
		if (hasItems()) {
			boosts.add(boost);
		}
	}
	
	public boolean haveLimit() {
		return maxValue.compareTo(BigInteger.ZERO) != 0;
	}

	public void sacrifice() {
		// Drop collected income
		value = BigInteger.ZERO;

		// Drop all idiots
		itemsCount = 0;

		// Reset income boost
		incomeBoost = 1.0f;

		// Remove all boosts except those of brain artifacts
		Iterator<Boost> boostIterator = boosts.iterator();
		while(boostIterator.hasNext()) {
			Boost nextBoost = boostIterator.next();
			// Boosts with no artifact, or with any artifact that is not a brain artifact, are
			// dropped.
			if(nextBoost.getArtifactName() == null || !ArtifactsHelper.isBrainArtifact(nextBoost.getArtifactName())) {
				boostIterator.remove();
			}
		}

	}

	public Boost getBoostForArtifact(Artifact artifact) {
		Boost boost;
		Iterator<Boost> iterator = boosts.iterator();
		while (iterator.hasNext()) {
			boost = iterator.next();
			if (artifact.getName().equals(boost.getArtifactName())) {
				return boost;
			}
		}
		// No boost for this artifact: return a disabled one
		boost = new Boost(0, 0);
		boost.disable();
		return boost;

	}
	
	public void setId(int id) {
		this.id = id;
	}

	public BonusType getLastBonus() {
		return lastBonus;
	}

	public float getIncomeBoost() {
		return incomeBoost;
	}

	@JsonIgnore 
	public boolean isReady() {
		return ready;
	}

	@JsonIgnore 
	public List<Boost> getFinishedBoosts() {
		return finishedBoosts;
	}

	@JsonIgnore 
	public BigInteger getFirstLaunchCollectedEnergy() {
		return firstLaunchCollectedEnergy;
	}

}
