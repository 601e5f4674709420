/*
 * Defines a closed set of view states as four shared singletons, each identified by its toString
 * text, which fromString and equals both rely on.
 */
package capability;

public abstract class ViewAction {

    public static final ViewAction VIEW = new View2();
    public static final ViewAction SUBMIT_UPDATE = new SubmitUpdate();
    public static final ViewAction SUBMIT_VIEW = new SubmitView();
    public static final ViewAction UNAVAILABLE = new Unavailable();

    /**
     * Walks the four singletons and returns the first whose name matches exactly, case included;
     * an unknown or null string yields null.
     */
    public static ViewAction fromString(final String viewValue) {
        for (ViewAction val : allValues()) {
            if(val.toString().equals(viewValue)) {
                return val;
            }
        }
        return null;
    }

    private static ViewAction[] allValues() {
        return new ViewAction[] { VIEW,
                                  SUBMIT_UPDATE,
                                  SUBMIT_VIEW,
                                  UNAVAILABLE };
    }

    public abstract String toString ();

    /**
     * Equality is by name, so two separate instances of the same subclass compare equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof ViewAction )) return false;
        final ViewAction that = (ViewAction)other;
        return this.toString().equals(that.toString());
    }

    /**
     * Only SUBMIT_UPDATE and SUBMIT_VIEW implement Submittable among the constants here.
     */
    public boolean isSubmittable() {
        return this instanceof Submittable;
    }

    /////////////////////// INNER INTERFACES  ////////////////////////

    public interface Submittable {
    }
}
