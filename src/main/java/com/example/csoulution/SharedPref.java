package com.example.csoulution;

import android.content.Context;

/** The login's shared preferences, which the login screen writes: "loginpref", key "userid". */
public class SharedPref {
    private final Context context;

    private SharedPref(Context context) {
        this.context = context;
    }

    public static SharedPref getInstance(Context context) {
        return new SharedPref(context.getApplicationContext());
    }

    public String LoggedInUserId() {
        return context.getSharedPreferences("loginpref", Context.MODE_PRIVATE).getString("userid", null);
    }
}
