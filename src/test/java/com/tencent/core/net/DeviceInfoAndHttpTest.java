/*
 * Robolectric tests of DeviceInfo and HttpClientUtil against a local AdBackend that answers
 * "game-7". CryptoUtil's keyword is set to "kw" before each test and encryption is turned off
 * after it. They check the one-line JSON that describes the game and device, the fields added to a
 * report, the path and body that postWithVersion sends and its encryption, and the retry, fetch
 * and game-id variants. A cg id with no underscore, "c12g34", is the malformed case throughout.
 */
package com.tencent.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.tencent.core.AppContext;
import com.tencent.core.util.CryptoUtil;
import com.tencent.sdk.GameExample;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import adbackend.AdBackend;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoAndHttpTest {
    private AdBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new AdBackend("game-7");
        CryptoUtil.keyword = "kw";
    }

    @After
    public void tearDown() {
        backend.stop();
        // encryptEnabled is static; left on, it would make later tests send encrypted bodies.
        AppContext.encryptEnabled = false;
    }

    private static Activity startGame(String cgId) {
        Activity activity = GameExample.startGame(cgId);
        // A null callback is accepted; these tests only need the context.
        com.tencent.sdk.AppContext.init(activity, null);
        return activity;
    }

    /**
     * Uppercase hex of the digest with colons between bytes; bytes 0x0A and 0xFF give "0A:FF".
     */
    private static String colonHex(String algorithm, byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
            hex.append(hex.length() > 0 ? ":" : "").append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private AdBackend.Request lastRequest() {
        return backend.requests().get(backend.requests().size() - 1);
    }

    @Test
    public void buildPostBodyDescribesTheGameOnOneLine() throws Exception {
        Activity activity = startGame("c12_g34");
        String body = DeviceInfo.buildPostBody(activity, true, "a.b,c.d");
        // The body must be one line, with neither a real newline nor an escaped one.
        assertFalse(body.contains("\\n") || body.contains("\n"));
        JSONObject json = new JSONObject(body);
        assertEquals("c12", json.getString("channel_id"));
        assertEquals("g34", json.getString("gameId"));
        // The boolean argument gives screen "0" when true and "1" when false.
        assertEquals("0", json.getString("screen"));
        assertEquals("a.b,c.d", json.getString("package_list"));
        assertEquals(7, json.getInt("version_code"));
        assertEquals("1.7", json.getString("version_name"));
        byte[] certificate = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                android.content.pm.PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        // md5 and sha1 are colon hex digests of the first signing certificate, and fbhash is its
        // SHA-1 in Base64.
        assertEquals(colonHex("MD5", certificate), json.getString("md5"));
        assertEquals(colonHex("SHA-1", certificate), json.getString("sha1"));
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate)),
                json.getString("fbhash"));
        // The keyword "kw" appears between "call" and "back".
        assertEquals("callkwback", json.getString("unknowkey"));
        assertEquals("1", new JSONObject(DeviceInfo.buildPostBody(activity, false, "")).getString("screen"));

        // With no underscore in the cg id the whole body is empty.
        assertEquals("", DeviceInfo.buildPostBody(startGame("c12g34"), false, ""));
    }

    @Test
    public void fillDeviceInfoAddsFieldsUnlessTheCgIdIsMalformed() throws Exception {
        JSONObject json = new JSONObject().put("event", "show");
        JSONObject filled = new JSONObject(DeviceInfo.fillDeviceInfo(json, startGame("c12_g34")));
        assertEquals("show", filled.getString("event"));
        assertEquals("g34", filled.getString("gameId"));
        assertEquals("c12", filled.getString("channel_id"));
        // Under Robolectric the device field reads "robolectric".
        assertEquals("robolectric", filled.getString("device"));

        json = new JSONObject().put("event", "show");
        assertEquals("", DeviceInfo.fillDeviceInfo(json, startGame("c12g34")));
        // On a malformed cg id the JSON passed in is left as it was.
        assertEquals("{\"event\":\"show\"}", json.toString());
    }

    @Test
    public void postWithVersionSendsTheBodyAndVersion() throws Exception {
        assertEquals("game-7", HttpClientUtil.postWithVersion(backend.url("/config"), "hello"));
        // With no query, "?&adversion=1.0" is appended; with a query such as "?a=1",
        // "&adversion=1.0" follows it.
        assertEquals("/config?&adversion=1.0", lastRequest().path);
        assertEquals("hello", lastRequest().body);
        HttpClientUtil.postWithVersion(backend.url("/config?a=1"), "hello");
        assertEquals("/config?a=1&adversion=1.0", lastRequest().path);

        // A missing path and a refused connection both return "" rather than throwing.
        assertEquals("", HttpClientUtil.postWithVersion(backend.url("/missing"), "hello"));
        assertEquals("", HttpClientUtil.postWithVersion("http://127.0.0.1:1/config", "hello"));
    }

    @Test
    public void postWithVersionEncryptsUnderTheKeyword() throws Exception {
        AppContext.encryptEnabled = true;
        HttpClientUtil.postWithVersion(backend.url("/report"), "hello");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        byte[] key = MessageDigest.getInstance("SHA-256").digest("kw".getBytes("UTF-8"));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // AES/ECB under the SHA-256 of "kw" recovers the plain body, the inverse of
        // CryptoUtil.encrypt.
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(lastRequest().body));
        assertEquals("hello", new String(plain, "UTF-8"));
    }

    @Test
    public void retryFetchAndGameIdRequests() throws Exception {
        assertEquals("game-7", HttpClientUtil.postWithVersionRetry(backend.url("/config"), "hello"));
        // The retry variant sends the same versioned path and body as postWithVersion.
        assertEquals("/config?&adversion=1.0 hello", lastRequest().path + " " + lastRequest().body);

        assertEquals("game-7", HttpClientUtil.fetch(backend.url("/config?x=1")));
        // fetch leaves the query as given and sends an empty body.
        assertEquals("/config?x=1 ", lastRequest().path + " " + lastRequest().body);

        assertEquals("game-7", HttpClientUtil.postWithGameId(startGame("c12_g34"), backend.url("/config"), null));
        // The game id from the cg id is appended; a malformed cg id sends an empty gameId.
        assertEquals("/config?&gameId=g34", lastRequest().path);
        HttpClientUtil.postWithGameId(startGame("c12g34"), backend.url("/config"), null);
        assertEquals("/config?&gameId=", lastRequest().path);
    }
}
