/*
 * Wraps a list of contextual items inside a data object, beside private message and error strings
 * that have no accessors.
 */
package com.jalveza.android.models;

import java.util.List;

public class ResponseContextual {
	
	public ContextualData data;
	
	private String message;
	
	private String error;

	public class ContextualData
	{
		public List<ContextualItem> contextualDataList;
	}
}
