/*
 * Maps integer status codes to Android string resource ids so that a response code can be shown to
 * the user as a message. Named constants cover the standard HTTP 2xx, 3xx, 4xx and 5xx codes, plus
 * four custom codes in the 900 range. getDefaultStringIdForStatus switches on those constants to
 * pick an R.string entry named after the same number. It returns -1 for any code without a case.
 */
package com.jalveza.android.utils;

import com.jalveza.android.R;

/**
 * Holds only compile-time static constants and one static lookup, so it keeps no state. Being
 * constant is what lets the values serve as switch case labels below.
 */
public class CloudStatusCodes {

    /********************************************/
    /************* CLIENT ***********************/
    /********************************************/
    public static final int UNDEFINED = -1;

    // 2xx Success response
    public final static int OK = 200;
    /**
     * The 2xx range skips 209 through 225, so a code in that gap, such as 210, has no constant and
     * the lookup returns -1.
     */
    public final static int CREATED = 201;
    public final static int ACCEPTED = 202;
    public final static int NON_AUTHORITATIVE_INFORMATION = 203;
    public final static int NO_CONTENT = 204;
    public final static int RESET_CONTENT = 205;
    public final static int PARTIAL_CONTENT = 206;
    public final static int MULTI_STATUS = 207;
    public final static int ALREADY_REPORTED = 208;
    public final static int IM_USED = 226;

    // 3xx Redirection response
    public final static int MULTIPLE_CHOICE = 300;
    /**
     * Together with MULTIPLE_CHOICE, the redirection constants cover 300 through 308 without gaps.
     */
    public final static int MOVED_PERMANENTLY = 301;
    public final static int FOUND = 302;
    public final static int SEE_OTHER = 303;
    public final static int NOT_MODIFIED = 304;
    public final static int USE_PROXY = 305;
    public final static int SWITCH_PROXY = 306;
    public final static int TEMPORARY_REDIRECT = 307;
    public final static int PERMANENT_REDIRECT = 308;

    // 4xx Client side error response
    public static final int BAD_REQUEST = 400;
    /**
     * The 4xx block is not contiguous: 418, 419, 420, 425, 427, 430 and every code from 432 to 450
     * have no constant, so the lookup returns -1 for them.
     */
    public static final int UNAUTHORIZED = 401;
    public static final int REQUIRED = 402;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int METHOD_NOT_ALLOWED = 405;
    public static final int NOT_ACCEPTABLE = 406;
    public static final int PROXY_AUTH_REQUIRED = 407;
    public static final int REQUESTED_TIMEOUT = 408;
    public static final int CONFLICT = 409;
    public static final int GONE = 410;
    public static final int LENGTH_REQUIRED = 411;
    public static final int PRECONDITION_FAILED = 412;
    public static final int PAYLOAD_TOO_LARGE = 413;
    public static final int URI_TOO_LONG = 414;
    public static final int UNSUPPORTED_MEDIA_TYPE = 415;
    public static final int NOT_SATISFIABLE = 416;
    public static final int EXPECTATION_FAILED = 417;
    public static final int MISDIRECTED_REQUEST = 421;
    public static final int UNPROCESSABLE_ENTITY = 422;
    public static final int LOCKED = 423;
    public static final int FAILED_DEPENDENCY = 424;
    public static final int UPGRADE_REQUIRED = 426;
    public static final int PRECONDITION_REQUIRED = 428;
    public static final int TOO_MANY_REQUESTS = 429;
    public static final int REQ_HEADER_FIELDS_TOO_LARGE = 431;
    public static final int UNAVAILABLE_FOR_LEGAL_REASONS = 451;


    /********************************************/
    /************* SERVER ***********************/
    /********************************************/

    // 5xx Server side error response
    public static final int INTERNAL_SERVER_ERROR = 500;
    /**
     * The 5xx block covers 500 through 508, then 510 and 511; 509 has no constant and falls to the
     * default.
     */
    public static final int NOT_IMPLEMENTED = 501;
    public static final int BAD_GATEWAY = 502;
    public static final int SERVICE_UNAVAILABLE = 503;
    public static final int GATEWAY_TIMEOUT = 504;
    public static final int HTTP_VERSION_NOT_SUPPORTED = 505;
    public static final int VARIANT_ALSO_NEGOTIATES = 506;
    public static final int INSUFFICIENT_STORAGE = 507;
    public static final int LOOP_DETECTED = 508;
    public static final int NOT_EXTENDED = 510;
    public static final int NETWORK_AUTH_REQUIRED = 511;


    /********************************************/
    /************* CUSTOM ***********************/
    /********************************************/

    public static final int DEV_SERVER_ERROR = 900;
    /**
     * The custom codes lie above the 100-599 HTTP range, so they never clash with a standard
     * constant, but each still needs its own case and string resource to get a message.
     */
    public static final int TOKEN_EXPIRED = 901;
    public static final int NOT_FOUND_EXTRA = 904;
    public static final int RATE_LIMIT = 929;

