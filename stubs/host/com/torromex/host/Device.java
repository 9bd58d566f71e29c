// Stand-in for the phone itself, with Robolectric as its Android: it starts a libGDX activity, plays
// the GL thread (surface created, changed to 320x568, frames drawn on GLSurfaceView's own thread),
// feeds touches and Back, runs what the app starts (its own activities are shown, screens of other
// apps that answer a result are answered by stand-ins, any other intent is printed), carries the
// Play store and a media player that knows every source, and prints what the screen shows.
package com.torromex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.torromex.animarium.view.widgets.FontsGroup;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class Device {
    public static final int WIDTH = 320;
    public static final int HEIGHT = 568;
    private static final long FRAME_NANOS = 16_666_667L;

    /** Google Play's billing service on this phone: unpaid; tests may switch it to paid. */
    public final PlayStore playStore = new PlayStore();
    private final Map<String, Function<Intent, ActivityResult>> answers = new HashMap<>();
    private final Deque<Shown> shown = new ArrayDeque<>();
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getName().equals("glGetString") ? "OpenGL ES 2.0" : zero(method.getReturnType()));
    private AndroidApplication gdx;
    private AndroidGraphics graphics;
    private long clock;

    /** An activity on the screen, the intent that started it and the request code of its result. */
    private static final class Shown {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Shown(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /** Another app's screen that gives a result: intents for {@code what} (a class name or an action) are answered by {@code how}. */
    public void answer(String what, Function<Intent, ActivityResult> how) {
        answers.put(what, how);
    }

    /** Starts the libGDX activity {@code type} with {@code intent} and draws its first frame. */
    public <T extends AndroidApplication> T start(Class<T> type, Intent intent) {
        ShadowLog.stream = System.out;
        // Every source lasts a day, so a looping player never completes while a script runs
        // (Robolectric's player posts two events at each completion of a looping player).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 60 * 60 * 1000, 0));
        Intent bind = new Intent(PlayStore.BIND).setPackage(PlayStore.PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(PlayStore.PACKAGE, PlayStore.class.getName()), playStore);
        answer(PlayStore.PURCHASE, playStore::answer);
        // The Play store app opens store links (market://), which the phone then prints.
        ComponentName storePage = new ComponentName(PlayStore.PACKAGE, PlayStore.PACKAGE + ".StorePage");
        IntentFilter storeLinks = new IntentFilter(Intent.ACTION_VIEW);
        storeLinks.addCategory(Intent.CATEGORY_DEFAULT);
        storeLinks.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(storePage);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(storePage, storeLinks);

        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown.push(new Shown(controller, intent, -1));
        gdx = controller.get();
        graphics = (AndroidGraphics) gdx.getGraphics();
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLConfig[] config = new EGLConfig[1];
        egl.eglChooseConfig(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), null, config, 1, new int[1]);
        onGlThread(() -> {
            graphics.onSurfaceCreated(gl, config[0]);
            graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
        });
        clock = System.nanoTime();
        frames(1);
        return controller.get();
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Draws frames in real time (60 a second) for {@code seconds}. */
    public void waitSeconds(float seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        for (long next = System.nanoTime(); next < end; next += FRAME_NANOS) {
            frame();
            long sleep = next + FRAME_NANOS - System.nanoTime();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000, (int) (sleep % 1_000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** Taps at (x, y): stage units from the bottom left on the game, window pixels from the bottom left on other screens. */
    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** Taps the centre of the first visible actor or Android view whose text contains {@code text}. */
    public void tap(String text) {
        View root = androidRoot();
        if (root != null) {
            View view = findView(root, text);
            if (view == null) {
                throw new AssertionError("no view shows \"" + text + "\"");
            }
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
            frame();
            return;
        }
        Actor actor = null;
        for (Stage stage : stages()) {
            actor = actor != null ? actor : findActor(stage.getRoot(), text);
        }
        if (actor == null) {
            throw new AssertionError("no actor shows \"" + text + "\"");
        }
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        tap(centre.x, centre.y);
    }

    public void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frame();
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            frame();
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frame();
    }

    public void hold(float x, float y, float seconds) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        waitSeconds(seconds);
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else if (top() != null) {
            top().onBackPressed();
        }
        frame();
    }

    /** The phone leaves the app (home button). */
    public void pause() {
        if (top() != null) {
            shown.peek().controller.pause().stop();
            if (top() == gdx && graphics != null) {
                onGlThread(() -> { }); // the GL thread finishes the game's pause() first
            }
        }
    }

    /** The phone comes back to the app. */
    public void resume() {
        if (top() != null) {
            shown.peek().controller.restart().resume();
            frame();
        }
    }

    /** What the screen shows (see the README's "Start"). */
    public String screen() {
        StringBuilder out = new StringBuilder();
        View root = androidRoot();
        if (top() == null) {
            out.append("(off)\n");
        } else if (root != null) {
            out.append(dialog() != null ? "Dialog" : top().getClass().getSimpleName()).append('\n');
            int[] at = new int[2];
            root.getLocationInWindow(at);
            printView(out, root, 1, at[1] + root.getHeight());
        } else if (currentScreen() != null) {
            out.append(typeName(currentScreen())).append('\n');
            for (Map.Entry<String, Stage> stage : stageFields().entrySet()) {
                out.append(" Stage ").append(stage.getKey()).append('\n');
                printActors(out, stage.getValue().getRoot(), 2);
            }
        } else {
            out.append(top().getClass().getSimpleName()).append('\n');
        }
        return out.toString();
    }

    /** Ends the app that an earlier test left open (its GL thread went with that test): its activities are destroyed. */
    public void discard() {
        while (!shown.isEmpty()) {
            shown.pop().controller.destroy();
        }
    }

    /** The activity on top, null once the app has closed. */
    public Activity top() {
        return shown.isEmpty() ? null : shown.peek().controller.get();
    }

    /** The libGDX activity the phone started. */
    public AndroidApplication app() {
        return gdx;
    }

    /** The libGDX screen shown, when the app's listener is a {@link Game}. */
    public Screen currentScreen() {
        return gdx != null && gdx.getApplicationListener() instanceof Game ? ((Game) gdx.getApplicationListener()).getScreen() : null;
    }

    /** The stages that the current screen holds in its fields. */
    public List<Stage> stages() {
        return new ArrayList<>(stageFields().values());
    }

    private Map<String, Stage> stageFields() {
        Map<String, Stage> stages = new java.util.LinkedHashMap<>();
        Screen screen = currentScreen();
        for (Class<?> c = screen == null ? Object.class : screen.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Stage.class.isAssignableFrom(field.getType())) {
                    try {
                        field.setAccessible(true);
                        Stage stage = (Stage) field.get(screen);
                        if (stage != null && !stages.containsValue(stage)) {
                            stages.put(field.getName(), stage);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return stages;
    }

    /** One frame: the GL thread draws (unless the game is covered or paused), the main thread runs what is due. */
    private void frame() {
        if (graphics != null && top() == gdx && !gdx.isFinishing()) {
            onGlThread(() -> graphics.onDrawFrame(gl));
        }
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
        clock = now;
        settle();
    }

    /** Runs what the app started or finished until nothing changes. */
    private void settle() {
        for (boolean changed = true; changed && !shown.isEmpty(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            ShadowActivity.IntentForResult started;
            while (!shown.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                launch(started.intent, started.requestCode);
                changed = true;
            }
            if (!shown.isEmpty() && top().isFinishing()) {
                close();
                changed = true;
            }
        }
    }

    private void launch(Intent intent, int requestCode) {
        Function<Intent, ActivityResult> answer = answers.get(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        if (answer != null) {
            if (requestCode >= 0) {
                ActivityResult result = answer.apply(intent);
                shadowOf(top()).receiveResult(intent, result.getResultCode(), result.getResultData());
            }
            return;
        }
        Class<? extends Activity> type = ownActivity(intent);
        if (type == null) {
            print(intent);
            return;
        }
        shown.peek().controller.pause();
        shown.push(new Shown(Robolectric.buildActivity(type, intent).setup(), intent, requestCode));
    }

    private Class<? extends Activity> ownActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        try {
            if (component != null && component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0);
                return Class.forName(component.getClassName()).asSubclass(Activity.class);
            }
        } catch (Exception e) {
            System.out.println("phone: cannot start " + component + ": " + e);
        }
        return null;
    }

    /** The top activity has finished: it goes, its result goes to the one below, which comes back. */
    private void close() {
        Shown top = shown.pop();
        AtomicBoolean closed = new AtomicBoolean();
        if (top.controller.get() == gdx) {
            // AndroidApplication.onPause waits for the GL thread to dispose of the game. A thread of
            // its own plays it: a test's end takes the views down, and the GL thread with them.
            new Thread(() -> {
                while (!closed.get()) {
                    graphics.onDrawFrame(gl);
                    Thread.yield();
                }
            }).start();
        }
        top.controller.pause();
        closed.set(true);
        Shown below = shown.peek();
        if (below != null) {
            ShadowActivity done = shadowOf(top.controller.get());
            if (top.requestCode >= 0) {
                shadowOf(below.controller.get()).receiveResult(top.intent, done.getResultCode(), done.getResultIntent());
            }
            below.controller.resume();
        }
        top.controller.stop().destroy();
        if (top.controller.get() == gdx) {
            graphics = null;
        }
    }

    private void onGlThread(Runnable job) {
        FutureTask<Void> task = new FutureTask<>(job, null);
        ((GLSurfaceView) graphics.getView()).queueEvent(task);
        try {
            task.get(2, TimeUnit.MINUTES);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (InterruptedException | TimeoutException e) {
            throw new IllegalStateException("the GL thread did not finish a frame", e);
        }
    }

    private void touch(int action, float x, float y) {
        View root = androidRoot();
        View target = root != null ? root : graphics != null && top() == gdx ? graphics.getView() : null;
        if (target == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, target.getHeight() - y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The Android view tree on top: a dialog, or an activity that is not the game's. */
    private View androidRoot() {
        Dialog dialog = dialog();
        if (dialog != null) {
            return dialog.getWindow().getDecorView();
        }
        return top() == null || top() == gdx ? null : top().getWindow().getDecorView();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void print(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_INTENT) != null) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        StringBuilder out = new StringBuilder("phone: intent ").append(intent.getAction());
        if (intent.getData() != null) {
            out.append(' ').append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new java.util.TreeSet<String>() : new java.util.TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            out.append(' ').append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        System.out.println(out);
    }

    /** A group's children; a FontsGroup's also live in its own screen-pixel stage. */
    private static Array<Actor> children(Group group) {
        Array<Actor> children = new Array<>(group.getChildren());
        if (group instanceof FontsGroup) {
            children.addAll(((FontsGroup) group).getFontStage().getActors());
        }
        return children;
    }

    private static void printActors(StringBuilder out, Group group, int depth) {
        for (Actor actor : children(group)) {
            if (!actor.isVisible()) {
                continue;
            }
            Vector2 at = actor.localToStageCoordinates(new Vector2());
            line(out, depth, typeName(actor), actor.getName(), at.x, at.y, actor.getWidth(), actor.getHeight(), text(actor));
            if (actor instanceof Group) {
                printActors(out, (Group) actor, depth + 1);
            }
        }
    }

    private static void printView(StringBuilder out, View view, int depth, int bottom) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        line(out, depth, view.getClass().getSimpleName(), name, at[0], bottom - at[1] - view.getHeight(), view.getWidth(), view.getHeight(), text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printView(out, ((ViewGroup) view).getChildAt(i), depth + 1, bottom);
            }
        }
    }

    private static void line(StringBuilder out, int depth, String type, String name, float x, float y, float w, float h, CharSequence text) {
        for (int i = 0; i < depth; i++) {
            out.append(' ');
        }
        out.append(String.format(Locale.ROOT, "%s %s %.0f %.0f %.0f %.0f", type, name == null ? "-" : name, x, y, w, h));
        if (text != null) {
            out.append(" \"").append(text).append('"');
        }
        out.append('\n');
    }

    private static CharSequence text(Actor actor) {
        return actor instanceof Label ? ((Label) actor).getText() : actor instanceof TextButton ? ((TextButton) actor).getText() : null;
    }

    private static Actor findActor(Group group, String text) {
        for (Actor actor : children(group)) {
            if (!actor.isVisible()) {
                continue;
            }
            CharSequence shows = text(actor);
            if (shows != null && shows.toString().contains(text)) {
                return actor;
            }
            Actor inside = actor instanceof Group ? findActor((Group) actor, text) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    private static View findView(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View inside = findView(((ViewGroup) view).getChildAt(i), text);
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    /** A class's simple name, or its nearest named superclass's for an anonymous class. */
    private static String typeName(Object object) {
        Class<?> c = object.getClass();
        while (c.getSimpleName().isEmpty()) {
            c = c.getSuperclass();
        }
        return c.getSimpleName();
    }

    private static Object zero(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        return type == float.class ? 0f : null;
    }
}
