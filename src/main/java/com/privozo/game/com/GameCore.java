/*
 * Holds the game's global static state and routes numeric commands and per-frame painting to the
 * GameManager singleton, its worker thread and the current screen. dispatchCommand unblocks
 * screenView before asking the thread for a new game or a state change. The paint methods choose
 * between a running frame animation, a visible gauge overlay and the screen's own drawing, and
 * kick the thread's task after painting. Score and progress data are stored through
 * ResourceManager under keys prefixed by fileTag, and subclasses supply the platform hooks for
 * commands, pause, quit and opening URLs.
 */
package com.privozo.game.com;

import com.privozo.data.com.DataStore;
import com.privozo.engine.Calculator;
import com.privozo.engine.Renderer;
import com.privozo.game.GameManager;
import com.privozo.sdk.PaymentBase;
import com.privozo.ui.GaugeBase;
import com.privozo.ui.special.FrameAnimation;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.ResourceManager;
import com.privozo.util.SoundManager;
import com.privozo.util.com.SendSMS;

public abstract class GameCore {
	public static byte sdkType = (byte)2;
	public static int stateFlag = 1;
	public static int currentIndex = 0;
	
	public static boolean soundEnabled = true;
	public static boolean paused = false;
	public static boolean loaded = false;
	public static boolean adFlag = false;
	public static boolean dataReady = false;
	public static boolean lowMemory = false;
	public static boolean finished = false;

	public static String platformName = "J2me";
	public static boolean inGameFlag = false;

	public static String fileTag = "04";
	public static byte gameState = 0;
	public static boolean testMode = false;
	
	public static SoundManager soundManager = null;
	public static GameSettings gameHandler = null;
	public static GameCore currentRoot = null;
	public static GaugeBase screenView = null;
	public static FrameAnimation specialView = new FrameAnimation();
	public static DataStore dataStore = null;
	public static Calculator engine = null;
	public static PaymentBase sdkHelper;
	
	public static SendSMS smsSender = null;
	public static Renderer renderer = null;
	public static byte runMode = (byte)0;
	public static byte[] saveBuffer = null;
	public static boolean cacheEnabled = true;
	public static byte level = 0;
	
	public static boolean buyFlag = false;
	public static boolean checkFlag = false;
	public static boolean cacheLevels = true;
	public static boolean renderSuspended = false;
	public static boolean musicOn = true;
	public static boolean dialogEnabled = true;
	public static boolean hintShown = false;
	public static boolean autoSave = true;
	public static boolean debugMode = false;
	public static boolean updateNeeded = false;
	public static boolean optionFlag = false;
	
	public static boolean pendingPay = false;
	public static boolean exitRequested = false;
	public static int[] scoreList = null;
	public static boolean pauseMenu = false;
	public static boolean loadDone = false;
	public static boolean networkBusy = false;
	
	public static String dialogText1 = "是否返回主菜单?";
	public static String dialogText2 = "是否退出游戏?";
	
	/**
	 * Command codes map to thread requests: 1 starts a new game, 6 sets state 2, 2 sets 3, 4 sets
	 * 1 and 5 sets 5, each after unblocking screenView, so screenView must be non-null for those
	 * codes. Code 3 only re-runs onInit on the current screen, and any other code does nothing.
	 */
	public static void dispatchCommand(int command, Object params) {
		if (command == 1) {
			screenView.unblock();
			GameManager.getInstance();
			GameManager.thread.requestNewGame();
		} else if(command == 6) {
			screenView.unblock();
			GameManager.getInstance();
			GameManager.thread.setState((byte) 2, params);
		} else if (command == 2) {
			screenView.unblock();
			GameManager.getInstance();
			GameManager.thread.setState((byte) 3, params);
		} else if (command == 4) {
			screenView.unblock();
			GameManager.getInstance();
			GameManager.thread.setState((byte) 1, params);
		} else if (command == 5) {
			screenView.unblock();
			GameManager.getInstance();
			GameManager.thread.setState((byte) 5, params);
		} else if (command == 6) {
			screenView.unblock();
			GameManager.getInstance();
			GameManager.thread.setState((byte) 2, params);
		} else if (command == 3) {
			GameManager.getInstance().currentScreen.onInit();
		}

	}
	
	/**
	 * Returns true when this frame was painted by a transition, either animation mode 1 or a
	 * visible screenView, and false when neither applies. Both painting branches call startTask on
	 * the thread only when it exists.
	 */
	public static boolean paintTransition(Graphics graphics) {boolean ret = true;
		if (specialView.getMode() == 1) {
            specialView.drawAndAdvance(graphics);
            if (GameManager.thread != null)
            	GameManager.thread.startTask();
            
        } else if (screenView.isVisible()) {
        	screenView.paintIfVisible(graphics);
            if (GameManager.thread != null)
            	GameManager.thread.startTask();
            
        }else
        	
        	ret = false;
        
        return ret;
	}
	
