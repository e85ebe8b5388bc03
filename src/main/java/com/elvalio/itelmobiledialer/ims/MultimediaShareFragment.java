/*
 * Shows a grid of share options and requires the host activity to implement
 * EmoticonSelectListener. onAttach stores the host as optionListener, and attaching to any other
 * activity throws a ClassCastException.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * Grid of share options whose adapter receives this fragment and the context from getActivity().
 */
public final class MultimediaShareFragment extends Fragment
{
	/**
	 * Set once in onAttach; nothing in this class clears it when the fragment detaches.
	 */
	EmoticonSelectListener optionListener;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		view = inflater.inflate(R.layout.fragment_multimedia_share, container, false);
		((GridView)view.findViewById(R.id.multimedia_share_grid_view)).setAdapter(new MultimediaShareAdapter(this, getActivity()));
		return view;
	}

	@Override
	public final void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			this.optionListener = ((EmoticonSelectListener)activity);
			return;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(getParentFragment().toString() + " must implement OnOptionClickedListener");
		}
	}

	@Override
	public final void onStart()
	{
		super.onStart();
	}
}
