package com.example.csoulution;

/** A user of a site, as listed by the server. */
public class UserLIst {
    private int userid;
    private String username;
    private String usermobile;
    private String userrole;

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getUsermobile() {
        return usermobile;
    }

    public String getUserrole() {
        return userrole;
    }
}
