package com.torromex.sqba.helpers;

/**
 * Sink for the module's log lines.
 */
public interface CallbackLogout {
    void print(String message);
}
