/*
 * Drives BlackbearsGamesManager's other-games page end to end on the test thread. It installs
 * libGDX globals, initializes the manager with the link from the blackbears.appsLink system
 * property and a listener that records requests, then gives it an atlas and builds the page.
 * Runnables posted to Gdx.app collect in renderQueue, and the test drains them until both tiles
 * show their icons. Finally it taps the second tile and checks what the listener received.
 */
package com.torromex.blackbears;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.torromex.host.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The other-games page against the server stand-in, set up as MainScreen sets it up. Gdx.net is
 * the Android backend's; Gdx.app only queues the runnables the page posts, which the test runs as
 * the render thread would, Gdx.graphics supports no extension, and
 * Gdx.files is only there (scene2d's table cells check that it is).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BlackbearsGamesManagerTest {

    /**
     * Filled by whichever thread calls postRunnable and drained only by the test thread, hence a
     * concurrent queue.
     */
    private final ConcurrentLinkedQueue<Runnable> renderQueue = new ConcurrentLinkedQueue<>();

    @Test
    public void thePageShowsTheListedGamesWithTheirIconsAndATapOpensTheGame() throws Exception {
        // Loads libGDX's native library, which the Pixmap and Texture created below need.
        new SharedLibraryLoader().load("gdx");
        Gdx.gl = Gdx.gl20 = new AndroidGL20();
        Gdx.net = new AndroidNet(null, new AndroidApplicationConfiguration());
        // One handler serves all three proxies. postRunnable is queued instead of run, any method
        // returning boolean answers false (so every extension query reports no support), and every
        // other method returns null.
        InvocationHandler device = (proxy, method, args) -> {
            if (method.getName().equals("postRunnable")) {
                renderQueue.add((Runnable) args[0]);
            }
            return method.getReturnType() == boolean.class ? false : null;
        };
        Gdx.app = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Application.class}, device);
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Graphics.class}, device);
        Gdx.files = (Files) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Files.class}, device);
        GameServer.shared().useAsSettings();

        List<String> opened = new ArrayList<>();
        // The listener records what it is given: one URL from openUrlRequest, or link then package
        // name from openGameRequest. The final list therefore shows which path a tap took.
        BlackbearsGamesManager.initialize(System.getProperty("blackbears.appsLink"), "http://site.example", 1,
                new BlackbearsGamesManager.BlackbearsGamesListener() {
                    @Override
                    public void openUrlRequest(String link) {
                        opened.add(link);
                    }

                    @Override
                    public void openGameRequest(String link, String packageName) {
                        opened.addAll(Arrays.asList(link, packageName));
                    }
                });
        // An atlas holding only the two regions added here, both backed by one blank 4x4 texture.
        TextureAtlas atlas = new TextureAtlas();
        TextureRegion solid = new TextureRegion(new Texture(new Pixmap(4, 4, Pixmap.Format.RGBA8888)));
        atlas.addRegion("blackbears_games_logo", solid);
        atlas.addRegion("blackbears_games_spinner", solid);
        BlackbearsGamesManager.getInstance().setAtlas(atlas);

        BlackbearsGamesScreenController page = BlackbearsGamesManager.getInstance().generateActor();
        // The page's last child is taken as the spinner. It is captured before loading so its
        // visibility can be checked later.
        Actor spinner = page.getChildren().peek();
        List<BannerViewController> tiles = new ArrayList<>();
        // One 15-second deadline covers both waiting loops below.
        long end = System.currentTimeMillis() + 15000;
        // The answer reaches the page on the render thread, not on the network thread.
        while (renderQueue.isEmpty() && !BlackbearsGamesManager.getInstance().isDataLoaded()) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // The first loop only waits and runs nothing, so when it ends the answer has been posted
        // but not applied; isDataLoaded must still be false at that point.
        assertFalse(BlackbearsGamesManager.getInstance().isDataLoaded());
        assertTrue(spinner.isVisible());
        // Continues until at least two tiles are found and each tile's child at index 1 is hidden.
        // Each pass runs every queued runnable as the render thread would, and those runnables may
        // post more work.
        while (tiles.size() < 2 || tiles.stream().anyMatch(tile -> tile.getChildren().get(1).isVisible())) {
            assertTrue("page not loaded", System.currentTimeMillis() < end);
            Thread.sleep(10);
            Runnable runnable;
            while ((runnable = renderQueue.poll()) != null) {
                runnable.run();
            }
            // Searching only while the list is empty keeps tiles from being added twice. A search
            // that finds a single tile is never repeated, so the loop then fails at the deadline.
            if (tiles.isEmpty() && !spinner.isVisible()) {
                findTiles(page, tiles);
            }
        }

        assertEquals(2, tiles.size());
        for (BannerViewController tile : tiles) {
            Image icon = (Image) tile.getChildren().get(0);
            // Each icon must hold a region 120 pixels wide, so it is not the 4-pixel atlas region.
            assertEquals(120, ((TextureRegionDrawable) icon.getDrawable()).getRegion().getRegionWidth());
        }
        assertFalse(spinner.isVisible());

        // Every listener on the second tile is cast to ActorGestureListener, so a listener of any
        // other type would throw ClassCastException. The tap is at (60, 60) with count 1 and
        // button 0.
        for (EventListener listener : tiles.get(1).getListeners()) {
            ((ActorGestureListener) listener).tap(new InputEvent(), 60, 60, 1, 0);
        }
        // Only openGameRequest must have fired, adding link then package name; any openUrlRequest
        // call would add an extra entry.
        assertEquals(Arrays.asList("com.example.othergame.two", "othergametwo://"), opened);
    }

    /**
     * Depth-first walk of the actor tree. It does not descend into a matched BannerViewController,
     * so tiles nested inside a tile are not collected.
     */
    private static void findTiles(Group group, List<BannerViewController> tiles) {
        for (Actor child : group.getChildren()) {
            if (child instanceof BannerViewController) {
                tiles.add((BannerViewController) child);
            } else if (child instanceof Group) {
                findTiles((Group) child, tiles);
            }
        }
    }
}
