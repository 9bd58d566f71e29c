// Stand-in for the Fabric SDK (no registry serves it): the base type of the kits given to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
    public abstract String getIdentifier();
}
