/*
 * Adds the JSON content type, the token given at construction and the user's time zone as headers
 * to each request that passes through it.
 */
package com.jalveza.android.cloud_communication;

import com.jalveza.android.utils.DateTimeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RequestInterceptor;

public class VectorRequestInterceptor implements RequestInterceptor {

    private static final Logger log = LoggerFactory.getLogger(VectorRequestInterceptor.class);

    private String authToken = null;

    public VectorRequestInterceptor(String authToken) {
        this.authToken = authToken;
    }

    @Override
    public void intercept(RequestFacade request) {

        request.addHeader("Content-Type", "application/json");

        // A missing or empty token is only logged; the Authorization header is still added with
        // that value.
        if(authToken == null || authToken.isEmpty()) {
            log.debug("No token saved in shared preferences");
        }
        request.addHeader("Authorization", authToken);
        request.addHeader("Timezone",DateTimeUtils.getUserTimezone());
    }

}
