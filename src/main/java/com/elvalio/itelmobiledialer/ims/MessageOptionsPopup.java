/*
 * Shows a small focusable popup with copy, delete and forward buttons for a chat message, each
 * wired to its own listener that receives this popup. Those listeners reach the context and the
 * CallLogStore singleton through this popup's fields and can dismiss it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

public final class MessageOptionsPopup extends PopupWindow {
   public Button copyButton;
   public Button deleteButton;
   public Button forwardButton;
   public View contentView;
   public Context context;
   CallLogStore store;

   public MessageOptionsPopup(Context context) {
      super(context);
      this.context = context;
      this.contentView = LayoutInflater.from(context).inflate(R.layout.ims_popup_options_layout, null);
      this.setContentView(this.contentView);
      this.store = CallLogStore.getInstance(this.context);
      this.copyButton = (Button)this.contentView.findViewById(R.id.im_popup_me_copy_textview);
      this.deleteButton = (Button)this.contentView.findViewById(R.id.im_popup_me_delete_textview);
      this.forwardButton = (Button)this.contentView.findViewById(R.id.im_popup_me_forward_textview);
      this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
      this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
      // On older platform versions a PopupWindow without a background does not close on outside
      // touches or the back key; the empty BitmapDrawable supplies that background.
      this.setOutsideTouchable(true);
      this.setFocusable(true);
      this.setBackgroundDrawable(new BitmapDrawable());
      this.copyButton.setOnClickListener(new CopyOptionListener(this));
      this.deleteButton.setOnClickListener(new DeleteOptionListener(this));
      this.forwardButton.setOnClickListener(new ForwardOptionListener(this));
   }
}
