/*
 * Wraps the SqbaManager client in a lazily created singleton and turns its success and failure
 * callbacks into the game's own callbacks, reporting failure as false or null. setSqbaData and
 * setPackageName must be called before the first getInstance, because the constructor passes their
 * values straight to SqbaManager.init. A first-run flag kept in libGDX Preferences decides whether
 * new-app info is uploaded, and it is also sent with version updates. Bonus codes, referral
 * installs and referral rewards credit drugs to the game model before the callback fires.
 */
package com.torromex.animarium.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.torromex.animarium.model.GameConfig;
import com.torromex.sqba.SqbaManager;
import com.torromex.sqba.entities.BannerType;
import com.torromex.sqba.entities.Modules;
import com.torromex.sqba.entities.UseTypeBonus;
import com.torromex.sqba.helpers.Callback;

import java.io.File;
import java.math.BigInteger;
import java.util.List;

public class SqbaHelper {

    private static final String LOG_TAG = SqbaHelper.class.getSimpleName();

    private static SqbaHelper instance;
    /**
     * Static so it can be set before the singleton exists; the constructor reads it through
     * initSqba.
     */
    private static SqbaData sqbaData;

    private static String packageName;

    private Preferences prefs;

    private static final String FIRST_RUN_SAVE_KEY = "first_run_app";
    /**
     * Loaded from preferences in the constructor (true when no value is stored) and also sent with
     * updateVersionsIos.
     */
    private boolean firstRun = true;
    /**
     * Pending code held statically until useBonusCode(callback) redeems it; it is cleared only
     * when redemption returns a value.
     */
    private static String bonusCodeFromUrlScheme;

    private SqbaHelper() {
        // Preferences are read before initSqba because saveInfoAboutNewApp, reached from it,
        // checks firstRun.
        prefs = Gdx.app.getPreferences("sqba_helper_preferences");
        firstRun = prefs.getBoolean(FIRST_RUN_SAVE_KEY, true);
        initSqba();
    }

    public static SqbaHelper getInstance() {
        if (instance == null) {
            instance = new SqbaHelper();
        }
        return instance;
    }

    //todo must be called when initialize feature gdx game
    static public void setSqbaData(SqbaData sqbaData) {
        SqbaHelper.sqbaData = sqbaData;
    }

    static public void setPackageName(String packageName) {
        SqbaHelper.packageName = packageName;
    }

    private void initSqba() {
        String appName = sqbaData.getAppName();
        String udid = sqbaData.getUDID();
        String releaseVersion = sqbaData.getOSVersion();
        String pathDir = Gdx.files.getLocalStoragePath();

        // The server address comes from the sqba.server system property; System.getProperty gives
        // null when it is unset.
        SqbaManager.init(packageName, appName, udid, pathDir, releaseVersion, System.getProperty("sqba.server"));

        // Messages handed to this callback are written to the libGDX log under LOG_TAG.
        SqbaManager.getInstance().setCallbackLogout(s -> Gdx.app.log(LOG_TAG, s));

        saveInfoAboutNewApp();
    }

    private void saveInfoAboutNewApp() {
        if(firstRun) {
            FileHandle iconFileHandle = Gdx.files.local("icon.png");
            // Copies the bundled icon into local storage so a File can be passed to SqbaManager.
            // This repeats on every construction until a save succeeds.
            Gdx.files.internal("sqba_icon.png").copyTo(iconFileHandle);
            String urlScheme = "idiots";

            SqbaManager.getInstance().saveInfoAboutNewAppIos(iconFileHandle.file(), urlScheme, new Callback<Void>() {
                @Override
                public void onSuccess(Void v) {
                    Gdx.app.log(LOG_TAG, "save info about new game is success");
                    // The stored flag is cleared only on success, so a failed upload is tried
                    // again the next time the helper is constructed.
                    prefs.putBoolean(FIRST_RUN_SAVE_KEY, false);
                    prefs.flush();
                }

                @Override
                public void onFail(Exception t) {
                    Gdx.app.log(LOG_TAG, "save info about new game for sqba is fail", t);
                }
            });
        }
    }

