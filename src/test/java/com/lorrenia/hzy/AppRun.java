package com.lorrenia.hzy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.lorrenia.hzy.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import hzyserver.HzyServer;

/** What the tests and the start share: the stand-in server, and moving the app along as a user would. */
public final class AppRun {
    /** The stand-in server that AppTestRunner started before the app. */
    public static final HzyServer SERVER;

    static {
        try {
            SERVER = HzyServer.shared();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private AppRun() {
    }

    /** Runs the main looper (where xUtils posts http replies) until done holds, for 20 s at most. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            sleep(20);
        }
    }

    /** Lets the app's http requests in flight come back, then runs what they posted. */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Logs in through the app's own LoginActivity as account (a mobile number; if the server does not
     * know it, signed up first on the register screen that LoginActivity's 注册 opens, with the code
     * that the SMS stand-in sent) and returns once the app holds the session.
     */
    public static void login(String account, String password) {
        if (SERVER.store.userByAccount(account) == null) {
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            click(login.findViewById(R.id.register_btn));
            Activity reg = next(login);
            ((TextView) reg.findViewById(R.id.phone_et)).setText(account);
            click(reg.findViewById(R.id.get_code_tv));
            await(() -> SERVER.store.codes.containsKey(account));
            ((TextView) reg.findViewById(R.id.code_et)).setText(SERVER.store.codes.get(account));
            ((TextView) reg.findViewById(R.id.psw_et)).setText(password);
            click(reg.findViewById(R.id.register_btn));
            await(reg::isFinishing);
            started(reg); // the role choice that signing up opens, passed over as before
        }
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.phone_et)).setText(account);
        ((TextView) login.findViewById(R.id.psw_et)).setText(password);
        click(login.findViewById(R.id.login_btn));
        await(login::isFinishing);
    }

    /** Clicks a view; xUtils' @Event ignores a click within 300 ms of the previous one. */
    public static void click(View v) {
        sleep(350);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of the app that from started (system permission requests passed over); null if none. */
    public static Intent started(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** Whether from has started a screen of the app (system permission requests passed over), not taking it. */
    public static boolean hasStarted(Activity from) {
        Intent intent;
        while ((intent = shadowOf(from).peekNextStartedActivity()) != null && intent.getComponent() == null) {
            shadowOf(from).getNextStartedActivity();
        }
        return intent != null;
    }

    /** Builds and shows the screen that from started next, as Android would; null if none. */
    public static Activity next(Activity from) {
        Intent intent = started(from);
        if (intent == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pays with Alipay (PayDialog's default) in the PayDialog that host shows; returns the result screen it opens. */
    public static Activity pay(Activity host) {
        android.app.DialogFragment dialog = (android.app.DialogFragment) host.getFragmentManager().findFragmentByTag("PayDialog");
        click(withText(dialog.getDialog().getWindow().getDecorView(), "确认支付"));
        await(() -> hasStarted(host));
        return next(host);
    }

    /** Opens the manifest's launcher entry (MAIN / LAUNCHER) that is labelled label, as a phone's launcher does. */
    public static Activity launch(String label) {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (android.content.pm.ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (label.equals(String.valueOf(entry.loadLabel(app.getPackageManager())))) {
                try {
                    Class<? extends Activity> cls = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
                    return Robolectric.buildActivity(cls, new Intent(main).setClassName(app, entry.activityInfo.name)).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new AssertionError("no launcher entry " + label);
    }

    /** Taps the wheel picker v rows rows below its middle and waits until it has settled there. */
    public static void spin(com.lorrenia.hzy.pickerview.LoopView v, int rows) throws Exception {
        java.lang.reflect.Method h = com.lorrenia.hzy.pickerview.LoopView.class.getDeclaredMethod("itemHeight");
        h.setAccessible(true);
        float y = v.getHeight() / 2f + rows * (int) h.invoke(v);
        int target = v.getSelectedItem() + rows;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 5, y, 0));
        await(() -> v.getSelectedItem() == target);
        settle();
    }

    /** The texts of the visible TextViews, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The first shown view under v (v itself included) that shows text; null if none. */
    public static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File f = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

}
