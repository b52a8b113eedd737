package com.privozo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.privozo.data.Bitmap;
import com.privozo.data.GameDataLoader;
import com.privozo.data.UnitData;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.game.com.GameCore;
import com.privozo.ui.dialog.ExitDialog;
import com.privozo.ui.special.NpcDialogPanel;
import com.privozo.ui.upgrade.UpgradeScreen;
import com.privozo.util.ByteUtil;
import com.privozo.util.FontManager;
import com.privozo.util.Graphics;
import com.privozo.util.KeyMapper;
import com.privozo.util.com.KeyCode_Gdx;

/**
 * Dialogs on the HUD (ScreenManager): opened by a command, they take a press and close through the
 * close flag (Widget.enabled) or the soft keys.
 */
public class ScreenManagerDialogTest {

	/** Draws nothing; keeps the texts drawn. */
	static final class RecordingGraphics extends Graphics {
		final Vector texts = new Vector();
		public int getScale() { return 100; }
		public void setScale(short scale) { }
		public void setTint(int rgb) { }
		public void setViewport(int w, int h) { }
		public void setClip(int x, int y, int w, int h) { }
		public void fillRect(int x, int y, int w, int h, int color, int opacity) { }
		public void fillTintedRect(int x, int y, int w, int h) { }
		public void drawClipped(Bitmap bmp, int x, int y) { }
		public void drawClippedRegion(Bitmap bmp, int destX, int destY, int px, int py, int w, int h) { }
		public void drawClippedAlpha(Bitmap bmp, int x, int y, int px, int py, int w, int h, int alpha) { }
		public void drawImage(Bitmap bmp, int x, int y, int w, int h, int style, int px, int py) { }
		public void drawImageAlpha(Bitmap bmp, int x, int y, int w, int h, int style, int px, int py, int alpha) { }
		public void drawText(String text, int x, int y) { texts.addElement(text); }
		public int getOriginX() { return 0; }
		public int getOriginY() { return 0; }
		public int getViewWidth() { return 480; }
		public int getViewHeight() { return 320; }
	}

	/** A widget that only counts its paints. */
	static final class PlainWidget extends Widget {
		int paints = 0;
		public void paint(Graphics g) { paints++; }
		public int getState() { return 0; }
		public Object getValue() { return null; }
	}

	private ScreenManager hud;
	private RecordingGraphics g;

	@Before
	public void setUp() {
		ScreenManager.pooling = false;
		GameCore.testMode = true;
		GameManager.screenWidth = 480;
		GameManager.screenHeight = 320;
		ByteUtil.fontHeight = 20;
		FontManager.instance = new FontManager();
		hud = new ScreenManager();
		hud.init(new GameBase(), true);
		g = new RecordingGraphics();
	}

	@After
	public void tearDown() {
		ScreenManager.pooling = true;
		GameCore.testMode = false;
		FontManager.instance = null;
		KeyMapper.keyCodeMapper = null;
		GameDataLoader.dataTables[10] = null;
		GameDataLoader.dataTables[13] = null;
	}

	@Test
	public void aWidgetStaysOnTheStageUntilItSetsItsCloseFlag() {
		PlainWidget w = new PlainWidget();
		hud.addWidget(w);
		hud.paint(g);
		hud.paint(g);
		assertEquals(2, w.paints);
		assertFalse(hud.isIdle());

		w.enabled = true;
		hud.paint(g);
		assertTrue(hud.isIdle());
		assertEquals(0, hud.count());
	}

	@Test
	public void aWidgetWithNoHeightLeavesTheStageWhenItCloses() {
		// like the level banner: sliding in and out moves it by (0 + 0) / 5 = 0
		ScreenManager.pooling = true;
		GameCore.testMode = false;
		PlainWidget w = new PlainWidget();
		hud.addWidget(w);
		for (int i = 0; i < 6; i++) {
			hud.paint(g);
		}
		w.enabled = true;
		hud.paint(g);
		assertTrue(hud.isIdle());
	}

	@Test
	public void returnClosesTheAboutPanel() {
		KeyMapper.keyCodeMapper = new KeyCode_Gdx();
		hud.addWidget(new UpgradeScreen(15));
		assertFalse(hud.isIdle());
		// libGDX ENTER: fire (18), the left soft key's command of the panel: 0 closes it
		hud.onKeyDown(66);
		assertTrue(hud.isIdle());
	}

	@Test
	public void exitQuestionOpensShowsItsTextAndATapOnNoClosesIt() {
		hud.dealTwo.handleCommand(30019, null);
		ExitDialog dialog = (ExitDialog) hud.findWidget((short) 0);
		assertNotNull(dialog);
		hud.paint(g);
		assertTrue(g.texts.contains(GameCore.dialogText2));
		assertFalse(hud.isIdle());

		// "no" is the right half of the bottom row
		assertTrue(hud.onPointerPress(dialog.originX + dialog.width * 3 / 4, dialog.slideDistance + dialog.height - 5));
		hud.paint(g);
		assertTrue(hud.isIdle());
	}

	@Test
	public void theRightSoftKeyClosesTheExitQuestion() {
		hud.dealTwo.handleCommand(30018, null);
		hud.paint(g);
		assertTrue(g.texts.contains(GameCore.dialogText1));

		hud.onKeyDown(KeyMapper.keyRightSoft);
		assertTrue(hud.isIdle());
	}

	@Test
	public void npcDialogButtonFeedbackReplaysThePressToThePanel() {
		// ui entry 59 is the button tile: 100 x 40
		UnitData ui = new UnitData();
		ui.shortRows = new short[60][];
		ui.shortRows[59] = new short[] { 0, 0, 100, 40, 0, 0, 0, 0, 0 };
		GameDataLoader.dataTables[10] = new UnitData[] { ui };
		GameDataLoader.dataTables[13] = new UnitData[] { ui };

		NpcDialogPanel panel = new NpcDialogPanel(null);
		panel.setScreen(hud);
		panel.onShow();
		// the first button (the task list) sits at the origin until the panel is painted
		assertTrue(panel.canScroll(5, 5));
		assertTrue(hud.hasEffects());
		assertEquals(414, panel.width);

		for (int i = 0; i < 4; i++) {
			hud.paint(g);
		}
		assertFalse(hud.hasEffects());
		// the task list opened: the panel grew to 500 x 400
		assertEquals(500, panel.width);
		assertEquals(400, panel.height);
	}
}
