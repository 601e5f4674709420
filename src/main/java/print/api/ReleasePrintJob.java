package print.api;

import print.model.PrintJobParams;

/**
 * Releases a print job.
 *
 */
public class ReleasePrintJob extends FormRequest {

	/**
	 * 
	 * @param userId
	 * 			Identification code of the user whom this print job is being released for.
	 * @param printJobId
	 * 			Identification code for the document in the print job that should be printed.
	 * @param quotaMetadata
	 * 			Print job metadata.
	 * @param printReleaseDelete
	 * 			Whether the document is not kept after release.
	 */
	public ReleasePrintJob(String userId, 
						String printJobId, 
						PrintJobParams quotaMetadata,
						boolean printReleaseDelete) {
		
		// printJobId is replaced first, so "{user}" inside it would then be substituted with
		// userId.
		super("/users/{user}/printJobs/{documentId}/release"
								.replaceFirst("\\{" + "documentId" + "\\}", printJobId)
								.replace("{user}", userId));

		// The null check runs only after the path is built, so null ids fail in replaceFirst
		// first.
		if (quotaMetadata == null) {
			throw new IllegalArgumentException("quotaMetadata is null");
		}

		addFormField("address", quotaMetadata.getPrinterIpAddress());
		addFormField("color", String.valueOf(quotaMetadata.getColor()));
		addFormField("format", "json");
		// source goes in the query string while the rest go in the form body.
		addParam("source", "{source}");
		// keep is the inverse of printReleaseDelete, so passing true sends keep=false.
		addFormField("keep", String.valueOf(!printReleaseDelete));
	}
	
	/**
	 * 
	 * @param userId
	 * 			Identification code of the user whom this print job is being released for.
	 * @param printJobId
	 * 			Identification code for the document in the print job that should be printed.
	 * @param quotaMetadata
	 * 			Print job metadata.
	 * @param printReleaseDelete
	 * 			Whether the document is not kept after release.
	 * @param version
	 * 			Specify requested API version.
	 */
	public ReleasePrintJob(String userId, 
						String printJobId, 
						PrintJobParams quotaMetadata,
						boolean printReleaseDelete, String version) {
		
		// Replacement order is documentId, user, then version, so a placeholder appearing in an
		// earlier value is filled by a later step.
		super("/{version}/users/{user}/printJobs/{documentId}/release"
								.replaceFirst("\\{" + "documentId" + "\\}", printJobId)
								.replace("{user}", userId)
								.replaceFirst("\\{"  + "version" + "\\}", version));

		if (quotaMetadata == null) {
			throw new IllegalArgumentException("quotaMetadata is null");
		}

		addFormField("address", quotaMetadata.getPrinterIpAddress());
		addFormField("color", String.valueOf(quotaMetadata.getColor()));
		addFormField("format", "json");
		addParam("source", "{source}");
		// This also sends the inverted flag: keep=false when the document should be deleted.
		addFormField("keep", String.valueOf(!printReleaseDelete));
	}
}
