package com.rendaro.nethospital.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app's start on this machine: Robolectric is its host, and Robolectric opens a sandbox only
 * under a JUnit runner, so main() hands LaunchActivity (not a test: surefire skips the name) to
 * JUnitCore. mvn -q test-compile exec:exec@start [-Dstart.activity=FQCN] [-Dstart.png=/abs/x.png] [-Dstart.login=MOBILE]
 */
public final class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchActivity.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
