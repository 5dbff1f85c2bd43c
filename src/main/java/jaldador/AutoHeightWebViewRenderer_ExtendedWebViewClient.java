/*
 * Provides a WebViewClient whose page-finished and URL-loading callbacks are answered by a managed
 * nested type. The static block pairs each native method with a managed handler name. Each Java
 * override then passes its arguments straight through and returns whatever the managed side
 * decides.
 */
package jaldador;

public class AutoHeightWebViewRenderer_ExtendedWebViewClient
	extends android.webkit.WebViewClient
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry gives the native name, its JNI signature and the handler lookup name, ending
		// in a newline. Renaming an override or changing its parameters needs a matching change
		// here.
		__md_methods = 
			"n_onPageFinished:(Landroid/webkit/WebView;Ljava/lang/String;)V:GetOnPageFinished_Landroid_webkit_WebView_Ljava_lang_String_Handler\n" +
			"n_shouldOverrideUrlLoading:(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Z:GetShouldOverrideUrlLoading_Landroid_webkit_WebView_Landroid_webkit_WebResourceRequest_Handler\n" +
			"";
		mono.android.Runtime.register ("PaycorMobile.MAUI.Platforms.Android.Renderers.AutoHeightWebViewRenderer+ExtendedWebViewClient, PaycorMobile.MAUI", AutoHeightWebViewRenderer_ExtendedWebViewClient.class, __md_methods);
	}


	public AutoHeightWebViewRenderer_ExtendedWebViewClient ()
	{
		super ();
		// The signature string is empty, which selects the parameterless managed constructor.
		if (getClass () == AutoHeightWebViewRenderer_ExtendedWebViewClient.class)
			mono.android.TypeManager.Activate ("PaycorMobile.MAUI.Platforms.Android.Renderers.AutoHeightWebViewRenderer+ExtendedWebViewClient, PaycorMobile.MAUI", "", this, new java.lang.Object[] {  });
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
		// Under the WebViewClient contract, true stops the WebView from loading the request
		// itself, and false lets the load proceed.
		return n_shouldOverrideUrlLoading (view, request);
	}

	private native boolean n_shouldOverrideUrlLoading (android.webkit.WebView view, android.webkit.WebResourceRequest request);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Duplicates are kept. Clearing before any add is a no-op because the list is still null.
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
