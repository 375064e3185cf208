// Stand-in for Fabric's Kit (not served here): the type of the SDK parts Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
