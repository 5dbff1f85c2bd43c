/*
 * Bridges Twilio Conversations client callbacks from Java into a managed .NET listener running on
 * Mono for Android. The static block first registers the class with the Mono runtime, passing the
 * table of native methods, and the constructor then activates a managed peer for the instance.
 * Each public listener method takes a callback from the Twilio client and passes its arguments
 * unchanged to a matching private native method, which the registration binds to a managed
 * handler. The reference list lets the managed side keep objects reachable through this Java
 * object.
 */
package mono.com.twilio.conversations;

public class ConversationsClientListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.twilio.conversations.ConversationsClientListener
{
	/**
	 * Each newline-terminated entry has four colon-separated parts: the native method name, its
	 * JNI signature, the name of the managed handler getter, and the managed invoker type with its
	 * assembly. For example, (Ljava/lang/String;Ljava/lang/String;J)V in the
	 * onNewMessageNotification entry means two String arguments and a long, returning void.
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
		// Runs once, when the class is initialized, which is before any instance exists to call a
		// native method, so every n_ method is bound to the managed type named in the first
		// argument by the time a callback arrives.
		mono.android.Runtime.register ("Twilio.Conversations.IConversationsClientListenerImplementor, Twilio.Conversations.Droid", ConversationsClientListenerImplementor.class, __md_methods);
	}

	public ConversationsClientListenerImplementor ()
	{
		super ();
		// Only an instance of exactly this class activates the managed peer here, using an empty
		// constructor signature and an empty argument array. A subclass fails this check, so this
		// constructor creates no peer for it.
		if (getClass () == ConversationsClientListenerImplementor.class)
			mono.android.TypeManager.Activate ("Twilio.Conversations.IConversationsClientListenerImplementor, Twilio.Conversations.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Every public callback follows the same pattern: it passes its arguments, null included,
	 * unchanged to the native counterpart and returns nothing. All handling therefore happens on
	 * the managed side, on whichever thread the Twilio client calls from.
	 */
	public void onAddedToConversationNotification (java.lang.String p0)
	{
		n_onAddedToConversationNotification (p0);
	}

	private native void n_onAddedToConversationNotification (java.lang.String p0);


	public void onClientSynchronization (com.twilio.conversations.ConversationsClient.SynchronizationStatus p0)
	{
		n_onClientSynchronization (p0);
	}

	private native void n_onClientSynchronization (com.twilio.conversations.ConversationsClient.SynchronizationStatus p0);


	public void onConnectionStateChange (com.twilio.conversations.ConversationsClient.ConnectionState p0)
	{
		n_onConnectionStateChange (p0);
	}

	private native void n_onConnectionStateChange (com.twilio.conversations.ConversationsClient.ConnectionState p0);


	public void onConversationAdded (com.twilio.conversations.Conversation p0)
	{
		n_onConversationAdded (p0);
	}

	private native void n_onConversationAdded (com.twilio.conversations.Conversation p0);


	public void onConversationDeleted (com.twilio.conversations.Conversation p0)
	{
		n_onConversationDeleted (p0);
	}

	private native void n_onConversationDeleted (com.twilio.conversations.Conversation p0);


	public void onConversationSynchronizationChange (com.twilio.conversations.Conversation p0)
	{
		n_onConversationSynchronizationChange (p0);
	}

	private native void n_onConversationSynchronizationChange (com.twilio.conversations.Conversation p0);


	/**
	 * The conversation and the reason are passed together in one call, matching the two-object
	 * signature for this entry in the table.
	 */
	public void onConversationUpdated (com.twilio.conversations.Conversation p0, com.twilio.conversations.Conversation.UpdateReason p1)
	{
		n_onConversationUpdated (p0, p1);
	}

	private native void n_onConversationUpdated (com.twilio.conversations.Conversation p0, com.twilio.conversations.Conversation.UpdateReason p1);


	/**
	 * This handler is bound through the client listener invoker. The status listener's onError has
	 * the same name and signature but reaches a different managed handler.
	 */
	public void onError (com.twilio.util.ErrorInfo p0)
	{
		n_onError (p0);
	}

	private native void n_onError (com.twilio.util.ErrorInfo p0);


	/**
	 * The long travels as a primitive, shown by the J in its signature entry, so it is not boxed
	 * on the way to the managed side.
	 */
	public void onNewMessageNotification (java.lang.String p0, java.lang.String p1, long p2)
	{
		n_onNewMessageNotification (p0, p1, p2);
	}

	private native void n_onNewMessageNotification (java.lang.String p0, java.lang.String p1, long p2);


	public void onNotificationFailed (com.twilio.util.ErrorInfo p0)
	{
		n_onNotificationFailed (p0);
	}

	private native void n_onNotificationFailed (com.twilio.util.ErrorInfo p0);


	/**
	 * Callbacks with no arguments correspond to the ()V signature entries in the table.
	 */
	public void onNotificationSubscribed ()
	{
		n_onNotificationSubscribed ();
	}

	private native void n_onNotificationSubscribed ();


	public void onRemovedFromConversationNotification (java.lang.String p0)
	{
		n_onRemovedFromConversationNotification (p0);
	}

	private native void n_onRemovedFromConversationNotification (java.lang.String p0);


	public void onTokenAboutToExpire ()
	{
		n_onTokenAboutToExpire ();
	}

	private native void n_onTokenAboutToExpire ();


	public void onTokenExpired ()
	{
		n_onTokenExpired ();
	}

	private native void n_onTokenExpired ();


	public void onUserSubscribed (com.twilio.conversations.User p0)
	{
		n_onUserSubscribed (p0);
	}

	private native void n_onUserSubscribed (com.twilio.conversations.User p0);


	public void onUserUnsubscribed (com.twilio.conversations.User p0)
	{
		n_onUserUnsubscribed (p0);
	}

	private native void n_onUserUnsubscribed (com.twilio.conversations.User p0);


	public void onUserUpdated (com.twilio.conversations.User p0, com.twilio.conversations.User.UpdateReason p1)
	{
		n_onUserUpdated (p0, p1);
	}

	private native void n_onUserUpdated (com.twilio.conversations.User p0, com.twilio.conversations.User.UpdateReason p1);

	/**
	 * Stays null until the first monodroidAddReference call. Objects in the list remain reachable
	 * for as long as this listener is.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily, so a listener that never receives a reference allocates
		// none.
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are kept: adding the same object twice stores it twice, and both entries are
		// released only by clearing.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing before any add does nothing. After an add, clearing empties the list but keeps
		// it for later adds, releasing only the references it held.
		if (refList != null)
			refList.clear ();
	}
}
