/*
 * A bottom-aligned column of three full-width buttons (camera, documents, cancel) over a
 * half-transparent black backdrop, each passing its tap to one listener method. Button texts come
 * from Tools by key, so a key with no text shows as the key itself.
 */
package com.torvinor.support.basewebview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The choice of where a page's upload comes from: camera, documents, or cancel.
 */
public class FileChooserView extends LinearLayout {
    public interface FileChooserClickListener {
        void onCameraClick();

        void onPhotosClick();

        void onCancelClick();
    }

    /**
     * Stays null until setFileChooserClickListener is called; taps before that do nothing.
     */
    private FileChooserClickListener listener;

    public FileChooserView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        // ARGB with alpha 0x80: black at about half opacity.
        setBackgroundColor(0x80000000);
        addButton("file_upload_camera", 0);
        addButton("file_upload_photos", 1);
        addButton("file_upload_cancel", 2);
    }

    public void setFileChooserClickListener(FileChooserClickListener listener) {
        this.listener = listener;
    }

    /**
     * The order of the addButton calls sets the top-to-bottom order; which is 0 for camera, 1 for
     * documents, and anything else for cancel.
     */
    private void addButton(String key, final int which) {
        Button button = new Button(getContext());
        button.setText(Tools.getString(key));
        button.setTextColor(Color.BLACK);
        button.setBackgroundColor(which == 2 ? Color.LTGRAY : Color.WHITE);
        button.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after construction still gets every
            // tap.
            if (listener == null) {
                return;
            }
            if (which == 0) {
                listener.onCameraClick();
            } else if (which == 1) {
                listener.onPhotosClick();
            } else {
                listener.onCancelClick();
            }
        });
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
