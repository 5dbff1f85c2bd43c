/*
 * Forwards the three ProgressListener callbacks into managed code through the Mono for Android
 * runtime. The static block registers the method table, the constructor activates a managed peer,
 * and each callback calls its native counterpart.
 */
package mono.com.twilio.conversations;

public class ProgressListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.twilio.conversations.ProgressListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each line maps a native method and its JNI signature to a handler and the managed type
		// that hosts it.
		__md_methods = 
			"n_onCompleted:(Ljava/lang/String;)V:GetOnCompleted_Ljava_lang_String_Handler:Twilio.Conversations.IProgressListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onProgress:(J)V:GetOnProgress_JHandler:Twilio.Conversations.IProgressListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onStarted:()V:GetOnStartedHandler:Twilio.Conversations.IProgressListenerInvoker, Twilio.Conversations.Droid\n" +
			"";
		mono.android.Runtime.register ("Twilio.Conversations.IProgressListenerImplementor, Twilio.Conversations.Droid", ProgressListenerImplementor.class, __md_methods);
	}


	public ProgressListenerImplementor ()
	{
		super ();
		// Activation runs only for this exact class, not for subclasses.
		if (getClass () == ProgressListenerImplementor.class)
			mono.android.TypeManager.Activate ("Twilio.Conversations.IProgressListenerImplementor, Twilio.Conversations.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onCompleted (java.lang.String p0)
	{
		n_onCompleted (p0);
	}

	private native void n_onCompleted (java.lang.String p0);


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

	/**
	 * Keeps objects added through monodroidAddReference reachable from Java; the list is created
	 * on the first add.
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
		// The null check covers the case where nothing was ever added.
		if (refList != null)
			refList.clear ();
	}
}
