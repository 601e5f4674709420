package api;

import print.api.ApiRequest;

// Base class for GET requests.
public abstract class GetRequest extends ApiRequest {

    protected GetRequest(String apiCall, String accept) {
        // GET requests pass empty strings for the two middle constructor arguments.
        super("GET", apiCall, "", "", accept);
    }
}
