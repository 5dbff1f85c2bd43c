/*
 * Forwards each event of the Twilio Conversations client listener interface to a managed (.NET)
 * object on the Mono runtime. A static block registers the class and its native method bindings
 * with the runtime before any instance exists. The constructor then creates the managed peer. Each
 * public override passes its arguments unchanged to a matching private native method whose body
 * runs on the managed side. The refList field keeps Java objects referenced on behalf of that peer
 * until the runtime clears them.
 */
package lorlanex;

public class ConversationsClientListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.twilio.conversations.ConversationsClientListener
{
	/**
	 * Each newline-terminated entry pairs a native method name and its JNI signature with a
	 * managed handler getter and the managed type that supplies it. The runtime binds the native
	 * methods below from these entries, so an entry and its native declaration have to agree in
	 * name and signature.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onAddedToConversationNotification:(Ljava/lang/String;)V:GetOnAddedToConversationNotification_Ljava_lang_String_Handler:Twilio.Conversations.IConversationsClientListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onClientSynchronization:(Lcom/twilio/conversations/ConversationsClient$SynchronizationStatus;)V:GetOnClientSynchronization_Lcom_twilio_conversations_ConversationsClient_SynchronizationStatus_Handler:Twilio.Conversations.IConversationsClientListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onConnectionStateChange:(Lcom/twilio/conversations/ConversationsClient$ConnectionState;)V:GetOnConnectionStateChange_Lcom_twilio_conversations_ConversationsClient_ConnectionState_Handler:Twilio.Conversations.IConversationsClientListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onConversationAdded:(Lcom/twilio/conversations/Conversation;)V:GetOnConversationAdded_Lcom_twilio_conversations_Conversation_Handler:Twilio.Conversations.IConversationsClientListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onConversationDeleted:(Lcom/twilio/conversations/Conversation;)V:GetOnConversationDeleted_Lcom_twilio_conversations_Conversation_Handler:Twilio.Conversations.IConversationsClientListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onConversationSynchronizationChange:(Lcom/twilio/conversations/Conversation;)V:GetOnConversationSynchronizationChange_Lcom_twilio_conversations_Conversation_Handler:Twilio.Conversations.IConversationsClientListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onConversationUpdated:(Lcom/twilio/conversations/Conversation;Lcom/twilio/conversations/Conversation$UpdateReason;)V:GetOnConversationUpdated_Lcom_twilio_conversations_Conversation_Lcom_twilio_conversations_Conversation_UpdateReason_Handler:Twilio.Conversations.IConversationsClientListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onError:(Lcom/twilio/util/ErrorInfo;)V:GetOnError_Lcom_twilio_util_ErrorInfo_Handler:Twilio.Conversations.IConversationsClientListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onNewMessageNotification:(Ljava/lang/String;Ljava/lang/String;J)V:GetOnNewMessageNotification_Ljava_lang_String_Ljava_lang_String_JHandler:Twilio.Conversations.IConversationsClientListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onNotificationFailed:(Lcom/twilio/util/ErrorInfo;)V:GetOnNotificationFailed_Lcom_twilio_util_ErrorInfo_Handler:Twilio.Conversations.IConversationsClientListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onNotificationSubscribed:()V:GetOnNotificationSubscribedHandler:Twilio.Conversations.IConversationsClientListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onRemovedFromConversationNotification:(Ljava/lang/String;)V:GetOnRemovedFromConversationNotification_Ljava_lang_String_Handler:Twilio.Conversations.IConversationsClientListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onTokenAboutToExpire:()V:GetOnTokenAboutToExpireHandler:Twilio.Conversations.IConversationsClientListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onTokenExpired:()V:GetOnTokenExpiredHandler:Twilio.Conversations.IConversationsClientListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onUserSubscribed:(Lcom/twilio/conversations/User;)V:GetOnUserSubscribed_Lcom_twilio_conversations_User_Handler:Twilio.Conversations.IConversationsClientListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onUserUnsubscribed:(Lcom/twilio/conversations/User;)V:GetOnUserUnsubscribed_Lcom_twilio_conversations_User_Handler:Twilio.Conversations.IConversationsClientListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onUserUpdated:(Lcom/twilio/conversations/User;Lcom/twilio/conversations/User$UpdateReason;)V:GetOnUserUpdated_Lcom_twilio_conversations_User_Lcom_twilio_conversations_User_UpdateReason_Handler:Twilio.Conversations.IConversationsClientListenerInvoker, Twilio.Conversations.Droid\n";
		// This runs once, when the class is initialized, so the bindings exist before any
		// constructor or callback can run. The first string names the managed type this class
		// represents.
		mono.android.Runtime.register ("PaycorMobile.Droid.Listeners.ConversationsClientListener, PaycorMobile.Modules.Chat", ConversationsClientListener.class, __md_methods);
	}


	public ConversationsClientListener ()
	{
		super ();
		// Activation runs only when the runtime class is exactly this one; for an instance of a
		// subclass, this constructor does not create the managed peer.
		if (getClass () == ConversationsClientListener.class)
			mono.android.TypeManager.Activate ("PaycorMobile.Droid.Listeners.ConversationsClientListener, PaycorMobile.Modules.Chat", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onAddedToConversationNotification (java.lang.String conversationSid)
	{
		// This override and every one below do no work in Java: the call and its arguments go
		// straight to the native binding, so a null argument reaches the managed handler as it is.
		n_onAddedToConversationNotification (conversationSid);
	}

	/**
	 * A native method has no Java body; the static registration links it to the managed handler
	 * named in its entry.
	 */
	private native void n_onAddedToConversationNotification (java.lang.String conversationSid);


