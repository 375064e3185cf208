/*
 * Logs a Retrofit failure according to its kind and turns some kinds into app events: network
 * failures post a no-connection event, and HTTP 409 and 401 post duplicate-account and
 * incorrect-login events. Those two events carry the server's error text when the body parses, and
 * Retrofit's message when it does not. The kind is returned unchanged so callers can branch on it.
 */
package com.jalveza.android.cloud_communication;

import com.jalveza.android.VectorApplication;
import com.jalveza.android.events.DuplicateAccountEvent;
import com.jalveza.android.events.IncorrectLoginEvent;
import com.jalveza.android.events.NoNetworkConnectionEvent;
import com.jalveza.android.models.ErrorMessageModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class RetrofitErrorHandler {

    private static final Logger log = LoggerFactory.getLogger(RetrofitErrorHandler.class);

    public static RetrofitError.Kind handleRetrofitError(RetrofitError error) {
        // Network failures have no response, so this logs "null" for them.
        log.error("RetrofitError "+error.getResponse());

        switch (error.getKind()) {

            case NETWORK:
                log.error("Network error - check network connectivity"+error.getMessage()+" ");
                VectorApplication.getEventBus().post(new NoNetworkConnectionEvent("Check network connection"));
                break;
            case CONVERSION:
                log.error("Conversion error - check response expeced format");
                break;
            case UNEXPECTED:
                // Only logged; nothing is rethrown.
                log.error("Unexpected error - internal error while attempting to execute request - application should crash: ", error.getCause());
                break;
            case HTTP:
                // handle 401, 409
                int status = error.getResponse().getStatus();
                String message = error.getMessage();
                try {
                    // A missing or unparsable body, or a null body, throws inside this try. The
                    // 401/409 events then carry the Retrofit error message instead of the body text.
                    ErrorMessageModel body = (ErrorMessageModel)error.getBodyAs(ErrorMessageModel.class);
                    log.error("HTTP error message: " + body.error + " | error status code: " + error.getResponse().getStatus());
                    message = body.error;
                }catch (Exception e) {
                    log.error("Retrofit intercepted a bad response from cloud.", e);

                }
                // Statuses other than 409 and 401 are only logged.
                if (status == 409) {

                    VectorApplication.getEventBus().post(new DuplicateAccountEvent(message));
                }
                if (status == 401) {

                    VectorApplication.getEventBus().post(new IncorrectLoginEvent(message));
                }
                break;
        }
        return error.getKind();
    }


}
