/*
 * Abstract Java peer for the generic managed callback listener. It implements the Twilio
 * CallbackListener, which delivers either a result or an error. Results arrive as
 * java.lang.Object, because the managed generic parameter has no Java counterpart. The managed
 * handler receives the result and must interpret its actual type. Other listeners in this package
 * extend this class to reuse its forwarding.
 */
package valrelin;

public abstract class CallbackListener_1
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.twilio.conversations.CallbackListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The success signature (Ljava/lang/Object;)V accepts any result type. Binding depends on
		// this string matching the native declaration below.
		__md_methods = 
			"n_onSuccess:(Ljava/lang/Object;)V:GetOnSuccess_Ljava_lang_Object_Handler:Twilio.Conversations.ICallbackListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onError:(Lcom/twilio/util/ErrorInfo;)V:GetOnError_Lcom_twilio_util_ErrorInfo_Handler:Twilio.Conversations.ICallbackListener, Twilio.Conversations.Droid\n" +
			"";
		mono.android.Runtime.register ("Twilio.Conversations.CallbackListener`1, Twilio.Conversations.Droid", CallbackListener_1.class, __md_methods);
	}


	public CallbackListener_1 ()
	{
		super ();
		if (getClass () == CallbackListener_1.class)
			mono.android.TypeManager.Activate ("Twilio.Conversations.CallbackListener`1, Twilio.Conversations.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Forwards the untyped result as-is, so a null result from the library reaches managed code as
	 * null.
	 */
	public void onSuccess (java.lang.Object result)
	{
		n_onSuccess (result);
	}

	private native void n_onSuccess (java.lang.Object result);


	/**
	 * Failure path: the library's ErrorInfo goes to the managed error handler instead of a result.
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
