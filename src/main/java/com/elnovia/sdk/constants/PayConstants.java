/*
 * Groups string keys for user fields, order and payment fields, and response fields under nested
 * classes, so callers write names such as PayConstants.OrderKeys.ORDER_NO.
 */
package com.elnovia.sdk.constants;

public class PayConstants {
    public class UserKeys
    {
        public static final String ID = "userId";
        public static final String NAME = "userName";
    }
    /**
     * Keys for one payment order, covering codes, price, notify URL, signature, flow id and amount
     * fields.
     */
    public class OrderKeys
    {
        public static final String APP_CODE = "appCode";
        public static final String ORDER_NO = "orderNo";
        public static final String PAY_CODE = "payCode";
        public static final String PROP_NAME = "propName";
        public static final String PROP_PRICE = "propPrice";
        public static final String PAY_NOTIFY_URL = "payNotifyUrl";
        public static final String SIGN_CODE = "signCode";
        public static final String SDK_FLOW_ID = "sdkflowId";
        public static final String USE_BQ_FLAG = "useBqFlag";
        public static final String MSG_FLAG = "msgFlag";
        public static final String BQ_AMOUNT = "bqAmount";
        public static final String QB_AMOUNT = "qbAmount";
        public static final String TRANS_DATE = "transDate";

    }

    /**
     * Keys of a response: status code, error code, error message and the data payload.
     */
    public class ResponseKeys
    {
        public static final String STATUS = "responseCode";
        public static final String ERROR_CODE = "errorCode";
        public static final String ERROR_MSG = "errorMsg";
        public static final String DATA = "data";
    }

}
