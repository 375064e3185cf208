/*
 * Cloud request carrying the inherited device fields and an optional location. The location stays
 * null unless it is given to the constructor or to setLocation.
 */
package com.jalveza.android.models;

public class AuthCredentialsRequest extends BaseCloudRequestModel {
    public VectorLocation location = null;

    public AuthCredentialsRequest() {
    }

    public AuthCredentialsRequest(VectorLocation location) {
        setLocation(location);
    }

    /**
     * Returns this for chaining.
     */
    public AuthCredentialsRequest setLocation(VectorLocation location) {
        this.location = location;
        return this;
    }
}
