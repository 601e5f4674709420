/*
 * ViewAction for the "view" state; not Submittable, so isSubmittable returns false.
 */
package capability;

public class View2 extends ViewAction {

    public String toString () {
        return "view";
    }
}
