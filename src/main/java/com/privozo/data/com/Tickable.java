/*
 * Declares a no-argument callback that SpriteActor.onFinish calls on an attached listener.
 */
package com.privozo.data.com;

public interface Tickable {
    void tick();
}
