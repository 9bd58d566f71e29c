/*
 * Random generation for the game: chest contents, one-off prizes, event timings, x positions and
 * weighted choices, all drawing from one Random held by an eagerly created singleton.
 * generateChest picks a chest definition from GameConfig by weight, or the first one while the
 * player is within the easy-chest table. It fills the chest with idiots, boost, brains and drugs
 * prizes through the range helpers, then reads and updates the game model's easy-chest flag. The
 * int and long range helpers include both bounds; the float helpers and nextBigInRange exclude
 * max.
 */
package com.torromex.animarium.controller;

import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.model.Boost;
import com.torromex.animarium.model.Chest;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.pricses.BoostPrise;
import com.torromex.animarium.model.pricses.ChestPrise;
import com.torromex.animarium.model.pricses.ChestPriseData;
import com.torromex.animarium.model.pricses.IdiotsPrise;
import com.torromex.animarium.model.pricses.ResourcePrice;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ModelGenerator {

    private static final ModelGenerator INSTANCE = new ModelGenerator();
    private static final String TAG = ModelGenerator.class.getSimpleName();

    private Random random = new Random();

    // Private constructor to prevent external creating instances
    private ModelGenerator() {
    }

    // Singleton instance
    public static ModelGenerator getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the current level and the chest table, so GameManager and GameConfig must be ready.
     * Level is zero-based here, so level 1 maps to easyChests[0].
     */
    public Chest generateChest () {
//        Chest type
        List<ChestPriseData> chestData = GameConfig.getInstance().getChests();

        // special easy chests for beginning
        int level = GameManager.getInstance().getGameModel().getLevel() - 1;

        // The total includes the first chest's weight although the pick below skips that chest, so
        // a draw can outrun the remaining weights and the iterator wraps around.
        float maxProbability = 0;
        for (ChestPriseData data : chestData) {
            maxProbability += data.probability;
        }

        float[] easyChests = GameConfig.getInstance().getEasyChests();

        ChestPriseData data = chestData.get(0);

        // Past the easy levels, a draw in [0, total) is reduced by each remaining weight in turn.
        // Example: weights 0.5, 0.3, 0.2 and a draw of 0.4 leave 0.1 after 0.3, then -0.1 after
        // 0.2, so the third chest is chosen. A draw of exactly 0 keeps the first chest.
        if (level >= easyChests.length) {
            float probability = nextFloatInRange(0, maxProbability);
            chestData = chestData.subList(1, chestData.size());

            Iterator<ChestPriseData> iterator = chestData.iterator();
            while (probability > 0) {
                if (!iterator.hasNext()) {
                    iterator = chestData.iterator();
                }

                data = iterator.next();
                probability -= data.probability;
            }
        }

//        List of prises
        List<ChestPrise> chestPrises = new ArrayList<ChestPrise>();

//        generate idiots prises
        List<ChestPrise> idiotsPrise = generateIdiotsPrises(data);
        chestPrises.addAll(idiotsPrise);

//        boost prise
        if (data.maxBoostValue != 0) {
            int collectorId = generateCollectorId();
            float time = nextFloatInRange(data.minBoostTime, data.maxBoostTime);
            // The +1 shifts the inclusive range up by one, so min 1 and max 3 give a boost value
            // of 2 to 4.
            int value = nextIntInRange(data.minBoostValue, data.maxBoostValue) + 1;
            Boost boost = new Boost(time, value);
            BoostPrise boostPrise = new BoostPrise(collectorId, boost);
            chestPrises.add(boostPrise);
        }

//        Brains prise
        if (!data.maxBrains.equals(BigInteger.ZERO)) {
            BigInteger value = nextBigInRange(data.minBrains, data.maxBrains);
            ResourcePrice price = new ResourcePrice(GameManager.Goods.BRAIN, value);
            chestPrises.add(price);
        }

//        Drugs prise
        if (!data.maxDrugs.equals(BigInteger.ZERO)) {
            BigInteger value = nextBigInRange(data.minDrugs, data.maxDrugs);
            ResourcePrice price = new ResourcePrice(GameManager.Goods.DRUGS, value);
            chestPrises.add(price);
        }

        float time = data.openTime;
        // special easy open time for beginning

        if (level < easyChests.length) {
            time = easyChests[level];
        }

        // The flag is read before easyChestShowed() is called, so easy reflects the model state
        // from before this chest.
        boolean easy = !GameManager.getInstance().getGameModel().isShowEasyChest();
        GameManager.getInstance().getGameModel().easyChestShowed();

        return new Chest(data, time, chestPrises, easy);
    }

    public int generateCollectorId() {
        return nextIntInRange(0, GameManager.getInstance().getGameModel().getLastActiveCollectorId());
    }

    /**
     * Splits a random total between random collectors. Each step takes 1 up to the remaining
     * amount, so a positive total always runs out, and repeated ids are summed. Example: a total
     * of 5 drawn as 3 and then 2, both for collector 2, yields one prize of 5. A total of 0 yields
     * no prizes.
     */
    public List<ChestPrise> generateIdiotsPrises(ChestPriseData data) {
        List<ChestPrise> idiotsPrise = new ArrayList<ChestPrise>();

        if (data.maxIdiots != 0) {
            int idiots = nextIntInRange(data.minIdiots, data.maxIdiots);
            Map<Integer, Integer> idiotsCount = new HashMap<Integer, Integer>();

            while (idiots > 0) {
                int collectorId = generateCollectorId();

                int count = nextIntInRange(1, idiots);
                int i = 0;
                if (idiotsCount.containsKey(collectorId)) {
                    i = idiotsCount.get(collectorId);
                }
                idiotsCount.put(collectorId, i + count);
                idiots -= count;
            }

            for (Map.Entry<Integer, Integer> entry : idiotsCount.entrySet()) {
                IdiotsPrise prise = new IdiotsPrise(entry.getKey(), entry.getValue());
                idiotsPrise.add(prise);
            }
        }
        return idiotsPrise;
    }

    /**
     * Rejection sampling for a uniform value in [0, n): it draws as many random bits as n has and
     * redraws anything at or above n. Example: n = 5 has 3 bits, so 0 to 7 are drawn and 5 to 7
     * are discarded. n must be above zero.
     */
    public BigInteger nextRandomBigInteger(BigInteger n) {
        BigInteger result = new BigInteger(n.bitLength(), random);
        while (result.compareTo(n) >= 0) {
            result = new BigInteger(n.bitLength(), random);
        }
        return result;
    }

    public ResourcePrice createDrugPrise() {
        GameConfig config = GameConfig.getInstance();
        BigInteger value = nextBigInRange(config.getMinBlackJackDrugsPrize(), config.getMaxBlackJackDrugsPrize());

        return new ResourcePrice(GameManager.Goods.DRUGS, value);
    }

    public IdiotsPrise createIdiotsPrise() {
        GameConfig config = GameConfig.getInstance();

        return new IdiotsPrise(generateCollectorId(),
                nextIntInRange(config.getMinBlackJackIdiotsPrize(), config.getMaxBlackJackIdiotsPrize()));
    }

    /**
     * The boost time is the literal 120; only the value is drawn, with both configured bounds
     * inclusive.
     */
    public BoostPrise createBoostPrise() {
        GameConfig config = GameConfig.getInstance();
        //TODO CHANGE BOOST TIIIIIIIIIIIIIIIIIIIIIIIIIIIIMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMEEEEEEEEEEEEEEEEEEE
        Boost boost = new Boost(120, (nextIntInRange(config.getMinBoostValue(), config.getMaxBoostValue())));
        return new BoostPrise(generateCollectorId(), boost);
    }

    /**
     * Uniform long in [0, n) for positive n. The shift pair clears the sign bit. A sum that
     * overflows to negative means bits fell in the last incomplete block of n, where remainders
     * would be biased, so that draw is repeated.
     */
    public long nextLong(long n) {
        // Error checking and 2^x checking removed for simplicity.
        long bits, val;
        do {
            bits = (random.nextLong() << 1) >>> 1;
            val = bits % n;
        } while (bits-val+(n-1) < 0L);
        return val;
    }

    public int nextIntInRange(int min, int max) {
        // Random.nextInt needs a positive bound, so max must not be below min. Example: min 2 and
        // max 4 give nextInt(3) + 2, which is 2 to 4.
        return random.nextInt(max - min + 1) + min;
    }

    public long nextLongInRange (long min, long max) {
        return nextLong(max - min + 1) + min;
    }

    public float nextFloatInRange (float min, float max) { return random.nextFloat() * (max - min) + min; }

    /**
     * Unlike the int and long variants, max is excluded: min 10 and max 15 give 10 to 14.
     * When min equals max, min is returned.
     */
    public BigInteger nextBigInRange(BigInteger min, BigInteger max) {
        if (max.equals(min)) {
            return min;
        }
        return min.add(nextRandomBigInteger(max.add(min.negate())));
    }

    public float getNextFlyEvent() {
        return nextFloatInRange(GameConfig.getInstance().getMinFlyEventTime(), GameConfig.getInstance().getMaxFlyEventTime());
    }

    public float getNextTimeEvent() {
        return nextFloatInRange(GameConfig.getInstance().getMinTimeEventTime(), GameConfig.getInstance().getMaxTimeEventTime());
    }

    public float getX() {
        return random.nextFloat() * IdiotsGame.getWorldWidth();
    }

    /**
     * Weighted index pick: a draw in [0, total) is reduced by each weight in turn, wrapping at the
     * end. Example: weights 1, 2, 1 and a draw of 2.5 leave 1.5 after index 0 and -0.5 after index
     * 1, so 1 is returned. A draw of 0, as with an empty or all-zero list, returns -1.
     */
    public int makeChoice(List<Float> probabilities) {
        float maxProbability = 0;
        for (float probability : probabilities) {
            maxProbability += probability;
        }

        float result = random.nextFloat() * maxProbability;

        int i = -1;

        while (result > 0) {
            ++i;
            if (i == probabilities.size()) {
                i = 0;
            }

            result -= probabilities.get(i);
        }

        return i;
    }

    public long getTimeEventValue() {
        long[] values = GameConfig.getInstance().getTimeEventsValues();
        // Uniform pick from the configured array; an empty array makes nextInt throw
        // IllegalArgumentException.
        return values[random.nextInt(values.length)];
    }

}
