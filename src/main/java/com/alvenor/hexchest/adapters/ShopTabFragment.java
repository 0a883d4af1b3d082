package com.alvenor.hexchest.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvenor.hexchest.ShopActivity;
import com.alvenor.hexchest.shop.ShopTab;

public class ShopTabFragment extends Fragment
{
	/**
	 * Not stored in the arguments, so only the tab is kept in the bundle; onCreate takes it from
	 * the host, which also holds for a fragment the system recreates.
	 */
	private ShopActivity shopActivity;
	
	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		shopActivity = (ShopActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle b)
	{
		RecyclerView rv = new RecyclerView(getContext(), null);
		rv.setLayoutManager(new GridLayoutManager(getContext(), 2));
		// The tab comes from the "tab" argument, so the fragment must be created through
		// newInstance.
		rv.setAdapter(new ShopItemAdapter(shopActivity, (ShopTab) getArguments().getSerializable("tab")));
		return rv;
	}
	
	public static ShopTabFragment newInstance(ShopTab tab, ShopActivity activity)
	{
		ShopTabFragment f = new ShopTabFragment();
		f.shopActivity = activity;
		Bundle args = new Bundle();
		// putSerializable requires ShopTab to be Serializable.
		args.putSerializable("tab", tab);
		f.setArguments(args);
		return f;
	}
}
