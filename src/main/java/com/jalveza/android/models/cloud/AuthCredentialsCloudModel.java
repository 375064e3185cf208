/*
 * Request model that carries a map of string authentication entries; the setter stores the given
 * map reference as is and the getter returns that same reference.
 */
package com.jalveza.android.models.cloud;

import com.jalveza.android.models.BaseCloudRequestModel;

import java.util.HashMap;

public class AuthCredentialsCloudModel extends BaseCloudRequestModel {

    private HashMap<String, String> authInfo;

    public void setAuthInfo(HashMap<String, String> authInfo) {
        this.authInfo = authInfo;
    }

    public HashMap<String, String> getAuthInfo() {
        return this.authInfo;
    }
}
