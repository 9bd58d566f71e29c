/*
 * Static access point for two Retrofit REST clients and a file download helper. Each client is
 * built lazily on its first get, from the URL set beforehand or a built-in default, and is then
 * reused, so setServerUrl and setReferralServerUrl only matter if called before that first get.
 * The main client parses replies with a Jackson mapper that has hand-written deserializers for the
 * code-use and check-version responses. HttpDownloadUtility streams a URL into a file on a
 * background thread and reports the saved path through a Callback.
 */
package com.torromex.sqba.network;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.torromex.sqba.SqbaManager;
import com.torromex.sqba.entities.BannersInfo;
import com.torromex.sqba.entities.FilesInfo;
import com.torromex.sqba.helpers.Callback;
import com.torromex.sqba.network.api.CheckVersionResponse;
import com.torromex.sqba.network.api.SqbaApi;
import com.torromex.sqba.network.api.UseGeneratedCodeResponse;
import com.torromex.sqba.network.referral_api.ReferralsApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.converter.Converter;
import retrofit.converter.JacksonConverter;

public class NetworkManager {
    private static final String LOG_TAG = NetworkManager.class.getSimpleName();
    private static final String TEST_SERVER_URL = "http://api-server.example";
    private static final String TEST_REFERRAL_SERVER_URL = "http://referral-server.example";

    /**
     * Read only when the matching client is first built.
     */
    static private String serverUrl;
    static private String serverUrlReferral;
    static private SqbaApi sqbaApi;
    private static ReferralsApi referralsApi;

    public static void setServerUrl(String serverUrl) {
        NetworkManager.serverUrl = serverUrl;
    }

    public static void setReferralServerUrl(String serverUrl) {
        serverUrlReferral = serverUrl;
    }

    static public SqbaApi getSqbaApi() {
        // After the first build, the same instance is returned whatever URL is set later.
        if (sqbaApi == null) {
            String url = serverUrl == null ? TEST_SERVER_URL : serverUrl;
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(url)
                    .setConverter(getSqbaConverter())
                    .build();
            sqbaApi = restAdapter.create(SqbaApi.class);
        }
        return sqbaApi;
    }

    static public ReferralsApi getReferralsApi() {
        if (referralsApi == null) {
            String url = serverUrlReferral == null ? TEST_REFERRAL_SERVER_URL : serverUrlReferral;
            // Uses Retrofit's default converter, not the Jackson converter built below.
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(url).build();
            referralsApi = restAdapter.create(ReferralsApi.class);
        }
        return referralsApi;
    }

    private static Converter getSqbaConverter() {
        ObjectMapper objectMapper = new ObjectMapper();
        // Null map values are left out when writing, and setters and is-getters are not
        // auto-detected, so mapping follows fields and their annotations; an empty string where an
        // object is expected becomes null.
        objectMapper.disable(SerializationFeature.WRITE_NULL_MAP_VALUES);
        objectMapper.disable(MapperFeature.AUTO_DETECT_SETTERS);
        objectMapper.disable(MapperFeature.AUTO_DETECT_IS_GETTERS);
        objectMapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);

        SimpleModule module = new SimpleModule();

