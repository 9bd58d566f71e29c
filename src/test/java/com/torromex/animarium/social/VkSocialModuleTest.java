package com.torromex.animarium.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.animarium.model.social.VKModuleBaseData;
import com.torromex.animarium.model.social.VkCommonData;
import com.torromex.host.vk.VkStandIn;
import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.activity.VkSocialActivity;
import com.torromex.vksociallibrary.model.VkBaseAnswer;
import com.torromex.vksociallibrary.model.VkBaseInput;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The VK module's jobs, from the game's request to open it to the coins it hands back, against
 * the VK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VkSocialModuleTest.ModuleApplication.class, qualifiers = "ru")
public class VkSocialModuleTest {

    private static final int REQUEST_CODE = 40392;

    /** Starts the module as GameApplication does, in what must look like a new process. */
    public static class ModuleApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            // Robolectric makes a new Application for each test in the same class loader
            clearStatic(VkSocialManager.class, "instance", null);
            clearStatic(VKSdk.class, "sCurrentAppId", 0);
            clearStatic(VKAccessToken.class, "sCurrentToken", null);
            VkStandIn.install();
            VkSocialManager.init(this);
        }
    }

    private Activity game;
    private VkSocialActivity vk;

    @Before
    public void openModule() {
        // what VkAndroidSocialWrapper.initialise and openSocialModule do with the game's data
        VKModuleBaseData data = new VKModuleBaseData.Builder()
                .setMoneyForConnect(BigInteger.valueOf(10)).setMoneyForJoinGameGroup(BigInteger.valueOf(20))
                .setMoneyForInviteFriend(BigInteger.valueOf(5)).setMoneyForShareOnWall(BigInteger.valueOf(15))
                .setGameGroupId(VkCommonData.MAIN_GROUP_ID).setOtherGroups(VkCommonData.getOtherGroupIds())
                .setMessageShareOnWall("Играй со мной").setShareLinkPhoto("photo-88730439_1").generate();
        VkSocialManager.getInstance().setVkBaseInput(
                VkModuleInputConverter.convert(data, VkBaseInput.TypeMoney.DRUGS, false));
        game = Robolectric.setupActivity(Activity.class);
        VkSocialManager.getInstance().showActivity(game, REQUEST_CODE);
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        vk = Robolectric.buildActivity(VkSocialActivity.class, started).setup().get();
    }

    @Test
    public void signingInOpensTheFriendsScreenAndClosingHandsTheBonusToTheGame() {
        tap("Войти через ВКонтакте");
        assertTrue(VkStandIn.answerSignIn(vk));
        find("Рассказать друзьям на стене");

        tap("Закрыть");
        assertTrue(vk.isFinishing());
        VkBaseAnswer answer = VkSocialManager.getInstance().onActivityResult(REQUEST_CODE,
                shadowOf(vk).getResultCode(), shadowOf(vk).getResultIntent());
        assertEquals(10, (long) answer.countCoins);
    }

    @Test
    public void joiningAGroupSignsInFirstThenOffersToGoToIt() {
        tap("Группы ВКонтакте");
        assertEquals("Участников: 3", siblingText("Сообщество игры", R.id.count_users));
        sibling("Сообщество игры", R.id.button_join).performClick();
        waitUntil(() -> VkStandIn.answerSignIn(vk));

        waitUntil(() -> siblingText("Сообщество игры", R.id.button_join).equals("Перейти"));
        assertEquals("Участников: 4", siblingText("Сообщество игры", R.id.count_users));
        sibling("Сообщество игры", R.id.button_join).performClick();
        idle();
        Intent link = shadowOf(vk).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://vk.com/club88730439", link.getDataString());
    }

    @Test
    public void friendsInTheGameListTheUserAndTheFriendsWhoPlay() {
        signIn();
        tap("Друзья");
        find("1. Я  Иван Петров");
        find("3.  Алексей Кузнецов");
        assertNull(findOrNull("4. "));
        find("2 друга в игре");
    }

    @Test
    public void invitingAFriendReportsItAndTakesTheFriendOffTheList() {
        signIn();
        sibling("Ольга Попова", R.id.button).performClick();
        find("Приглашение отправлено");
        waitUntil(() -> findOrNull("Ольга Попова") == null);
    }

    @Test
    public void sharingOnTheWallReportsItAndDropsTheReward() {
        signIn();
        View coins = sibling("Рассказать друзьям на стене", R.id.coins_layout);
        assertEquals(View.VISIBLE, coins.getVisibility());
        tap("Рассказать");
        find("Запись опубликована");
        assertEquals(View.GONE, coins.getVisibility());
    }

    @Test
    public void loggingOutInTheSettingsReturnsToTheSignIn() {
        signIn();
        tap("Настройки");
        find("Иван Петров");
        tap("Выйти из аккаунта");
        find("Войти через ВКонтакте");
        assertFalse(VKSdk.isLoggedIn());
    }

    @Test
    public void theNoConnectionDialogReloadsOnceTheNetworkIsBack() {
        VkStandIn.setReachable(false);
        tap("Группы ВКонтакте");
        find("Нет соединения с интернетом");
        VkStandIn.setReachable(true);
        tap("Повторить");
        find("Сообщество друзей игры");
    }

    @Test
    public void theNoConnectionDialogExitClosesTheModule() {
        VkStandIn.setReachable(false);
        tap("Войти через ВКонтакте");
        assertTrue(VkStandIn.answerSignIn(vk));
        tap("Выход");
        waitUntil(vk::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(vk).getResultCode());
    }

    // ----------------------------------------------------------------------------------------

    private void signIn() {
        tap("Войти через ВКонтакте");
        assertTrue(VkStandIn.answerSignIn(vk));
        find("Пригласить");
    }

    private void tap(String text) {
        View view = find(text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** The view with the given id in the same card (or layout) as the text. */
    private View sibling(String text, int id) {
        View view = find(text);
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(id);
    }

    private String siblingText(String text, int id) {
        return ((TextView) sibling(text, id)).getText().toString();
    }

    private TextView find(String text) {
        TextView[] found = new TextView[1];
        waitUntil(() -> (found[0] = findOrNull(text)) != null);
        return found[0];
    }

    /** The first shown text view holding text, in the dialog on top or else in the activity. */
    private TextView findOrNull(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return findIn(dialog.getWindow().getDecorView(), text);
        }
        return findIn(vk.getWindow().getDecorView(), text);
    }

    private static TextView findIn(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findIn(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper, as time passes, while the SDK's requests run, until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void clearStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
