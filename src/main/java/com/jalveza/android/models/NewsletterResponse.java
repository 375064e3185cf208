/*
 * Only data has a getter; message is held but never exposed.
 */
package com.jalveza.android.models;

/**
 * Newsletter answer: {message, data:{newsletters}}.
 */
public class NewsletterResponse {

    private String message;
    private NewsletterGetData data;

    public NewsletterGetData getData() {
        return data;
    }
}
