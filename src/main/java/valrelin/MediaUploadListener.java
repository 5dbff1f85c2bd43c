/*
 * Java peer implementing the Twilio MediaUploadListener, which reports each stage of a media
 * upload to managed code. The library calls onStarted, then onProgress, then either onCompleted or
 * onFailed. Each of these forwards to a native method that the runtime binds using the registered
 * table.
 */
package valrelin;

public class MediaUploadListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.twilio.conversations.MediaUploadListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Four entries, one per upload callback. The J in onProgress's signature (J)V is the JNI
		// code for a Java long, so the progress value crosses as a 64-bit integer.
		__md_methods = 
			"n_onCompleted:(Ljava/lang/String;)V:GetOnCompleted_Ljava_lang_String_Handler:Twilio.Conversations.IMediaUploadListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onFailed:(Lcom/twilio/util/ErrorInfo;)V:GetOnFailed_Lcom_twilio_util_ErrorInfo_Handler:Twilio.Conversations.IMediaUploadListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onProgress:(J)V:GetOnProgress_JHandler:Twilio.Conversations.IMediaUploadListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onStarted:()V:GetOnStartedHandler:Twilio.Conversations.IMediaUploadListenerInvoker, Twilio.Conversations.Droid\n" +
			"";
		mono.android.Runtime.register ("Twilio.Conversations.MediaUploadListener, Twilio.Conversations.Droid", MediaUploadListener.class, __md_methods);
	}


	public MediaUploadListener ()
	{
		super ();
		if (getClass () == MediaUploadListener.class)
			mono.android.TypeManager.Activate ("Twilio.Conversations.MediaUploadListener, Twilio.Conversations.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * On completion the library supplies a String result, which is handed over unchanged.
	 */
	public void onCompleted (java.lang.String result)
	{
		n_onCompleted (result);
	}

	private native void n_onCompleted (java.lang.String result);


	/**
	 * Failure delivers an ErrorInfo in place of the completion string.
	 */
	public void onFailed (com.twilio.util.ErrorInfo info)
	{
		n_onFailed (info);
	}

	private native void n_onFailed (com.twilio.util.ErrorInfo info);


	/**
	 * Forwards the raw long progress value. This peer applies no unit conversion, scaling or range
	 * check.
	 */
	public void onProgress (long progress)
	{
		n_onProgress (progress);
	}

	private native void n_onProgress (long progress);


	/**
	 * The start notification takes no arguments, so the managed handler learns only that the
	 * upload has begun.
	 */
	public void onStarted ()
	{
		n_onStarted ();
	}

	private native void n_onStarted ();

	private java.util.ArrayList refList;
	/** @hide */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/** @hide */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}

}
