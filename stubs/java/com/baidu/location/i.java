package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's client options (obfuscated name kept, not served). Only
 * the scan span matters to the stand-in client; the other options choose among sources it does
 * not have.
 */
public class i {

    int scanSpan;

    public void a(a_2 mode) {
    }

    public void a(String coorType) {
    }

    /** Milliseconds between fixes; below 1000 means one fix per start. */
    public void a(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void a(boolean value) {
    }

    public void b(boolean value) {
    }

    public void c(boolean value) {
    }

    public void d(boolean value) {
    }

    public void e(boolean value) {
    }

    public void f(boolean value) {
    }

    public void g(boolean value) {
    }

    public void h(boolean value) {
    }

    /** Location modes. */
    public enum a_2 {
        Hight_Accuracy
    }
}
