/*
 * Java peer for the managed asynchronous callback listener type. Like ChatClientCallbackListener,
 * it takes its onSuccess and onError forwarding from CallbackListener_1 and registers an empty
 * method table. Its only own behavior is activating the matching managed type and holding extra
 * references.
 */
package valrelin;

public class AsyncCallbackListener_1
	extends valrelin.CallbackListener_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Twilio.Conversations.AsyncCallbackListener`1, Twilio.Conversations.Droid", AsyncCallbackListener_1.class, __md_methods);
	}


	public AsyncCallbackListener_1 ()
	{
		super ();
		// Only a direct instance activates this managed type, so subclasses avoid a second
		// activation.
		if (getClass () == AsyncCallbackListener_1.class)
			mono.android.TypeManager.Activate ("Twilio.Conversations.AsyncCallbackListener`1, Twilio.Conversations.Droid", "", this, new java.lang.Object[] {  });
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
