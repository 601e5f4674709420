/*
 * Builds a form request that releases one stored document. The path gets the document id and the
 * user, and the form carries the address, an optional color, json format, an asynchronous flag and
 * a keep flag. The four-argument constructor always sends color.
 */
package print.api.request;

import print.model.PrintJobParams;
import print.api.FormRequest;

public class ReleaseDocumentRequest extends FormRequest {

    public ReleaseDocumentRequest(String user, String documentId, final PrintJobParams quotaMetadata, final boolean deleteJob) {
        this(user, documentId, quotaMetadata, deleteJob, true);
    }

    public ReleaseDocumentRequest(String user, String documentId, final PrintJobParams quotaMetadata, final boolean deleteJob, final boolean sendColor) {
        super("/users/{user}/printdocs/{documentId}/release"
                .replaceFirst("\\{documentId\\}", documentId)
                .replace("{user}", user));

        // The check comes after the path is built because super must run first; a null
        // quotaMetadata throws IllegalArgumentException.
        if (quotaMetadata == null) {
            throw new IllegalArgumentException("Variable is null: quotaMetadata");
        }

        addFormField("address", quotaMetadata.getAddress());

        if (sendColor) {
            addFormField("color", String.valueOf(quotaMetadata.getColor()));
        }

        addFormField("format", "json");
        addFormField("asynchronous", "true");

        addParam("source", "{source}");
        // keep is the inverse of deleteJob, e.g. deleteJob true sends keep=false.
        addFormField("keep", String.valueOf(!deleteJob));
    }


}
