/*
 * Pairs a Java object with a managed listener type through Mono runtime registration and
 * construction-time activation. All callback methods come from valrelin.CallbackListener_1, and
 * refList keeps objects referenced for the managed peer until they are cleared.
 */
package lorlanex;

public class SendMessageCallbackListener
	extends valrelin.CallbackListener_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Empty, because no native methods are declared here.
		__md_methods = 
			"";
		mono.android.Runtime.register ("PaycorMobile.Droid.Listeners.SendMessageCallbackListener, PaycorMobile.Modules.Chat", SendMessageCallbackListener.class, __md_methods);
	}


	public SendMessageCallbackListener ()
	{
		super ();
		if (getClass () == SendMessageCallbackListener.class)
			mono.android.TypeManager.Activate ("PaycorMobile.Droid.Listeners.SendMessageCallbackListener, PaycorMobile.Modules.Chat", "", this, new java.lang.Object[] {  });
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
