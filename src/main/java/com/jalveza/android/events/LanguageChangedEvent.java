package com.jalveza.android.events;

/**
 * Posted when the phone's locale changes.
 */
public class LanguageChangedEvent {
}
