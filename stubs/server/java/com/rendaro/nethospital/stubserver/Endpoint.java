package com.rendaro.nethospital.stubserver;

import com.google.gson.JsonElement;

/**
 * One endpoint of the server stand-in: returns the envelope's data (null stands for {}), or throws
 * ApiFailure for a failure envelope.
 */
public interface Endpoint {
    JsonElement handle(ApiCall call) throws ApiFailure;
}
