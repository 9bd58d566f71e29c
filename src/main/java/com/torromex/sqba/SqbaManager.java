/*
 * Wraps a remote service reached through Retrofit: it registers the app, fetches a version
 * descriptor, downloads and checks resource and banner archives, issues and redeems bonus codes,
 * verifies purchases and forwards referral calls. init builds one shared instance that loads its
 * saved banner state from a JSON file under pathDirFiles. A successful updateVersionsAndroid or
 * updateVersionsIos caches the descriptor, and updateAllFiles and updateBanners read that cache,
 * so they must run after it. Archives go through downloadFile, an optional keyed hash check,
 * processUnZip and the shared Jackson mapper. saveState writes state changes on one background
 * thread, using a temp file and then a rename.
 */
package com.torromex.sqba;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.torromex.sqba.entities.BannerType;
import com.torromex.sqba.entities.BannersInfo;
import com.torromex.sqba.entities.HashFile;
import com.torromex.sqba.entities.LocalBanner;
import com.torromex.sqba.entities.Modules;
import com.torromex.sqba.entities.UseTypeBonus;
import com.torromex.sqba.helpers.Callback;
import com.torromex.sqba.helpers.CallbackLogout;
import com.torromex.sqba.helpers.FileHelper;
import com.torromex.sqba.helpers.ZipHelper;
import com.torromex.sqba.network.NetworkManager;
import com.torromex.sqba.network.api.CheckBillingResponse;
import com.torromex.sqba.network.api.CheckVersionResponse;
import com.torromex.sqba.network.api.GenerateCodeResponse;
import com.torromex.sqba.network.api.SavingResponse;
import com.torromex.sqba.network.api.UseGeneratedCodeResponse;
import com.torromex.sqba.referrals.ReferralsManager;
import com.torromex.sqba.referrals.TakeRewardResult;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * One instance is held in the static field, and each public call reports its result through the
 * caller's Callback, with onSuccess or onFail.
 */
public class SqbaManager {

    /**
     * Sent as the client protocol version on most API calls; checkBillingAndroid does not pass it.
     */
    private static final float QBA_VERSION = 0.1F;
    /**
     * Sent as the service key parameter on every API call made here.
     */
    private static final String SQBA_KEY = "SQBA_KEY_PLACEHOLDER";
    /**
     * Not passed to any API call in this class; it is only mixed into the MD5 request keys and
     * handed to FileHelper.compareHashSQBA for archive and file hash checks.
     */
    private static final String SECRET_KEY = "SECRET_KEY_PLACEHOLDER";
    /**
     * Manifest inside the resources archive, parsed as a list of HashFile entries of file name and
     * hash.
     */
    private static final String ZIP_FILES_RESOURCES_JSON = "resources.json";
    /**
     * Descriptor inside each banner archive, parsed straight into a LocalBanner.
     */
    private static final String ZIP_BANNER_HELP_JSON = "json.json";
    /**
     * The resources archive is saved under this name in pathDirFiles, and processUnZip deletes it
     * after extraction.
     */
    private static final String ZIP_FILES_NAME = "files_zip";
    /**
     * Extraction directory for the resources archive, deleted again once updateAllFiles has read
     * it.
     */
    private static final String ZIP_FILES_DIR_NAME = "files_zip_dir";
    /**
     * JSON form of sqbaState; saveState writes the temp file below first and then renames it to
     * this name.
     */
    private static final String STATE_SAVE_FILE_NAME = "sqbd_state";
    private static final String STATE_SAVE_FILE_TMP_NAME = "sqbd_state_tmp";
    /**
     * Holds the last reward id as a JSON integer, written through the temp file below in the same
     * way.
     */
    private static final String REWARD_FILE_NAME = "reward_file";
    private static final String REWARD_FILE_TMP_NAME = "reward_tmp_file";

    /**
     * Static and lazily created by getObjectMapper; the constructor also assigns it so that
     * loadState can parse.
     */
    private static ObjectMapper mapper;
    private static ReferralsManager referralsManager;
    /**
     * Null until init is called, and replaced by each later init.
     */
    private static SqbaManager instance;

    private File stateFile;
    private File stateFileTmp;
    private File rewardFile;
    private File rewardTmpFile;

    /**
     * Zero means not yet known; takeReward reads rewardFile only while this is still 0.
     */
    private int lastRewardId;
    private int playerId;

    private String appId;
    private String appName;
    private String udid;
    private String pathDirFiles;
    private String versionOS;
    /**
     * Holds the local banner list; after the constructor it is never null.
     */
    private SqbaState sqbaState;

    /**
     * Cached descriptor from the last successful version check; while it is set, the update
     * methods skip the network, and resetInfoVersion clears it.
     */
    private CheckVersionResponse.Response actuallyCheckVersion;

