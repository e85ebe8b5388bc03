/*
 * Opens a message's attached file on click, the same way as OpenFileClickListener: an existing
 * file goes to MessageAdapter.openFile, a missing one shows a toast, and a null path does nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.io.File;

final class ShowFileClickListener implements View.OnClickListener
{
	final String filePath;
	final MessageAdapter owner;

	ShowFileClickListener(MessageAdapter adapter,
			String path) {
		owner = adapter;
		filePath = path;
	}

	public final void onClick(View view) {
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists())
				MessageAdapter.openFile(owner, file);
			else
				Toast.makeText(
						owner.context
								.getApplicationContext(),
						R.string.file_does_not_exist, Toast.LENGTH_SHORT).show();
		}
	}
}
