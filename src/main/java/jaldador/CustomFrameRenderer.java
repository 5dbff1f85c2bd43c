/*
 * Backs a frame renderer view with a managed peer that carries all custom behaviour. Registration
 * lists no Java overrides. Each of the three view constructors forwards to the matching base
 * constructor and then activates the peer with the same arguments, declaring their managed types.
 */
package jaldador;

public class CustomFrameRenderer
	extends crc64e1fb321c08285b90.FrameRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Empty, so nothing beyond construction crosses into managed code from this class.
		__md_methods = 
			"";
		mono.android.Runtime.register ("PaycorMobile.MAUI.Platforms.Android.Renderers.CustomFrameRenderer, PaycorMobile.MAUI", CustomFrameRenderer.class, __md_methods);
	}


	public CustomFrameRenderer (android.content.Context context)
	{
		super (context);
		if (getClass () == CustomFrameRenderer.class)
			mono.android.TypeManager.Activate ("PaycorMobile.MAUI.Platforms.Android.Renderers.CustomFrameRenderer, PaycorMobile.MAUI", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	public CustomFrameRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == CustomFrameRenderer.class)
			mono.android.TypeManager.Activate ("PaycorMobile.MAUI.Platforms.Android.Renderers.CustomFrameRenderer, PaycorMobile.MAUI", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}

	public CustomFrameRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		// The colon-separated type list must match the argument array in count and order. Here
		// that is context, attrs, then defStyleAttr as System.Int32.
		if (getClass () == CustomFrameRenderer.class)
			mono.android.TypeManager.Activate ("PaycorMobile.MAUI.Platforms.Android.Renderers.CustomFrameRenderer, PaycorMobile.MAUI", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { context, attrs, defStyleAttr });
	}

	/**
	 * Objects added here stay strongly referenced by this view. A first add creates the list, and
	 * a clear empties it without releasing the list itself.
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