    /**
     * Clears SqbaManager's stored version info, then requests an update with the files, innaps and
     * codes modules and no banner. The callback receives true or false.
     */
    public void updateVersions(final int configVersion, final com.torromex.animarium.view.Callback<Boolean> callback) {
        String revisionApp = sqbaData.getAppVersion();
        String deviceName = sqbaData.getDeviceName();
        Modules modules = new Modules();
        modules.files = true;
        modules.innaps = true;
        modules.codes = true;

        SqbaManager.getInstance().resetInfoVersion();

        SqbaManager.getInstance().updateVersionsIos(configVersion, revisionApp, deviceName, modules, BannerType.NONE, firstRun, new Callback<Void>() {
            @Override
            public void onSuccess(Void v) {
                Gdx.app.log(LOG_TAG, "update version is success");
                callback.call(true);
            }

            @Override
            public void onFail(Exception t) {
                Gdx.app.log(LOG_TAG, "update version is fail", t);
                callback.call(false);
            }
        });
    }

    public long getServerTimeUpdateVersion() {
        return SqbaManager.getInstance().getServerTimeUpdateVersion();
    }

    public boolean isUpdatedVersion() {
        return SqbaManager.getInstance().isUpdatedVersion();
    }

    /**
     * Passes the file list to SqbaManager and maps the outcome to true or false.
     */
    public void updateConfigFiles(final List<File> configFiles, final com.torromex.animarium.view.Callback<Boolean> callback) {
        SqbaManager.getInstance().updateAllFiles(configFiles, new Callback<Void>() {
            @Override
            public void onSuccess(Void v) {
                Gdx.app.log(LOG_TAG, "update config is success");
                callback.call(true);
            }

            @Override
            public void onFail(Exception t) {
                Gdx.app.log(LOG_TAG, "update config is fail", t);
                callback.call(false);
            }
        });
    }

    /**
     * Redeems the pending code. With none set, the inner overload answers null at once. A null
     * result also leaves the pending code in place for a later attempt.
     */
    public void useBonusCode(final com.torromex.animarium.view.Callback<BigInteger> callback) {
        useBonusCode(bonusCodeFromUrlScheme, new com.torromex.animarium.view.Callback<BigInteger>() {
            @Override
            public void call(BigInteger value) {
                if(value != null) {
                    bonusCodeFromUrlScheme = null;
                }

                callback.call(value);
            }
        });
    }

