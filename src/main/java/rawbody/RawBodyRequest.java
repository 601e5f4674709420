package rawbody;

/**
 * Marks a request whose getBody() is sent as it is, under the request's own content type.
 */
public interface RawBodyRequest {
}
