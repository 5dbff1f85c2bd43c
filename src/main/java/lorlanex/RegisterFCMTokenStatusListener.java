/*
 * Relays the two outcomes of a Twilio status callback, success and error, to a managed object on
 * the Mono runtime. The static block registers both native bindings before any instance exists.
 * The constructor creates the managed peer, and each override passes straight to its native
 * method. The refList field keeps Java objects referenced for that peer until the runtime clears
 * them.
 */
package lorlanex;

public class RegisterFCMTokenStatusListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.twilio.conversations.StatusListener
{
	public static final String __md_methods;
	static {
		// There are two entries, one per native method below; each name and JNI signature has to
		// match its declaration for the runtime to bind it.
		__md_methods = 
			"n_onSuccess:()V:GetOnSuccessHandler:Twilio.Conversations.IStatusListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onError:(Lcom/twilio/util/ErrorInfo;)V:GetOnError_Lcom_twilio_util_ErrorInfo_Handler:Twilio.Conversations.IStatusListener, Twilio.Conversations.Droid\n";
		mono.android.Runtime.register ("PaycorMobile.Droid.Listeners.RegisterFCMTokenStatusListener, PaycorMobile.Modules.Chat", RegisterFCMTokenStatusListener.class, __md_methods);
	}


	public RegisterFCMTokenStatusListener ()
	{
		super ();
		if (getClass () == RegisterFCMTokenStatusListener.class)
			mono.android.TypeManager.Activate ("PaycorMobile.Droid.Listeners.RegisterFCMTokenStatusListener, PaycorMobile.Modules.Chat", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onSuccess ()
	{
		// Nothing is checked or recorded in Java; reporting success is left entirely to the
		// managed side.
		n_onSuccess ();
	}

	private native void n_onSuccess ();


	@Override
	public void onError (com.twilio.util.ErrorInfo errorInfo)
	{
		// The ErrorInfo reference crosses unchanged, including null.
		n_onError (errorInfo);
	}

	private native void n_onError (com.twilio.util.ErrorInfo errorInfo);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
