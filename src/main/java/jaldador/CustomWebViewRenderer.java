/*
 * Exposes a managed web view renderer to Android as a Java view. Each constructor mirrors a
 * standard view constructor: it calls the base with the same arguments, then activates the managed
 * peer. No further Java callbacks are bound, so the peer's behaviour is reached through the
 * inherited base type.
 */
package jaldador;

public class CustomWebViewRenderer
	extends crc6477f0d89a9cfd64b1.WebViewRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Binds this Java class to the managed type named in the first argument, with an empty
		// override list.
		mono.android.Runtime.register ("PaycorMobile.MAUI.Platforms.Android.Renderers.CustomWebViewRenderer, PaycorMobile.MAUI", CustomWebViewRenderer.class, __md_methods);
	}


	public CustomWebViewRenderer (android.content.Context context)
	{
		super (context);
		// This getClass test keeps a subclass from triggering a second activation under this
		// type's name. The subclass constructor performs its own activation instead.
		if (getClass () == CustomWebViewRenderer.class)
			mono.android.TypeManager.Activate ("PaycorMobile.MAUI.Platforms.Android.Renderers.CustomWebViewRenderer, PaycorMobile.MAUI", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	public CustomWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == CustomWebViewRenderer.class)
			mono.android.TypeManager.Activate ("PaycorMobile.MAUI.Platforms.Android.Renderers.CustomWebViewRenderer, PaycorMobile.MAUI", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}

	public CustomWebViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		if (getClass () == CustomWebViewRenderer.class)
			mono.android.TypeManager.Activate ("PaycorMobile.MAUI.Platforms.Android.Renderers.CustomWebViewRenderer, PaycorMobile.MAUI", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}

	/**
	 * The runtime attaches objects through these hooks to keep them reachable from this view.
	 * Before the first add the field is null, and both methods handle that case.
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
