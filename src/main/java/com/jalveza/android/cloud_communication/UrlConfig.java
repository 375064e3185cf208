package com.jalveza.android.cloud_communication;

public class UrlConfig {

    public static final String API_PRODUCTION = "https://endpoint.product.example";
    public static final String API_STAGE = "https://api.product.example";
    public static final String API_DEV = "http://203.0.113.10:8080";

    // Target cloud
    private static String API_URI = API_PRODUCTION + UrlConfig.PATH_DETAILS + "/";
    private static String API_URI_V1 = API_PRODUCTION + UrlConfig.PATH_DETAILS_V1;
    private static String API_URI_V2 = API_PRODUCTION + UrlConfig.PATH_DETAILS_V2;

    public static final String PATH_DETAILS = "/VectorCloud/rest";
    public static final String PATH_DETAILS_V1 = "/VectorCloud/rest/v1";
    public static final String PATH_DETAILS_V2 = "/VectorCloud/rest/v2";

    public static final String RECOVER_PASS_URL = "/VectorCloud/forgotPassword.html";
    public static final String LEGAL_TERMS_URL = "http://www.company.example/terms-of-use";

    public static String getRecoverPassUrl() {
        // The environment is inferred by substring match on the V1 URI, checking production first.
        // Any other base is the stage server the app was pointed at (pref_api_uri_stage).
        if ( UrlConfig.getApiV1Uri().contains(UrlConfig.API_PRODUCTION) ) {
            return API_PRODUCTION + RECOVER_PASS_URL;
        } else if (UrlConfig.getApiV1Uri().contains(UrlConfig.API_DEV)) {
            return API_DEV + RECOVER_PASS_URL;
        } else {
            return UrlConfig.getApiV1Uri().replace(PATH_DETAILS_V1, RECOVER_PASS_URL);
        }
     }

    public static String getLegalTermsUrl() {
        return LEGAL_TERMS_URL;
    }

    public static String getApiUri() {
        return API_URI;
    }

    public static String getApiV1Uri() {
        return API_URI_V1;
    }

    public static String getApiV2Uri() {
        return API_URI_V2;
    }

    /**
     * Expects the bare scheme and host. All three URIs are rebuilt together so they stay on the
     * same server.
     */
    public static void setApiUri(String uri) {
        UrlConfig.API_URI_V1 = uri + PATH_DETAILS_V1;
        UrlConfig.API_URI_V2 = uri + PATH_DETAILS_V2;

        // The given uri is the plain address, without the /VectorCloud/rest path
        UrlConfig.API_URI = uri + PATH_DETAILS;
    }

}