        module.addDeserializer(UseGeneratedCodeResponse.Response.class, new JsonDeserializer<UseGeneratedCodeResponse.Response>() {
            @Override
            public UseGeneratedCodeResponse.Response deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
                UseGeneratedCodeResponse.Response response = new UseGeneratedCodeResponse.Response();
                // Reads the whole reply object as a tree so each key can be checked for presence
                // before use.
                JsonNode rootJsonNode = jp.getCodec().readTree(jp);

                JsonNode jsonNodeActionData = rootJsonNode.get("action_data");
                if (jsonNodeActionData != null){
                    // Keeps action_data as raw JSON text whatever its shape; for example, {"x":1}
                    // is stored as the string {"x":1}. It stays null when the key is absent.
                    response.actionDataObject = rootJsonNode.get("action_data").toString();
                }
                return response;
            }
        });

        module.addDeserializer(CheckVersionResponse.Response.class, new JsonDeserializer<CheckVersionResponse.Response>() {
            @Override
            public CheckVersionResponse.Response deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
                CheckVersionResponse.Response response = new CheckVersionResponse.Response();
                JsonNode rootJsonNode = jp.getCodec().readTree(jp);

                JsonNode jsonNodeNeedAppinfo = rootJsonNode.get("need_appinfo");
                if (jsonNodeNeedAppinfo != null) {
                    // asBoolean converts non-boolean JSON values by Jackson's rules; an absent key
                    // leaves the field at its default.
                    response.needAppInfo = rootJsonNode.get("need_appinfo").asBoolean();
                }

                // File info is looked for under "q" first, and under "f" only when "q" is absent.
                JsonNode jsonNodeQ = rootJsonNode.get("q");
                if (jsonNodeQ == null) {
                    jsonNodeQ = rootJsonNode.get("f");
                }

                if (jsonNodeQ != null) {
                    JsonNode jsonNodeFiles = jsonNodeQ.get("files");
                    if (jsonNodeFiles != null) {
                        // Nested objects are mapped with SqbaManager.getObjectMapper(), not the
                        // mapper configured in this method.
                        response.filesInfo = SqbaManager.getObjectMapper().treeToValue(jsonNodeFiles, FilesInfo.class);
                    }
                }

                JsonNode jsonNodeB = rootJsonNode.get("b");
                if (jsonNodeB != null) {
                    JsonNode jsonNodeBanners = jsonNodeB.get("banners");
                    if (jsonNodeBanners != null){
                        // The anonymous subclass keeps the generic List<BannersInfo> type
                        // available to Jackson at runtime.
                        TypeReference<List<BannersInfo>> typeReferenceBannerInfo = new TypeReference<List<BannersInfo>>() {};
                        response.bannersInfoList = SqbaManager.getObjectMapper().readValue(jsonNodeBanners.traverse(), typeReferenceBannerInfo);
                    }
                }

                JsonNode jsonUnixtime = rootJsonNode.get("unixtime");
                if (jsonUnixtime != null){
                    // Turns seconds into milliseconds; for example, 1500 becomes 1500000.
                    response.unixtime = jsonUnixtime.asLong() * 1000L;
                }

                return response;
            }
        });

        // Registered after both deserializers have been added so the converter sees them.
        objectMapper.registerModule(module);

        return new JacksonConverter(objectMapper);
    }


    public static class HttpDownloadUtility {
        private static final int BUFFER_SIZE = 4096;

		/**
		 * Downloads a file from a URL
		 */
        public static void downloadFile(final String fileURL, final String saveDir, final Callback<String> callbackPathFile) {
			// The work runs on a new thread, so downloadFile returns at once and the callback
			// fires on that thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					HttpURLConnection httpConn = null;
					try {
						URL url = new URL(fileURL);
						httpConn = (HttpURLConnection) url.openConnection();
						int responseCode = httpConn.getResponseCode();
						String saveFilePath;

						// always check HTTP response code first
						if (responseCode == HttpURLConnection.HTTP_OK) {
							String fileName = "";
							String disposition = httpConn.getHeaderField("Content-Disposition");
							String contentType = httpConn.getContentType();
							int contentLength = httpConn.getContentLength();

							// The file name comes from the Content-Disposition header when
							// present, otherwise from the URL.
							if (disposition != null) {
								// extracts file name from header field
								int index = disposition.indexOf("filename=");
								// The substring skips "filename=" plus one more character and
								// drops the last character, stripping the quotes; for example,
								// attachment; filename="pack.zip" gives pack.zip.
								if (index > 0) {
									fileName = disposition.substring(index + 10,
											disposition.length() - 1);
								}
							} else {
								// extracts file name from URL
								fileName = fileURL.substring(fileURL.lastIndexOf("/") + 1,
										fileURL.length());
							}

							System.out.println("Content-Type = " + contentType);
							System.out.println("Content-Disposition = " + disposition);
							System.out.println("Content-Length = " + contentLength);
							System.out.println("fileName = " + fileName);

							// Keeps the file directly inside saveDir; names with path parts or
							// equal to "." or ".." are turned into an IOException and reported
							// through onFail.
							if (!isPlainFileName(fileName)) {
								throw new IOException("Invalid file name: " + fileName);
							}

							// opens input stream from the HTTP connection
							InputStream inputStream = httpConn.getInputStream();
							// The stream is opened before the output file, which is why the
							// finally below closes both streams.
							saveFilePath = saveDir + File.separator + fileName;

							FileOutputStream outputStream = null;
							try {
								// opens an output stream to save into file
								outputStream = new FileOutputStream(saveFilePath);

								int bytesRead;
								byte[] buffer = new byte[BUFFER_SIZE];
								// Copies in 4096-byte chunks until read returns -1 at the end of
								// the stream.
								while ((bytesRead = inputStream.read(buffer)) != -1) {
									outputStream.write(buffer, 0, bytesRead);
								}
							} finally {
								// The nested finally closes the input stream even if closing the
								// output stream throws.
								try {
									if (outputStream != null) {
										outputStream.close();
									}
								} finally {
									inputStream.close();
								}
							}

							System.out.println("File downloaded");
							callbackPathFile.onSuccess(saveFilePath);
						} else {
							System.out.println("No file to download. Server replied HTTP code: " + responseCode);
							// A non-200 reply counts as success with a null path, so callers must
							// handle null.
							callbackPathFile.onSuccess(null);
						}
					} catch (IOException e) {
						e.printStackTrace();
						callbackPathFile.onFail(e);
					} finally {
						if (httpConn != null) {
							// Runs on every outcome, so the connection is released after success,
							// non-200 or error.
							httpConn.disconnect();
						}
					}
				}
			}).start();
        }

        /**
         * File.getName returns only the last path component, so it equals the whole name only when
         * there is no separator; for example, "../x.zip" yields "x.zip" and is rejected.
         */
        private static boolean isPlainFileName(String fileName) {
            return new File(fileName).getName().equals(fileName)
                    && !fileName.equals(".") && !fileName.equals("..");
        }
    }

}
