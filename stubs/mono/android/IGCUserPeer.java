// Stand-in for the Xamarin.Android (Mono) runtime's IGCUserPeer, which no registry serves.
package mono.android;

/** A Java peer of a managed object: it keeps the references the managed side hands it. */
public interface IGCUserPeer {
	void monodroidAddReference(Object reference);

	void monodroidClearReferences();
}
