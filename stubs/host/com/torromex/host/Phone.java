// Stand-in for a person with a phone: starts the app from AndroidLauncher on the Device with the other
// stand-ins set up, plays a script (-Dphone.script=FILE, else the ';'-separated lines of -Dphone.play)
// and prints what the screen shows. It is the README's start:
//   mvn -q test -Dtest=Phone -Dphone.play='screen;tap "Buy";screen'
// Its name is not a test's, so the normal test run leaves it out; tests start the app with start().
package com.torromex.host;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.net.Uri;

import com.torromex.animarium.AndroidLauncher;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.view.screens.MainScreen;
import com.torromex.host.vk.VkStandIn;
import com.vk.sdk.VKServiceActivity;
import com.torromex.host.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    private static final Pattern TAP_TEXT = Pattern.compile("tap\\s+\"(.*)\"");
    /** The phone last started in this class loader: the next start ends its app first. */
    private static Device last;

    /**
     * Starts the app as its icon does, or with a VIEW intent for {@code uri} (e.g. a bonus-code link);
     * {@code locale} (e.g. "ru", null for the default) is the phone's language.
     */
    public static Device start(String uri, String locale) {
        if (locale != null) {
            RuntimeEnvironment.setQualifiers("+" + locale);
            Locale.setDefault(new Locale(locale));
        }
        try {
            GameServer.shared().useAsSettings();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (last != null) {
            last.discard();
        }
        // A start is a cold start: the new process holds no game manager (with its subscribers) from an earlier start.
        try {
            Field manager = GameManager.class.getDeclaredField("INSTANCE");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Device device = new Device();
        last = device;
        VkStandIn.install();
        device.answer(VKServiceActivity.class.getName(), signIn -> new ActivityResult(Activity.RESULT_OK, VkStandIn.signIn()));
        Intent intent = uri == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        device.start(AndroidLauncher.class, intent);
        return device;
    }

    /** Starts the app as {@link #start} does and draws frames in real time until the main screen shows. */
    public static Device startToMain(String uri, String locale) {
        return toMain(start(uri, locale));
    }

    /** Draws frames in real time until the main screen shows. */
    public static Device toMain(Device device) {
        for (int i = 0; i < 60 && !(device.currentScreen() instanceof MainScreen); i++) {
            device.waitSeconds(0.5f);
        }
        if (!(device.currentScreen() instanceof MainScreen)) {
            throw new AssertionError("the main screen did not show:\n" + device.screen());
        }
        return device;
    }

    @Test
    public void play() throws IOException {
        String file = System.getProperty("phone.script");
        String lines = System.getProperty("phone.play");
        List<String> script = file != null ? Files.readAllLines(Paths.get(file))
                : lines != null ? Arrays.asList(lines.split(";")) : Collections.<String>emptyList();
        if (script.isEmpty()) {
            return;
        }
        Device device = start(System.getProperty("phone.uri"), System.getProperty("phone.locale"));
        for (String line : script) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                System.out.println("> " + line.trim());
                try {
                    play(device, line.trim());
                } catch (AssertionError e) {
                    System.out.println("phone: " + e.getMessage());
                }
            }
        }
    }

    /** Plays one script line (see the README's "Start") on {@code device}. */
    public static void play(Device device, String line) {
        String[] w = line.split("\\s+");
        Matcher text = TAP_TEXT.matcher(line);
        switch (w[0]) {
            case "frames":
                device.frames(Integer.parseInt(w[1]));
                break;
            case "wait":
                device.waitSeconds(Float.parseFloat(w[1]));
                break;
            case "tap":
                if (text.matches()) {
                    device.tap(text.group(1));
                } else {
                    device.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
                }
                break;
            case "drag":
                device.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
                break;
            case "hold":
                device.hold(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]));
                break;
            case "back":
                device.back();
                break;
            case "pause":
                device.pause();
                break;
            case "resume":
                device.resume();
                break;
            case "screen":
                System.out.print(device.screen());
                break;
            default:
                throw new IllegalArgumentException("not a script line: " + line);
        }
    }
}
