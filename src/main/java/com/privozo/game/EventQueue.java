package com.privozo.game;

/**
 * Event queue held by GameControl_Gdx; nothing posts to it.
 */
public class EventQueue {
}
