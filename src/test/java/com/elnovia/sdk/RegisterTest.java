/*
 * Tests registration, the password reset, and the local input checks of the register and reset
 * screens, all through the SDK dialog. Getting an SMS code always passes through ImgCodeView
 * first. passPictureCode answers its picture with the code read from standin() and returns the
 * six-digit SMS code shown in a toast. Each flow ends by checking what the game's login callback
 * received, or what the login screen shows next.
 */
package com.elnovia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.elnovia.sdk.api.LoginResult;
import com.elnovia.sdk.ui.ForgotPwdView;
import com.elnovia.sdk.ui.ImgCodeView;
import com.elnovia.sdk.ui.LoginView;
import com.elnovia.sdk.ui.RegisterView;

import org.junit.Test;

public class RegisterTest extends SdkTestSupport {

    @Test
    public void registerLogsTheNewAccountIn() {
        initSdk();
        tap("注册星河账号");
        assertTrue(screen() instanceof RegisterView);
        type("请输入手机号", newPhone());
        tap("获取验证码");

        // A wrong picture code toasts and loads a new picture.
        final ImageView image = picture();
        waitFor("the picture", () -> image.getDrawable() != null);
        final Drawable first = image.getDrawable();
        type("请输入验证码", "x");
        tap("确定");
        waitFor("a new picture", () -> image.getDrawable() != first);
        assertEquals("图形验证码错误", toast());

        // Passing the picture code returns to RegisterView, whose send button should then count
        // down.
        String sms = passPictureCode();
        assertTrue(screen() instanceof RegisterView);
        waitFor("the countdown", SdkTestSupport::countingDown);
        type("请输入验证码", sms);
        type("设置6-14位密码", "secret12");
        tap("立即注册");
        waitFor("the login", () -> !results.isEmpty());
        // Registering also logs the new account in, so the game's login callback receives SUCCESS.
        assertTrue(results.get(0).startsWith(LoginResult.SUCCESS + "|"));
        assertNull(dialog());
    }

    @Test
    public void forgotPasswordResetsItForTheNextLogin() {
        String phone = registerAccount("oldpass1");
        initSdk();
        type("请输入星河账号", phone);
        tap("忘记密码 ？");
        assertTrue(screen() instanceof ForgotPwdView);
        // The account typed on the login screen is carried into the phone field of the reset
        // screen.
        assertEquals(phone, ((EditText) find("请输入手机号")).getText().toString());
        tap("获取验证码");
        String sms = passPictureCode();
        waitFor("the countdown", SdkTestSupport::countingDown);

        type("请输入验证码", sms);
        tap("下一步");
        waitFor("the new password step", () -> shows("请输入新密码"));
        type("请输入新密码", "newpass1");
        tap("完成");
        waitFor("the reset", () -> shows("设置成功\r\n请使用新密码登录"));
        // The success step shows neither the title nor the back control, so its confirm button is
        // the only way on.
        assertFalse(shows("找回密码") || shows("返回"));
        tap("确定");

        assertTrue(screen() instanceof LoginView);
        assertEquals(phone, ((EditText) find("请输入星河账号")).getText().toString());
        type("请输入密码", "oldpass1");
        tap("登录");
        // The old password must now be refused, before the new one logs in.
        waitFor("the old password refused", () -> "账号或密码错误".equals(toast()));
        type("请输入密码", "newpass1");
        tap("登录");
        waitFor("the login", () -> !results.isEmpty());
        assertTrue(results.get(0).startsWith(LoginResult.SUCCESS + "|"));
    }

    @Test
    public void wrongInputToastsBeforeAnyRequest() {
        initSdk();
        tap("注册星河账号");
        // Every tap here expects a toast and no request: an empty phone, an 11-character phone
        // that fails the check, a missing code, a missing password, then passwords of 5 and 15
        // characters, both outside 6 to 14.
        tap("获取验证码");
        assertEquals("请输入手机号码", toast());
        type("请输入手机号", "1381234");
        tap("获取验证码");
        assertEquals("请输入正确的手机号码", toast());
        tap("立即注册");
        assertEquals("请输入正确的手机号码", toast());
        type("请输入手机号", newPhone());
        tap("立即注册");
        assertEquals("请输入验证码", toast());
        type("请输入验证码", "123456");
        tap("立即注册");
        assertEquals("请输入密码", toast());
        type("设置6-14位密码", "12345");
        tap("立即注册");
        assertEquals("请输入正确的密码", toast());
        type("设置6-14位密码", "123456789012345");
        tap("立即注册");
        assertEquals("请输入正确的密码", toast());

        // With valid input, asking for a code opens ImgCodeView, and an empty picture code is
        // refused locally.
        tap("获取验证码");
        assertTrue(screen() instanceof ImgCodeView);
        tap("确定");
        assertEquals("验证码不能为空", toast());
        // Back pops ImgCodeView and uncovers RegisterView.
        dialog().onBackPressed();
        assertTrue(screen() instanceof RegisterView);

        // A second back leaves RegisterView, so the forgot-password link of the screen below can
        // be tapped and its own checks run.
        dialog().onBackPressed();
        tap("忘记密码 ？");
        tap("下一步");
        assertEquals("请输入手机号码", toast());
        type("请输入手机号", newPhone());
        tap("下一步");
        assertEquals("请输入验证码", toast());
    }
}
