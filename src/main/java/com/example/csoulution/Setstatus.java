package com.example.csoulution;

/** The server's answer to a check or a change: a status code, a message and a site's name. */
public class Setstatus {
    private String status;
    private String message;
    private String sitename;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getSitename() {
        return sitename;
    }
}
