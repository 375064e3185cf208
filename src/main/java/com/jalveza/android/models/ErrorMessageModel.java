/*
 * Carries a single public error string, with no methods or checks.
 */
package com.jalveza.android.models;

public class ErrorMessageModel {

    public String error;
}
