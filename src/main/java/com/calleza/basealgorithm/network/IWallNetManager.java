/*
 * Builds and sends a signed binary POST over HTTPS or HTTP and returns the open connection for the
 * caller to read. Each request gets fixed 5 s connect and 8 s read timeouts and the caller's
 * headers. It then gets AccessKey, an Authorization header holding the Base64 HMAC of the body
 * keyed by the Base64-decoded secret, and an octet-stream content type. The https variant also
 * applies any SSLContext set earlier through IWallCerUtil.initSSlConext. Any exception is printed
 * and turns into a null return.
 */
package com.calleza.basealgorithm.network;

import android.os.Build;
import android.util.Base64;

import com.calleza.basealgorithm.algorithm.util.HMACUtil;
import com.calleza.basealgorithm.database.IWallMemoryCaches;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class IWallNetManager {

    public static HttpsURLConnection https(String url, Map<String, String> requestProperty, byte[] src, String iwallAccesskey, String iwallSecretKey) {

        OutputStream os = null;
        HttpsURLConnection httpsURLConnection;
        try {

            // A plain http URL makes this cast throw ClassCastException, which the catch turns
            // into a null return.
            httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setConnectTimeout(5 * 1000);
            httpsURLConnection.setReadTimeout(8 * 1000);

            SSLContext sslContext = IWallMemoryCaches.Companion.getInstance().getSslContext();
            // With no cached context, the connection keeps its default socket factory.
            if (sslContext != null) {
                httpsURLConnection.setSSLSocketFactory(sslContext.getSocketFactory());
            }
            // Caller headers go first, so the fixed headers set below replace any caller entry
            // with the same name.
            if (requestProperty != null && requestProperty.size() > 0) {
                for (String key : requestProperty.keySet()) {
                    httpsURLConnection.setRequestProperty(key, requestProperty.get(key));
                }
            }
            // Below API level 26 no HMAC is computed, and the header carries this unfilled 32-byte
            // array.
            byte[] authorization = new byte[32];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                authorization = HMACUtil.INSTANCE.encodeHmac(src, Base64.decode(iwallSecretKey,Base64.NO_WRAP));
            }
            httpsURLConnection.setRequestProperty("AccessKey", iwallAccesskey);
            httpsURLConnection.setRequestProperty("Authorization", Base64.encodeToString(authorization,Base64.NO_WRAP));
            httpsURLConnection.setRequestProperty("Content-Type", "application/octet-stream");
            httpsURLConnection.setRequestProperty("Connection", "close");
            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(true);

            // getOutputStream opens the connection, so a connect failure or timeout surfaces here
            // and yields null.
            os = httpsURLConnection.getOutputStream();
            os.write(src);
            os.flush();
            os.close();
            // The response is not read here; the caller reads it through getResponseCode or
            // getInputStream on the returned connection.
            return httpsURLConnection;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Covers the path where write or flush throws before the explicit close.
            safeCloseOutputStream(os);
        }
        return null;
    }

    /**
     * Same steps as https, but with no SSLContext; the cast also accepts https URLs, which then
     * use the default socket factory.
     */
    public static HttpURLConnection http(String url, Map<String, String> requestProperty, byte[] src,String iwallAccesskey, String iwallSecretKey) {

        OutputStream os = null;
        HttpURLConnection httpURLConnection;
        try {

            httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setConnectTimeout(5 * 1000);
            httpURLConnection.setReadTimeout(8 * 1000);

            if (requestProperty != null && requestProperty.size() > 0) {
                for (String key : requestProperty.keySet()) {
                    httpURLConnection.setRequestProperty(key, requestProperty.get(key));
                }
            }
            byte[] authorization = new byte[32];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                authorization = HMACUtil.INSTANCE.encodeHmac(src, android.util.Base64.decode(iwallSecretKey,android.util.Base64.NO_WRAP));
            }
            httpURLConnection.setRequestProperty("AccessKey", iwallAccesskey);
            httpURLConnection.setRequestProperty("Authorization", android.util.Base64.encodeToString(authorization,android.util.Base64.NO_WRAP));
            httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");
            httpURLConnection.setRequestProperty("Connection", "close");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);

            os = httpURLConnection.getOutputStream();
            os.write(src);
            os.flush();
            os.close();
            return httpURLConnection;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            safeCloseOutputStream(os);
        }
        return null;
    }

    /**
     * Close failures are printed and swallowed, so they never replace the method's return value.
     */
    private static void safeCloseOutputStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