	/**
	 * Reflective creation needs a public no-argument constructor. Any failure, such as an unknown
	 * class, an abstract class or a constructor that throws, prints the class name and yields
	 * null, so callers must check the result.
	 */
	public static Object createInstance(String clsName) {
		Class cls;
		Object obj = null;

		try {
			cls = Class.forName(clsName);
			obj = cls.newInstance();
		} catch (Exception e) {
			System.out.println("没有找到 - 类- " + clsName + ".java");
			obj = null;
		}
		return obj;
	}
	
	/**
	 * The mode 2 animation is drawn after the screen's HUD and the popup update, so it lands on
	 * top of them.
	 */
	public static void paintHud(Graphics graphics) {
        if (GameManager.getInstance().currentScreen != null)
        	GameManager.getInstance().currentScreen.paintHud(graphics);
        
        GameManager.popup.update();
        if (specialView.getMode() == 2)
            specialView.drawOnce(graphics);
        
        if (GameManager.thread != null)
        	GameManager.thread.startTask();
        
        
    }
	
	public static void paintScreen(Graphics graphics) {
        if (GameManager.getInstance().currentScreen != null)
        	GameManager.getInstance().currentScreen.onPaint(graphics);

    }
	
	/**
	 * Priority order: animation mode 1 wins and still draws the current message box over it, then
	 * a visible screenView, and otherwise the screen renders followed by the popup update and the
	 * mode 2 overlay. Nothing is drawn if either view is null.
	 */
	public static void paintFrame(Graphics graphics) {
		if(specialView == null || screenView == null) return;
		
        if (specialView.getMode() == 1) {
            specialView.drawAndAdvance(graphics);
            if (GameManager.thread != null)
            	GameManager.thread.startTask();
            
            if (GameManager.getInstance() != null &&
        			GameManager.getInstance().currentScreen != null &&
        			GameManager.getInstance().currentScreen.messageBox != null)
        			GameManager.getInstance().currentScreen.messageBox.draw(graphics);
            
        } else if (screenView.isVisible()) {
        	screenView.paintIfVisible(graphics);
            if (GameManager.thread != null)
            	GameManager.thread.startTask();
            
        } else {
        	if (GameManager.getInstance() != null &&
        			GameManager.getInstance().currentScreen != null)
        			GameManager.getInstance().currentScreen.render(graphics);
        	
        	if (GameManager.popup != null)
    			GameManager.popup.update();
    		
            if (specialView.getMode() == 2)
                specialView.drawOnce(graphics);
            
            if (GameManager.thread != null)
            	GameManager.thread.startTask();
            
        }
		
    }
	
	public static void clearState() {
		
		
	}
	
	public static void saveProgressData() {
		// Writes whatever the static saveBuffer currently holds under fileTag plus "xjh".
		ResourceManager.saveData(fileTag + "xjh", saveBuffer);
	}
	
	public static void saveScoreList() {
		
		if(scoreList == null) return;
		
		// This local shadows the static saveBuffer, so saving scores leaves the progress buffer
		// untouched. Each int is appended as its byte form; with fileTag "04" the key is "04xse".
		// An empty list skips the loop and passes null.
		byte[] saveBuffer = null;
		for(int i = 0; i < scoreList.length; i++) 
			saveBuffer = ByteUtil.append(saveBuffer, ByteUtil.intToBytes(scoreList[i]));
		
		ResourceManager.saveData(fileTag + "xse", saveBuffer);
	}
	
	public static void loadScoreList() {
		
		// Loading only happens when a list already exists.
		if(scoreList == null) return;
		byte[] saveBuffer = null;
		saveBuffer = ResourceManager.readAllBytes(fileTag + "xse");
		if(saveBuffer != null) {
			// The stored bytes are read in 4-byte steps, and any trailing bytes are dropped: 10
			// bytes give 2 ints. If nothing is stored, the existing list is kept.
			scoreList = new int[saveBuffer.length / 4];
			for(int i = 0; i < scoreList.length; i++)
				scoreList[i] = ByteUtil.readInt(saveBuffer, i * 4);
		}
	}
	
	public static void onFinish() {
	}

	public abstract void onCommand(int command);

	public abstract void onPause();

	public abstract void quit();
	
	public abstract void openUrl(String url);
	
	/**
	 * Defaults to -1; subclasses may override it.
	 */
	public int getAvailableMemoryMb() {
		return -1;
	}
}
