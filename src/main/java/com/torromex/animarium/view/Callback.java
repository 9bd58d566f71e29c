/*
 * Generic single-method callback that receives one value of type T.
 */
package com.torromex.animarium.view;

public interface Callback<T> {

    void call(T object);

}
