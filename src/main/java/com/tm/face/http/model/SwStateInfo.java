/*
 * sw_state equal to "1" shows LoginActivity's test-login entry.
 */
package com.tm.face.http.model;

public class SwStateInfo {
    private String sw_state;

    public String getSw_state() {
        return sw_state;
    }
}
