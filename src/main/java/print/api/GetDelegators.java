package print.api;

public class GetDelegators extends GetRequest {

	/**
	 * Returns delegator users for a given delegate user
	 */
	public GetDelegators() {
		
		// The user is passed as a literal "{user}" query parameter, not in the path.
		super("/delegators");
		addParam("source", "{source}");
		addParam("user", "{user}");
	}
}
