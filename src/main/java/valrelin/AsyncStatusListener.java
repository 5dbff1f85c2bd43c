/*
 * Java peer implementing the Twilio StatusListener, which reports an operation that succeeds or
 * fails with no result value. The library calls onSuccess or onError, and each forwards to a
 * native method that the runtime binds to a managed handler. The binding comes from the table
 * registered in the static initializer.
 */
package valrelin;

public class AsyncStatusListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.twilio.conversations.StatusListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Two entries bind n_onSuccess, which takes no arguments, and n_onError, which takes an
		// ErrorInfo. The JNI signatures ()V and (Lcom/twilio/util/ErrorInfo;)V must match the
		// native declarations.
		__md_methods = 
			"n_onSuccess:()V:GetOnSuccessHandler:Twilio.Conversations.IStatusListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onError:(Lcom/twilio/util/ErrorInfo;)V:GetOnError_Lcom_twilio_util_ErrorInfo_Handler:Twilio.Conversations.IStatusListener, Twilio.Conversations.Droid\n" +
			"";
		mono.android.Runtime.register ("Twilio.Conversations.AsyncStatusListener, Twilio.Conversations.Droid", AsyncStatusListener.class, __md_methods);
	}


	public AsyncStatusListener ()
	{
		super ();
		if (getClass () == AsyncStatusListener.class)
			mono.android.TypeManager.Activate ("Twilio.Conversations.AsyncStatusListener, Twilio.Conversations.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Success carries no payload, so the managed handler learns only that the operation completed.
	 */
	public void onSuccess ()
	{
		n_onSuccess ();
	}

	private native void n_onSuccess ();


	/**
	 * Passes the library's ErrorInfo object through unchanged for the managed side to inspect.
	 */
	public void onError (com.twilio.util.ErrorInfo info)
	{
		n_onError (info);
	}

	private native void n_onError (com.twilio.util.ErrorInfo info);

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
