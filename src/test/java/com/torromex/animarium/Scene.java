package com.torromex.animarium;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.view.widgets.FontsGroup;
import com.torromex.host.Device;

import java.util.ArrayList;
import java.util.List;

/** The game's actors on the screen, found by their type and touched where the screen shows them. */
final class Scene {

    private Scene() {
    }

    static GameModel model() {
        return GameManager.getInstance().getGameModel();
    }

    /** The visible actors of {@code type} under {@code group}, depth first (a fonts group's own stage included). */
    static <T extends Actor> List<T> all(Group group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Actor actor : all(group, type.getSimpleName())) {
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
        }
        return found;
    }

    /** The visible actors under {@code group} whose class or a superclass is named {@code typeName}, depth first. */
    static List<Actor> all(Group group, String typeName) {
        List<Actor> found = new ArrayList<>();
        Array<Actor> children = new Array<>(group.getChildren());
        if (group instanceof FontsGroup) {
            children.addAll(((FontsGroup) group).getFontStage().getActors());
        }
        for (Actor actor : children) {
            if (actor.isVisible()) {
                for (Class<?> c = actor.getClass(); c != null; c = c.getSuperclass()) {
                    if (c.getSimpleName().equals(typeName)) {
                        found.add(actor);
                        break;
                    }
                }
                if (actor instanceof Group) {
                    found.addAll(all((Group) actor, typeName));
                }
            }
        }
        return found;
    }

    /** Whether the game's screen shows an actor of {@code type}. */
    static boolean shows(Device phone, Class<? extends Actor> type) {
        return !all(phone.stages().get(0).getRoot(), type).isEmpty();
    }

    /** The first visible actor of {@code type} on the screen. */
    static <T extends Actor> T find(Device phone, Class<T> type) {
        for (Stage stage : phone.stages()) {
            List<T> found = all(stage.getRoot(), type);
            if (!found.isEmpty()) {
                return found.get(0);
            }
        }
        assertNotNull("the screen shows no " + type.getSimpleName() + ":\n" + phone.screen(), null);
        return null;
    }

    /** The visible label under {@code group} that reads {@code text}. */
    static Label label(Group group, String text) {
        for (Label label : all(group, Label.class)) {
            if (label.getText().toString().equals(text)) {
                return label;
            }
        }
        throw new AssertionError("no label \"" + text + "\"");
    }

    /** Taps the middle of the part of {@code actor} that the screen shows. */
    static void tap(Device phone, Actor actor) {
        Vector2 a = actor.localToStageCoordinates(new Vector2(0, 0));
        Vector2 b = actor.localToStageCoordinates(new Vector2(actor.getWidth(), actor.getHeight()));
        float left = Math.max(Math.min(a.x, b.x), 0);
        float right = Math.min(Math.max(a.x, b.x), Device.WIDTH);
        float bottom = Math.max(Math.min(a.y, b.y), 0);
        float top = Math.min(Math.max(a.y, b.y), Device.HEIGHT);
        assertTrue("the screen does not show " + actor, left < right && bottom < top);
        phone.tap((left + right) / 2, (bottom + top) / 2);
    }
}
