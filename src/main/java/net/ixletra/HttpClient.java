package net.ixletra;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import util.Logger;

/**
 * Sends <i>GET</i>, <i>POST</i> and <i>PUT</i> HTTP requests and returns the result as an <code>HttpResponse</code>.
 */
public class HttpClient {

    /**
     * Held as a field so disconnect() can stop an in-flight request from another thread; request()
     * clears it in its finally block, so one instance runs one request at a time.
     */
    private HttpURLConnection connection = null;

    /**
     * Sends the HTTP request with the given information
     *
     * @param strurl the url to send the request to
     * @param method the type of method to perform (i.e. "GET")
     * @param body   The optional body to send in the payload for POST or PUT<br>
     */
    private HttpResponse request(String strurl, String method, String body) {
        Logger.logEntry();
        InputStream inputStream = null;
        InputStream errorStream = null;
        OutputStream outputStream = null;
        DataOutputStream wr = null;
        HttpResponse httpResponse = null;

        //Response Status Code
        int statusCode = -1;

        try {
            URL url = new URL(strurl);
            connection = (HttpURLConnection) url.openConnection();
            // Read timeout 10 s and connect timeout 5 s, in milliseconds; a timeout surfaces as
            // IOException below.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(5000);
            connection.setRequestMethod(method);
            connection.setDoInput(true);
            connection.setRequestProperty("Cache-Control", "no-cache");

            //Sets up the body of the request if needed
            if (body != null) {
                connection.setDoOutput(true);
                outputStream = connection.getOutputStream();
                wr = new DataOutputStream(outputStream);
                Logger.debug("Writing data: " + body);
                // writeBytes keeps only the low byte of each char, so the body must be ASCII or
                // Latin-1 to arrive intact.
                wr.writeBytes(body);
            }

            //Connects and gets the response
            Logger.debug("Connecting to url");
            connection.connect();
            // getResponseCode sends the request if needed and reads the status line; for a 4xx or
            // 5xx status the later getInputStream throws IOException, so the catch branch returns
            // this status with an empty body.
            statusCode = connection.getResponseCode();
            // The error body is only logged, never returned; the caller sees just the status code.
            errorStream = connection.getErrorStream();

            if (errorStream != null) {
                // The "\A" delimiter matches only at the start of input, so one next() call reads
                // the whole stream as a single token.
                Scanner error = new Scanner(errorStream, "UTF-8").useDelimiter("\\A");
                if (error.hasNext()) {
                    Logger.warn("Error: " + error.next().trim());
                }
            }
            inputStream = connection.getInputStream();

            //Prepares the output of the response body
            String out = "";
            if (inputStream != null) {
                Scanner s = new Scanner(inputStream, "UTF-8").useDelimiter("\\A");
                if (s.hasNext()) {
                    out = s.next().trim();
                    Logger.debug("Response body: " + out);
                }
            }
            Logger.debug("HTTP " + method + " of " + strurl + " returned http status " + statusCode);
            Logger.logExitResult(true);
            httpResponse = new HttpResponse(statusCode, out);
        } catch (IOException e) {
            // Every IOException, including a connect or read timeout, produces a response rather
            // than an exception, so callers must check the status code.
            Logger.warnWithException("Could not do HTTP " + method + " of url " + strurl + " HTTP status of " + statusCode, e);
            Logger.logExitResult(false);
            httpResponse = new HttpResponse(statusCode, "");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (errorStream != null) {
                    errorStream.close();
                }
                // Flushing here comes too late to affect the sent request, since getResponseCode
                // has already sent it; it only releases the stream.
                if (wr != null) {
                    wr.flush();
                    wr.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                // Clearing the field after disconnecting makes a later disconnect() call a no-op
                // instead of acting on a finished connection.
                if (connection != null) {
                    connection.disconnect();
                    connection = null;
                }
            } catch (Exception e) {
                Logger.warn("Could not clean up http request");
            }
        }
        return httpResponse;
    }

    /**
     * Disconnects the current connection, if any
     */
    public void disconnect() {
        if (connection != null)
            connection.disconnect();
    }

    /**
     * Sends an HTTP <i>GET</i> request
     *
     * @param url the url to send the request to
     * @return the response from the server
     */
    public HttpResponse get(String url) {
        return request(url, "GET", null);
    }

    /**
     * Sends an HTTP <i>POST</i> request
     *
     * @param url  the url to send the request to
     * @param body the information to send in the payload of the request
     * @return the response from the server
     */
    public HttpResponse post(String url, String body) {
        return request(url, "POST", body);
    }

    /**
     * Sends an HTTP <i>PUT</i> request
     *
     * @param url  the url to send the request to
     * @param body the information to send in the payload of the request
     * @return the response from the server
     */
    public HttpResponse put(String url, String body) {
        return request(url, "PUT", body);
    }
}
