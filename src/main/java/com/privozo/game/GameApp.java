/*
 * Connects the libGDX lifecycle and input callbacks to the game's GameManager and GameCore. create
 * builds two sprite batches, registers this object for input and starts a background tick thread.
 * resize works out the design size, the scale factors and the centering offsets, sets both batch
 * projections, and on its first call starts loading. Each render either draws pending images,
 * transition, world and HUD passes, or a single-batch frame, then runs a rate-limited logic tick.
 * The static running flag and tickThread control the background loop: pause clears the flag and
 * resume starts a replacement thread.
 */
package com.privozo.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.privozo.data.Bitmap;
import com.privozo.data.GameDataLoader;
import com.privozo.game.com.GameCore;
import com.privozo.ui.text.InputTextBuffer;
import com.privozo.ui.text.TextBuffer;
import com.privozo.util.ByteUtil;
import com.privozo.util.FontManager;
import com.privozo.util.SpriteDraw;
import com.privozo.util.com.JFile_Gdx;
import com.privozo.util.com.SpriteCanvas;

/**
 * libgdx应用程序类
 */
public final class GameApp implements ApplicationListener, InputProcessor, Runnable {

    private int[] filterParams = {2048, 2049, 9729};
    private float[] fillColor = {1, 1, 1, 1}; // 默认填充颜色, 白色
    float[] tintColor = {1f, 0.5f, 0, 0};

    float prevX = 0, prevY = 0;
    // 绘制画布
    public SpriteCanvas canvas = new SpriteCanvas();

    // 映射矩阵
    public Matrix3 touchTransform = new Matrix3();
    public Matrix4 matrix = new Matrix4();

    /**
     * Centering margins in window pixels, set by resize only for gameMode 3, or for mode 4 when
     * the window exceeds the design size, and zero otherwise; render fills the bars they leave and
     * the touch handlers subtract them.
     */
    public float offsetX = 0,
            offsetY = 0;
    /**
     * Ratio of window size to design size from resize; the touch handlers divide by these. For
     * example, a 1920x1080 window with a 960x540 design in mode 1 gives 2.0 each, and
     * GameManager.scaleX becomes 2000.
     */
    public float scaleX = 1f,
            scaleY = 1f;

    /**
     * mainBatch draws the world at the logical screen size and uiBatch draws pending images and
     * the HUD; resize rewrites both projection matrices, so it depends on create having built them
     * first.
     */
    public static SpriteBatch mainBatch;
    public static SpriteBatch uiBatch;

    /// <summary>
    /// 标记游戏主线程是否运行中
    /// </summary>
    public static volatile boolean running = true;
    /** The tick thread; one that resume() has replaced leaves its loop at the next check. */
    static volatile Thread tickThread = null;

    // 第一次创建
    public boolean firstCreate = true;
    public GameControl_Gdx gameControl = null;
    public int viewWidth,
            viewHeight;
    float accumulator = 0;
	/**
	 * Reassigned by every resize from GameCore.cacheEnabled and GameCore.level; mode 2 then
	 * replaces designWidth with a width that follows the window's aspect ratio.
	 */
	public static float designWidth = 960;
	public static float designHeight = 540;
	
	
    public int frameCount = 0;
    /**
     * False while a frame is being drawn and set true only at the end of an unsuspended render,
     * including the paused path, which returns before that point.
     */
    public boolean rendering = false;
    public float timer = 0;
    public static boolean loaded = false;
    public long lastTouchTime = 0;
    public static float offset = 0;
    public static boolean touchHeld = false;
    public Bitmap currentScreen = null;
    public static byte screenMode = 0;

    float touchX = 0,
            touchY = 0;
    float[] clearColor = {1, 1, 1, 0};
    float[] shadowOffsets = {2000 / 1000f, 5000 / 1000f, 10000 / 1000f, 0};
    /**
     * Zero means logic has not ticked yet, so the first render runs updateLogic at once instead of
     * waiting a full frameRate interval.
     */
    public long lastFrameTime = 0;
    public TextBuffer renderTimer = new TextBuffer();
    public Object syncLock = null;

    public int frameIndex = 0;

    /**
     * 构造GameApp
     */
    public GameApp() {
        // 设置平台名称
        GameCore.platformName = "Gdx";
        // resume builds its new tick thread from this static reference, so it points at the most
        // recently constructed app.
        GameControl_Gdx.screen = this;
        gameControl = new GameControl_Gdx();
    }

