/*
 * Robolectric tests of the exit dialog, the about screens, and a logo loaded from a resource pack
 * on external storage. They drive the SDK dialog through the SdkTestSupport helpers, which find
 * and tap views by their text. Each exit callback records whether the activity was already
 * finishing when it fired. The results list therefore shows that cancelling leaves the game
 * running while confirming ends it.
 */
package com.elnovia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.elnovia.core.ui.UiDimens;
import com.elnovia.sdk.api.QbaoSdk;
import com.elnovia.sdk.ui.AboutDetailView;
import com.elnovia.sdk.ui.AboutView;
import com.elnovia.sdk.ui.ExitView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class ExitAndAboutTest extends SdkTestSupport {

    private QbaoSdk.IExitCallback exitCallback() {
        return new QbaoSdk.IExitCallback() {
            @Override
            public void onConfirmExit() {
                results.add("confirm|" + activity.isFinishing());
            }

            @Override
            public void onCancelExit() {
                results.add("cancel|" + activity.isFinishing());
            }
        };
    }

    @Test
    public void exitCancelsOrEndsTheGame() {
        initSdk();
        // initSdk opens the login dialog. Dismissing it means the exit dialog is the only showing
        // SDK dialog that dialog() can return.
        dialog().dismiss();
        QbaoSdk.exit(activity, exitCallback());
        idle();
        assertTrue(screen() instanceof ExitView);
        tap("更多游戏，尽在应用市场");
        // Robolectric records the started activity instead of launching it, so the market link's
        // ACTION_VIEW intent can be read back.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://store.gamemarket.example", intent.getDataString());
        tap("取消");
        assertNull(dialog());

        QbaoSdk.exit(activity, exitCallback());
        idle();
        tap("确定");
        assertNull(dialog());
        // Results keep call order: the first exit was cancelled while the activity was alive, and
        // the second confirmed after it had started finishing.
        assertEquals("cancel|false", results.get(0));
        assertEquals("confirm|true", results.get(1));
    }

    @Test
    public void aboutEntriesOpenTheirDetails() {
        initSdk();
        tap("关于星河游戏");
        assertTrue(screen() instanceof AboutView);
        // find fails the test when no view shows exactly this text, so this checks the version
        // label.
        find("SDK版本号：V1.0.0");
        String[] entries = { "如何下载游戏", "如何给游戏充值", "如何设置交易密码" };
        for (String entry : entries) {
            // Each entry's label ends with a question mark and the detail page shows it without
            // one, so find(entry) checks that the right detail opened.
            tap(entry + "？");
            assertTrue(screen() instanceof AboutDetailView);
            find(entry);
            tap("返回");
            assertTrue(screen() instanceof AboutView);
        }
        // Back leaves the about screen, so the register link of the screen below can be tapped.
        tap("返回");
        tap("注册星河账号");
        tap("注册即同意《星云游戏注册协议》");
        assertTrue(screen() instanceof AboutDetailView);
        find("星云游戏注册协议");
    }

    @Test
    public void resourcePackOnExternalStorageWinsOverPlaceholder() throws Exception {
        // The zip is written under the external storage directory before initSdk runs, so the SDK
        // can find it while building its first screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "Download/data/com.elnovia.sdk");
        dir.mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "QbaoPay.Sdk.Res_20261201.zip")));
        zip.putNextEntry(new ZipEntry("images/qb_title_logo.png"));
        InputStream square = getClass().getResourceAsStream("/qbao_res/qb_logo.png");
        byte[] buf = new byte[4096];
        for (int n; (n = square.read(buf)) > 0;) {
            zip.write(buf, 0, n);
        }
        zip.close();

        initSdk();
        ImageView logo = null;
        // all() lists views outer first, so this keeps the last FIT_XY image on the screen.
        for (ImageView image : all(ImageView.class)) {
            if (image.getScaleType() == ImageView.ScaleType.FIT_XY) {
                logo = image;
            }
        }
        // The pack's 24 x 24 square, scaled, instead of the 120 x 48 placeholder.
        assertEquals((int) (24 * UiDimens.scale), ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
    }
}
