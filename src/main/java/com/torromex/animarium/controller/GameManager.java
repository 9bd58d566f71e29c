/*
 * Keeps the one live GameModel and applies the game's rules to it. It spends and grants energy,
 * brains and drugs, fills the chest progress bar, handles chest and artifact purchases, moves the
 * tutorial along and routes in-app purchases by platform. The model is loaded lazily: getGameModel
 * calls postUpdateConfig when no model exists yet. postUpdateConfig reads the JSON save or builds
 * a fresh model, then subscribes to collector BUY events. Every state change is announced on an Rx
 * subject that other parts subscribe to. setCanShowAdsHandler must run before act, canShowAds or
 * getCanShowAdsEvents, and init must run again after dispose before chest or rate events are used.
 */
package com.torromex.animarium.controller;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.PurchaseSystem;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.animarium.common.Pair;
import com.torromex.animarium.model.Boost;
import com.torromex.animarium.model.Chest;
import com.torromex.animarium.model.Collector;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.model.MusicState;
import com.torromex.animarium.model.Purchase;
import com.torromex.animarium.model.artifact.Artifact;
import com.torromex.animarium.model.artifact.ShopArtifactType;
import com.torromex.animarium.model.events.AdsEvent;
import com.torromex.animarium.model.events.ArtifactEvent;
import com.torromex.animarium.model.events.ChestEvent;
import com.torromex.animarium.model.events.CollectorEvent;
import com.torromex.animarium.model.events.FabricAnswerEvent;
import com.torromex.animarium.model.events.GoodsEvent;
import com.torromex.animarium.model.pricses.BoostPrise;
import com.torromex.animarium.model.pricses.ChestPrise;
import com.torromex.animarium.model.pricses.IdiotsPrise;
import com.torromex.animarium.model.pricses.ResourcePrice;
import com.torromex.animarium.model.shop.ShopManager;
import com.torromex.animarium.model.shop.entities.ShopItem;
import com.torromex.animarium.model.social.SocialNetworkType;
import com.torromex.animarium.model.tutorial.Tutorial;
import com.torromex.animarium.view.Callback;
import com.torromex.animarium.view.CanShowAdsHandler;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;
import com.torromex.animarium.view.events.TutorialEvent;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

// holds the current main status  and connects the main blocks to each other
public class GameManager {

	/**
	 * Main local save. saveState writes it only by moving a fully written temp file onto it, so an
	 * interrupted write leaves the previous save in place.
	 */
	private static final String SAVE_FILE = "state";

	/**
	 * Staging file for saveState. postUpdateConfig promotes it when the main save is missing and
	 * also uses it as a fallback when the main save cannot be parsed.
	 */
	private static final String TEMP_SAVE_FILE = "temp_state";

	static final String TAG = GameManager.class.getSimpleName();

	/**
	 * Created lazily on the first getInstance call and then shared by every caller.
	 */
	private static GameManager INSTANCE;

	/**
	 * A PublishSubject delivers only events emitted after subscription. postUpdateConfig's own
	 * subscription reacts to the BUY events sent here.
	 */
	private final PublishSubject<CollectorEvent> collectorEvents = PublishSubject.create();

	/**
	 * A BehaviorSubject, so a new subscriber gets the latest chest event at once. It is not final
	 * because init replaces it and dispose sets it to null.
	 */
	private BehaviorSubject<ChestEvent> chestEvents = BehaviorSubject.create();

	private final PublishSubject<GoodsEvent> goodsEvents = PublishSubject.create();

	private final PublishSubject<Boolean> rubbyEvents = PublishSubject.create();

	private final PublishSubject<Boolean> luckyEvents = PublishSubject.create();

	private final PublishSubject<BoostPrise> boostsEvents = PublishSubject.create();

	private final PublishSubject<AdsEvent> adsEvents = PublishSubject.create();

	private final PublishSubject<FabricAnswerEvent> fabricAnswerEvents = PublishSubject.create();

	private final PublishSubject<ArtifactEvent> artifactsUpdate = PublishSubject.create();

	private final PublishSubject<Void> levelIncrease = PublishSubject.create();

	private final PublishSubject<BigInteger> loseDrugs = PublishSubject.create();

	private final PublishSubject<MusicState> musicStateEvents = PublishSubject.create();

	/**
	 * Replays the latest tutorial step to late subscribers, so a screen built after a step change
	 * still learns the current step.
	 */
	private final BehaviorSubject<TutorialEvent> tutorialEvent = BehaviorSubject.create();

	/**
	 * The iOS handlePurchase publishes a callback here. A subscriber calls it with a string, which
	 * is passed to SqbaHelper.checkBillingIos to verify the purchase.
	 */
	final PublishSubject<Callback<String>> checkPurchaseReceiptCallback = PublishSubject.create();

	private final PublishSubject<Boolean> musicEvents = PublishSubject.create();

	/**
	 * Replaced by init and set to null by dispose, like chestEvents.
	 */
	private BehaviorSubject<Void> rateEvent = BehaviorSubject.create();

	private final PublishSubject<Boolean> purchaseRestored = PublishSubject.create();

	private final PublishSubject<Void> vkUpdated = PublishSubject.create();

	/**
	 * Default typing is switched on only around each read and write of GameModel, so that
	 * polymorphic fields keep their type information in the save file.
	 */
	private final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Maps a purchase id to a pair of runnables: key is the success action and value is the fail
	 * action. buyPurchase fills it on iOS and the purchase observer reads it.
	 */
	Map<String, Pair<Runnable, Runnable>> purchaseCallbacks = new HashMap<>();

	private int countSuccessAds;
	private int countFailAds;

	/**
	 * activatePrise uses these values to pick which model counter a ResourcePrice increases.
	 */
	public enum Goods {
		ENERGY,
		BRAIN,
		DRUGS
	}

	/**
	 * Current game model
	 */
	private GameModel gameModel;

