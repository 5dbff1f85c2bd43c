/*
 * Exposes a conversation listener to a managed .NET implementation under the Mono runtime,
 * covering message, participant, synchronization and typing events. The static block registers
 * nine method entries when the class loads, and the constructor activates the managed peer. Each
 * public callback passes its arguments, in the same order, to a private native method with the
 * same name prefixed by n_. No state is kept beyond the reference list that holds objects for the
 * runtime's garbage collector.
 */
package mono.com.twilio.conversations;

public class ConversationListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.twilio.conversations.ConversationListener
{
	public static final String __md_methods;
	static {
		// Each entry pairs a native name with its JNI signature. Nested types such as
		// Message.UpdateReason are written with a dollar sign, as in Message$UpdateReason, because
		// JNI names inner classes that way. An entry must match its native declaration exactly for
		// the runtime to bind it.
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
		// Registration must happen before any native call, and the static initializer guarantees
		// this because Java runs it before the first constructor.
		mono.android.Runtime.register ("Twilio.Conversations.IConversationListenerImplementor, Twilio.Conversations.Droid", ConversationListenerImplementor.class, __md_methods);
	}


	public ConversationListenerImplementor ()
	{
		super ();
		// The exact-class test leaves activation of subclasses to their own constructors, so each
		// object gets one peer.
		if (getClass () == ConversationListenerImplementor.class)
			mono.android.TypeManager.Activate ("Twilio.Conversations.IConversationListenerImplementor, Twilio.Conversations.Droid", "", this, new java.lang.Object[] {  });
	}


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
	 * Both the message and its update reason are forwarded as received, so the handler gets the
	 * same Java objects.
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
	 * Like onMessageUpdated, this forwards the nested UpdateReason value unchanged alongside the
	 * participant.
	 */
	public void onParticipantUpdated (com.twilio.conversations.Participant participant, com.twilio.conversations.Participant.UpdateReason reason)
	{
		n_onParticipantUpdated (participant, reason);
	}

	private native void n_onParticipantUpdated (com.twilio.conversations.Participant participant, com.twilio.conversations.Participant.UpdateReason reason);


	public void onSynchronizationChanged (com.twilio.conversations.Conversation conversation)
	{
		n_onSynchronizationChanged (conversation);
	}

	private native void n_onSynchronizationChanged (com.twilio.conversations.Conversation conversation);


	/**
	 * Typing events carry the conversation and the participant, in that order, matching the JNI
	 * signature in the method table.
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
	 * Created lazily by the first monodroidAddReference call. monodroidClearReferences empties it
	 * but keeps the list, and does nothing if no object was ever added.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
