/*
 * Registers itself with the Mono runtime and creates a managed peer on construction, while all
 * callback behavior is inherited unchanged from valrelin.CallbackListener_1. The refList field
 * keeps Java objects reachable for that peer.
 */
package lorlanex;

public class GetNewChannelCallbackListener
	extends valrelin.CallbackListener_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// No entries, since every method here is inherited or part of peer bookkeeping.
		__md_methods = 
			"";
		mono.android.Runtime.register ("PaycorMobile.Droid.Listeners.GetNewChannelCallbackListener, PaycorMobile.Modules.Chat", GetNewChannelCallbackListener.class, __md_methods);
	}


	public GetNewChannelCallbackListener ()
	{
		super ();
		if (getClass () == GetNewChannelCallbackListener.class)
			mono.android.TypeManager.Activate ("PaycorMobile.Droid.Listeners.GetNewChannelCallbackListener, PaycorMobile.Modules.Chat", "", this, new java.lang.Object[] {  });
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
