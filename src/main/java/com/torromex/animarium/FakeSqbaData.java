/*
 * Implements SqbaData with fixed constant strings, so code needing app and device identification
 * can run without reading anything from a real device.
 */
package com.torromex.animarium;

import com.torromex.animarium.controller.SqbaData;

public class FakeSqbaData implements SqbaData {
    @Override
    public String getAppName() {
        return "idiots";
    }

    @Override
    public String getUDID() {
        return "ddf1f518g4f8g4";
    }

    @Override
    public String getOSVersion() {
        return "9.2.1";
    }

    @Override
    public String getAppVersion() {
        return "0.0.1";
    }

    @Override
    public String getDeviceName() {
        return "iPad";
    }
}
