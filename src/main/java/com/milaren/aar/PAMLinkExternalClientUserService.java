/*
 * Sends a request to link an outside client user to a remote API and reports the outcome to a
 * delegate. sendRequest queues the work on the handler from PASystem.threadHandlerRQ.
 * sendRequestEX then picks the endpoint with getEndpointUrl, builds a JSON body from the
 * configuration and the client credentials, POSTs it, and reads the reply when the status is 2xx.
 * validateResponseFireEvent pulls the connect link and optional fields into responseInfo and calls
 * onWebServiceResponse, while the failure paths call onWebServiceError with a formatted error
 * object. The delegate must be set before the queued work runs, because each outcome calls it
 * without a null check.
 */
package com.milaren.aar;

import android.net.Uri;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/*
    The responsibility of this class is to communicate with the server by calling API and provide response to client
		- Calls LinkExternalClientUser endpoint of API
		- Parses and validates API response accordingly and fires callback event to client
 */

public class PAMLinkExternalClientUserService {

	private static final String LOG_TAG = "LinkExternalAPI";
	public static final String sessionExpiredMsg = "session expired. please try again";
	/**
	 * System property naming the scheme and host that replace the environment's endpoint.
	 */
	public static final String ENDPOINT_BASE_URL_PROPERTY = "pam.endpoint.baseUrl";

	/**
	 * Filled by validateResponseFireEvent through PASystem.addKeyValueInfo and handed to the
	 * delegate as a string on success.
	 */
	public JSONObject responseInfo = new JSONObject();
	/**
	 * Called directly from the request thread for every outcome, so an implementation that touches
	 * the UI has to post to the main thread itself, as PAMWebServiceControl does.
	 */
	public PAMWebServiceControl.PAMWebServiceControlInterface delegate;
	boolean loggingEnabled = false;
	private URL url;
	private HttpURLConnection urlConnection = null;
	private String request = "";
	private PASystem parentSystemInstance;

