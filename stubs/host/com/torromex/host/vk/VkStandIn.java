// Stand-in for VK's servers and sign-in screen. install() routes the HTTP(S) requests for VK's
// hosts (api.vk.com, whose methods VkApiServer answers, and vk.com's default pictures) to this
// machine through a URL handler; requests for any other host go out as usual. signIn() does what
// VK's sign-in does once the user allows access: the VK SDK's current token becomes one the API
// server issued for the stand-in user.
package com.torromex.host.vk;

import android.content.Intent;

import com.vk.sdk.VKAccessToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.zip.CRC32;
import java.util.zip.Deflater;


public final class VkStandIn {

    // A JVM has one URL handler factory, while Robolectric may load this class more than once:
    // the handler finds the current VK servers under this system property entry.
    private static final String SERVED = VkStandIn.class.getName() + ".served";
    private static final String INSTALLED = VkStandIn.class.getName() + ".installed";

    private static VkApiServer server;
    private static volatile boolean reachable;

    private VkStandIn() {
    }

    /**
     * Starts VK's servers afresh (the data set as VkApiServer builds it, nobody signed in) and
     * routes VK's hosts to them.
     */
    public static synchronized void install() {
        server = new VkApiServer();
        reachable = true;
        BiFunction<URL, String, byte[]> served = VkStandIn::serve;
        System.getProperties().put(SERVED, served);
        if (System.getProperty(INSTALLED) == null) {
            try {
                // URLs that keep the JDK's own handlers, for the requests to other hosts
                final URL http = new URL("http://localhost/");
                final URL https = new URL("https://localhost/");
                URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? new Handler(http)
                        : "https".equals(protocol) ? new Handler(https) : null);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(INSTALLED, "true");
        }
    }

    /** With false, VK's hosts can't be reached, as with no connection. */
    public static void setReachable(boolean reachable) {
        VkStandIn.reachable = reachable;
    }

    /**
     * Signs the stand-in user in and returns the data of the sign-in's RESULT_OK, which
     * VKSdk.onActivityResult accepts.
     */
    public static Intent signIn() {
        Map<String, String> token = new HashMap<>();
        token.put(VKAccessToken.ACCESS_TOKEN, server.issueToken(VkApiServer.STAND_IN_USER));
        token.put(VKAccessToken.USER_ID, Long.toString(VkApiServer.STAND_IN_USER));
        token.put(VKAccessToken.EXPIRES_IN, "0");
        // kept where the SDK keeps its token; VKAccessToken.currentToken() reads it from there
        VKAccessToken.tokenFromParameters(token).save();
        return new Intent();
    }

    /** The answer for a request to a VK host: null when unreachable, empty when nothing is there. */
    private static byte[] serve(URL url, String body) {
        if (!reachable) {
            return null;
        }
        String path = url.getPath();
        if ("api.vk.com".equals(url.getHost()) && path.startsWith("/method/")) {
            Map<String, String> params = new HashMap<>();
            for (String query : new String[]{url.getQuery(), body}) {
                if (query != null && !query.isEmpty()) {
                    for (String pair : query.split("&")) {
                        int equals = pair.indexOf('=');
                        params.put(decode(equals < 0 ? pair : pair.substring(0, equals)),
                                equals < 0 ? "" : decode(pair.substring(equals + 1)));
                    }
                }
            }
            return server.answer(path.substring("/method/".length()), params).getBytes(StandardCharsets.UTF_8);
        }
        if (path.startsWith("/images/") && path.endsWith(".png")) {
            // default pictures: a grey-blue square for people, a blue one for communities
            String size = path.replaceAll("\\D", "");
            return png(size.isEmpty() ? 50 : Integer.parseInt(size), path.contains("community") ? 0x4A76A8 : 0x9DB2C8);
        }
        return new byte[0];
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A size×size PNG of one colour. */
    private static byte[] png(int size, int rgb) {
        byte[] pixels = new byte[size * (1 + size * 3)];
        for (int row = 0; row < size; row++) {
            for (int x = 0; x < size; x++) {
                int at = row * (1 + size * 3) + 1 + x * 3;
                pixels[at] = (byte) (rgb >> 16);
                pixels[at + 1] = (byte) (rgb >> 8);
                pixels[at + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(pixels);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        png.write(typeBytes, 0, 4);
        png.write(data, 0, data.length);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    /** Opens VK's hosts on the served answers and any other host with the JDK's own handler. */
    private static final class Handler extends URLStreamHandler {
        private final URL jdkHandled;

        Handler(URL jdkHandled) {
            this.jdkHandled = jdkHandled;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return openConnection(url, null);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            Object served = System.getProperties().get(SERVED);
            if (served != null && ("api.vk.com".equals(url.getHost()) || "vk.com".equals(url.getHost()))) {
                return new Connection(url, (BiFunction<URL, String, byte[]>) served);
            }
            // a URL made in the context of jdkHandled keeps its handler
            URL same = new URL(jdkHandled, url.toExternalForm());
            return proxy == null ? same.openConnection() : same.openConnection(proxy);
        }

        @Override
        protected int getDefaultPort() {
            return jdkHandled.getDefaultPort();
        }
    }

    /** An HTTP exchange with the served answers: the request body is the query of a POST. */
    private static final class Connection extends HttpURLConnection {
        private final BiFunction<URL, String, byte[]> served;
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private byte[] answer;

        Connection(URL url, BiFunction<URL, String, byte[]> served) {
            super(url);
            this.served = served;
        }

        private byte[] answer() throws IOException {
            if (answer == null) {
                answer = served.apply(url, new String(body.toByteArray(), StandardCharsets.UTF_8));
                if (answer == null) {
                    throw new UnknownHostException(url.getHost());
                }
                connected = true;
            }
            return answer;
        }

        @Override
        public void connect() throws IOException {
            answer();
        }

        @Override
        public OutputStream getOutputStream() {
            return body;
        }

        @Override
        public int getResponseCode() throws IOException {
            return answer().length == 0 ? HTTP_NOT_FOUND : HTTP_OK;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            if (getResponseCode() != HTTP_OK) {
                throw new FileNotFoundException(url.toString());
            }
            return new ByteArrayInputStream(answer());
        }

        @Override
        public int getContentLength() {
            try {
                return answer().length;
            } catch (IOException e) {
                return -1;
            }
        }

        @Override
        public String getHeaderField(String name) {
            return "Content-Type".equalsIgnoreCase(name) ? getContentType() : null;
        }

        @Override
        public String getContentType() {
            return url.getPath().endsWith(".png") ? "image/png" : "application/json; charset=utf-8";
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            return Collections.singletonMap("Content-Type", Collections.singletonList(getContentType()));
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
