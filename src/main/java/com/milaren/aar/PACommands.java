/*
 * An enum of command identifiers in which each constant overrides toString to return a fixed
 * token. The token is what the constant stands for as text, while name() still gives the Java
 * constant name. Code that turns a token back into a constant therefore has to compare against
 * toString, because valueOf only accepts the constant names.
 */
package com.milaren.aar;

/**
 * Most tokens are the lowercase constant name, but several differ, so each must be matched exactly
 * as written here and not derived from the constant.
 */
enum PACommands {
    GetGPS{
        public String toString(){
            return "getgps";
        }
    },
    GetContacts{
        public String toString(){
            return "getcontacts";
        }
    },
    ScanDocument{
        public String toString(){
            return "scandocument";
        }
    },
    ScanCard{
        public String toString(){
            return "scancard";
        }
    },
    /**
     * The token is shortened to "savegcm" and is not the lowercased constant name.
     */
    SaveGCMToken{
        public String toString(){
            return "savegcm";
        }
    },
    GetAPPSetting{
        public String toString(){
            return "getappsetting";
        }
    },
    SendCurrentUserInfoToApp{
        public String toString(){
            return "sendcurrentuserinfotoapp";
        }
    },
    GetFCMNotificationData{
        public String toString(){
            return "getfcmnotificationdata";
        }
    },
    DeepLinkCall{
        public String toString(){
            return "deeplinkcall";
        }
    },
    ShowBrowser{
        public String toString(){
            return "showbrowser";
        }
    },
    /**
     * The token "openexternal" drops the "Link" that appears in the constant name.
     */
    OpenExternalLink{
        public String toString(){
            return "openexternal";
        }
    },
    /**
     * Unlike every other token, this one keeps mixed case, so a case-sensitive comparison must use
     * "SendNativeAppVersion" exactly.
     */
    SendNativeAppVersion{
        public String toString(){
            return "SendNativeAppVersion";
        }
    },
    SaveBase64File{
        public String toString(){
            return "savebase64file";
        }
    },
    TelCal {
        public String toString(){
            return "telcal";
        }
    },
    SocialSharing {
        public String toString(){
            return "socialsharing";
        }
    },
    PushWalletGetStatus {
        public String toString(){
            return "pushwalletgetstatus";
        }
    },
    OpenPlaid{
        public String toString(){
            return "openplaid";
        }
    },
    LinkExternalClientUser{
        public String toString(){
            return "linkexternalclientuser";
        }
    }
}
