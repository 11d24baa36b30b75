package com.ralvavan.dp.reader.engine;

/**
 * Told, through the DispatchListenersManager, that a physics element started or stopped following
 * the device's tilt.
 */
public interface PhysicsStateListener {

    void onPhysicsStarted();

    /**
     * Called when the element stops following the tilt; pairs with onPhysicsStarted.
     */
    void onPhysicsStopped();
}
