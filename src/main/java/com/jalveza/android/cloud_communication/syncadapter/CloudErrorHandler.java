/*
 * Retrofit error hook that turns a failed call whose HTTP response status is 401 into an
 * UnauthorizedException, and returns every other error, including one without a response,
 * unchanged.
 */
package com.jalveza.android.cloud_communication.syncadapter;

import com.jalveza.android.events.UnauthorizedException;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class CloudErrorHandler implements ErrorHandler {


    @Override
    public Throwable handleError(RetrofitError cause) {
        if (cause != null && cause.getResponse() != null) {
            if (cause.getResponse().getStatus() == 401) {
                // Handle unauthorized
                return new UnauthorizedException();
            }
        }

        return cause;
    }
}
