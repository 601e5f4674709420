/*
 * Base for GET requests; subclasses supply only the path.
 */
package print.api;

public abstract class GetRequest extends ApiRequest {

	protected GetRequest(String path) {
		super("GET", path);
	}

}
