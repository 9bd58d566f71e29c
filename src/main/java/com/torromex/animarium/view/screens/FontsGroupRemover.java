/*
 * Runnable that calls remove() on the FontsGroup it captured when it was built. Each instance is
 * tied to that one group and can be handed to anything that runs a Runnable later.
 */
package com.torromex.animarium.view.screens;

import com.torromex.animarium.view.widgets.FontsGroup;

import java.lang.invoke.LambdaForm$Hidden;

final class FontsGroupRemover implements Runnable {
    private final FontsGroup group;

    private FontsGroupRemover(FontsGroup group) {
        this.group = group;
    }

    private static Runnable get$Lambda(FontsGroup group) {
        return new FontsGroupRemover(group);
    }

    public static Runnable lambdaFactory$(FontsGroup group) {
        return new FontsGroupRemover(group);
    }

    @Override
    @LambdaForm$Hidden
    public void run() {
        this.group.remove();
    }
}
