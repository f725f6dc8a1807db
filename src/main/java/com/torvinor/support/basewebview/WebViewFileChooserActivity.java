/*
 * Runs a WebView file chooser as a separate activity. It receives the page's WebViewChromeClient
 * through a binder extra, lets the user pick camera or documents, asks for the matching permission
 * through PermissionUtils, launches the camera or document picker, and hands the outcome back
 * through receivedFileValue. Each path ends in finish(), either after a result is reported or
 * through cancelFileChosen, and onDestroy reports an empty result again whenever the client is
 * set. The binder is kept in the saved state so that a recreated activity reaches the same client.
 */
package com.torvinor.support.basewebview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import androidx.core.content.FileProvider;

import com.torvinor.support.base.utils.PermissionUtils;
import com.torvinor.support.base.utils.WindowUtils;
import com.landaRen.support.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class WebViewFileChooserActivity extends Activity {
    /**
     * The two *_ACTIVITY_ codes tag camera and document launches, which onActivityResult answers.
     * The two *_REQUEST_ codes go to PermissionUtils with the camera and storage requests.
     */
    private static final int CAMERA_ACTIVITY_REQUEST_CODE = 101;
    private static final int CAMERA_REQUEST_CODE = 201;
    private static final int DOCUMENT_ACTIVITY_REQUEST_CODE = 102;
    private static final int FILE_CHOOSER_RESULT_CODE = 100;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 200;
    private ObjectWrapperForBinder binder;
    private WebViewChromeClient chromeClient;
    private PermissionUtils.RequestPermissionParam requestCarmraPermissionParam;
    private PermissionUtils.RequestPermissionParam requestPhotosPermissionParam;
    /**
     * hasPermission sets these from the manifest declarations, not from granted state. Both start
     * false.
     */
    private boolean hasCameraPermission = false;
    private boolean hasSDCardPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowUtils.INSTANCE.onWindowCreate(window);
        // The binder is read from the launch intent first, and from the saved state only when the
        // extra is missing or of another type. Without a binder, the activity closes before any
        // view is set.
        IBinder iBinder = getIntent().getExtras().getBinder("chromeClient");
        if (iBinder instanceof ObjectWrapperForBinder) {
            this.binder = (ObjectWrapperForBinder) iBinder;
        }
        if (this.binder == null) {
            IBinder savedBinder = savedInstanceState.getBinder("chromeClient");
            if (savedBinder instanceof ObjectWrapperForBinder) {
                this.binder = (ObjectWrapperForBinder) savedBinder;
            }
        }
        if (this.binder == null) {
            finish();
            return;
        }
        // Every later callback reports to this client, so it must be set before any branch below
        // runs.
        this.chromeClient = (WebViewChromeClient) this.binder.getData();
        FileChooserView fileChooserView = new FileChooserView(this);
        fileChooserView.setFileChooserClickListener(new FileChooserView.FileChooserClickListener() {
            @Override
            public void onCameraClick() {
                WebViewFileChooserActivity.this.onCameraSelected();
            }

            @Override
            public void onPhotosClick() {
                WebViewFileChooserActivity.this.onDocumentSelected();
            }

            @Override
            public void onCancelClick() {
                WebViewFileChooserActivity.this.cancelFileChosen();
            }
        });
        hideSystemUI();
        if (Build.VERSION.SDK_INT >= 28) {
            window.getDecorView().setSystemUiVisibility(1280);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // On API 28 and above, the window also draws into the display cutout area along the
            // short edges.
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
        hasPermission();
        initParams();
        // If both permissions are declared, the choice screen is shown. If only one is declared,
        // the chooser goes straight to that source, and if none is, the choice is still shown. For
        // example, a manifest listing only CAMERA starts the camera permission request at once.
        if (this.hasSDCardPermission && this.hasCameraPermission) {
            setContentView(fileChooserView);
        } else if (this.hasCameraPermission) {
            onCameraSelected();
        } else if (this.hasSDCardPermission) {
            onDocumentSelected();
        } else {
            setContentView(fileChooserView);
        }
    }

    private void initParams() {
        String tips_button_confirm = Tools.getString("tips_button_confirm");
        String file_upload_setting_cancel = Tools.getString("file_upload_setting_cancel");
        String file_upload_setting_confirm = Tools.getString("file_upload_setting_confirm");
        // Each param pairs a permission with its request code, a success callback that launches
        // the source, and a failure callback that cancels the chooser. It also carries the texts
        // for the rationale and go-to-settings prompts.
        this.requestCarmraPermissionParam = new PermissionUtils.RequestPermissionParam(CAMERA_REQUEST_CODE, "android.permission.CAMERA", new PermissionUtils.RequestPermissionResultCallback() {
            @Override
            public void onSuccess() {
                WebViewFileChooserActivity.this.toCameraApp();
            }

            @Override
            public void onFailure() {
                WebViewFileChooserActivity.this.cancelFileChosen();
            }
        }, new PermissionUtils.TipsUIParam(Tools.getString("tips_request_camera_permission"), tips_button_confirm), new PermissionUtils.GotoSettingUIParam(Tools.getString("file_upload_setting_camera_title"), Tools.getString("file_upload_setting_camera_tip"), file_upload_setting_cancel, file_upload_setting_confirm));
        this.requestPhotosPermissionParam = new PermissionUtils.RequestPermissionParam(WRITE_EXTERNAL_STORAGE_REQUEST_CODE, "android.permission.WRITE_EXTERNAL_STORAGE", new PermissionUtils.RequestPermissionResultCallback() {
            @Override
            public void onSuccess() {
                WebViewFileChooserActivity.this.toDocument();
            }

            @Override
            public void onFailure() {
                WebViewFileChooserActivity.this.cancelFileChosen();
            }
        }, new PermissionUtils.TipsUIParam(Tools.getString("tips_request_photos_permission"), tips_button_confirm), new PermissionUtils.GotoSettingUIParam(Tools.getString("file_upload_setting_photos_title"), Tools.getString("file_upload_setting_photos_tip"), file_upload_setting_cancel, file_upload_setting_confirm));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are handed to PermissionUtils, which holds the params with the
        // success and failure callbacks.
        PermissionUtils.Companion.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void cancelFileChosen() {
        // Reports no file, with false, before closing, so the page's pending chooser gets an
        // answer.
        this.chromeClient.receivedFileValue(null, false);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("File Chooser activity result: " + resultCode);
        // Every result goes to PermissionUtils first. Only the camera and document codes are
        // answered here, with the data on RESULT_OK and null otherwise, and then the activity
        // closes.
        PermissionUtils.Companion.onActivityResult(this, requestCode, resultCode, data);
        if (requestCode == CAMERA_ACTIVITY_REQUEST_CODE || requestCode == DOCUMENT_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                LogUtils.d("File chooser got a file. : " + data);
                this.chromeClient.receivedFileValue(data, true);
            } else {
                LogUtils.d("File chooser failed to get a file. Result code: " + resultCode);
                this.chromeClient.receivedFileValue(null, false);
            }
            finish();
        }
    }

    private void onCameraSelected() {
        PermissionUtils.Companion.requestPermission(this, this.requestCarmraPermissionParam);
    }

    private void toCameraApp() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (intent.resolveActivity(getPackageManager()) == null) {
            LogUtils.w("couldn't find camera!");
            // Finishing here reports nothing directly; the empty result comes from onDestroy.
            finish();
            return;
        }
        LogUtils.d("Found an activity for taking photo. Try to get image.");
        File file = null;
        Uri uri;
        // API 29 gets a content URI straight from the client. Other levels create a file, which is
        // wrapped through a FileProvider from API 24 on and as a plain file URI below that.
        if (Build.VERSION.SDK_INT == 29) {
            uri = this.chromeClient.createImageUri();
        } else {
            try {
                file = this.chromeClient.createImageFile();
                LogUtils.d("photoFile: " + file.getAbsolutePath());
            } catch (IOException e) {
                // A failed file creation leaves uri null, so no camera intent is started and the
                // chooser is cancelled.
                LogUtils.e("Error while creating image file. Exception: ", e);
            }
            uri = null;
        }
        if (file != null) {
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, getPackageName() + ".miHoYo.sdk.webview.fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
        }
        if (uri != null) {
            // The URI is stored on the client before launch, and the output extra makes the camera
            // write the photo there.
            this.chromeClient.setCameraPhotoUri(uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("output", uri);
            startActivityForResult(intent, CAMERA_ACTIVITY_REQUEST_CODE);
        } else {
            cancelFileChosen();
        }
    }

    private void onDocumentSelected() {
        PermissionUtils.Companion.requestPermission(this, this.requestPhotosPermissionParam);
    }

    private void toDocument() {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        WebChromeClient.FileChooserParams fileChooserParams = this.chromeClient.getFileChooserParams();
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length >= 1 && !fileChooserParams.getAcceptTypes()[0].equals("")) {
            intent.putExtra("android.intent.extra.MIME_TYPES", fileChooserParams.getAcceptTypes());
        }
        // Multiple selection is always allowed, so the returned Intent may carry several
        // documents.
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        startActivityForResult(intent, DOCUMENT_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied each time the window regains focus, for example after a permission dialog
        // closes.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    // immersive full screen: hide navigation and status bars
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(5894);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a binder there is nothing to hand to a recreated activity, so nothing is saved.
        if (this.binder == null) {
            return;
        }
        outState.putBinder("chromeClient", this.binder);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the binder only when the saved one has the expected type; onCreate has already
        // read the same saved state.
        IBinder binder = savedInstanceState.getBinder("chromeClient");
        if (binder instanceof ObjectWrapperForBinder) {
            this.binder = (ObjectWrapperForBinder) binder;
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts as cancel and reports no file.
        cancelFileChosen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // chromeClient is null when onCreate closed early for lack of a binder.
        if (this.chromeClient != null) {
            this.chromeClient.receivedFileValue(null, false);
        }
    }

    public void hasPermission() {
        try {
            this.hasCameraPermission = false;
            this.hasSDCardPermission = false;
            // Reads the permissions that the manifest requests. Any failure leaves both flags
            // false and is only logged.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                if (Arrays.asList(packageInfo.requestedPermissions).contains("android.permission.CAMERA")) {
                    this.hasCameraPermission = true;
                }
                if (Arrays.asList(packageInfo.requestedPermissions).contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    this.hasSDCardPermission = true;
                }
            }
        } catch (Exception e) {
            LogUtils.w("hasPermission check error:" + e.getMessage());
        }
    }
}
