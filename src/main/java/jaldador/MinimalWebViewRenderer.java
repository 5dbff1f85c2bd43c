/*
 * Makes a managed web view renderer constructible from Java and XML inflation through the three
 * standard view constructors. Loading the class registers it, and each constructor activates the
 * managed peer after the base view exists. Instance state is limited to the list of objects the
 * runtime attaches.
 */
package jaldador;

public class MinimalWebViewRenderer
	extends crc6477f0d89a9cfd64b1.WebViewRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// No overrides are listed, so this class adds no Java-side callbacks of its own.
		__md_methods = 
			"";
		mono.android.Runtime.register ("PaycorMobile.MAUI.Platforms.Android.Renderers.MinimalWebViewRenderer, PaycorMobile.MAUI", MinimalWebViewRenderer.class, __md_methods);
	}


	public MinimalWebViewRenderer (android.content.Context context)
	{
		super (context);
		// Activation happens after super returns, so the managed peer always sees a fully
		// constructed base view.
		if (getClass () == MinimalWebViewRenderer.class)
			mono.android.TypeManager.Activate ("PaycorMobile.MAUI.Platforms.Android.Renderers.MinimalWebViewRenderer, PaycorMobile.MAUI", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	public MinimalWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		// The two-argument form is the one layout inflation calls. Its signature names both
		// Context and IAttributeSet for the managed constructor lookup.
		if (getClass () == MinimalWebViewRenderer.class)
			mono.android.TypeManager.Activate ("PaycorMobile.MAUI.Platforms.Android.Renderers.MinimalWebViewRenderer, PaycorMobile.MAUI", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}

	public MinimalWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		if (getClass () == MinimalWebViewRenderer.class)
			mono.android.TypeManager.Activate ("PaycorMobile.MAUI.Platforms.Android.Renderers.MinimalWebViewRenderer, PaycorMobile.MAUI", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}

	/**
	 * Each added object is held strongly until monodroidClearReferences runs.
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
		// Clears in place, so the same list is reused by later adds.
		if (refList != null)
			refList.clear ();
	}
}
