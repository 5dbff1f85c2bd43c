/*
 * Holds the settings used to set up the SDK: credentials, environment, device type, nav bar
 * options and logging. Every constructor chains to the nine-argument one, which overwrites a
 * default only when its argument is non-empty or true. Passing "" or false therefore keeps the
 * default; for example, an empty environment stays Production_Env, "prod". No constructor sets
 * nativeConnectLink or clientUserInfo, so they keep "" and an empty PAMExternalClientUserInfo.
 */
package com.milaren.aar;

import android.text.TextUtils;

public class PAMConfigurations
{
    /**
     * Environment names come in staging and production pairs. The generic pair at the end is what
     * environmentType_R defaults to.
     */
    public static final String Timhortons_Stage_Env = "timhortons_stag";
    public static final String Timhortons_Production_Env = "timhortons_prod";

    public static final String Onshift_Stage_Env = "onshift_stag";
    public static final String Onshift_Production_Env = "onshift_prod";

    public static final String Storeforce_Stage_Env = "storeforce_stag";
    public static final String Storeforce_Production_Env = "storeforce_prod";

    public static final String Paycor_Stage_Env = "paycor_stag";
    public static final String Paycor_Production_Env = "paycor_prod";

    public static final String Staging_Env = "stag";
    public static final String Production_Env = "prod";

    /**
     * The fields are package-private, so other classes in com.milaren.aar can read and change them
     * directly.
     */
    String apiKey_R = "";
    String environmentType_R = Production_Env;
    String clientID_R = "";
    String clientSecret_R = "";
    String deviceType_O = "mobile";
    String navBarTitle_O = "";
    boolean navBarShown_O = false;
    boolean navBarDarkTheme_O = false;
    boolean loggingEnabled_O = false;
    String nativeConnectLink = "";

    PAMExternalClientUserInfo clientUserInfo = new PAMExternalClientUserInfo();

    public PAMConfigurations(){}

    public PAMConfigurations(String apiKey_R, String environmentType_R, String clientID_R, String clientSecret_R, String deviceType_O, String navBarTitle_O, boolean navBarShown_O, boolean navBarDarkTheme_O, boolean loggingEnabled_O)
    {
        // TextUtils.isEmpty is also true for null, so a null argument keeps the default, just like
        // "".
        if(!TextUtils.isEmpty(apiKey_R))
            this.apiKey_R = apiKey_R;
        if(!TextUtils.isEmpty(environmentType_R))
            this.environmentType_R = environmentType_R;
        if(!TextUtils.isEmpty(clientID_R))
            this.clientID_R = clientID_R;
        if(!TextUtils.isEmpty(clientSecret_R))
            this.clientSecret_R = clientSecret_R;
        if(!TextUtils.isEmpty(deviceType_O))
            this.deviceType_O = deviceType_O;
        if(!TextUtils.isEmpty(navBarTitle_O))
            this.navBarTitle_O = navBarTitle_O;
        // The boolean defaults are all false, so copying only a true value ends up the same as
        // assigning the argument directly.
        if(navBarShown_O)
            this.navBarShown_O = navBarShown_O;
        if(navBarDarkTheme_O)
            this.navBarDarkTheme_O = navBarDarkTheme_O;
        if(loggingEnabled_O)
            this.loggingEnabled_O = loggingEnabled_O;
    }

    public PAMConfigurations(String environmentType_R, String clientID_R, String clientSecret_R, String navBarTitle_O, boolean navBarShown_O, boolean navBarDarkTheme_O, boolean loggingEnabled_O)
    {
        // Passes "" for apiKey and deviceType, which leaves the key empty and the device type at
        // "mobile".
        this("", environmentType_R, clientID_R, clientSecret_R, "", navBarTitle_O, navBarShown_O, navBarDarkTheme_O, loggingEnabled_O);
    }

    public PAMConfigurations(String environmentType_R, String clientID_R, String clientSecret_R, String navBarTitle_O, boolean navBarShown_O, boolean loggingEnabled_O)
    {
        // Same as the seven-argument form, with the dark theme forced off.
        this("", environmentType_R, clientID_R, clientSecret_R, "", navBarTitle_O, navBarShown_O, false, loggingEnabled_O);
    }
    public PAMConfigurations(String environmentType_R, String clientID_R, String clientSecret_R, boolean loggingEnabled_O)
    {
        this(environmentType_R, clientID_R, clientSecret_R, "", false, loggingEnabled_O);
    }
    public PAMConfigurations(String environmentType_R, String clientID_R, String clientSecret_R)
    {
        // Credentials only, with no nav bar title, the nav bar hidden and logging off.
        this(environmentType_R, clientID_R, clientSecret_R, "", false, false);
    }
    public PAMConfigurations(String navBarTitle_O, boolean navBarShown_O, boolean navBarDarkTheme_O, boolean loggingEnabled_O)
    {
        // Nav bar options only, so the environment stays "prod" and the key and credentials stay
        // empty.
        this("", "", "", "", "", navBarTitle_O, navBarShown_O, navBarDarkTheme_O, loggingEnabled_O);
    }
    public PAMConfigurations(String navBarTitle_O, boolean navBarShown_O, boolean loggingEnabled_O)
    {
        this("", "", "", "", "", navBarTitle_O, navBarShown_O, false, loggingEnabled_O);
    }
}
