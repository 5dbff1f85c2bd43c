/*
 * Implements a plugin listener interface for a managed .NET handler under the Mono runtime, so
 * Java code can report device-session and web-service outcomes to it. Loading the class registers
 * the method table, and construction activates the managed peer. Each of the four callbacks passes
 * its strings unchanged to a matching native method. Objects given to monodroidAddReference stay
 * reachable from this instance until monodroidClearReferences empties the list.
 */
package mono.com.milaren.aar;

public class PAMPluginsListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.milaren.aar.PAMPluginsListener
{
	public static final String __md_methods;
	static {
		// Each line gives a native method name, its JNI signature, the managed getter that
		// supplies the handler and the managed invoker type, and the trailing empty string ends
		// the table.
		__md_methods = 
			"n_onDeviceSessionFailedWithError:(Ljava/lang/String;)V:GetOnDeviceSessionFailedWithError_Ljava_lang_String_Handler:Com.Milaren.Aar.IPAMPluginsListenerInvoker, PAMBindingDroidLib\n" +
			"n_onDeviceSessionFinished:(Ljava/lang/String;)V:GetOnDeviceSessionFinished_Ljava_lang_String_Handler:Com.Milaren.Aar.IPAMPluginsListenerInvoker, PAMBindingDroidLib\n" +
			"n_onWebServiceFailedWithError:(Ljava/lang/String;Ljava/lang/String;)V:GetOnWebServiceFailedWithError_Ljava_lang_String_Ljava_lang_String_Handler:Com.Milaren.Aar.IPAMPluginsListenerInvoker, PAMBindingDroidLib\n" +
			"n_onWebServiceResponse:(Ljava/lang/String;Ljava/lang/String;)V:GetOnWebServiceResponse_Ljava_lang_String_Ljava_lang_String_Handler:Com.Milaren.Aar.IPAMPluginsListenerInvoker, PAMBindingDroidLib\n" +
			"";
		mono.android.Runtime.register ("Com.Milaren.Aar.IPAMPluginsListenerImplementor, PAMBindingDroidLib", PAMPluginsListenerImplementor.class, __md_methods);
	}


	public PAMPluginsListenerImplementor ()
	{
		super ();
		// Activates the managed peer only for this exact class, so a subclass is not activated
		// twice.
		if (getClass () == PAMPluginsListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Milaren.Aar.IPAMPluginsListenerImplementor, PAMBindingDroidLib", "", this, new java.lang.Object[] {  });
	}


	public void onDeviceSessionFailedWithError (java.lang.String error)
	{
		n_onDeviceSessionFailedWithError (error);
	}

	private native void n_onDeviceSessionFailedWithError (java.lang.String error);


	public void onDeviceSessionFinished (java.lang.String result)
	{
		n_onDeviceSessionFinished (result);
	}

	private native void n_onDeviceSessionFinished (java.lang.String result);


	public void onWebServiceFailedWithError (java.lang.String name, java.lang.String error)
	{
		n_onWebServiceFailedWithError (name, error);
	}

	private native void n_onWebServiceFailedWithError (java.lang.String name, java.lang.String error);


	public void onWebServiceResponse (java.lang.String name, java.lang.String response)
	{
		n_onWebServiceResponse (name, response);
	}

	private native void n_onWebServiceResponse (java.lang.String name, java.lang.String response);

	/**
	 * Created lazily on the first added reference, and clearing it keeps the list object.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
