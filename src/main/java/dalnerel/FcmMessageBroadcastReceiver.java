/*
 * Lets Android deliver broadcasts to a managed .NET receiver under the Mono runtime. Loading the
 * class registers the type and its method table, construction creates the managed peer, and
 * onReceive hands each context and intent to the native n_onReceive.
 */
package dalnerel;

public class FcmMessageBroadcastReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("PaycorMobile.Modules.Chat.Droid.Helpers.FcmMessageBroadcastReceiver, PaycorMobile.Modules.Chat", FcmMessageBroadcastReceiver.class, __md_methods);
	}


	public FcmMessageBroadcastReceiver ()
	{
		super ();
		// Only an exact instance of this class activates the peer here, so a subclass is left to
		// activate its own managed type.
		if (getClass () == FcmMessageBroadcastReceiver.class)
			mono.android.TypeManager.Activate ("PaycorMobile.Modules.Chat.Droid.Helpers.FcmMessageBroadcastReceiver, PaycorMobile.Modules.Chat", "", this, new java.lang.Object[] {  });
	}


	public void onReceive (android.content.Context context, android.content.Intent intent)
	{
		n_onReceive (context, intent);
	}

	private native void n_onReceive (android.content.Context context, android.content.Intent intent);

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
