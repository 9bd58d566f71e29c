/*
 * Stateless Func1 kept as one shared static instance, which lambdaFactory$ always returns. Its
 * call casts the argument to ChestEvent and returns the result of MainScreen._lambda$show$5.
 */
package com.torromex.animarium.view.screens;

import com.torromex.animarium.model.events.ChestEvent;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Func1;

final class ChestEventMapperFirst implements Func1 {
    private static final ChestEventMapperFirst instance = new ChestEventMapperFirst();

    private ChestEventMapperFirst() {
    }

    public static Func1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public Object call(Object arg) {
        return MainScreen._lambda$show$5((ChestEvent) arg);
    }
}
