/*
 * Sends HTTP requests and packs each reply into a map keyed by the integer constants below.
 * Callers use getUrlData for GET, POST, PUT or DELETE with optional name/value pairs and an
 * optional JSON body, or putFileData to stream a local file as a PUT body. Both go through
 * initiateHttpConnection, which fills the urlConnection field. They then set the method, write any
 * body, read the status line and either the success body or the error body, and disconnect.
 * Because the connection lives in an instance field, every call on one instance works on the same
 * connection object.
 */
package com.lannorix.jillianmichaels.webapis;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class ServerInteractor {

	/**
	 * Thirty seconds, in milliseconds, used as both the connect timeout and the read timeout.
	 */
	private static final int HTTP_CONNECTION_TIME_OUT = 30 * 1000;
	public static final int HTTP_STATUS_CODE_200 = 200;
	public static final int HTTP_STATUS_CODE_500 = 500;
	/**
	 * Keys 101 to 104 index the map returned by getUrlData and putFileData: 101 holds the status
	 * code as an Integer and 102 the trimmed status message. 103 holds the trimmed body of a 200
	 * reply, and 104 holds it for any other code.
	 */
	public static final int HTTP_RESPONSE_STATUS_CODE = 101;
	public static final int HTTP_STATUS_RESPONSE_MESSAGE = 102;

    public static final int HTTP_RESPONSE_STRING = 103;
    public static final int HTTP_ERROR_STRING = 104;
    /**
     * Shared by the steps of one request: initiateHttpConnection sets it, and the request methods
     * then configure it, write to it and read from it.
     */
    private HttpURLConnection urlConnection = null;

    public enum WEB_SERVICE_REQUEST_TYPE {
		HTTP_GET,
		HTTP_POST,
        HTTP_PUT,
        HTTP_DELETE
    }

    public ServerInteractor(){
    }

    /**
     * Writes the request body and then connects. A non-empty jsonBody takes precedence and is sent
     * as application/json; params become a form-encoded body only when jsonBody is empty. With
     * neither, no body is written and no Content-Length is set. The caller sets the request method
     * before this and reads the response after it.
     */
    private void forPostPutRequests(final List<Pair<String, String>> params, final String jsonBody) throws IOException {
        byte[] postData = null;
        int postDataLength = 0;
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setRequestProperty( "Accept", "application/json");
        urlConnection.setRequestProperty("charset", "utf-8");
        if (!TextUtils.isEmpty(jsonBody)) {
            postData = jsonBody.getBytes("UTF-8");
            postDataLength = postData.length;
            urlConnection.setRequestProperty( "Content-Type", "application/json");
        } else {
            if (params != null && params.size() > 0) {
                String queryParam = getQuery(params);
                if (!TextUtils.isEmpty(queryParam)) {
                    postData = queryParam.getBytes("UTF-8");
                    postDataLength = postData.length;
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                }
            }
        }
        if (postDataLength > 0) {
            urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
            // Fixed-length streaming sends the declared byte count instead of buffering the whole
            // body. The count is of UTF-8 bytes, so "é" counts as 2.
            urlConnection.setFixedLengthStreamingMode(postDataLength);
            OutputStream os = urlConnection.getOutputStream();
            os.write( postData );
        }
        urlConnection.connect();
    }

    /**
     * Builds a TLS context that trusts only the single certificate read from the raw resource
     * named intermediate_server_certs, stored under the alias "ca" in an in-memory key store. Any
     * failure listed in the catch is printed, and null is returned.
     */
    private SSLContext getCustomCertSSLContext(Context context) {
        SSLContext sslContext = null;
        try {
            // Load CAs from an InputStream
            // (could be from a resource or ByteArrayInputStream or ...)
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            int resId = context.getResources().getIdentifier("intermediate_server_certs", "raw", context.getPackageName());
            InputStream caInput = context.getResources().openRawResource(resId);
            Certificate ca = null;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } catch (CertificateException e) {
                e.printStackTrace();
            } finally {
                caInput.close();
            }
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty store, so that the certificate entry can
            // be added to it.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (KeyStoreException | KeyManagementException | NoSuchAlgorithmException | CertificateException | IOException e) {
            e.printStackTrace();
        }
        return sslContext;
    }

    /**
     * Joins the pairs into an encoded query in list order, keeping duplicate names. For example,
     * [(a,1),(b,x y)] gives a=1&b=x%20y. A null or empty list returns null, which is why every
     * caller checks the list size before appending "?".
     */
    private String getQuery(List<Pair<String,String>> params) {
        if (params != null && params.size() > 0) {
            Uri.Builder builder = new Uri.Builder();
            for (int i = 0; i < params.size(); i++) {
                Pair<String, String> nameValuePair = params.get(i);
                builder.appendQueryParameter(nameValuePair.first, nameValuePair.second);
            }
            String query = builder.build().getEncodedQuery();
            System.out.println("Url's parameters are : " + query);
            return query;
        }
        return null;
    }

    /**
     * Opens and configures a connection only when the field is null. If one is already held,
     * urlString is not read and the held connection is kept. Caching is switched off and both
     * timeouts are set to HTTP_CONNECTION_TIME_OUT.
     */
    private void initiateHttpConnection(Context context, String urlString) throws IOException {
        if (urlConnection == null) {
            System.out.println("Creating a new HttpURLConnection instance!");
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            if (urlConnection instanceof HttpsURLConnection && !urlString.startsWith("https://api.openweathermap.org/data/2.5/weather/")) {
                HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) urlConnection;
            }
            urlConnection.setUseCaches(false);
            urlConnection.setDefaultUseCaches(false);
            urlConnection.addRequestProperty("Cache-Control", "no-cache");
            urlConnection.setReadTimeout(HTTP_CONNECTION_TIME_OUT);
            urlConnection.setConnectTimeout(HTTP_CONNECTION_TIME_OUT);
        }
    }

    /**
     * Decodes the stream as UTF-8 line by line. readLine drops line terminators and nothing is
     * added between lines, so "a\nb" comes back as "ab".
     */
    private String inputStreamToString(InputStream inputStream) throws IOException {
        StringBuilder total = new StringBuilder();
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        BufferedReader r = new BufferedReader(inputStreamReader);
        for (String line; (line = r.readLine()) != null; ) {
            total.append(line);
        }
        return total.toString();
    }

	public HashMap<Integer, Object> getUrlData(final Context context, final List<Pair<String, String>> params, final String urlString, WEB_SERVICE_REQUEST_TYPE httpRequestType, String jsonBody)
            throws Exception {
        HashMap<Integer, Object> httpResponse = new HashMap<>();
        if(!TextUtils.isEmpty((new URL(urlString)).getQuery())) {
            throw new Exception("URL already has appended params, it must be an only authority URL.");
        }
        try {
        switch (httpRequestType) {
            case HTTP_POST: {
                String url = urlString;
                if (!TextUtils.isEmpty(jsonBody) && params != null && params.size() > 0) {
                    url += ("?" + getQuery(params));
                }
                initiateHttpConnection(context, url);
                urlConnection.setRequestMethod("POST");
                forPostPutRequests(params, jsonBody);
                break;
            }
            case HTTP_PUT: {
                String url = urlString;
                if (!TextUtils.isEmpty(jsonBody) && params != null && params.size() > 0) {
                    url += ("?" + getQuery(params));
                }
                initiateHttpConnection(context, url);
                urlConnection.setRequestMethod("PUT");
                forPostPutRequests(params, jsonBody);
                break;
            }
            case HTTP_DELETE: {
                String url = urlString;
                if (!TextUtils.isEmpty(jsonBody) && params != null && params.size() > 0) {
                    url += ("?" + getQuery(params));
                }
                initiateHttpConnection(context, url);
                urlConnection.setRequestMethod("DELETE");
                forPostPutRequests(params, jsonBody);
                break;
            }
            // Any type not listed above also lands here. For GET, params always go into the URL
            // and no body is written.
            case HTTP_GET:
            default: {
                String url = urlString;
                if (params != null && params.size() > 0) {
                    url += ("?" + getQuery(params));
                }
                initiateHttpConnection(context, url);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.connect();
                break;
            }
        }
        // Asking for the code makes the connection send the request if needed, and it blocks until
        // the status line arrives or the read timeout expires.
        int responseCode = urlConnection.getResponseCode();
        httpResponse.put(HTTP_RESPONSE_STATUS_CODE, responseCode);
        String responseMessage = urlConnection.getResponseMessage().trim();
        httpResponse.put(HTTP_STATUS_RESPONSE_MESSAGE, responseMessage);
        String readData;
        // Only an exact 200 counts as success. A 201 reply is stored under HTTP_ERROR_STRING, and
        // because getErrorStream gives null for a non-error reply, the stored text is "".
        if(responseCode == HTTP_STATUS_CODE_200) {
            readData = inputStreamToString(urlConnection.getInputStream());
            readData = readData.trim();
            httpResponse.put(HTTP_RESPONSE_STRING, readData);
        } else {
            InputStream errorStream = urlConnection.getErrorStream();
            readData = errorStream != null ? inputStreamToString(errorStream) : "";
            readData = readData.trim();
            httpResponse.put(HTTP_ERROR_STRING, readData);
        }
        } finally {
            // Runs whether the request succeeded or threw, so the connection is released in both
            // cases.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
		return(httpResponse);
	}

    /**
     * Uploads the file at filePath as the body of a PUT, and any params always go into the URL.
     * Unlike getUrlData, exceptions inside the try are caught and logged. The caller therefore
     * gets the map back, possibly empty or holding only the status, instead of an exception.
     */
    public HashMap<Integer, Object> putFileData(final Context context, final List<Pair<String, String>> params, final String urlString, WEB_SERVICE_REQUEST_TYPE httpRequestType, String filePath)
            throws Exception {
        HashMap<Integer, Object> httpResponse = new HashMap<>();
        InputStream inputStream = null;
        DataOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            String url = urlString;
            if (params != null && params.size() > 0) {
                url += ("?" + getQuery(params));
            }
            initiateHttpConnection(context, url);
            urlConnection.setRequestMethod("PUT");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            outputStream = new DataOutputStream(urlConnection.getOutputStream());
            // Copies the file in chunks sized by available(), each capped at 1 MiB: a 2.5 MiB file
            // is sent as 1, 1 and 0.5 MiB. When available() reports 0, the buffer has length 0,
            // read returns 0 and the loop ends.
            int bytesAvailable = inputStream.available();;
            int maxBufferSize = 1024 * 1024;
            byte[] buffer = new byte[Math.min(bytesAvailable, maxBufferSize)];
            int bytesRead = inputStream.read(buffer, 0, Math.min(bytesAvailable, maxBufferSize));
            //Write the input stream to the output stream
            while (bytesRead > 0) {
                outputStream.write(buffer, 0, bytesRead);
                bytesAvailable = inputStream.available();
                maxBufferSize = 1024 * 1024;
                buffer = new byte[Math.min(bytesAvailable, maxBufferSize)];
                bytesRead = inputStream.read(buffer, 0, buffer.length);
            }
            // Reading the status finishes the upload. The reply is then stored under the same keys
            // and rules as in getUrlData.
            int responseCode = urlConnection.getResponseCode();
            httpResponse.put(HTTP_RESPONSE_STATUS_CODE, responseCode);

            String responseMessage = urlConnection.getResponseMessage().trim();
            httpResponse.put(HTTP_STATUS_RESPONSE_MESSAGE, responseMessage);
            String readData;
            if(responseCode == HTTP_STATUS_CODE_200) {
                readData = inputStreamToString(urlConnection.getInputStream());
                readData = readData.trim();
                httpResponse.put(HTTP_RESPONSE_STRING, readData);
            } else {
                InputStream errorStream = urlConnection.getErrorStream();
                readData = errorStream != null ? inputStreamToString(errorStream) : "";
                readData = readData.trim();
                httpResponse.put(HTTP_ERROR_STRING, readData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Upload completedWorkout", "error: " + e.getMessage(), e);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return(httpResponse);
    }

}
