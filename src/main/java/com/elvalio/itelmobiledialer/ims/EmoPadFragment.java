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
    public final void a(Activity activity) {
        super.a(activity);
        listener = (EmoticonSelectListener) activity;
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList images = new ArrayList();
        for (int i = 0; i < EmoticonList.emoticons.size(); i++) {
            images.add(EmoticonList.getSmiledText(i(), ((Emoticon) EmoticonList.emoticons.get(i)).text));
        }
        GridView grid = new GridView(i());
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(DisplayUtils.dpToPx(48, i()));
        grid.setAdapter(new ArrayAdapter(i(), android.R.layout.simple_list_item_1, images));
        grid.setOnItemClickListener(this);
        return grid;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        listener.insertEmoticon(position);
    }
}
