/*
 * Single shared Func1 that casts each object it receives to ChestEvent and returns what
 * MainScreen._lambda$show$8 gives for it; create always returns that one instance.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.model.events.ChestEvent;

import rx.functions.Func1;

final class ChestShow8Func implements Func1 {
    private static final ChestShow8Func instance = new  ChestShow8Func();

    private ChestShow8Func() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object a) {
        return  MainScreen._lambda$show$8((ChestEvent) a);
    }
}
