/*
 * Abstract Parcelable base type for authentication data; it declares no members of its own.
 */
package com.rendaro.avsdk.data;

import android.os.Parcelable;

public abstract class AuthInfo implements Parcelable {
}
