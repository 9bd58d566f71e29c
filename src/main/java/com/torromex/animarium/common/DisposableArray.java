package com.torromex.animarium.common;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/**
 * Предназначен для список Disposable обьектов с возможностью вызова dispose для всех обьектов
 */
public class DisposableArray<T extends Disposable> extends Array<T> implements Disposable {

    public DisposableArray() {
    }

    @Override
    public void dispose() {
        // Disposes every element in order and skips null slots; the elements stay in the array
        // afterwards.
        for (T item : this) {
            if (item != null) {
                item.dispose();
            }
        }
    }

}
