/*
 * Supplies four share-option icons to the grid in MultimediaShareFragment, one ImageButton per
 * position. Each button gets a ShareOptionClickListener holding this adapter and its position, so
 * the order of iconIds decides which position each icon's listener receives.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class MultimediaShareAdapter extends BaseAdapter
{
	private Context 				context;
	final MultimediaShareFragment	fragment;
	public Integer[] 				iconIds = {R.drawable.device_access_camera, 
											   R.drawable.device_access_video,
											   R.drawable.ic_content_picture,
											   R.drawable.collections_collection
											   };

	public MultimediaShareAdapter(
			MultimediaShareFragment fragment, Context context)
	{
		super();
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public int getCount() {
		return iconIds.length;
	}

	@Override
	public Object getItem(int position) {
		return iconIds[position];
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so item ids cannot tell the options apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no row view is
		// reused.
		LayoutInflater inflater = LayoutInflater.from(context);
		View rowView = inflater.inflate(R.layout.multimedia_sharing_grid_item, parent, false);
		ImageButton imageButon = (ImageButton)rowView.findViewById(R.id.sharing_icon);
		// The position indexes iconIds directly and is valid only from 0 to getCount() - 1.
		imageButon.setImageResource(this.iconIds[position].intValue());
		imageButon.setOnClickListener(new ShareOptionClickListener(this, position));
		return rowView;
	}


}
