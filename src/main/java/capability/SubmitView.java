/*
 * ViewAction for the "submitView" state; implementing Submittable makes isSubmittable return true.
 */
package capability;

public class SubmitView extends ViewAction implements ViewAction.Submittable {

    public String toString () {
        return "submitView";
    }
}
