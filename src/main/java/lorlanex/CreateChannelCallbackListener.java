/*
 * Represents a managed listener type on the Java side, taking its callback methods from
 * valrelin.CallbackListener_1 and declaring none of its own. Registration, peer activation and
 * reference keeping follow the same pattern as the other listeners.
 */
package lorlanex;

public class CreateChannelCallbackListener
	extends valrelin.CallbackListener_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Empty, because this class declares no native method to bind.
		__md_methods = 
			"";
		mono.android.Runtime.register ("PaycorMobile.Droid.Listeners.CreateChannelCallbackListener, PaycorMobile.Modules.Chat", CreateChannelCallbackListener.class, __md_methods);
	}


	public CreateChannelCallbackListener ()
	{
		super ();
		if (getClass () == CreateChannelCallbackListener.class)
			mono.android.TypeManager.Activate ("PaycorMobile.Droid.Listeners.CreateChannelCallbackListener, PaycorMobile.Modules.Chat", "", this, new java.lang.Object[] {  });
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
