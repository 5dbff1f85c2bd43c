/*
 * Extends the MAUI web view client so that the page-finished event is handled by managed code.
 * This is the only override the class registers. The view and URL are forwarded untouched, and
 * other callbacks keep the base behaviour.
 */
package jalmera;

public class ContentSizedWebViewClient
	extends crc6452ffdc5b34af3a0f.MauiWebViewClient
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onPageFinished:(Landroid/webkit/WebView;Ljava/lang/String;)V:GetOnPageFinished_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"";
		mono.android.Runtime.register ("PaycorMobile.Droid.Handlers.ContentSizedWebViewClient, PaycorMobile.MAUI", ContentSizedWebViewClient.class, __md_methods);
	}


	public ContentSizedWebViewClient ()
	{
		super ();
		if (getClass () == ContentSizedWebViewClient.class)
			mono.android.TypeManager.Activate ("PaycorMobile.Droid.Handlers.ContentSizedWebViewClient, PaycorMobile.MAUI", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onPageFinished (android.webkit.WebView view, java.lang.String url)
	{
		// Whether the base class's own page-finished logic also runs depends entirely on the
		// managed handler.
		n_onPageFinished (view, url);
	}

	private native void n_onPageFinished (android.webkit.WebView view, java.lang.String url);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created lazily; added objects stay reachable until cleared.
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
