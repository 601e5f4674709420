/*
 * GET for the portal domain carrying only a source query parameter.
 */
package print.api;

public class GetPortalDomain extends GetRequest {

	/**
	 * Get Portal Domain
	 */
	public GetPortalDomain() {
		
		super("/portal/domain");
		addParam("source", "{source}");
	}
}
