package com.jalveza.android.cloud_communication.phone_account;

/**
 * Utility class for holding general constants regarding the Account management.
 */
public class AccountGeneral {

    /**
     * Account type used to look up this app's accounts in AccountManager.
     */
    public static final String ACCOUNT_TYPE = "com.jalveza.android";
    /**
     * Token type requested before every cloud sync.
     */
    public static final String AUTH_TOKEN_TYPE_FULL_ACCESS = "Full access";


}
