/*
 * Chest prize that grants a model Boost to one collector; equality and hash use only the collector
 * id.
 */
package com.torromex.animarium.model.pricses;

import com.torromex.animarium.model.Boost;

public class BoostPrise implements ChestPrise {

    public int collectorId = 0;
    public final Boost boost;

    public BoostPrise() {
        boost = null;
    }

    public BoostPrise(int collectorId, Boost boost) {
        this.collectorId = collectorId;
        this.boost = boost;

    }

    @Override
    public int hashCode() {
        // Matches equals, because equal collector ids give equal hashes, so a hash set keeps at
        // most one boost prize per collector.
        return collectorId * 10;
    }

    @Override
    public boolean equals(Object obj) {

        return obj instanceof BoostPrise && this.collectorId == ((BoostPrise) obj).collectorId;
    }
}
