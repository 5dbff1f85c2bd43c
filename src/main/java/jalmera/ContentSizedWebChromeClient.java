/*
 * Extends the MAUI chrome client so that page-load progress updates reach managed code. Onload,
 * registration binds the single progress override. Each update is then forwarded with its view and
 * percentage, and nothing is computed on the Java side.
 */
package jalmera;

public class ContentSizedWebChromeClient
	extends crc6452ffdc5b34af3a0f.MauiWebChromeClient
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onProgressChanged:(Landroid/webkit/WebView;I)V:GetOnProgressChanged_Landroid_webkit_WebView_IHandler\n" +
			"";
		mono.android.Runtime.register ("PaycorMobile.Droid.Handlers.ContentSizedWebChromeClient, PaycorMobile.MAUI", ContentSizedWebChromeClient.class, __md_methods);
	}


	public ContentSizedWebChromeClient ()
	{
		super ();
		if (getClass () == ContentSizedWebChromeClient.class)
			mono.android.TypeManager.Activate ("PaycorMobile.Droid.Handlers.ContentSizedWebChromeClient, PaycorMobile.MAUI", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onProgressChanged (android.webkit.WebView view, int newProgress)
	{
		// Under the WebChromeClient contract, newProgress runs from 0 to 100. It is passed through
		// unchecked.
		n_onProgressChanged (view, newProgress);
	}

	private native void n_onProgressChanged (android.webkit.WebView view, int newProgress);

	/**
	 * Strong references the runtime attaches to this client. The list is created on first use.
	 */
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
