/*
 * Binds message rows from a cursor, reading the columns number, messagetype, deliverystatus,
 * messagecontent and date. newView builds a MessageViewHolder and tags both the row and its bubble
 * with it, so bindView and onLongClick reach the same holder. bindView stores the row's content
 * and date in that holder, and onLongClick later copies them into the activity's static lastTime
 * and pendingText before it opens the activity's attachmentPopup. Thumbnails load through the
 * activity's shared thumbLoader, and its placeholder is switched for each row just before that
 * row's load.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.EmoticonList;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/**
 * Chat bubbles: sent on the right, received on the left with the sender's name in groups, group
 * notices centred. "[file]:path" rows show the file's name and a thumbnail or icon, and open the
 * file on a tap. A long press offers copy, delete and forward for the row.
 */
final class MessageAdapter extends CursorAdapter implements View.OnLongClickListener {
    final SendMessageActivity activity;
    final Context context;

    MessageAdapter(SendMessageActivity activity) {
        // Starts with a null cursor and auto-requery off, so no rows appear until a cursor is set
        // on the adapter.
        super(activity, null, false);
        this.activity = activity;
        this.context = activity;
    }

    static String mimeType(File file) {
        // Takes the text after the last dot and lower-cases it, e.g. "IMG.JPG" gives "jpg". A name
        // with no dot uses the whole name. An unknown extension gives null.
        String name = file.getName();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
    }

    static void openFile(MessageAdapter adapter, File file) {
        String type = mimeType(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        adapter.context.startActivity(intent);
    }

    // The text of a file row's transfer status (messagetype 0 sent, 1 received); 0 for none.
    static int fileState(int type, int status) {
        // For sent files, 200 means success and 404 failure; any other code counts as still
        // sending, e.g. status 0 shows the sending text.
        if (type == 0) {
            return status == 200 ? R.string.ft_sending_successful
                    : status == 404 ? R.string.ft_sending_failed : R.string.ft_sending_ongoing;
        }
        // For received files, only 200, 1000 and 404 have a text; any other code shows no state.
        if (type == 1) {
            return status == 200 ? R.string.ft_receiving_sucessful : status == 1000 ? R.string.ft_receiving_ongoing
                    : status == 404 ? R.string.ft_receiving_failed : 0;
        }
        // Group notices (type 2) and any other type have no file state.
        return 0;
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.ims_message_row, parent, false);
        MessageViewHolder holder = new MessageViewHolder();
        holder.bubble = (LinearLayout) view.findViewById(R.id.message_bubble);
        holder.sender = (TextView) view.findViewById(R.id.message_sender);
        holder.thumb = (ImageView) view.findViewById(R.id.message_thumb);
        holder.text = (TextView) view.findViewById(R.id.message_text);
        holder.info = (TextView) view.findViewById(R.id.message_info);
        // The width is read from maxBubbleWidth once, when the row is created, so a later change
        // to it reaches only new rows.
        holder.text.setMaxWidth(activity.maxBubbleWidth);
        // onLongClick receives the bubble rather than the row, so the bubble needs the holder as
        // its tag too.
        holder.bubble.setTag(holder);
        holder.bubble.setOnLongClickListener(this);
        view.setTag(holder);
        return view;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        MessageViewHolder holder = (MessageViewHolder) view.getTag();
        String number = cursor.getString(cursor.getColumnIndex("number"));
        int type = cursor.getInt(cursor.getColumnIndex("messagetype"));
        int status = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        // Content and date are kept in the holder so onLongClick can read the pressed row's
        // values.
        holder.content = cursor.getString(cursor.getColumnIndex("messagecontent"));
        holder.date = cursor.getLong(cursor.getColumnIndex("date"));
        // messagetype 0 sent, 1 received, 2 group notice
        ((LinearLayout) view).setGravity(type == 0 ? Gravity.RIGHT : type == 1 ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL);
        // Group notices get colour 0, which is a fully transparent background.
        holder.bubble.setBackgroundColor(type == 0 ? 0xFFDCF8C6 : type == 1 ? 0xFFFFFFFF : 0);
        // The name comes from the activity's nameCache, keyed by number; if there is no entry, the
        // raw number is shown.
        String name = (String) activity.nameCache.get(number);
        holder.sender.setText(name == null ? number : name);
        holder.sender.setVisibility(SendMessageActivity.isGroup && type == 1 ? View.VISIBLE : View.GONE);
        // Holds the string resource id of the status text; 0 means only the time is shown.
        int state = 0;
        if (holder.content.startsWith("[file]:")) {
            // Drops the 7-character "[file]:" prefix, e.g. "[file]:/x/a.jpg" gives "/x/a.jpg".
            String path = holder.content.substring(7);
            File file = new File(path);
            // String.valueOf turns a null type into "null", so the prefix checks below fall
            // through to the generic file icon.
            String mime = String.valueOf(mimeType(file));
            holder.text.setText(file.getName());
            // Rows are reused, so each bind sets the listeners again, and the text branch clears
            // the bubble's click listener.
            holder.bubble.setOnClickListener(new OpenFileClickListener(this, path));
            holder.thumb.setVisibility(View.VISIBLE);
            holder.thumb.setOnClickListener(new ShowFileClickListener(this, path));
            if (mime.startsWith("image/") || mime.startsWith("video/")) {
                // thumbLoader is shared by all rows, so its placeholder has to be set right before
                // each load to match this row's kind.
                activity.thumbLoader.setPlaceholder(mime.startsWith("video/") ? activity.videoPlaceholder : activity.imagePlaceholder);
                activity.thumbLoader.loadImage(path, holder.thumb, false);
            } else if (mime.startsWith("audio/")) {
                holder.thumb.setImageResource(R.drawable.ic_audio_file_icon);
            } else {
                holder.thumb.setImageBitmap(activity.filePlaceholder);
            }
            state = fileState(type, status);
        } else {
            holder.text.setText(EmoticonList.getSmiledText(context, holder.content));
            holder.bubble.setOnClickListener(null);
            holder.thumb.setVisibility(View.GONE);
            if (type == 0) {
                // Sent text shows "sending" for -1, "failed" for 404 and only the time for any
                // other code. Received text shows no state.
                state = status == -1 ? R.string.message_sending : status == 404 ? R.string.message_failed : 0;
            }
        }
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(holder.date));
        // Two spaces separate the time from the state text, e.g. "14:05  " followed by the failed
        // text.
        holder.info.setText(state == 0 ? time : time + "  " + context.getString(state));
    }

    @Override
    public final boolean onLongClick(View view) {
        // The view is the bubble, which newView tagged with the same holder.
        MessageViewHolder holder = (MessageViewHolder) view.getTag();
        // Passes the pressed row's date and content to the activity before the popup opens.
        SendMessageActivity.lastTime = Long.valueOf(holder.date);
        SendMessageActivity.pendingText = holder.content;
        Rect rect = SendMessageActivity.getScreenRect(view);
        // If placing the popup popupOffsetY from the bubble's top would put it off screen, it goes
        // below the bubble instead. For example, with top 40 and popupOffsetY -120, y is -80, so
        // the popup is placed at rect.bottom + popupMargin.
        int y = rect.top + activity.popupOffsetY;
        activity.attachmentPopup.showAtLocation(view, Gravity.NO_GRAVITY, rect.centerX() + activity.popupOffsetX,
                y < 0 ? rect.bottom + activity.popupMargin : y);
        // Returning true consumes the press, so no click follows it.
        return true;
    }
}
