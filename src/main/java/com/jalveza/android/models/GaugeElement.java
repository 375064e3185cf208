/*
 * Empty class with no fields or methods of its own.
 */
package com.jalveza.android.models;

public class GaugeElement {
}
