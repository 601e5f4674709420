package print.api;

import print.settings2.DocumentMetadata;

public class GetPrintReleasePermission extends GetRequest {

	/**
	 * 	Gets a boolean indicating whether or not a user is allowed to print a given document.
	 * @param documentId 
	 * 		ID of the document to be printed.
	 * @param documentMetadata
	 * 		Document print metadata.
	 */
	public GetPrintReleasePermission(String documentId, DocumentMetadata documentMetadata) {
		
		// The path is fixed; every value travels as a URL-encoded query parameter.
		super("/quotas/printReleasePermission");

		if (documentMetadata == null) {
			throw new IllegalArgumentException("documentMetadata is null");
		}
		
		// userId is omitted rather than sent empty when it is null, since encoding null would
		// throw.
		if (documentMetadata.getUserId() != null) {
			addEncodedParam("userId", documentMetadata.getUserId());
		}
		// documentId is encoded unconditionally, so a null documentId throws.
		addEncodedParam("documentId", documentId);
		addEncodedParam("color", String.valueOf(documentMetadata.getColor()));
		addEncodedParam("copyCount", String.valueOf(documentMetadata.getCopies()));
		addEncodedParam("nUp", String.valueOf(documentMetadata.getNUp()));
		addParam("source", "{source}");
	}
}
