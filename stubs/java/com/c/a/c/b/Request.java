package com.c.a.c.b;

/** Stand-in for the Request of the readable-named xUtils-like HTTP client (not served): its methods. */
public class Request {

    public enum Method {
        GET, POST
    }
}
