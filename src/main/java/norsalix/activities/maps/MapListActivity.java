/*
 * Lets a managed Mono peer drive this Android activity. Registration in the static block links
 * n_onCreate and n_onResume to managed handlers, the no-argument constructor creates the managed
 * object, and both lifecycle overrides only pass their call along.
 */
package norsalix.activities.maps;

import android.os.Bundle;

import bk.android.ui.ExtendedActivity;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class MapListActivity extends ExtendedActivity implements IGCUserPeer {
	static final String __md_methods;
	ArrayList refList;

	// Registers the managed handlers for the native methods with the Mono runtime
	static {
		__md_methods = "n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\nn_onResume:()V:GetOnResumeHandler\n";
		mono.android.Runtime.register("NorsaLix.Activities.Maps.MapListActivity, NorsaLix, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
				MapListActivity.class, __md_methods);
	}

	public MapListActivity() {
		// A subclass instance fails this exact-class test, so it does not activate the managed
		// MapListActivity type here.
		if (getClass() == MapListActivity.class) {
			TypeManager.Activate("NorsaLix.Activities.Maps.MapListActivity, NorsaLix, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
					"", this, new Object[0]);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		n_onCreate(bundle);
	}

	@Override
	public void onResume() {
		n_onResume();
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
		// Clearing keeps the list object, and a later add reuses it. If no list exists yet, there
		// is nothing to drop.
		if (refList != null) {
			refList.clear();
		}
	}

	private native void n_onCreate(Bundle bundle);

	private native void n_onResume();
}
