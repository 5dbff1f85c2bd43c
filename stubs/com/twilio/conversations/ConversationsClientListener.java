// Replacement for a Twilio Conversations SDK type (not served by the registry), holding only what the
// host app's wrappers implement or name.
package com.twilio.conversations;

import com.twilio.util.ErrorInfo;

public interface ConversationsClientListener {
    void onAddedToConversationNotification(String conversationSid);

    void onClientSynchronization(ConversationsClient.SynchronizationStatus status);

    void onConnectionStateChange(ConversationsClient.ConnectionState state);

    void onConversationAdded(Conversation conversation);

    void onConversationDeleted(Conversation conversation);

    void onConversationSynchronizationChange(Conversation conversation);

    void onConversationUpdated(Conversation conversation, Conversation.UpdateReason reason);

    void onError(ErrorInfo errorInfo);

    void onNewMessageNotification(String conversationSid, String messageSid, long messageIndex);

    void onNotificationFailed(ErrorInfo errorInfo);

    void onNotificationSubscribed();

    void onRemovedFromConversationNotification(String conversationSid);

    void onTokenAboutToExpire();

    void onTokenExpired();

    void onUserSubscribed(User user);

    void onUserUnsubscribed(User user);

    void onUserUpdated(User user, User.UpdateReason reason);
}
