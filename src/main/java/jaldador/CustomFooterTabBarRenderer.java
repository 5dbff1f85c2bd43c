/*
 * Supplies a shell item renderer whose content view is built by managed code. Class loading
 * registers the single onCreateView binding. Either constructor then activates the managed peer
 * with matching argument types, and later view creation is forwarded straight to that peer.
 */
package jaldador;

public class CustomFooterTabBarRenderer
	extends crc640ec207abc449b2ca.ShellItemRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The only entry routes onCreateView. Any other Java callback keeps the base-class
		// behaviour.
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("PaycorMobile.MAUI.Platforms.Android.Renderers.CustomFooterTabBarRenderer, PaycorMobile.MAUI", CustomFooterTabBarRenderer.class, __md_methods);
	}


	public CustomFooterTabBarRenderer ()
	{
		super ();
		if (getClass () == CustomFooterTabBarRenderer.class)
			mono.android.TypeManager.Activate ("PaycorMobile.MAUI.Platforms.Android.Renderers.CustomFooterTabBarRenderer, PaycorMobile.MAUI", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The layout id goes to the base class and is declared to activation as System.Int32, so the
	 * managed constructor taking one integer is chosen.
	 */
	public CustomFooterTabBarRenderer (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == CustomFooterTabBarRenderer.class)
			mono.android.TypeManager.Activate ("PaycorMobile.MAUI.Platforms.Android.Renderers.CustomFooterTabBarRenderer, PaycorMobile.MAUI", "System.Int32, System.Private.CoreLib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		// The view produced by managed code is returned unchanged. All inflation decisions
		// therefore sit on the managed side.
		return n_onCreateView (inflater, container, savedInstanceState);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);

	/**
	 * Lazily created holder for objects the runtime pins to this renderer. It is emptied, not
	 * discarded, by monodroidClearReferences.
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
