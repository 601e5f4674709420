package net.ixletra;

/**
 * Simple <code>HttpResponse</code> that holds the status code and body of the response. Contains getters for both values.
 */
public class HttpResponse {

    private int statusCode;
    private String body;

    /**
     * creates a new HttpResponse with the given status code and body
     *
     * @param statusCode status code returned from the request
     * @param body       body returned from the request
     */
    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * Gets the body from the response
     *
     * @return the body returned from the server
     */
    public String getBody() {
        return body;
    }

    /**
     * Gets the status code from the response
     *
     * @return the status code returned from the server
     */
    public int getStatusCode() {
        return statusCode;
    }
}
