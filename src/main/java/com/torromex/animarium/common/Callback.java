/*
 * Generic single-method listener that receives one value of type T.
 */
package com.torromex.animarium.common;

public interface Callback<T> {
    void call(T data);
}
