/*
 * Stand-in for the vendor's share SDK (not served by any registry here). A platform is a social
 * app (not rebuilt): the share goes to its app as a send intent carrying the share's fields, and
 * the app's answer, when the player comes back from it, is handed in through onPlatformResult.
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.mob.MobSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private static final HashMap<String, String[]> CLIENTS = new HashMap<>();

    static {
        CLIENTS.put("SinaWeibo", new String[]{"com.sina.weibo"});
        CLIENTS.put("QQ", new String[]{"com.tencent.mobileqq"});
        CLIENTS.put("QZone", new String[]{"com.qzone", "com.tencent.mobileqq"});
        CLIENTS.put("Wechat", new String[]{"com.tencent.mm"});
        CLIENTS.put("WechatMoments", new String[]{"com.tencent.mm"});
        CLIENTS.put("Twitter", new String[]{"com.twitter.android"});
        CLIENTS.put("KakaoStory", new String[]{"com.kakao.story"});
        CLIENTS.put("Facebook", new String[]{"com.facebook.katana"});
        CLIENTS.put("Instagram", new String[]{"com.instagram.android"});
        CLIENTS.put("WhatsApp", new String[]{"com.whatsapp"});
        CLIENTS.put("FacebookMessenger", new String[]{"com.facebook.orca"});
    }

    private static Platform waiting;
    private static PlatformActionListener waitingListener;

    private final String name;
    private final HashMap<String, Object> devInfo;

    Platform(String name, HashMap<String, Object> devInfo) {
        this.name = name;
        this.devInfo = devInfo;
    }

    public boolean isClientValid() {
        return client() != null;
    }

    /** The first of this platform's app packages that is installed, or null. */
    private String client() {
        String[] packages = CLIENTS.get(name);
        if (packages == null || MobSDK.getContext() == null) return null;
        for (String pkg : packages) {
            try {
                MobSDK.getContext().getPackageManager().getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    /**
     * Unlike ShareSDK, which sends the share through each platform's own API and calls the
     * listener itself, this stub only starts the platform app. onComplete and onCancel come only
     * when onPlatformResult is called later, and errors reach the listener before share returns.
     */
    public void share(Context context, ShareParams params, PlatformActionListener listener) {
        try {
            if (!MobSDK.isPolicyGranted()) throw new IllegalStateException("privacy policy not granted");
            if (devInfo == null || !"true".equals(devInfo.get("Enable"))) throw new IllegalStateException(name + " is not registered");
            String client = client();
            if (client == null) throw new ActivityNotFoundException(name + " app is not installed");
            context.startActivity(params.toIntent().setPackage(client));
            waiting = this;
            waitingListener = listener;
        } catch (RuntimeException e) {
            if (listener != null) listener.onError(this, ACTION_SHARE, e);
        }
    }

    /**
     * The platform app's answer to the share that went to it last: Activity.RESULT_OK shared,
     * RESULT_CANCELED backed out, any other code failed.
     */
    public static void onPlatformResult(int resultCode) {
        Platform platform = waiting;
        PlatformActionListener listener = waitingListener;
        waiting = null;
        waitingListener = null;
        if (listener == null) return;
        if (resultCode == Activity.RESULT_OK) listener.onComplete(platform, ACTION_SHARE, new HashMap<>());
        else if (resultCode == Activity.RESULT_CANCELED) listener.onCancel(platform, ACTION_SHARE);
        else listener.onError(platform, ACTION_SHARE, new Throwable(platform.name + " answered " + resultCode));
    }

    /** The content of one share; every field set goes to the app as an extra of that name. */
    public static class ShareParams {
        private final Bundle values = new Bundle();

        public String getText() { return values.getString("text"); }
        public void setText(String text) { values.putString("text", text); }
        public String getTitle() { return values.getString("title"); }
        public void setTitle(String title) { values.putString("title", title); }
        public String getUrl() { return values.getString("url"); }
        public void setUrl(String url) { values.putString("url", url); }
        public String getTitleUrl() { return values.getString("titleUrl"); }
        public void setTitleUrl(String titleUrl) { values.putString("titleUrl", titleUrl); }
        public String getSite() { return values.getString("site"); }
        public void setSite(String site) { values.putString("site", site); }
        public String getQuote() { return values.getString("quote"); }
        public void setQuote(String quote) { values.putString("quote", quote); }
        public String getImagePath() { return values.getString("imagePath"); }
        public void setImagePath(String imagePath) { values.putString("imagePath", imagePath); }
        public int getShareType() { return values.getInt("shareType"); }
        public void setShareType(int shareType) { values.putInt("shareType", shareType); }
        public void setHashtag(String hashtag) { values.putString("hashtag", hashtag); }
        public void setImageUrl(String imageUrl) { values.putString("imageUrl", imageUrl); }
        public void setImageArray(String[] images) { values.putStringArray("imageArray", images); }

        /** A send intent: text and link as its text, the title as its subject, the images as its streams. */
        Intent toIntent() {
            ArrayList<Uri> images = new ArrayList<>();
            for (String image : new String[]{values.getString("imageUrl"), values.getString("imagePath")}) {
                if (image != null) images.add(image(image));
            }
            String[] array = values.getStringArray("imageArray");
            if (array != null) for (String image : array) images.add(image(image));
            // Here the share type only picks the MIME type, so SHARE_WEBPAGE goes out as plain
            // text with the URL appended, not as the link card that ShareSDK builds for platforms
            // such as WeChat.
            Intent intent = new Intent(images.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND)
                    .setType(getShareType() == SHARE_IMAGE ? "image/*" : "text/plain")
                    .putExtras(values)
                    .putExtra(Intent.EXTRA_SUBJECT, getTitle())
                    .putExtra(Intent.EXTRA_TEXT, getUrl() == null ? getText() : (getText() == null ? "" : getText() + "\n") + getUrl());
            if (images.size() == 1) intent.putExtra(Intent.EXTRA_STREAM, images.get(0));
            else if (images.size() > 1) intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
            return intent;
        }

        private static Uri image(String image) {
            return image.startsWith("http:") || image.startsWith("https:") ? Uri.parse(image) : Uri.fromFile(new File(image));
        }
    }
}
