/*
 * Handles the message popup's delete button: it removes the message picked in SendMessageActivity,
 * found through that class's static fields, then shows a short confirmation and closes the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class DeleteOptionListener implements View.OnClickListener {
   final MessageOptionsPopup popup;

   DeleteOptionListener(MessageOptionsPopup optionsPopup) {
      this.popup = optionsPopup;
   }

   @Override
   public final void onClick(View view) {
      // Group chats delete by group id, one-to-one chats by pendingText; both key on lastTime,
      // which must be non-null here.
      if(SendMessageActivity.isGroup) {
         this.popup.store.deleteGroupMessage(SendMessageActivity.groupId, SendMessageActivity.lastTime.longValue());
      } else {
         this.popup.store.deleteMessage(SendMessageActivity.pendingText, SendMessageActivity.lastTime.longValue());
      }

      Toast.makeText(this.popup.context, R.string.deleted, Toast.LENGTH_SHORT).show();
      this.popup.dismiss();
   }
}
