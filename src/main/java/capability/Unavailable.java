/*
 * ViewAction for the "unavailable" state; not Submittable, so isSubmittable returns false.
 */
package capability;

public class Unavailable extends ViewAction {

    public String toString () {
        return "unavailable";
    }
}
