/*
 * Base for DELETE requests; subclasses supply only the path.
 */
package print.api;

abstract class DeleteRequest extends ApiRequest {

	protected DeleteRequest(String path) {
		super("DELETE", path);
	}

}