    /**
     * Created on first billing check and reused for the random request nonces.
     */
    private Random random;

    private CallbackLogout callbackLogout;

    /**
     * One worker thread runs all state writes in submission order, so a later snapshot cannot be
     * overwritten by an earlier one.
     */
    private final ExecutorService stateExecutor = Executors.newSingleThreadExecutor();

    /**
     * Leaves NetworkManager's server URL as it is.
     */
    public static void init(String appId, String appName, String udid, String pathDirFiles, String versionOS) {
        init(appId, appName, udid, pathDirFiles, versionOS, null);
    }

    /**
     * A new instance replaces any earlier one, so a cached descriptor, banner state held in memory
     * and the action counter start again; the constructor makes no network call, so setting the
     * URL afterwards still takes effect before any request.
     */
    public static void init(String appId, String appName, String udid, String pathDirFiles, String versionOS, String serverUrl) {
        instance = new SqbaManager(appId, appName, udid, pathDirFiles, versionOS);
        if (serverUrl != null)
            NetworkManager.setServerUrl(serverUrl);
    }

    private SqbaManager(String appId, String appName, String udid, String pathDirFiles, String versionOS) {
        this.appId = appId;
        this.appName = appName;
        this.udid = udid;
        this.pathDirFiles = pathDirFiles;
        this.versionOS = versionOS;

        stateFile = new File(pathDirFiles, STATE_SAVE_FILE_NAME);
        stateFileTmp = new File(pathDirFiles, STATE_SAVE_FILE_TMP_NAME);

        // The mapper must exist before loadState parses the state file.
        mapper = getObjectMapper();
        loadState();
        // loadState leaves the field null when the file is missing or cannot be parsed.
        if (sqbaState == null) {
            sqbaState = new SqbaState();
        }
        rewardFile = new File(pathDirFiles, REWARD_FILE_NAME);
        rewardTmpFile = new File(pathDirFiles, REWARD_FILE_TMP_NAME);
    }


    /**
     * Returns null before init has run.
     */
    public static SqbaManager getInstance() {
        return instance;
    }

    public void setCallbackLogout(CallbackLogout callbackLogout) {
        this.callbackLogout = callbackLogout;
    }

    /**
     * Adds the "SQBA - " prefix to each message and drops it when no logout callback is set.
     */
    private void printIntoLogout(String out) {
        if (callbackLogout != null) {
            callbackLogout.print("SQBA - " + out);
        }
    }