    /**
     * A null or empty code fails immediately with null. Otherwise the code is tried as given and,
     * on failure, once more in an alternate form before null is reported.
     */
    public void useBonusCode(final String codeBonus, final com.torromex.animarium.view.Callback<BigInteger> callback) {
        if(codeBonus == null || codeBonus.length() == 0) {
            Gdx.app.log(LOG_TAG, "bonus code is empty");
            callback.call(null);
            return;
        }

        SqbaManager.getInstance().useGeneratedCode(codeBonus, new Callback<String>() {
            @Override
            public void onSuccess(String s) {
                addDonateFromBonusCode(s, callback);
            }

            @Override
            public void onFail(Exception t) {
                // retry with the code's dashes removed, or with a dash inserted after every two characters
                String newCode = "";
                // Example: AB-CD is retried as ABCD, and ABCDE as AB-CD-E. A dash only at index 0
                // does not count, so -ABC becomes -A-BC.
                if(codeBonus.indexOf('-') > 0) {
                    newCode = codeBonus.replace("-", "");
                }
                else {
                    for(int i = 0; i < codeBonus.length(); ++i) {
                        if(i > 0 && i % 2 == 0) {
                            newCode += "-";
                        }
                        newCode += codeBonus.charAt(i);
                    }
                }

                SqbaManager.getInstance().useGeneratedCode(newCode, new Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        addDonateFromBonusCode(s, callback);
                    }

                    @Override
                    public void onFail(Exception t) {
                        Gdx.app.log(LOG_TAG, t.getMessage(), t);
                        callback.call(null);
                    }
                });
            }
        });
    }


    /**
     * Reads the response's drugs field as text into a BigInteger and credits it to the game model
     * only when it is positive. Zero, a negative value, a missing field or unreadable JSON all
     * reach the catch block, which logs the error and answers null.
     */
    private void addDonateFromBonusCode(final String response, final com.torromex.animarium.view.Callback<BigInteger> callback) {
        try {
            JsonNode node = createMapper().readTree(response);
            BigInteger drugs = new BigInteger(node.get("drugs").asText());
            if (drugs.compareTo(BigInteger.valueOf(0)) > 0) {
                GameManager.getInstance().getGameModel().addDrugs(drugs);
            } else {
                throw new Exception("count input bonus drugs <= 0 or error parsing");
            }

            callback.call(drugs);
        } catch (Exception e) {
            Gdx.app.error(LOG_TAG, "Can't add donate", e);
            callback.call(null);
        }
    }

    /**
     * Requests a MASS-type code carrying a fixed drugs payload; the outcome is only logged.
     */
    public void generateCode() {
        String bonusStrJSON = "{\"drugs\": 123456}";

        SqbaManager.getInstance().generateCodeWithBonus(UseTypeBonus.MASS, bonusStrJSON, new Callback<String>() {
            @Override
            public void onSuccess(String s) {
                Gdx.app.log(LOG_TAG, "generate bonus code success" + s);
            }

            @Override
            public void onFail(Exception t) {
                Gdx.app.log(LOG_TAG, "GENERATE CODE IS FAIL", t);
            }
        });
    }

    public void initReferral(int userId) {
        SqbaManager.getInstance().initReferrals(userId);
    }

    /**
     * A true answer credits the configured referral-install drugs before the callback runs; a
     * server failure is reported as false.
     */
    public void checkInstallationByRefLink(final com.torromex.animarium.view.Callback<Boolean> callback) {
        SqbaManager.getInstance().referralsCheckInstallationByRefLink(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean s) {
                if (s) {
                    GameManager.getInstance().getGameModel().addDrugs(GameConfig.getInstance().getDrugsForInstalledByRefLink());
                }
                callback.call(s);
            }

            @Override
            public void onFail(Exception t) {
                Gdx.app.log(LOG_TAG, t.getMessage(), t);
                callback.call(false);
            }
        });
    }

    /**
     * Hands the link to the callback, or null on failure.
     */
    public void getReferralLink(final com.torromex.animarium.view.Callback<String> callback) {
        SqbaManager.getInstance().getReferralsLink(new Callback<String>() {
            @Override
            public void onSuccess(String refLink) {
                callback.call(refLink);
            }

            @Override
            public void onFail(Exception t) {
                Gdx.app.log(LOG_TAG, t.getMessage(), t);
                callback.call(null);
            }
        });
    }

    public void takeReward(final com.torromex.animarium.view.Callback<Integer> callback) {
        SqbaManager.getInstance().takeReward(new com.torromex.sqba.helpers.Callback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                // The reward scales with the count: 3 installs at 100 drugs each credit 300.
                GameManager.getInstance().getGameModel().addDrugs(GameConfig.getInstance().getDrugsForInstallingsByRefLink().multiply(BigInteger.valueOf(count)));
                callback.call(count);
            }

            @Override
            public void onFail(Exception exception) {
                Gdx.app.log(LOG_TAG, exception.getMessage(), exception);
                callback.call(null);
            }
        });
    }


    /**
     * Builds a fresh mapper on each call; addDonateFromBonusCode uses it only for readTree.
     */
    private ObjectMapper createMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.disable(SerializationFeature.WRITE_NULL_MAP_VALUES);
        objectMapper.disable(MapperFeature.AUTO_DETECT_SETTERS);
        objectMapper.disable(MapperFeature.AUTO_DETECT_IS_GETTERS);
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
        return objectMapper;
    }

    /**
     * Static so a code can be stored before the singleton exists; useBonusCode(callback) consumes
     * it.
     */
    public static void setBonusCodeFromUrlScheme(String bonusCodeFromUrlScheme) {
        SqbaHelper.bonusCodeFromUrlScheme = bonusCodeFromUrlScheme;
    }

    /**
     * Relays the server's verification answer; any failure is reported to the callback as false.
     */
    public void checkBillingAndroid(Float amount, String signature, String responseData, final com.torromex.animarium.view.Callback<Boolean> callback) {
        SqbaManager.getInstance().checkBillingAndroid(amount, signature, responseData, new com.torromex.sqba.helpers.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean integer) {
                callback.call(integer);
            }

            @Override
            public void onFail(Exception e) {
                callback.call(false);
            }
        });
    }

    /**
     * Same flow as the Android check, with receipt, product id, amount and currency as inputs.
     */
    public void checkBillingIos(String transReceipt, String productId, Float amount, String currency, final com.torromex.animarium.view.Callback<Boolean> callback) {
        SqbaManager.getInstance().checkBillingIos(transReceipt, productId, amount, currency, new com.torromex.sqba.helpers.Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean integer) {
                callback.call(integer);
            }

            @Override
            public void onFail(Exception e) {
                callback.call(false);
            }
        });
    }

}
