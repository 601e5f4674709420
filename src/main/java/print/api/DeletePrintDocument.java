package print.api;

public class DeletePrintDocument extends DeleteRequest {

	/**
	 * 
	 * Create request to delete a document
	 * with printReleaseDelete flag set to false
	 * @param documentId - document identifier
	 */
	public DeletePrintDocument(String documentId) {
		// The documentId is spliced into the path as a regex replacement, so a "$" or "\" in it is
		// read as a group reference or escape and can throw. The {user} placeholder stays literal
		// here.
		super("/users/{user}/printdocs/{documentId}".replaceFirst("\\{" + "documentId" + "\\}", documentId));
		
		// "{source}" is sent as literal text; nothing shown fills it in.
		addParam("source", "{source}");
		
		boolean printReleaseDelete = false;
		
		addParam("printReleaseDelete", Boolean.toString(printReleaseDelete));
	}
	
	/**
	 * 
	 * Create request to delete a document
	 * with printReleaseDelete flag set to false
	 * @param documentId - document identifier
	 * @param userId - current user
	 */
	public DeletePrintDocument(String documentId,
							String userId) {
		// documentId is replaced before user, so a user id containing "{documentId}" is not
		// substituted again.
		super("/users/{user}/printdocs/{documentId}".replaceFirst("\\{" + "documentId" + "\\}", documentId)
				.replace("{user}", userId));
		
		addParam("source", "{source}");
		
		boolean printReleaseDelete = false;
		
		addParam("printReleaseDelete", Boolean.toString(printReleaseDelete));
		
	}
	
	/**
	 * Create request to delete a dcument
	 * 
	 * @param documentId
	 *                - document identifier
	 * @param userId
	 *                - current user
	 * @param printReleaseDelete
	 *                - delete on release
	 */
	public DeletePrintDocument(String documentId, String userId, boolean printReleaseDelete) {
		super("/users/{user}/printdocs/{documentId}".replaceFirst("\\{" + "documentId" + "\\}", documentId)
				.replace("{user}", userId));

		addParam("source", "{source}");
		
		addParam("printReleaseDelete", Boolean.toString(printReleaseDelete));
	}
}
