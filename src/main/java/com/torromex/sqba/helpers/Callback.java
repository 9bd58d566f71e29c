/*
 * A result hook for an asynchronous call: onSuccess with its value, or onFail with its error.
 */
package com.torromex.sqba.helpers;

public interface Callback<T> {
    void onSuccess(T value);

    void onFail(Exception e);
}
