/*
 * Exercises the VK social module from the game running in Russian. Before each test, reflection
 * clears the VK manager's instance, the SDK's app id and its current token, and the application's
 * onCreate runs again, so every test starts signed out. openModule reaches the module through the
 * map's badge, signedIn signs in from there, and card finds a view inside the entry that shows a
 * text. The tests cover sign-in, rewards, friends, groups, wall posts, logout and the
 * no-connection dialog, using taps and waits on the screen dump.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.social.SocialNetworkType;
import com.torromex.animarium.view.actors.VkSocialActor;
import com.torromex.animarium.view.screens.MainScreen;
import com.torromex.host.Device;
import com.torromex.host.Phone;
import com.torromex.host.vk.VkStandIn;
import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.activity.VkSocialActivity;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;

/** The VK module's jobs, played from the game in Russian against the VK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VkJobsTest {

    /** Robolectric keeps statics between tests: the app starts as in a new process, VK signed out. */
    @Before
    public void newProcess() throws ReflectiveOperationException {
        setStatic(VkSocialManager.class, "instance", null);
        setStatic(VKSdk.class, "sCurrentAppId", 0);
        setStatic(VKAccessToken.class, "sCurrentToken", null);
        // onCreate runs after the statics are cleared, so the app sets them up again as it would
        // at a new start.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void friendsInTheGameBoostTheEnergyFromTheStart() {
        // a player who connected VK before: the game saved on leaving, VK keeps the sign-in
        Device before = Play.afterTutorial("ru");
        GameManager.getInstance().updateNetworkType(SocialNetworkType.Vk);
        // Pausing the first device saves the game with the VK network type set, which the next
        // start reads.
        before.pause();
        Device phone = Phone.start(null, "ru");
        VkStandIn.signIn();
        // Up to 60 half-second waits, about 30 seconds, for the loader to hand over to MainScreen.
        for (int i = 0; i < 60 && !(phone.currentScreen() instanceof MainScreen); i++) {
            phone.waitSeconds(0.5f);
        }
        // two of the user's friends play: each adds vkOneFriendMultiplier (0.01) to the energy
        Play.showsWithin(phone, 5, "\"+2% энергии\"");
        // The config's per-friend multiplier times two must equal the model's VK multiplier.
        // compareTo ignores BigDecimal scale, which equals would not.
        BigDecimal boost = GameConfig.getInstance().getVkOneFriendMultiplier().multiply(BigDecimal.valueOf(2));
        assertEquals(0, boost.compareTo(GameManager.getInstance().getGameModel().getVkMultiplier()));
    }

    @Test
    public void theBadgeOpensTheModuleWhoseSignInRewardComesBackAsDrugs() {
        Device phone = openModule();
        BigInteger drugs = GameManager.getInstance().getGameModel().getDrugs();
        phone.tap("Войти через ВКонтакте");
        Play.showsWithin(phone, 5, "Рассказать друзьям на стене");
        phone.tap("Закрыть");
        phone.waitSeconds(0.5f);
        Play.shows(phone, "VkRewardActor");
        Play.shows(phone, "\"Бонус ВКонтакте\"");
        Play.shows(phone, "\"+10\"");
        // The sign-in reward of 10 drugs is added to the balance read before the tap.
        assertEquals(drugs.add(BigInteger.TEN), GameManager.getInstance().getGameModel().getDrugs());
        assertEquals(SocialNetworkType.Vk, GameManager.getInstance().getGameModel().getNetworkType());
        Play.showsWithin(phone, 5, "\"+2% энергии\"");
    }

    @Test
    public void joiningAGroupSignsInThenGoesToIt() {
        Device phone = openModule();
        phone.tap("Группы ВКонтакте");
        Play.showsWithin(phone, 5, "Участников: 3");
        phone.tap("Вступить");
        Play.showsWithin(phone, 5, "Участников: 4");
        // the phone prints the intents it has no app for
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Output is redirected only around the tap and restored in finally, so a failing tap does
        // not leave System.out captured.
        System.setOut(new PrintStream(printed, true));
        try {
            phone.tap("Перейти");
        } finally {
            System.setOut(out);
        }
        // The printed intent must be a VIEW of the group's page.
        assertTrue(printed.toString(), printed.toString().contains("intent android.intent.action.VIEW https://vk.com/club88730439"));
    }

    @Test
    public void friendsInTheGameListTheUserAndTheFriendsWhoPlay() {
        Device phone = signedIn();
        phone.tap("Друзья");
        Play.showsWithin(phone, 5, "3.  Алексей Кузнецов");
        Play.shows(phone, "1. Я  Иван Петров");
        // No fourth entry: the list holds the user and the friends who play, three in all.
        assertFalse(phone.screen().contains("4. "));
    }

    @Test
    public void invitingAFriendReportsItAndTakesTheFriendOffTheList() {
        Device phone = signedIn();
        card(phone, "Ольга Попова", R.id.button).performClick();
        Play.showsWithin(phone, 5, "Приглашение отправлено");
        // Polls up to 50 times at 0.1 s, about five seconds, for the invited friend's entry to
        // leave the list.
        for (int i = 0; i < 50 && phone.screen().contains("Ольга Попова"); i++) {
            phone.waitSeconds(0.1f);
        }
        assertFalse(phone.screen().contains("Ольга Попова"));
    }

    @Test
    public void sharingOnTheWallReportsItAndDropsItsReward() {
        Device phone = signedIn();
        // The view is held from before the share, so the check below sees that same view hidden
        // afterwards.
        View coins = card(phone, "Рассказать друзьям на стене", R.id.coins_layout);
        phone.tap("Рассказать");
        Play.showsWithin(phone, 5, "Запись опубликована");
        assertEquals(View.GONE, coins.getVisibility());
    }

    @Test
    public void loggingOutInTheSettingsReturnsToTheSignIn() {
        Device phone = signedIn();
        phone.tap("Настройки");
        Play.showsWithin(phone, 5, "Выйти из аккаунта");
        Play.showsWithin(phone, 5, "Иван Петров");
        phone.tap("Выйти из аккаунта");
        Play.showsWithin(phone, 5, "Войти через ВКонтакте");
        assertFalse(VKSdk.isLoggedIn());
    }

    @Test
    public void theNoConnectionDialogReloadsAndExits() {
        Device phone = openModule();
        // With the service unreachable, the group list shows the no-connection dialog. Making it
        // reachable and tapping retry then loads the page.
        VkStandIn.setReachable(false);
        phone.tap("Группы ВКонтакте");
        Play.showsWithin(phone, 5, "Нет соединения с интернетом");
        VkStandIn.setReachable(true);
        phone.tap("Повторить");
        Play.showsWithin(phone, 5, "Сообщество друзей игры");

        phone.back();
        VkStandIn.setReachable(false);
        phone.tap("Войти через ВКонтакте");
        Play.showsWithin(phone, 5, "Нет соединения с интернетом");
        phone.tap("Выход");
        // Exiting from the dialog closes the module's activity, leaving the game's own activity on
        // top.
        assertTrue(phone.screen(), phone.top() == phone.app());
    }

    // ----------------------------------------------------------------------------------------

    /** The game after its tutorial, in Russian, with the VK module opened from the map's VK badge. */
    private static Device openModule() {
        Device phone = Play.afterTutorial("ru");
        // the first step's big screen still shows: a tap puts it away
        phone.tap(160, 300);
        phone.waitSeconds(0.5f);
        // the badge sits at the map's right end: the player pans the map there
        phone.drag(300, 420, 10, 420);
        // The drag is repeated because one does not reach the end.
        phone.drag(300, 420, 10, 420);
        Actor badge = null;
        for (Stage stage : phone.stages()) {
            // Keeps the first badge found, searching stage by stage.
            badge = badge != null ? badge : find(stage.getRoot());
        }
        // The badge's centre is converted to stage coordinates for the tap.
        Vector2 centre = badge.localToStageCoordinates(new Vector2(badge.getWidth() / 2, badge.getHeight() / 2));
        phone.tap(centre.x, centre.y);
        // The module opens as its own Android activity on top of the game.
        assertTrue(phone.screen(), phone.top() instanceof VkSocialActivity);
        return phone;
    }

    private static Device signedIn() {
        Device phone = openModule();
        phone.tap("Войти через ВКонтакте");
        Play.showsWithin(phone, 5, "Ольга Попова");
        return phone;
    }

    private static Actor find(Group group) {
        for (Actor actor : group.getChildren()) {
            // Depth first: a VkSocialActor is returned as soon as it is met, else a group's
            // children are searched; other actors are skipped.
            Actor found = actor instanceof VkSocialActor ? actor : actor instanceof Group ? find((Group) actor) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view {@code id} of the card (or layout) that shows {@code text}. */
    private static View card(Device phone, String text, int id) {
        ArrayList<View> views = new ArrayList<>();
        phone.top().getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first view with the text is used, so the text must pick out the wanted card.
        View view = views.get(0);
        // Climbs from the view holding the text through its parents until one contains id; the
        // climb relies on some ancestor holding it.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
