/*
 * Deprecated listener that receives a raw HTTP response body as a string.
 */
package com.rendaro.nethospital.net;

@Deprecated
public interface HttpParseListener {
	@Deprecated
	void onParseHttpResponse(String responseString);
}
