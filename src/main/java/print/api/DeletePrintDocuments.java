package print.api;

/**
 * Request to delete the specified documents.
 *
 */

public class DeletePrintDocuments extends DeleteRequest {
	/**
	 * @param	docs - comma separated list of document Ids to be deleted.
	 * @param	userId - user ID
	 * @param	printReleaseDelete - not sent with this request
	 */
	public DeletePrintDocuments(String docs, String userId, boolean printReleaseDelete) {
		// Unlike the other requests, source is the fixed value "mobile", and printReleaseDelete is
		// never sent.
		super("/users/{user}/printdocs".replace("{user}", userId));
		
		addParam("source", "mobile");
		// docs is added without URL encoding, so the commas reach the query as typed.
		addParam("documents", docs);
	}
}
