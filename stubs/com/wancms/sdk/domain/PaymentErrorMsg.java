// Stand-in for the channel SDK (not served).
package com.wancms.sdk.domain;

public class PaymentErrorMsg {
}
