package com.hpplay.callback;

/** Stand-in for the casting SDK's install dialog type (not served); only its type is used. */
public interface InstallDialog {
}
