/*
 * Single shared Func1 that casts its argument to CollectorEvent and returns the result of the
 * static MainScreen._lambda$makeIdiots$38 for that event.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.model.events.CollectorEvent;

import rx.functions.Func1;

final class MakeIdiotsFunc implements Func1 {
    private static final MakeIdiotsFunc instance = new MakeIdiotsFunc();

    private MakeIdiotsFunc() {
    }

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object a) {
        return  MainScreen._lambda$makeIdiots$38(( CollectorEvent)a);
    }
}
