package com.c.a.c.b;

/** Stand-in for the HttpRequest of the obfuscated xUtils-like HTTP client (not served): its methods. */
public class b_2 {

    /** The HTTP method. */
    public enum a_2 {
        GET, POST
    }
}
