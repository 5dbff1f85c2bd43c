/*
 * Callbacks a host app implements to receive web-service results and device-session outcomes as
 * strings.
 */
package com.milaren.aar;

public interface PAMPluginsListener
{
	void onWebServiceResponse(String requestCommand, String response);
	void onWebServiceFailedWithError(String requestCommand, String error);
	void onDeviceSessionFinished(String result);
	void onDeviceSessionFailedWithError(String error);
}