    /**
     * Returns the R.string id for a known code, or -1 for any other value, including UNDEFINED
     * itself. Callers must test for -1 before a resource lookup such as Context.getString, which
     * throws Resources.NotFoundException for an id that does not exist. Example: 404 hits the
     * NOT_FOUND case and yields R.string.error_code_404, while 418 matches no case and yields -1.
     */
    public static int getDefaultStringIdForStatus(int statusCode) {

        // Every case returns directly, so nothing falls through. Because the labels are the
        // constants above, two constants with the same value could not both be listed here without
        // a compile error.
        switch(statusCode) {
            // Putting default first does not change matching: Java still compares every case label
            // and takes default only when none equals statusCode.
            default:
                // The literal -1 equals UNDEFINED, so a caller can compare the result against that
                // constant.
                return -1;

            // success status codes
            case OK:
                // Resource names follow the numeric code. A new constant needs both a case here
                // and a matching error_code string resource; without the case, the new code
                // returns -1.
                return R.string.error_code_200;
            case CREATED:
                return R.string.error_code_201;
            case ACCEPTED:
                return R.string.error_code_202;
            case NON_AUTHORITATIVE_INFORMATION:
                return R.string.error_code_203;
            case NO_CONTENT:
                return R.string.error_code_204;
            case RESET_CONTENT:
                return R.string.error_code_205;
            case PARTIAL_CONTENT:
                return R.string.error_code_206;
            case MULTI_STATUS:
                return R.string.error_code_207;
            case ALREADY_REPORTED:
                return R.string.error_code_208;
            case IM_USED:
                return R.string.error_code_226;

            // redirect status codes
            case MULTIPLE_CHOICE:
                return R.string.error_code_300;
            case MOVED_PERMANENTLY:
                return R.string.error_code_301;
            case FOUND:
                return R.string.error_code_302;
            case SEE_OTHER:
                return R.string.error_code_303;
            case NOT_MODIFIED:
                return R.string.error_code_304;
            case USE_PROXY:
                return R.string.error_code_305;
            case SWITCH_PROXY:
                return R.string.error_code_306;
            case TEMPORARY_REDIRECT:
                return R.string.error_code_307;
            case PERMANENT_REDIRECT:
                return R.string.error_code_308;


            // error status codes
            case BAD_REQUEST:
                return R.string.error_code_400;
            case UNAUTHORIZED:
                return R.string.error_code_401;
            case REQUIRED:
                return R.string.error_code_402;
            case FORBIDDEN:
                return R.string.error_code_403;
            case NOT_FOUND:
                return R.string.error_code_404;
            case METHOD_NOT_ALLOWED:
                return R.string.error_code_405;
            case NOT_ACCEPTABLE:
                return R.string.error_code_406;
            case PROXY_AUTH_REQUIRED:
                return R.string.error_code_407;
            case REQUESTED_TIMEOUT:
                return R.string.error_code_408;
            case CONFLICT:
                return R.string.error_code_409;
            case GONE:
                return R.string.error_code_410;
            case LENGTH_REQUIRED:
                return R.string.error_code_411;
            case PRECONDITION_FAILED:
                return R.string.error_code_412;
            case PAYLOAD_TOO_LARGE:
                return R.string.error_code_413;
            case URI_TOO_LONG:
                return R.string.error_code_414;
            case UNSUPPORTED_MEDIA_TYPE:
                return R.string.error_code_415;
            case NOT_SATISFIABLE:
                return R.string.error_code_416;
            case EXPECTATION_FAILED:
                return R.string.error_code_417;
            case MISDIRECTED_REQUEST:
                return R.string.error_code_421;
            case UNPROCESSABLE_ENTITY:
                return R.string.error_code_422;
            case LOCKED:
                return R.string.error_code_423;
            case FAILED_DEPENDENCY:
                return R.string.error_code_424;
            case UPGRADE_REQUIRED:
                return R.string.error_code_426;
            case PRECONDITION_REQUIRED:
                return R.string.error_code_428;
            case TOO_MANY_REQUESTS:
                return R.string.error_code_429;
            case REQ_HEADER_FIELDS_TOO_LARGE:
                return R.string.error_code_431;
            case UNAVAILABLE_FOR_LEGAL_REASONS:
                return R.string.error_code_451;

            // server error codes
            case INTERNAL_SERVER_ERROR:
                return R.string.error_code_500;
            case NOT_IMPLEMENTED:
                return R.string.error_code_501;
            case BAD_GATEWAY:
                return R.string.error_code_502;
            case SERVICE_UNAVAILABLE:
                return R.string.error_code_503;
            case GATEWAY_TIMEOUT:
                return R.string.error_code_504;
            case HTTP_VERSION_NOT_SUPPORTED:
                return R.string.error_code_505;
            case VARIANT_ALSO_NEGOTIATES:
                return R.string.error_code_506;
            case INSUFFICIENT_STORAGE:
                return R.string.error_code_507;
            case LOOP_DETECTED:
                return R.string.error_code_508;
            case NOT_EXTENDED:
                return R.string.error_code_510;
            case NETWORK_AUTH_REQUIRED:
                return R.string.error_code_511;


            // custom
            case DEV_SERVER_ERROR:
                // The custom codes map to resources named after their own numbers, the same way
                // the HTTP codes do.
                return R.string.error_code_900;
            case TOKEN_EXPIRED:
                return R.string.error_code_901;
            case NOT_FOUND_EXTRA:
                return R.string.error_code_904;
            case RATE_LIMIT:
                return R.string.error_code_929;
        }

    }
}
