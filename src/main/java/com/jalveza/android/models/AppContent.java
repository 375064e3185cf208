/*
 * Groups a downloaded app's content: its file, a version string, watchfaces, local resources and a
 * string-keyed map of possible settings arrays.
 */
package com.jalveza.android.models;

import com.jalveza.android.models.settings.PossibleSettings;

import java.util.List;
import java.util.Map;

public class AppContent {

    public AppFile appFile;

    public String pVersion;

    public List<Watchface> watchfaces;

    public List<LocalResource> localResources;

    public Map<String, PossibleSettings[]> appSettings;
}
