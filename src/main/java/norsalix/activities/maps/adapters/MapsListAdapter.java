/*
 * Backs a BaseAdapter whose rows all come from a managed Mono peer. The static block binds four
 * native methods, one each for getCount, getItem, getItemId and getView. Each override calls its
 * native counterpart with the same arguments and returns its result. The no-argument constructor
 * creates the managed object these calls reach.
 */
package norsalix.activities.maps.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import mono.android.IGCUserPeer;
import mono.android.TypeManager;

public class MapsListAdapter extends BaseAdapter implements IGCUserPeer {
	static final String __md_methods;
	ArrayList refList;

	// Registers the managed handlers for the native methods with the Mono runtime
	static {
		// In these entries, getItem returns java.lang.Object and getItemId returns a long (J),
		// matching the BaseAdapter signatures they bind.
		__md_methods = "n_getCount:()I:GetGetCountHandler\nn_getItem:(I)Ljava/lang/Object;:GetGetItem_IHandler\nn_getItemId:(I)J:GetGetItemId_IHandler\nn_getView:(ILandroid/view/View;Landroid/view/ViewGroup;)Landroid/view/View;:GetGetView_ILandroid_view_View_Landroid_view_ViewGroup_Handler\n";
		mono.android.Runtime.register("NorsaLix.Activities.Maps.Adapters.MapsListAdapter, NorsaLix, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
				MapsListAdapter.class, __md_methods);
	}

	public MapsListAdapter() {
		if (getClass() == MapsListAdapter.class) {
			TypeManager.Activate("NorsaLix.Activities.Maps.Adapters.MapsListAdapter, NorsaLix, Version=1.0.0.0, Culture=neutral, PublicKeyToken=null",
					"", this, new Object[0]);
		}
	}

	@Override
	public int getCount() {
		return n_getCount();
	}

	@Override
	public Object getItem(int position) {
		return n_getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return n_getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is a recycled row, or null when none is available. It is handed on unchanged
		// for the managed side to reuse or replace.
		return n_getView(position, convertView, parent);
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

	private native Object n_getItem(int position);

	private native long n_getItemId(int position);

	private native View n_getView(int position, View convertView, ViewGroup parent);
}
