// Replacement for a Twilio Conversations SDK type (not served by the registry), holding only what the
// host app's wrappers implement or name.
package com.twilio.conversations;

public class Participant {
    public enum UpdateReason {
    }
}
