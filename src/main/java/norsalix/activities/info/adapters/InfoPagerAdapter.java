/*
 * Backs a FragmentStatePagerAdapter whose page count and page fragments come from a managed Mono
 * peer. The static block binds n_getCount and n_getItem, the constructor gives the FragmentManager
 * both to the Java superclass and to the managed constructor, and getCount and getItem forward to
 * those native methods.
 */
package norsalix.activities.info.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class InfoPagerAdapter extends FragmentStatePagerAdapter implements IGCUserPeer {
	static final String __md_methods;
	ArrayList refList;

	// Registers the managed handlers for the native methods with the Mono runtime
	static {
		__md_methods = "n_getCount:()I:GetGetCountHandler\nn_getItem:(I)Landroid/support/v4/app/Fragment;:GetGetItem_IHandler\n";
		mono.android.Runtime.register("NorsaLix.Activities.Info.Adapters.InfoPagerAdapter, NorsaLix, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
				InfoPagerAdapter.class, __md_methods);
	}

	public InfoPagerAdapter(FragmentManager fragmentManager) {
		// Java requires the super call first, so the superclass already holds the FragmentManager
		// when the managed object is activated.
		super(fragmentManager);
		if (getClass() == InfoPagerAdapter.class) {
			// The second argument names the managed parameter type, which picks the managed
			// constructor taking a FragmentManager, and fragmentManager is passed to it as the
			// only argument.
			TypeManager.Activate("NorsaLix.Activities.Info.Adapters.InfoPagerAdapter, NorsaLix, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
					"Android.Support.V4.App.FragmentManager, Mono.Android.Support.v4, Version=0.0.0.0, Culture=neutral, PublicKeyToken=84e04ff9cfb79065",
					this, new Object[]{fragmentManager});
		}
	}

	@Override
	public Fragment getItem(int index) {
		// The pager asks for indexes from 0 to one below getCount(), and the fragment the managed
		// side returns is handed back as is.
		return n_getItem(index);
	}

	@Override
	public int getCount() {
		return n_getCount();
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

	private native int n_getCount();

	private native Fragment n_getItem(int index);
}
