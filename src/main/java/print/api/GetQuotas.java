package print.api;

public class GetQuotas extends GetRequest {

	/**
	 *	Gets user quotas information.
	 * @param userId
	 *			Identifier of user.
	 */
	public GetQuotas(String userId){
		
		// userId is substituted directly into the path without encoding.
		super("/users/{user}/quotas".replace("{user}", userId));
		addParam("source", "{source}");
	}
}
