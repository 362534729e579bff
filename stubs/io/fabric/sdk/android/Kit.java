/*
 * Plain stand-in for Fabric's kit type (io.fabric.sdk.android is not served here; crash reporting
 * is not rebuilt), written from the app's calls: something Fabric.with can be handed.
 */
package io.fabric.sdk.android;

/**
 * Not generic and declares nothing, unlike the real Kit, which has abstract identifier and version
 * methods.
 */
public abstract class Kit {
}
