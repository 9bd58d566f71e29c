/*
 * Applies an add-idiots artifact by passing the target collector id and count to
 * GameManager.addItemForCollector.
 */
package com.torromex.animarium.model.artifact;

import com.torromex.animarium.controller.GameManager;

public class AddIdiotsBoost {

    public void apply(int targetIdiotId, int value) {
        assert targetIdiotId >= 0;
        GameManager.getInstance().addItemForCollector(targetIdiotId, value);
    }

}
