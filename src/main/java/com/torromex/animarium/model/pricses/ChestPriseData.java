/*
 * Per-level chest settings: a probability; min and max bounds for idiots, boost value, boost time,
 * brains and drugs; and the drugs price to open, the burn price and the open time.
 */
package com.torromex.animarium.model.pricses;

import java.math.BigInteger;

public class ChestPriseData {

    public int level;
    public float probability;

    public int minIdiots;
    public int maxIdiots;

    public int minBoostValue;
    public int maxBoostValue;

    public float minBoostTime;
    public float maxBoostTime;

    public BigInteger minBrains = BigInteger.ZERO;
    public BigInteger maxBrains = BigInteger.ZERO;

    public BigInteger minDrugs = BigInteger.ZERO;
    public BigInteger maxDrugs = BigInteger.ZERO;

    public int openChestDrugsPrise;
    public int burnPrise;
    public float openTime;

}
