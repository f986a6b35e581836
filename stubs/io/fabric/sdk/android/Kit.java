// Stand-in for Fabric (io.fabric.sdk.android.Kit): a kit Fabric.with(..) may start; the stand-in starts nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
