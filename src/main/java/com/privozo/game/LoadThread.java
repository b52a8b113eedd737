package com.privozo.game;

/**
 * Start path when the resource stage is not "res": runs GameControl_Gdx.onCreate off the GL
 * thread.
 */
public class LoadThread extends Thread {
    private GameApp app;

    public LoadThread(GameApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        app.gameControl.onCreate();
    }
}
