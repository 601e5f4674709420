package app.remote;

import java.util.Map;

import pb.j_2;
import pb.p_2;
import pb.u_2;

import retrofit2.Call;
import retrofit2.http.Path;

import ya.b0_2;

public interface RequestService {
    /**
     * The path is passed encoded, so it goes into the URL as given without being escaped again.
     */
    @p_2("{path}")
    Call<Void> submit(@j_2 Map<String, String> headers,
                    @pb.a_2 b0_2 b0,
                    @Path(value = "path", encoded = true) String path,
                    @u_2 Map<String, String> query);
}
