/*
 * Gives a managed Mono view-holder type, nested in MapsListAdapter, a Java peer with no native
 * callbacks. The static block only registers the type, and the constructor creates the managed
 * object.
 */
package norsalix.activities.maps.adapters;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class MapsListAdapter_ViewHolder implements IGCUserPeer {
	static final String __md_methods;
	/**
	 * The first monodroidAddReference creates this list. Objects held here stay reachable for as
	 * long as this holder is.
	 */
	ArrayList refList;

	// Registers the type with the Mono runtime; it has no native method bindings
	static {
		__md_methods = "";
		mono.android.Runtime.register("NorsaLix.Activities.Maps.Adapters.MapsListAdapter/ViewHolder, NorsaLix, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
				MapsListAdapter_ViewHolder.class, __md_methods);
	}

	public MapsListAdapter_ViewHolder() {
		if (getClass() == MapsListAdapter_ViewHolder.class) {
			TypeManager.Activate("NorsaLix.Activities.Maps.Adapters.MapsListAdapter/ViewHolder, NorsaLix, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
					"", this, new Object[0]);
		}
	}

	@Override
	public void monodroidAddReference(Object reference) {
		if (refList == null) {
			refList = new ArrayList<>();
		}
		refList.add(reference);
	}

	@Override
	public void monodroidClearReferences() {
		if (refList != null) {
			refList.clear();
		}
	}
}
