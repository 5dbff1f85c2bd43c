// Replacement for a Twilio Conversations SDK type (not served by the registry), holding only what the
// host app's wrappers implement or name.
package com.twilio.conversations;

public interface ConversationListener {
    void onMessageAdded(Message message);

    void onMessageDeleted(Message message);

    void onMessageUpdated(Message message, Message.UpdateReason reason);

    void onParticipantAdded(Participant participant);

    void onParticipantDeleted(Participant participant);

    void onParticipantUpdated(Participant participant, Participant.UpdateReason reason);

    void onSynchronizationChanged(Conversation conversation);

    void onTypingEnded(Conversation conversation, Participant participant);

    void onTypingStarted(Conversation conversation, Participant participant);
}
