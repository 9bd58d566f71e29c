/*
 * Stateless libGDX Predicate shared as a single instance. It accepts a CollectorActor exactly when
 * that actor's haveMessage() returns true; an argument of any other type fails the cast.
 */
package com.torromex.animarium.view.screens;

import com.badlogic.gdx.utils.Predicate;
import com.torromex.animarium.view.actors.CollectorActor;

import java.lang.invoke.LambdaForm$Hidden;

final class CollectorHasMessagePredicate implements Predicate {
    private static final CollectorHasMessagePredicate instance = new CollectorHasMessagePredicate();

    private CollectorHasMessagePredicate() {
    }

    public static Predicate lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public boolean evaluate(Object arg) {
        return ((CollectorActor) arg).haveMessage();
    }
}
