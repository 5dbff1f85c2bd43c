/*
 * Passes the success or error outcome of a Twilio operation to a managed status listener on Mono
 * for Android. The static block registers the two native methods, the constructor activates the
 * managed peer, and each callback goes straight to its native method.
 */
package mono.com.twilio.conversations;

public class StatusListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.twilio.conversations.StatusListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onSuccess:()V:GetOnSuccessHandler:Twilio.Conversations.IStatusListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onError:(Lcom/twilio/util/ErrorInfo;)V:GetOnError_Lcom_twilio_util_ErrorInfo_Handler:Twilio.Conversations.IStatusListenerInvoker, Twilio.Conversations.Droid\n";
		// Registration binds to the status listener invoker type. Although onError here shares its
		// name and signature with the client listener's onError, each class's native method
		// reaches its own managed handler.
		mono.android.Runtime.register ("Twilio.Conversations.IStatusListenerImplementor, Twilio.Conversations.Droid", StatusListenerImplementor.class, __md_methods);
	}

	public StatusListenerImplementor ()
	{
		super ();
		if (getClass () == StatusListenerImplementor.class)
			mono.android.TypeManager.Activate ("Twilio.Conversations.IStatusListenerImplementor, Twilio.Conversations.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onSuccess ()
	{
		n_onSuccess ();
	}

	private native void n_onSuccess ();


	public void onError (com.twilio.util.ErrorInfo p0)
	{
		n_onError (p0);
	}

	private native void n_onError (com.twilio.util.ErrorInfo p0);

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
