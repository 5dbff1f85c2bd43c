/*
 * Lets Android create this web view renderer as an ordinary Java view while its behaviour lives in
 * a managed peer type. Loading the class registers it with the mono.android runtime. Each
 * constructor first builds the Java base view and then activates the matching managed peer.
 * Objects the runtime attaches through the reference hooks stay reachable for as long as this view
 * holds them.
 */
package jaldador;

public class AutoHeightWebViewRenderer
	extends crc6477f0d89a9cfd64b1.WebViewRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Empty, so none of the Java overrides is routed to managed code; only the constructors
		// reach the peer.
		__md_methods = 
			"";
		mono.android.Runtime.register ("PaycorMobile.MAUI.Platforms.Android.Renderers.AutoHeightWebViewRenderer, PaycorMobile.MAUI", AutoHeightWebViewRenderer.class, __md_methods);
	}


	public AutoHeightWebViewRenderer (android.content.Context context)
	{
		super (context);
		// Activation runs only when the object is exactly this class. A subclass instance is left
		// to its own constructor, so no more than one peer is created.
		if (getClass () == AutoHeightWebViewRenderer.class)
			mono.android.TypeManager.Activate ("PaycorMobile.MAUI.Platforms.Android.Renderers.AutoHeightWebViewRenderer, PaycorMobile.MAUI", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	public AutoHeightWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == AutoHeightWebViewRenderer.class)
			mono.android.TypeManager.Activate ("PaycorMobile.MAUI.Platforms.Android.Renderers.AutoHeightWebViewRenderer, PaycorMobile.MAUI", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}

	public AutoHeightWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		if (getClass () == AutoHeightWebViewRenderer.class)
			mono.android.TypeManager.Activate ("PaycorMobile.MAUI.Platforms.Android.Renderers.AutoHeightWebViewRenderer, PaycorMobile.MAUI", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}

	/**
	 * Allocated on the first add. It keeps every added object strongly reachable from this
	 * instance until it is cleared.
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
