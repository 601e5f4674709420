package print.api;

public class GetPrintDocuments extends GetRequest {
	
	/**
	 * The path keeps its literal {user} placeholder.
	 */
	public GetPrintDocuments() {
		super("/users/{user}/printdocs");
		addParam("source", "{source}");
	}
	
	public GetPrintDocuments(String userId) throws IllegalArgumentException {
		// A null userId makes replace throw a NullPointerException, not an
		// IllegalArgumentException.
		super("/users/{user}/printdocs".replace("{user}", userId));

		addParam("source", "{source}");
	}
}
