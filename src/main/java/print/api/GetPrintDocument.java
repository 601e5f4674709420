package print.api;

public class GetPrintDocument extends GetRequest {

	/**
	 * Gets the content of a specified document.
	 * 
	 * @param documentId
	 * 		Identification code for the document to be used for printing.
	 * @param userId
	 * 		Identifier of user.
	 * @param accept
	 * 		Mime type for the desired response format, application/pdf, image/jpeg, or image/png only. 
	 * @param usePjl
	 * 		Inject PJL job header and job trailer.
	 */
	public GetPrintDocument(String documentId, String userId, String accept, boolean usePjl) throws IllegalArgumentException {
		
		super("/users/{user}/printdocs/{documentId}".replaceFirst("\\{" + "documentId" + "\\}", documentId).replace("{user}", userId));
		// The check runs after the path is built, so an invalid accept still costs the replacement
		// work and then throws.
		if (!isAcceptValid(accept)) {
			throw new IllegalArgumentException("accept is invalid");
		}
		setAccept(accept);
		addParam("source", "{source}");
		addParam("usePjl", Boolean.toString(usePjl));
	}
	
	/**
	 * Only these three exact, case-sensitive strings pass; null or "image/JPEG" is rejected.
	 */
	private boolean isAcceptValid(final String mimeType) {
		return "application/pdf".equals(mimeType) || "image/jpeg".equals(mimeType) || "image/png".equals(mimeType);
	}

}
