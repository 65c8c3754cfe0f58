/*
 * Holds a status string and a url string parsed from a server reply.
 */
package com.tm.face.http.model;

public class ChangeFaceSuccess {
    private String status;
    private String url;

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
}