	/**
	 * Stays null until setCanShowAdsHandler is called; act, canShowAds and getCanShowAdsEvents
	 * dereference it.
	 */
	private CanShowAdsHandler canShowAdsHandler;

	/**
	 * Singleton pattern
	 * @return the manager instance
     */
	public static GameManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new GameManager();
		}
		return INSTANCE;
	}

	/**
	 * Collector id -1 in the emitted BoostPrise marks a boost that applies to every collector.
	 */
	public void addBoostForAll(Boost boost) {
		gameModel.addCommonBoost(boost);
		boostsEvents.onNext(new BoostPrise(-1, boost));
	}

	/**
	 * Returns the total boost over a window of the given length in seconds. A boost that outlasts
	 * the window, or one marked forever, counts in full; otherwise it counts in proportion to its
	 * share of the window. Example: ruby bonus 2, ruby time 3, window 6 gives 3/6 × 2 = 1. A
	 * forever boost of 0.5 then adds 0.5, for a total of 1.5.
	 */
	public float computeBoosts(float time) {
		float boostValue = 0.0f;
		if (GameManager.getInstance().getGameModel().isRubbyRun()) {
			float rubbyTime = GameManager.getInstance().getGameModel().getRubbyTime();
			float rubbyBonus = GameConfig.getInstance().getRubbyBonus();
			if (rubbyTime > time) {
				boostValue += rubbyBonus;
			} else {
				boostValue += (rubbyTime / time) * rubbyBonus;
			}
		}
		for (Boost boost : gameModel.getCommonBoosts()) {
			if (boost.isForever() || boost.getNextActionTime() > time) {
				boostValue += boost.value;
			} else {
				boostValue += (boost.getNextActionTime() / time) * boost.value;
			}
		}
		return boostValue;
	}

	/**
	 * Besides attaching the boost to the collector, it adds 1.0 to the model's boost tally and
	 * emits the collector id so views can refresh it.
	 */
	public void addBoostForCollector(int collectorId, Boost boost) {
		gameModel.getCollectorById(collectorId).addBoost(boost);
		gameModel.addBoosts(1.0f);
		boostsEvents.onNext(new BoostPrise(collectorId, boost));
	}

	/**
	 * An ad-disabling purchase only turns ads off and grants no drugs or brains; any other
	 * purchase adds its drugs and brains. The state is saved at once so the purchase survives a
	 * crash.
	 */
	public void activatePurchase(Purchase purchase) {
		if(purchase.isDisableAds()) {
			disableAds();
		} else {
			gameModel.addDrugs(purchase.getDrugs());
			gameModel.addBrains(purchase.getBrains());
		}
		saveState();
	}

	/**
	 * Any platform other than iOS, including desktop, falls back to the Android package name.
	 */
	public String sqbaPackageName(GameConfig config) {
		String packageName;
		switch (Gdx.app.getType()) {
			case Android:
				packageName = config.getPackageNameAndroid();
				break;
			case iOS:
				packageName = config.getPackageNameIOS();
				break;
			default:
				packageName = config.getPackageNameAndroid();
		}
		return packageName;
	}

	/**
	 * The multiplier is reset to zero first, so having no social network or a null friend list
	 * leaves it at zero. Otherwise it equals friend count times the per-friend multiplier; for
	 * example, 5 friends × 0.1 gives 0.5. vkUpdated fires in every case.
	 */
	public void updateSocialBoost(String[] friendIds) {
		getGameModel().setVkMultiplier(BigDecimal.ZERO);
		if (getGameModel().getNetworkType() != SocialNetworkType.None) {
			if (friendIds != null) {
				BigDecimal len = BigDecimal.valueOf(friendIds.length);
				len = len.multiply(GameConfig.getInstance().getVkOneFriendMultiplier());
				getGameModel().setVkMultiplier(len);
			}
		}
		vkUpdated.onNext(null);
	}

	public void updateNetworkType(SocialNetworkType networkType) {
		getGameModel().setNetworkType(networkType);
	}

	/**
	 * Loads the model from disk or creates a new one, then rewires the collector subscription.
	 * getGameModel calls it whenever the model is null, so it can run more than once.
	 */
	public void postUpdateConfig() {
		// Store setup is only needed on iOS; on Android, purchases go through ShopManager in
		// buyPurchase.
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			initPurchase();
		}

		// The step of the model replaced here stops listening, as nextTutorialStep stops it.
		if (gameModel != null && gameModel.getTutorialStep().getActions() != null) {
			gameModel.getTutorialStep().getActions().stop();
		}

		FileHandle saveFile = Gdx.files.local(SAVE_FILE);
		FileHandle tempFile = Gdx.files.local(TEMP_SAVE_FILE);
		// With neither file present this is a first launch, so a fresh model gets its first chest
		// generated.
		if (!saveFile.exists() && !tempFile.exists()) {
			gameModel = new GameModel();
			refreshChest();
		} else {
			// Only the temp file exists when a save stopped after writing but before the move, so
			// that file is promoted to be the main save.
			if(!saveFile.exists()){
				tempFile.moveTo(saveFile);
			}
			// Must be on before reading, or the type information saveState wrote could not be
			// resolved into the right subclasses.
			mapper.enableDefaultTyping();
			try {
				gameModel = mapper.readValue(saveFile.readString(), GameModel.class);

			} catch (IOException e) {
				// When the main save cannot be parsed, the temp file is tried next. That catch
				// also covers runtime exceptions, so any failure there ends with a fresh model
				// instead of a crash.
				try {
					Gdx.app.error(TAG, "Serialization error", e);
					gameModel = mapper.readValue(tempFile.readString(), GameModel.class);
				} catch (IOException | RuntimeException e1) {
					Gdx.app.error(TAG, "Can read from  temp file", e);
					gameModel = new GameModel();
				}
			}
			// Prices are recomputed after any load, including a fallback load.
			gameModel.updatePrices();
			mapper.disableDefaultTyping();
		}

		// Drops the subscription from an earlier call, so repeated calls do not stack duplicate
		// BUY handlers.
		if (collectorSubscription != null) {
			collectorSubscription.unsubscribe();
		}

		collectorSubscription = collectorEvents
			.filter(collectorEvent -> collectorEvent.event == Collector.Event.BUY)
			.subscribe(collectorEvent -> {
				// Lucky reset runs only once enough collectors are unlocked (last id + 1 reaches
				// the configured count), the lucky pack cannot be bought, and the model asks for a
				// reset.
				if(gameModel.getLastActiveCollectorId() + 1 >= GameConfig.getInstance().getLuckyIdiots()
					&&
				   !gameModel.canBuyLuckyPack() &&
				   gameModel.shouldWeResetLucky()
				) {
					resetLucky();
				}

				// Fires only the first time sacrifice becomes possible, because the travel-screen
				// flag blocks any repeat. The current step is kept as the suspended quest before
				// the tutorial jumps to AIRCAT_ON_FLY.
				if (canSacrifice() && !getInstance().getGameModel().isShowTravelScreens()) {
					getInstance().getGameModel().setShowTravelScreens(true);

					getGameModel().setSuspendedQuest(gameModel.getTutorialStep());
					nextTutorialStep(Tutorial.AIRCAT_ON_FLY);
				}

				// Reports a collector id to analytics only when it beats the highest id already
				// reported during this run; -1 means none has been reported yet.
				if (maxIdIdiots < getInstance().getGameModel().getLastActiveCollectorId()) {
					maxIdIdiots = getInstance().getGameModel().getLastActiveCollectorId();
					fabricAnswerEvents.onNext(new FabricAnswerEvent(Integer.toString(maxIdIdiots), FabricAnswerEvent.Type.ID_MAX_IDIOT));
				}
			});


	}

	private Subscription collectorSubscription;

	/**
	 * Registers one consumable offer for each configured purchase and installs an observer whose
	 * callbacks complete the flows started by buyPurchase and restorePurchases.
	 */
	private void initPurchase() {
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			PurchaseSystem.onAppRestarted();
			if (PurchaseSystem.hasManager()) {
				PurchaseManagerConfig config = new PurchaseManagerConfig();
				for (Purchase purchase : GameConfig.getInstance().getPurchases()) {
					config.addOffer(new Offer().
						setType(OfferType.CONSUMABLE)
						.setIdentifier(purchase.getId()));
					config.addStoreParam("AppleiOS", null);
				}
				PurchaseSystem.install(new PurchaseObserver() {

					@Override
					public void handleInstall() {
						Gdx.app.log(TAG, "Handle install");
					}

					@Override
					public void handleInstallError(Throwable e) {
						Gdx.app.log(TAG, "Handle install error " + e);
					}

					@Override
					public void handleRestore(Transaction[] transactions) {
						// Looks for the first configured purchase that disables ads. If none
						// exists, the id stays null, no transaction matches, and false is emitted.
						String purchaseId = null;
						for (Purchase purchase : GameConfig.getInstance().getPurchases()) {
							if (purchase.isDisableAds()) {
								purchaseId = purchase.getId();
								break;
							}
						}

						// A single matching restored transaction is enough to disable ads and emit
						// true; otherwise false is emitted once after the loop.
						for (Transaction transaction : transactions) {
							if (transaction.getIdentifier().equals(purchaseId)) {
								getGameModel().disableAds();
								getPurchaseRestored().onNext(true);
								return;
							}
						}

						getPurchaseRestored().onNext(false);
					}

					@Override
					public void handleRestoreError(Throwable e) {
						Gdx.app.log(TAG, "Handle error " + e);
					}

					@Override
					public void handlePurchase(Transaction transaction) {
						// Only purchases started through buyPurchase have callbacks. Any other
						// transaction just clears the purchase blackout.
						Pair<Runnable, Runnable> callbacks = purchaseCallbacks.get(transaction.getIdentifier());
						if (callbacks != null) {
							Purchase neededPurchase = null;
							for (Purchase purchase : GameConfig.getInstance().getPurchases()) {
								if (purchase.getId().equals(transaction.getIdentifier())) {
									neededPurchase = purchase;
									break;
								}
							}
							// A transaction whose id is not in the configured purchase list is
							// treated as a fatal error.
							if (neededPurchase == null) {
								throw new RuntimeException("We try bought wrong purchase!");
							}

							Purchase finalNeededPurchase = neededPurchase;
							String purcaseid = neededPurchase.getId();
							float amount = transaction.getPurchaseCost();
							final String currency = transaction.getPurchaseCostCurrency();
							// Resources are granted only after receipt verification succeeds: the
							// purchase is activated, then the success runnable runs. The blackout
							// is cleared whether verification passes or fails.
							checkPurchaseReceiptCallback.onNext(value -> SqbaHelper.getInstance().checkBillingIos(value, purcaseid, amount, currency, value1 -> {
								if (value1) {
									activatePurchase(finalNeededPurchase);
									if (callbacks.key != null)
										callbacks.key.run();
									Gdx.app.log("PURCHASE", "success");
								} else {
									Gdx.app.log("PURCHASE", "fail");
								}
								MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
							}));
						} else {
							MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
						}
					}

					@Override
					public void handlePurchaseError(Throwable e) {
						// Clears the blackout so the screen becomes usable again after a store
						// error.
						Gdx.app.log(TAG, "Handle error:" + e);
						Pair<Runnable, Runnable> callbacks = purchaseCallbacks.entrySet().iterator().next().getValue();
						if (callbacks != null && callbacks.key != null) {
							callbacks.key.run();
						}
						MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
					}

					@Override
					public void handlePurchaseCanceled() {
						// Cancelling only logs and lifts the blackout; no callback runs and
						// nothing is granted.
						Gdx.app.log(TAG, "Handle canceled");
						MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
					}
				}, config, false);
			}
		}
	}

	/**
	 * Highest tutorial ordinal reported to analytics during this run; -1 means none yet.
	 */
	private int maxStepTutorial = -1;

	private int maxIdIdiots = -1;

	/**
	 * On Android the purchase goes to ShopManager with fail passed for both failure slots. On iOS
	 * with a store manager, the callbacks are stored and the store flow starts; the result later
	 * arrives in handlePurchase. iOS without a manager falls through to the default branch.
	 */
	public void buyPurchase(Purchase purchase, Runnable success, Runnable fail) {
		switch (Gdx.app.getType()) {
			case Android:
				ShopManager shop = CoreManager.instance().getShopManager();
				ShopItem item = shop.getDataSupplier().getShopItemById(purchase.getId());
				CoreManager.instance().getShopManager().buy(item, success, fail, fail);
				break;
			case iOS:
				if (PurchaseSystem.hasManager()) {
					purchaseCallbacks.put(purchase.getId(), new Pair<>(success, fail));
					PurchaseSystem.purchase(purchase.getId());
					break;
				}
				// without a purchase manager the purchase is granted directly
			default:
				// On other platforms, or on iOS without a store manager, the purchase is granted
				// straight away and success runs synchronously.
				activatePurchase(purchase);
				success.run();
				break;
		}

	}

	/**
	 * The outcome arrives later on purchaseRestored through handleRestore. Without a store manager
	 * nothing is emitted.
	 */
	public void restorePurchases() {
		if (PurchaseSystem.hasManager()) {
			PurchaseSystem.purchaseRestore();
		}
	}

	public GameModel getGameModel() {
		if (gameModel == null) {
			postUpdateConfig();
		}
		return gameModel;
	}

	/**
	 * Called every frame. While first launch is set, the tutorial event is re-sent each frame. The
	 * chest progress bar fills only from the GET_CHEST step onward, at twice the speed during that
	 * step. Example: 2 per second with a 0.5 s frame adds 1, or 2 during GET_CHEST.
	 */
	public void act(float time) {
		if (gameModel.isFirstLaunch()) {
			sendTutorialEvent();
		}
		gameModel.act(time);
		canShowAdsHandler.act(time);
		int actionStep = getGameModel().getTutorialStep().ordinal();
		if(gameModel.isProgressRun() && actionStep >= Tutorial.GET_CHEST.ordinal()) {
			// The timer is disabled as soon as its act reports a positive value; progress still
			// advances in this frame.
			if(gameModel.getProgressTimer().act(time) > 0) {
				gameModel.getProgressTimer().disable();
			}
			float progress = gameModel.getProgress();
			float increase = GameConfig.getInstance().getProgressInSecond() * time;
			if (actionStep == Tutorial.GET_CHEST.ordinal()) {
				increase *= 2;
			}
			progress += increase;

			// Progress is clamped to 100 and the chest reward is given in the same frame.
			if(progress >= 100) {
				gameModel.getProgressTimer().disable();
				gameModel.setProgress(100);
				giveReward();
			} else {
				gameModel.setProgress(progress);
			}
		}
	}

	/**
	 * Zero or negative income changes nothing and emits nothing, though the amount is still
	 * returned. Positive income goes to energy, emits COLLECT and restarts the progress timer.
	 */
	public BigInteger collectIncome(int id) {
		BigInteger money = gameModel.getCollectorById(id).collectIncome();
		if (money.compareTo(BigInteger.ZERO) > 0) {
			GameManager.getInstance().getGameModel().addEnergy(money);
			collectorEvents.onNext(new CollectorEvent(Collector.Event.COLLECT, gameModel.getCollectorById(id)));
			gameModel.resetProgressTimer();
		}
		return money;
	}

	/**
	 * BUY is always emitted, even for items granted by chest prizes, so the postUpdateConfig
	 * subscription (lucky reset, sacrifice tutorial, analytics) runs for those too. BOOST is
	 * emitted first, and only when addItemsCount returns true.
	 */
	public void addItemForCollector(int id, int value) {
		Collector collector = gameModel.getCollectorById(id);
		if (collector.addItemsCount(value)) {
			getCollectorEvents().onNext(new CollectorEvent(Collector.Event.BOOST, collector));
		}
		collectorEvents.onNext(new CollectorEvent(Collector.Event.BUY, collector));
	}

	public void sendRateEvent() {
		getRateEvent().onNext(null);
		getGameModel().setNeedOpenChestsForRate(GameConfig.getInstance().getRateChestsInterval());
	}

	/**
	 * A balance exactly equal to the price is enough. On failure nothing changes and false is
	 * returned.
	 */
	public boolean buyItemForCollector(int id) {
		boolean result = true;
		Collector collector = gameModel.getCollectorById(id);
		if (gameModel.getEnergy().compareTo(collector.getItemPrice()) >= 0) {
			gameModel.addEnergy(collector.getItemPrice().negate());
			addItemForCollector(id, 1);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Same flow as buyItemForCollector, but paid in drugs at the collector's drugs price.
	 */
	public boolean buyDragsItemForCollector(int id) {
		boolean result = true;
		Collector collector = gameModel.getCollectorById(id);
		if (gameModel.getDrugs().compareTo(collector.getDrugsPrice()) >= 0) {
			gameModel.addDrugs(collector.getDrugsPrice().negate());
			addItemForCollector(collector.getId(), 1);
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Only deducts the configured large price in drugs and reports whether it was paid; it applies
	 * no bonus.
	 */
	public boolean getLargeOfflineBonus() {
		boolean result;
		BigInteger largePrice = BigInteger.valueOf(GameConfig.getInstance().getLargePrice());
		if (gameModel.getDrugs().compareTo(largePrice) >= 0) {
			gameModel.addDrugs(largePrice.negate());
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Charges the configured drugs price and turns on black jack in the model; with too few drugs,
	 * nothing changes.
	 */
	public boolean activateBlackJackForDrugs() {
		boolean result;
		BigInteger price = BigInteger.valueOf(GameConfig.getInstance().getBlackJackDrugsPrize());
		if (gameModel.getDrugs().compareTo(price) >= 0) {
			gameModel.addDrugs(price.negate());
			gameModel.activateBlackJack();
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Writes to the temp file first and only then moves it onto the main save. A failed write
	 * skips the move, so the old save stays usable. Does nothing if no model has been loaded yet.
	 */
	public void saveState() {
		if (gameModel != null) {
			FileHandle tempFile = Gdx.files.local(TEMP_SAVE_FILE);
			FileHandle saveFile = Gdx.files.local(SAVE_FILE);
			Json json = new Json();
			json.setOutputType(JsonWriter.OutputType.json);
			try {
				mapper.enableDefaultTyping();
				mapper.writeValue(tempFile.file(), gameModel);
				mapper.disableDefaultTyping();
				tempFile.moveTo(saveFile);
			} catch (IOException e) {
				Gdx.app.error(TAG, "Can't write state", e);
			}
			Gdx.app.log(TAG, "Save state");
		}
	}

	/**
	 * addChest returns a slot index, or -1 when no slot is free; the event is emitted in both
	 * cases. On success the level rises, which resets progress to 0. On -1, progress stays at 100,
	 * so the next act tries the reward again.
	 */
	private void giveReward() {
		Chest chest = gameModel.getNextChest();
		int id = gameModel.addChest(chest);
		chestEvents.onNext(new ChestEvent(id, chest));
		if (id > -1) {
			increaseLevel();
		} else {
			gameModel.setProgress(100);
		}
	}

	/**
	 * Raising the level also resets progress and generates the next chest before subscribers are
	 * told.
	 */
	public void increaseLevel() {
		gameModel.increaseLevel();
		refreshChest();
		levelIncrease.onNext(null);
	}

	public void refreshChest() {
		gameModel.setProgress(0);
		gameModel.setNextChest(ModelGenerator.getInstance().generateChest());
	}

	/**
	 * A null prize, or a resource prize with no good set, grants nothing. A prize type not handled
	 * here throws. Idiot prizes go through addItemForCollector, so they also emit BUY events.
	 */
	public void activatePrise(ChestPrise prise) {
		if(prise != null) {
			if (prise instanceof ResourcePrice) {
				ResourcePrice resourcePrice = (ResourcePrice) prise;
				if (resourcePrice.good != null) {
					switch (resourcePrice.good) {
						case ENERGY:
							gameModel.addEnergy(resourcePrice.value);
							break;
						case BRAIN:
							gameModel.addBrains(resourcePrice.value);
							break;
						case DRUGS:
							gameModel.addDrugs(resourcePrice.value);
							break;
					}
				}
			} else {
				if (prise instanceof IdiotsPrise) {
					IdiotsPrise idiotsPrise = (IdiotsPrise) prise;
					addItemForCollector(idiotsPrise.idiotsId, idiotsPrise.count);
				} else {
					if (prise instanceof BoostPrise) {
						BoostPrise boostPrise = (BoostPrise) prise;
						addBoostForCollector(boostPrise.collectorId, boostPrise.boost);
					} else {
						throw new RuntimeException("Unknown prise");
					}
				}
			}
		}
	}

	/**
	 * Only READY chests open. The idiot prize is regenerated before any prize is granted. Two
	 * events follow for the same slot: first the opened chest, then null, so views show the
	 * opening and then an empty slot.
	 */
	public void activateChest(Chest chest) {
		if(chest.getState() == Chest.State.READY) {
			chest.regenerateIdiotsPrise();
			for (ChestPrise prise : chest.getPrises())
				activatePrise(prise);

			int id = gameModel.removeChest(chest);
			chest.setState(Chest.State.OPENED);
			chestEvents.onNext(new ChestEvent(id, chest));
			chestEvents.onNext(new ChestEvent(id, null));
		}

	}

	/**
	 * Discards the chest without granting prizes but still raises the level. The empty-slot event
	 * is emitted only if the chest was found in a slot.
	 */
	public void dropChest(Chest chest) {
		int id = gameModel.removeChest(chest);
		increaseLevel();
		if(id >= 0) {
			chestEvents.onNext(new ChestEvent(id, null));
		}
	}

	/**
	 * Fails without changing anything while another chest is being opened or when there are no
	 * chests.
	 */
	public boolean startOpenChest(Chest chest) {
		boolean result;
		if(canStartOpenChest()) {
			int id = gameModel.searchChest(chest);
			chest.process();
			chestEvents.onNext(new ChestEvent(id, chest));
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns true only when at least one slot holds a chest and no chest is in the PROCESS state;
	 * all-empty slots give false. Only one chest can be opening at a time.
	 */
	public boolean canStartOpenChest() {
		boolean result = false;
		Chest[] chests = getGameModel().getChests();
		boolean can = false;
		for (Chest modelChest : chests) {
			if (modelChest != null) {
				can = true;
				if(modelChest.getState() == Chest.State.PROCESS) {
					return result;
				}
			}
		}
		result = can;
		return result;
	}

	/**
	 * Example: last active id 4 gives 5 active collectors. Sacrifice is possible if the configured
	 * threshold is 5 or less, or if the model's open-idiot count equals 5.
	 */
	public boolean canSacrifice() {
		int activeCollector = gameModel.getLastActiveCollectorId() + 1;
		return(GameConfig.getInstance().getOpenIdiotsForSacrifice() <= activeCollector ||
			activeCollector == gameModel.getOpenIdiots());
	}

	public PublishSubject<CollectorEvent> getCollectorEvents() {
		return collectorEvents;
	}

	public BehaviorSubject<ChestEvent> getChestEvents() {
		return chestEvents;
	}

	public PublishSubject<GoodsEvent> getGoodsEvents() {
		return goodsEvents;
	}

	public PublishSubject<Boolean> getRubbyEvents() {
		return rubbyEvents;
	}

	public PublishSubject<AdsEvent> getAdsEvents() {
		return adsEvents;
	}

	public PublishSubject<FabricAnswerEvent> getFabricAnswerEvents() {
		return fabricAnswerEvents;
	}

	public PublishSubject<Callback<String>> getCheckPurchaseReceiptCallback() {
		return checkPurchaseReceiptCallback;
	}

	public PublishSubject<BoostPrise> getBoostsEvents() {
		return boostsEvents;
	}

	public PublishSubject<ArtifactEvent> getArtifactsUpdate() {
		return artifactsUpdate;
	}

	public PublishSubject<Void> getLevelIncrease() {
		return levelIncrease;
	}

	public PublishSubject<BigInteger> getLoseDrugs() {
		return loseDrugs;
	}

	public PublishSubject<Boolean> getPurchaseRestored() {
		return purchaseRestored;
	}

	public void resetRubby() {
		gameModel.resetRuby();
		getInstance().getRubbyEvents().onNext(true);
	}

	public void resetLucky() {
		gameModel.resetLucky();
		getInstance().getLuckyEvents().onNext(true);
	}

	/**
	 * Opens a slotted chest for drugs without granting its prizes; it becomes READY for
	 * activateChest.
	 */
	public boolean openChestForDrugs(int chestId) {
		Chest chest = gameModel.getChests()[chestId];
		return openCustomChest(chest, chestId, false);
	}

	/**
	 * Fails without charging when drugs fall below the chest's opening price; for example, a price
	 * of 10 with 9 drugs returns false. An id of -1 means the chest is not in any slot, so the
	 * level is raised as giveReward would do.
	 */
	public boolean openCustomChest(Chest chest, int id, boolean activate) {
		boolean result;
		if(gameModel.getDrugs().compareTo(BigInteger.valueOf(chest.getData().openChestDrugsPrise)) < 0) {
			result = false;
		} else {
			gameModel.addDrugs(-chest.getData().openChestDrugsPrise);
			chest.setState(Chest.State.READY);
			chestEvents.onNext(new ChestEvent(id, chest));
			if(activate) {
				activateChest(chest);
			}
			if(id == -1) {
				increaseLevel();
			}
			result = true;
		}
		return result;
	}

	/**
	 * 0 - boost. 1 - drug 2- idiots
     */
	public ChestPrise getNextBlackJackPrice(int item) {
		ChestPrise generated;
		switch (item) {
			case 0:
				generated = ModelGenerator.getInstance().createBoostPrise();
				break;
			case 1:
				generated = ModelGenerator.getInstance().createDrugPrise();
				break;
			default:
				generated = ModelGenerator.getInstance().createIdiotsPrise();
				break;
		}
		return generated;
	}

	public BigInteger getUpBrains() {
		return gameModel.getUpBrains();
	}

	/**
	 * The analytics event carries the sacrifice count from before the sacrifice, and it is sent
	 * only if the count actually grew.
	 */
	public void sacrifice() {
		int currentCountSacrifice = gameModel.getSacrificeCount();
		gameModel.sacrifice();
		refreshChest();
		if (gameModel.getSacrificeCount() > currentCountSacrifice) {
			fabricAnswerEvents.onNext(new FabricAnswerEvent(Integer.toString(currentCountSacrifice), FabricAnswerEvent.Type.COUNT_SACRIFICE));
		}
	}


	/**
	 * For SUGGEST, returns up to three not-yet-activated, available artifacts: one each for
	 * energy, drugs and brain. Each is the one the comparator orders first, with earlier entries
	 * winning ties. They are added in the order energy, drugs, brain, and the brain one only after
	 * at least one sacrifice. Any other type returns all available artifacts of that type, sorted
	 * by the comparator.
	 */
	public List<Artifact> getShopBoosts(ShopArtifactType type) {
		List<Artifact> result = new ArrayList<>();
		Artifact energyArtifactMinPrice = null;
		Artifact drugsArtifactMinPrice = null;
		Artifact brainsArtifactMinPrice = null;
		Artifact.comparator comparator = new Artifact.comparator();
		for (Artifact artifact : GameConfig.getInstance().getArtifacts()) {
			if (checkArtifact(artifact)) {
				if (type == ShopArtifactType.SUGGEST) {
					Boost boost = getInstance().getGameModel().getActivatedBoostForArtifact(artifact);
					if(boost == null) {
						if(artifact.getType() == ShopArtifactType.ENERGY) {
							if(energyArtifactMinPrice == null) {
								energyArtifactMinPrice = artifact;
							} else {
								if(comparator.compare(energyArtifactMinPrice, artifact) > 0) {
									energyArtifactMinPrice = artifact;
								}
							}
						} else if(artifact.getType() == ShopArtifactType.BRAIN) {
							if(brainsArtifactMinPrice == null) {
								brainsArtifactMinPrice = artifact;
							} else {
								if(comparator.compare(brainsArtifactMinPrice, artifact) > 0) {
									brainsArtifactMinPrice = artifact;
								}
							}
						} else if(artifact.getType() == ShopArtifactType.DRUGS) {
							if(drugsArtifactMinPrice == null) {
								drugsArtifactMinPrice = artifact;
							} else {
								if(comparator.compare(drugsArtifactMinPrice, artifact) > 0) {
									drugsArtifactMinPrice = artifact;
								}
							}
						}
					}

				} else {
					if (artifact.getType() == type)
						result.add(artifact);
				}
			}
		}

		if (type == ShopArtifactType.SUGGEST) {
			if(energyArtifactMinPrice != null) result.add(energyArtifactMinPrice);
			if(drugsArtifactMinPrice != null) result.add(drugsArtifactMinPrice);
			if(brainsArtifactMinPrice != null && GameManager.getInstance().getGameModel().getSacrificeCount() != 0) result.add(brainsArtifactMinPrice);
		} else {
			Collections.sort(result, new Artifact.comparator());
		}
		return result;
	}

	/**
	 * Counts available, not-yet-activated artifacts the player can afford in their own currency.
	 * Brain artifacts count only after a sacrifice, matching getShopBoosts.
	 */
	public int getShopBoostCounts() {
		int count = 0;
		for (Artifact artifact : GameConfig.getInstance().getArtifacts()) {
			if (checkArtifact(artifact) && !gameModel.getActivatedBoosts().contains(artifact.getName())) {
				switch (artifact.getType()) {
					case ENERGY:
						if (gameModel.getEnergy().compareTo(artifact.getEnergyPrice()) >= 0) {
							count++;

						}
						break;
					case DRUGS:
						if (gameModel.getDrugs().compareTo(artifact.getDrugsPrice()) >= 0) {
							count++;
						}
						break;
					case BRAIN:
						if (gameModel.getSacrificeCount() != 0 && gameModel.getBrains().compareTo(artifact.getBrainPrice()) >= 0) {
							count++;
						}
						break;
				}
			}
		}

		return count;
	}

	/**
	 * Brains are shown from the AIRCAT_ON_FLY step onward, or earlier once a sacrifice is
	 * possible.
	 */
	public boolean shouldShowBrains() {
		int tutorialStep = GameManager.getInstance().getTutorialStep().ordinal();
		return tutorialStep >= Tutorial.AIRCAT_ON_FLY.ordinal() || GameManager.getInstance().canSacrifice();
	}

	/**
	 * Checks conditions in order: open and total idiot counts, then played time, then an optional
	 * required item count on a given collector, and finally an optional prerequisite artifact that
	 * must already be activated.
	 */
	private boolean checkArtifact(Artifact artifact) {
		int openIdiots = getGameModel().getOpenIdiots();
		long allIdiots = getGameModel().getAllIdiotsCount();
		boolean result;
		if (!(artifact.getNeededOpenIdiots() <= openIdiots &&
			artifact.getNeededAllIdiots() <= allIdiots)) {
			result = false;
		}else if (artifact.getNeededGameTime() > gameModel.getGameTimeInSec()) {
			result = false;
		} else if (artifact.getNeededIdiot() != null && artifact.getNeededIdiot().key != null && artifact.getNeededIdiot().value != null) {
			Collector neededCollector = gameModel.getCollectorById(artifact.getNeededIdiot().key);
			if (artifact.getNeededIdiot().value > neededCollector.getItemsCount()) {
				return false;
			} else {
				result = artifact.getNeededArtifact() == null || gameModel.getActivatedBoosts().contains(artifact.getNeededArtifact());
			}
		} else {
			result = artifact.getNeededArtifact() == null || gameModel.getActivatedBoosts().contains(artifact.getNeededArtifact());
		}
		return result;
	}

	/**
	 * An already activated artifact cannot be bought again; a failed purchase changes nothing.
	 */
	public boolean buyArtifactForDrugs(Artifact artifact) {
		boolean result = false;
		if (!gameModel.getActivatedBoosts().contains(artifact.getName())) {
			BigInteger drugsPrise = artifact.getDrugsPrice();
			if (gameModel.getDrugs().compareTo(drugsPrise) >= 0) {
				gameModel.addDrugs(drugsPrise.negate());
				activateArtifact(artifact);
				result = true;
			}
		}
		return result;
	}

	/**
	 * TIME_WASTE artifacts are not recorded as activated, so the contains checks in the buy
	 * methods never block buying them again. The state is saved after every activation.
	 */
	public void activateArtifact(Artifact artifact) {
		artifact.activate();
		if(artifact.getBoost() != com.torromex.animarium.model.artifact.Boost.TIME_WASTE) {
			gameModel.getActivatedBoosts().add(artifact.getName());
		}
		artifactsUpdate.onNext(new ArtifactEvent(artifact.getName(), ArtifactEvent.Type.BUY));
		saveState();
	}

	/**
	 * Energy and brain prices, when set, must both be affordable and are both charged. The drugs
	 * price is used only when neither energy nor brain price is set.
	 */
	public boolean buyArtifact(Artifact artifact) {
		boolean result = false;
		if (!gameModel.getActivatedBoosts().contains(artifact.getName())) {
			BigInteger energyPrise = artifact.getEnergyPrice();
			BigInteger brainPrise = artifact.getBrainPrice();
			BigInteger drugsPrise = artifact.getDrugsPrice();
			if(energyPrise == null || gameModel.getEnergy().compareTo(energyPrise) >= 0) {
				if(brainPrise == null || gameModel.getBrains().compareTo(brainPrise) >= 0) {
					if(energyPrise != null || brainPrise != null) {
						if(energyPrise != null){
							gameModel.addEnergy(energyPrise.negate());
						}
						if(brainPrise != null) {
							gameModel.addBrains(brainPrise.negate());
						}
					} else if(gameModel.getDrugs().compareTo(drugsPrise) >= 0){
						gameModel.addDrugs(drugsPrise.negate());
					} else {
						return result;
					}
					activateArtifact(artifact);
					result = true;
				}
			}
		}
		return result;
	}

	public boolean canBuyLuckyPack() {
		return gameModel.canBuyLuckyPack();
	}

	public PublishSubject<Boolean> getLuckyEvents() {
		return luckyEvents;
	}

	public void disableLucky() {
		gameModel.disableLucky();
		luckyEvents.onNext(false);
	}

	/**
	 * Only emits a RETURN event; the model is not changed here.
	 */
	public void returnArtifact(Boost boost) {
		artifactsUpdate.onNext(new ArtifactEvent(boost.getArtifactName(), ArtifactEvent.Type.RETURN));
	}

	/**
	 * True when the last active collector is the last configured idiot (index size − 1).
	 */
	public boolean isAllIdiotsUnlock() {
		return GameManager.getInstance().getGameModel().getLastActiveCollectorId() == GameConfig.getInstance().getIdiots().size() - 1;
	}

	/**
	 * Stops the current step's actions and grants the quest reward in brains, except for
	 * big-screen steps. It then reports the step to analytics, advances the model and emits a
	 * tutorial event marked as a new step.
	 */
	public void nextTutorialStep() {
		Tutorial currentTutorial = gameModel.getTutorialStep();
		if(currentTutorial != null && currentTutorial.getActions() != null) {
			currentTutorial.getActions().stop();
		}
		if(currentTutorial != null && !currentTutorial.isBigScreen()) {
			getGameModel().addBrains(getQuestReward());
		}
		sendTutorialInfoToFabric(currentTutorial);
		gameModel.nextTutorialStep();
		sendTutorialEvent(true);
	}

	/**
	 * Never pays less than the configured minimum; for example, a minimum of 50 with a model
	 * reward of 30 gives 50.
	 */
	public BigInteger getQuestReward() {
		BigInteger minimal = BigInteger.valueOf(GameConfig.getInstance().getMinimalTutorialReward());
		return minimal.max(getGameModel().getQuestReward());
	}

	/**
	 * Jumping to a given step grants no quest reward, and analytics receives the target step, not
	 * the one being left. A null step falls back to a plain advance.
	 */
	public void nextTutorialStep(Tutorial tutorial) {
		if (tutorial == null) {
			nextTutorialStep();
		} else {
			sendTutorialInfoToFabric(tutorial);
			Tutorial currentTutorial = gameModel.getTutorialStep();
			if (currentTutorial != null && currentTutorial.getActions() != null) {
				currentTutorial.getActions().stop();
			}
			gameModel.setTutorialStep(tutorial);
			sendTutorialEvent(true);
		}
	}

	/**
	 * Reports only forward progress: steps at or below the last reported ordinal, or at or past
	 * END, are ignored.
	 */
	private void sendTutorialInfoToFabric(Tutorial tutorial) {
		if(tutorial != null && tutorial.ordinal() > maxStepTutorial && tutorial.ordinal() < Tutorial.END.ordinal()) {
			maxStepTutorial = tutorial.ordinal();
			fabricAnswerEvents.onNext(new FabricAnswerEvent(Integer.toString(maxStepTutorial), FabricAnswerEvent.Type.STEP_TUTORIAL));
		}
	}

	public void sendTutorialEvent() {
		sendTutorialEvent(false);
	}

	/**
	 * Restarts the step's actions from scratch (stop, start, check), so conditions already met are
	 * seen at once. Then the step is published with the flag that says whether it is newly
	 * reached.
	 */
	public void sendTutorialEvent(boolean nextEvent) {
		Tutorial currentTutorial = gameModel.getTutorialStep();
		if(currentTutorial.getActions() != null) {
			currentTutorial.getActions().stop();
			currentTutorial.getActions().start();
			currentTutorial.getActions().check();
		}
		tutorialEvent.onNext(new TutorialEvent(currentTutorial, nextEvent));
	}

	public void refreshTutorialEvent() {
		tutorialEvent.onNext(new TutorialEvent(gameModel.getTutorialStep(), false));
	}

	public Tutorial getTutorialStep() {
		return gameModel.getTutorialStep();
	}

	public BehaviorSubject<TutorialEvent> getTutorialEvent() {
		return tutorialEvent;
	}

	public void incrementPressCount() {
		getGameModel().setPressCount(getGameModel().getPressCount() + 1);
	}

	/**
	 * Multiplies every collector's first-launch value and emits READY for each one so views
	 * redraw.
	 */
	public void multiplyFirstLaunchValue(long multiplier) {
		for (Collector collector : getGameModel().getCollectors()) {
			collector.firstLaunchMultiply(multiplier);
			collectorEvents.onNext(new CollectorEvent(Collector.Event.READY, collector));
		}
	}

	public MusicState getMusicState() {
		return getGameModel().getMusicState();
	}

	/**
	 * Cycles to the next music state and publishes it. musicEvents gets true unless the new state
	 * is SILENT or SOUND.
	 */
	public void switchMusicState() {
		MusicState state = getGameModel().getMusicState().next();
		getGameModel().setMusicState(state);
		musicStateEvents.onNext(state);
		getMusicEvents().onNext(state != MusicState.SILENT && state != MusicState.SOUND);
	}

	public PublishSubject<MusicState> getMusicStateEvents() {
		return musicStateEvents;
	}

	public PublishSubject<Boolean> getMusicEvents() {
		return musicEvents;
	}

	public BehaviorSubject<Void> getRateEvent() {
		return rateEvent;
	}

	public PublishSubject<Void> getVkUpdated() {
		return vkUpdated;
	}

	public int getCountSuccessAds() {
		return countSuccessAds;
	}

	public void setCountSuccessAds(int countSuccessAds) {
		this.countSuccessAds = countSuccessAds;
	}

	public int getCountFailAds() {
		return countFailAds;
	}

	public void setCountFailAds(int countFailAds) {
		this.countFailAds = countFailAds;
	}

	public boolean canShowAds() {
		return canShowAdsHandler.canShowAds();
	}

	public void setCanShowAdsHandler(CanShowAdsHandler canShowAdsHandler) {
		this.canShowAdsHandler = canShowAdsHandler;
	}

	public boolean isAdsDisable() {
		return gameModel.isAdsDisable();
	}

	public void disableAds() {
		gameModel.disableAds();
	}

	public PublishSubject<Boolean> getCanShowAdsEvents() {
		return canShowAdsHandler.getCanShowAdsEvents();
	}

	/**
	 * Recreates the two subjects that dispose completes and clears; it must run before those
	 * subjects are used again.
	 */
	public void init() {
		chestEvents = BehaviorSubject.create();
		rateEvent = BehaviorSubject.create();
	}

	/**
	 * After this, getChestEvents and getRateEvent return null until init runs.
	 */
	public void dispose() {
		chestEvents.onCompleted();
		chestEvents = null;
		rateEvent.onCompleted();
		rateEvent = null;
	}
}
