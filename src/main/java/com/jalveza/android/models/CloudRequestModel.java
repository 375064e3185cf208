/*
 * Paged cloud query: from is the start index and size the count, with two filter lists named for
 * AND and OR matching.
 */
package com.jalveza.android.models;

import java.util.List;

public class CloudRequestModel extends BaseCloudRequestModel{
    public Integer size;
    public Integer from;
    public List<Filter> andFilters;
    public List<Filter> orFilters;

    /**
     * The parameter order is startIndex, count, orFilters, andFilters. startIndex goes to from and
     * count goes to size.
     */
    public CloudRequestModel(Integer startIndex, Integer count, List<Filter> orFilters,
                             List<Filter> andFilters) {
        this.orFilters = orFilters;
        this.andFilters = andFilters;
        this.size = count;
        this.from = startIndex;
    }
}
