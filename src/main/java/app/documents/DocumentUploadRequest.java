/*
 * Builds a POST request for a user's documents under an organization, putting both ids into the
 * path and keeping the job metadata, whose name must be non-empty, for the caller to send.
 */
package app.documents;

import print.api.PostRequest;

import jobmodel.PrintJobRequest;

public class DocumentUploadRequest extends PostRequest {
    private final PrintJobRequest documentMetadata;

    public DocumentUploadRequest(String organizationId, String userIdentityId, PrintJobRequest documentMetadata) {
        super("/{organizationId}/users/{userIdentityId}/documents".replaceFirst("\\{organizationId\\}", organizationId).replaceFirst("\\{userIdentityId\\}", userIdentityId));
        // Null is checked before getName(), so the name is only read from a non-null metadata.
        if (documentMetadata == null) {
            throw new IllegalArgumentException("documentMetadata is null");
        } else if (documentMetadata.getName().length() == 0) {
            throw new IllegalArgumentException("documentMetadata.filename is null");
        } else {
            this.documentMetadata = documentMetadata;
            this.addParam("source", "{source}");
        }
    }

    public PrintJobRequest getDocumentMetadata() {
        return this.documentMetadata;
    }
}