    /**
     * Runs the current screen's onTick on the render thread; an exception is printed and swallowed
     * so the frame still completes and the next tick is attempted.
     */
    private static void updateLogic() {
        try {
            if ((GameManager.getInstance() != null)) {
                if (GameManager.getInstance().currentScreen != null) {
                    GameManager.getInstance().currentScreen.onTick();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Advances the asset manager by one step, then drains the pendingImages queue from its head,
     * drawing each image once with all-zero region arguments before removing it, so every queued
     * image is processed once in FIFO order.
     */
    private static void drawPending(SpriteCanvas canvas) {

        JFile_Gdx.assetManager.update();
        if (JFile_Gdx.pendingImages.size() > 0) {

            while (JFile_Gdx.pendingImages.size() > 0) {
                SpriteDraw.drawImageRegion(canvas, (Bitmap) JFile_Gdx.pendingImages.elementAt(0), 0, 0, 0, 0, 0, 0);
                JFile_Gdx.pendingImages.removeElementAt(0);
            }
            return;
        }
    }

    @Override
    public void create() {
        System.out.println("create");
        // Batches, input registration and the tick thread are set up only while firstCreate is
        // true; the flag is cleared at the end of the first resize, not here.
        if (firstCreate) {
            mainBatch = new SpriteBatch();
            mainBatch.maxSpritesInBatch = 500;
            uiBatch = new SpriteBatch();
            uiBatch.maxSpritesInBatch = 500;
            Gdx.input.setInputProcessor(this);
            Gdx.input.setCatchBackKey(true);
            Gdx.input.setCatchMenuKey(true);
            (tickThread = new Thread(this)).start();
        }
    }

    @Override
    public void dispose() {
        System.out.println("dispose");
        // Clearing running makes the tick loop exit at its next check; the loaded image and table
        // references are dropped.
        running = false;
        GameDataLoader.images = null;
        GameDataLoader.dataTables = null;
        if (JFile_Gdx.stage.equals("res")) {
            Gdx.app.exit();
            System.exit(0);
        }
    }

    @Override
    public boolean keyDown(int keyCode) {
        if (gameControl != null) {

            if (GameManager.getInstance() != null) {
                // Presses are forwarded only once GameManager exists, and the key is always
                // reported as unhandled.
                gameControl.onCommand(keyCode);
            }
        }
        return false;
    }

    /**
     * 处理虚拟键盘的输入
     */

    public boolean keyTyped(char character) {
        // Only a NUL character returns true; every other character edits the shared
        // InputTextBuffer.inputBuffer and reports false.
        boolean handled = false;
        if (gameControl != null) {

            if (GameManager.getInstance() != null) {

                if (character == 0) {
                    handled = true;
                } else {
                    // The shared buffer is created on the first non-NUL character typed.
                    if (InputTextBuffer.inputBuffer == null) {
                        InputTextBuffer.inputBuffer = new StringBuffer();
                    }
                    System.out.println("输入的 - " + character);

                    // 传入的按键为删除键
                    if (character == 8) {
                        // Character 8 removes the last buffered character; on an empty buffer it
                        // does nothing.
                        if (InputTextBuffer.inputBuffer.length() > 0) {
                            InputTextBuffer.inputBuffer = InputTextBuffer.inputBuffer
                                    .deleteCharAt(InputTextBuffer.inputBuffer.length() - 1);
                        }

                    }// 按下Enter时
                    else if (character == 10) {
                        // Character 10 closes the on-screen keyboard without appending anything to
                        // the buffer.
                        gameControl.textFont.hideKeyboard();
                    } else {

                        InputTextBuffer.inputBuffer.append(character);

                    }
                }
            }
        }
        return handled;
    }

    @Override
    public boolean keyUp(int keycode) {
        // Key releases reach GameManager through onKeyReleased; presses go to
        // gameControl.onCommand.
        if (GameManager.getInstance() != null) {
            GameManager.getInstance().onKeyReleased(keycode);
        }
        return false;
    }

    @Override
    public void pause() {
        System.out.println("pause");
        // Clearing running ends the tick loop; currentRoot.onPause is called without a null check,
        // while gameHandler is optional.
        running = false;
        GameCore.currentRoot.onPause();
        if (GameCore.gameHandler != null)
            GameCore.gameHandler.onPause();

    }

    @Override
    public void render() {
        // While renderSuspended is set, the whole frame is skipped, including the clear, tilt
        // input and logic update.
        if (!GameCore.renderSuspended) {
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


            canvas.createWhiteTexture();


            System.currentTimeMillis();
            rendering = false;

            // With GameManager.enabled false, drawing runs in up to three passes: uiBatch at
            // widthCopy x heightCopy, mainBatch at the logical screen size for the world, then
            // uiBatch again for the HUD. Each batch is ended before the other begins, which keeps
            // the world under the HUD.
            if (!GameManager.enabled) {
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


                uiBatch.begin();

                canvas.setBatch(uiBatch);

                drawPending(canvas);
                canvas.setAnchor(GameManager.widthCopy, GameManager.heightCopy);

                // When paintTransition reports true, the world and UI passes below are skipped and
                // only the pending images drawn so far are shown.
                if (!GameCore.paintTransition(canvas)) {
                    uiBatch.end();
                    mainBatch.begin();

                    canvas.setBatch(mainBatch);
                    canvas.setAnchor(GameManager.screenWidth, GameManager.screenHeight);
                    SpriteDraw.setViewportToScreen(canvas);
                    GameCore.paintScreen(canvas);
                    mainBatch.end();

                    uiBatch.begin();
                    canvas.setBatch(uiBatch);
                    canvas.setAnchor(GameManager.widthCopy, GameManager.heightCopy);
                    GameCore.paintHud(canvas);

                    // 若为缩放模式, 填充空白区域
                    if (GameManager.gameMode == 3 || 4 == GameManager.gameMode) {
                        if (offsetX > 0 || offsetY > 0) {
                            SpriteDraw.fillClippedRect(canvas, (int) -offsetX, (int) -offsetY, (int) offsetX, viewHeight,
                                    0);
                            SpriteDraw.fillClippedRect(canvas, 0, (int) -offsetY, viewWidth, (int) offsetY, 0);

                            SpriteDraw.fillClippedRect(canvas, (int) designWidth, (int) -offsetY, (int) offsetX,
                                    viewHeight, 0);
                            SpriteDraw.fillClippedRect(canvas, 0, (int) designHeight, viewWidth, (int) offsetY, 0);

                            SpriteDraw.fillClippedRect(canvas, (int) designWidth,
                                    (int) (designHeight - offsetY * 2), (int) offsetX, (int) (offsetY * 2), 0);

                            SpriteDraw.fillClippedRect(canvas, (int) -offsetX, (int) (designHeight - offsetY * 2),
                                    (int) offsetX, (int) (offsetY * 2), 0);
                        }
                    }
                }
                uiBatch.end();

            } else {
                // With GameManager.enabled true, everything is drawn through mainBatch at the
                // logical screen size.
                mainBatch.begin();
                canvas.setBatch(mainBatch);
                drawPending(canvas);
                canvas.setAnchor(GameManager.screenWidth, GameManager.screenHeight);
                canvas.setViewport(GameManager.screenWidth, GameManager.screenHeight);
                SpriteDraw.setViewportToScreen(canvas);

                // While pendingPause is set, the screen is filled, a centered message is drawn at
                // half the width minus half the text width, and the frame returns early, skipping
                // tilt input and the logic tick. The English message also adds half of
                // GameManager's offsets.
                if (GameManager.pendingPause) {

                    SpriteDraw.fillClippedRect(canvas, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0);
                    SpriteDraw.startPainter();
                    if (GameCore.buyFlag) {
                        SpriteDraw.drawStringColor(
                                canvas,
                                "The game is paused, click continue",
                                GameManager.offsetX / 2 + GameManager.screenWidth / 2
                                        - ByteUtil
                                        .getStringWidth("The game is paused, click continue") / 2,
                                GameManager.offsetY / 2 + GameManager.screenHeight / 2
                                        - ByteUtil.fontHeight / 2, 0xFFFFFF);
                    } else {
                        SpriteDraw.drawStringColor(canvas, "游戏暂停中,触摸继续",
                                GameManager.screenWidth / 2
                                        - ByteUtil.getStringWidth("游戏暂停中,触摸继续") / 2,
                                GameManager.screenHeight / 2 - ByteUtil.fontHeight / 2, 0xFFFFFF);
                    }
                    // The batch is ended before the early return so it is not left open into the
                    // next frame.
                    mainBatch.end();
                    return;

                } else {

                    if (GameCore.currentRoot != null) {

                        GameCore.paintFrame(canvas);
                    }
                }
                mainBatch.end();

            }

            if (FontManager.tiltControl) {
                float accelerometerY = Gdx.input.getAccelerometerY();
                // Only a tilt beyond ±1.0 on the Y axis sends a command, and one is sent on every
                // frame the tilt persists; values in between send nothing.
                if (accelerometerY < -1.0f) {
                    gameControl.onCommand(21);
                } else if (accelerometerY > 1.0f) {
                    gameControl.onCommand(22);
                }
            }
            // Throttles logic to one run per frameRate milliseconds. Because lastFrameTime is
            // reset to the current time rather than advanced by frameRate, with frameRate 50 and
            // frames about 16.7 ms apart the tick lands on every third frame, roughly 50.1 ms.
            long now = System.currentTimeMillis();
            if (lastFrameTime == 0) {
                lastFrameTime = now;
                updateLogic();
            } else {
                if (now - lastFrameTime >= GameManager.frameRate) {
                    lastFrameTime = now;
                    updateLogic();
                }
            }

            rendering = true;

        }
    }

    @Override
    public void resize(int width, int height) {
        System.out.println("resize");

        //设置窗口渲染区域的长、宽
        GameManager.screenWidth = (short) width;
        GameManager.screenHeight = (short) height;

        // Picks 960x540 when caching is on at level 0, 800x480 at other levels, and 480x320 when
        // caching is off.
        if (GameCore.cacheEnabled) {
            if (GameCore.level == 0) {
                designWidth = 960;
                designHeight = 540;
            } else {
                designWidth = 800;
                designHeight = 480;
            }
        } else {
            designWidth = 480;
            designHeight = 320;
        }

        this.viewWidth = width;
        this.viewHeight = height;

        switch (GameManager.gameMode) {
            // Mode 4 breaks out with the unscaled design size only when the window is larger than
            // the design; otherwise it falls through and stretches like mode 1.
            case 4:
                if (width > designWidth || height > designHeight) {
                    GameManager.screenWidth = (short) designWidth;
                    GameManager.screenHeight = (short) designHeight;
                    break;
                }
            case 1:
                // Division is done in floats with independent axes, so a 1280x720 window on a
                // 960x540 design gives about 1.333 for each, stored in GameManager as 1333.
                scaleX = GameManager.screenWidth / designWidth;
                scaleY = GameManager.screenHeight / designHeight;
                GameManager.scaleX = (int) (scaleX * 1000);
                GameManager.scaleY = (int) (scaleY * 1000);

                // 将屏幕尺寸设置为标准尺寸
                GameManager.screenWidth = (short) designWidth;
                GameManager.screenHeight = (short) designHeight;
                break;

            case 2:
                // Scales uniformly by height and derives the logical width from the window's
                // aspect ratio. For example, 2400x1080 on a 540-high design gives a scale of 2.0
                // and designWidth 1200; if the height already matches, the scale values are left
                // as they were.
                if (GameManager.screenHeight != designHeight) {
                    float scale = GameManager.screenHeight / designHeight;
                    scaleX = scaleY = scale;
                    GameManager.scaleX = (int) (scaleX * 1000);
                    GameManager.scaleY = (int) (scaleY * 1000);
                    // 将屏幕尺寸设置为标准尺寸
                    GameManager.screenHeight = (short) designHeight;
                    designWidth = (int) (GameManager.screenWidth / scaleX);
                    GameManager.screenWidth = (short) designWidth;
                }
                break;

            case 3:
                // Mode 3 keeps the design size unscaled and relies on the centering offsets
                // computed below.
                GameManager.screenWidth = (short) designWidth;
                GameManager.screenHeight = (short) designHeight;
                break;
        }
        Gdx.graphics.setVSync(true);
        if (GameManager.gameMode == 3
                || (GameManager.gameMode == 4 && (width > designWidth || height > designHeight))) {
            // 设置偏移
            offsetX = (width - GameManager.screenWidth) / 2;
            offsetY = (height - GameManager.screenHeight) / 2;

            // The projection covers the whole window, and the translation moves the design-space
            // origin to the start of the centered area.
            mainBatch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
            if (offsetX > 0 || offsetY > 0) {
                mainBatch.getProjectionMatrix().translate(offsetX, offsetY, 0);
            }

            uiBatch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
            if (offsetX > 0 || offsetY > 0) {
                uiBatch.getProjectionMatrix().translate(offsetX, offsetY, 0);
            }

        } else {
            // 游戏内坐标系模式
            offsetX = offsetY = 0;

            // Without centering, the world uses logical screen units, and uiBatch uses window
            // pixels unless GameManager.enabled is set.
            mainBatch.getProjectionMatrix().setToOrtho2D(0, 0, GameManager.screenWidth, GameManager.screenHeight);
            if (GameManager.enabled)
                uiBatch.getProjectionMatrix().setToOrtho2D(0, 0, GameManager.screenWidth, GameManager.screenHeight);
            else
                uiBatch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);

        }

        // Runs once, on the first resize: the stage "res" creates the game directly with isTall
        // set, and any other stage hands loading to a LoadThread.
        if (firstCreate) {

            GameManager.updateScreenSize();

            if (JFile_Gdx.stage.equals("res")) {
                GameManager.isTall = true;
                gameControl.onCreate();
            } else {
                new LoadThread(this).start();
            }

            firstCreate = false;
        }
        if (GameCore.buyFlag) {
            gameControl.initSystemInfo();
        }

        // widthCopy and heightCopy set the uiBatch anchor in render: the design size when
        // centered, otherwise the window size or the logical screen size depending on mode and
        // GameManager.enabled.
        if (GameManager.gameMode == 3) {
            GameManager.widthCopy = (short) designWidth;
            GameManager.heightCopy = (short) designHeight;
        }
        else if (GameManager.gameMode == 4) {
            if (width > designWidth || height > designHeight) {
                GameManager.widthCopy = (short) designWidth;
                GameManager.heightCopy = (short) designHeight;
            } else {
                GameManager.widthCopy = (short) width;
                GameManager.heightCopy = (short) height;
            }
        } else {
            if (GameManager.enabled) {
                GameManager.widthCopy = GameManager.screenWidth;
                GameManager.heightCopy = GameManager.screenHeight;
            } else {
                GameManager.widthCopy = (short) width;
                GameManager.heightCopy = (short) height;
            }
        }

    }

    @Override
    public void resume() {
        running = true;
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(true);
        // Replacing tickThread makes any older loop still running fail its identity check and
        // exit.
        Thread thread = tickThread = new Thread(GameControl_Gdx.screen);
        thread.start();
    }

    @Override
    public void run() {
        // Loops until pause() or dispose() clears running, or resume() starts a new thread on the
        // static app reference in its place.
        while (running && tickThread == Thread.currentThread()) {
            long starttime = System.currentTimeMillis();
            long nowTime = System.currentTimeMillis();
            {
                // The shared counter wraps back to 0 once it passes 100000.
                GameManager.holdCounter++;
                if (GameManager.holdCounter > 100000) {
                    GameManager.holdCounter = 0;
                }
                try {
                    // starttime and nowTime are read back to back, so their difference is about
                    // zero and each iteration sleeps roughly frameRate ms; interruptions are
                    // ignored.
                    Thread
                            .sleep(GameManager.frameRate
                                    - (nowTime - starttime));
                } catch (Exception ex) {
                }

                // The background tick reaches GameManager only while GameCore.currentIndex is 0;
                // the current screen's own tick comes from render.
                if ((GameManager.getInstance() != null)
                        && (GameCore.currentIndex == 0)) {
                    GameManager.getInstance().onTick();
                }
            }
        }
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    public boolean touchDown(int x, int y, int pointer, int btn) {
        // A nonzero lastTouchTime marks a pointer as down; touchUp resets it to 0.
        lastTouchTime = System.currentTimeMillis();
        float rx = x, ry = y;
        // Window coordinates are divided by the scale first and then shifted by the centering
        // offsets. For example, with scale 2.0 a touch at (640,360) becomes (320,180), and in mode
        // 3 with offsetX 160 a touch at x 200 becomes 40.
        if (scaleX != 1.0f) {
            rx = x /scaleX;
        }
        if (scaleY != 1.0f) {
            ry = y / scaleY;
        }

        if (offsetX > 0 || offsetY > 0) {
            ry -= offsetY;
            rx -= offsetX;
        }
        if ((GameManager.getInstance() != null)) {
            GameManager.getInstance().onPointerDown((int) rx,
                    (int) ry);
        }
        return false;
    }

    public boolean touchDragged(int x, int y, int pointer) {
        // Uses the same mapping as touchDown; the pointer index is ignored, so every finger is
        // forwarded alike.
        float rx = x, ry = y;
        if (scaleX != 1.0f)
            rx = x /scaleX;
        if (scaleY != 1.0f)
            ry = y / scaleY;

        if (offsetX > 0 || offsetY > 0) {
            ry -= offsetY;
            rx -= offsetX;
        }

        if ((GameManager.getInstance() != null)) {
            GameManager.getInstance().onPointerDrag((int) rx,
                    (int) ry);
        }
        return false;
    }

    public boolean mouseMoved(int x, int y) {
        return false;
    }

    public boolean touchUp(int x, int y, int pointer, int btn) {
        float rx = x, ry = y;
        if (scaleX != 1.0f)
            rx = x / scaleX;
        if (scaleY != 1.0f)
            ry = y / scaleY;

        if (offsetX > 0 || offsetY > 0) {
            ry -= offsetY;
            rx -= offsetX;
        }
        if ((GameManager.getInstance() != null)) {
            GameManager.getInstance().onPointerUp((int) rx,
                    (int) ry);
        }
        // Cleared after the release is forwarded, which marks no pointer as held.
        lastTouchTime = 0;
        return false;
    }
}
