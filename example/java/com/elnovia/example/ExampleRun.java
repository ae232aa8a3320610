/*
 * A Robolectric test that plays ExampleGameActivity end to end through the SDK's dialogs.
 * startGame builds a fresh activity and lets queued work run. The test then alternates between
 * tapping or typing by visible label and waiting, either on the dialog's contents or on the game's
 * status line, which every SDK callback writes. show renders the current dialog's window into a
 * PNG and prints its texts, so each step leaves an image and a log line. The steps must run in
 * order: the account registered first is the one whose password is reset, that logs in, and that
 * is charged.
 */
package com.elnovia.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnovia.sdk.SdkTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the example game on Robolectric against the stand-in services: a player registers,
 * resets the password, logs in, pays an order and leaves. Each SDK screen is printed and saved as
 * target/example/NAME.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ExampleRun extends SdkTestSupport {

    /**
     * Assigned only in startGame, so each later step talks to the most recently started activity.
     */
    private ExampleGameActivity game;

    private void startGame() {
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        idle();
    }

    /**
     * Matches on a prefix, so callers can ignore whatever follows the result code: "login result
     * 1" matches "login result 1: session ..." whatever the session id is.
     */
    private void waitForGame(final String status) {
        waitFor(status, () -> game.getStatus().startsWith(status));
    }

    /** Prints the texts of the SDK's screen and saves it as a PNG. */
    private void show(String name) throws Exception {
        View decor = dialog().getWindow().getDecorView();
        DisplayMetrics metrics = game.getResources().getDisplayMetrics();
        // AT_MOST bounds the decor by the screen's pixel size but lets the dialog keep a smaller
        // size of its own; layout then fixes that size, so the bitmap below matches it.
        decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The dark fill makes the dialog's edges and any transparent areas visible in the saved
        // image.
        canvas.drawColor(Color.DKGRAY);
        decor.draw(canvas);
        File file = new File("target/example/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        List<String> texts = new ArrayList<String>();
        for (TextView text : all(TextView.class)) {
            String shown = text.getText().toString();
            // An empty input field is listed by its hint in brackets, so blank fields still appear
            // in the printed line.
            if (shown.isEmpty() && text instanceof EditText) {
                shown = "[" + text.getHint() + "]";
            }
            if (!shown.isEmpty()) {
                // Line breaks inside a text are flattened, so each screen prints as a single line.
                texts.add(shown.replace("\r\n", " "));
            }
        }
        System.out.println("[" + name + "] " + String.join(" | ", texts) + "  -> " + file);
    }

    @Test
    public void playTheGame() throws Exception {
        startGame();
        show("login");

        String phone = newPhone();
        tap("注册星河账号");
        type("请输入手机号", phone);
        show("register");
        tap("获取验证码");
        // The picture code loads asynchronously, so the screen is saved only once the image view
        // has a drawable.
        waitFor("the picture code", () -> picture().getDrawable() != null);
        show("picture-code");
        String sms = passPictureCode();
        type("请输入验证码", sms);
        type("设置6-14位密码", "secret12");
        tap("立即注册");
        // Registration ends in a login, so the status line starting with "login result 1" marks
        // the end of this part.
        waitForGame("login result 1");

        // The next start fills the account in; the player resets the password and logs in.
        startGame();
        tap("忘记密码 ？");
        tap("获取验证码");
        sms = passPictureCode();
        type("请输入验证码", sms);
        tap("下一步");
        waitFor("the new password step", () -> shows("请输入新密码"));
        type("请输入新密码", "newpass1");
        tap("完成");
        waitFor("the reset", () -> shows("确定"));
        show("password-reset");
        tap("确定");
        type("请输入密码", "newpass1");
        tap("登录");
        waitForGame("login result 1");

        // The game's server places an order; the pay button pays it.
        game.orderId = "EX" + phone;
        // Building the order number from the new phone gives each run its own order. The
        // tradePassword placed here is the same code that enterPayCodes types later.
        standin("placeOrder?orderNo=" + game.orderId + "&account=" + phone + "&payCode=P-" + game.orderId
                + "&propName=%E9%87%91%E5%B8%81x100&propPrice=6.00&qbAmount=100.00&bqAmount=2.50"
                + "&msgFlag=1&useBqFlag=1&tradePassword=246810");
        clickGameButton("购买金币");
        waitFor("the pay dialog", () -> dialog() != null && shows("提交"));
        show("pay");
        enterPayCodes("246810");
        tap("提交");
        // The billing stand-in answers unpaid: the game gets PayResult.FAILED (2).
        waitForGame("pay result");

        // Calling onBackPressed directly opens the SDK's exit dialog without a key event; idle
        // lets the dialog appear before it is saved.
        game.onBackPressed();
        idle();
        show("exit");
        tap("取消");
        waitForGame("exit cancelled");
        // A second back press opens a new exit dialog, and this time it is confirmed.
        game.onBackPressed();
        idle();
        tap("确定");
        waitForGame("exit confirmed");
        System.out.println("[game] finishing: " + game.isFinishing());
    }

    private void clickGameButton(String text) {
        List<View> found = findAll(game.getWindow().getDecorView(), text, new ArrayList<View>());
        // Clicks the first match in the game's own window rather than in the SDK dialog;
        // List.get(0) throws if no view carries that text.
        found.get(0).performClick();
        idle();
    }
}
