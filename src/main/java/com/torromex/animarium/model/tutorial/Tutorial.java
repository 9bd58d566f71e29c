/*
 * Lists the game's tutorial steps in play order, each with a text key, a big-screen flag and, for
 * steps the player must act on, a TutorialActions object. Steps up to MAKE_TRAVEL run once in
 * declaration order. After that, next loops through the generated quests that follow END, and its
 * choices depend on the current game model. For those quests, generate writes the target into the
 * game model and resets the progress counter. All state is read and written through the
 * GameManager and GameConfig singletons.
 */
package com.torromex.animarium.model.tutorial;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.controller.ModelGenerator;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.tutorial.actions.BuyFewBoostsActions;
import com.torromex.animarium.model.tutorial.actions.BuyFewIdiotsActions;
import com.torromex.animarium.model.tutorial.actions.CheckTravelActions;
import com.torromex.animarium.model.tutorial.actions.CollectEnergyActions;
import com.torromex.animarium.model.tutorial.actions.CollectEnergyForTrack;
import com.torromex.animarium.model.tutorial.actions.CollectMoreEnergyActions;
import com.torromex.animarium.model.tutorial.actions.EnergyForSofyActions;
import com.torromex.animarium.model.tutorial.actions.EnergyForTownActions;
import com.torromex.animarium.model.tutorial.actions.GetChestActions;
import com.torromex.animarium.model.tutorial.actions.GetFewChestActions;
import com.torromex.animarium.model.tutorial.actions.GetIdiotActions;
import com.torromex.animarium.model.tutorial.actions.GetSomeIdiotsActions;
import com.torromex.animarium.model.tutorial.actions.GoToTrackActions;
import com.torromex.animarium.model.tutorial.actions.ImproveJoActions;
import com.torromex.animarium.model.tutorial.actions.InstallImproveActions;
import com.torromex.animarium.model.tutorial.actions.MakeTravelActions;
import com.torromex.animarium.model.tutorial.actions.OpenChestAction;
import com.torromex.animarium.model.tutorial.actions.OpenFewChestActions;
import com.torromex.animarium.model.tutorial.actions.PressMarunActions;
import com.torromex.animarium.model.tutorial.actions.SellChestActions;
import com.torromex.animarium.model.tutorial.actions.SpendFewDonateActions;
import com.torromex.animarium.model.tutorial.actions.TutorialActions;
import com.torromex.animarium.model.tutorial.actions.UseBlackJackActions;
import com.torromex.animarium.model.tutorial.actions.WakeUpRubbyActions;

import java.math.BigInteger;

/**
 * Creating new tutorial for users:
 * -add element in enum
 * -add resource with key
 * -add object translated in json
 */
public enum Tutorial {
    //-------------------
    //Part 1. Marun in loop
    HELLO("helloTutorial", true),
    MARUNS("marunsHere", true),
    TRAINING("marunsTraining", true),
    HELLO_JO("helloJo", true),



    //8
    //-----------------------
    //Part 2. Jo and energy
    MOVE_JO("moveIdiots", false, new GetIdiotActions(0)),

    GREAT_ENERGY("energyUberAlles", true),

    GET_AND_IMPROVE("getAndImprove", true),

    COLLECT_ENERGY("collectFirstEnergy", false, new CollectEnergyActions()),

    IMPROVE_MARUNS("improveMaruns", true),

    IMPROVE_JO("improveJo", false, new ImproveJoActions()),

    COLLECT_ENERGY_FOR_SOFY("energyForSofy", false, new EnergyForSofyActions()),
    /**
     * Shares the key moveIdiots with the other GetIdiotActions steps; only the index passed to the
     * action differs.
     */
    GET_SOFY("moveIdiots", false, new GetIdiotActions(1)),



    //----------------------
    //Part 3. Player, track, army
    GET_ENERGY_FOR_TRACK("energyForTrack", false, new CollectEnergyForTrack()),

    NEED_COLLECT("needCollect", true),

    NO_TRAINING("noTraining", true),

    IMPROVE_EXIST("improveExist", true),

    FOREVER_TRAINING("foreverTraining", true),

    GO_TO_TRACK("goToTrack", false, new GoToTrackActions()),

    INSTALL_IMPROVE("installImprove", false, new InstallImproveActions()),

    COLLECT_MORE_ENERGY("collectMoreEnergy", false, new CollectMoreEnergyActions()),



    //-----------------------
    //Part 4. Rubby and chest
    PAPIGA_START("papigaStart", true),

