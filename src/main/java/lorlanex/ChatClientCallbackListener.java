/*
 * Java peer for a managed listener type that extends CallbackListener_1. It inherits that class's
 * forwarding of onSuccess and onError into managed code. Its own method table is empty, so it
 * overrides nothing and only registers its managed type name with the runtime.
 */
package lorlanex;

public class ChatClientCallbackListener
	extends valrelin.CallbackListener_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("PaycorMobile.Droid.Listeners.ChatClientCallbackListener, PaycorMobile.Modules.Chat", ChatClientCallbackListener.class, __md_methods);
	}


	public ChatClientCallbackListener ()
	{
		super ();
		// The exact-class check means a subclass does not activate this type's managed peer. Each
		// subclass activates its own managed type from its own constructor instead.
		if (getClass () == ChatClientCallbackListener.class)
			mono.android.TypeManager.Activate ("PaycorMobile.Droid.Listeners.ChatClientCallbackListener, PaycorMobile.Modules.Chat", "", this, new java.lang.Object[] {  });
	}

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
