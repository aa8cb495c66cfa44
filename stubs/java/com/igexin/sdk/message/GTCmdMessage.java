package com.igexin.sdk.message;

/** Stand-in for the Getui push SDK's GTCmdMessage (not served): a command receipt (type only). */
public class GTCmdMessage {
}
