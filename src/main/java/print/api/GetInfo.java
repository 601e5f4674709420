package print.api;

public class GetInfo extends GetRequest {

	/**
	 * Gets Print Portal information.
	 */
	public GetInfo() {
		// This is the only request shown with no query parameters, so getUrl returns the bare
		// path.
		super("/info");
	}
}