    /**
     * Uploads the icon as a multipart part together with the app metadata. The call succeeds only
     * when the body is present, errorCode is 0 and responseActive equals 1; for example,
     * responseActive 0 with errorCode 0 still ends in onFail.
     */
    public void saveInfoAboutNewAppAndroid(File iconFile, String appUrl, final Callback<Void> callback) {
        printIntoLogout("begin saveInfoAboutNewAppAndroid");
        TypedFile typedFileIcon = new TypedFile("multipart/form-data", iconFile);
        NetworkManager.getSqbaApi().saveInfoAboutNewGameAndroid(appId, SQBA_KEY, QBA_VERSION, appName, typedFileIcon, versionOS, generateActionString(), appUrl,
                new retrofit.Callback<SavingResponse>() {
                    @Override
                    public void success(SavingResponse savingResponse, Response response) {
                        printIntoLogout("received response save info about new app");
                        // The null check on getResponseActive comes first because the comparison
                        // with 1 unboxes the value.
                        if (savingResponse != null && savingResponse.getResponseActive() != null && savingResponse.errorCode == 0
                                && savingResponse.getResponseActive() == 1) {
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        } else if (callback != null) {
                            callback.onFail(new Exception("SQBA - save info about new game response with error"));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (callback != null) {
                            callback.onFail(error);
                        }
                    }
                }
        );
    }

    /**
     * Same flow as the Android variant, sent through the iOS endpoint.
     */
    public void saveInfoAboutNewAppIos(File iconFile, String appUrl, final Callback<Void> callback) {
        printIntoLogout("begin saveInfoAboutNewAppIos");
        TypedFile typedFileIcon = new TypedFile("multipart/form-data", iconFile);
        NetworkManager.getSqbaApi().saveInfoAboutNewGameIos(appId, SQBA_KEY, QBA_VERSION, appName, typedFileIcon, versionOS, generateActionString(), appUrl,
                new retrofit.Callback<SavingResponse>() {
                    @Override
                    public void success(SavingResponse savingResponse, Response response) {
                        printIntoLogout("received response save info about new app");
                        if (savingResponse != null && savingResponse.getResponseActive() != null && savingResponse.errorCode == 0
                                && savingResponse.getResponseActive() == 1) {
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        } else if (callback != null) {
                            callback.onFail(new Exception("SQBA - save info about new game response with error"));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (callback != null) {
                            callback.onFail(error);
                        }
                    }
                }
        );
    }

    /**
     * Public entry; it starts with repeat false, so one retry is allowed.
     */
    public void updateVersionsAndroid(int configVersion, String revision, String deviceName, Modules modules, BannerType bannerType, boolean first, Callback<Void> callback) {
        updateVersionsAndroid(configVersion, revision, deviceName, modules, bannerType, first, false, callback);
    }

    /**
     * Returns at once when a descriptor is cached. Otherwise it asks the server, and modules must
     * not be null because its toString is sent. A response with needAppInfo set triggers exactly
     * one repeat of the same request; if the repeat also asks for app info, the call fails. Any
     * other valid response is cached.
     */
    private void updateVersionsAndroid(int configVersion, String revision, String deviceName, Modules modules, BannerType bannerType, boolean first, boolean repeat, final Callback<Void> callback) {
        if (actuallyCheckVersion != null) {
            printIntoLogout("actually version is exists");
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            printIntoLogout("begin request new version");
            NetworkManager.getSqbaApi().checkVersionAndroid(appId, udid, SQBA_KEY, QBA_VERSION, configVersion, revision, deviceName, versionOS, modules.toString(), generateActionString(), bannerType, first,
                    new retrofit.Callback<CheckVersionResponse>() {
                        @Override
                        public void success(CheckVersionResponse checkVersionResponse, Response response) {
                            printIntoLogout("received actually version");
                            if (checkVersionResponse != null && checkVersionResponse.errorCode == 0 && checkVersionResponse.response != null) {
                                // Trace: the first reply has needAppInfo true, so the method calls
                                // itself with repeat true. If the second reply is also true,
                                // onFail follows; if it is false, the descriptor is cached and
                                // onSuccess follows.
                                if (checkVersionResponse.response.needAppInfo) {
                                    printIntoLogout("needAppInfo == 1 -> repeat");
                                    if (repeat) {
                                        if (callback != null) {
                                            callback.onFail(new Exception("SQBA fail - needAppInfo true"));
                                        }
                                    } else {
                                        updateVersionsAndroid(configVersion, revision, deviceName, modules, bannerType, first, true, callback);
                                    }
                                } else {
                                    // A copy of the response is cached, and later update calls
                                    // answer from it without a request until resetInfoVersion.
                                    actuallyCheckVersion = new CheckVersionResponse.Response(checkVersionResponse.response);
                                    if (callback != null) {
                                        callback.onSuccess(null);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFail(new Exception("SQBA fail - obtained checkVersion response is null"));
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (callback != null) {
                                callback.onFail(error);
                            }
                        }
                    });
        }

    }

    public void updateVersionsIos(int configVersion, String revision, String deviceName, final Modules modules, BannerType bannerType, boolean first, final Callback<Void> callback) {
        updateVersionsIos(configVersion, revision, deviceName, modules, bannerType, first, false, callback);
    }

    /**
     * Same flow as the Android variant, except that the failure message also carries the server's
     * error code and message whenever a body arrived.
     */
    private void updateVersionsIos(int configVersion, String revision, String deviceName, final Modules modules, BannerType bannerType, boolean first, boolean repeat, final Callback<Void> callback) {
        if (actuallyCheckVersion != null) {
            printIntoLogout("actually version is exists");
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            printIntoLogout("begin request new version");
            NetworkManager.getSqbaApi().checkVersionIos(appId, udid, SQBA_KEY, QBA_VERSION, configVersion, revision, deviceName, versionOS, modules.toString(), generateActionString(), bannerType, first,
                    new retrofit.Callback<CheckVersionResponse>() {
                        @Override
                        public void success(CheckVersionResponse checkVersionResponse, Response response) {
                            printIntoLogout("received actually version");
                            if (checkVersionResponse != null && checkVersionResponse.errorCode == 0 && checkVersionResponse.response != null) {
                                if (checkVersionResponse.response.needAppInfo) {
                                    printIntoLogout("needAppInfo == 1 -> repeat");
                                    if (repeat) {
                                        if (callback != null) {
                                            callback.onFail(new Exception("SQBA fail - needAppInfo true"));
                                        }
                                    } else {
                                        updateVersionsIos(configVersion, revision, deviceName, modules, bannerType, first, true, callback);
                                    }
                                } else {
                                    actuallyCheckVersion = new CheckVersionResponse.Response(checkVersionResponse.response);
                                    if (callback != null) {
                                        callback.onSuccess(null);
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    String errorMessage = "SQBA fail - obtained checkVersion response is null";
                                    // For example, a body with errorCode 5 produces a message
                                    // ending in " Error code: 5. Error message: " followed by the
                                    // server text.
                                    if (checkVersionResponse != null) {
                                        errorMessage = errorMessage + " Error code: " + checkVersionResponse.errorCode + ". Error message: " + checkVersionResponse.errorMessage;
                                    }
                                    callback.onFail(new Exception(errorMessage));
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (callback != null) {
                                callback.onFail(error);
                            }
                        }
                    });
        }

    }

    /**
     * Server unix time from the cached descriptor, or 0 before a successful version check.
     */
    public long getServerTimeUpdateVersion() {
        return actuallyCheckVersion != null ? actuallyCheckVersion.unixtime : 0;
    }

    public boolean isUpdatedVersion() {
        return actuallyCheckVersion != null;
    }

    /**
     * Asks the server for a code carrying the given bonus type and action data. It succeeds only
     * when errorCode is 0 and a code is present, and passes the code string to onSuccess.
     */
    public void generateCodeWithBonus(final UseTypeBonus useTypeBonus, String actionData, final Callback<String> callback) {
        printIntoLogout("start generate code");
        NetworkManager.getSqbaApi().generateCodeWithBonus(appId, udid, SQBA_KEY, QBA_VERSION, useTypeBonus, actionData, generateActionString(), new retrofit.Callback<GenerateCodeResponse>() {
            @Override
            public void success(GenerateCodeResponse generateCodeResponse, Response response) {
                printIntoLogout("received generated code");
                if (generateCodeResponse != null && generateCodeResponse.errorCode == 0 && generateCodeResponse.getCode() != null) {
                    if (callback != null) {
                        callback.onSuccess(generateCodeResponse.getCode());
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(new Exception("SQBA - response generate code with error"));
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }


    /**
     * Redeems a code from generateCodeWithBonus and passes the action data object from the
     * response to onSuccess; an error code or a missing response body ends in onFail.
     */
    public void useGeneratedCode(String generatedCode, final Callback<String> callback) {
        printIntoLogout("start using generate code");
        NetworkManager.getSqbaApi().useGeneratedCode(appId, udid, SQBA_KEY, QBA_VERSION, generatedCode, generateActionString(), new retrofit.Callback<UseGeneratedCodeResponse>() {
            @Override
            public void success(UseGeneratedCodeResponse useGeneratedCodeResponse, Response response) {
                printIntoLogout("received response using generated code");
                if (useGeneratedCodeResponse != null && useGeneratedCodeResponse.errorCode == 0 && useGeneratedCodeResponse.response != null) {
                    if (callback != null) {
                        callback.onSuccess(useGeneratedCodeResponse.response.actionDataObject);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(new Exception("SQBA - response using code with error"));
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * Request counter starting at 0 and kept per instance.
     */
    int numberActionString;

    /**
     * Post-increment, so the first request sends "action number 0" and the next sends "action
     * number 1".
     */
    private String generateActionString() {
        return "action number " + numberActionString++;
    }

    /**
     * With no hash given, the downloaded file is kept without verification.
     */
    private void downloadFile(String fileUrl, String filename, Callback<Void> callback) {
        downloadFile(fileUrl, filename, null, callback);
    }


    /**
     * NetworkManager.HttpDownloadUtility reports the path of the downloaded file. When hashMD5 is
     * given, the file is checked with the keyed hash, and on a mismatch it is deleted and the call
     * fails. Otherwise it is renamed to fileName in pathDirFiles, where processUnZip expects it.
     */
    private void downloadFile(String fileUrl, final String fileName, final String hashMD5, final Callback<Void> callback) {
        printIntoLogout("start download file - " + fileName + " " + fileUrl);
        NetworkManager.HttpDownloadUtility.downloadFile(fileUrl, pathDirFiles, new Callback<String>() {
            @Override
            public void onSuccess(String success) {
                printIntoLogout(fileName + "is downloaded");
                printIntoLogout("save response downloaded file to disk");
                File tmpFile = new File(success);
                if (!tmpFile.exists()) {
                    if (callback != null) {
                        callback.onFail(new Exception("SQBA - crate file " + tmpFile.getName() + " is fail"));
                    }
                } else {
                    // A hash error or a read error also ends the call early, without renaming.
                    if (hashMD5 != null) {
                        try {
                            if (!FileHelper.compareHashSQBA(hashMD5, tmpFile, SECRET_KEY)) {
                                FileHelper.delete(tmpFile);
                                if (callback != null) {
                                    callback.onFail(new Exception("SQBA - hashes not equals"));
                                }
                                return;
                            }
                        } catch (NoSuchAlgorithmException e) {
                            callback.onFail(e);
                            return;
                        } catch (IOException e) {
                            callback.onFail(e);
                            return;
                        }
                    }
                    // Moves the download to its fixed name so callers can build its path from
                    // pathDirFiles and fileName.
                    tmpFile.renameTo(new File(pathDirFiles, fileName));
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Creates the mapper on first use; the constructor and all parsing share this one static
     * instance.
     */
    public static ObjectMapper getObjectMapper() {
        if (mapper == null) {
            mapper = createMapper();
        }
        return mapper;
    }

    /**
     * Builds the mapper for the state, manifest and banner JSON.
     */
    private static ObjectMapper createMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(SerializationFeature.WRITE_NULL_MAP_VALUES);
        // Only field and plain getter detection stay on for setters and is-getters, so properties
        // are bound through other accessors or annotations.
        mapper.disable(MapperFeature.AUTO_DETECT_SETTERS);
        mapper.disable(MapperFeature.AUTO_DETECT_IS_GETTERS);
        // Unknown JSON properties are ignored, so server fields without a model field do not break
        // parsing.
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        mapper.enable(SerializationFeature.INDENT_OUTPUT);
        return mapper;
    }

/**
 * Replaces the given files with the versions from the downloaded archive whose hashes differ.
 *
 * @param files    files to update
 * @param callback
 */
    public void updateAllFiles(final List<File> files, final Callback<Void> callback) {
        // Checks three things in order: an empty or null list fails, a missing cached descriptor
        // fails, and a descriptor with no filesInfo counts as success with nothing downloaded.
        if (files == null || files.size() == 0) {
            callback.onFail(new Exception("SQBA - param files is empty"));
        } else if (actuallyCheckVersion == null) {
            callback.onFail(new Exception("SQBA - at first need check version"));
        } else if (actuallyCheckVersion.filesInfo == null) {
            printIntoLogout("Not files for update");
            callback.onSuccess(null);
        } else {
            printIntoLogout("start download files");
            // The archive is checked against filesInfo.hash before any extraction.
            downloadFile(actuallyCheckVersion.filesInfo.zip, ZIP_FILES_NAME, actuallyCheckVersion.filesInfo.hash, new Callback<Void>() {
                @Override
                public void onSuccess(Void success) {
                    // processUnZip deletes the archive either way and returns null when no
                    // directory came out.
                    File outZipDir = processUnZip(pathDirFiles + File.separator + ZIP_FILES_NAME, pathDirFiles + File.separator + ZIP_FILES_DIR_NAME);
                    if (outZipDir == null) {
                        callback.onFail(new Exception("SQBA - downloaded file with error"));
                    } else {
                        printIntoLogout("start rewrite all files");
                        // Without resources.json, no file is replaced and the call fails.
                        File resources = new File(outZipDir.getAbsolutePath(), ZIP_FILES_RESOURCES_JSON);
                        if (resources.exists()) {
                            try {
                                TypeReference<List<HashFile>> typeRef = new TypeReference<List<HashFile>>() {
                                };
                                List<HashFile> filesHash = mapper.readValue(resources, typeRef);
                                // An empty or null manifest fails the whole update before any file
                                // is touched.
                                if (filesHash == null || filesHash.size() == 0) {
                                    callback.onFail(new Exception("SQBA - hash downloaded file is fail"));
                                } else {
                                    // Each target is matched by name: the new copy is searched for
                                    // in the extracted directory and its hash in the manifest.
                                    // Targets missing from either are left as they are without an
                                    // error.
                                    for (File file : files) {
                                        printIntoLogout("start rewrite " + file.getName());
                                        File newFile = FileHelper.searchFileInDir(outZipDir, file.getName());
                                        String newFileHash = null;
                                        for (HashFile hashFile : filesHash) {
                                            if (hashFile.fileName.equals(file.getName())) {
                                                newFileHash = hashFile.hash;
                                                break;
                                            }
                                        }
                                        if (newFileHash != null && newFile != null && newFile.exists()) {
                                            // The manifest hash is compared with the current file
                                            // on disk; for example, if they match, the file is
                                            // kept and the extracted copy is deleted with the
                                            // directory.
                                            if (!FileHelper.compareHashSQBA(newFileHash, file, SECRET_KEY)) {
                                                printIntoLogout("hash old and new files is not equals - rewrite file");
                                                newFile.renameTo(file);
                                            } else {
                                                printIntoLogout("file " + file.getName() + "is already actually");
                                            }
                                        }
                                    }
                                    printIntoLogout("all files is updated");
                                    callback.onSuccess(null);
                                }
                            } catch (IOException e) {
                                callback.onFail(e);
                            } catch (NoSuchAlgorithmException e) {
                                callback.onFail(e);
                            } finally {
                                // Runs after success or either exception, so the extracted
                                // directory never outlives a parsed manifest.
                                FileHelper.delete(outZipDir);
                            }
                        } else {
                            callback.onFail(new Exception("SQBA - resources.json in zip is not exist"));
                        }

                    }
                }

                @Override
                public void onFail(Exception e) {
                    callback.onFail(e);
                }
            });
        }
    }

    /**
     * Works on the copy from getBanners, so the returned list can change without touching the
     * state.
     */
    public List<LocalBanner> getNotUsedBanners() {
        List<LocalBanner> result = new ArrayList<>();
        for (LocalBanner localBanner : getBanners()) {
            if (!localBanner.isUsed()) {
                result.add(localBanner);
            }
        }
        return result;
    }

    private List<LocalBanner> getBanners() {
        return sqbaState.getCopyLocalBannerList();
    }

    /**
     * Brings the local banners in line with the descriptor. It removes banners the server no
     * longer lists with the same version, then downloads the ones still missing. The callback
     * fires once, when every listed banner has been counted as present, downloaded or failed. It
     * returns the banner list, or fails if that list ends up empty.
     */
    public void updateBanners(final Callback<List<LocalBanner>> callback) {
        if (actuallyCheckVersion == null) {
            callback.onFail(new Exception("SQBA - at first need check version"));
        } else if (actuallyCheckVersion.bannersInfoList == null || actuallyCheckVersion.bannersInfoList.size() == 0) {
            // Null removes every local banner and its directory before the failure is reported.
            removeLocalBanner(null);
            callback.onFail(new Exception("SQBA - not banners"));
        } else {
            // A local banner stays only when the server lists the same id with the same version;
            // for example, a local id 7 at version 2 against a server id 7 at version 3 is removed
            // and fetched again below.
            if (sqbaState.getLocalBannerList().size() != 0) {
                for (LocalBanner localBanner : sqbaState.getLocalBannerList()) {
                    boolean removeBanner = true;
                    for (BannersInfo bannersInfo : actuallyCheckVersion.bannersInfoList) {
                        if (bannersInfo.bannerId.equals(localBanner.getId()) && bannersInfo.version.equals(localBanner.getVersion())) {
                            removeBanner = false;
                            break;
                        }
                    }
                    if (removeBanner) {
                        removeLocalBanner(localBanner.getId());
                    }
                }
            }

            final int countBanners = actuallyCheckVersion.bannersInfoList.size();
            // An array, so the anonymous callbacks can increment the shared count.
            final int[] responseCount = {0};

            printIntoLogout("Start download all banners zip. Count banners = " + countBanners);

            for (final BannersInfo bannersInfo : actuallyCheckVersion.bannersInfoList) {
                boolean exists = false;
                // Banners already present count as done at once. If the last one is found here,
                // for example all 3 of 3 present, the result is reported and the method returns
                // without any download.
                for (LocalBanner localBanner : sqbaState.getLocalBannerList()) {
                    if (bannersInfo.bannerId.equals(localBanner.getId())) {
                        exists = true;
                        responseCount[0]++;
                        if (responseCount[0] == countBanners) {
                            if (sqbaState.getLocalBannerList().size() == 0) {
                                callback.onFail(new Exception("fail download banners"));
                            } else {
                                callback.onSuccess(sqbaState.getCopyLocalBannerList());
                            }
                            return;
                        }
                        break;
                    }
                }

                if (exists) {
                    continue;
                }

                // The file name is the last segment of the URL, for example ".../b12.zip" gives
                // "b12.zip". The name must contain ".zip", because the extraction directory name
                // is cut before it.
                final String fileName = bannersInfo.zip.substring(bannersInfo.zip.lastIndexOf("/") + 1);
                printIntoLogout("Start download banners zip id " + bannersInfo.bannerId + " link " + bannersInfo.zip);
                downloadFile(bannersInfo.zip, fileName, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void success) {
                        responseCount[0]++;
                        printIntoLogout("download zip number " + responseCount[0] + ". Start unzip");

                        // For "b12.zip" the banner files are extracted to pathDirFiles/b12, and
                        // that directory is stored on the banner.
                        String zipNameDir = fileName.substring(0, fileName.lastIndexOf(".zip"));
                        String pathDirZip = pathDirFiles + File.separator + zipNameDir;

                        File outZipDir = processUnZip(pathDirFiles + File.separator + fileName, pathDirZip);
                        if (outZipDir == null) {
                            printIntoLogout("ERROR in process unZip");
                        } else {
                            printIntoLogout("start read banners file from zip dir");

                            File jsonFile = new File(outZipDir.getAbsolutePath(), ZIP_BANNER_HELP_JSON);
                            if (jsonFile.exists()) {
                                try {
                                    // The archive descriptor gives the content, and id, URL, link,
                                    // type and version then come from the server entry. A parse
                                    // error only prints a stack trace, and that banner still
                                    // counts as answered.
                                    LocalBanner localBanner = mapper.readValue(jsonFile, LocalBanner.class);
                                    localBanner.setParhDir(pathDirZip);
                                    localBanner.setId(bannersInfo.bannerId);
                                    localBanner.setBannerUrl(bannersInfo.bannerUrl);
                                    localBanner.setLink(bannersInfo.bannerLink);
                                    localBanner.setType(bannersInfo.bannerType);
                                    localBanner.setVersion(bannersInfo.version);
                                    // Adding the banner and saving right away keeps it on disk
                                    // even if later downloads fail.
                                    sqbaState.getLocalBannerList().add(localBanner);
                                    saveState();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Each answer checks for completion; the last one reports either the full
                        // copy of the list or a failure when no banner is held at all.
                        if (responseCount[0] == countBanners) {
                            if (sqbaState.getLocalBannerList().size() == 0) {
                                callback.onFail(new Exception("fail download banners"));
                            } else {
                                callback.onSuccess(sqbaState.getCopyLocalBannerList());
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Failed downloads are counted too, so the callback still fires once all
                        // banners have answered.
                        responseCount[0]++;
                        if (responseCount[0] == countBanners) {
                            if (sqbaState.getLocalBannerList().size() == 0) {
                                callback.onFail(new Exception("fail download banners"));
                            } else {
                                callback.onSuccess(sqbaState.getCopyLocalBannerList());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * The request is signed with md5(udid + nonce + SECRET_KEY). A reply counts as verified only
     * when verify is true and outKey equals md5("verify" + udid + nonce + SECRET_KEY). A wrong key
     * or verify false gives onSuccess(false), while a transport error or a nonzero errorCode gives
     * onFail.
     */
    public void checkBillingAndroid(Float amount, String signature, final String responseData, final Callback<Boolean> callback) {
        if (random == null) {
            random = new Random();
        }

        // A fresh random nonce per call, so the expected outKey differs on each request.
        final String randomKey = Long.toString(random.nextLong());
        String key = md5FromStr(udid + randomKey + SECRET_KEY);
        NetworkManager.getSqbaApi().checkBillingAndroid(randomKey, key, SQBA_KEY, appId, udid, amount, signature, responseData, generateActionString(), new retrofit.Callback<CheckBillingResponse>() {
            @Override
            public void success(CheckBillingResponse checkBillingResponse, Response response) {
                printIntoLogout("received response check billing-Android");
                if (checkBillingResponse != null && checkBillingResponse.errorCode == 0) {
                    String key = md5FromStr("verify" + udid + randomKey + SECRET_KEY);
                    if (checkBillingResponse.response.verify && checkBillingResponse.response.outKey.equals(key)) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess(false);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(new Exception("SQBA - check billing response with error"));
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFail(error);
            }
        });
    }

    /**
     * Same signing and reply check as the Android variant, sending the receipt, product id, amount
     * and currency.
     */
    public void checkBillingIos(String transReceipt, String productId, Float amount, String currency, final Callback<Boolean> callback) {
        if (random == null) {
            random = new Random();
        }

        final String randomKey = Long.toString(random.nextLong());
        String key = md5FromStr(udid + randomKey + SECRET_KEY);
        NetworkManager.getSqbaApi().checkBillingIos(randomKey, key, appId, udid, SQBA_KEY, QBA_VERSION, transReceipt, productId, amount, currency, new retrofit.Callback<CheckBillingResponse>() {
            @Override
            public void success(CheckBillingResponse checkBillingResponse, Response response) {
                printIntoLogout("received response check billing-IOS");
                if (checkBillingResponse != null && checkBillingResponse.errorCode == 0) {
                    String key = md5FromStr("verify" + udid + randomKey + SECRET_KEY);
                    if (checkBillingResponse.response.verify && checkBillingResponse.response.outKey.equals(key)) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess(false);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(new Exception("SQBA - check billing response with error"));
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onFail(error);
            }
        });
    }


    /**
     * A null id removes every banner; otherwise only banners with that id are removed. The
     * directory of each removed banner is deleted, the list is rebuilt from the rest and the state
     * is saved.
     */
    private void removeLocalBanner(String id) {
        List<LocalBanner> notRemoveBanners = new ArrayList<>();
        for (LocalBanner localBanner : sqbaState.getLocalBannerList()) {
            if (id == null || id.equals(localBanner.getId())) {
                File localBannerDir = new File(localBanner.getPathDir());
                FileHelper.delete(localBannerDir);
            } else {
                notRemoveBanners.add(localBanner);
            }
        }
        sqbaState.setLocalBannersList(notRemoveBanners);
        saveState();
    }

    /**
     * Marks the first banner with this id as used and saves the state; an unknown id changes
     * nothing. Every stored banner must have a non-null id, because equals is called on it.
     */
    public void useBanner(String bunnerId) {
        for (LocalBanner localBanner : sqbaState.getLocalBannerList()) {
            if (localBanner.getId().equals(bunnerId)) {
                localBanner.setUsedFlug();
                saveState();
                break;
            }
        }
    }

    /**
     * Extracts into dirPath and returns that directory, or null if it does not exist or is not a
     * directory, deleting whatever is there in that case. The archive itself is deleted in both
     * cases.
     */
    private File processUnZip(String zipFilePath, String dirPath) {
        ZipHelper.unzip(zipFilePath, dirPath);

        File outZipDir = new File(dirPath);
        if (!outZipDir.exists() || !outZipDir.isDirectory()) {
            FileHelper.delete(outZipDir);
            outZipDir = null;
        }
        printIntoLogout("remove zip");
        FileHelper.delete(new File(zipFilePath));
        return outZipDir;
    }

    /**
     * A missing or unreadable file leaves sqbaState unchanged, and the constructor then creates a
     * fresh state.
     */
    private void loadState() {
        if (stateFile.exists()) {
            try {
                sqbaState = mapper.readValue(stateFile, SqbaState.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The snapshot is taken on the caller's thread, so later changes to sqbaState do not alter
     * what this save writes. The write and rename then run on stateExecutor, and the caller does
     * not wait for them.
     */
    private void saveState() {
        if (sqbaState != null) {
            final JsonNode snapshot = mapper.valueToTree(sqbaState);
            stateExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        mapper.writeValue(stateFileTmp, snapshot);
                        stateFileTmp.renameTo(stateFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, always
     * 32 characters, two per byte.
     */
    private String md5FromStr(String input) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        messageDigest.update(input.getBytes());
        byte[] digest = messageDigest.digest();

        StringBuffer sb = new StringBuffer();
        for (byte b : digest) {
            // Masking with 0xff turns the signed byte into 0 to 255, so a byte of -1 prints as
            // "ff".
            sb.append(String.format("%02x", b & 0xff));
        }

        return sb.toString();
    }

    /**
     * The next update call will request a new descriptor from the server.
     */
    public void resetInfoVersion() {
        actuallyCheckVersion = null;
    }

    /**
     * Sets up the referrals singleton for this player and forwards its log lines to the same
     * logout callback, without the "SQBA - " prefix.
     */
    public void initReferrals(int playerId) {
        this.playerId = playerId;
        ReferralsManager.init(playerId);
        ReferralsManager.getInstanse().setCallbackLogout(new CallbackLogout() {
            @Override
            public void print(String s) {
                // The callback is read at print time, so a logout callback set later still
                // receives referral logs.
                if (callbackLogout != null) {
                    callbackLogout.print(s);
                }
            }
        });
    }

    /**
     * Forwards the URL to the referrals singleton, which initReferrals sets up.
     */
    public void setReferralsServerUrl(String serverUrl) {
        ReferralsManager.getInstanse().setServerUrl(serverUrl);
    }

    /**
     * Passes the referral result or error straight through to the caller.
     */
    public void referralsCheckInstallationByRefLink(final Callback<Boolean> callback) {
        ReferralsManager.getInstanse().checkInstallationByRefLink(new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                callback.onSuccess(aBoolean);
            }

            @Override
            public void onFail(Exception e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Passes the referral link or error straight through to the caller.
     */
    public void getReferralsLink(final Callback<String> callback) {
        ReferralsManager.getInstanse().getReferralLink(new Callback<String>() {
            @Override
            public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override
            public void onFail(Exception e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Runs on a new thread, so the caller is not blocked by the file read. The last known reward
     * id is passed to the referrals service. On success the new id is kept in memory and on disk,
     * and the reward count is reported. For example, a file holding 42 sends 42, and a result with
     * lastRewardId 45 leaves 45 stored.
     */
    public void takeReward(final Callback<Integer> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file is read only while the id is 0, so after the first load or reward the
                // in-memory value is used.
                if (lastRewardId == 0 && rewardFile.exists()) {
                    try {
                        lastRewardId = mapper.readValue(rewardFile, Integer.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                ReferralsManager.getInstanse().takeReward(new Callback<TakeRewardResult>() {
                    @Override
                    public void onSuccess(TakeRewardResult takeRewardResult) {
                        lastRewardId = takeRewardResult.lastRewardId;
                        try {
                            // Written to the temp file and then renamed, the same pattern
                            // saveState uses for the state file.
                            mapper.writeValue(rewardTmpFile, takeRewardResult.lastRewardId);
                            rewardTmpFile.renameTo(rewardFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        callback.onSuccess(takeRewardResult.rewardCount);
                    }

                    @Override
                    public void onFail(Exception e) {
                        callback.onFail(e);
                    }
                }, lastRewardId);
            }
        }).start();
    }
}
