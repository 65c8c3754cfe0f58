/*
 * The login reply. LoginActivity saves uid and sends it as the "uid" header.
 */
package com.tm.face.http.model;

public class CreateApp {
    private String uid;
    private String id;

    public String getUid() {
        return uid;
    }

    public String getId() {
        return id;
    }
}
