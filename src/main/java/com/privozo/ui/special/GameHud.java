package com.privozo.ui.special;

/**
 * In-game HUD slot of GameScreen; nothing fills it.
 */
public final class GameHud {
}
