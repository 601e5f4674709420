/*
 * Builds four print option names from the text of four ViewAction constants, so each name always
 * equals that constant's toString value.
 */
package app.printoptions;

import capability.ViewAction;

/**
 * Option names taken from the {@link ViewAction} constants.
 */
public final class PrintOptionNames {

    public static final String sizeName = ViewAction.VIEW.toString();
    public static final String typeName = ViewAction.SUBMIT_UPDATE.toString();
    public static final String sourceName = ViewAction.SUBMIT_VIEW.toString();
    public static final String sidesName = ViewAction.UNAVAILABLE.toString();

}
