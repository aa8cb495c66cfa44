package cn.sharesdk.system.text;

/** Stand-in for ShareSDK's SMS platform (not served): its name. */
public class ShortMessage {

    public static final String NAME = "ShortMessage";
}
