package com.privozo.desktop;

import static org.junit.Assert.fail;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.privozo.game.GameApp;
import com.privozo.game.GameManager;
import com.privozo.game.GameMenu;
import com.privozo.game.GameScreen;
import com.privozo.game.GameThread;
import com.privozo.game.SplashScreen;
import com.privozo.game.com.GameCore;
import com.privozo.ui.ScreenManager;
import com.privozo.ui.Widget;
import com.privozo.ui.dialog.SplashDialog;
import com.privozo.ui.upgrade.UpgradePanel;
import com.privozo.ui.upgrade.UpgradeScreen;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The desktop game, started once for all tests the way DesktopLauncher starts it (a real window on the
 * LWJGL3 backend; needs a display such as Xvfb). Tests drive it on the render thread through GameApp's
 * input entry points and the screens, and wait for what the game shows.
 */
final class GameSession {
	static GameApp game;
	/** The loading gauge was seen before the first screen. */
	static volatile boolean sawGauge = false;
	/** The splash logo was seen, and the splash sprite after it. */
	static volatile boolean sawSplash = false, sawLogo = false;
	private static volatile Throwable crash = null;
	private static final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	private GameSession() {
	}

	/** Starts the game on its own thread (once), closes the splash logo and waits for the main menu. */
	static synchronized void start() {
		if (game == null) {
			DesktopLauncher.fillSlots();
			game = new GameApp();
			// GameApp's calls, minus dispose, which ends the JVM with the "res" stage
			ApplicationListener listener = new ApplicationListener() {
				@Override
				public void create() {
					game.create();
				}

				@Override
				public void resize(int width, int height) {
					game.resize(width, height);
				}

				@Override
				public void render() {
					try {
						game.render();
					} catch (Throwable t) {
						crash = t;
					}
					if (GameCore.screenView != null && GameCore.screenView.isVisible())
						sawGauge = true;
					if (atLogo())
						sawLogo = true;
					else if (sawLogo && GameManager.getInstance().currentScreen instanceof SplashScreen)
						sawSplash |= ((SplashScreen) GameManager.getInstance().currentScreen).splashSprite != null;
					// only what was queued before this frame: a task queued meanwhile waits for the next draw
					for (int n = tasks.size(); n > 0; n--)
						tasks.poll().run();
				}

				@Override
				public void pause() {
					game.pause();
				}

				@Override
				public void resume() {
					game.resume();
				}

				@Override
				public void dispose() {
				}
			};
			// with the launcher's own configuration, sound included (.ci/run gives a sound device)
			Thread thread = new Thread(() -> new Lwjgl3Application(listener, DesktopLauncher.config()), "game");
			thread.setDaemon(true);
			thread.start();
			pastTheLogo();
		} else {
			toMenu();
		}
	}

	/** The splash logo waits for a tap; the splash sprite and the main menu follow. */
	static void pastTheLogo() {
		await("the splash logo", GameSession::atLogo);
		tap(480, 270);
		await("the main menu", GameSession::atMenu);
	}

	/** Runs on the render thread after the next frame and returns its result. */
	static <T> T call(Callable<T> job) {
		FutureTask<T> task = new FutureTask<>(job);
		tasks.add(task);
		try {
			return task.get(60, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError(e.getCause() != null ? e.getCause() : e);
		}
	}

	static void run(Runnable job) {
		call(() -> {
			job.run();
			return null;
		});
	}

	/** Waits, frame by frame, until the condition holds on the render thread. */
	static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 90000;
		while (System.currentTimeMillis() < end) {
			if (crash != null)
				throw new AssertionError("the game failed while waiting for " + what, crash);
			if (game != null && call(condition::getAsBoolean))
				return;
		}
		fail("timed out waiting for " + what + " (" + GameManager.debugStatus + ")");
	}

	/** A key pressed and released, as the window would send it. */
	static void key(int keyCode) {
		run(() -> {
			game.keyDown(keyCode);
			game.keyUp(keyCode);
		});
	}

	/** A tap at window coordinates. */
	static void tap(int x, int y) {
		run(() -> {
			game.touchDown(x, y, 0, 0);
			game.touchUp(x, y, 0, 0);
		});
	}

	/** A command sent to the current screen's command handler, as a button or menu item sends it. */
	static void command(int id) {
		run(() -> GameManager.getInstance().currentScreen.hud.commandHandler.handleCommand(id, null));
	}

	/** Back to the main menu (command 30025) and wait for it. */
	static void toMenu() {
		if (!call(GameSession::atMenu))
			command(30025);
		await("the main menu", GameSession::atMenu);
	}

	/** From the main menu, a new game (116) up to its first level. */
	static void newGame() {
		toMenu();
		command(116);
		await("a level", GameSession::inLevel);
	}

	static ScreenManager hud() {
		return GameManager.getInstance().currentScreen.hud;
	}

	static int coins() {
		return call(() -> GameScreen.saveData.ints[4]);
	}

	/** A tap at design coordinates, through GameApp's touch entry points. */
	static void tapAt(int x, int y) {
		tap((int) ((x + game.offsetX) * game.scaleX), (int) ((y + game.offsetY) * game.scaleY));
	}

	/** Waits for a dialog of this type to take taps, then taps its row that sends this command. */
	static UpgradeScreen tapRow(int type, int command) {
		await("dialog " + type, () -> {
			Widget w = hud().findWidget((short) type);
			return w != null && w.count >= 10;
		});
		UpgradeScreen dialog = (UpgradeScreen) call(() -> hud().findWidget((short) type));
		for (short[] row : dialog.slots)
			if (row[7] == command && row[9] != 1 && row[2] != -1) {
				tapAt(dialog.originX + row[3] + row[5] / 2, dialog.originY + row[4] + row[6] / 2);
				return dialog;
			}
		throw new AssertionError("dialog " + type + " has no button for " + command);
	}

	/** Taps the centre of an upgrade panel area; its command follows once the press effect has played. */
	static void tapArea(UpgradePanel panel, int area) {
		int[] a = panel.hitAreas[area];
		tapAt(panel.originX + a[0] + a[2] / 2, panel.originY + a[1] + a[3] / 2);
		await("the press effect", () -> !hud().hasEffects());
	}

	/** The stage runs: no dialog, no curtain, its script waits on the dialogue or is done. */
	static void awaitQuiet() {
		await("a quiet level", () -> inLevel() && hud().isIdle() && GameScreen.saveData.bytes[0] == 2
				&& (GameScreen.dialogStack.size() > 0 || GameScreen.pendingEvents.isEmpty()));
	}

	static boolean idle() {
		return !GameThread.isRunning() && !GameCore.screenView.isVisible() && GameCore.specialView.getMode() == 0;
	}

	static boolean atLogo() {
		GameManager manager = GameManager.getInstance();
		return manager != null && manager.currentScreen instanceof SplashScreen
				&& manager.currentScreen.hud.findWidget((short) 0) instanceof SplashDialog;
	}

	static boolean atMenu() {
		GameManager manager = GameManager.getInstance();
		return manager != null && manager.currentScreen instanceof GameMenu && idle();
	}

	static boolean inLevel() {
		GameManager manager = GameManager.getInstance();
		return manager != null && manager.currentScreen instanceof GameScreen && idle() && GameScreen.currentLevel != null;
	}
}
