/*
 * Array of disposable elements that disposes each non-null element when the array itself is
 * disposed.
 */
package com.torromex.idiots.common;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class DisposableArray<T extends Disposable> extends Array<T> implements Disposable{
    @Override
    public void dispose() {
        for (T element: this) {
            if (element != null)
                element.dispose();
        }
    }
}
