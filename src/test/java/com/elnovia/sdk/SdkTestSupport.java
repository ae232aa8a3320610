/*
 * Base for the SDK's Robolectric tests. Each test starts with the SDK released by exitApp, a
 * connected Wi-Fi network and a fresh activity. Tests drive the SDK dialog as a user would: views
 * are found by their text or EditText hint on the top screen of the newest showing
 * ViewStackDialog. They are tapped through the nearest ancestor with a click listener and typed
 * into by hint. Work on request threads is awaited by waitFor, which keeps idling the main looper
 * so that posted callbacks run. The game's callbacks append "code|text" to results, and standin()
 * reaches the test service over HTTP.
 */
package com.elnovia.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovia.core.callback.DataCallback;
import com.elnovia.core.callback.ObjectCallback;
import com.elnovia.sdk.api.QbaoSdk;
import com.elnovia.sdk.core.SdkEnvironment;
import com.elnovia.sdk.net.UserApi;
import com.elnovia.sdk.ui.ImgCodeView;
import com.elnovia.sdk.ui.ViewStackDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * A game activity on a connected Wi-Fi network, the SDK's dialogs driven through their own views,
 * and the stand-in services of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {

    /**
     * Only used for new phone numbers, which are random, so a repeat between tests or runs is
     * unlikely but possible.
     */
    private static final Random random = new Random();

    protected Activity activity;
    /** What the game's callbacks got, as "code|text". */
    protected final List<String> results = new ArrayList<String>();

    @Before
    public void setUpGame() {
        // The connected Wi-Fi network is made the active one before the activity is built, so the
        // SDK sees it from the first call.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The SDK's state outlives a test in the same class loader: release it as a game's exit does.
        QbaoSdk.exitApp();
        // Each test gets a new activity that has been through setup, so its window can host the
        // SDK dialog.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected void initSdk() {
        // The login callback records "code|sid" for the tests to compare.
        QbaoSdk.initSDK(activity, "app-key", "client-key", new QbaoSdk.ILoginCallback() {
            @Override
            public void onResult(int resultCode, String sid, Object bundle) {
                results.add(resultCode + "|" + sid);
            }
        });
        // Runs what initSdk posted, so the first screen is showing when the test goes on.
        idle();
    }

    protected QbaoSdk.IPayCallback payCallback() {
        return new QbaoSdk.IPayCallback() {
            @Override
            public void onResult(int resultCode, String resultDesc, Object bundle) {
                results.add(resultCode + "|" + resultDesc);
            }
        };
    }

    protected static void idle() {
        // Runs every task queued on the main looper so far, including ones that request threads
        // have posted by now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while requests finish on their threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 20 seconds. The condition is tested after each idle, then the loop sleeps
        // 10 ms, so a condition that first holds after the last idle still passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Interruption is wrapped unchecked, so waitFor declares no exceptions and can be
                // called from lambdas.
                throw new RuntimeException(e);
            }
        }
    }

    /** The SDK dialog on top, or null when none is showing. */
    protected static ViewStackDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches newest first, so a dialog opened over another wins; dismissed dialogs are
        // skipped through isShowing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof ViewStackDialog && shown.get(i).isShowing()) {
                return (ViewStackDialog) shown.get(i);
            }
        }
        return null;
    }

    /** The top view of the SDK dialog. */
    protected static View screen() {
        // Top of the dialog's view stack. Throws NullPointerException when no SDK dialog is
        // showing.
        return dialog().getViews().peek();
    }

    /** The view of the dialog that shows this text, or an EditText with this hint. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(String text) {
        // Fails the test when nothing matches. Otherwise it returns the first match in depth-first
        // order, parent before its children.
        List<View> found = findAll(screen(), text, new ArrayList<View>());
        assertFalse("no view shows " + text, found.isEmpty());
        return (T) found.get(0);
    }

    protected static List<View> findAll(View view, String text, List<View> found) {
        // An EditText matches on its hint. Since it is also a TextView, it matches on its current
        // text as well; && binds tighter than ||.
        if (view instanceof EditText && text.equals(String.valueOf(((EditText) view).getHint()))
                || view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Recurses into every child in order and collects every match, not just the first.
                findAll(group.getChildAt(i), text, found);
            }
        }
        return found;
    }

    /** The views of this class on the dialog's top screen, outer ones first. */
    protected static <T extends View> List<T> all(Class<T> type) {
        List<View> views = new ArrayList<View>();
        List<T> found = new ArrayList<T>();
        // The list grows while it is walked, so it works as a breadth-first queue: the screen
        // first, then its children, then theirs.
        views.add(screen());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
            for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        return found;
    }

    protected static <T extends View> T first(Class<T> type) {
        List<T> found = all(type);
        assertFalse("no " + type.getSimpleName() + " shows", found.isEmpty());
        return found.get(0);
    }

    protected static boolean shows(String text) {
        return !findAll(screen(), text, new ArrayList<View>()).isEmpty();
    }

    /** Taps the first view showing this text that takes taps, itself or through its row. */
    protected static void tap(String text) {
        for (View view : findAll(screen(), text, new ArrayList<View>())) {
            // Climbs from the matched label to the first ancestor that has a click listener. It
            // stops at the root, whose parent is not a View.
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            // Only the first match that can be tapped is clicked. The looper is then idled so the
            // click's posted work runs.
            if (view.hasOnClickListeners()) {
                view.performClick();
                idle();
                return;
            }
        }
        // Reached only when no matching view, or any of its ancestors, takes taps.
        fail("nothing to tap shows " + text);
    }

    protected static void type(String hint, String text) {
        EditText edit = find(hint);
        // Replaces the whole text; find fails the test when no field has this hint.
        edit.setText(text);
    }

    protected static String toast() {
        // The latest toast of the test, so a caller must compare it right after the step that
        // should show it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The picture of ImgCodeView: its only stretched image. */
    protected static ImageView picture() {
        for (ImageView image : all(ImageView.class)) {
            // The picture is the first FIT_XY image in breadth-first order; the logo test uses the
            // same scale type.
            if (image.getScaleType() == ImageView.ScaleType.FIT_XY) {
                return image;
            }
        }
        throw new AssertionError("no picture code shows");
    }

    /** Passes ImgCodeView with the stand-in's picture code; returns the SMS code that it toasts. */
    protected static String passPictureCode() {
        assertTrue(screen() instanceof ImgCodeView);
        final ImageView image = picture();
        waitFor("the picture", () -> image.getDrawable() != null);
        // The service's last issued code answers the picture, and the confirm tap sends it.
        type("请输入验证码", standin("lastCode"));
        tap("确定");
        // Leaving ImgCodeView means the picture code was accepted.
        waitFor("the SMS code", () -> !(screen() instanceof ImgCodeView));
        // The SMS code is shown as a toast of exactly six digits.
        assertTrue(toast().matches("\\d{6}"));
        return toast();
    }

    protected static boolean countingDown() {
        for (TextView text : all(TextView.class)) {
            // A disabled label made of a seconds count and fixed text means the SMS was sent and
            // the button waits to be used again.
            if (text.getText().toString().matches("\\d+s重新获取") && !text.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /** On PayView: sends the pay SMS, waits for the countdown, and types the password and the code. */
    protected static void enterPayCodes(String tradePassword) {
        tap("获取验证码");
        waitFor("the countdown", SdkTestSupport::countingDown);
        type("请输入交易密码", tradePassword);
        type("输入验证码", standin("lastCode"));
    }

    protected static String newPhone() {
        // "13" plus nine digits from 100000000 to 999999999, eleven digits in all. For example,
        // nextInt giving 5 yields 13100000005.
        return "13" + (100000000 + random.nextInt(900000000));
    }

    /** A call of the stand-in's own, on http://testm.example/standin/. */
    protected static String standin(String call) {
        try {
            // Every call is a GET under the service's standin path, and the whole body is read as
            // UTF-8 text.
            InputStream in = new URL("http://testm.example/standin/" + call).openStream();
            try {
                return new String(readAll(in), "UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, network or otherwise, fails the test with an AssertionError that names
            // the call.
            throw new AssertionError("stand-in call " + call + " failed (is stubs/standin.sh started?)", e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Stops at -1, the end of the stream. With a 4096-byte buffer, read never returns 0.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Registers a new phone account through the SDK's UserApi, as RegisterView does. */
    protected String registerAccount(String password) {
        // Prepares the SDK environment only when no request queue exists yet, so this works both
        // before and after initSdk.
        if (SdkEnvironment.getRequestQueue() == null) {
            SdkEnvironment.init(activity, false, new Handler(Looper.getMainLooper()));
        }
        String phone = newPhone();
        Result picture = new Result();
        // The picture is fetched first so the service has a code, which the SMS request then
        // answers. The SMS request's success value is the code used to register, and await fails
        // the test on any error.
        UserApi.getImageCode(picture);
        picture.await();
        Result sms = new Result();
        UserApi.getMsgCode(phone, "2", standin("lastCode"), "2", sms);
        Result registered = new Result();
        UserApi.register(phone, sms.await(), password, registered);
        registered.await();
        return phone;
    }

    /** A callback that a test waits for. */
    protected static class Result implements ObjectCallback, DataCallback {
        public Object value;
        public String error;
        public boolean done;

        @Override
        public void onSuccess(Object result) {
            value = result;
            done = true;
        }

        @Override
        public void onSuccess(String data) {
            onSuccess((Object) data);
        }

        @Override
        public void onFailure(int errorCode, String description) {
            // Joins the code and description with a space; for example, 90014 and a message give
            // "90014" followed by that message.
            onFailure(errorCode + " " + description);
        }

        @Override
        public void onFailure(String description) {
            error = description;
            done = true;
        }

        /** Waits for success and returns its value as text. */
        public String await() {
            // Fails the test on an error. A null value comes back as the text "null".
            waitFor("a response", () -> done);
            if (error != null) {
                fail("request failed: " + error);
            }
            return String.valueOf(value);
        }
    }
}
