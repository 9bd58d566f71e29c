/*
 * Platform-supplied app and device details that SqbaHelper passes to SqbaManager.
 */
package com.torromex.animarium.controller;

public interface SqbaData {
    String getAppName();
    String getUDID();
    String getOSVersion();
    String getAppVersion();
    String getDeviceName();
}
