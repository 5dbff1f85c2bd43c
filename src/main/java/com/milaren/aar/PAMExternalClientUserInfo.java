/*
 * Carries the external client's user identity, with an employer ID and a unique user ID plus
 * optional contact details, read either from arguments or from a JSON object.
 * clientUserInfoFromJson gives null unless both IDs are present.
 */
package com.milaren.aar;

import android.text.TextUtils;

import org.json.JSONObject;

public class PAMExternalClientUserInfo
{
    String employerID_R = "";
    String uniqueUserID_R = "";
    String employeeID_O = "";
    String firstName_O = "";
    String lastName_O = "";
    String phoneNumber_O = "";
    String email_O = "";
    String userType_O = "";

    public PAMExternalClientUserInfo(){}

    /**
     * Copies every argument as given, null included, except the user type, which keeps "" when an
     * empty string is passed. The user type must not be null, because isEmpty is called on it.
     */
    public PAMExternalClientUserInfo(String employerID_R, String uniqueUserID_R, String employeeID_O, String firstName_O, String lastName_O, String phoneNumber_O, String email_O, String userType_O) {
        this.employerID_R = employerID_R;
        this.uniqueUserID_R = uniqueUserID_R;
        this.employeeID_O = employeeID_O;
        this.firstName_O = firstName_O;
        this.lastName_O = lastName_O;
        this.phoneNumber_O = phoneNumber_O;
        this.email_O = email_O;
        if(!userType_O.isEmpty())
            this.userType_O = userType_O;
    }

    public static PAMExternalClientUserInfo clientUserInfoFromJson(JSONObject obj)
    {
        String paEmployerID = PASystem.getStringFromJSONObject(obj, "employerID");
        String paUniqueUserID = PASystem.getStringFromJSONObject(obj, "uniqueUserID");
        // Missing or empty IDs produce null instead of a partly filled object, so callers must
        // check the result. The optional fields are passed on as getStringFromJSONObject returns
        // them.
        if(TextUtils.isEmpty(paEmployerID) || TextUtils.isEmpty(paUniqueUserID))
            return null;

        String paEmployeeID = PASystem.getStringFromJSONObject(obj, "employeeID");
        String paFirstName = PASystem.getStringFromJSONObject(obj, "firstName");
        String paLastName = PASystem.getStringFromJSONObject(obj, "lastName");
        String paPhoneNumber = PASystem.getStringFromJSONObject(obj, "phoneNumber");
        String paEmail = PASystem.getStringFromJSONObject(obj, "email");
        String paUserType = PASystem.getStringFromJSONObject(obj, "userType");


        return new PAMExternalClientUserInfo(paEmployerID, paUniqueUserID, paEmployeeID, paFirstName, paLastName, paPhoneNumber, paEmail, paUserType);
    }
}
