package com.example.csoulution;

/** A location of the user list; the form only keeps an empty list of them. */
public class Locationlist {
}
