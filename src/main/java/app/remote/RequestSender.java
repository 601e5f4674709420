/*
 * Sends a PUT request through Retrofit and passes its outcome to a RequestCallback: send
 * normalizes the base URL, sets it on ApiClient, builds a RequestService and submits the call. The
 * TaskInfo rides along with the call and is handed back unchanged.
 */
package app.remote;

import android.text.TextUtils;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.sso.ApiClient;

import app.url.UrlUtils;

import okhttp3.RequestBody;

import com.dranotia.mobile.print.mobileprintcore.model.tasks.TaskInfo;

/**
 * Sends requests and receives callback.
 */
public class RequestSender {

    /**
     * Null or empty input comes back untouched; the trailing slash is added last, as Retrofit
     * requires base URLs to end in '/'.
     */
    static String normalizeUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            url = UrlUtils.toHttpsUrl(url);
            url = UrlNormalizer.getInstance().toCanonicalUrl(url);
            url = UrlUtils.withTrailingSlash(url);
        }
        return url;
    }

    public static void send(String baseUrl, Map<String, String> map, RequestBody b0, String path, Map<String, String> query,
                            TaskInfo taskInfo, RequestCallback callback) {
        baseUrl = normalizeUrl(baseUrl);
        ApiClient.setBaseUrl(baseUrl);
        RequestService service = ApiClient.createService(RequestService.class);

        Call<Void> call = service.submit(map, b0, path, query);
        enqueueCallback(call, callback, taskInfo);
    }

    static void enqueueCallback(Call<Void> call, final RequestCallback callback, final TaskInfo taskInfo) {
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Retrofit calls onResponse for every HTTP reply, error status codes included, so
                // onSuccess receivers must check the status themselves.
                callback.onSuccess(response, taskInfo);
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                callback.onFailure(t, taskInfo);
            }
        });
    }
}
