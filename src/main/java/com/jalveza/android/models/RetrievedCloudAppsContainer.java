/*
 * Wraps a list of cloud app summaries under a data field.
 */
package com.jalveza.android.models;

import java.util.List;

public class RetrievedCloudAppsContainer {

	public CloudAppsList data;
	
	public class CloudAppsList {

	    public List<CloudElementSummary> apps;
	    
	}
}
