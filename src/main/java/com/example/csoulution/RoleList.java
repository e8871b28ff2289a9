package com.example.csoulution;

/** A role of the user list; the form only keeps an empty list of them. */
public class RoleList {
}
