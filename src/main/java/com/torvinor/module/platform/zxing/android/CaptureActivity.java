/*
 * Builds the scanner screen in code and drives it with one flag, scanning. The flag stays off
 * until the camera permission succeeds, and decode and handleDecode return early while it is off.
 * handleDecode switches it off again for each decoded text until the receiver answers. Permission
 * results and returns from the settings screen are passed on to PermissionUtils, which runs the
 * callback given in onCreate. So onCreate must run before any frame reaches decode.
 */
package com.torvinor.module.platform.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.torvinor.module.platform.zxing.bean.UINoticeWords;
import com.torvinor.module.platform.zxing.bean.ZxingConfig;
import com.torvinor.module.platform.zxing.common.Constant;
import com.torvinor.support.base.utils.PermissionUtils;
import com.torvinor.support.basewebview.Tools;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The QR-code scanner screen. It asks for the camera, shows the scan frame and the caller's texts,
 * decodes each camera preview frame handed to {@link #decode} and gives the first decoded text to
 * the config's ScanResult; the ScanFinish answer closes the screen (valid) or scans on (invalid).
 */
public class CaptureActivity extends Activity {
    /**
     * The request code tags the camera request, so PermissionUtils can match the result that comes
     * back through onRequestPermissionsResult or onActivityResult.
     */
    private static final int CAMERA_REQUEST_CODE = 0x51;

    /**
     * One reader serves every frame: its QR-only hints are set once in onCreate, and it is reset
     * after each decode attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private ZxingConfig config;
    /**
     * Off until the permission succeeds, and off while a decoded text waits for the receiver's
     * answer; only onSuccess and onInvalid turn it on.
     */
    private boolean scanning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no config in the intent, the defaults apply: full-screen scan, no texts and no
        // receiver, so the first decoded code just closes the screen.
        config = (ZxingConfig) getIntent().getSerializableExtra(Constant.INTENT_ZXING_CONFIG);
        if (config == null) config = new ZxingConfig();
        // Seven empty texts stand in when none are given, so the getters below never run on null.
        UINoticeWords words = config.getNoticeWords() == null
                ? new UINoticeWords("", "", "", "", "", "", "") : config.getNoticeWords();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Only QR codes are looked for; other barcode formats are not tried.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.BLACK);
        root.addView(text(words.getTitle(), 20));
        FrameLayout frame = new FrameLayout(this);
        frame.setBackgroundColor(Color.DKGRAY);
        // The square scan frame takes 5/8 of the shorter screen side; for example, 1080×1920 gives
        // 1080*5/8 = 675 px.
        int side = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) * 5 / 8;
        // A full-screen scan lets the frame take all height left over through weight 1; otherwise
        // the frame is the side×side square.
        root.addView(frame, config.isFullScreenScan()
                ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
                : new LinearLayout.LayoutParams(side, side));
        root.addView(text(words.getNoticeScan(), 14));
        Button cancel = new Button(this);
        cancel.setText(words.getCancel());
        // Cancel closes the screen without calling ScanResult.
        cancel.setOnClickListener(v -> finish());
        root.addView(cancel);
        setContentView(root);

        // The camera is asked for here; a grant starts scanning, and a denial closes the screen.
        PermissionUtils.Companion.requestPermission(this, new PermissionUtils.RequestPermissionParam(CAMERA_REQUEST_CODE,
                "android.permission.CAMERA", new PermissionUtils.RequestPermissionResultCallback() {
            @Override
            public void onSuccess() {
                scanning = true;
            }

            @Override
            public void onFailure() {
                finish();
            }
        }, new PermissionUtils.TipsUIParam(words.getRequestCameraPermission(), Tools.getString("tips_button_confirm")),
                new PermissionUtils.GotoSettingUIParam(words.getPermissionTitle(), words.getNoticePermission(), words.getCancel(), words.getGoSetting())));
    }

    private TextView text(String content, int size) {
        TextView view = new TextView(this);
        view.setText(content);
        view.setTextSize(size);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passed on, so PermissionUtils can match CAMERA_REQUEST_CODE and call onSuccess or
        // onFailure.
        PermissionUtils.Companion.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings screen also goes to PermissionUtils, so it can check the
        // permission again.
        PermissionUtils.Companion.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * One camera preview frame (its luminance plane first, as the camera delivers it): decodes the
     * scan area, the whole frame or its centred square, and hands on the text found. Returns that
     * text, or null while not scanning or when the frame holds no code.
     */
    public String decode(byte[] frame, int width, int height) {
        if (!scanning) return null;
        // A side of 0 means the whole frame. Otherwise, for 640×480 the side is 480*5/8 = 300,
        // left is (640-300)/2 = 170 and top is (480-300)/2 = 90.
        int side = config.isFullScreenScan() ? 0 : Math.min(width, height) * 5 / 8;
        int left = side == 0 ? 0 : (width - side) / 2, top = side == 0 ? 0 : (height - side) / 2;
        // The last argument, false, leaves the image unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, left, top,
                side == 0 ? width : side, side == 0 ? height : side, false);
        try {
            // No code in the frame shows up as a ReaderException, which yields null below.
            String text = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // The text is handed on before it is returned, so the receiver may already have closed
            // the screen.
            handleDecode(text);
            return text;
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reset runs in finally, after both a hit and a miss, so no decode state carries
            // over to the next frame.
            reader.reset();
        }
    }

    /** A decoded text: scanning pauses until the receiver answers whether the code was taken. */
    public void handleDecode(String text) {
        // A text arriving while a previous one waits for its answer is dropped, so the receiver
        // holds only one at a time.
        if (!scanning) return;
        scanning = false;
        // Without a receiver, the first code found closes the screen.
        if (config.getScanResult() == null) {
            finish();
            return;
        }
        config.getScanResult().onResult(text, new ZxingConfig.ScanFinish() {
            @Override
            public void onValid() {
                finish();
            }

            @Override
            public void onInvalid() {
                // A refused code turns scanning back on, so later frames are decoded again.
                scanning = true;
            }
        });
    }
}
