/*
 * Adapts a callback listener interface to a managed .NET implementation under the Mono runtime.
 * Registration at class load supplies two method entries, the constructor activates the managed
 * peer, and onSuccess and onError forward their argument to native methods. The reference list
 * holds objects that must stay reachable while the managed side uses them.
 */
package mono.com.twilio.conversations;

public class CallbackListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.twilio.conversations.CallbackListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onSuccess:(Ljava/lang/Object;)V:GetOnSuccess_Ljava_lang_Object_Handler:Twilio.Conversations.ICallbackListenerInvoker, Twilio.Conversations.Droid\n" +
			"n_onError:(Lcom/twilio/util/ErrorInfo;)V:GetOnError_Lcom_twilio_util_ErrorInfo_Handler:Twilio.Conversations.ICallbackListenerInvoker, Twilio.Conversations.Droid\n" +
			"";
		mono.android.Runtime.register ("Twilio.Conversations.ICallbackListenerImplementor, Twilio.Conversations.Droid", CallbackListenerImplementor.class, __md_methods);
	}


	public CallbackListenerImplementor ()
	{
		super ();
		if (getClass () == CallbackListenerImplementor.class)
			mono.android.TypeManager.Activate ("Twilio.Conversations.ICallbackListenerImplementor, Twilio.Conversations.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onSuccess (java.lang.Object result)
	{
		n_onSuccess (result);
	}

	private native void n_onSuccess (java.lang.Object result);


	public void onError (com.twilio.util.ErrorInfo info)
	{
		n_onError (info);
	}

	private native void n_onError (com.twilio.util.ErrorInfo info);

	/**
	 * Stays null until the first monodroidAddReference call, so clearing before any add does
	 * nothing.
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
