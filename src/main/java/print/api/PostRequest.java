/*
 * Base for POST requests; the content type is left for subclasses.
 */
package print.api;

public abstract class PostRequest extends ApiRequest {

	protected PostRequest(String path) {
		super("POST", path);
	}

}
