/*
 * The host activity has to implement EmoticonSelectListener, because onAttach casts it without a
 * check. The grid is built in code with no layout: each cell shows one emoticon rendered by
 * EmoticonList.getSmiledText. A tap reports only the cell's position, and the host maps that
 * position back to an emoticon.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.elvalio.itelmobiledialer.asyncloading.DisplayUtils;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonList;

import java.util.ArrayList;

/**
 * A grid of the emoticons; a tap inserts one in the host's input.
 */
public final class EmoPadFragment extends Fragment implements AdapterView.OnItemClickListener {
    EmoticonSelectListener listener;

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when attached to an activity that does not implement the
        // interface.
        listener = (EmoticonSelectListener) activity;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList images = new ArrayList();
        // Items are added in list order, so grid position i is emoticon i. For example, tapping
        // the third cell reports 2, which is EmoticonList.emoticons.get(2).
        for (int i = 0; i < EmoticonList.emoticons.size(); i++) {
            images.add(EmoticonList.getSmiledText(getActivity(), ((Emoticon) EmoticonList.emoticons.get(i)).text));
        }
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(GridView.AUTO_FIT);
        // AUTO_FIT fits as many 48 dp columns as the width allows. For example, a 360 dp wide grid
        // gives 360 / 48 = 7.5, so 7 columns.
        grid.setColumnWidth(DisplayUtils.dpToPx(48, getActivity()));
        grid.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, images));
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Passes the position rather than the text, so the host must read the same EmoticonList to
        // resolve it.
        listener.insertEmoticon(position);
    }
}
