/*
 * Shows one contact's details: the name, a photo behind a parallax scroll view, the phone numbers
 * and a favorite star. The contact comes from the fragment arguments, from the bundle saved under
 * "dataKey", or from a later showDetails call; each is read as a "name" and an "_id". The call,
 * SMS and IMS buttons send the stored phone number, reduced to digits, as a local broadcast. A
 * local dialpad receiver stays registered from onCreateView until onDestroy. The static noContact
 * and bundleLoaded flags are shared by every instance.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.util.AppState;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.ArrayList;

/**
 * Fragment that gives detail view of a contact
 */

public class ShowDetailsFragment extends Fragment implements View.OnClickListener
{
	private ImageButton favButton = null;
	private ImageButton editButton = null;
	private View rootView = null;
	private TextView nameView;
	private ListView phoneList;
	private String contactName = null;
	/**
	 * Set to -1 when the bundle has no "_id".
	 */
	Long contactId = null;
	/**
	 * Starts empty; onClick reduces it to digits before sending it.
	 */
	String phoneNumber = "";
	private ImageView contactImage;
	ParallaxScrollView scrollView; 
	private LinearLayout optionsLayout = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;
	private Handler handler;
	private Bitmap photo = null;
	public static boolean noContact = false;
	private Bundle details = null;
	public static boolean bundleLoaded = false;

	@SuppressLint("NewApi")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.phonebook_show_details, container, false);
		Bundle args = null;
		
		// Arguments from getArguments() take priority; the bundle saved under "dataKey" by onSaveInstanceState() is only a
		// fallback.
		if (getArguments() != null)
			args = getArguments();
		else if (savedInstanceState != null)
			args = savedInstanceState.getBundle("dataKey");

		// With no bundle the views stay empty until showDetails supplies a contact.
		noContact = args == null;
		
		if (!noContact)
		{
			details = args;
			contactName = details.getString("name");
			contactId = details.getLong("_id", -1L);
		}

		// A handler tied to the main looper of the host activity.
		handler = new Handler(getActivity().getMainLooper());

		// Create option buttons and handlers //

		optionsLayout = (LinearLayout) rootView.findViewById(R.id.show_options_layout);
		callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);

		// The options start hidden; onClick and showDetails hide them again.
		optionsLayout.setVisibility(View.GONE);

		// This registration is paired with the unregister in onDestroy(), and both use the same receiver
		// instance.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		nameView = (TextView) rootView.findViewById(R.id.display_name);
		phoneList = (ListView) rootView.findViewById(R.id.phoneno);

		favButton = (ImageButton) rootView.findViewById(R.id.fav);
		editButton = (ImageButton) rootView.findViewById(R.id.edit);

		favButton.setOnClickListener(new FavoriteButtonListener(this));

		editButton.setOnClickListener(new EditButtonListener(this));

		contactImage = (ImageView) rootView.findViewById(R.id.contact_image);

		if (!noContact)
		{
			scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);

			loadPhoto();
		
		}

		if (!noContact)
		{
			updateFavoriteIcon();

			// Phone numbers are queried with the contact id converted to a string.
			ArrayList items = ContactUtils.getPhoneNumbers(getActivity(), contactId
					+ "");

			nameView.setText(contactName);
			PhoneNumberAdapter adapter = new PhoneNumberAdapter(this,getActivity(), items);
			phoneList.setAdapter(adapter);
		}

		return rootView;
	}

	final void updateFavoriteIcon()
	{
		boolean isFav = false;

		try
		{
			// Any failure while reading the favorite state is logged and treated as not favorite,
			// which shows the empty star.
			isFav = ContactUtils.isFavorite(getActivity(), contactId + "");
		}
		catch (Exception e)
		{
			Log.e("ShowDetailsActivity",
					"Could not load favourite data. cause (" + e.getMessage() + ")");
		}

		if (isFav)
		{
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		}
		else
		{
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}

	@Override
	public final void onStart()
	{
		super.onStart();
	}

	@Override
	public final void onDestroy()
	{
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dialpadReceiver);
		super.onDestroy();
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();		
		AppState.refresh();
	}
	

	@Override
	public void onClick(View v)
	{
		// Strips every non-digit and stores the result back; for example "+44 20 7946 0000"
		// becomes "442079460000".
		phoneNumber = phoneNumber.replaceAll("\\D", "");

		switch (v.getId())
		{
		case R.id.call_button:
			broadcastAction("startcall", phoneNumber);
			Log.d("Call", phoneNumber);
			break;
		case R.id.sms_button:
			broadcastAction("startsms", phoneNumber);
			Log.d("Call", phoneNumber);
			break;
		case R.id.ims_button:
			broadcastAction("startims", phoneNumber);
			Log.d("Call", phoneNumber);
			break;
		default:
			break;
		}

		// Hides the options after any click, including ids that match no case.
		optionsLayout.setVisibility(View.GONE);
	}

	private void broadcastAction(String key, String value)
	{
		// The broadcast goes only to receivers registered with LocalBroadcastManager in this
		// process. The extra's key names the action and its value is the number.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	/**
	 * Set during construction, so it already exists when onCreateView registers it.
	 */
	private BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);

	public void onCall(View v)
	{
	}

	public void onSMS(View v)
	{
	}

	public void onChat(View v)
	{
	}
	
	private void loadPhoto() 
	{
		// Versions after Ice Cream Sandwich use getContactPhoto; older ones use the compat loader.
		if(android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
		  	   photo = ContactUtils.getContactPhoto(getActivity(), contactId);
		}else{
			   photo = ContactUtils.getContactPhotoCompat(getActivity(), contactId);
		}
    	
    	if (photo != null) 
    	{
    		contactImage.setImageBitmap(photo);
    	}
    	else contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
    	// onCreateView() sets scrollView only when a contact was present, so a later showDetails() on an
    	// empty view finds it here.
    	if(scrollView==null)
    	scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
    	scrollView.setParallaxView(contactImage);
    	
    }
	
	/**
	 * Needs onCreateView to have run first, since it uses optionsLayout, phoneList and nameView.
	 * It replaces details, so the next save keeps this contact.
	 */
	public final void showDetails(Bundle args)
	{
		bundleLoaded = true;
		optionsLayout.setVisibility(View.GONE);
		phoneList.setClickable(true);
		
		details = args;
		contactName = details.getString("name");
		contactId = details.getLong("_id", -1L);

		updateFavoriteIcon();

		ArrayList items = ContactUtils.getPhoneNumbers(getActivity(), contactId
				+ "");

		nameView.setText(contactName);
		PhoneNumberAdapter adapter = new PhoneNumberAdapter(this,getActivity(), items);
		phoneList.setAdapter(adapter);
		
		loadPhoto();
	
	}
	
	@Override
	public final void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		
		// Nothing is saved under "dataKey" until some contact has been shown.
		if (details != null)
			bundle.putBundle("dataKey", details);
	}

}
