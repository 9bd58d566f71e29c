/*
 * Runnable that calls remove on the FontsGroup it was built with when it runs. Both create and the
 * private createLambda return a new instance on each call.
 */
package com.torromex.idiots.view.screens;

import com.torromex.idiots.view.widgets.FontsGroup;

final class FontsGroupRemoveRunnable implements Runnable {
    private final FontsGroup fontsGroup;

    private FontsGroupRemoveRunnable(FontsGroup fontsGroup) {
        this.fontsGroup = fontsGroup;
    }

    private static Runnable createLambda(FontsGroup fontsGroup) {
        return new FontsGroupRemoveRunnable(fontsGroup);
    }

    public static Runnable create(FontsGroup fontsGroup) {
        return new  FontsGroupRemoveRunnable(fontsGroup);
    }

    @Override
    public void run() {
        fontsGroup.remove();
    }
}
