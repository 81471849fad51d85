/*
 * A dialog that creates a new folder inside the folder chooser's current directory. OK joins the
 * current directory, a slash and the typed name, creates that path if it does not exist yet, and
 * then has the chooser reload the current directory. Both buttons close the dialog, whether or not
 * a folder was made. The soft keyboard is requested visible so typing can start at once.
 */
package com.zendelor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;

public class AddFolderDialog extends Dialog {

    FolderChooser mFolderChooser;
    EditText mFolderNameText;

    public AddFolderDialog(FolderChooser folderChooser) {
        super(folderChooser);
        mFolderChooser = folderChooser;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated through the chooser's inflater with no parent, then set as the
        // dialog's content at the end of onCreate.
        View layout = ((LayoutInflater) mFolderChooser
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.add_folder_dialog, null);

        setTitle(R.string.add_folder);

        mFolderNameText = (EditText)layout.findViewById(R.id.folder_name);
        Button okButton = (Button) layout.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String folderName = mFolderNameText.getText().toString();
                // An empty name creates nothing but still falls through to dismiss.
                if (folderName != null && folderName.length() > 0) {
                    // With current directory /sdcard/a and name b, the path is /sdcard/a/b; mkdirs
                    // also creates any missing parents, so a name such as b/c makes two levels.
                    String folder = mFolderChooser.getCurrentDir() + "/" + folderName;
                    File newFile = new File(folder);
                    if (!newFile.exists()) {
                        try {
                            newFile.mkdirs();
                            // Reloading the current directory lets the chooser list the new
                            // folder.
                            mFolderChooser.updateAll(mFolderChooser.getCurrentDir());
                        } catch (Exception e) {
                            // the folder is simply not created
                        }
                    }
                }

                dismiss();
            }
        });

        Button cancelButton = (Button) layout.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setContentView(layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void show() {
        super.show();
    }
}
