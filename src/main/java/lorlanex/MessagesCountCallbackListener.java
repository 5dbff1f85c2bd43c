/*
 * Lets a managed listener type exist as a Java object that inherits its callable methods from
 * valrelin.CallbackListener_1. Static registration comes first, then peer activation in the
 * constructor, and refList holds references for that peer.
 */
package lorlanex;

public class MessagesCountCallbackListener
	extends valrelin.CallbackListener_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// No method entries, since no native method is declared in this class.
		__md_methods = 
			"";
		mono.android.Runtime.register ("PaycorMobile.Droid.Listeners.MessagesCountCallbackListener, PaycorMobile.Modules.Chat", MessagesCountCallbackListener.class, __md_methods);
	}


	public MessagesCountCallbackListener ()
	{
		super ();
		if (getClass () == MessagesCountCallbackListener.class)
			mono.android.TypeManager.Activate ("PaycorMobile.Droid.Listeners.MessagesCountCallbackListener, PaycorMobile.Modules.Chat", "", this, new java.lang.Object[] {  });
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
