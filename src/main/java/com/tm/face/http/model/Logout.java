/*
 * Holds the single logout_text field parsed from a server reply.
 */
package com.tm.face.http.model;

public class Logout {
    private String logout_text;

    public String getLogout_text() {
        return logout_text;
    }
}
