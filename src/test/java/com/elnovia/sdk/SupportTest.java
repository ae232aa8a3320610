/*
 * Unit tests of support code that the SDK rests on: encrypted internal and external storage, a
 * cipher refusing an unusable key, signed number fields, SIM and operator detection, XML response
 * parsing, and request signing. Each test sets its Robolectric shadows or inputs first, then calls
 * the code and checks the result. The signing test recomputes the expected signature on its own
 * with the JDK's HMAC-SHA1 and Base64 in hmac, so it does not rely on RequestSigner's internals.
 */
package com.elnovia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.InputType;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.elnovia.core.http.RequestParams;
import com.elnovia.core.http.RequestSigner;
import com.elnovia.core.net.NetUtils;
import com.elnovia.core.util.DistributedPrefs;
import com.elnovia.core.util.DomNode;
import com.elnovia.core.util.HexDesCipher;
import com.elnovia.core.util.ViewHelper;
import com.elnovia.sdk.common.DataStore;
import com.elnovia.sdk.net.SdkRequest;

import java.io.File;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

public class SupportTest extends SdkTestSupport {

    @Test
    public void dataStoreKeepsValuesEncryptedInternallyAndExternally() {
        DataStore.setInternalData(activity, "last_name", "13800138000");
        // release drops what DataStore keeps, so the next read has to come from storage.
        DataStore.release();
        assertEquals("13800138000", DataStore.getInternalDataDefault(activity, "last_name"));
        // Reading the key straight from DistributedPrefs for this context gives null, so the plain
        // value is not stored there under that name.
        assertNull(new DistributedPrefs(activity).read().getString("last_name", null));
        DataStore.removeInternalData(activity, "last_name");
        // A removed key reads back as the empty-string default.
        assertEquals("", DataStore.getInternalDataDefault(activity, "last_name"));

        // Writing external data on mounted storage must leave the prefs file in the download data
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DataStore.setExternalData(activity, "shared", "value");
        DataStore.release();
        assertEquals("value", DataStore.getExternalDataDefault(activity, "shared"));
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "Download/data/com.elnovia.sdk/sdk_prefs.txt").exists());

        // Without external storage the shared prefs keep their edits in memory only.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Built without a context, the prefs are the shared external ones.
        DistributedPrefs shared = new DistributedPrefs();
        DistributedPrefs.Editor editor = shared.edit();
        editor.putString("shared", "kept");
        editor.commit();
        assertEquals("kept", shared.read().getString("shared", null));
    }

    @Test
    public void hexDesCipherGivesNoTextForAKeyItCannotUse() {
        // Encrypting with the key "short" gives null instead of text.
        assertNull(HexDesCipher.encryptText("13800138000", "short"));
    }

    @Test
    public void signedNumberEditTextsTakeASign() {
        // INPUT_NUMBER_SIGNED must map to the number class with the signed flag.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED, ViewHelper.createEditText(
                activity, "", 1f, ViewHelper.INPUT_NUMBER_SIGNED, null).getInputType());
    }

    @Test
    public void netUtilsReadsOneOrTwoSims() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // One SIM: getImsi reads the default manager. The test expects the 46001 prefix to map to
        // CUCC, 46003 to CTCC, and a too-short "0" to NONE.
        shadowOf(tm).setPhoneCount(1);
        shadowOf(tm).setSubscriberId("460011234567890");
        assertFalse(NetUtils.isDualSim(activity));
        assertEquals("460011234567890", NetUtils.getImsi(activity));
        assertEquals(NetUtils.OperatorType.CUCC, NetUtils.getOperatorCode(NetUtils.getImsi(activity)));
        assertEquals(NetUtils.OperatorType.CTCC, NetUtils.getOperatorCode("460031234567890"));
        assertEquals(NetUtils.OperatorType.NONE, NetUtils.getOperatorCode("0"));

        // Two SIMs: the China Mobile one wins, whatever its slot.
        shadowOf(tm).setPhoneCount(2);
        SubscriptionManager sm = (SubscriptionManager) activity.getSystemService(
                Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // Two active subscriptions in slots 0 and 1, each with its own TelephonyManager carrying
        // one IMSI, as NetUtils looks them up by subscription id.
        shadowOf(sm).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        String[] imsis = { "460011234567890", "460021234567890" };
        for (int id = 1; id <= 2; id++) {
            TelephonyManager sim = Shadow.newInstanceOf(TelephonyManager.class);
            shadowOf(sim).setSubscriberId(imsis[id - 1]);
            shadowOf(tm).setTelephonyManagerForSubscriptionId(id, sim);
        }
        assertTrue(NetUtils.isDualSim(activity));
        // Slot lookup still returns the slot-0 IMSI, while getImsi returns the slot-1 one that
        // hasCmccSim accepts.
        assertEquals("460011234567890", NetUtils.getImsiBySlot(activity, 0));
        assertEquals("460021234567890", NetUtils.getImsi(activity));
        assertTrue(NetUtils.hasCmccSim(activity));
    }

    @Test
    public void sdkRequestParsesXmlResponses() {
        final Result result = new Result();
        SdkRequest request = new SdkRequest() {
            @Override
            public void onSuccess(Object response) {
                result.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                result.onFailure(statusCode, error);
            }
        };
        // responseCode 1000 passes the data element to onSuccess as a DomNode that can be read by
        // child name.
        request.onResponse(200, ("<response><responseCode>1000</responseCode><errorCode>0</errorCode>"
                + "<data><name>金币</name></data></response>").getBytes(), null);
        assertEquals("金币", ((DomNode) result.value).get("name"));

        // responseCode 1001 reports errorCode and errorMsg to onFailure, which Result joins with a
        // space.
        request.onResponse(200, ("<response><responseCode>1001</responseCode><errorCode>90014</errorCode>"
                + "<errorMsg>短信验证码错误</errorMsg></response>").getBytes(), null);
        assertEquals("90014 短信验证码错误", result.error);

        // A success without an errorCode element still parses its data.
        request.onResponse(200, ("<response><responseCode>1000</responseCode>"
                + "<data><name>宝券</name></data></response>").getBytes(), null);
        assertEquals("宝券", ((DomNode) result.value).get("name"));
    }

    @Test
    public void requestSignerAppendsTheKeyToTheSortedQuery() throws Exception {
        RequestSigner signer = new RequestSigner("key", "a1");
        RequestParams params = new RequestParams();
        // With no params the signed text is "+a1+100+" followed by the key. The method "POST" is
        // not part of it.
        assertEquals(hmac("+a1+100+key"), signer.sign("POST", "100", params));
        params.put("y", "2");
        params.put("x", "1");
        // Params are sorted by name, so y then x becomes "x=1&y=2" placed before the key.
        assertEquals(hmac("+a1+100+x=1&y=2key"), signer.sign("POST", "100", params));
    }

    private static String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        // The HMAC key is the second signer argument followed by "&", and the digest is Base64
        // encoded.
        mac.init(new SecretKeySpec("a1&".getBytes("UTF-8"), "HmacSHA1"));
        return java.util.Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes("UTF-8")));
    }
}
