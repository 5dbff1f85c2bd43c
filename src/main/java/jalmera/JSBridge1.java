/*
 * Gives page JavaScript a postMessage entry point whose string argument is handed directly to
 * managed code. The object becomes reachable from scripts only after it is added as a JavaScript
 * interface.
 */
package jalmera;

public class JSBridge1
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// An export entry binds the native method to a managed method exported under this name,
		// not to an overridden virtual.
		__md_methods = 
			"n_postMessage:(Ljava/lang/String;)V:__export__\n" +
			"";
		mono.android.Runtime.register ("PaycorMobile.Droid.Handlers.JSBridge1, PaycorMobile.MAUI", JSBridge1.class, __md_methods);
	}


	public JSBridge1 ()
	{
		super ();
		if (getClass () == JSBridge1.class)
			mono.android.TypeManager.Activate ("PaycorMobile.Droid.Handlers.JSBridge1, PaycorMobile.MAUI", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Called from script on a WebView background thread. The message may be any string, including
	 * null, and it is not inspected here.
	 */
	@android.webkit.JavascriptInterface
	public void postMessage (java.lang.String message)
	{
		n_postMessage (message);
	}

	private native void n_postMessage (java.lang.String message);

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
