/*
 * Holds one artifact definition read through Jackson, with unknown JSON fields ignored: its
 * prices, unlock requirements and effect. The boost kind and the shop type are worked out lazily,
 * from the name prefix and from which price is set, and then cached. activate() dispatches on the
 * boost kind to the matching boost helper or, for ALLOW_ACCUMULATE, edits the target collector
 * directly. The nested comparator orders artifacts by shop type, then by the price that belongs to
 * that type.
 */
package com.torromex.animarium.model.artifact;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torromex.animarium.common.Pair;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Collector;

import java.math.BigInteger;
import java.util.Comparator;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Artifact {
    private String name;

    private Boost boost;

    private double value;
    /**
     * A negative target, such as this default, makes ExtractionImproveBoost apply the boost to
     * every collector.
     */
    private int targetIdiot = -1;

    private BigInteger energyPrice;
    private BigInteger brainPrice;
    private BigInteger drugsPrice;

    private ShopArtifactType type;

    private int neededAllIdiots;
    private int neededOpenIdiots;
    private long neededGameTime;
    private String neededArtifact;
    private Pair<Integer, Integer> neededIdiot;

    private String icon;
    private String title;

    /**
     * Duration handed to ExtractionImproveBoost, which takes it as a float.
     */
    private long time = -1;

    public Artifact() {
    }

    /**
     * The boost kind is parsed from the name on the first call and cached, so name must already be
     * set by then.
     */
    public Boost getBoost() {
        if (boost == null) {
            boost = parseName();
        }
        return boost;
    }

    /**
     * Matching is by prefix, so any suffix after EXTRACTION_IMPROVE still maps to
     * EXTRACTION_IMPROVE; a name with none of the four prefixes throws.
     */
    private Boost parseName() {
        Boost boost;
        if (name.startsWith("EXTRACTION_IMPROVE")) {
            boost = Boost.EXTRACTION_IMPROVE;
        } else if (name.startsWith("TIME_WASTE")) {
            boost = Boost.TIME_WASTE;
        } else if (name.startsWith("ADD_IDIOTS")) {
            boost = Boost.ADD_IDIOTS;
        } else if (name.startsWith("ALLOW_ACCUMULATE")) {
            boost = Boost.ALLOW_ACCUMULATE;
        } else {
            throw new RuntimeException("We should cover all possibly type of boosts.");
        }
        return boost;
    }

    public double getValue() {
        return value;
    }

    public int getTargetIdiot() {
        return targetIdiot;
    }

    public int getNeededAllIdiots() {
        return neededAllIdiots;
    }

    public int getNeededOpenIdiots() {
        return neededOpenIdiots;
    }

    public long getNeededGameTime() {
        return neededGameTime;
    }

    public Pair<Integer, Integer> getNeededIdiot() {
        return neededIdiot;
    }

    public BigInteger getEnergyPrice() {
        return energyPrice;
    }

    public BigInteger getBrainPrice() {
        return brainPrice;
    }

    public BigInteger getDrugsPrice() {
        return drugsPrice;
    }

    public long getTime() {
        return time;
    }

    /**
     * value is truncated to int for counts and strengths and to long for TIME_WASTE, so 2.9
     * becomes 2.
     */
    public void activate() {
        switch (getBoost()) {
            case ADD_IDIOTS:
                new AddIdiotsBoost().apply(targetIdiot, (int) value);
                break;
            case EXTRACTION_IMPROVE:
                new ExtractionImproveBoost().apply(this, targetIdiot, time, (int) value);
                break;
            case TIME_WASTE:
                new TimeWasteBoost().apply((long) value);
                break;
            case ALLOW_ACCUMULATE:
                // ALLOW_ACCUMULATE uses targetIdiot as the collector id and sets that collector's
                // max value to zero.
                Collector collector = GameManager.getInstance().getGameModel().getCollectorById(targetIdiot);
                collector.setMaxValue(BigInteger.ZERO);
                break;
            default:
                throw new RuntimeException("We should cover all possibly branches.");
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The type comes from the first non-null price in the order energy, brain, drugs, so an
     * artifact with no price at all counts as DRUGS.
     */
    public ShopArtifactType getType() {
        if (type == null) {
            if (energyPrice != null) {
                type = ShopArtifactType.ENERGY;
            } else if (brainPrice != null) {
                type = ShopArtifactType.BRAIN;
            } else {
                type = ShopArtifactType.DRUGS;
            }
        }
        return type;
    }

    public String getNeededArtifact() {
        return neededArtifact;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public static class comparator implements Comparator<Artifact> {
        @Override
        public int compare(Artifact o1, Artifact o2) {
            // Sorts by ShopArtifactType declaration order, then by the price of the shared type;
            // getType() runs before the raw type field is read, so that field is already filled.
            return o1.getType() != o2.getType() ? o1.getType().compareTo(o2.getType()) : o1.type == ShopArtifactType.ENERGY ?
                    o1.energyPrice.compareTo(o2.energyPrice) : o1.type == ShopArtifactType.BRAIN ?
                    o1.brainPrice.compareTo(o2.brainPrice) : o1.drugsPrice.compareTo(o2.drugsPrice);

        }
    }
}
