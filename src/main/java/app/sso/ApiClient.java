/*
 * Keeps one static base URL and builds a new Retrofit client against it on every createService
 * call, so setBaseUrl must come first.
 */
package app.sso;

import retrofit2.Retrofit;

/**
 * Builds Retrofit services against the base URL set last.
 */
public class ApiClient {
    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static <S> S createService(Class<S> serviceClass) {
        return new Retrofit.Builder().baseUrl(baseUrl).build().create(serviceClass);
    }
}
