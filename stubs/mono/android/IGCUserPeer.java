// Stand-in for the .NET for Android runtime (a host program, not rebuilt here): the interface through
// which its garbage collector hands references to a Java wrapper.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
