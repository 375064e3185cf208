package com.jalveza.android.ui.tabmenufragments.store.model;

import java.io.Serializable;

/**
 * One rating of a store element. creationDate is in milliseconds; ownRating marks the user's own.
 */
public class RatingItem implements Serializable {

    private long id;
    private String name;
    private float ratingValue;
    private String comment;
    private long creationDate;
    private boolean ownRating;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getRatingValue() {
        return ratingValue;
    }

    public String getComment() {
        return comment;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public boolean isOwnRating() {
        return ownRating;
    }
}
