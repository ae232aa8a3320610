/*
 * Tests the pay dialog on an order that standin() places for a freshly logged-in account: what it
 * shows, the checks of the trade password and SMS code, the recharge links, and cancelling. The
 * msgFlag of pay() decides whether an SMS code field appears, and useBqFlag whether the bq balance
 * line shows. The pay callback records "code|payCode". The tests expect 1 when the service reports
 * the order paid, 2 when it reports it unpaid, and 3 when the dialog is closed or backed out of.
 */
package com.elnovia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovia.core.ui.UnderlineUrlSpan;
import com.elnovia.sdk.api.QbaoSdk;
import com.elnovia.sdk.core.LoginManager;
import com.elnovia.sdk.core.PayRequests;
import com.elnovia.sdk.ui.PayView;
import com.elnovia.sdk.ui.RechargeView;

import java.net.URLEncoder;

import org.junit.Test;

public class PayTest extends SdkTestSupport {

    /** Logs a new account in, has the game's server place an order for it, and opens the pay dialog. */
    private String pay(boolean msgFlag, boolean useBqFlag) throws Exception {
        String phone = registerAccount("secret12");
        Result login = new Result();
        // Logs in through LoginManager rather than the dialog and waits for it, so the order below
        // is placed for an account that is already logged in.
        LoginManager.getInstance().loginWithCallback(phone, "secret12", login);
        login.await();
        // Taking the number from newPhone gives each order a fresh random number, so it is
        // unlikely to clash with orders from earlier runs.
        String orderNo = "G" + newPhone();
        // The prop name is URL-encoded because it travels in the query string. The returned pay
        // code is this order number with "P-" in front.
        standin("placeOrder?orderNo=" + orderNo + "&account=" + phone + "&payCode=P-" + orderNo
                + "&propName=" + URLEncoder.encode("金币礼包", "UTF-8") + "&propPrice=6.00&qbAmount=100.50"
                + "&bqAmount=2&msgFlag=" + (msgFlag ? 1 : 0) + "&useBqFlag=" + (useBqFlag ? 1 : 0)
                + "&tradePassword=246810");
        QbaoSdk.pay(activity, orderNo, payCallback());
        waitFor("the pay dialog", () -> dialog() != null && screen() instanceof PayView);
        return "P-" + orderNo;
    }

    @Test
    public void payShowsTheOrderAndPaysIt() throws Exception {
        String payCode = pay(true, true);
        assertTrue(shows("金币礼包"));
        // Amounts are expected trimmed as formatAmount does it: 6.00 shows as 6, and 100.50 as
        // 100.5.
        assertTrue(shows("6"));
        assertTrue(shows("100.5"));
        assertTrue(shows("可用宝券余额："));
        assertTrue(shows("2"));

        enterPayCodes("246810");
        // The service is told to report the order as paid before submitting, so the dialog should
        // close with code 1.
        standin("setPaid?paid=1");
        submitClosesWith("1|" + payCode);
    }

    private void submitClosesWith(String result) {
        tap("提交");
        waitFor("the result", () -> !results.isEmpty());
        assertEquals(result, results.get(0));
        assertNull(dialog());
    }

    @Test
    public void wrongCodesToastAndUnpaidFails() throws Exception {
        String payCode = pay(true, false);
        assertFalse(shows("可用宝券余额："));
        tap("提交");
        assertEquals("请输入交易密码", toast());
        type("请输入交易密码", "246810");
        tap("提交");
        assertEquals("请输入验证码", toast());

        tap("获取验证码");
        waitFor("the countdown", SdkTestSupport::countingDown);
        String sms = standin("lastCode");
        // The code typed here must differ from the real one: 111111 when the real one is 000000,
        // 000000 otherwise.
        type("输入验证码", "000000".equals(sms) ? "111111" : "000000");
        tap("提交");
        waitFor("the SMS code refused", () -> "短信验证码错误".equals(toast()));
        type("输入验证码", sms);
        // With the SMS code now right, a wrong trade password is the only fault left for the
        // server to refuse.
        type("请输入交易密码", "13579");
        tap("提交");
        waitFor("the password refused", () -> "交易密码错误".equals(toast()));
        // Refused submits report nothing to the game and keep PayView open.
        assertTrue(results.isEmpty());
        assertTrue(screen() instanceof PayView);

        // The order is reported unpaid this time, so a correct password and code should still end
        // with code 2.
        standin("setPaid?paid=0");
        type("请输入交易密码", "246810");
        submitClosesWith("2|" + payCode);
    }

    @Test
    public void rechargeOpensTheBrowserAndCloseOrBackCancel() throws Exception {
        String payCode = pay(false, false);
        assertFalse(shows("输入验证码"));
        tap("充值");
        assertTrue(screen() instanceof RechargeView);
        tap("下载星云客户端");
        assertEquals("http://store.wallet.example/market/app-detail.html?appId=YOUR_APP_ID",
                shadowOf(activity).getNextStartedActivity().getDataString());
        TextView hint = find("请下载星云客户端\r\n或前往星云网www.wallet.example充值");
        Spanned text = (Spanned) hint.getText();
        text.getSpans(0, text.length(), UnderlineUrlSpan.class)[0].onClick(hint);
        assertEquals("http://www.wallet.example", shadowOf(activity).getNextStartedActivity().getDataString());
        // Back returns from the recharge screen to the pay screen. Every clickable image is then
        // clicked, one of which is expected to close the dialog with code 3.
        dialog().onBackPressed();
        for (ImageView image : all(ImageView.class)) {
            if (image.hasOnClickListeners()) {
                image.performClick();
            }
        }
        idle();
        assertEquals("3|" + payCode, results.get(0));
        assertNull(dialog());

        // A second order checks that back pressed directly on PayView also cancels with code 3.
        payCode = pay(false, false);
        results.clear();
        dialog().onBackPressed();
        idle();
        assertEquals("3|" + payCode, results.get(0));
    }

    @Test
    public void formatAmount() {
        // Trailing zeros and a bare point go; 1.005 rounds up to 1.01, and empty or unparsable
        // text gives 0.
        assertEquals("12.5", PayRequests.formatAmount("12.50"));
        assertEquals("10", PayRequests.formatAmount("10.00"));
        assertEquals("1.01", PayRequests.formatAmount("1.005"));
        assertEquals("0", PayRequests.formatAmount("0.00"));
        assertEquals("0", PayRequests.formatAmount(""));
        assertEquals("0", PayRequests.formatAmount("abc"));
    }
}
