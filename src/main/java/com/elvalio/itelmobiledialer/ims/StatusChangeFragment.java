/*
 * Lets the user set a presence status and note and change the profile picture. onCreateView
 * restores the saved status and note from the "MobileDialer" preferences, marks the matching
 * status row and loads the owner picture; clicking a status row selects it and posts at once,
 * while the note is edited in a dialog. postStatus saves both values and sends a "changestatus"
 * request over the local broadcast manager. The picture flow runs from openImageChooser to
 * onActivityResult, which uploads the chosen file through AvatarLoader, and uploadReceiver listens
 * for "uploadComplete" only between onCreateView and onDestroyView.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserUtils;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.itelmobiledialer.util.ImageFileUtils;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class StatusChangeFragment extends Fragment implements View.OnClickListener {
   private ImageView ownerImage;
   private LinearLayout statusLayout;
   private ViewGroup rootView = null;
   /**
    * Holds one of "available", "busy", "away" or "closed", the same form stored under
    * presence_status.
    */
   private String presenceStatus = "";
   private String presenceNote = "";
   /**
    * The status row currently checked; selectStatus compares against it so the selected row is
    * toggled only when the choice changes.
    */
   private CheckedTextView checkedView = null;
   /**
    * File prepared for a camera shot; onActivityResult either reads it back or deletes it, so it
    * must keep its value until the result arrives.
    */
   Uri captureUri;
   private CheckedTextView availableCheck;
   private CheckedTextView busyCheck;
   private CheckedTextView awayCheck;
   private CheckedTextView offlineCheck;
   TextView statusText;
   private TextView currentStateText;
   private SharedPreferences preferences;
   private String username;
   private String password;
   private String imagePath;
   private BroadcastReceiver uploadReceiver = new UploadCompleteReceiver(this);

   // Offers the camera apps alongside a gallery picker for a new profile picture
   static void openImageChooser(StatusChangeFragment fragment) {
      try {
         // If the file cannot be created the error is only logged and the chooser still opens.
         fragment.captureUri = Uri.fromFile(ImageFileUtils.createImageFile());
      } catch (IOException e) {
         Log.e("Jdoe", "Expetion creating Image File " + e);
         e.printStackTrace();
      }

      List<Intent> cameraIntents = new ArrayList<>();
      Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
      // One explicit intent is built per installed camera activity, each told through the "output"
      // extra to write into captureUri, so the shot lands in the prepared file.
      for(ResolveInfo info : fragment.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0)) {
         String packageName = info.activityInfo.packageName;
         Intent cameraIntent = new Intent(captureIntent);
         cameraIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
         cameraIntent.setPackage(packageName);
         cameraIntent.putExtra("output", fragment.captureUri);
         cameraIntents.add(cameraIntent);
      }

      Intent galleryIntent = new Intent();
      galleryIntent.setType("image/*");
      galleryIntent.setAction("android.intent.action.GET_CONTENT");
      // The gallery picker is the chooser's main intent and the camera intents are added as
      // initial entries, so both kinds of source appear in one list; request code 100 ties the
      // result to onActivityResult.
      Intent chooser = Intent.createChooser(galleryIntent, "Select Source");
      chooser.putExtra("android.intent.extra.INITIAL_INTENTS", cameraIntents.toArray(new Parcelable[0]));
      fragment.startActivityForResult(chooser, 100);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      this.rootView = (ViewGroup)inflater.inflate(R.layout.ims_status_change_new_layout, null);
      this.preferences = this.getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
      this.username = this.preferences.getString("username", "");
      this.password = this.preferences.getString("password", "");
      this.statusText = (TextView)this.rootView.findViewById(R.id.ims_status_textview);
      this.currentStateText = (TextView)this.rootView.findViewById(R.id.ims_status_current_state);
      // The stored status defaults to "available"; a stored value outside the four known ones
      // leaves every status row unchecked.
      this.presenceStatus = this.preferences.getString("presence_status", "available");
      this.availableCheck = (CheckedTextView)this.rootView.findViewById(R.id.ims_status_available_chek);
      this.availableCheck.setOnClickListener(this);
      this.busyCheck = (CheckedTextView)this.rootView.findViewById(R.id.ims_status_busy_chek);
      this.busyCheck.setOnClickListener(this);
      this.awayCheck = (CheckedTextView)this.rootView.findViewById(R.id.ims_status_away_chek);
      this.awayCheck.setOnClickListener(this);
      this.offlineCheck = (CheckedTextView)this.rootView.findViewById(R.id.ims_status_offline_chek);
      this.offlineCheck.setOnClickListener(this);
      if(this.presenceStatus.equals("available")) {
         this.selectStatus(R.id.ims_status_available_chek);
      } else if(this.presenceStatus.equals("busy")) {
         this.selectStatus(R.id.ims_status_busy_chek);
      } else if(this.presenceStatus.equals("away")) {
         this.selectStatus(R.id.ims_status_away_chek);
      } else if(this.presenceStatus.equals("closed")) {
         this.selectStatus(R.id.ims_status_offline_chek);
      }

      this.statusLayout = (LinearLayout)this.rootView.findViewById(R.id.ims_status_layout);
      this.statusLayout.setOnClickListener(this);
      this.statusText.setText(EmoticonList.getSmiledText(this.getActivity(), this.preferences.getString("presence_note", "")));
      this.ownerImage = (ImageView)this.rootView.findViewById(R.id.ownerImage);
      // The saved profile file is tried first, then the phone owner's contact photo, then a
      // placeholder image.
      Bitmap bitmap = AvatarLoader.decodeBitmap(AvatarLoader.getProfileImageFile(this.getActivity(), null).getAbsolutePath(), this.ownerImage.getHeight(), this.ownerImage.getWidth());
      if(bitmap != null) {
         this.ownerImage.setImageBitmap(bitmap);
      } else {
         Uri photoUri = ContactUtils.getOwnerPhotoUri(this.getActivity());
         if(photoUri != null) {
            this.ownerImage.setImageURI(photoUri);
         } else {
            this.ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
         }
      }

      ImageView uploadImage = (ImageView)this.rootView.findViewById(R.id.upload_image);
      // The upload button is hidden when the SIP provider has no picture upload URL, although its
      // click listener is still attached below.
      if(SIPProvider.getInstance().profilePictureBaseUrl.isEmpty()) {
         uploadImage.setVisibility(View.GONE);
      }

      uploadImage.setOnClickListener(new UploadImageClickListener(this));
      // Registered on every onCreateView. It must stay paired with the unregister in onDestroyView().
      LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.uploadReceiver, new IntentFilter("uploadComplete"));
      return this.rootView;
   }

   @Override
   public final void onDestroyView() {
      // Unregisters before the view is torn down, while getActivity still returns the hosting
      // activity.
      LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.uploadReceiver);
      super.onDestroyView();
   }

   public final void postStatus() {
      // Saves the note shown in statusText together with the current presenceStatus; commit writes
      // synchronously, so both values are stored before the broadcast goes out.
      this.presenceNote = this.statusText.getText().toString();
      this.preferences.edit().putString("presence_note", this.presenceNote).putString("presence_status", this.presenceStatus).commit();
      Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
      // The "changestatus" extra is an empty String array, so the intent itself carries no status
      // values; they sit in the preferences just written.
      intent.putExtra("changestatus", new String[0]);
      LocalBroadcastManager.getInstance(this.getActivity()).sendBroadcast(intent);
      // setTextKeepState swaps in the emoticon-rendered note while keeping the view's cursor and
      // selection state.
      this.statusText.setTextKeepState(EmoticonList.getSmiledText(this.getActivity(), this.presenceNote));
      Toast.makeText(this.getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();
   }

   @Override
   public final void onClick(View view) {
      // The note row opens an editor dialog; every other view registered with this listener is one
      // of the four status rows, which select and post at once.
      switch(view.getId()) {
      case R.id.ims_status_layout:
         AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
         builder.setTitle(R.string.set_status);
         EditText input = new EditText(this.getActivity());
         input.setText(this.statusText.getText().toString());
         // Notes are capped at 500 characters, and the cursor starts after the existing text.
         input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
         input.setSelection(input.getText().toString().length());
         builder.setView(input);
         builder.setPositiveButton(R.string.ok_button, new StatusOkListener(this, input));
         builder.setNegativeButton(R.string.cancel, new StatusCancelListener(this));
         builder.create().show();
         break;
      default:
         this.selectStatus(view.getId());
         this.postStatus();
         break;
      }
   }

   private void selectStatus(int viewId) {
      CheckedTextView[] views = {this.availableCheck, this.busyCheck, this.awayCheck, this.offlineCheck};
      CheckedTextView selected;
      int iconId;
      switch(viewId) {
      case R.id.ims_status_available_chek:
         selected = this.availableCheck;
         this.presenceStatus = "available";
         iconId = android.R.drawable.presence_online;
         break;
      case R.id.ims_status_busy_chek:
         selected = this.busyCheck;
         this.presenceStatus = "busy";
         iconId = android.R.drawable.presence_busy;
         break;
      case R.id.ims_status_away_chek:
         selected = this.awayCheck;
         this.presenceStatus = "away";
         iconId = android.R.drawable.presence_away;
         break;
      case R.id.ims_status_offline_chek:
         selected = this.offlineCheck;
         this.presenceStatus = "closed";
         iconId = android.R.drawable.presence_offline;
         break;
      // Unknown ids return before any state changes, so presenceStatus keeps its previous value.
      default:
         return;
      }

      // Only one status can stay checked
      for(int index = 0; index < 4; index++) {
         // Any other row still checked is toggled off, leaving at most the selected row checked.
         if(views[index] != selected && selected.getId() != views[index].getId() && views[index].isChecked()) {
            views[index].toggle();
         }
      }

      // Toggling only when the selection changes keeps a repeat click on the checked row from
      // unchecking it.
      if(this.checkedView != selected) {
         selected.toggle();
         this.checkedView = selected;
      }

      // The summary line copies the selected row's label and shows the matching presence icon at
      // its end.
      this.currentStateText.setText(selected.getText().toString());
      this.currentStateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
   }

   @Override
   public final void onPause() {
      // Besides the normal pause handling, the soft keyboard is hidden using statusText's window
      // token.
      super.onPause();
      ((InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.statusText.getWindowToken(), 0);
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Other result codes are ignored.
      if(requestCode == 100) {
         if(resultCode == Activity.RESULT_OK) {
            Log.d("Jdoe", "On activity result");
            boolean isCamera;
            // A null result intent is taken as a camera shot, because the capture intents write
            // straight to captureUri; otherwise only an IMAGE_CAPTURE action marks a camera
            // result.
            if(data == null) {
               isCamera = true;
            } else {
               String action = data.getAction();
               isCamera = action == null ? false : action.equals("android.media.action.IMAGE_CAPTURE");
            }

            Uri imageUri;
            if(isCamera) {
               imageUri = this.captureUri;
            } else {
               if(data == null) {
                  imageUri = null;
               } else {
                  imageUri = data.getData();
               }

               // The prepared camera file is not needed when a picture was picked elsewhere
               if(this.captureUri != null) {
                  deleteFile(FileChooserUtils.getPath(this.getActivity(), this.captureUri));
               }
            }

            Log.d("Jdoe", "Image uri " + imageUri);
            if(imageUri != null) {
               // The URI is resolved to a file path, and the upload runs only when that file
               // exists, sending it with the stored username and password to the provider's
               // picture URL together with ownerImage.
               this.imagePath = FileChooserUtils.getPath(this.getActivity(), imageUri);
               if(this.imagePath != null && new File(this.imagePath).exists()) {
                  (new AvatarLoader(this.getActivity())).uploadImage(SIPProvider.getInstance().profilePictureBaseUrl.toString(), this.ownerImage, this.username, this.password, this.imagePath);
               } else {
                  Toast.makeText(this.getActivity(), R.string.selected_file_path_could_not_be_resolved, Toast.LENGTH_SHORT).show();
               }
            } else {
               Toast.makeText(this.getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
            }
         } else if(resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(this.getActivity(), R.string.no_image_was_selected, Toast.LENGTH_SHORT).show();
            if(this.captureUri != null) {
               deleteFile(FileChooserUtils.getPath(this.getActivity(), this.captureUri));
            }
         }
      }
   }

   /**
    * Returns the result of File.delete, false when nothing was deleted; both callers ignore it.
    */
   private static boolean deleteFile(String path) {
      return new File(path).delete();
   }
}
