/*
 * Builds a GET for one JSAPI job, with jobId filling the path placeholder.
 */
package print.api;

public class GetJsapiJob extends GetRequest {

	/**
	 * 	Get JSAPI print job data
	 */
	public GetJsapiJob(String jobId) throws IllegalArgumentException {
		super("/jsapiJobs/{jobId}".replaceFirst("\\{" + "jobId" + "\\}", jobId));
		addParam("source", "{source}");
	}
}
