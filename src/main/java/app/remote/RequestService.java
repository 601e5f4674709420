/*
 * Declares the one Retrofit PUT endpoint that RequestSender calls; the path is inserted
 * pre-encoded, so its slashes stay literal, while headers and query parameters come from maps.
 */
package app.remote;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface RequestService {
    @PUT("{path}")
    Call<Void> submit(@HeaderMap Map<String, String> headers,
                    @Body RequestBody b0,
                    @Path(value = "path", encoded = true) String path,
                    @QueryMap Map<String, String> query);
}
