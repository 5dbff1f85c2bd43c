/*
 * Java peer that lets managed code receive Twilio Conversations events for a conversation. Each
 * public callback that the library calls forwards its arguments unchanged to a private native
 * method. The Mono Android runtime binds those native methods to managed handlers through the
 * table that the static initializer registers. The constructor then activates the matching managed
 * object. The reference list holds extra objects reachable from this peer until the managed side
 * clears them.
 */
package lorlanex;

public class ConversationListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.twilio.conversations.ConversationListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// One newline-terminated entry per native method, in the form name:JNI signature:handler
		// getter:declaring managed type. The name and signature must match the native declarations
		// below exactly, or binding that method fails. The trailing empty string only closes the
		// concatenation.
		__md_methods = 
			"n_onMessageAdded:(Lcom/twilio/conversations/Message;)V:GetOnMessageAdded_Lcom_twilio_conversations_Message_Handler:Twilio.Conversations.IConversationListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onMessageDeleted:(Lcom/twilio/conversations/Message;)V:GetOnMessageDeleted_Lcom_twilio_conversations_Message_Handler:Twilio.Conversations.IConversationListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onMessageUpdated:(Lcom/twilio/conversations/Message;Lcom/twilio/conversations/Message$UpdateReason;)V:GetOnMessageUpdated_Lcom_twilio_conversations_Message_Lcom_twilio_conversations_Message_UpdateReason_Handler:Twilio.Conversations.IConversationListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onParticipantAdded:(Lcom/twilio/conversations/Participant;)V:GetOnParticipantAdded_Lcom_twilio_conversations_Participant_Handler:Twilio.Conversations.IConversationListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onParticipantDeleted:(Lcom/twilio/conversations/Participant;)V:GetOnParticipantDeleted_Lcom_twilio_conversations_Participant_Handler:Twilio.Conversations.IConversationListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onParticipantUpdated:(Lcom/twilio/conversations/Participant;Lcom/twilio/conversations/Participant$UpdateReason;)V:GetOnParticipantUpdated_Lcom_twilio_conversations_Participant_Lcom_twilio_conversations_Participant_UpdateReason_Handler:Twilio.Conversations.IConversationListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onSynchronizationChanged:(Lcom/twilio/conversations/Conversation;)V:GetOnSynchronizationChanged_Lcom_twilio_conversations_Conversation_Handler:Twilio.Conversations.IConversationListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onTypingEnded:(Lcom/twilio/conversations/Conversation;Lcom/twilio/conversations/Participant;)V:GetOnTypingEnded_Lcom_twilio_conversations_Conversation_Lcom_twilio_conversations_Participant_Handler:Twilio.Conversations.IConversationListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onTypingStarted:(Lcom/twilio/conversations/Conversation;Lcom/twilio/conversations/Participant;)V:GetOnTypingStarted_Lcom_twilio_conversations_Conversation_Lcom_twilio_conversations_Participant_Handler:Twilio.Conversations.IConversationListenerInvoker, Twilio.Conversations.Droid\n" +
			"";
		// Registration runs once, when the class is initialized, which is before any native method
		// here can be called. It ties this Java class to the managed type named by the
		// assembly-qualified string.
		mono.android.Runtime.register ("PaycorMobile.Droid.Listeners.ConversationListener, PaycorMobile.Modules.Chat", ConversationListener.class, __md_methods);
	}


	public ConversationListener ()
	{
		super ();
		// Activation passes an empty signature and no arguments, which selects the managed type's
		// parameterless constructor. The check skips activation when a subclass is being
		// constructed.
		if (getClass () == ConversationListener.class)
			mono.android.TypeManager.Activate ("PaycorMobile.Droid.Listeners.ConversationListener, PaycorMobile.Modules.Chat", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Each of the following overrides does no work in Java. It passes its arguments straight to
	 * the native counterpart, so any null or reason value reaches the managed handler as given.
	 */
	public void onMessageAdded (com.twilio.conversations.Message message)
	{
		n_onMessageAdded (message);
	}

	private native void n_onMessageAdded (com.twilio.conversations.Message message);


	public void onMessageDeleted (com.twilio.conversations.Message message)
	{
		n_onMessageDeleted (message);
	}

	private native void n_onMessageDeleted (com.twilio.conversations.Message message);


	/**
	 * The reason argument says which aspect of the message changed, and it is forwarded together
	 * with the message.
	 */
	public void onMessageUpdated (com.twilio.conversations.Message message, com.twilio.conversations.Message.UpdateReason reason)
	{
		n_onMessageUpdated (message, reason);
	}

	private native void n_onMessageUpdated (com.twilio.conversations.Message message, com.twilio.conversations.Message.UpdateReason reason);


	public void onParticipantAdded (com.twilio.conversations.Participant participant)
	{
		n_onParticipantAdded (participant);
	}

	private native void n_onParticipantAdded (com.twilio.conversations.Participant participant);


	public void onParticipantDeleted (com.twilio.conversations.Participant participant)
	{
		n_onParticipantDeleted (participant);
	}

	private native void n_onParticipantDeleted (com.twilio.conversations.Participant participant);


	/**
	 * As with messages, the participant is forwarded along with the Participant.UpdateReason that
	 * describes the change.
	 */
	public void onParticipantUpdated (com.twilio.conversations.Participant participant, com.twilio.conversations.Participant.UpdateReason reason)
	{
		n_onParticipantUpdated (participant, reason);
	}

	private native void n_onParticipantUpdated (com.twilio.conversations.Participant participant, com.twilio.conversations.Participant.UpdateReason reason);


	/**
	 * Receives the Conversation whose synchronization status changed, rather than a message or
	 * participant.
	 */
	public void onSynchronizationChanged (com.twilio.conversations.Conversation conversation)
	{
		n_onSynchronizationChanged (conversation);
	}

	private native void n_onSynchronizationChanged (com.twilio.conversations.Conversation conversation);


	/**
	 * Typing events carry both the conversation and the participant who started or stopped typing,
	 * in that order. The same order is used in the native signature.
	 */
	public void onTypingEnded (com.twilio.conversations.Conversation conversation, com.twilio.conversations.Participant participant)
	{
		n_onTypingEnded (conversation, participant);
	}

	private native void n_onTypingEnded (com.twilio.conversations.Conversation conversation, com.twilio.conversations.Participant participant);


	public void onTypingStarted (com.twilio.conversations.Conversation conversation, com.twilio.conversations.Participant participant)
	{
		n_onTypingStarted (conversation, participant);
	}

	private native void n_onTypingStarted (com.twilio.conversations.Conversation conversation, com.twilio.conversations.Participant participant);

	/**
	 * Created lazily on the first added reference, so a peer that never gets one keeps this field
	 * null.
	 */
	private java.util.ArrayList refList;
	/** @hide */
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Allocates the list on first use, then appends obj. Duplicates are kept, because an
		// ArrayList does not deduplicate.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/** @hide */
	public void monodroidClearReferences ()
	{
		// Empties the list but keeps it allocated. When nothing was ever added, the list is still
		// null and the call does nothing.
		if (refList != null)
			refList.clear ();
	}

}
