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
import com.privozo.data.TaskRecord;
import com.privozo.data.TaskTemplate;
import com.privozo.data.Unit;
import com.privozo.data.UnitData;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.game.com.GameCore;
import com.privozo.ui.dialog.ExitDialog;
import com.privozo.ui.special.NpcDialogPanel;
import com.privozo.ui.text.PagedText;
import com.privozo.ui.text.TextScroller;
import com.privozo.ui.upgrade.UpgradeScreen;
import com.privozo.util.ByteUtil;
import com.privozo.util.FontManager;
import com.privozo.util.Graphics;
import com.privozo.util.KeyMapper;
import com.privozo.util.com.KeyCode_Gdx;

/**
 * Dialogs on the HUD (ScreenManager): opened by a command, they take a press and close through the
 * close flag (Widget.finished) or the soft keys.
 */
public class ScreenManagerDialogTest {

	/** Draws nothing; keeps the texts drawn, and in ops the clips and the texts with their colour. */
	static final class RecordingGraphics extends Graphics {
		final Vector texts = new Vector();
		final Vector ops = new Vector();
		int tint;
		public int getScale() { return 100; }
		public void setScale(short scale) { }
		public void setTint(int rgb) { tint = rgb; }
		public void setViewport(int w, int h) { }
		public void setClip(int x, int y, int w, int h) { ops.addElement("clip " + x + "," + y + "," + w + "," + h); }
		public void fillRect(int x, int y, int w, int h, int color, int opacity) { }
		public void fillTintedRect(int x, int y, int w, int h) { }
		public void drawClipped(Bitmap bmp, int x, int y) { }
		public void drawClippedRegion(Bitmap bmp, int destX, int destY, int px, int py, int w, int h) { }
		public void drawClippedAlpha(Bitmap bmp, int x, int y, int px, int py, int w, int h, int alpha) { }
		public void drawImage(Bitmap bmp, int x, int y, int w, int h, int style, int px, int py) { }
		public void drawImageAlpha(Bitmap bmp, int x, int y, int w, int h, int style, int px, int py, int alpha) { }
		public void drawText(String text, int x, int y) { texts.addElement(text); ops.addElement(text + "#" + Integer.toHexString(tint)); }
		public int getOriginX() { return 0; }
		public int getOriginY() { return 0; }
		public int getViewWidth() { return 480; }
		public int getViewHeight() { return 320; }
	}

	/** A widget that only counts its paints and resumes. */
	static final class PlainWidget extends Widget {
		int paints = 0;
		int resumes = 0;
		public void paint(Graphics g) { paints++; }
		public void onResume() { resumes++; }
		public int getState() { return 0; }
		public Object getValue() { return null; }
	}

