/*
 * Opens a message's attached file on click. An existing file is passed to MessageAdapter.openFile
 * with the owning adapter, a missing file shows a file-does-not-exist toast, and a null path makes
 * the click do nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.io.File;

final class OpenFileClickListener implements View.OnClickListener
{
	final String filePath;
	final MessageAdapter owner;

	OpenFileClickListener(MessageAdapter adapter, String path) {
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
