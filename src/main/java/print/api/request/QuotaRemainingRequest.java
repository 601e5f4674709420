/*
 * Builds a PUT to the user's remaining-quota path, sending the total and color decrements through
 * addEncodedParam; {user} is not replaced here.
 */
package print.api.request;

import print.api.PutRequest;

public class QuotaRemainingRequest extends PutRequest {

    public QuotaRemainingRequest(String totalQuota, String colorQuota) {
        super("/users/{user}/quotas/remaining");

        addEncodedParam("decrementTotalQuota", totalQuota);
        addEncodedParam("decrementColorQuota", colorQuota);
    }
}
