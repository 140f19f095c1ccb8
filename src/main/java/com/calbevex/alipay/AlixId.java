package com.calbevex.alipay;

/**
 * Predefined IDs for use within Alipay.
 */
public final class AlixId {

    /**
     * Both IDs below follow BASE_ID: with 0, they are 1 and 2.
     */
    public static final int BASE_ID = 0;
    public static final int RQF_PAY = BASE_ID + 1;
    public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
}
