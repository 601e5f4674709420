/*
 * Base for PUT requests, fixing the method and taking a path.
 */
package print.api;

public abstract class PutRequest extends ApiRequest {

	protected PutRequest(String path) {
		super("PUT", path);
	}

}
