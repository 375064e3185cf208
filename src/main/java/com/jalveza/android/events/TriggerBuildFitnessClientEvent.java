package com.jalveza.android.events;

/**
 * Asks the main screen to build the Google Fit client.
 */
public class TriggerBuildFitnessClientEvent {
}
