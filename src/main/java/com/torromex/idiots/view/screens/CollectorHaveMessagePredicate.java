/*
 * Shared, stateless libGDX Predicate that treats its argument as a CollectorActor and accepts it
 * when haveMessage returns true. An argument that is not a CollectorActor causes a
 * ClassCastException.
 */
package com.torromex.idiots.view.screens;

import com.badlogic.gdx.utils.Predicate;
import com.torromex.idiots.view.actors.CollectorActor;

final class CollectorHaveMessagePredicate implements Predicate {
    private static final CollectorHaveMessagePredicate instance = new  CollectorHaveMessagePredicate();

    private CollectorHaveMessagePredicate() {
    }

    public static Predicate create() {
        return instance;
    }

    @Override
    public boolean evaluate(Object a) {
        return ((CollectorActor)a).haveMessage();
    }
}