	@Override
	public void onClientSynchronization (com.twilio.conversations.ConversationsClient.SynchronizationStatus status)
	{
		// The SDK's status enum value crosses over as an object reference, not as a number.
		n_onClientSynchronization (status);
	}

	private native void n_onClientSynchronization (com.twilio.conversations.ConversationsClient.SynchronizationStatus status);


	@Override
	public void onConnectionStateChange (com.twilio.conversations.ConversationsClient.ConnectionState state)
	{
		n_onConnectionStateChange (state);
	}

	private native void n_onConnectionStateChange (com.twilio.conversations.ConversationsClient.ConnectionState state);


	@Override
	public void onConversationAdded (com.twilio.conversations.Conversation conversation)
	{
		n_onConversationAdded (conversation);
	}

	private native void n_onConversationAdded (com.twilio.conversations.Conversation conversation);


	@Override
	public void onConversationDeleted (com.twilio.conversations.Conversation conversation)
	{
		n_onConversationDeleted (conversation);
	}

	private native void n_onConversationDeleted (com.twilio.conversations.Conversation conversation);


	@Override
	public void onConversationSynchronizationChange (com.twilio.conversations.Conversation conversation)
	{
		n_onConversationSynchronizationChange (conversation);
	}

	private native void n_onConversationSynchronizationChange (com.twilio.conversations.Conversation conversation);


	@Override
	public void onConversationUpdated (com.twilio.conversations.Conversation conversation, com.twilio.conversations.Conversation.UpdateReason reason)
	{
		// Both the conversation and the update reason are forwarded in one call, so the managed
		// handler gets them together.
		n_onConversationUpdated (conversation, reason);
	}

	private native void n_onConversationUpdated (com.twilio.conversations.Conversation conversation, com.twilio.conversations.Conversation.UpdateReason reason);


	@Override
	public void onError (com.twilio.util.ErrorInfo errorInfo)
	{
		n_onError (errorInfo);
	}

	private native void n_onError (com.twilio.util.ErrorInfo errorInfo);


	@Override
	public void onNewMessageNotification (java.lang.String conversationSid, java.lang.String messageSid, long messageIndex)
	{
		// messageIndex is a primitive long (J in the registered signature), so it crosses by
		// value, while the two Sid strings cross as references.
		n_onNewMessageNotification (conversationSid, messageSid, messageIndex);
	}

	private native void n_onNewMessageNotification (java.lang.String conversationSid, java.lang.String messageSid, long messageIndex);


	@Override
	public void onNotificationFailed (com.twilio.util.ErrorInfo errorInfo)
	{
		n_onNotificationFailed (errorInfo);
	}

	private native void n_onNotificationFailed (com.twilio.util.ErrorInfo errorInfo);


	@Override
	public void onNotificationSubscribed ()
	{
		n_onNotificationSubscribed ();
	}

	private native void n_onNotificationSubscribed ();


	@Override
	public void onRemovedFromConversationNotification (java.lang.String conversationSid)
	{
		n_onRemovedFromConversationNotification (conversationSid);
	}

	private native void n_onRemovedFromConversationNotification (java.lang.String conversationSid);


	@Override
	public void onTokenAboutToExpire ()
	{
		n_onTokenAboutToExpire ();
	}

	private native void n_onTokenAboutToExpire ();


	@Override
	public void onTokenExpired ()
	{
		n_onTokenExpired ();
	}

	private native void n_onTokenExpired ();


	@Override
	public void onUserSubscribed (com.twilio.conversations.User user)
	{
		n_onUserSubscribed (user);
	}

	private native void n_onUserSubscribed (com.twilio.conversations.User user);


	@Override
	public void onUserUnsubscribed (com.twilio.conversations.User user)
	{
		n_onUserUnsubscribed (user);
	}

	private native void n_onUserUnsubscribed (com.twilio.conversations.User user);


	@Override
	public void onUserUpdated (com.twilio.conversations.User user, com.twilio.conversations.User.UpdateReason reason)
	{
		// As with conversations, the user and the reason for the update arrive together in a
		// single native call.
		n_onUserUpdated (user, reason);
	}

	private native void n_onUserUpdated (com.twilio.conversations.User user, com.twilio.conversations.User.UpdateReason reason);

	/**
	 * Holds objects added through monodroidAddReference so they stay reachable while this peer
	 * holds them; it is created lazily, so an instance that never gets a reference has no list.
	 */
	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is built on the first add, not in the constructor.
		if (refList == null)
			refList = new java.util.ArrayList ();
		// ArrayList keeps duplicates and nulls, so each call adds an entry even for an object
		// already held; entries stay until monodroidClearReferences runs.
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Clearing empties the list but keeps it for reuse; when no list exists yet there is
		// nothing to release and the call does nothing.
		if (refList != null)
			refList.clear ();
	}
}
