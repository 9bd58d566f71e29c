package com.torromex.animarium.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torromex.animarium.common.Timer;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.artifact.Artifact;
import com.torromex.animarium.model.artifact.ArtifactsHelper;
import com.torromex.animarium.model.events.ChestEvent;
import com.torromex.animarium.model.events.CollectorEvent;
import com.torromex.animarium.model.events.GoodsEvent;
import com.torromex.animarium.model.pricses.BoostPrise;
import com.torromex.animarium.model.social.SocialNetworkType;
import com.torromex.animarium.model.tutorial.Tutorial;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Model aka database.
 * <p/>
 * Contains all game information.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GameModel {

    @SuppressWarnings("unused")
    private static final String TAG = GameModel.class.getSimpleName();

    private List<Collector> collectors = new ArrayList<Collector>(GameConfig.getInstance().getCollectorsCount());
    /**
     * One slot per allowed chest; null marks an empty slot.
     */
    private Chest[] chests = new Chest[GameConfig.getInstance().getMaxChest()];

    private List<String> activatedBoosts = new ArrayList<String>();;

    private BigInteger energy = GameConfig.getInstance().getStartMoney();
    private BigInteger drugs = GameConfig.getInstance().getStartDrugs();
    private BigInteger brains = GameConfig.getInstance().getStartBrains();

    private float progress;
    private int level = 1;

    /**
     * Not saved, so it is false after every load.
     */
    @JsonIgnore
    private boolean blackJackLeverReady = false;
    @JsonProperty
    private List<Boost> commonBoosts = new ArrayList<Boost>();
    private BigDecimal boost = BigDecimal.ZERO;

    private Tutorial tutorialStep = Tutorial.HELLO;
    private Tutorial suspendedQuest;
    private boolean showTravelScreens;

    @JsonProperty("allEnergy")
    private BigInteger allEnergy = BigInteger.valueOf(energy.intValue());

    @JsonProperty("allDrugs")
    private BigInteger allDrugs = BigInteger.ZERO;

    @JsonProperty("allBoosts")
    private BigDecimal allBoosts = BigDecimal.ZERO;

    @JsonProperty
    private long nextBlackJackTime = System.currentTimeMillis() / 1000;
    @JsonProperty
    private long startGameTime;
    @JsonProperty
    private long timeUpdate;
    /**
     * Not saved; set by setBackgroundTime in milliseconds and consumed on the first tick.
     */
    @JsonIgnore
    private long backgroundTime;
    @JsonProperty
    private long timeOnPause;

    @JsonProperty
    private Timer rubby;
    @JsonProperty
    private Timer lucky;

    @JsonIgnore
    private Timer progressRun;

    /**
     * Not saved, so every load starts as a first launch and the offline handling in act runs
     * again.
     */
    @JsonIgnore
    private boolean firstLaunch = true;

    @JsonProperty
    private int pressCount;
    private int parts;

    private BigInteger questReward = BigInteger.ZERO;

    private Timer requestNotificationTimer = new Timer(GameConfig.getInstance().getTimeBetweenNotificationRequests());
    private boolean resolutionForNotification;
    private Chest nextChest;

    private int sacrificeCount;
    private int luckySacrifice = -1;

    private MusicState musicState = MusicState.ALL;
    private boolean alreadyRated;
    /**
     * Counts down as chests open; see openChestForRate.
     */
    private int needOpenChestsForRate = GameConfig.getInstance().getRateChests();

    private int neededCollector;
    private long collectorCount;
    private int neededChest;
    private int collectChest;
    private long neededDrugs;
    private long collectDrugs;
    private long neededBoosts;
    private long collectBoosts;
    private BigDecimal vkMultiplier = BigDecimal.ZERO;
    @JsonProperty
    private SocialNetworkType networkType = SocialNetworkType.None;

    private int gettingChestQuestStep;
    private int chestQuestStep;
    private int boostQuestStep;

    private boolean showedRubby;
    private boolean showedBlackJack;

    private boolean showEasyChest;
    private boolean adsDisable;

    /**
     * Construct new model.
     */
    public GameModel() {
        // The loop index is both the collector id and the index into the config idiots list. The
        // open-idiots bound is inclusive, e.g. a value of 2 unlocks collectors 0, 1 and 2.
        // Collectors needing zero parts are unlocked wherever they sit.
        for (int i = 0; i < GameConfig.getInstance().getCollectorsCount(); i++) {
            Collector collector = new Collector(i);
            if (i <= GameConfig.getInstance().getOpenIdiotsForSacrifice() ||
                    GameConfig.getInstance().getIdiots().get(i).neededParts == 0) {
                collector.unlock();
            }
            collectors.add(collector);
        }
        rubby = new Timer(GameConfig.getInstance().getRubbyTime());
        rubby.disable();
        lucky = new Timer(GameConfig.getInstance().getLuckyTime());
        lucky.disable();

        // Always true in a fresh instance. On load, Jackson sets fields after this constructor
        // runs, so the saved start time replaces this one.
        if (startGameTime == 0) {
            startGameTime = System.currentTimeMillis();
        }
    }

    public BigInteger getEnergy() {
        return energy;
    }

    public BigInteger getDrugs() {
        return drugs;
    }

    public BigInteger getBrains() {
        return brains;
    }

    /**
     * Add energy to player.
     *
     * @param energy energy amount as {@link long}, can be negative
     * @see #addEnergy(BigInteger)
     */
    public void addEnergy(long energy) {
        addEnergy(BigInteger.valueOf(energy));
    }

    /**
     * Add energy to player.
     *
     * @param energy energy amount as {@link BigInteger}, can be negative
     * @see #addEnergy(long)
     */
    public void addEnergy(BigInteger energy) {
        this.energy = this.energy.add(energy);
        // The event carries the new total, not the delta.
        GameManager.getInstance().getGoodsEvents().onNext(new GoodsEvent(GameManager.Goods.ENERGY, this.energy));
    }

    /**
     * Add energy from entire game for player.
     *
     * @param allEnergy energy amount as {@link BigInteger}, can be negative
     */
    public void addAllEnergy(BigInteger allEnergy) {
        // Sends no event and does not touch the balance; callers update both totals separately.
        this.allEnergy = this.allEnergy.add(allEnergy);
    }

    /**
     * Add drugs for player.
     *
     * @param drugs drugs amount as {@link long}, can be negative
     * @see #addDrugs(BigInteger)
     */
    public void addDrugs(long drugs) {
        addDrugs(BigInteger.valueOf(drugs));
    }

    /**
     * Add drugs for player.
     *
     * @param drugs drugs amount as {@link BigInteger}, can be negative
     * @see #addDrugs(long)
     */
    public void addDrugs(BigInteger drugs) {
        this.drugs = this.drugs.add(drugs);
        // Only spending counts toward lifetime drugs, as an absolute value, e.g. -50 adds 50.
        // Gains leave allDrugs unchanged.
        if (drugs.compareTo(BigInteger.ZERO) < 0) {
            allDrugs = allDrugs.add(drugs.abs());
            GameManager.getInstance().getLoseDrugs().onNext(drugs);
        }
        GameManager.getInstance().getGoodsEvents().onNext(new GoodsEvent(GameManager.Goods.DRUGS, this.drugs));
    }

    /**
     * Add boosts from entire game for player.
     *
     * @param boosts value as {@link float}, can be negative
     */
    public void addBoosts(float boosts) {
        // BigDecimal.valueOf widens the float to double, so float rounding is kept, e.g. 0.1f adds
        // 0.10000000149011612.
        allBoosts = allBoosts.add(BigDecimal.valueOf(boosts));
    }

    /**
     * Add brains for player.
     *
     * @param brains brains amount as {@link long}, can be negative
     * @see #addBrains(BigInteger)
     */
    public void addBrains(long brains) {
        addBrains(BigInteger.valueOf(brains));
    }

    /**
     * Add brains for player
     *
     * @param brains brains amount as {@link BigInteger}, can be negative
     * @see #addBrains(long)
     */
    public void addBrains(BigInteger brains) {
        this.brains = this.brains.add(brains);
        GameManager.getInstance().getGoodsEvents().onNext(new GoodsEvent(GameManager.Goods.BRAIN, this.brains));
    }

    /**
     * Get black jack next start time.
     *
     * @return timestamp in the seconds
     * @see #setNextBlackJackTime(long)
     */
    public long getNextBlackJackTime() {
        return nextBlackJackTime;
    }

    /**
     * Set black jack next start time.
     *
     * @param nextBlackJackTime timestamp in the seconds
     * @see #getNextBlackJackTime()
     */
    public void setNextBlackJackTime(long nextBlackJackTime) {
        this.nextBlackJackTime = nextBlackJackTime;
    }

    @JsonIgnore
    public void resetBlackJack() {
        // Only an already active black jack is pushed back; a pending one keeps its start time.
        if (blackJackIsActive()) {
            resetBlackJackTime();
        }
    }

    public void resetBlackJackTime() {
        nextBlackJackTime = System.currentTimeMillis() / 1000 + GameConfig.getInstance().getBlackJackDelay();
    }

    @JsonIgnore
    public void activateBlackJack() {
        // Setting the start time to now makes the remaining time 0 at once.
        nextBlackJackTime = System.currentTimeMillis() / 1000;
    }

    @JsonIgnore
    public boolean isBlackJackLeverReady() {
        return blackJackLeverReady;
    }

    @JsonIgnore
    public void setBlackJackLeverState(boolean blackJackLeverReady) {
        this.blackJackLeverReady = blackJackLeverReady;
    }

    /**
     * Get time before the black jack game.
     *
     * @return timestamp in the seconds
     */
    @JsonIgnore
    public long getBlackJackRemains() {
        long nextBJTime = GameManager.getInstance().getGameModel().getNextBlackJackTime();
        long currentTime = System.currentTimeMillis() / 1000;
        // Seconds until the next black jack start, clamped to 0 once that time has passed.
        long distance = nextBJTime - currentTime;
        if (distance < 0) {
            distance = 0;
        }
        return distance;
    }

    @JsonIgnore
    public boolean blackJackIsActive() {
        // Remains never drops below 0, so this is true exactly when the remaining time is 0.
        return getBlackJackRemains() <= 0;
    }

    /**
     * Get list of collectors.
     *
     * @return list of {@link Collector}
     * @see Collector
     */
    public List<Collector> getCollectors() {
        // Callers get a copy of the list, but the collectors in it are the ones this model holds.
        List<Collector> copy = new ArrayList<Collector>(collectors.size());
        copy.addAll(collectors);
        return copy;
    }

    /**
     * Get id of last behind buyed collector.
     *
     * @return id of last behind buyed collector
     */
    @JsonIgnore
    public int getLastActiveCollectorId() {
        // Scans in list order and stops at the first collector without items. If the first
        // collector has none, the result is 0, the same as when only collector 0 has items.
        int id = 0;
        for (Collector collector : collectors) {
            if (!collector.hasItems()) {
                break;
            }
            id = collector.getId();
        }

        return id;
    }

    /**
     * Get id of last behind unlocked collector.
     *
     * @return id of last behind unlocked collector
     */
    @JsonIgnore
    public int getLastUnlockCollectorId() {
        // Same early stop at the first locked collector; later unlocked ones are not reached.
        int id = 0;
        for (Collector collector : collectors) {
            if (!collector.isUnlocked()) {
                break;
            }
            id = collector.getId();
        }

        return id;
    }

    /**
     * Get count of opened idiots.
     *
     * @return count of opened idiots
     */
    @JsonIgnore
    public int getOpenIdiots() {
        // Counts only the unbroken run of unlocked collectors from the start of the list.
        int count = 0;
        for (Collector collector : collectors) {
            if (!collector.isUnlocked()) {
                break;
            }
            count++;
        }
        return count;
    }

    /**
     * Get count of all idiots.
     *
     * @return count of all idiots
     */
    @JsonIgnore
    public long getAllIdiotsCount() {
        long count = 0L;
        for (Collector collector : collectors) {
            count += collector.getItemsCount();
        }
        return count;
    }

    /**
     * Get collector by id.
     *
     * @param id of collector
     * @return {@link Collector} or null if not found
     * @see Collector
     */
    public Collector getCollectorById(int id) {
        for (Collector collector : collectors) {
            if (collector.getId() == id) {
                return collector;
            }
        }
        return null;
    }

    /**
     * Update all something.
     *
     * @param time time to update timers in seconds
     */
    public void act(float time) {
        act(time, false);
    }

    /**
     * Update all something.
     *
     * @param time  time to update timers in seconds
     * @param skipTimeUpdate if true, not update timeUpdate
     */
    public void act(float time, boolean skipTimeUpdate) {
        if (!skipTimeUpdate) {
            // Stored in milliseconds and truncated each tick, e.g. 0.0166 s adds 16 ms.
            timeUpdate += (long) (time * 1000);
        }

        // Update rubby timer
        if (rubby.isRun()) {
            // A positive result from act is treated as expiry: the timer stops and listeners
            // receive false.
            if (rubby.act(time) > 0) {
                rubby.disable();
                GameManager.getInstance().getRubbyEvents().onNext(false);
            }
        }

        // Update lucky timer
        if (lucky.isRun()) {
            if (lucky.act(time) > 0) {
                lucky.disable();
                GameManager.getInstance().getLuckyEvents().onNext(false);
            }
        }

        // Update request notification timer
        if (requestNotificationTimer.isRun()) {
            if (requestNotificationTimer.act(time) > 0) {
                requestNotificationTimer.disable();
            }
        }

        // Compares enum declaration order, so energy accrues only from COLLECT_ENERGY onward.
        // Reordering Tutorial changes when income starts.
        if (tutorialStep.ordinal() >= Tutorial.COLLECT_ENERGY.ordinal()) {
            // Add energy
            processEnergyProducers(time, false);
        }

        for (Iterator<Boost> iterator = commonBoosts.iterator(); iterator.hasNext(); ) {
            final Boost boost = iterator.next();
            // A finished period ends a timed boost; forever boosts stay. Removal goes through the
            // iterator so the list can shrink during iteration, and complete() runs only after the
            // boost is out of the list. The end is announced as a collector's boost end is.
            if (boost.act(time) > 0 && !boost.isForever()) {
                iterator.remove();
                boost.complete();
                GameManager.getInstance().getBoostsEvents().onNext(new BoostPrise(-1, boost));
            }
        }

        for (int i = 0; i < chests.length; i++) {
            final Chest chest = chests[i];
            if (chest != null) {
                if (chest.act(time)) {
                    // The event carries the slot index so listeners can locate the chest.
                    GameManager.getInstance().getChestEvents().onNext(new ChestEvent(i, chest));
                }
            }
        }

        // Runs once per session, and the flag is cleared first so the nested act call below does
        // not enter this block again. If the app was in the background longer than the
        // offline-bonus threshold (config seconds times 1000, since backgroundTime is in
        // milliseconds), collectors report their offline energy as a bonus blackout. Otherwise the
        // gap is replayed as one ordinary tick.
        if (firstLaunch) {
            firstLaunch = false;
            if (backgroundTime > (GameConfig.getInstance().getBackgroundTimeForOfflineBonus() * 1000)) {
                BigInteger accum = BigInteger.ZERO;
                for (Collector collector : collectors) {
                    accum = accum.add(collector.getFirstLaunchCollectedEnergy());
                }
                // No blackout is shown when the collectors report zero offline energy.
                if (accum.compareTo(BigInteger.ZERO) != 0) {
                    MainScreenEvents.instance().getBlackouts().onNext(Blackout.OFFLINE_BONUS.setValue(accum));
                }
            } else {
                // Integer division drops leftover milliseconds, e.g. 2500 ms replays as 2 s. This
                // nested call also adds the replayed time to timeUpdate.
                act(backgroundTime / 1000);
                backgroundTime = 0;
            }
        }
    }

    /**
     * Add energy
     *
     * @param time time to add energy from each collector
     * @param isOfflineProduce if true, no collector or boost events are sent
     * @return collected amount for this step
     */
    public BigInteger processEnergyProducers(float time, boolean isOfflineProduce) {
        BigInteger collectedValue = BigInteger.ZERO;
        for (Collector collector : collectors) {
            collectedValue = collectedValue.add(collector.act(time, isOfflineProduce));
            // READY is sent on every tick while a collector stays ready, not only when it becomes
            // ready. Offline production sends no events at all.
            if (collector.isReady() && !isOfflineProduce) {
                GameManager.getInstance().getCollectorEvents().onNext(new CollectorEvent(Collector.Event.READY, collector));
            }

            if (!isOfflineProduce) {
                List<Boost> finishedBoost = collector.getFinishedBoosts();
                if (!finishedBoost.isEmpty()) {
                    for (Boost boost : finishedBoost) {
                        GameManager.getInstance().getBoostsEvents().onNext(new BoostPrise(collector.getId(), boost));
                    }
                }
            }
        }

        return collectedValue;
    }

    /**
     * Get current main model progress.
     *
     * @return progress {@link float}
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Set current main model progress
     *
     * @param progress progress {@link float}
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Increase main model level.
     */
    public void increaseLevel() {
        level++;
    }

    /**
     * Get current main model level.
     *
     * @return level {@link int}
     */
    public int getLevel() {
        return level;
    }

    /**
     * Get list of player chests.
     *
     * @return array of {@link Chest}
     * @see Chest
     */
    public Chest[] getChests() {
        return chests;
    }

    /**
     * Add new chest to player.
     *
     * @param chest {@link Chest}
     * @return slot number to place chest or -1 if no free space.
     * @see Chest
     */
    public int addChest(Chest chest) {
        // Fills the lowest free slot; null marks an empty slot.
        for (int i = 0; i < chests.length; i++) {
            if (chests[i] == null) {
                chests[i] = chest;
                return i;
            }
        }
        return -1;
    }

    /**
     * Search some chest by instance.
     *
     * @param chest {@link Chest}
     * @return slot number with chest or -1 if not found.
     * @see Chest
     */
    public int searchChest(Chest chest) {
        for (int i = 0; i < chests.length; i++) {
            // Compares by identity. A null argument matches the first empty slot.
            if (chest == chests[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Remove chest from player.
     *
     * @param chest {@link Chest} to remove
     * @return slot number where was placed chest
     * @see Chest
     */
    public int removeChest(Chest chest) {
        int position = searchChest(chest);
        if (position >= 0) {
            chests[position] = null;
        }

        return position;
    }

    @JsonIgnore
    public boolean isRubbyRun() {
        return rubby.isRun();
    }

    @JsonIgnore
    public float getRubbyTime() {
        return rubby.getNextActionTime();
    }

    /**
     * A running timer is extended: the base time plus the timer's next action time, capped at the
     * maximum. E.g. base 60, current 30, cap 80 gives 80. When the timer is not running, only the
     * base (also capped) is used.
     */
    public void resetRuby() {
        float addTime = isRubbyRun() ? rubby.getNextActionTime() : 0;
        float rubbyTime = GameConfig.getInstance().getRubbyTime() + addTime;
        float maxRubbyTime = GameConfig.getInstance().getMaxRubyTime();

        if (rubbyTime > maxRubbyTime) {
            rubbyTime = maxRubbyTime;
        }

        rubby.setReloadTime(rubbyTime);
        rubby.reset();
    }

    /**
     * Get next chest to reward player.
     *
     * @return {@link Chest}
     * @see Chest
     */
    public Chest getNextChest() {
        return nextChest;
    }

    /**
     * Set next chest to reward player.
     *
     * @param nextChest {@link Chest}
     * @see Chest
     */
    public void setNextChest(Chest nextChest) {
        this.nextChest = nextChest;
    }

    /**
     * Update all collectors relative player level.
     */
    public void updatePrices() {
        for (Collector collector : collectors) {
            collector.updatePrice();
        }
    }


    /**
     * get brains to sacrifice
     *
     * @return up brains {@link BigInteger}
     */
    @JsonIgnore
    public BigInteger getUpBrains() {
        // Sum of: last active collector id times the collectors multiplier, scaled lifetime drugs,
        // scaled lifetime boosts, lifetime energy times the energy multiplier, and per-idiot
        // bought-to-brain values. The fractional part is dropped, e.g. 6 + 5 + 0 + 10.7 = 21.7
        // gives 21.
        GameConfig config = GameConfig.getInstance();

        BigDecimal brainFromDrug = getOpenedIdiots().add(getAllDrugs());
        brainFromDrug = brainFromDrug.add(getAllBoosts());
        brainFromDrug = brainFromDrug.add(new BigDecimal(allEnergy).multiply(BigDecimal.valueOf(config.getEnergyToBrainMultiplier())));
        return (brainFromDrug.add(getAllIdiots())).toBigInteger();
    }

    /**
     * Get count of opened idiots (that make brains when you buy idiots)
     *
     * @return count of opened idiots
     */
    @JsonIgnore
    public BigDecimal getOpenedIdiots() {
        return BigDecimal.valueOf(getLastActiveCollectorId()).multiply(BigDecimal.valueOf(GameConfig.getInstance().getCollectorsToBrainMultiplier()));
    }

    /**
     * Get brains from all bought idiots
     *
     * @return brains from idiots
     */
    @JsonIgnore
    public BigDecimal getAllIdiots() {
        BigDecimal brains = BigDecimal.ZERO;
        for (CollectorData collectorData : GameConfig.getInstance().getIdiots()) {
            // Every idiot id in the config must match a collector here, since getCollectorById
            // returns null for unknown ids.
            brains = brains.add(BigDecimal.valueOf(collectorData.boughtToBrain).multiply(BigDecimal.valueOf(getCollectorById(collectorData.id).getItemsCount())));
        }
        return brains;
    }


    /**
     * get current count of parts to unlock next collector
     *
     * @return count of parts
     */
    public int getParts() {
        return parts;
    }

    /**
     * Add parts and unlock collector if possible
     *
     * @param parts count
     */
    public void addParts(int parts) {
        // Only the first locked collector in list order is checked, so one call unlocks at most
        // one collector. Leftover parts carry over, e.g. 5 parts against a cost of 3 unlock it and
        // leave 2; against a cost of 7 nothing happens.
        this.parts += parts;

        // Unlock next collector if enough parts
        for (Collector collector : collectors) {
            if (!collector.isUnlocked()) {
                if (collector.getNeededParts() <= this.parts) {
                    this.parts -= collector.getNeededParts();
                    collector.unlock();
                    GameManager.getInstance().getCollectorEvents().onNext(new CollectorEvent(Collector.Event.UNLOCK, collector));
                }
                break;
            }
        }
    }

    /**
     * Get count of parts needed to unlock next collector
     *
     * @return needed parts or -1 if all collectors are unlocked
     */
    @JsonIgnore
    public int getNeededParts() {
        for (Collector collector : collectors) {
            if (!collector.isUnlocked()) {
                return collector.getNeededParts();
            }
        }
        return -1;
    }

    /**
     * Get brain boost value
     *
     * @return boost value
     */
    public BigDecimal getBoost() {
        return boost;
    }

    public BigDecimal computeBrainBoost(BigInteger brains) {
        // One plus brains times the config multiplier, e.g. 200 brains at 0.01 gives 3.
        return BigDecimal.ONE.add((new BigDecimal(brains).multiply(BigDecimal.valueOf(GameConfig.getInstance().getBrainBoostMultiplier()))));
    }

    /**
     * Sacrifice player progress for brains and parts
     */
    public void sacrifice() {
        // getUpBrains reads the lifetime totals and collector counts, so it must be evaluated
        // before those are reset further down. Its three calls here return the same value because
        // addBrains changes only the brains balance, which it does not read. The boost is
        // replaced, not added to.
        BigDecimal brainGenerationPerSecond = computeBrainBoost(getUpBrains());
        boost = brainGenerationPerSecond;
        addBrains(getUpBrains());
        // Quest reward is the sacrificed brains times a config percentage, truncated toward zero,
        // e.g. 250 * 0.1 = 25.
        BigInteger reward = (new BigDecimal(getUpBrains()).multiply(BigDecimal.valueOf(GameConfig.getInstance().getPercentTutorialReward()))).toBigInteger();
        setQuestReward(reward);

        sacrificeCount++;

        // Assigned directly rather than through addEnergy, so the event below is sent by hand.
        energy = BigInteger.ZERO;
        GameManager.getInstance().getGoodsEvents().onNext(new GoodsEvent(GameManager.Goods.ENERGY, energy));

        for (Collector collector : collectors) {
            collector.sacrifice();
        }

        rubby.disable();
        GameManager.getInstance().getRubbyEvents().onNext(false);

        lucky.disable();
        GameManager.getInstance().getLuckyEvents().onNext(false);

        // Sacrificing always grants one part, which can unlock the next locked collector.
        addParts(1);

        // Reset brains for steps
        allEnergy = BigInteger.ZERO;
        allDrugs = BigInteger.ZERO;
        allBoosts = BigDecimal.ZERO;

        // Remove all boosts except brain artifacts
        for (Iterator<Boost> iterator = commonBoosts.iterator(); iterator.hasNext(); ) {
            Boost boost = iterator.next();

            if (!ArtifactsHelper.isBrainArtifact(boost.getArtifactName())) {
                iterator.remove();
            }
        }

        for (Iterator<String> iterator = activatedBoosts.iterator(); iterator.hasNext(); ) {
            String boostArtifact = iterator.next();

            if (!ArtifactsHelper.isBrainArtifact(boostArtifact)) {
                iterator.remove();
            }
        }

        // Runs last, after the boost lists have been pruned.
        for (Collector collector : collectors) {
            collector.updateById(collector.getId());
        }
    }

    /**
     * Get list of activated artifacts(boosters) (list of artifact names)
     *
     * @return list of {@link Artifact} names
     */
    public List<String> getActivatedBoosts() {
        // Returns the live list, not a copy; changes by callers alter the model.
        return activatedBoosts;
    }

    /**
     * Get count of player sacrifices
     *
     * @return count of sacrifices
     */
    public int getSacrificeCount() {
        return sacrificeCount;
    }

    /**
     * Get game time in seconds (from game start)
     *
     * @return time in seconds
     */
    @JsonIgnore
    public long getGameTimeInSec() {
        // startGameTime is in milliseconds.
        return (System.currentTimeMillis() - startGameTime) / 1000;
    }

    public boolean canBuyLuckyPack() {
        // A lucky pack is offered only while the lucky timer runs.
        return lucky.isRun();
    }

    @JsonIgnore
    public float getLuckyTime() {
        return lucky.getNextActionTime();
    }

    /**
     * reset lucky cooldown
     */
    public void resetLucky() {
        // Recording the current sacrifice count makes shouldWeResetLucky false until the next
        // sacrifice. The initial -1 allows one reset before any sacrifice has happened.
        luckySacrifice = sacrificeCount;
        lucky.setReloadTime(GameConfig.getInstance().getLuckyTime());
        lucky.reset();
    }

    /**
     * check can we reset lucky cooldown (reset only 1 times per sacrifice)
     *
     * @return true if we can
     */
    public boolean shouldWeResetLucky() {
        return luckySacrifice != sacrificeCount;
    }

    public void disableLucky() {
        lucky.disable();
    }

    /**
     * Add common boost
     *
     * @param boost boost to activate
     */
    public void addCommonBoost(Boost boost) {
        commonBoosts.add(boost);
    }

    public List<Boost> getCommonBoosts() {
        // Returns the live list, not a copy.
        return commonBoosts;
    }

    /**
     * Get activated boost for some artifact if exist, or inactive boost if not found
     *
     * @param artifact artifact to search
     * @return boost to use
     */
    public Boost getActivatedBoostForArtifact(Artifact artifact) {
        // Returns null when the artifact is not activated. A target idiot of 0 or above delegates
        // to that collector. Otherwise the first common boost with the same name is returned;
        // failing that, a disabled placeholder built from zeros is returned without being stored.
        Boost boost = null;
        if (!activatedBoosts.contains(artifact.getName())) {
            boost = null;
        } else {
            int targetIdiot = artifact.getTargetIdiot();
            if (targetIdiot >= 0) {
                final Collector collectorById = getCollectorById(targetIdiot);
                boost = collectorById.getBoostForArtifact(artifact);
            } else {
                for (Boost commonBoost : commonBoosts) {
                    if (artifact.getName().equals(commonBoost.getArtifactName())) {
                        return commonBoost;
                    }
                }
                boost = new Boost(0.0f, 0);
                boost.disable();
            }
        }
        return boost;
    }

    @JsonIgnore
    public boolean isProgressRun() {
        return getProgressTimer().isRun();
    }

    @JsonIgnore
    public Timer getProgressTimer() {
        // The field is not serialized, so the timer is created lazily and starts disabled after
        // every load.
        if (progressRun == null) {
            progressRun = new Timer(GameConfig.getInstance().getProgressTime());
            progressRun.disable();
        }
        return progressRun;
    }

    public void resetProgressTimer() {
        getProgressTimer().reset();
    }

    /**
     * Return true if game first start in session
     *
     * @return true if game first start in session
     */
    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    /**
     * Reset first launch flag, make << first game start in this session >> true
     */
    public void resetFirstLaunch() {
        firstLaunch = true;
        for (Collector collector : collectors) {
            collector.resetFirstLaunchCollectedEnergy();
        }
    }

    /**
     * Get current tutorial step
     *
     * @return tutorial step
     */
    public Tutorial getTutorialStep() {
        return tutorialStep;
    }

    /**
     * Make next step in tutorial and generate quest for this step
     *
     * @see Tutorial
     */
    public void nextTutorialStep() {
        tutorialStep = tutorialStep.next();
        tutorialStep.generate();
    }

    /**
     * Set current tutorial step
     *
     * @param tutorialStep new value
     */
    public void setTutorialStep(Tutorial tutorialStep) {
        this.tutorialStep = tutorialStep;
    }

    public int getPressCount() {
        return pressCount;
    }

    public void setPressCount(int pressCount) {
        this.pressCount = pressCount;
    }

    public boolean isShowTravelScreens() {
        return showTravelScreens;
    }

    public void setShowTravelScreens(boolean showTravelScreens) {
        this.showTravelScreens = showTravelScreens;
    }

    public Tutorial getSuspendedQuest() {
        return suspendedQuest;
    }

    public void setSuspendedQuest(Tutorial suspendedQuest) {
        this.suspendedQuest = suspendedQuest;
    }

    @JsonIgnore
    public BigDecimal getAllDrugs() {
        // Returns lifetime drugs already scaled by the brain multiplier, not the raw count.
        return new BigDecimal(allDrugs).multiply(BigDecimal.valueOf(GameConfig.getInstance().getDrugsToBrainMultiplier()));
    }

    @JsonIgnore
    public BigDecimal getAllBoosts() {
        // Returns lifetime boosts already scaled by the brain multiplier.
        return allBoosts.multiply(BigDecimal.valueOf(GameConfig.getInstance().getBoostToBrainMultiplier()));
    }

    public long getTimeUpdate() {
        return timeUpdate;
    }

    public void setTimeUpdate(long timeUpdate) {
        this.timeUpdate = timeUpdate;
    }

    public int getNeededCollector() {
        return neededCollector;
    }

    public void setNeededCollector(int neededCollector) {
        this.neededCollector = neededCollector;
    }

    public long getCollectorCount() {
        return collectorCount;
    }

    public void setCollectorCount(long collectorCount) {
        this.collectorCount = collectorCount;
    }

    public int getNeededChest() {
        return neededChest;
    }

    public void setNeededChest(int neededChest) {
        this.neededChest = neededChest;
    }

    public int getCollectChest() {
        return collectChest;
    }

    public void setCollectChest(int collectChest) {
        this.collectChest = collectChest;
    }

    public long getNeededDrugs() {
        return neededDrugs;
    }

    public void setNeededDrugs(long neededDrugs) {
        this.neededDrugs = neededDrugs;
    }

    public long getCollectDrugs() {
        return collectDrugs;
    }

    public void setCollectDrugs(long collectDrugs) {
        this.collectDrugs = collectDrugs;
    }

    public long getNeededBoosts() {
        return neededBoosts;
    }

    public void setNeededBoosts(long neededBoosts) {
        this.neededBoosts = neededBoosts;
    }

    public long getCollectBoosts() {
        return collectBoosts;
    }

    public void setCollectBoosts(long collectBoosts) {
        this.collectBoosts = collectBoosts;
    }

    public BigInteger getQuestReward() {
        return questReward;
    }

    public void setQuestReward(BigInteger questReward) {
        this.questReward = questReward;
    }

    /**
     * Return true if user agreed for notification
     *
     * @return true if user agreed for notification
     */
    public boolean isResolutionForNotification() {
        return resolutionForNotification;
    }

    /**
     * Set resolution for notification
     *
     * @param resolutionForNotification user answer about notification
     */
    public void setResolutionForNotification(boolean resolutionForNotification) {
        this.resolutionForNotification = resolutionForNotification;
    }

    /**
     * Return true if the notification request timer is not running
     *
     * @return true if the notification request timer is not running
     */
    public boolean shouldWeShowNotificationRequest() {
        return !requestNotificationTimer.isRun();
    }

    /**
     * Reset notification request timer to time between notifications requests
     *
     * @see GameConfig#getTimeBetweenNotificationRequests()
     */
    public void resetNotificationRequestTimer() {
        requestNotificationTimer.setReloadTime(GameConfig.getInstance().getTimeBetweenNotificationRequests());
        requestNotificationTimer.reset();
    }

    public MusicState getMusicState() {
        return musicState;
    }

    public void setMusicState(MusicState musicState) {
        this.musicState = musicState;
    }

    public boolean isAlreadyRated() {
        return alreadyRated;
    }

    public void setAlreadyRated(boolean alreadyRated) {
        this.alreadyRated = alreadyRated;
    }

    public int getNeedOpenChestsForRate() {
        return needOpenChestsForRate;
    }

    public void setNeedOpenChestsForRate(int needOpenChestsForRate) {
        this.needOpenChestsForRate = needOpenChestsForRate;
    }

    /**
     * Decrease count of needed open chest for rating and return true when probe decrease to 0
     *
     * @return true if probe triggered (if needOpenChestForRate is 0)
     */
    public boolean openChestForRate() {
        // Keeps decrementing below zero, so every call after the count reaches zero returns true.
        // E.g. starting at 3: false, false, true, true.
        needOpenChestsForRate--;
        return needOpenChestsForRate <= 0;
    }

    public int getChestQuestStep() {
        return chestQuestStep;
    }

    public int getGettingChestQuestStep() {
        return gettingChestQuestStep;
    }

    public int getBoostQuestStep() {
        return boostQuestStep;
    }

    public void updateChestQuestStep() {
        // Capped at the last index of the chest quest values array.
        if (chestQuestStep < GameConfig.getInstance().getChestQuestValues().length - 1) {
            chestQuestStep++;
        }
    }

    public void updateGettingChestQuestStep() {
        // Capped by the chest quest values array as well.
        if (gettingChestQuestStep < GameConfig.getInstance().getChestQuestValues().length - 1) {
            gettingChestQuestStep++;
        }
    }

    public void updateBoostQuestStep() {
        // Capped at the last index of the boost quest values array.
        if (boostQuestStep < GameConfig.getInstance().getBoostQuestValues().length - 1) {
            boostQuestStep++;
        }
    }

    @JsonIgnore
    public void setBackgroundTime(long backgroundTime) {
        this.backgroundTime = backgroundTime;
        // Background time arrives in milliseconds but is compared in whole seconds, e.g. 90000 ms
        // is 90 s. A long enough absence pushes the next black jack start to now plus the delay.
        if ((this.backgroundTime / 1000) > GameConfig.getInstance().getBlackJackTimeOfflineForActivate()) {
            resetBlackJackTime();
        }
    }

    public void setTimeOnPause(long timeOnPause) {
        this.timeOnPause = timeOnPause;
    }

    public long getTimeOnPause() {
        return timeOnPause;
    }

    public boolean isShowEasyChest() {
        return showEasyChest;
    }

    /**
     * A one-way flag; nothing in this class clears it.
     */
    public void easyChestShowed() {
        this.showEasyChest = true;
    }

    public boolean isShowedBlackJack() {
        return showedBlackJack;
    }

    public void setupShowedBlackJack() {
        showedBlackJack = true;
    }

    public boolean isShowedRubby() {
        return showedRubby;
    }

    public void setupShowedRubby() {
        showedRubby = true;
    }

    public boolean isAdsDisable() {
        return adsDisable;
    }

    public void disableAds() {
        // A one-way flag; nothing in this class re-enables ads.
        adsDisable = true;
    }

    /**
     * Get currently authorized user social network
     *
     * @return social network
     */
    public SocialNetworkType getNetworkType() {
        return networkType;
    }

    /**
     * Set current authorized user social network
     *
     * @param networkType new value
     */
    public void setNetworkType(SocialNetworkType networkType) {
        this.networkType = networkType;
    }

    public BigDecimal getVkMultiplier() {
        return vkMultiplier;
    }

    public void setVkMultiplier(BigDecimal vkMultiplier) {
        this.vkMultiplier = vkMultiplier;
    }

}