	/**
	 * The logging flag set here is replaced on each request by configs.loggingEnabled_O in
	 * sendRequestEX.
	 */
	PAMLinkExternalClientUserService(boolean loggingEnabled, PASystem systemInstance)
	{
		this.loggingEnabled = true;
		parentSystemInstance = systemInstance;
	}
	/**
	 * Returns at once, and the caller learns the result only through delegate.
	 */
	public void sendRequest(final PAMConfigurations configs)
	{
		parentSystemInstance.threadHandlerRQ().post(new Runnable() {
			@Override
			public void run()
			{
				sendRequestEX(configs);
			}
		});
	}
	/**
	 * The outer try reports failures before a connection exists, such as getEndpointUrl throwing
	 * on a null environment type. The inner try covers the HTTP exchange, and its finally
	 * disconnects even after an early return.
	 */
	private void sendRequestEX(PAMConfigurations configs)
	{
		try
		{
			PASystem.paLog(LOG_TAG, "sendLinkExternalClientUserRequest - IN");
			loggingEnabled = configs.loggingEnabled_O;
			String endPointURL = getEndpointUrl(configs);
			// An unlisted environment type gives an empty string, so the request stops with
			// ValidationFailed before any connection opens.
			if(TextUtils.isEmpty(endPointURL))
			{
				PASystem.paLog(LOG_TAG, "sendLinkExternalClientUserRequest Err: Environment type not provided");
				JSONObject errObj = PASystem.formatAPIErrorMessage("ValidationFailed", "Environment type not provided");
				delegate.onWebServiceError(PACommands.LinkExternalClientUser, errObj.toString());
				return;
			}
			PASystem.paLog(LOG_TAG, "Endpoint URL: "+endPointURL);
			try
			{
				url = new URL(endPointURL);
				// openConnection does not yet touch the network, so the method, headers and flags
				// below must all be set before connect.
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");
				//Add custom headers here
				HashMap<String, String> clientCredentials = PASystem.getEndpointCredentials(configs);
				String clientId = clientCredentials.get("Client_Id");
				String clientSecret = clientCredentials.get("Client_Secret");
				// An empty id or secret ends the request here, and the finally block still
				// releases the connection opened above. A key absent from the map gives null,
				// which throws here and is reported as GeneralError.
				if(clientId.isEmpty() || clientSecret.isEmpty())
				{
					PASystem.paLog(LOG_TAG, "sendLinkExternalClientUserRequest Err: Client credentials are not valid");
					JSONObject errObj = PASystem.formatAPIErrorMessage("ValidationFailed", "Client credentials are not valid");
					delegate.onWebServiceError(PACommands.LinkExternalClientUser, errObj.toString());
					return;
				}
				// The credentials go both in these headers and in the JSON body below.
				urlConnection.setRequestProperty("Client_Id", clientId);
				urlConnection.setRequestProperty("Client_Secret", clientSecret);
				urlConnection.setRequestProperty("Accept", "application/json");
				urlConnection.setRequestProperty("Content-Type", "application/json"); // set header

				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				// 180000 ms is three minutes and covers connecting only. Reading the reply uses
				// the connection's default read timeout.
				urlConnection.setConnectTimeout(180000);
				urlConnection.connect();

				//Build request info
				JSONObject userInfoObj = new JSONObject();
				userInfoObj.put("ClientID", clientId);
				userInfoObj.put("ClientSecret", clientSecret);
				userInfoObj.put("DeviceType", configs.deviceType_O);
				// With org.json, putting a null value removes the key, so a null required field is
				// left out of the body instead of being sent as null.
				userInfoObj.put("UniqueUserID", configs.clientUserInfo.uniqueUserID_R);
				userInfoObj.put("EmployerID", configs.clientUserInfo.employerID_R);
				//Optional information check
				if(!configs.clientUserInfo.firstName_O.isEmpty())
					userInfoObj.put("FirstName", configs.clientUserInfo.firstName_O);
				if(!configs.clientUserInfo.lastName_O.isEmpty())
					userInfoObj.put("LastName", configs.clientUserInfo.lastName_O);
				if(!configs.clientUserInfo.email_O.isEmpty())
					userInfoObj.put("Email", configs.clientUserInfo.email_O);
				if(!configs.clientUserInfo.phoneNumber_O.isEmpty())
					userInfoObj.put("PhoneNumber", configs.clientUserInfo.phoneNumber_O);
				if(!configs.clientUserInfo.employeeID_O.isEmpty())
					userInfoObj.put("EmployeeID", configs.clientUserInfo.employeeID_O);
				if(!configs.clientUserInfo.userType_O.isEmpty()) {
					// UserType is sent as an object that pairs the numeric ID from
					// getUserAccountTypeID with the type text, for example {"ID": id, "Type":
					// userType_O}.
					int id = PASystem.getUserAccountTypeID(configs.clientUserInfo.userType_O);
					JSONObject accountTypeObj = new JSONObject();
					accountTypeObj.put("ID", id);
					accountTypeObj.put("Type", configs.clientUserInfo.userType_O);
					userInfoObj.put("UserType", accountTypeObj);
				}
				request = userInfoObj.toString();
				//Mask the client secret before logging the request
				JSONObject logObj = new JSONObject(request);
				logObj.put("ClientSecret", "***");
				PASystem.paLog(LOG_TAG, "sendRequest API server RQ: "+logObj.toString());
				OutputStream outputStream = urlConnection.getOutputStream();
				// getBytes uses the platform default charset, which is UTF-8 on Android.
				outputStream.write(request.getBytes());
				outputStream.flush();
				outputStream.close();

				// getResponseCode blocks until the status line arrives.
				int responseCode	= urlConnection.getResponseCode();
				PASystem.paLog("RESPONSE CODE", "code "+responseCode);
				String responseMessage	= urlConnection.getResponseMessage();
				PASystem.paLog("RESPONSE msg", "code "+responseMessage);
				// Any status from 200 through 299, for example 201, counts as success. Every other
				// status skips reading the body and goes to the error branch.
				if (responseCode >= HttpURLConnection.HTTP_OK && responseCode <= 299)
				{		// 200 to 299 is success
					InputStream responseStream = urlConnection.getInputStream();
					InputStreamReader responseReader = new InputStreamReader(responseStream);
					int nextChar;
					String serverResponse = "";
					// Reads one char at a time until end of stream (-1), using the reader's
					// default charset.
					while ((nextChar=responseReader.read()) != -1) {
						serverResponse += (char) nextChar;
					}
					responseReader.close();

					PASystem.paLog(LOG_TAG, "sendRequest API server response: "+serverResponse);
					validateResponseFireEvent(serverResponse);
				}
				else
				{
					// For example, a 404 is reported with the code "404" and the server's reason
					// phrase, which may be null.
					JSONObject errObj = PASystem.formatAPIErrorMessage(String.valueOf(responseCode), responseMessage);
					delegate.onWebServiceError(PACommands.LinkExternalClientUser, errObj.toString());
				}
			}
			catch (Exception e)
			{
				PASystem.paLog(LOG_TAG, "sendRequest - Exception: "+e.getMessage());
				JSONObject errObj = PASystem.formatAPIErrorMessage("GeneralError", "sendLinkExternalClientUserRequest Exception: "+e.getMessage());
				delegate.onWebServiceError(PACommands.LinkExternalClientUser, errObj.toString());
			}
			finally {
				if (urlConnection != null)
					urlConnection.disconnect();
			}
		}
		catch (Exception e)
		{
			PASystem.paLog(LOG_TAG, "sendRequest - Exception: "+e.getMessage());
			JSONObject errObj = PASystem.formatAPIErrorMessage("GeneralError", "sendLinkExternalClientUserRequest Exception: "+e.getMessage());
			delegate.onWebServiceError(PACommands.LinkExternalClientUser, errObj.toString());
		}

	}
	/**
	 * Succeeds only when the body parses as a JSON object with a non-empty ConnectLink. In that
	 * case it adds connectLink, then balance and status if present, then nativeConnectLink from
	 * getNativeAppUrl, then responseStatus PASS and the raw serverResponse.
	 */
	private void validateResponseFireEvent(String response)
	{
		try{
			if(PASystem.isValidJson(response))
			{
				JSONObject serverResponse = PASystem.getJsonObjectFromString(response);
				if(serverResponse!=null)
				{
					String connectDeepLink = PASystem.getStringFromJSONObject(serverResponse, "ConnectLink");
					// A parsed object without a link is reported with responseStatus FAIL and the
					// code EmptyLink, and the server object is attached for inspection.
					if(TextUtils.isEmpty(connectDeepLink))
					{
						JSONObject errObj = new JSONObject();
						errObj = PASystem.addKeyValueInfo(errObj, "responseStatus", "FAIL");
						errObj = PASystem.addKeyValueInfo(errObj, "apiErrorCode", "EmptyLink");
						errObj = PASystem.addKeyValueInfo(errObj, "apiErrorString", "Empty connect link sent in api response");
						errObj = PASystem.addKeyValueInfo(errObj, "serverResponse", serverResponse);
						delegate.onWebServiceError(PACommands.LinkExternalClientUser, errObj.toString());
						return;
					}
					responseInfo = PASystem.addKeyValueInfo(responseInfo, "connectLink", connectDeepLink);
					String balance = PASystem.getStringFromJSONObject(serverResponse, "Balance");
					if(!TextUtils.isEmpty(balance))
						responseInfo = PASystem.addKeyValueInfo(responseInfo, "balance", balance);
					String status = PASystem.getStringFromJSONObject(serverResponse, "Status");
					if(!TextUtils.isEmpty(status))
						responseInfo = PASystem.addKeyValueInfo(responseInfo, "status", status);
					String nativeConnectLink = PASystem.getNativeAppUrl(connectDeepLink);
					if(!TextUtils.isEmpty(nativeConnectLink))
						responseInfo = PASystem.addKeyValueInfo(responseInfo, "nativeConnectLink", nativeConnectLink);
					// PAMWebServiceControl checks this PASS value to decide whether to start
					// session monitoring.
					responseInfo = PASystem.addKeyValueInfo(responseInfo, "responseStatus", "PASS");
					//End - Parse reponse
					responseInfo = PASystem.addKeyValueInfo(responseInfo, "serverResponse", serverResponse);
					delegate.onWebServiceResponse(PACommands.LinkExternalClientUser, responseInfo.toString());
					return;
				}
			}
			// Reached when isValidJson rejects the body and also when parsing returns null.
			JSONObject errObj = PASystem.formatAPIErrorMessage("ValidationFailed", "Not valid json response message");
			delegate.onWebServiceError(PACommands.LinkExternalClientUser, errObj.toString());
		}
		catch(Exception e)
		{
			PASystem.paLog(LOG_TAG, "validateResponseFireEvent - Exception: "+e.getMessage());
			JSONObject errObj = PASystem.formatAPIErrorMessage("GeneralError", "validateResponseFireEvent Exception: "+e.getMessage());
			delegate.onWebServiceError(PACommands.LinkExternalClientUser, errObj.toString());
		}
	}
	/**
	 * A null environmentType throws in the switch, and an unlisted one returns "". "prod" and
	 * "paycor_prod" share an endpoint, as do "stag" and "paycor_stag", and the other partners share
	 * the partner endpoint of their stage.
	 */
	private static String getEndpointUrl(final PAMConfigurations configs)
	{
		String endPointURL_LinkExternalClientUser = "";
		switch (configs.environmentType_R)
		{
			case PAMConfigurations.Onshift_Production_Env:
			case PAMConfigurations.Timhortons_Production_Env:
			case PAMConfigurations.Storeforce_Production_Env:
				endPointURL_LinkExternalClientUser = "https://partner-api-prod.example/api/External/LinkExternalClientUser";
				break;
			case PAMConfigurations.Onshift_Stage_Env:
			case PAMConfigurations.Timhortons_Stage_Env:
			case PAMConfigurations.Storeforce_Stage_Env:
				endPointURL_LinkExternalClientUser = "https://partner-api-stag.example/api/External/LinkExternalClientUser";
				break;
			case PAMConfigurations.Production_Env:
			case PAMConfigurations.Paycor_Production_Env:
				endPointURL_LinkExternalClientUser = "https://api-prod.example/api/External/LinkExternalClientUser";
				break;
			case PAMConfigurations.Staging_Env:
			case PAMConfigurations.Paycor_Stage_Env:
				endPointURL_LinkExternalClientUser = "https://api-stag.example/api/External/LinkExternalClientUser";
				break;
		}
		// When set, the setting replaces the chosen endpoint's scheme and host, for example with
		// http://127.0.0.1:<port>.
		String baseUrl = System.getProperty(ENDPOINT_BASE_URL_PROPERTY);
		if(!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(endPointURL_LinkExternalClientUser))
			endPointURL_LinkExternalClientUser = baseUrl + Uri.parse(endPointURL_LinkExternalClientUser).getPath();
		return endPointURL_LinkExternalClientUser;
	}
}
