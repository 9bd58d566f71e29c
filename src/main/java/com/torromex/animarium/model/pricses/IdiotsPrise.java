/*
 * Chest prize of a count of idiots for one id; equality and hash use only the id, so two prizes
 * with different counts still compare equal.
 */
package com.torromex.animarium.model.pricses;

public class IdiotsPrise implements ChestPrise {

    public final int idiotsId;
    public final int count;

    public IdiotsPrise() {
        idiotsId = 0;
        count = 0;
    }

    public IdiotsPrise(int idiotsId, int count) {
        this.idiotsId = idiotsId;
        this.count = count;
    }

    @Override
    public boolean equals(Object obj) {

        return obj instanceof IdiotsPrise && this.idiotsId == ((IdiotsPrise) obj).idiotsId;
    }

    @Override
    public int hashCode() {
        return idiotsId;
    }
}