    GET_CHEST("getChest", false, new GetChestActions()),

    OPEN_CHEST("openChest", false, new OpenChestAction()),

    STUFF_IN_CHEST("stuffInChest", true),

    LONG_WAY_TO_CHEST("longWayToChest", true),

    NOTIFICATION_ABOUT_CHEST("notificationAboutChest", true),

    GET_ANGUS("moveIdiots", false, new GetIdiotActions(2)),

    PRESS_MARUN("pressMarun", false, new PressMarunActions()),

    ENERGY_FOR_TOWN("energyForTown", false, new EnergyForTownActions()),

    MAIN_STREET("mainStreet", true),

    WAKE_UP_RUBBY("wakeUpRubby", false, new WakeUpRubbyActions()),

    USE_BLACK_JACK("useBlackJack", false, new UseBlackJackActions()),

    /**
     * Has no key, so getKey returns null for this step.
     */
    CHECK_TRAVEL(null, false, new CheckTravelActions()),

    AIRCAT_ON_FLY("aircatOnFly", true),



    //4
    //----------------------
    //Part 5. Travel
    CAN_SEND_MARUNS("canSendMaruns", true), //additional tooltip

    GET_FRED("moveIdiots", false, new GetIdiotActions(3)),

    GET_DEVIL("moveIdiots", false, new GetIdiotActions(4)),

    SELL_CHEST("sellChest", false, new SellChestActions()),



    /**
     * As the entry just before END, MAKE_TRAVEL gets its successor from the else branch of next,
     * so next never returns END.
     */
    MAKE_TRAVEL("makeTravel", false, new MakeTravelActions()),



    //-------------------
    //generated tutorials
    END("end", false), // it is the end, after this we have get some idiots or upgrade/open chest activities

    /**
     * GET_SOME_IDIOTS through GET_FEW_CHEST are the generated quests. next cycles through them in
     * declared order: idiots, then buying idiots, opening chests, spending donate, buying boosts
     * and getting chests.
     */
    GET_SOME_IDIOTS("moveIdiots", false, new GetSomeIdiotsActions()),

    BUY_FEW_IDIOTS("buyFewIdiots", false, new BuyFewIdiotsActions()),

    OPEN_FEW_CHEST("openFewChest", false, new OpenFewChestActions()),

    SPEND_FEW_DONATE("spendFewDonate", false, new SpendFewDonateActions()),

    BUY_FEW_BOOSTS("buyFewBoosts", false, new BuyFewBoostsActions()),

    GET_FEW_CHEST("getFewChest", false, new GetFewChestActions());



    private static final String TAG = Tutorial.class.getSimpleName();

    /**
     * values() builds a new array on every call, so next uses this array, built once.
     */
    private static Tutorial[] vals = values();


    private final String key;
    private final boolean bigScreen;
    /**
     * Not final, because setActions can replace it at runtime. It is null for entries built with
     * the two-argument constructor.
     */
    private TutorialActions actions;


    Tutorial(String key, boolean isBigScreen) {
        this(key, isBigScreen, null);
    }

    Tutorial(String key, boolean isBigScreen, TutorialActions actions) {
        this.key = key;
        bigScreen = isBigScreen;
        this.actions = actions;
    }

    public Tutorial next() {
        // MAKE_TRAVEL and GET_FEW_CHEST are the exits from the linear order; both fall to the else
        // branch, which starts or restarts the generated cycle.
        if (this != GET_FEW_CHEST && ordinal() != END.ordinal() - 1) {
            // GET_SOME_IDIOTS is followed by BUY_FEW_IDIOTS whether or not the check passes, since
            // that is also the next declared entry.
            if (this == GET_SOME_IDIOTS && !checkGetSomeIdiots()) {
                return BUY_FEW_IDIOTS;
            } else if (this == OPEN_FEW_CHEST && GameManager.getInstance().getGameModel().getDrugs().compareTo(BigInteger.ZERO) <= 0) {
                return BUY_FEW_BOOSTS;
            }
            // Every other entry takes the next declared one; END itself gives GET_SOME_IDIOTS.
            return vals[ordinal() + 1];
        } else {
            // The cycle restarts with GET_SOME_IDIOTS only while the last active collector id is
            // below the last unlocked one. Otherwise it goes straight to OPEN_FEW_CHEST.
            if (checkGetSomeIdiots()) {
                return GET_SOME_IDIOTS;
            }
            return OPEN_FEW_CHEST;
        }
    }

