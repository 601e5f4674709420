package print.api.request;

import print.api.GetRequest;

/**
 * GET request for a print document's content in one of three accepted formats.
 */
public class PrintDocumentContentRequest extends GetRequest {

    public PrintDocumentContentRequest(final String documentId, final String user, final String accept, final boolean usePjl) throws IllegalArgumentException {
        // Document id is substituted before user. The id goes in as a regex replacement, so a '$'
        // or '\' in it is read as a group reference or escape; the user is taken literally.
        super("/users/{user}/printdocs/{documentId}/content"
                .replaceFirst("\\{documentId\\}", documentId)
                .replace("{user}", user));

        // Only PDF, JPEG and PNG pass; null or any other type throws before any header or
        // parameter is set.
        if (!isSupportedType(accept)) {
            throw new IllegalArgumentException("Variable is invalid: accept");
        }

        setAccept(accept);
        // The source value is left as a literal placeholder here.
        addParam("source", "{source}");
        addParam("usePjl", Boolean.toString(usePjl));
    }

    private boolean isSupportedType(final String type) {
        return "application/pdf".equals(type) || "image/jpeg".equals(type) || "image/png".equals(type);
    }
}
