/*
 * Per-type collector settings read by Collector: cycle time and reward, price growth, unlock
 * price, drugs price and needed parts.
 */
package com.torromex.animarium.model;

import java.math.BigDecimal;
import java.math.BigInteger;

public class CollectorData {
	public int id;
	public BigDecimal price;
	public  BigInteger unlockPrice;
	public  BigInteger reward;
	public float time;
	public float priceMultiplier;
	public BigInteger drugsPrice;
	public float boughtToBrain;
    public int neededParts;
}
