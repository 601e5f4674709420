/*
 * Holds a single string constant used as an event source tag.
 */
package app.screens;

/**
 * Source tag of the login events a login fragment sends to its host.
 */
public final class LoginConstants {
    public static final String LOGIN_EVENT = "LOGIN_EVENT";
}
