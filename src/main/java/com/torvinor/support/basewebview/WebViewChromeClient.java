/*
 * Passes load progress and window opening and closing to optional callbacks that the host sets. It
 * shows full-screen video by adding the video view to a chosen parent and hiding the web view,
 * then undoes this on hide. For a file upload it keeps the page's callback and params, then starts
 * WebViewFileChooserActivity with this client in a binder extra. receivedFileValue later answers
 * that request exactly once and clears it. Only one upload request is kept at a time.
 */
package com.torvinor.support.basewebview;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

/**
 * The chrome client of the SDK's pages: load progress, windows the page opens or closes, full-screen
 * video over a parent view, and the file a page asks to upload (picked in
 * WebViewFileChooserActivity).
 */
public class WebViewChromeClient extends WebChromeClient {
    public interface WindowCallback {
        boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

        void onCloseWindow(WebView window);
    }

    private final Activity activity;
    private final WebView webView;
    private ProgressCallback progressCallback;
    private WindowCallback windowCallback;
    private ViewGroup videoShowParentView;
    private View videoView;
    private CustomViewCallback videoCallback;
    private ValueCallback<Uri[]> filePathCallback;
    private FileChooserParams fileChooserParams;
    /**
     * Used only when the result intent carries no URI; it is cleared after each answer.
     */
    private Uri cameraPhotoUri;

    public WebViewChromeClient(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public void setProgressCallback(ProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setWindowCallback(WindowCallback windowCallback) {
        this.windowCallback = windowCallback;
    }

    public void setVideoShowParentView(ViewGroup parent) {
        this.videoShowParentView = parent;
    }

    /**
     * True from an accepted onShowCustomView until onHideCustomView.
     */
    public boolean isVideoFullscreen() {
        return videoView != null;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressCallback != null) {
            progressCallback.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // With no callback set the answer is false, so no new window is created.
        return windowCallback != null && windowCallback.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (windowCallback != null) {
            windowCallback.onCloseWindow(window);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // With no parent to show it in, the video is declined at once by telling WebView it was
        // hidden.
        if (videoShowParentView == null) {
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoCallback = callback;
        // -1 is MATCH_PARENT, so the video fills the parent while the web view is gone.
        videoShowParentView.addView(view, new ViewGroup.LayoutParams(-1, -1));
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onHideCustomView() {
        // Guards against a hide with no shown video, and against a repeated hide.
        if (videoView == null) {
            return;
        }
        videoShowParentView.removeView(videoView);
        webView.setVisibility(View.VISIBLE);
        videoView = null;
        videoCallback.onCustomViewHidden();
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // A request that is still open is answered with null, the same answer as cancel, before
        // the new one replaces it.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        this.fileChooserParams = fileChooserParams;
        Bundle extras = new Bundle();
        // The binder carries this object itself within the process, so the started screen can call
        // this same client back.
        extras.putBinder("chromeClient", new ObjectWrapperForBinder(this));
        activity.startActivity(new Intent(activity, WebViewFileChooserActivity.class).putExtras(extras));
        // True tells WebView that the chooser is handled here and the callback will be answered
        // later.
        return true;
    }

    /**
     * Answers the page's file input once: the picked documents, the camera photo, or nothing. Later
     * calls for the same request are ignored.
     */
    public void receivedFileValue(Intent data, boolean ok) {
        if (filePathCallback == null) {
            return;
        }
        Uri[] uris = null;
        // The checks run in order: several picks in ClipData, then a single data URI, then the
        // camera photo. For example, ok with three clip items gives three URIs. Ok with no data
        // but a camera URI gives that one URI. Not ok gives null.
        if (ok && data != null && data.getClipData() != null) {
            uris = new Uri[data.getClipData().getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = data.getClipData().getItemAt(i).getUri();
            }
        } else if (ok && data != null && data.getData() != null) {
            uris = new Uri[] {data.getData()};
        } else if (ok && cameraPhotoUri != null) {
            uris = new Uri[] {cameraPhotoUri};
        }
        filePathCallback.onReceiveValue(uris);
        // Cleared so that later calls for this request return early.
        filePathCallback = null;
        cameraPhotoUri = null;
    }

    public Uri createImageUri() {
        ContentValues values = new ContentValues();
        // The name is IMG_ followed by the current time in milliseconds.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public File createImageFile() throws IOException {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile puts extra characters between the prefix and the suffix, so names don't
        // clash.
        return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
    }

    public void setCameraPhotoUri(Uri cameraPhotoUri) {
        this.cameraPhotoUri = cameraPhotoUri;
    }

    public FileChooserParams getFileChooserParams() {
        return fileChooserParams;
    }
}
