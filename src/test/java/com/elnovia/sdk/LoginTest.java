/*
 * Walks the login screen through each local input check, a refused password and a successful
 * login. It then restarts the SDK to check the remembered account and the cancel path. Each toast
 * is compared right after its tap, so the order of the checks is what the screen validates first:
 * phone present, phone format, password present, password length.
 */
package com.elnovia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.elnovia.sdk.api.LoginResult;
import com.elnovia.sdk.ui.LoginView;

import org.junit.Test;

public class LoginTest extends SdkTestSupport {

    @Test
    public void initSdkLogsInAndRemembersThePassword() {
        String phone = registerAccount("secret12");
        initSdk();
        assertTrue(screen() instanceof LoginView);

        tap("登录");
        assertEquals("请输入手机号码", toast());
        type("请输入星河账号", "1380013");
        tap("登录");
        assertEquals("请输入正确的手机号码", toast());
        type("请输入星河账号", phone);
        tap("登录");
        assertEquals("请输入密码", toast());
        type("请输入密码", "12345");
        tap("登录");
        assertEquals("请输入正确的密码", toast());
        type("请输入密码", "wrong-pass");
        tap("登录");
        // The refusal comes from the server on another thread, so the toast is polled instead of
        // read right away.
        waitFor("the login answer", () -> "账号或密码错误".equals(toast()));

        type("请输入密码", "secret12");
        // The first check box on the screen is ticked before login; the second start below expects
        // the password to be filled in.
        first(CheckBox.class).performClick();
        tap("登录");
        waitFor("the login", () -> !results.isEmpty());
        // Results are "code|sid", so after the split the first part is the code and a non-empty
        // second part is the session id.
        String[] result = results.get(0).split("\\|");
        assertEquals(String.valueOf(LoginResult.SUCCESS), result[0]);
        assertFalse(result[1].isEmpty());
        assertNull(dialog());

        // The next start fills the saved name and password; back cancels and ends the game.
        results.clear();
        initSdk();
        assertEquals(phone, ((EditText) find("请输入星河账号")).getText().toString());
        assertEquals("secret12", ((EditText) find("请输入密码")).getText().toString());
        dialog().onBackPressed();
        idle();
        // Cancelling reports an empty sid, which leaves the code followed by a bare bar.
        assertEquals(LoginResult.CANCELLED + "|", results.get(0));
        assertTrue(activity.isFinishing());
    }
}
