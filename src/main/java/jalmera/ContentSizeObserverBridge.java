/*
 * Lets JavaScript in a WebView report a content-size string that is passed unchanged to a managed
 * handler. The object becomes callable from a page once it is added as a JavaScript interface.
 */
package jalmera;

public class ContentSizeObserverBridge
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The Java method name differs from the native one. Binding is by n_InvokeAction, so
		// renaming contentSizeChanged does not break registration, but renaming the native method
		// does.
		__md_methods = 
			"n_InvokeAction:(Ljava/lang/String;)V:__export__\n" +
			"";
		mono.android.Runtime.register ("PaycorMobile.Droid.Handlers.ContentSizeObserverBridge, PaycorMobile.MAUI", ContentSizeObserverBridge.class, __md_methods);
	}


	public ContentSizeObserverBridge ()
	{
		super ();
		if (getClass () == ContentSizeObserverBridge.class)
			mono.android.TypeManager.Activate ("PaycorMobile.Droid.Handlers.ContentSizeObserverBridge, PaycorMobile.MAUI", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Only methods carrying this annotation are visible to page scripts. Android invokes them on a
	 * WebView background thread, not the UI thread.
	 */
	@android.webkit.JavascriptInterface
	public void contentSizeChanged (java.lang.String contentSize)
	{
		n_InvokeAction (contentSize);
	}

	private native void n_InvokeAction (java.lang.String contentSize);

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
