/*
 * Routes each request by command to the service that performs it and relays the results to its own
 * delegate on the main thread. Each LinkExternalClientUser request installs a new delegate on the
 * shared service, sets sessionExpired, and then sends. A reply whose responseStatus is PASS clears
 * sessionExpired and starts the session timer. After that, the timer callbacks set sessionExpired
 * to false when monitoring starts and to true when the timer expires. Error messages pass through
 * unchanged.
 */
package com.milaren.aar;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/*
    This class is responsible to control the behavior of API call to the server
		- Based on the request then it calls that endpoint and provide callback information
		- Also manages session timer based on API call response and manage session expired status
 */

public class PAMWebServiceControl {


	public PAMWebServiceControlInterface delegate;
	/**
	 * True from the moment a request is sent until a PASS reply arrives or the timer starts, and
	 * true again once the timer expires.
	 */
	boolean sessionExpired = false;
	JSONObject responseInfo = new JSONObject();
	private static final String LOG_TAG = "PAMWebService";

	private PAMLinkExternalClientUserService linkExternalClientServiceController;
	private PAMSessionTimerControl sessionTimerController;
	private boolean loggingEnabled = false;
	private PASystem parentSystemInstance;
	
	PAMWebServiceControl(boolean loggingEnable, PASystem systemInstance)
	{
		loggingEnabled = loggingEnable;
		parentSystemInstance = systemInstance;
		linkExternalClientServiceController = new PAMLinkExternalClientUserService(loggingEnable, systemInstance);
		sessionTimerController = new PAMSessionTimerControl();
		sessionTimerController.delegate = this.onPAMSessionTimerControlCallback();
	}
	public void sendRequestToServer(PACommands requestType, final PAMConfigurations configs)
	{
		try
		{
			// Only LinkExternalClientUser is handled. Any other command is just logged, and the
			// delegate receives no callback.
			switch (requestType)
			{
				case LinkExternalClientUser:
					sendLinkExternalClientUserRequest(configs);
					break;
				default:
					PASystem.paLog(LOG_TAG, "sendRequestToServer Err- Not valid webservice type");
					break;
			}
		}
		catch (Exception e)
		{
			PASystem.paLog(LOG_TAG, "sendRequestToServer - Exception: "+e.getMessage());
		}
	}
	private void sendLinkExternalClientUserRequest(final PAMConfigurations configs)
	{
		try
		{
			// Replaced on every request. If a second request starts before the first replies, the
			// first reply arrives through the new object, and both forward to the same delegate.
			linkExternalClientServiceController.delegate = new PAMWebServiceControlInterface()
			{
				@Override
				public void onWebServiceResponse(final PACommands serviceType, final String message)
				{
					// The service calls back on its request thread, so the work is posted to the
					// main looper before the outer delegate is called.
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run() {
							if(PASystem.isValidJson(message)) {
								JSONObject responseObj = PASystem.getJsonObjectFromString(message);
								if(responseObj != null) {
									// responseInfo is replaced only when the message parses;
									// otherwise the message is reported as an error.
									responseInfo = responseObj;
									String responseStatus = PASystem.getStringFromJSONObject(responseInfo, "responseStatus");
									// Only a PASS reply starts monitoring. Any other status is
									// still forwarded as a response without touching the timer.
									if(responseStatus.equals("PASS")) {
										sessionExpired = false;
										sessionTimerController.startSessionMonitoring();
									}
									delegate.onWebServiceResponse(serviceType, responseInfo.toString());
									return;
								}
							}
							delegate.onWebServiceError(serviceType, PASystem.formatAPIErrorMessage("ValidationFailed", "Not valid json response message").toString());
						}
					});
				}

				@Override
				public void onWebServiceError(final PACommands serviceType, final String message)
				{
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							delegate.onWebServiceError(serviceType, message);
						}
					});
				}
			};
			// Set before sending, so the session reads as expired until a PASS reply or the timer
			// start clears it.
			sessionExpired = true;
			linkExternalClientServiceController.sendRequest(configs);
		}
		catch (Exception e)
		{
			PASystem.paLog(LOG_TAG, "sendLinkExternalClientUserRequest - Exception: "+e.getMessage());
			delegate.onWebServiceError(PACommands.LinkExternalClientUser, PASystem.formatAPIErrorMessage("GeneralError", "sendLinkExternalClientUserRequest Exception: "+e.getMessage()).toString());
		}
	}

	/**
	 * The start callback runs on the main thread because startSessionMonitoring posts it there,
	 * while the expiry callback runs on the Timer's own thread.
	 */
	PAMSessionTimerControl.PAMSessionTimerControlInterface onPAMSessionTimerControlCallback(){
		return new PAMSessionTimerControl.PAMSessionTimerControlInterface()
		{
			@Override
			public void onSessionTimerDidStartMonitoring() {
				PASystem.paLog(LOG_TAG, "PAMWebserviceControl - onSessionTimerDidStartMonitoring Event Rcvd!");
				sessionExpired = false;
			}
			@Override
			public void onSessionTimerDidExpire() {
				PASystem.paLog(LOG_TAG, "PAMWebserviceControl - onSessionTimerDidExpire Event Rcvd!");
				sessionExpired = true;
			}
		};
	}
	public interface PAMWebServiceControlInterface
	{
		void onWebServiceResponse(PACommands serviceType, String message);
		void onWebServiceError(PACommands serviceType, String error);
	}
}
