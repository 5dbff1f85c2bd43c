/*
 * Implements a WebViewClient whose page-finished and URL-loading decisions are made by a managed
 * peer. Class loading registers both native bindings. The constructor activates the peer through
 * its parameterless constructor, and each callback is then forwarded directly, with the loading
 * decision returned as given.
 */
package jalmera;

public class PAMWebViewClientJS1
	extends android.webkit.WebViewClient
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Two entries, one for each override, each ending in a newline. The trailing empty string
		// closes the list.
		__md_methods = 
			"n_onPageFinished:(Landroid/webkit/WebView;Ljava/lang/String;)V:GetOnPageFinished_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"n_shouldOverrideUrlLoading:(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Z:GetShouldOverrideUrlLoading_Landroid_webkit_WebView_Landroid_webkit_WebResourceRequest_Handler\n" +
			"";
		mono.android.Runtime.register ("PaycorMobile.Droid.Handlers.PAMWebViewClientJS1, PaycorMobile.MAUI", PAMWebViewClientJS1.class, __md_methods);
	}


	public PAMWebViewClientJS1 ()
	{
		super ();
		if (getClass () == PAMWebViewClientJS1.class)
			mono.android.TypeManager.Activate ("PaycorMobile.Droid.Handlers.PAMWebViewClientJS1, PaycorMobile.MAUI", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onPageFinished (android.webkit.WebView view, java.lang.String url)
	{
		n_onPageFinished (view, url);
	}

	private native void n_onPageFinished (android.webkit.WebView view, java.lang.String url);


	@Override
	public boolean shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request)
	{
		// A true result cancels the WebView's own load of the request, and false lets the WebView
		// navigate normally.
		return n_shouldOverrideUrlLoading (view, request);
	}

	private native boolean n_shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Holds objects the runtime pins to this client. They are added one by one and released
		// together when cleared.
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
