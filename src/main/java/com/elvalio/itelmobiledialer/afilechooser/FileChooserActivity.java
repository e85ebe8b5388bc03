/*
 * Walks the external storage tree in a list screen and hands a picked file back to the caller.
 * Only show() changes the current folder. It lists, sorts and labels the entries, and both item
 * clicks and back presses go through it, so folder, files and the adapter rows stay in step.
 */
package com.elvalio.itelmobiledialer.afilechooser;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * Browses external storage from its root: a folder opens, a file is returned as the result's data
 * uri. Back goes up one folder, and from the root cancels.
 */
public class FileChooserActivity extends ListActivity {
    private File folder;
    private File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show(Environment.getExternalStorageDirectory());
    }

    private void show(File newFolder) {
        folder = newFolder;
        // listFiles gives null for an unreadable folder. An empty array keeps the list and the
        // position lookups working.
        files = folder.listFiles();
        if (files == null) {
            files = new File[0];
        }
        // The labels are built after sorting, so row i and files[i] name the same entry, which
        // onListItemClick relies on.
        Arrays.sort(files);
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName() + (files[i].isDirectory() ? "/" : "");
        }
        setTitle(folder.getPath());
        setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        if (files[position].isDirectory()) {
            show(files[position]);
        } else {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(files[position])));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Compared by path with the storage root. Only there does back leave the activity, and it
        // leaves with no result set.
        if (folder.equals(Environment.getExternalStorageDirectory())) {
            super.onBackPressed();
        } else {
            show(folder.getParentFile());
        }
    }
}
