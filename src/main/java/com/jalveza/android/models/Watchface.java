/*
 * Watch face description with an id, a map of action names, a list of elements and an event
 * destination. Only elements and eventsDestination have setters; id and actions stay null unless
 * filled reflectively.
 */
package com.jalveza.android.models;

import java.util.List;
import java.util.Map;

public class Watchface {

    private Integer id;
    /**
     * Each key maps to an array of strings, and getActions returns this same map, so a caller can
     * change its contents.
     */
    private Map<String, String[]> actions;
    private List<Element> elements;
    private EventDestination eventsDestination;

    public Watchface() {

    }

    public Integer getId() {
        return id;
    }

    public Map<String, String[]> getActions() {
        return actions;
    }

    public List<Element> getElements() {
        return elements;
    }

    public void setElements(List<Element> elements) {
        this.elements = elements;
    }

    public EventDestination getEventsDestination() {
        return eventsDestination;
    }

    public void setEventsDestination(EventDestination eventsDestination) {
        this.eventsDestination = eventsDestination;
    }
}
