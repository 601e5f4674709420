/*
 * A single shared instance checks a url's status. Each checkUrl call starts its own thread and
 * opens a connection with the default method and no timeouts set here. The result is then posted
 * to the main looper, so the callback may touch views.
 */
package app.printer;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Probes a url over HTTP on a background thread and reports the status code (-1 when the server
 * cannot be reached) on the main thread.
 */
public class UrlStatusChecker {
    private static final UrlStatusChecker instance = new UrlStatusChecker();

    public interface ResultCallback {
        void onResult(String url, int httpStatus);
    }

    public static UrlStatusChecker getInstance() {
        return instance;
    }

    public void checkUrl(final String url, final ResultCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Stays -1 if opening the connection or reading the response throws; for example, an
            // unknown host prints the stack trace and reports -1.
            int status = -1;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                status = connection.getResponseCode();
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Copied into a final local so the posted lambda can capture it.
            final int result = status;
            main.post(() -> callback.onResult(url, result));
        }).start();
    }
}
