/*
 * Callback that receives each parsed or synthesized server reply for one request.
 */
package com.rendaro.avsdk.net;

public interface OnParseHttpResponse {
    public void onParseHttpResponse(HttpRequestResponse httpRequestResponse);
}
