package com.torromex.animarium;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torromex.host.Device;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the Android shell's job tests share. */
final class Shell {

    private Shell() {
    }

    /** The main screen after the tutorial, the tutorial's first big screen tapped away. */
    static Device ready() {
        Device phone = Play.afterTutorial();
        if (phone.screen().contains("Hello!")) {
            phone.tap("Hello!");
            phone.waitSeconds(0.5f);
        }
        return phone;
    }

    /** The messages that {@code tag} wrote to the Android log. */
    static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The activities the app has started (not for a result) since the last call, oldest first. */
    static List<Intent> started(Device phone) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(phone.app()).getNextStartedActivity()) != null; ) {
            intents.add(0, intent);
        }
        return intents;
    }
}
