/*
 * Relays Twilio media upload callbacks from Java to a managed listener on Mono for Android,
 * working the same way as the conversations client listener. The static block registers four
 * native methods with the runtime, the constructor activates the managed peer, and each callback
 * passes its arguments straight to its native counterpart.
 */
package mono.com.twilio.conversations;

public class MediaUploadListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.twilio.conversations.MediaUploadListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCompleted:(Ljava/lang/String;)V:GetOnCompleted_Ljava_lang_String_Handler:Twilio.Conversations.IMediaUploadListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onFailed:(Lcom/twilio/util/ErrorInfo;)V:GetOnFailed_Lcom_twilio_util_ErrorInfo_Handler:Twilio.Conversations.IMediaUploadListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onProgress:(J)V:GetOnProgress_JHandler:Twilio.Conversations.IMediaUploadListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onStarted:()V:GetOnStartedHandler:Twilio.Conversations.IMediaUploadListenerInvoker, Twilio.Conversations.Droid\n";
		mono.android.Runtime.register ("Twilio.Conversations.IMediaUploadListenerImplementor, Twilio.Conversations.Droid", MediaUploadListenerImplementor.class, __md_methods);
	}

	public MediaUploadListenerImplementor ()
	{
		super ();
		// Subclasses skip this step, so only instances of exactly this class get a managed peer
		// from this constructor.
		if (getClass () == MediaUploadListenerImplementor.class)
			mono.android.TypeManager.Activate ("Twilio.Conversations.IMediaUploadListenerImplementor, Twilio.Conversations.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onCompleted (java.lang.String p0)
	{
		n_onCompleted (p0);
	}

	private native void n_onCompleted (java.lang.String p0);


	public void onFailed (com.twilio.util.ErrorInfo p0)
	{
		n_onFailed (p0);
	}

	private native void n_onFailed (com.twilio.util.ErrorInfo p0);


	/**
	 * The long is forwarded as a primitive, matching the (J)V signature in the table, so repeated
	 * progress calls pass no boxed values.
	 */
	public void onProgress (long p0)
	{
		n_onProgress (p0);
	}

	private native void n_onProgress (long p0);


	public void onStarted ()
	{
		n_onStarted ();
	}

	private native void n_onStarted ();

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
