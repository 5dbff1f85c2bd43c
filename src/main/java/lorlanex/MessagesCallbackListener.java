/*
 * Registers a managed listener type with the Mono runtime and ties each instance to a managed peer
 * on construction. Callback methods come from valrelin.CallbackListener_1; this class adds only
 * the reference bookkeeping that the runtime calls.
 */
package lorlanex;

public class MessagesCallbackListener
	extends valrelin.CallbackListener_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Empty because there is nothing native to bind here.
		__md_methods = 
			"";
		mono.android.Runtime.register ("PaycorMobile.Droid.Listeners.MessagesCallbackListener, PaycorMobile.Modules.Chat", MessagesCallbackListener.class, __md_methods);
	}


	public MessagesCallbackListener ()
	{
		super ();
		if (getClass () == MessagesCallbackListener.class)
			mono.android.TypeManager.Activate ("PaycorMobile.Droid.Listeners.MessagesCallbackListener, PaycorMobile.Modules.Chat", "", this, new java.lang.Object[] {  });
	}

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
