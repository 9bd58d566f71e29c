/*
 * Stateless Func1 shared as a single static instance. Its call casts the argument to
 * CollectorEvent and returns whatever MainScreen._lambda$makeIdiots$38 produces for it.
 */
package com.torromex.animarium.view.screens;

import com.torromex.animarium.model.events.CollectorEvent;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class CollectorEventMapper implements Func1 {
    private static final CollectorEventMapper instance = new CollectorEventMapper();

    private CollectorEventMapper() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object arg) {
        return MainScreen._lambda$makeIdiots$38((CollectorEvent) arg);
    }
}
