/*
 * Holds game tuning values bound from JSON by Jackson and shares them through one static instance.
 * setInstance stores that instance. When none is stored yet, getInstance first calls
 * GameManager.getInstance() and then returns whatever is stored. checkInstance tests whether one
 * is stored without making that call. Nearly every member is a plain getter that hands out the
 * stored reference itself, so lists, maps and arrays are shared with every other caller.
 */
package com.torromex.animarium.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.artifact.Artifact;
import com.torromex.animarium.model.pricses.ChestPriseData;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * JSON properties with no matching member are skipped instead of making deserialization fail, so
 * the config file may carry extra keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GameConfig {

    private String versionConfig;

    /**
     * Written only through setInstance and stays null until then; every getter below is reached
     * through this shared object.
     */
    private static GameConfig INSTANCE;

    public static GameConfig getInstance() {
        if (INSTANCE == null) {
            // Creating the game manager loads the config and sets the instance
            GameManager.getInstance();
        }
        // Can still be null here if the GameManager.getInstance() call did not end with
        // setInstance being called.
        return INSTANCE;
    }

    /**
     * Lets callers check for a loaded config without triggering GameManager creation the way
     * getInstance does.
     */
    public static boolean checkInstance() {
        return INSTANCE != null;
    }

    /**
     * Passing null clears the shared config, so the next getInstance call goes through
     * GameManager.getInstance() again.
     */
    public static void setInstance(GameConfig gameConfig) {
        INSTANCE = gameConfig;
    }

    /**
     * Starts as an empty TreeMap, which iterates keys in ascending order. getBonuses returns
     * whatever map the field holds after binding.
     */
    private Map<Integer, BonusType> bonuses = new TreeMap<>();

    /**
     * Starting amounts are BigInteger, so they are not capped at the long range. Like every object
     * field here without an initializer, they stay null if the JSON omits them.
     */
    private BigInteger startMoney;
    private BigInteger startDrugs;
    private BigInteger startBrains;

    private String packageNameIOS;

    private float progressStep;

    /**
     * Arrays have no default value, so this getter and every other array getter return null when
     * the key is missing from the JSON.
     */
    private float[] comeBackTime;

    private BigInteger drugsForInstalledByRefLink;

    private BigInteger drugsForInstallingsByRefLink;

    private float drugsQuestPercent;

    private int maxChest;

    private float maxRubyTime;

    private long rubbyTime;

    private int maxChestCapacity;

    private long backgroundTimeForOfflineBonus;

    private long cheaterTime;

    private int rubbyBonus;

    private int maxBoostValue;

    private int minBoostValue;

    private float drugsToBrainMultiplier;

    private float boostToBrainMultiplier;

    private float energyToBrainMultiplier;

    private float collectorsToBrainMultiplier;

    /**
     * getCollectorsCount does not read this field. The count it reports comes from the idiots
     * list.
     */
    private int collectorsCount;

    /**
     * Starts as an empty list, so a missing key yields an empty list rather than null, provided
     * binding does not assign null.
     */
    private List<CollectorData> idiots = new ArrayList<>();

    private float brainBoostMultiplier;

    private List<Artifact> artifacts = new ArrayList<>();

    private long blackJackDelay;

    private long blackJackTimeOfflineForActivate;

    private int openIdiotsForSacrifice;

    /**
     * Each entry resolves its own store id and displayed price per platform at read time, not at
     * load time.
     */
    private List<Purchase> purchases = new ArrayList<>();

    private int blackJackDrugsPrize;

    /**
     * Like the other initialized lists, this one starts empty so callers can iterate it without a
     * null check when the key is absent.
     */
    private List<ChestPriseData> chests = new ArrayList<>();

    /**
     * The idiots prize bounds are plain int, while the drugs prize bounds below are BigInteger and
     * must be compared with compareTo rather than with operators.
     */
    private int minBlackJackIdiotsPrize;

    private int maxBlackJackIdiotsPrize;

    private BigInteger minBlackJackDrugsPrize;

    private int luckyIdiots;

    private BigInteger maxBlackJackDrugsPrize;

    private long luckyTime;

    /**
     * Kept as double while most other ratios in this class are float.
     */
    private double chestProgressBase;

    private float progressInSecond;

    private float progressTime;

    private float[] easyChests;

    private long largeBonus;

    private long middleBonus;

    private long largePrice;

    private String tutorialImproveArtifact;
    private BigInteger tutorialNeedEnergy;
    private BigInteger energyForTown;

    private long neededLevelInTutorial;

    private long minimalTutorialReward;

    private float percentTutorialReward;

    private long firstTutorialCollectEnergy;

    private float minFlyEventTime;

    private float maxFlyEventTime;

    private float flyRewardPercent;

    private long adsMultiplierForChestSpraying;

    private String timeServer;

    private BigInteger minFlyEnergyCount;

    private float startDelayFlyEventTime;

    private float minTimeEventTime;
    private float maxTimeEventTime;

    /**
     * Read as long values, unlike the float-typed event time bounds just above.
     */
    private long[] timeEventsValues;

    private String packageNameAndroid;

    private String androidApp;

    private String iosApp;

    private String mail;

    private String otherGamesUrl;

    private String siteUrl;


    private long timeBetweenNotificationRequests;

    private int rateChests;

    private int rateChestsInterval;

    private int collectorIdiotsQuestStep;

    /**
     * Int arrays for quest values, returned directly by their getters and therefore open to
     * in-place changes by any caller.
     */
    private int[] chestQuestValues;

    private int[] boostQuestValues;

    private BigInteger vkConnectReward;

    private BigInteger vkJoinGroupReward;

    private BigInteger vkJoinFriendReward;

    private BigInteger vkShareWallReward;

    /**
     * BigDecimal keeps the multiplier as an exact decimal, so scaling BigInteger rewards by it
     * avoids float rounding.
     */
    private BigDecimal vkOneFriendMultiplier;

    public String getVersionConfig() {
        return versionConfig;
    }

    public String getPackageNameIOS() {
        return packageNameIOS;
    }

    public BigInteger getDrugsForInstalledByRefLink() {
        return drugsForInstalledByRefLink;
    }

    public BigInteger getDrugsForInstallingsByRefLink() {
        return drugsForInstallingsByRefLink;
    }

    /**
     * Returns the stored map itself. Entries put into it are seen by every user of the shared
     * config.
     */
    public Map<Integer, BonusType> getBonuses() {
        return bonuses;
    }

    public BigInteger getStartMoney() {
        return startMoney;
    }

    public BigInteger getStartDrugs() {
        return startDrugs;
    }

    public BigInteger getStartBrains() {
        return startBrains;
    }

    public float getProgressStep() {
        return progressStep;
    }

    public int getMaxChest() {
        return maxChest;
    }

    public long getRubbyTime() {
        return rubbyTime;
    }

    public int getMaxChestCapacity() {
        return maxChestCapacity;
    }

    public int getRubbyBonus() {
        return rubbyBonus;
    }

    public int getMinBoostValue() {
        return minBoostValue;
    }

    public int getMaxBoostValue() {
        return maxBoostValue;
    }

    /**
     * Derived from the list, not from collectorsCount. For example, with 5 CollectorData entries
     * this returns 5 whatever value collectorsCount holds.
     */
    public int getCollectorsCount() {
        return idiots.size();
    }

    /**
     * Returns the live list. Adding or removing entries also changes getCollectorsCount.
     */
    public List<CollectorData> getIdiots() {
        return idiots;
    }

    public float getDrugsToBrainMultiplier() {
        return drugsToBrainMultiplier;
    }

    public float getBoostToBrainMultiplier() {
        return boostToBrainMultiplier;
    }

    public float getEnergyToBrainMultiplier() {
        return energyToBrainMultiplier;
    }

    public float getCollectorsToBrainMultiplier() {
        return collectorsToBrainMultiplier;
    }

    public float getBrainBoostMultiplier() {
        return brainBoostMultiplier;
    }

    /**
     * The same list object is returned on every call, so mutations persist for the lifetime of the
     * shared instance.
     */
    public List<Artifact> getArtifacts() {
        return artifacts;
    }

    public long getBlackJackDelay() {
        return blackJackDelay;
    }

    public long getBlackJackTimeOfflineForActivate() {
        return blackJackTimeOfflineForActivate;
    }

    public int getOpenIdiotsForSacrifice() {
        return openIdiotsForSacrifice;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }

    public int getBlackJackDrugsPrize() {
        return blackJackDrugsPrize;
    }

    public List<ChestPriseData> getChests() {
        return chests;
    }

    public int getMinBlackJackIdiotsPrize() {
        return minBlackJackIdiotsPrize;
    }

    public int getMaxBlackJackIdiotsPrize() {
        return maxBlackJackIdiotsPrize;
    }

    public BigInteger getMinBlackJackDrugsPrize() {
        return minBlackJackDrugsPrize;
    }

    public int getLuckyIdiots() {
        return luckyIdiots;
    }

    public BigInteger getMaxBlackJackDrugsPrize() {
        return maxBlackJackDrugsPrize;
    }

    public long getLuckyTime() {
        return luckyTime;
    }

    public double getChestProgressBase() {
        return chestProgressBase;
    }

    public float getProgressTime() {
        return progressTime;
    }

    public float getProgressInSecond() {
        return progressInSecond;
    }

    /**
     * Returns the array itself, not a copy. Writing an element alters the config for every caller.
     */
    public float[] getEasyChests() {
        return easyChests;
    }

    public float[] getComeBackTime() {
        return comeBackTime;
    }

    public float getMaxRubyTime() {
        return maxRubyTime;
    }

    public long getBackgroundTimeForOfflineBonus() {
        return backgroundTimeForOfflineBonus;
    }

    public long getMiddleBonus() {
        return middleBonus;
    }

    public long getLargeBonus() {
        return largeBonus;
    }

    public long getLargePrice() {
        return largePrice;
    }

    public String getTutorialImproveArtifact() {
        return tutorialImproveArtifact;
    }

    public BigInteger getTutorialNeedEnergy() {
        return tutorialNeedEnergy;
    }

    public BigInteger getEnergyForTown() {
        return energyForTown;
    }

    public long getNeededLevelInTutorial() {
        return neededLevelInTutorial;
    }

    public long getMinimalTutorialReward() {
        return minimalTutorialReward;
    }

    public float getPercentTutorialReward() {
        return percentTutorialReward;
    }

    public long getFirstTutorialCollectEnergy() {
        return firstTutorialCollectEnergy;
    }

    public float getMinFlyEventTime() {
        return minFlyEventTime;
    }

    public float getMaxFlyEventTime() {
        return maxFlyEventTime;
    }

    public float getFlyRewardPercent() {
        return flyRewardPercent;
    }

    public long getAdsMultiplierForChestSpraying() {
        return adsMultiplierForChestSpraying;
    }

    public String getTimeServer() {
        return timeServer;
    }

    public BigInteger getMinFlyEnergyCount() {
        return minFlyEnergyCount;
    }

    public float getStartDelayFlyEventTime() {
        return startDelayFlyEventTime;
    }

    public float getMinTimeEventTime() {
        return minTimeEventTime;
    }

    public float getMaxTimeEventTime() {
        return maxTimeEventTime;
    }

    public long[] getTimeEventsValues() {
        return timeEventsValues;
    }

    public long getTimeBetweenNotificationRequests() {
        return timeBetweenNotificationRequests;
    }

    public int getRateChests() {
        return rateChests;
    }

    public int getRateChestsInterval() {
        return rateChestsInterval;
    }

    public String getIosApp() {
        return iosApp;
    }

    public String getMail() {
        return mail;
    }

    public String getOtherGamesUrl() {
        return otherGamesUrl;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public int getCollectorIdiotsQuestStep() {
        return collectorIdiotsQuestStep;
    }

    public int[] getChestQuestValues() {
        return chestQuestValues;
    }

    public int[] getBoostQuestValues() {
        return boostQuestValues;
    }

    public float getDrugsQuestPercent() {
        return drugsQuestPercent;
    }

    public long getCheaterTime() {
        return cheaterTime;
    }

    public String getAndroidApp() {
        return androidApp;
    }

    public String getPackageNameAndroid() {
        return packageNameAndroid;
    }

    /**
     * This setter and the vk setters below replace the value on the shared instance, so the change
     * is seen by every later caller of getInstance.
     */
    public void setPackageNameAndroid(String packageNameAndroid) {
        this.packageNameAndroid = packageNameAndroid;
    }

    public BigInteger getVkConnectReward() {
        return vkConnectReward;
    }

    public void setVkConnectReward(BigInteger vkConnectReward) {
        this.vkConnectReward = vkConnectReward;
    }

    public BigInteger getVkJoinGroupReward() {
        return vkJoinGroupReward;
    }

    public void setVkJoinGroupReward(BigInteger vkJoinGroupReward) {
        this.vkJoinGroupReward = vkJoinGroupReward;
    }

    public BigInteger getVkJoinFriendReward() {
        return vkJoinFriendReward;
    }

    public void setVkJoinFriendReward(BigInteger vkJoinFriendReward) {
        this.vkJoinFriendReward = vkJoinFriendReward;
    }

    public BigInteger getVkShareWallReward() {
        return vkShareWallReward;
    }

    public void setVkShareWallReward(BigInteger vkShareWallReward) {
        this.vkShareWallReward = vkShareWallReward;
    }

    public BigDecimal getVkOneFriendMultiplier() {
        return vkOneFriendMultiplier;
    }

    /**
     * A null argument is stored as is. Nothing here falls back to a default multiplier.
     */
    public void setVkOneFriendMultiplier(BigDecimal vkOneFriendMultiplier) {
        this.vkOneFriendMultiplier = vkOneFriendMultiplier;
    }
}
