/*
 * Holds two public string constants for use as fixed key names.
 */
package pl.renmenia.rmgastromobile;

public class QuickstartPreferences {
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
