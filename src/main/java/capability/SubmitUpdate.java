/*
 * ViewAction for the "submitUpdate" state; implementing Submittable makes isSubmittable return
 * true.
 */
package capability;

public class SubmitUpdate extends ViewAction implements ViewAction.Submittable {

    public String toString () {
        return "submitUpdate";
    }
}