    /**
     * True when the last active collector id is below the last unlocked id, e.g. 2 and 4; equal
     * ids such as 4 and 4 give false.
     */
    private boolean checkGetSomeIdiots() {
        int lastBoughted = GameManager.getInstance().getGameModel().getLastActiveCollectorId();
        int lastUnlock = GameManager.getInstance().getGameModel().getLastUnlockCollectorId();
        if (lastBoughted < lastUnlock) {
            return true;
        } else {
            return false;
        }
    }

    public void generate() {
        // Entries before END hold no quest data, so generate does nothing for them.
        if (ordinal() >= END.ordinal()) {
            int lastBoughted = GameManager.getInstance().getGameModel().getLastActiveCollectorId();
            switch (this) {
                case GET_SOME_IDIOTS:
                    // Targets the collector right after the last active one, e.g. 3 when the last
                    // active id is 2.
                    GameManager.getInstance().getGameModel().setNeededCollector(lastBoughted + 1);
                    break;
                case BUY_FEW_IDIOTS:
                    // Picks a random collector id from 0 up to the last active id; whether that
                    // bound is included depends on nextIntInRange.
                    int id = ModelGenerator.getInstance().nextIntInRange(0, lastBoughted);
                    GameManager.getInstance().getGameModel().setNeededCollector(id);
                    long haveCount = GameManager.getInstance().getGameModel().getCollectorById(id).getItemsCount();
                    // Raises the owned count to the next multiple of the quest step, always
                    // strictly above it. With a step of 10, 23 owned gives (2 + 1) × 10 = 30, and
                    // 30 owned gives 40. The step must be non-zero, since long division by zero
                    // throws ArithmeticException.
                    long needCount = (haveCount / GameConfig.getInstance().getCollectorIdiotsQuestStep() + 1) * GameConfig.getInstance().getCollectorIdiotsQuestStep();
                    GameManager.getInstance().getGameModel().setCollectorCount(needCount);
                    break;
                case OPEN_FEW_CHEST:
                    // Reads the target at the current chest quest step before advancing that step,
                    // and the step must be a valid index into the config array. Collected chests
                    // then restart from 0.
                    int chestCount = GameConfig.getInstance().getChestQuestValues()[GameManager.getInstance().getGameModel().getChestQuestStep()];
                    GameManager.getInstance().getGameModel().updateChestQuestStep();
                    GameManager.getInstance().getGameModel().setNeededChest(chestCount);
                    GameManager.getInstance().getGameModel().setCollectChest(0);
                    break;
                case GET_FEW_CHEST:
                    // Same read-then-advance pattern as OPEN_FEW_CHEST but with its own step
                    // counter, while sharing the needed and collected chest fields.
                    int chestCountStep = GameConfig.getInstance().getChestQuestValues()[GameManager.getInstance().getGameModel().getGettingChestQuestStep()];
                    GameManager.getInstance().getGameModel().updateGettingChestQuestStep();
                    GameManager.getInstance().getGameModel().setNeededChest(chestCountStep);
                    GameManager.getInstance().getGameModel().setCollectChest(0);
                    break;
                case SPEND_FEW_DONATE:
                    // The target is a share of the current balance: with 250 and a percent of 0.2
                    // it is 50, and the cast to long drops any fraction. longValue keeps only the
                    // low 64 bits of a larger BigInteger.
                    long drugsCount = (long) (GameManager.getInstance().getGameModel().getDrugs().longValue() * GameConfig.getInstance().getDrugsQuestPercent());
                    GameManager.getInstance().getGameModel().setNeededDrugs(drugsCount);
                    GameManager.getInstance().getGameModel().setCollectDrugs(0L);
                    break;
                case BUY_FEW_BOOSTS:
                    // Same read-then-advance pattern, using the boost quest values and step.
                    int boostsCount = GameConfig.getInstance().getBoostQuestValues()[GameManager.getInstance().getGameModel().getBoostQuestStep()];
                    GameManager.getInstance().getGameModel().updateBoostQuestStep();
                    GameManager.getInstance().getGameModel().setNeededBoosts(boostsCount);
                    GameManager.getInstance().getGameModel().setCollectBoosts(0L);
                    break;
                default:
                    // Any entry at or after END that has no case lands here, END itself included.
                    throw new RuntimeException("We should cover all possibly branches. Get: " + this);
            }
        }
    }

    public String getKey() {
        return key;
    }

    public boolean isBigScreen() {
        return bigScreen;
    }

    public TutorialActions getActions() {
        return actions;
    }

    public void setActions(TutorialActions actions) {
        this.actions = actions;
    }
}
