// Stand-in for Keen's AndroidKeenClientBuilder (not served here): builds a KeenClient with
// keen-client-api-java's Jackson JSON handler and the base builder's other defaults (HTTP handler,
// RAM event store, executor).
package io.keen.client.android;

import android.content.Context;

import io.keen.client.java.JavaKeenClientBuilder;
import io.keen.client.java.KeenClient;
import io.keen.client.java.KeenJsonHandler;

public class AndroidKeenClientBuilder extends KeenClient.Builder {

    public AndroidKeenClientBuilder(Context context) {
    }

    @Override
    protected KeenJsonHandler getDefaultJsonHandler() {
        return new JacksonHandlerSource().jacksonHandler();
    }

    /** JacksonJsonHandler is package-private; the served JavaKeenClientBuilder hands it out. */
    private static class JacksonHandlerSource extends JavaKeenClientBuilder {
        KeenJsonHandler jacksonHandler() {
            return getDefaultJsonHandler();
        }
    }
}
