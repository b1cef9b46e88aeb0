/*
 * Sends HTTP POST requests and returns the response body as text. postWithVersion and
 * postWithVersionRetry append the adversion query parameter and may encrypt the body through
 * CryptoUtil. postWithGameId appends a gameId taken from DeviceInfo.getCgId, and fetch posts to
 * the URL as given, with no body. Each method opens a fresh HttpURLConnection with 20-second
 * connect and read timeouts, writes the body only when it is non-empty, and reads the response
 * only on status 200. Any other status, an exception or an Error yields "", so callers cannot tell
 * a failure apart from an empty reply.
 */
package com.tencent.core.net;

import android.content.Context;
import android.util.Log;

import com.tencent.core.AppContext;
import com.tencent.core.util.CryptoUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class HttpClientUtil {


    /**
     * There is one instance per class loader, set in the static block below, and
     * ThreadSafeClientConnManager pools its connections so concurrent callers can share it.
     */
    final public static DefaultHttpClient client;

    static {
        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
        params.setParameter(CoreProtocolPNames.USER_AGENT, "Apache-HttpClient/Android");
        // Both timeouts are in milliseconds, so 20000 means 20 seconds, the same as in the
        // HttpURLConnection methods. The stale-connection check is turned off, so pooled
        // connections are reused without a test read first.
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
        params.setParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false);
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        // The registered schemes map http to port 80 and https to port 443.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        final ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        client = new DefaultHttpClient(manager, params);
    }

    /**
     * Posts data to url with the adversion parameter added, and returns the trimmed body of a 200
     * response, or "".
     */
    public static String postWithVersion(String url, String data) {
        String result = "";
        try {
            StringBuffer resultBuffer = new StringBuffer();
            String url_new = "";
            if (!url.contains("?")) {
                url_new = url + "?";
            } else {
                url_new = url;
            }
            String completeUrl = url_new + "&adversion=" + AppContext.adVersion;
            // Encryption happens before the empty check below, so the text that is tested and
            // written is the encrypted text, not the caller's data.
            if (AppContext.encryptEnabled) {
                data = CryptoUtil.encrypt(data);
            }
            URL requestUrl = new URL(completeUrl);
            HttpURLConnection httpsUrlConnection = (HttpURLConnection) requestUrl.openConnection();
            httpsUrlConnection.setRequestMethod("POST");
            httpsUrlConnection.setConnectTimeout(20000);
            httpsUrlConnection.setReadTimeout(20000);
            // setDoOutput(true) is what permits getOutputStream below, and connect() opens the
            // connection before the body is written.
            httpsUrlConnection.setDoOutput(true);
            httpsUrlConnection.setDoInput(true);
            httpsUrlConnection.connect();
            // With no body nothing is written, and the request is still sent as a POST when the
            // response code is read.
            if (data != null && !"".equals(data)) {
                OutputStream os = httpsUrlConnection.getOutputStream();
                // OutputStreamWriter uses the platform's default charset, as the InputStreamReader
                // below does for the response.
                OutputStreamWriter streamWriter = new OutputStreamWriter(os);
                BufferedWriter bufferedWriter = new BufferedWriter(streamWriter);
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                streamWriter.close();
                os.close();
            }
            // Only a 200 body is read; any other status leaves the buffer empty, so "" is returned
            // and the error stream is never read.
            if (httpsUrlConnection.getResponseCode() == 200) {
                InputStream in = httpsUrlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String tempResultStr;
                // readLine drops each line ending and the loop puts back the system separator, so
                // "a\r\nb" comes back as "a\nb" on Android. trim then removes the separator after
                // the last line.
                while ((tempResultStr = reader.readLine()) != null) {
                    resultBuffer.append(tempResultStr).append(System.getProperty("line.separator"));
                }
                reader.close();
                inputStreamReader.close();
                in.close();
            }
            httpsUrlConnection.disconnect();
            result = resultBuffer.toString().trim();
        } catch (final Exception e) {
            e.printStackTrace();
            result = "";
        } catch (Error e) {
        }
        // Both catch paths end here with result still "", because result is assigned only after a
        // full successful read.
        return result;

    }
    /**
     * Performs the same single request as postWithVersion, with the same URL building, optional
     * encryption and empty-string fallback.
     */
    public static String postWithVersionRetry(String url, String data) {
        String result = "";
        try {
            StringBuffer resultBuffer = new StringBuffer();
            String url_new = "";
            if (!url.contains("?")) {
                url_new = url + "?";
            } else {
                url_new = url;
            }
            String completeUrl = url_new + "&adversion=" + AppContext.adVersion;
            if (AppContext.encryptEnabled) {
                data = CryptoUtil.encrypt(data);
            }
            URL requestUrl = new URL(completeUrl);
            HttpURLConnection httpsUrlConnection = (HttpURLConnection) requestUrl.openConnection();
            httpsUrlConnection.setRequestMethod("POST");
            httpsUrlConnection.setConnectTimeout(20000);
            httpsUrlConnection.setReadTimeout(20000);
            httpsUrlConnection.setDoOutput(true);
            httpsUrlConnection.setDoInput(true);
            httpsUrlConnection.connect();
            if (data != null && !"".equals(data)) {
                OutputStream os = httpsUrlConnection.getOutputStream();
                OutputStreamWriter streamWriter = new OutputStreamWriter(os);
                BufferedWriter bufferedWriter = new BufferedWriter(streamWriter);
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                streamWriter.close();
                os.close();
            }
            if (httpsUrlConnection.getResponseCode() == 200) {
                InputStream in = httpsUrlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String tempResultStr;
                while ((tempResultStr = reader.readLine()) != null) {
                    resultBuffer.append(tempResultStr).append(System.getProperty("line.separator"));
                }
                reader.close();
                inputStreamReader.close();
                in.close();
            }
            httpsUrlConnection.disconnect();
            result = resultBuffer.toString().trim();
        } catch (final Exception e) {
            e.printStackTrace();
            result = "";
        } catch (Error e) {
        }
        return result;

    }

    /**
     * Issues a POST with no request body to url exactly as given. No adversion or gameId is added
     * and nothing is encrypted, and the result is the trimmed 200 body or "".
     */
    public static String fetch(String url) {
        String result = "";
        try {
            StringBuffer resultBuffer = new StringBuffer();
            URL requestUrl = new URL(url);
            HttpURLConnection httpsUrlConnection = (HttpURLConnection) requestUrl.openConnection();
            httpsUrlConnection.setRequestMethod("POST");
            httpsUrlConnection.setConnectTimeout(20000);
            httpsUrlConnection.setReadTimeout(20000);
            httpsUrlConnection.setDoOutput(true);
            httpsUrlConnection.setDoInput(true);
            httpsUrlConnection.connect();
            if (httpsUrlConnection.getResponseCode() == 200) {
                InputStream in = httpsUrlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String tempResultStr;
                while ((tempResultStr = reader.readLine()) != null) {
                    resultBuffer.append(tempResultStr).append(System.getProperty("line.separator"));
                }
                reader.close();
                inputStreamReader.close();
                in.close();
            }
            httpsUrlConnection.disconnect();
            result = resultBuffer.toString().trim();
        } catch (final Exception e) {
            e.printStackTrace();
            result = "";
        } catch (Error e) {
        }
        return result;

    }


    /**
     * POSTs data with a gameId parameter taken from the second "_"-separated part of the stored id,
     * as DeviceInfo reads it.
     * The body is sent unencrypted.
     */
    public static String postWithGameId(Context context,String url, String data) {
        String result = "";
        try {
            StringBuffer resultBuffer = new StringBuffer();
            String url_new = "";
            if (!url.contains("?")) {
                url_new = url + "?";
            } else {
                url_new = url;
            }
            String gid="";
            // If the stored id is null, empty or has no "_", gid stays "" and the request carries
            // an empty gameId. Both branches log under the tag "Logger": the game id when it is
            // found, and otherwise a message that it is missing.
            String cg_id = DeviceInfo.getCgId(context);
            if (cg_id != null && !cg_id.equals("") && cg_id.contains("_")) {
                gid = cg_id.split("_")[1];
                Log.i("Logger",gid);
            }else{
                Log.i("Logger","manifesr中c_gId为空");
            }
            String completeUrl = url_new + "&gameId=" + gid;
            URL requestUrl = new URL(completeUrl);
            HttpURLConnection httpsUrlConnection = (HttpURLConnection) requestUrl.openConnection();
            httpsUrlConnection.setRequestMethod("POST");
            httpsUrlConnection.setConnectTimeout(20000);
            httpsUrlConnection.setReadTimeout(20000);
            httpsUrlConnection.setDoOutput(true);
            httpsUrlConnection.setDoInput(true);
            httpsUrlConnection.connect();
            if (data != null && !"".equals(data)) {
                OutputStream os = httpsUrlConnection.getOutputStream();
                OutputStreamWriter streamWriter = new OutputStreamWriter(os);
                BufferedWriter bufferedWriter = new BufferedWriter(streamWriter);
                bufferedWriter.write(data);
                bufferedWriter.flush();
                bufferedWriter.close();
                streamWriter.close();
                os.close();
            }
            if (httpsUrlConnection.getResponseCode() == 200) {
                InputStream in = httpsUrlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String tempResultStr;
                while ((tempResultStr = reader.readLine()) != null) {
                    resultBuffer.append(tempResultStr).append(System.getProperty("line.separator"));
                }
                reader.close();
                inputStreamReader.close();
                in.close();
            }
            httpsUrlConnection.disconnect();
            result = resultBuffer.toString().trim();
        } catch (final Exception e) {
            e.printStackTrace();
            result = "";
        } catch (Error e) {
        }
        return result;

    }
}