	private ScreenManager hud;
	private RecordingGraphics g;
	private Vector keptTemplates;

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
		keptTemplates = GameDataLoader.taskTemplates;
	}

	@After
	public void tearDown() {
		ScreenManager.pooling = true;
		GameCore.testMode = false;
		FontManager.instance = null;
		KeyMapper.keyCodeMapper = null;
		GameDataLoader.dataTables[10] = null;
		GameDataLoader.dataTables[13] = null;
		GameDataLoader.taskTemplates = keptTemplates;
	}

	@Test
	public void aWidgetStaysOnTheStageUntilItSetsItsCloseFlag() {
		PlainWidget w = new PlainWidget();
		hud.addWidget(w);
		hud.paint(g);
		hud.paint(g);
		assertEquals(2, w.paints);
		assertFalse(hud.isIdle());

		w.finished = true;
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
		w.finished = true;
		hud.paint(g);
		assertTrue(hud.isIdle());

		// in test mode the slide takes (0 + 0) / 25 steps, at least one
		GameCore.testMode = true;
		hud.addWidget(w = new PlainWidget());
		hud.paint(g);
		hud.paint(g);
		w.finished = true;
		hud.paint(g);
		assertTrue(hud.isIdle());
	}

	@Test
	public void aClosedPopupLetsTheNextOneIn() {
		// a popup shown before an overlay sits in the main list; it closes on its paint
		PlainWidget popup = new PlainWidget();
		hud.addIncoming(popup);
		hud.push(new PlainWidget());
		popup.finished = true;
		hud.paint(g);
		assertEquals(1, popup.resumes);
		assertEquals(1, hud.count());

		// the next popup joins the overlays; a tap it takes closes it
		popup = new PlainWidget();
		hud.addIncoming(popup);
		assertEquals(2, hud.count());
		hud.onPointerPress(5, 5);
		assertEquals(1, popup.resumes);
		hud.addIncoming(new PlainWidget());
		assertEquals(2, hud.count());
	}

	@Test
	public void pagedTextDrawsEachSegmentInItsColour() {
		// mode 0: the text before the first marker keeps the base colour on every frame
		PagedText text = new PagedText();
		text.setText("ab\u0001\u0012cd", 200, 100);
		text.draw(g);
		g.ops.removeAllElements();
		text.draw(g);
		String yellow = "#" + Integer.toHexString(PagedText.colors[2]);
		assertTrue(g.ops.toString(), g.ops.contains("ab#0") && g.ops.contains("cd" + yellow));

		// paged mode: each segment ends at the next marker
		text = new PagedText();
		text.mode = 7000;
		text.setText("ab\u0001\u0012cd\u0001\u0013e", 200, 100);
		text.draw(g);
		text.nextPage();
		g.texts.removeAllElements();
		text.draw(g);
		assertEquals("[ab, cd, e]", g.texts.toString());
	}

	@Test
	public void pagedTextWithNoTextAnIconOrNoScrollBar() {
		PagedText text = new PagedText();
		text.setText("", 200, 100);
		assertTrue(text.ready);

		// the text fits its box: a drag leaves it in place
		text.setText("ab", 200, 100);
		text.touchDown(10);
		text.touchMove(30);
		assertEquals(0, text.scrollOffset);

		// after an icon the clip goes back to the bounds at the drawing origin
		text.setText("ab\u0003\u0012\u0000cd", 200, 100);
		text.drawAt(g, (short) 100, (short) 50);
		assertEquals("clip 100,50,200,100", g.ops.elementAt(g.ops.indexOf("cd#0") - 1));
	}

	@Test
	public void scrollerInModeTwoDrawsEachGlyphRow() {
		TextScroller scroller = new TextScroller();
		scroller.mode = 2;
		scroller.text = "ab";
		scroller.glyphs = new short[2][3];
		scroller.setArea(0, 100, 20);
		scroller.draw(g);
		assertEquals(1, scroller.charIndex);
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
		hud.commandHandler.handleCommand(30019, null);
		ExitDialog dialog = (ExitDialog) hud.findWidget((short) 0);
		assertNotNull(dialog);
		hud.paint(g);
		assertTrue(g.texts.contains(GameCore.dialogText2));
		assertFalse(hud.isIdle());

		// "no" is the right half of the bottom row
		assertTrue(hud.onPointerPress(dialog.originX + dialog.width * 3 / 4, dialog.originY + dialog.height - 5));
		hud.paint(g);
		assertTrue(hud.isIdle());
	}

	@Test
	public void theRightSoftKeyClosesTheExitQuestion() {
		hud.commandHandler.handleCommand(30018, null);
		hud.paint(g);
		assertTrue(g.texts.contains(GameCore.dialogText1));

		hud.onKeyDown(KeyMapper.keyRightSoft);
		assertTrue(hud.isIdle());
	}

	@Test
	public void npcDialogButtonFeedbackReplaysThePressToThePanel() {
		// ui entry 59 is the button tile: 100 x 40; the task list's tiles are 20 x 20
		UnitData ui = new UnitData();
		ui.shortRows = new short[91][];
		ui.shortRows[59] = new short[] { 0, 0, 100, 40, 0, 0, 0, 0, 0 };
		for (int tile : new int[] { 17, 61, 62, 63, 64, 89, 90 }) {
			ui.shortRows[tile] = new short[] { 0, 0, 20, 20, 0, 0, 0, 0, 0 };
		}
		GameDataLoader.dataTables[10] = new UnitData[] { ui };
		GameDataLoader.dataTables[13] = new UnitData[] { ui };
		// the NPC offers one task
		TaskTemplate task = new TaskTemplate();
		task.texts = new String[] { "task" };
		GameDataLoader.taskTemplates = new Vector();
		GameDataLoader.taskTemplates.addElement(task);
		Unit npc = new Unit();
		npc.effects.addElement(new TaskRecord());

		NpcDialogPanel panel = new NpcDialogPanel(npc);
		panel.setScreen(hud);
		panel.onShow();
		// the first button (the task list) sits at the origin until the panel is painted
		assertTrue(panel.onPointerPress(5, 5));
		assertTrue(hud.hasEffects());
		assertEquals(414, panel.width);

		for (int i = 0; i < 4; i++) {
			hud.paint(g);
		}
		assertFalse(hud.hasEffects());
		// the task list opened: the panel grew to 500 x 400; its row is drawn inside the panel
		assertEquals(500, panel.width);
		assertEquals(400, panel.height);
		panel.paint(g);
		assertEquals("clip " + panel.originX + "," + panel.originY + ",500,400", g.ops.elementAt(g.ops.indexOf("task#fff40") - 1));
		assertEquals("clip 0,0,480,320", g.ops.lastElement());
	}
}
