/*
 * The game console: part of the engine stand-in. It plays the game's (and a player's) part on
 * standard input while Robolectric hosts the app: one line at a time, then it prints what came
 * back. Lines: invoke, return, legacy, legacyreturn, call, static, wait, screen, click, type, permit, tap, install (see README.md).
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.landaRen.GetMobileInfo.MainActivity;
import com.landaren.combo.framework.ComboInternal;
import com.torvinor.framework.base.FrameworkHandler;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    private Activity current;
    private int toastsSeen;
    private final Map<View, String> pagesFinished = new HashMap<>();
    private int invokeIndex;
    private ShadowActivity.PermissionsRequest answeredRequest;
    private final Map<Integer, Notification> notificationsSeen = new HashMap<>();
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    private final java.util.ArrayDeque<Activity> startedFrom = new java.util.ArrayDeque<>();

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.out.println("game server on port " + gameserver.GameServer.start());
        System.exit(JUnitCore.runClasses(GameConsole.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        current = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        System.out.println("started " + current.getClass().getName());
        printWhatCameBack();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            try {
                handle(line);
            } catch (Throwable t) {
                System.out.println("!! " + t);
            }
            shadowOf(Looper.getMainLooper()).idle();
            finishPageLoads(topView());
            printWhatCameBack();
        }
    }

    /** Robolectric's WebView loads nothing: a page loaded on the top screen is told started and finished, as the host would. */
    private void finishPageLoads(View v) {
        if (v instanceof android.webkit.WebView) {
            android.webkit.WebView w = (android.webkit.WebView) v;
            String url = shadowOf(w).getLastLoadedUrl();
            if (url != null && !url.equals(pagesFinished.put(w, url)) && shadowOf(w).getWebViewClient() != null) {
                shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
                shadowOf(w).getWebViewClient().onPageFinished(w, url);
                if (shadowOf(w).getWebChromeClient() != null) shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) finishPageLoads(((ViewGroup) v).getChildAt(i));
        }
    }

    private void handle(String line) throws Throwable {
        dropFinished();
        String[] parts = line.split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        String[] nameAndParams = rest.split(" ", 2);
        String params = nameAndParams.length > 1 ? nameAndParams[1] : null;
        switch (parts[0]) {
            case "invoke":
                ComboInternal.INSTANCE.invoke(nameAndParams[0], params, ++invokeIndex);
                break;
            case "return":
                System.out.println("-> " + ComboInternal.INSTANCE.invokeReturn(nameAndParams[0], params));
                break;
            case "legacy":
                FrameworkHandler.Companion.getInstance().invoke(nameAndParams[0], params, ++invokeIndex);
                break;
            case "legacyreturn":
                System.out.println("-> " + FrameworkHandler.Companion.getInstance().invokeReturn(nameAndParams[0], params));
                break;
            case "call": {
                String[] a = rest.split(" ");
                System.out.println("-> " + show(callByName(current.getClass(), current, a[0], tail(a))));
                break;
            }
            case "static": {
                String[] a = rest.split(" ");
                int dot = a[0].lastIndexOf('.');
                Class<?> cls = Class.forName(a[0].substring(0, dot));
                System.out.println("-> " + show(callByName(cls, null, a[0].substring(dot + 1), tail(a))));
                break;
            }
            case "wait":
                runFor(Long.parseLong(rest.trim()));
                break;
            case "screen":
                printScreen();
                break;
            case "click": {
                View v = findByText(topView(), rest);
                if (v == null && clickLink(topView(), rest)) break;
                if (v == null) System.out.println("!! no visible view with text " + rest);
                else v.performClick();
                break;
            }
            case "type": {
                // The player types the rest of the line into the field with this hint.
                String[] typed = rest.split(" ", 2);
                View v = findByText(topView(), typed[0]);
                if (v instanceof TextView) ((TextView) v).setText(typed.length > 1 ? typed[1] : "");
                else System.out.println("!! no visible field with hint " + typed[0]);
                break;
            }
            case "permit":
                if (rest.equals("granted") || rest.equals("denied")) permit(rest.equals("granted"));
                else System.out.println("?? " + line);
                break;
            case "tap": {
                // The player opens the notification with this id: its content intent goes out, and
                // the host takes an auto-cancel notification away.
                int id = Integer.parseInt(rest.trim());
                Notification n = notificationsSeen.get(id);
                if (n == null) {
                    System.out.println("!! no notification " + id);
                    break;
                }
                n.contentIntent.send();
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancel(id);
                break;
            }
            case "install": {
                // The player has this app on the device: the host's package manager knows the package.
                android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
                app.packageName = rest.trim();
                app.applicationInfo = new android.content.pm.ApplicationInfo();
                app.applicationInfo.packageName = app.packageName;
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
                break;
            }
            default:
                System.out.println("?? " + line);
        }
    }

    /** The user's answer to the pending permission request; the host then hands it to the activity. */
    private void permit(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        if (request == null || request == answeredRequest) {
            System.out.println("!! no pending permission request");
            return;
        }
        answeredRequest = request;
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Permissions granted before stay granted in the answer, as the host's dialog leaves them.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) results[i] = current.checkSelfPermission(request.requestedPermissions[i]);
        // As the host's dispatch does, the request is no longer in flight once it is answered.
        org.robolectric.util.ReflectionHelpers.setField(current, "mHasCurrentPermissionsRequest", false);
        current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the main looper and lets background work and timers finish, for up to ms milliseconds. */
    private static void runFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String show(Object result) {
        String s = java.util.Arrays.deepToString(new Object[]{result});
        return s.substring(1, s.length() - 1);
    }

    private static String[] tail(String[] a) {
        String[] t = new String[a.length - 1];
        System.arraycopy(a, 1, t, 0, t.length);
        return t;
    }

    private Object callByName(Class<?> cls, Object target, String name, String[] args) throws Exception {
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            if ((target == null) != Modifier.isStatic(m.getModifiers())) continue;
            Object[] values = new Object[args.length];
            Class<?>[] types = m.getParameterTypes();
            for (int i = 0; i < args.length; i++) values[i] = convert(args[i], types[i]);
            return m.invoke(target, values);
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.length + " arguments");
    }

    private Object convert(String arg, Class<?> type) {
        if (arg.equals("@context")) return RuntimeEnvironment.getApplication();
        if (arg.equals("@activity")) return current;
        if (type == int.class || type == Integer.class) return Integer.parseInt(arg);
        if (type == long.class || type == Long.class) return Long.parseLong(arg);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(arg);
        if (type == double.class || type == Double.class) return Double.parseDouble(arg);
        if (type == float.class || type == Float.class) return Float.parseFloat(arg);
        return arg;
    }

    private View topView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return current.getWindow().getDecorView();
    }

    private void printScreen() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean isDialog = dialog != null && dialog.isShowing();
        System.out.println("screen " + (isDialog ? dialog : current).getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(topView(), texts);
        for (String t : texts) System.out.println("  text: " + t);
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }

    private static View findByText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && (((TextView) v).getText().toString().equals(text) || ((TextView) v).getText().length() == 0 && text.equals(String.valueOf(((TextView) v).getHint())))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findByText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the link (a clickable span) whose text is text inside a visible text view. */
    private static boolean clickLink(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            Spanned s = (Spanned) ((TextView) v).getText();
            for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
                if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().equals(text)) {
                    span.onClick(v);
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickLink(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Messages to the game, toasts, notifications and started activities since the last line. */
    private void printWhatCameBack() throws Exception {
        synchronized (UnityPlayer.sentMessages) {
            for (String[] m : UnityPlayer.sentMessages) System.out.println("<- " + m[0] + " " + m[1] + " " + m[2]);
            UnityPlayer.sentMessages.clear();
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toastsSeen = toasts.size();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            if (!services.containsKey(name)) services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create());
            if (shadowOf(services.get(name).withIntent(started).startCommand(0, 0).get()).isStoppedBySelf()) services.remove(name).destroy();
        }
        printNotifications();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                startedFrom.push(current);
                current = Robolectric.buildActivity(cls, intent).setup().get();
                System.out.println("activity started: " + cls.getName());
            } else {
                System.out.println("intent: " + intent + " " + (intent.getData() != null ? intent.getData() : ""));
            }
        }
        dropFinished();
    }

    /** An activity that has finished is no longer the top screen; the one it was started from is again. */
    private void dropFinished() {
        while (current.isFinishing() && !startedFrom.isEmpty()) current = startedFrom.pop();
    }

    private void printNotifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Map<Integer, Notification> now = new HashMap<>();
        for (android.service.notification.StatusBarNotification s : nm.getActiveNotifications()) now.put(s.getId(), s.getNotification());
        for (Map.Entry<Integer, Notification> e : now.entrySet()) {
            if (notificationsSeen.get(e.getKey()) != e.getValue()) {
                Notification n = e.getValue();
                System.out.println("notification posted " + e.getKey() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        for (Integer id : notificationsSeen.keySet()) {
            if (!now.containsKey(id)) System.out.println("notification cancelled " + id);
        }
        notificationsSeen.clear();
        notificationsSeen.putAll(now);
    }
}
