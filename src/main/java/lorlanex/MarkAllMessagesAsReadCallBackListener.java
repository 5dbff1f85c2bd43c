/*
 * Gives a managed listener type a Java counterpart that inherits everything callable from
 * valrelin.CallbackListener_1. Its static block registers it with the Mono runtime, and its
 * constructor activates the managed peer only for exact instances.
 */
package lorlanex;

public class MarkAllMessagesAsReadCallBackListener
	extends valrelin.CallbackListener_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Left empty: no native bindings are declared in this class.
		__md_methods = 
			"";
		mono.android.Runtime.register ("PaycorMobile.Droid.Listeners.MarkAllMessagesAsReadCallBackListener, PaycorMobile.Modules.Chat", MarkAllMessagesAsReadCallBackListener.class, __md_methods);
	}


	public MarkAllMessagesAsReadCallBackListener ()
	{
		super ();
		if (getClass () == MarkAllMessagesAsReadCallBackListener.class)
			mono.android.TypeManager.Activate ("PaycorMobile.Droid.Listeners.MarkAllMessagesAsReadCallBackListener, PaycorMobile.Modules.Chat", "", this, new java.lang.Object[] {  });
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
