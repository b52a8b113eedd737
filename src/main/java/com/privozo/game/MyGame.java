/*
 * Runs one battle stage in which troops of two groups are spawned into five lanes and attack the
 * nearest opponent or the opposing base, while the player spends gold (saveData.ints[4]) on troop
 * cards, hero skills and repairs. resetProgress creates the save arrays and effect sprites, and
 * setActive loads the stage tables, rebuilds the lane lists, finds both bases and resets counters.
 * After that, onTick advances phases, enemy waves and timers, and paintScreen draws the HUD,
 * building on its first call the tap boxes that onPointerDown and onPointerUp read. Nearly all
 * state is shared through GameScreen.saveData and the static unit and sprite fields, so that call
 * order matters. onUnitDeath keeps troop counts and lane lists in step with the spawns made by
 * updateWaves, onData and card taps.
 */
package com.privozo.game;

import com.privozo.data.BattleEffectView;
import com.privozo.data.Bitmap;
import com.privozo.data.GameDataLoader;
import com.privozo.data.Manage_two;
import com.privozo.data.SaveManager;
import com.privozo.data.ScriptEventQueue;
import com.privozo.data.Skill;
import com.privozo.data.TerrainData;
import com.privozo.data.Unit;
import com.privozo.data.UnitData;
import com.privozo.engine.Actor;
import com.privozo.engine.MapView;
import com.privozo.engine.SpriteActor;
import com.privozo.engine.anim.AnimData;
import com.privozo.engine.anim.AnimationPlayer;
import com.privozo.game.com.GameCore;
import com.privozo.ui.ScreenManager;
import com.privozo.ui.special.ProgressScene;
import com.privozo.ui.upgrade.LoadingScreen;
import com.privozo.ui.upgrade.ResultScreen;
import com.privozo.ui.upgrade.UpgradePanel;
import com.privozo.ui.upgrade.UpgradeScreen;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.KeyMapper;
import com.privozo.util.SpriteDraw;

import java.util.Vector;

/**
 * Battle screen. The phase is kept in GameScreen.saveData.bytes[0]. Phase 0 waits until isBusy
 * moves it to 1, the opening countdown. Phase 2 is fighting. Phase 4 is the result banner sliding
 * in. Phase 3 is finished, which makes isFinished true. Phase 5 means the enemy base is destroyed
 * and phase 6 means the own base is destroyed; both wait resultDelay ticks before the banner.
 * state[7] holds the outcome: 0 win, 1 win shown as the closing message, 2 base lost, 3 time up.
 * GameManager.frameRate is used throughout as milliseconds per tick, so a tick count is seconds *
 * 1000 / frameRate.
 */
public class MyGame
        extends BaseScreen {
    /**
     * Created by addSprite(215) and kept out of activeEffects, so paintScreen and onTick never
     * draw or update it through that list.
     */
    public static com.privozo.engine.Actor activeSpriteMain;
    /**
     * Filled by loadGenerals from the stage row of table 142: five entries, null for an empty
     * slot. Entries 0 to 3 are the troop card templates a tap copies, and entry 4 becomes the hero
     * in setupGenerals when no hero exists yet.
     */
    public static com.privozo.data.Unit[] generals = null;
    /**
     * The own base, which setupGenerals picks as the ROLE 1 object whose SIDE is not 2. Enemy
     * troops fall back to it as target, its HP drives the repair prompt and the result score, and
     * its death starts phase 6 in onUnitDeath.
     */
    public static com.privozo.data.Unit mainBase = null;
    /**
     * A copy of mainBase made in setActive, on draw layer 10 with the bare code from
     * primaryUnitCodes; findTargetGeneral skips it.
     */
    public static com.privozo.data.Unit spareUnit = null;
    /**
     * The enemy base (ROLE 1, SIDE 2) found by setupGenerals. Own troops fall back to it as
     * target, its HP percentage sets the boss chance in updateWaves, and its death starts phase 5.
     */
    public static com.privozo.data.Unit sideBase = null;
    /**
     * A copy of sideBase made in setupGenerals with sprite 115 on draw layer 10; like the base
     * copies, findTargetGeneral skips it.
     */
    public static com.privozo.data.Unit supportUnit = null;
    /**
     * Actors made by addSprite for ids other than 215, 217 and 245. paintScreen draws an entry,
     * and onTick updates it, only while flag bit 4 of its stateBytes is set.
     */
    public static Vector activeEffects = new Vector();
    /**
     * Time warnings added by addOverlaySprite. onSpriteAction removes an entry when it is passed
     * that actor, and setActive replaces the list.
     */
    public static Vector overlaySprites = new Vector();
    public static com.privozo.engine.Actor centerSprite = null;
    public static com.privozo.engine.Actor spareSprite = null;
    public static com.privozo.engine.Actor statusSprite = null;
    public static boolean deviceChecked = false;
    /**
     * Gold added every 10 seconds of fighting in onTick. 10 is only the start value:
     * updateKillReward, run by resetProgress and advanceWave, replaces it from table 143.
     */
    public static int killReward = 10;
    /**
     * Indexed by saveData.shorts[28]. mainBase shows the code plus 100 and spareUnit the code
     * itself; advanceWave takes mainBase's code from alternateUnitCodes instead when base HP is at
     * or below half. With five entries, shorts[28] has to stay within 0 to 4.
     */
    public static short[] primaryUnitCodes = new short[]{14, 23, 24, 25, 26};
    public static short[] alternateUnitCodes = new short[]{31, 30, 29, 28, 27};
    public static short[] defaultUnitCodes = new short[]{14, 14, 14, 14, 14};
    public static boolean[] spawnedSlots = new boolean[4];
    /**
     * Bosses alive. onData allows a new boss only while this is below column 1 of the stage row in
     * table 145. onUnitDeath lowers it for units with IS_BOSS 1, and setActive zeroes it.
     */
    public static int bossSpawnCount = 0;
    /**
     * BattleEffectView entries. onTick advances and removes them while paintScreen draws them,
     * both inside synchronized blocks on this vector.
     */
    public static Vector particles = new Vector();
    /**
     * Added once to gold at the next setActive, then reset to 0.
     */
    public static int pendingGold = 0;
    public static boolean pausedFlag = false;
    /**
     * Stage number that resetProgress writes into saveData.bytes[2]; stage numbers start at 1.
     */
    public static int startLevel = 1;
    public int lastTouchX;
    /**
     * Milliseconds; each fighting tick subtracts frameRate. While it is positive, a card tap only
     * plays effect 253, and paintScreen draws skillSprite over every filled card.
     */
    public short cooldownTimer = (short) 0;
    /**
     * [0] holds the stage time limit in ms taken in setActive. [1] and [2] turn to 1 once the
     * warnings at one half and one third of that limit have shown, so each warning shows once per
     * stage.
     */
    public int[] warningFlags = new int[3];
    /**
     * Short arrays stored by onData message 79/2. [0] is a tick countdown, and [1] equal to 1
     * opens a LoadingScreen when the countdown reaches 0.
     */
    public Vector timedBonuses = new Vector();
    public ScreenManager uiManager = null;
    public int spareCounter = 0;
    public com.privozo.data.Unit pendingGeneral = null;
    public int[] slotData = null;
    public int[][] hitBoxes = null;
    /**
     * Last countdown frame id drawn in phase 1. A sound plays only when the id changes, so it
     * plays once per whole second.
     */
    public int lastWarningTime = -1;
    public boolean levelReady = false;
    public int retryCount = 0;
    public int defaultTicks = 16;
    public int pendingTicks = 0;
    /**
     * -1 in both means no drag has started. onPointerMove sets them on its first move outside the
     * minimap, and onPointerUp and setActive reset them.
     */
    public int dragStartX = -1;
    public int dragStartY = -1;
    public int lastClickCode = 0;
    public Vector eventQueue = new Vector();
    public int spawnIndex = 0;
    /**
     * Five lists indexed by the lane number from pickSpawnSlot, holding the living troops of both
     * groups in that lane. Spawns add to them and onUnitDeath removes from them; paintScreen and
     * onUnitDeath lock each list while using it.
     */
    public Vector[] generalsByType = new Vector[5];
    /**
     * The order in which pickSpawnSlot tries lanes, middle lane 2 first. A lane's y is (lane - 2)
     * * 6 + baseY, so lanes 0 to 4 run from 12 pixels above baseY to 12 below it.
     */
    public byte[] typeOrder = new byte[]{2, 1, 3, 0, 4};
    public final int maxSlots = 6;
    public com.privozo.data.Unit heldGeneral = null;
    public short[] heldItemData = null;
    public com.privozo.engine.Actor skillSprite = null;
    public boolean bossMode = false;
    public boolean gameOver = false;
    /**
     * Paint frames left for the pressed hint button. A tap on box 8 sets it to 10, and paintScreen
     * counts it down.
     */
    public byte hintTimer = (byte) 0;
    /**
     * Ticks until onData may spawn another boss; onTick lowers it by one per fighting tick.
     */
    public int bossTimer = 0;
    /**
     * Ticks to wait in phases 5 and 6 before the banner. onUnitDeath sets it and onTick counts it.
     */
    public int resultDelay = 0;
    public com.privozo.ui.upgrade.ScoreBanner levelMenu = new com.privozo.ui.upgrade.ScoreBanner();
    public int lastTouchY = 0;
    /**
     * System time when onPointerDown stored the tap, or 0 when none is stored. onPointerMove drops
     * a stored tap older than 250 ms.
     */
    public long lastTouchTime = 0L;

    public MyGame() {
    }

    /**
     * Maps upgrade index 0 to 4 to the skill code it upgrades. The same order pairs each code with
     * saveData.shorts[10 + index] in loadSkills. Any other index gives 0.
     */
    public static int codeForIndex(int paramInt) {
        int i = 0;
        if (paramInt == 0) {
            i = 1001;
        } else if (paramInt == 1) {
            i = 1003;
        } else if (paramInt == 2) {
            i = 1002;
        } else if (paramInt == 3) {
            i = 1017;
        } else if (paramInt == 4) {
            i = 1005;
        }
        return i;
    }

    /**
     * Reads a troop card's cost from table 143: the row for the unit's LEVEL minus 1, column slot
     * + 4. LEVEL 3 on slot 1 reads rows[2][5]. A level past the table's last row gives 0.
     * onPointerDown charges this value and paintScreen shows it on the card.
     */
    private static int getGeneralStat(Unit unit, int slot) {
        int row = ByteUtil.getShort(unit.attrs, (int) Unit.LEVEL) - 1;
        short[][] rows = GameDataLoader.getFirstEntry(143).shortRows;
        return rows.length > row ? (int) rows[row][slot + 4] : 0;
    }

    /**
     * Moves to the next stage unless the current one is the last. The next stage id comes from
     * column 0 of the current row in table 141, read before bytes[2] goes up by one. The phase
     * then returns to 0, the level objects are cleared, and GameCore.specialView starts with that
     * id.
     */
    public static void advanceLevel() {
        if (!isFinalLevel()) {
            short nextStage = GameDataLoader.getFirstEntry(141).shortRows[GameScreen.saveData.bytes[2]][0];
            GameScreen.saveData.bytes[2]++;
            GameScreen.saveData.bytes[0] = 0;
            GameScreen.currentLevel.objects.removeAllElements();
            GameCore.specialView.start(2, (byte) 1, new int[]{nextStage});
        }
    }

    /**
     * The spawned unit is added both to its lane list and to the level objects; onUnitDeath
     * removes it from the lane list when it dies.
     */
    private void spawnGeneral(int typeId, int x, int y, int lane) {
        // applyItem fills a fresh Unit from the type's template. The flags below are set on it
        // before prepareState builds the runtime unit.
        Unit template = GameDataLoader.applyItem(new Unit(), GameDataLoader.findByType(typeId));
        ByteUtil.setByte(template.flags, Unit.AI_MODE, (byte) 3);
        ByteUtil.setByte(template.flags, Unit.DRAW_LAYER, (byte) 3);
        ByteUtil.setShort(template.attrs, Unit.MAP_ID, (short) GameScreen.currentLevel.currentMapId);
        ByteUtil.setFlag(template.flags, Unit.SPAWNED, true);
        Unit unit = GameDataLoader.prepareState(template);
        unit.initSprite();
        unit.setPosX(x);
        unit.setPosY(y);
        unit.resetAction();
        ByteUtil.setByte(unit.flags, Unit.LANE, (byte) lane);
        // UID is the type id times 1000 plus the object count before this unit is added: type 12
        // with 35 objects gives 12035.
        ByteUtil.setInt(unit.stats, Unit.UID,
                ByteUtil.getShort(unit.attrs, (int) Unit.TYPE_ID) * 1000 + GameScreen.currentLevel.objects.size());
        generalsByType[lane].addElement(unit);
        GameScreen.currentLevel.objects.addElement(unit);
        // On stage 1, every enemy spawn tries to start script task 2.
        if (GameScreen.saveData.bytes[2] == 1) {
            ScriptEventQueue.tryStartTask(2);
        }
        // Kinds come in pairs that share one spawn sound; any other kind plays none.
        if (unit.getKind() == 6 || unit.getKind() == 16) {
            currentScreen.playSound(113);
        } else if (unit.getKind() == 7 || unit.getKind() == 17) {
            currentScreen.playSound(115);
        } else if (unit.getKind() == 8 || unit.getKind() == 20) {
            currentScreen.playSound(114);
        } else if (unit.getKind() == 10 || unit.getKind() == 18) {
            currentScreen.playSound(116);
        }
    }

    /**
     * Buys the next card level for slots 0 to 3; slot 4 and above do nothing. The level in
     * shorts[slot + 16] rises first, and the new level's row in table 143, column slot, is the
     * price, the same entry getNextUpgradeValue reports. From level 0 on slot 1, the level becomes
     * 1, rows[1][1] is taken from gold, and LEVEL is set to 2 on the given unit, or on
     * generals[slot] when unit is null.
     */
    public static void upgradeSkill(int slot, Unit unit) {
        if (slot <= 3) {
            GameScreen.saveData.shorts[slot + 16]++;
            short[][] rows = GameDataLoader.getFirstEntry(143).shortRows;
            GameScreen.saveData.ints[4] -= rows[GameScreen.saveData.shorts[slot + 16]][slot];
            ByteUtil.setShort((unit == null ? generals[slot] : unit).attrs, Unit.LEVEL,
                    (short) (GameScreen.saveData.shorts[slot + 16] + 1));
            currentScreen.playSound(102);
        }
    }

    /**
     * With rebuild true, unit.skillList becomes a fresh list and one skill is appended per code. With
     * rebuild false, each code's new skill replaces the one at the index Skill.findIndex reports,
     * and the unit is then reset and rebuilt. Callers run true and then false. Entry 0 of the
     * skill codes is skipped, since the loop starts at 1.
     */
    private static void loadSkills(Unit unit, boolean rebuild) {
        byte skillSet = ByteUtil.getByte(unit.flags, Unit.SKILL_SET);
        if (rebuild) {
            unit.skillList = new Vector();
            // addSkills gets the unit's LEVEL and fills the new list; the loop below then appends
            // one more skill per code.
            GameDataLoader.addSkills(unit, skillSet, false, ByteUtil.getShort(unit.attrs, (int) Unit.LEVEL));
        }
        short[] codes = GameDataLoader.getStatRow(skillSet, true);
        // Table 43 maps a skill code in column 0 to a base skill id in column 1. The first
        // matching row wins, and baseId stays -1 when no row matches.
        short[][] baseIds = GameDataLoader.getFirstEntry(43).shortRows;
        for (int i = 1; i < codes.length; i++) {
            short baseId = -1;
            for (int j = 0; j < baseIds.length; j++) {
                if (baseIds[j][0] == codes[i]) {
                    baseId = baseIds[j][1];
                    break;
                }
            }
            int skillId;
            // The five upgradable codes take their offset from the save's upgrade levels; any
            // other code uses the unit's LEVEL minus 1. With baseId 500, code 1003 with shorts[11]
            // at 2 gives 502, and another code at LEVEL 4 gives 503.
            if (codes[i] == 1001) {
                skillId = baseId + GameScreen.saveData.shorts[10];
                System.out.println("level up");
            } else if (codes[i] == 1003) {
                skillId = baseId + GameScreen.saveData.shorts[11];
            } else if (codes[i] == 1002) {
                skillId = baseId + GameScreen.saveData.shorts[12];
            } else if (codes[i] == 1017) {
                skillId = baseId + GameScreen.saveData.shorts[13];
            } else if (codes[i] == 1005) {
                skillId = baseId + GameScreen.saveData.shorts[14];
            } else {
                skillId = baseId + (ByteUtil.getShort(unit.attrs, (int) Unit.LEVEL) - 1);
            }
            // A skill id of -1 neither adds nor replaces anything.
            if (skillId != -1) {
                if (rebuild) {
                    Skill skill = GameDataLoader.createSkill(skillId, true);
                    unit.skillList.addElement(skill);
                } else {
                    Skill skill = GameDataLoader.createSkill(skillId, true);
                    // findSkillIndex looks up the skill already held for this code; -1 leaves the
                    // list as it is.
                    int index = Skill.findSkillIndex(codes[i], unit);
                    if (index != -1) {
                        unit.skillList.setElementAt(skill, index);
                    }
                }
            }
        }
        if (!rebuild) {
            System.out.println("=======================重新学习技能=========================");
            // applyDefaults and then finishState rebuild the unit's derived state with the
            // replaced skills.
            GameDataLoader.finishState(GameDataLoader.applyDefaults(unit));
        }
    }

    /**
     * Draws the time left as mm:ss from milliseconds: 75000 gives minutes 1 and seconds 15, and
     * 45000 gives 0 and 45. With GameCore.cacheEnabled the digits start 34 pixels right of x and
     * the colon 41 pixels further; without it the gaps are 25 and 30.
     */
    private static void drawTimer(Graphics g, int millis, int x) {
        int secondShift = 15;
        int padding = 0;
        int minutes;
        int seconds;
        if (millis > 60000) {
            minutes = millis / 1000 / 60;
            seconds = millis / 1000 % 60;
        } else {
            seconds = millis / 1000;
            minutes = 0;
        }
        SpriteDraw.drawTile(g, 137, x, 4);
        int numberOffset;
        int colonOffset;
        if (!GameCore.cacheEnabled) {
            numberOffset = 25;
            colonOffset = 30;
        } else {
            numberOffset = 34;
            colonOffset = 41;
        }
        int minuteShift;
        // A single-digit value gets a drawn 0 first, and the value itself is shifted right by one
        // digit width: 20 pixels with cacheEnabled, 15 without.
        if (minutes < 10) {
            // 补前导零
            SpriteDraw.drawSpriteNumber(g, 0, 138, x + numberOffset, 6);
            minuteShift = 20;
            if (!GameCore.cacheEnabled) {
                minuteShift = 15;
            }
        } else {
            minuteShift = 0;
        }
        SpriteDraw.drawSpriteNumber(g, minutes, 138, minuteShift + (x + numberOffset), 6);
        SpriteDraw.drawTile(g, 139, x + numberOffset + colonOffset, 11);
        // Seconds follow the same leading-zero rule, starting 12 pixels right of the colon.
        if (seconds < 10) {
            SpriteDraw.drawSpriteNumber(g, 0, 138, x + numberOffset + colonOffset + 12, 6);
            padding = 20;
            if (GameCore.cacheEnabled) {
                secondShift = padding;
            }
        } else {
            secondShift = padding;
        }
        SpriteDraw.drawSpriteNumber(g, seconds, 138, x + numberOffset + colonOffset + 12 + secondShift, 6);
    }

    /**
     * Draws a horizontal bar filled to percent of width using UI frame frameId, whose entries are
     * read as source x, source y, width, height and image id. The fill is the frame's left part
     * cut to filled - 3 pixels, plus the frame's last 3 pixels as an end cap. Width 168 at 50
     * percent fills 84: 81 pixels from the frame's left and the cap at x + 81. A fill of 0 draws
     * nothing, and fills of 6 or less put the cap at x + 3.
     */
    public static void drawProgressBar(Graphics gfx, int x, int y, int width, int percent, int frameId) {
        int filled = width * percent / 100;
        if (filled != 0) {
            short[] frame = GameDataLoader.getUiShort(frameId);
            Bitmap image = GameDataLoader.loadImage(frame[4], gfx);
            if (filled > 6) {
                SpriteDraw.clipRect(gfx, x, y, filled - 3, frame[3]);
                SpriteDraw.drawImageRegion(gfx, image, x, y, frame[0], frame[1], filled - 3, frame[3]);
                int endX = x + filled - 3;
                SpriteDraw.clipRect(gfx, endX, y, 3, frame[3]);
                SpriteDraw.drawImageRegion(gfx, image, endX, y, frame[0] + frame[2] - 3, frame[1], 3, frame[3]);
            } else {
                SpriteDraw.clipRect(gfx, x, y, 3, frame[3]);
                SpriteDraw.drawImageRegion(gfx, image, x, y, frame[0], frame[1], filled - 3, frame[3]);
                SpriteDraw.clipRect(gfx, x + 3, y, 3, frame[3]);
                SpriteDraw.drawImageRegion(gfx, image, x + 3, y, frame[0] + frame[2] - 3, frame[1], 3, frame[3]);
            }
        }
    }

    /**
     * Draws a bar filled to percent of width from three parts of UI frame frameId: a left cap
     * segment pixels wide, copies of a segment-wide slice from the frame's centre, and a right
     * cap, each clipped first. With alignLeft false the fill is shifted by width - filled, so it
     * ends at the bar's right edge. Width 200, 50 percent, segment 10: filled is 100, middleCount
     * is (100 - 20) / 10 + 1 = 9 tiles at 10 to 90, and the right cap is drawn last at 90, over
     * the ninth tile.
     */
    private static void drawSegmentedBar(Graphics gfx, int x, int y, int width, int percent,
                                         int frameId, int segment,
                                         boolean alignLeft) {
        int filled = width * percent / 100;
        if (filled != 0) {
            short[] frame = GameDataLoader.getUiShort(frameId);
            Bitmap image = GameDataLoader.loadImage(frame[4], gfx);
            int offset = width - filled;
            if (alignLeft) {
                offset = 0;
            }
            if (filled > segment * 2) {
                SpriteDraw.clipRect(gfx, x, y, segment, frame[3]);
                SpriteDraw.drawImageRegion(gfx, image, x + offset, y, frame[0], frame[1], segment, frame[3]);
                int middleCount = (filled - segment * 2) / segment + 1;
                int middleSrcX = frame[2] / 2 - segment / 2 + frame[0];
                for (int i = 0; i < middleCount; i++) {
                    SpriteDraw.clipRect(gfx, x + offset + (i + 1) * segment, y, segment, frame[3]);
                    SpriteDraw.drawImageRegion(gfx, image, (i + 1) * segment + (x + offset), y, middleSrcX, frame[1],
                            segment, frame[3]);
                }
                SpriteDraw.clipRect(gfx, x + offset + filled - segment, y, segment, frame[3]);
                SpriteDraw.drawImageRegion(gfx, image, x + offset + filled - segment, y, frame[0] + frame[2] - segment,
                        frame[1], segment, frame[3]);
                return;
            }
            // Fills of two segments or less draw a left part clipped to half a segment, then a
            // half-segment right cap.
            SpriteDraw.clipRect(gfx, x + offset, y, segment / 2, frame[3]);
            SpriteDraw.drawImageRegion(gfx, image, x + offset, y, frame[0], frame[1], filled - segment / 2, frame[3]);
            SpriteDraw.clipRect(gfx, x + offset + segment / 2, y, segment, frame[3]);
            SpriteDraw.drawImageRegion(gfx, image, segment / 2 + (x + offset), y, frame[0] + frame[2] - segment / 2,
                    frame[1], segment / 2, frame[3]);
        }
    }

    /**
     * Saves progress when entering a stage other than the last. The stage number goes into
     * GameCore.saveBuffer[1] before save slot 11 and the progress data are written, and a
     * levelStart event is logged. With flag true the handler also flushes; setActive passes false.
     */
    public static void onLevelStart(boolean flag) {
        if (!isFinalLevel()) {
            GameCore.saveBuffer[1] = GameScreen.saveData.bytes[2];
            SaveManager.saveSlot(11);
            GameCore.saveProgressData();
            if (GameCore.gameHandler != null) {
                GameCore.gameHandler.logEvent("levelStart", new String[]{"level",
                        new StringBuilder(String.valueOf(GameScreen.saveData.bytes[2])).toString()});
            }
            if (flag && GameCore.gameHandler != null) {
                GameCore.gameHandler.flush();
            }
        }
    }

    /**
     * Tells whether the lane's list holds any unit of the given group. pickSpawnSlot uses it to
     * find lanes where that group has nobody yet.
     */
    private boolean hasGeneralOfType(byte group, int lane) {
        boolean flag = false;
        for (int i2 = 0; i2 < generalsByType[lane].size(); i2++) {
            if (((Unit) generalsByType[lane].elementAt(i2)).getGroup() == group) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Price of the next base upgrade: column 8 of row shorts[28] + 1 in table 143, or -1 when that
     * row is missing or has fewer than 9 entries. advanceWave subtracts this from gold.
     */
    public static int getNextLevelCost() {
        short[][] rows = GameDataLoader.getFirstEntry(143).shortRows;
        short level = GameScreen.saveData.shorts[28];
        return level + 1 < rows.length && rows[level + 1].length >= 9 ? (int) rows[level + 1][8] : -1;
    }

    /**
     * Picks what a troop attacks. An enemy (group 2) with no own troops alive (shorts[27] is 0)
     * gets the hero while it is alive, and null otherwise. An own troop with no enemies alive
     * (shorts[26] is 0) gets null. Otherwise the opponent with the nearest horizontal centre wins,
     * skipping dead units, the bases, their copies and units whose ROLE is above 0. The result is
     * null when nothing qualifies, and updateTargets then falls back to a base.
     */
    private static Unit findTargetGeneral(Unit unit) {
        Unit result = null;
        if (unit.getGroup() == 2) {
            if (GameScreen.saveData.shorts[27] == 0) {
                if (ByteUtil.getByte(GameScreen.currentObject.flags, Unit.DEAD) == 0) {
                    result = GameScreen.currentObject;
                }
                return result;
            }
        } else if (GameScreen.saveData.shorts[26] == 0) {
            return result;
        }
        int nearest = 10000000;
        Unit best = null;
        for (int i2 = 0; i2 < GameScreen.currentLevel.objects.size(); i2++) {
            Unit other = (Unit) GameScreen.currentLevel.objects.elementAt(i2);
            if (other != supportUnit && other != spareUnit && other != sideBase
                    && other != mainBase
                    && ByteUtil.getByte(other.flags, Unit.DEAD) == 0
                    && other.getGroup() != unit.getGroup()
                    && ByteUtil.getByte(other.flags, Unit.ROLE) <= 0) {
                int distance = ByteUtil.abs(unit.getCenterX() - other.getCenterX());
                // Only a strictly smaller distance replaces the best, so on a tie the unit earlier
                // in the level objects is kept.
                if (distance < nearest) {
                    nearest = distance;
                    best = other;
                }
            }
        }
        if (best != null) {
            result = best;
        }
        return result;
    }

    /**
     * After skill upgrade index i changes, reloads skills on every living unit whose SIDE is not
     * 2, whose ROLE is 0 or 1 and whose skill set includes that code. loadSkills(unit, false)
     * swaps in the new level's skill, and each unit is reloaded at most once.
     */
    public static void reapplySkills(int i) {
        int code = codeForIndex(i);
        for (int i2 = 0; i2 < GameScreen.currentLevel.objects.size(); i2++) {
            Unit unit = (Unit) GameScreen.currentLevel.objects.elementAt(i2);
            if (ByteUtil.getByte(unit.flags, Unit.DEAD) == 0
                    && ByteUtil.getByte(unit.flags, Unit.SIDE) != 2
                    && ByteUtil.getByte(unit.flags, Unit.ROLE) <= 1) {
                short[] codes = GameDataLoader.getStatRow(ByteUtil.getByte(unit.flags, Unit.SKILL_SET), true);
                for (int i3 = 1; i3 < codes.length; i3++) {
                    if (code == codes[i3]) {
                        loadSkills(unit, false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Buys the next base upgrade: plays a sound, subtracts getNextLevelCost from gold, raises
     * shorts[28], swaps the base sprites to the new level's codes and refreshes killReward from
     * the new row. The cost is read before shorts[28] rises, so it is the price of the level being
     * bought.
     */
    public static void advanceWave() {
        currentScreen.playSound(123);
        GameScreen.saveData.ints[4] -= getNextLevelCost();
        GameScreen.saveData.shorts[28]++;
        // mainBase takes the primary code only above 50 percent HP: 60 of 100 HP picks the primary
        // code, and 50 of 100 picks the alternate one.
        if (ByteUtil.getInt(mainBase.stats, Unit.HP) * 100 / ByteUtil.getInt(mainBase.stats, Unit.MAX_HP) > 50) {
            mainBase.setSpriteId(primaryUnitCodes[GameScreen.saveData.shorts[28]] + 100);
            spareUnit.setSpriteId(primaryUnitCodes[GameScreen.saveData.shorts[28]]);
        } else {
            mainBase.setSpriteId(alternateUnitCodes[GameScreen.saveData.shorts[28]] + 100);
            spareUnit.setSpriteId(primaryUnitCodes[GameScreen.saveData.shorts[28]]);
        }
        updateKillReward();
    }

    /**
     * Picks where a new troop appears, returned as {x, y, lane}. x is 0 for own troops and the far
     * end for enemies (1420, or 2370 with cacheEnabled); y is (lane - 2) * 6 + baseY, with baseY
     * 228, or 400 with cacheEnabled. Whether the other side has troops alive is read from the
     * troop counts in shorts[26] and shorts[27].
     */
    private int[] pickSpawnSlot(boolean enemy) {
        int index = 0;
        int[] slot = new int[3];
        int baseY;
        int enemyX;
        if (!GameCore.cacheEnabled) {
            baseY = 228;
            enemyX = 1420;
        } else {
            baseY = 400;
            enemyX = 2370;
        }
        if (enemy) {
            slot[0] = enemyX;
        } else {
            slot[0] = 0;
        }
        int group = enemy ? 2 : 1;
        boolean crowded;
        if (enemy) {
            crowded = GameScreen.saveData.shorts[27] > 0;
        } else {
            crowded = GameScreen.saveData.shorts[26] > 0;
        }
        // When the other side has troops alive, the first lane in typeOrder that holds an opponent
        // but none of this group wins, putting the troop where an opponent stands alone. Failing
        // that, the first lane with no opponent wins, and failing that, a random lane.
        if (crowded) {
            boolean[] occupied = new boolean[5];
            boolean found = false;
            for (int i = 0; i < typeOrder.length; i++) {
                byte lane = typeOrder[i];
                boolean hasOpponent = false;
                for (int j = 0; j < generalsByType[lane].size(); j++) {
                    if (((Unit) generalsByType[lane].elementAt(j)).getGroup() != group) {
                        hasOpponent = true;
                        break;
                    }
                }
                if (hasOpponent) {
                    occupied[typeOrder[i]] = true;
                    if (!hasGeneralOfType((byte) group, typeOrder[i])) {
                        slot[1] = (typeOrder[i] - 2) * 6 + baseY;
                        slot[2] = typeOrder[i];
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                for (; index < typeOrder.length; index++) {
                    if (!occupied[typeOrder[index]]) {
                        slot[1] = (typeOrder[index] - 2) * 6 + baseY;
                        slot[2] = typeOrder[index];
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                int pick = ByteUtil.random(5);
                slot[1] = (typeOrder[pick] - 2) * 6 + baseY;
                slot[2] = typeOrder[pick];
            }
            return slot;
        }
        // With no opponents alive, the first lane in typeOrder without this group wins. An own
        // troop already in lane 2 sends the next one to lane 1, at y 228 - 6 = 222 without
        // cacheEnabled. When every lane has one, a random index into typeOrder is used.
        boolean placed = false;
        for (int i = 0; i < typeOrder.length; i++) {
            if (!hasGeneralOfType((byte) group, typeOrder[i])) {
                slot[1] = (typeOrder[i] - 2) * 6 + baseY;
                slot[2] = typeOrder[i];
                placed = true;
                break;
            }
        }
        if (!placed) {
            int pick = ByteUtil.random(5);
            slot[1] = (typeOrder[pick] - 2) * 6 + baseY;
            slot[2] = typeOrder[pick];
        }
        return slot;
    }

    /**
     * Starts the result banner after a loss: stops the sound, sets the 3000 ms banner timer in
     * ints[3], records outcome 3 for time up or 2 otherwise, and enters phase 4.
     */
    private static void beginResult(boolean timeUp) {
        currentScreen.stopSound();
        GameScreen.saveData.ints[3] = 3000;
        if (timeUp) {
            GameScreen.saveData.bytes[7] = (byte) 3;
        } else {
            GameScreen.saveData.bytes[7] = (byte) 2;
        }
        GameScreen.saveData.bytes[0] = (byte) 4;
        currentScreen.playSound(107);
    }

    /**
     * Price of the next upgrade for skill index i: the table entry at level shorts[i + 10] + 1 for
     * that code. Its ints[0] is returned only when the entry found belongs to the same code (its
     * shorts[2]); -1 means no further level.
     */
    public static int getUpgradeCost(int i) {
        int code = codeForIndex(i);
        GameDataLoader.indexOfType(code);
        UnitData upgrade = GameDataLoader.findEntry(GameScreen.saveData.shorts[i + 10] + 1, code);
        return upgrade != null && upgrade.shorts[2] == code ? upgrade.ints[0] : -1;
    }

    /**
     * Sets the boss timer in ints[7] from column 1 of the stage's row in table 141, times 1000, so
     * 90 gives 90000 ms. onTick then counts it down by frameRate per fighting tick.
     */
    public static void initBossTimer() {
        GameDataLoader.getFirstEntry(144);
        UnitData stageTable = GameDataLoader.getFirstEntry(141);
        GameScreen.saveData.ints[7] = stageTable.shortRows[GameScreen.saveData.bytes[2]][1] * 1000;
    }

    /**
     * Every effect with this id restarts from frame 0 and gets flag bit 4 set. paintScreen and
     * onTick draw and update only effects with that bit set.
     */
    public static void activateEffect(int id) {
        for (int i2 = 0; i2 < activeEffects.size(); i2++) {
            Actor actor = (Actor) activeEffects.elementAt(i2);
            if (actor.getActorId() == id) {
                actor.setFlipMode((byte) 0);
                actor.attach(GameManager.getInstance().currentScreen, (short) 1);
                ByteUtil.setFlag(actor.stateBytes, 4, true);
            }
        }
    }

    /**
     * Price of the next card level for slot i, the same entry upgradeSkill charges: rows[level +
     * 1][i] of table 143, or -1 when the level is at the last row.
     */
    public static int getNextUpgradeValue(int i) {
        int level = GameScreen.saveData.shorts[i + 16];
        short[][] rows = GameDataLoader.getFirstEntry(143).shortRows;
        short value;
        if (rows.length > level + 1) {
            level++;
            value = rows[level][i];
        } else {
            value = -1;
        }
        return value;
    }

    /**
     * Upgrade state of card slot i: 1 when no next row exists, 2 when gold is below the next
     * price, and 0 when it can be paid. With gold 300 and a price of 500, the status is 2.
     */
    public static int getUpgradeStatus(int i) {
        int level = GameScreen.saveData.shorts[i + 16];
        short[][] rows = GameDataLoader.getFirstEntry(143).shortRows;
        int status;
        if (rows.length > level + 1) {
            System.out.println(new StringBuilder(String.valueOf(GameScreen.saveData.ints[4])).append("   ")
                    .append(rows[level + 1][i]).toString());
            int gold = GameScreen.saveData.ints[4];
            level++;
            status = gold < rows[level][i] ? 2 : 0;
        } else {
            status = 1;
        }
        return status;
    }

    /**
     * Creates a centred warning sprite for id, stores the id in statShorts[5] and adds the sprite
     * to overlaySprites. Ids 254, 268 and 269 sit 90 pixels higher with cacheEnabled and 45 pixels
     * higher without it.
     */
    private static void addOverlaySprite(int id) {
        Actor actor = new SpriteActor((TerrainData) GameDataLoader.getMotion(id));
        actor.attach(GameManager.getInstance().currentScreen, (short) 1);
        ByteUtil.setShort(actor.statShorts, 5, (short) id);
        int x = GameManager.widthCopy / 2;
        int y = (GameManager.heightCopy + actor.getHeight()) / 2;
        if (id == 254 || id == 268 || id == 269) {
            if (GameCore.cacheEnabled) {
                y -= 90;
            } else {
                y -= 45;
            }
        }
        actor.setPosition(x, y);
        overlaySprites.addElement(actor);
    }

    /**
     * Creates an effect sprite: an id whose row in table 0 has -1 in column 0 becomes a
     * SpriteActor, and any other id an AnimationPlayer. Ids 215, 217 and 245 are kept in their own
     * fields and out of activeEffects. 212 becomes centerSprite and is added only if not already
     * listed, and every other id is appended. resetProgress calls this once per effect.
     */
    private void addSprite(int id) {
        Actor actor;
        if (GameDataLoader.getFirstEntry(0).shortRows[id][0] == -1) {
            actor = new SpriteActor((TerrainData) GameDataLoader.getMotion(id));
        } else {
            actor = new AnimationPlayer((AnimData) GameDataLoader.getMotion(id));
        }
        actor.attach(currentScreen, (short) -1);
        ByteUtil.setShort(actor.statShorts, 5, (short) id);
        if (id == 212) {
            actor.setPosition(GameManager.widthCopy / 2, GameManager.heightCopy / 2);
            centerSprite = actor;
            if (activeEffects.indexOf(centerSprite) != -1) {
                return;
            }
        } else {
            if (id == 215) {
                activeSpriteMain = actor;
                return;
            }
            if (id == 217) {
                statusSprite = actor;
                return;
            }
            if (id == 245) {
                actor.attach(currentScreen, (short) 1);
                skillSprite = actor;
                return;
            }
            // These ids are centred on screen, with 253, 266 and 267 raised by 90 pixels, and byte
            // 4 of their stateBytes is set to 0.
            if (id == 253 || id == 247 || id == 266 || id == 267 || id == 263) {
                actor.attach(currentScreen, (short) 1);
                int x = GameManager.widthCopy / 2;
                int y = (GameManager.heightCopy + actor.getHeight()) / 2;
                actor.setPosition(x, id == 253 || id == 266 || id == 267 ? y - 90 : y);
                ByteUtil.setByte(actor.stateBytes, 4, (byte) 0);
            }
        }
        activeEffects.addElement(actor);
    }

    /**
     * True when the current stage is the one Manage_two.getLastStageId reports; advanceLevel and
     * onLevelStart do nothing in that case.
     */
    private static boolean isFinalLevel() {
        return GameScreen.saveData.bytes[2] == Manage_two.getLastStageId();
    }

    /**
     * Reads killReward from column 9 of row shorts[28] in table 143.
     */
    private static void updateKillReward() {
        killReward = GameDataLoader.getFirstEntry(143).shortRows[GameScreen.saveData.shorts[28]][9];
    }

    /**
     * Runs once per fighting tick. shorts[24] counts down to the next enemy wave: at 0 or below, a
     * wave spawns and the countdown restarts; otherwise it is lowered at a pace set by how the two
     * sides' troop counts compare. The stage row comes from table 141 and the unit weights from
     * table 140, both at row stage - 1.
     */
    private void updateWaves() {
        short[] stage = GameDataLoader.getFirstEntry(141).shortRows[GameScreen.saveData.bytes[2] - 1];
        if (GameScreen.saveData.shorts[24] <= 0) {
            GameScreen.saveData.shorts[25]++;
            // At the normal pace the countdown drops by 10 per tick, so stage[3] is the wave gap
            // in ticks: 18 gives a countdown of 180, which takes 18 ticks.
            GameScreen.saveData.shorts[24] = (short) (stage[3] * 10);
            short spawnCount; // 一次产兵数
            // Every stage[4]-th wave whose ByteUtil.random(100) roll is below stage[5] spawns
            // stage[6] units at once; with stage[4] at 5, waves 5, 10 and 15 are candidates. A
            // stage[4] of 0 turns this off.
            if (stage[4] > 0
                    && GameScreen.saveData.shorts[25] % stage[4] == 0
                    && ByteUtil.random(100) < stage[5]) {
                spawnCount = stage[6];
            } else {
                spawnCount = 1;
            }
            // A single-unit wave that is a multiple of stage[7] and whose roll is below stage[8]
            // restarts the countdown from stage[9] * 10 instead.
            if (spawnCount == 1 && stage[7] > 0
                    && GameScreen.saveData.shorts[25] % stage[7] == 0
                    && ByteUtil.random(100) < stage[8]) {
                GameScreen.saveData.shorts[24] = (short) (stage[9] * 10);
            }
            // weights holds pairs of unit id and weight, and thresholds are the running sums of
            // the weights: {101, 30, 102, 50, 103, 20} gives {30, 80, 100}.
            short[] weights = GameDataLoader.getFirstEntry(140).shortRows[GameScreen.saveData.bytes[2] - 1];
            for (int n = 0; n < spawnCount; n++) {
                int roll = ByteUtil.random(100); // 随机一个兵种
                int[] thresholds = new int[weights.length / 2];
                for (int i = 0; i < thresholds.length; i++) {
                    if (i == 0) {
                        thresholds[i] = weights[1];
                    } else {
                        thresholds[i] = weights[i * 2 + 1] + thresholds[i - 1];
                    }
                }
                // 选兵
                int i = thresholds.length - 1;
                short unitId;
                // The search runs from the last band down and takes the first band whose lower
                // threshold is below the roll and whose upper threshold is above it; roll 55 stops
                // at band 1 and picks 102. A roll that matches no band, such as 10, ends at
                // weights[0].
                while (true) {
                    if (i <= 0) {
                        unitId = weights[0];
                        break;
                    }
                    if (roll < thresholds[i] && thresholds[i - 1] < roll) {
                        unitId = weights[i * 2];
                        break;
                    }
                    i--;
                }
                // An id of -1 spawns nothing and leaves the enemy count unchanged.
                if (unitId != -1) {
                    int[] pickedPos = pickSpawnSlot(true);
                    spawnGeneral(unitId, pickedPos[0], pickedPos[1], pickedPos[2]);
                    GameScreen.saveData.shorts[26]++;
                }
            }
            // After each wave, a message 79/5 (the one this class's onData turns into a boss
            // spawn) goes to GameScreen.gameLogic with a roll that depends on enemy base HP. The
            // roll must be below 75 when HP is below 20 percent, below 65 under 40, below 45 under
            // 60, and below 30 under 80. From 80 percent up no message is sent.
            int percentage = ByteUtil.getInt(sideBase.stats, Unit.HP) * 100
                    / ByteUtil.getInt(sideBase.stats, Unit.MAX_HP);
            int roll = ByteUtil.random(100);
            if (percentage < 20) {
                if (roll < 75 && GameScreen.gameLogic != null) {
                    GameScreen.gameLogic.onData(new short[]{(short) 0, (short) 0, (short) 79, (short) 5});
                }
            } else if (percentage < 40) {
                if (roll < 65 && GameScreen.gameLogic != null) {
                    GameScreen.gameLogic.onData(new short[]{(short) 0, (short) 0, (short) 79, (short) 5});
                }
            } else if (percentage < 60) {
                if (roll < 45 && GameScreen.gameLogic != null) {
                    GameScreen.gameLogic.onData(new short[]{(short) 0, (short) 0, (short) 79, (short) 5});
                }
            } else if (percentage < 80 && roll < 30 && GameScreen.gameLogic != null) {
                GameScreen.gameLogic.onData(new short[]{(short) 0, (short) 0, (short) 79, (short) 5});
            }
            return;
        }
        // Between waves, and only with fewer than 15 enemies alive: an enemy lead of 5 or more
        // freezes the countdown, and a lead of 3 or 4 lowers it by 10 only when holdCounter is
        // even. When own troops lead by more than 3, column 0 of the stage's table 145 row is
        // subtracted instead; otherwise the countdown drops by 10.
        if (GameScreen.saveData.shorts[26] < 15) {
            int difference = GameScreen.saveData.shorts[26] - GameScreen.saveData.shorts[27];
            if (difference < 5) {
                if (difference >= 3) {
                    if (GameManager.holdCounter % 2 != 0) {
                        return;
                    }
                } else if (GameScreen.saveData.shorts[27] - GameScreen.saveData.shorts[26] > 3) {
                    UnitData unitData = GameDataLoader.getFirstEntry(145);
                    if (unitData != null) {
                        short[] row = unitData.shortRows[GameScreen.saveData.bytes[2] - 1];
                        GameScreen.saveData.shorts[24] -= row[0];
                    }
                    return;
                }
                GameScreen.saveData.shorts[24] -= 10;
            }
        }
    }

    /**
     * Builds generals from the stage row of table 142. Columns 0 to 4 are unit type ids, with -1
     * leaving a slot empty, and columns 5 to 9 are the card cooldown lengths stored in the odd
     * shorts 1 to 9. The even shorts, the cooldowns still running, all start at -1, which
     * onPointerDown treats as ready.
     */
    private static void loadGenerals() {
        generals = new com.privozo.data.Unit[5];
        short[] row = GameDataLoader.getFirstEntry(142).shortRows[GameScreen.saveData.bytes[2] - 1];
        int[] ids = new int[]{row[0], row[1], row[2], row[3], row[4]};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == -1) {
                generals[i] = null;
            } else {
                GameScreen.saveData.shorts[i * 2 + 0] = 0;
                generals[i] = new Unit();
                ByteUtil.setByte(generals[i].flags, Unit.DRAW_LAYER, (byte) 3);
                generals[i] = GameDataLoader.applyItem(generals[i], GameDataLoader.findByType(ids[i]));
                GameDataLoader.prepareState(generals[i]);
                generals[i].initSprite();
                ByteUtil.setShort(generals[i].attrs, Unit.LINK_ID, (short) -1);
                ByteUtil.setByte(generals[i].flags, Unit.ROLE, (byte) 1);
            }
        }
        GameScreen.saveData.shorts[1] = row[5];
        GameScreen.saveData.shorts[3] = row[6];
        GameScreen.saveData.shorts[5] = row[7];
        GameScreen.saveData.shorts[7] = row[8];
        GameScreen.saveData.shorts[9] = row[9];
        GameScreen.saveData.shorts[0] = (short) -1;
        GameScreen.saveData.shorts[2] = (short) -1;
        GameScreen.saveData.shorts[4] = (short) -1;
        GameScreen.saveData.shorts[6] = (short) -1;
        GameScreen.saveData.shorts[8] = (short) -1;
    }

    /**
     * Runs each fighting tick over every lane. A troop keeps its target unless it has none or is
     * aimed at the opposing base; then findTargetGeneral picks a troop, and without one the base
     * becomes the target again. So a troop heading for the base switches to a troop as soon as one
     * qualifies.
     */
    private void updateTargets() {
        for (int i = 0; i < 5; i++) {
            for (int i2 = 0; i2 < generalsByType[i].size(); i2++) {
                Unit unit = (Unit) generalsByType[i].elementAt(i2);
                if (unit.getGroup() == 2) {
                    if (unit.target == null || unit.target == mainBase) {
                        Unit found = findTargetGeneral(unit);
                        if (found != null) {
                            unit.setTarget(found);
                        } else {
                            unit.setTarget(mainBase); // 否则打主堡
                        }
                    }
                } else if (unit.target == null || unit.target == sideBase) {
                    Unit found = findTargetGeneral(unit);
                    if (found != null) {
                        unit.setTarget(found);
                    } else {
                        unit.setTarget(sideBase);
                    }
                }
            }
        }
    }

    /**
     * Finds both bases among the level objects, adds a sprite copy over the enemy base and places
     * the hero. When no hero exists yet, generals[4] becomes the hero. The hero is reset to x 150
     * at the y of the lane pickSpawnSlot chooses, idle, with ROLE 0, on the current map, and
     * bytes[5] is reset so no repair prompt is pending. setActive calls this after rebuilding the
     * lane lists and generals, which this method reads.
     */
    private void setupGenerals() {
        GameScreen.saveData.bytes[5] = (byte) 0;
        for (int i = 0; i < GameScreen.currentLevel.objects.size(); i++) {
            System.out.println("setGeneral()  " + i + "   "
                    + GameScreen.currentLevel.objects.elementAt(i));
            Unit unit = (Unit) GameScreen.currentLevel.objects.elementAt(i);
            // A later ROLE 1 object on the same side replaces an earlier one.
            if (unit != null && ByteUtil.getByte(unit.flags, Unit.ROLE) == 1) {
                if (ByteUtil.getByte(unit.flags, Unit.SIDE) != 2) {
                    mainBase = unit;
                } else {
                    sideBase = unit;
                }
            }
        }
        sideBase.setSpriteId(15);
        supportUnit = new Unit();
        supportUnit = sideBase.copy();
        ByteUtil.setByte(supportUnit.flags, Unit.DRAW_LAYER, (byte) 10);
        supportUnit.setSpriteId(115);
        supportUnit.setPosY(sideBase.getPosY() - sideBase.getHeight() + supportUnit.getHeight());
        if (GameScreen.currentLevel.objects.indexOf(supportUnit) == -1) {
            GameScreen.currentLevel.objects.addElement(supportUnit);
        }
        if (GameScreen.currentObject == null) {
            GameScreen.currentObject = generals[4];
            GameScreen.currentObject.initSprite();
            ByteUtil.setInt(GameScreen.currentObject.stats, Unit.UID,
                    ByteUtil.getShort(GameScreen.currentObject.attrs, (int) Unit.TYPE_ID) * 1000
                            + GameScreen.currentLevel.objects.size());
            GameScreen.currentObject.skillList = new Vector();
            ByteUtil.setByte(GameScreen.currentObject.flags, Unit.DRAW_LAYER, (byte) 0);
            GameDataLoader.prepareState(GameScreen.currentObject);
            GameScreen.currentObject.resetCooldowns();
        }
        int[] heroPos = pickSpawnSlot(false);
        GameScreen.currentObject.setPosX(150);
        GameScreen.currentObject.setPosY(heroPos[1]);
        GameScreen.currentObject.syncSprite();
        GameScreen.currentObject.clearPath();
        ByteUtil.setInt(GameScreen.currentObject.stats, Unit.TARGET_X, 0);
        ByteUtil.setInt(GameScreen.currentObject.stats, Unit.TARGET_Y, 0);
        ByteUtil.setByte(GameScreen.currentObject.flags, Unit.MOVE_STATE, (byte) 0);
        ByteUtil.setByte(GameScreen.currentObject.flags, Unit.ATTACK_STATE, (byte) 0);
        ByteUtil.setByte(GameScreen.currentObject.flags, Unit.ROLE, (byte) 0);
        ByteUtil.setShort(GameScreen.currentObject.attrs, Unit.MAP_ID, (short) GameScreen.currentLevel.currentMapId);
        ByteUtil.setByte(GameScreen.saveData.bytes, 6, (byte) 0);
        GameScreen.currentObject.currentAction.setFlipMode((byte) 0);
        // Whether the hero joins the field depends on stage and stateFlag: with stateFlag 3 only
        // from stage 3 on, otherwise from stage 2 on. On stage 1 with another stateFlag, the hero
        // is removed and bytes[6] is set to 1, which keeps taps from moving it until onData
        // message 79/3 brings it in.
        if (GameCore.stateFlag == 3) {
            if (GameScreen.saveData.bytes[2] > 2 && GameScreen.currentObject != null) {
                GameScreen.currentLevel.objects.addElement(GameScreen.currentObject);
            }
        } else if (GameScreen.saveData.bytes[2] > 1) {
            GameScreen.currentLevel.objects.addElement(GameScreen.currentObject);
        } else {
            if (GameScreen.currentObject != null) {
                GameScreen.currentLevel.objects.removeElement(GameScreen.currentObject);
            }
            ByteUtil.setByte(GameScreen.saveData.bytes, 6, (byte) 1);
        }
    }

    /**
     * Clears flag bit 4 on every effect, which stops paintScreen and onTick from drawing or
     * updating them until activateEffect sets the bit again.
     */
    private static void clearEffectFlags() {
        for (int i = 0; i < activeEffects.size(); i++) {
            ByteUtil.setFlag(((Actor) activeEffects.elementAt(i)).stateBytes, 4, false);
        }
    }

    /**
     * Handles taps. Boxes come from hitBoxes: 0 to 3 are troop cards, 4 to
     * 6 hero skills, 7 the repair prompt, 8 the hint, 9 status, 10 revive, 11 and 12 extra
     * buttons. A tap that leaves no early return is stored in phase 2 while the hero is on the
     * field, and onPointerUp then walks the hero there.
     */
    @Override
    public final void onPointerDown(int x, int y) {
        // When GameManager.enabled is false, input is rescaled by scale / 1000: scaleX 1500 turns
        // x 200 into 300. onPointerUp applies the inverse before moving the hero.
        if (!GameManager.enabled) {
            if (GameManager.scaleX != 1) {
                x = GameManager.scaleX * x / 1000;
            }
            if (GameManager.scaleY != 1) {
                y = GameManager.scaleY * y / 1000;
            }
        }
        // Card taps count only in phase 2, after the first paint has built hitBoxes, and with no
        // pendingGeneral. A 2 by 2 pixel box at the tap point is tested against each card box, and
        // every outcome of a hit ends the method.
        if (GameScreen.saveData.bytes[0] == 2 && hitBoxes != null && pendingGeneral == null) {
            for (int i = 0; i < 4; i++) {
                if (ByteUtil.intersects(x, y, 2, 2, hitBoxes[i][0], hitBoxes[i][1], hitBoxes[i][2], hitBoxes[i][3])) {
                    // A card spawns only when all of these hold: the slot has a template,
                    // cooldownTimer is not running, gold covers the cost and the card's own
                    // cooldown has run out. With gold 120 and a cost of 100, the card is paid and
                    // 20 is left.
                    if (generals[i] != null && cooldownTimer <= 0) {
                        int cost = getGeneralStat(generals[i], i);
                        if (GameScreen.saveData.ints[4] >= cost) {
                            if (GameScreen.saveData.shorts[i * 2 + 0] <= 0) {
                                GameScreen.saveData.ints[4] -= cost;
                                if (generals[i] != null) {
                                    new Unit();
                                    // The spawned troop is a copy of the card template at the
                                    // card's level shorts[i + 16] + 1, with its skills rebuilt for
                                    // that level by the two loadSkills passes before finishState.
                                    Unit copy = generals[i].copy();
                                    ByteUtil.setShort(copy.attrs, Unit.LEVEL,
                                            (short) (GameScreen.saveData.shorts[i + 16] + 1));
                                    GameDataLoader.prepareState(copy);
                                    loadSkills(copy, true);
                                    loadSkills(copy, false);
                                    Unit unit = GameDataLoader.finishState(copy);
                                    ByteUtil.setByte(unit.flags, Unit.ROLE, (byte) 0);
                                    // Same UID rule as spawnGeneral: type id times 1000 plus the
                                    // current object count.
                                    ByteUtil.setInt(unit.stats, Unit.UID,
                                            ByteUtil.getShort(unit.attrs, (int) Unit.TYPE_ID) * 1000
                                                    + GameScreen.currentLevel.objects.size());
                                    // pickSpawnSlot(false) gives x 0 and the lane to join. The
                                    // troop goes into both the level objects and that lane list,
                                    // which onUnitDeath relies on when removing it.
                                    int[] pickedPos = pickSpawnSlot(false);
                                    unit.setPosX(pickedPos[0]);
                                    unit.setPosY(pickedPos[1]);
                                    ByteUtil.setByte(unit.flags, Unit.LANE, (byte) pickedPos[2]);
                                    GameScreen.currentLevel.objects.addElement(unit);
                                    generalsByType[pickedPos[2]].addElement(unit);
                                    // stats[27] counts own troops alive. When the unit dies,
                                    // onUnitDeath lowers it again and removes the unit from its
                                    // lane list.
                                    GameScreen.saveData.shorts[27]++;
                                    if (unit.getKind() == 1) {
                                        currentScreen.playSound(119);
                                    } else if (unit.getKind() == 3) {
                                        currentScreen.playSound(120);
                                    } else if (unit.getKind() == 2) {
                                        currentScreen.playSound(121);
                                    } else if (unit.getKind() == 4) {
                                        currentScreen.playSound(122);
                                    }
                                    if (GameScreen.saveData.bytes[2] == 1) {
                                        ScriptEventQueue.tryStartTask(4);
                                    }
                                }
                                skillSprite.setFlipMode((byte) 0);
                                // The card's cooldown restarts from its full length in the odd
                                // short; onTick lowers it by one per tick, and paintScreen draws
                                // the share still remaining.
                                GameScreen.saveData.shorts[i * 2 + 0] = GameScreen.saveData.shorts[i * 2 + 0 + 1];
                                return;
                            }
                            // Effect 253 marks a card still cooling down; no gold is taken.
                            activateEffect(253);
                            return;
                        }
                        // Too little gold opens dialog 27 with string 11, with 1023 written into
                        // slots[0][7] as in the repair dialog when gold is short.
                        UpgradeScreen dialog = new UpgradeScreen(27);
                        dialog.setupWithText(GameDataLoader.getString(11));
                        dialog.slots[0][7] = 1023;
                        uiManager.addWidget(dialog);
                        return;
                    }
                    if (cooldownTimer > 0) {
                        activateEffect(253);
                    }
                    return;
                }
            }
        }
        if (pendingGeneral == null) {
            // Without a pendingGeneral, the boxes from 4 up are tested in order. Hits that do not
            // return let the scan go on, so one tap can reach more than one overlapping box.
            for (int index = 4; index < hitBoxes.length; index++) {
                if (ByteUtil.intersects(x, y, 2, 2, hitBoxes[index][0], hitBoxes[index][1],
                        hitBoxes[index][2], hitBoxes[index][3])) {
                    System.out.println("i=" + index);
                    if (index < 7) {
                        int position = 0;
                        int visible = 0;
                        Skill skill;
                        // Skill boxes 4 to 6 take the first, second or third skill whose flag bit
                        // 1 is clear, counting only those skills. Box 5 with the list [visible,
                        // hidden, visible] gets position 2.
                        while (true) {
                            if (position >= GameScreen.currentObject.skillList.size()) {
                                skill = null;
                                break;
                            }
                            skill = (Skill) GameScreen.currentObject.skillList.elementAt(position);
                            if (!ByteUtil.getFlag(skill.stateBytes, 1)) {
                                if (visible == index - 4) {
                                    break;
                                }
                                visible++;
                            }
                            position++;
                        }
                        if (skill != null) {
                            // On stage 1 with stateFlag 3, skill taps do nothing. Otherwise
                            // Skill.chooseSkillResult gets the skill's level divided by 10000; a
                            // result of 5 plays effect 266, and any other result just ends the
                            // tap.
                            if (GameCore.stateFlag == 3 && GameScreen.saveData.bytes[2] == 1
                                    || Skill.chooseSkillResult(skill.getLevel() / 10000, GameScreen.currentObject) != 5) {
                                return;
                            }
                            activateEffect(266);
                            return;
                        }
                        continue;
                    }
                    // The repair prompt answers only while bytes[5] is 1, which onTick sets when
                    // base HP drops below half. The price is column 3 of the stage row in table
                    // 144, and the text is string 8, then the price, then string 9 when gold is
                    // short or string 10 when it is enough.
                    if (index == 7 && GameScreen.saveData.bytes[5] == 1) {
                        if (GameScreen.saveData.bytes[5] == 1) {
                            UpgradeScreen dialog = new UpgradeScreen(27);
                            short[] row = GameDataLoader.getFirstEntry(144).shortRows[GameScreen.saveData.bytes[2]];
                            StringBuffer sb = new StringBuffer();
                            sb.append(GameDataLoader.getString(8));
                            sb.append(row[3]);
                            boolean affordable;
                            if (row[3] > GameScreen.saveData.ints[4]) {
                                sb.append(GameDataLoader.getString(9));
                                affordable = false;
                            } else {
                                sb.append(GameDataLoader.getString(10));
                                affordable = true;
                            }
                            dialog.setupWithText(sb.toString());
                            if (!affordable) {
                                dialog.slots[0][7] = 1023;
                            }
                            uiManager.addWidget(dialog);
                            return;
                        }
                    } else {
                        if (index == 8) {
                            // hintTimer is set only when it is 0, so taps during the 10 paints do
                            // not restart it.
                            if (hintTimer == 0) {
                                hintTimer = 10;
                            }
                            return;
                        }
                        if (index != 9) {
                            if (index == 10) {
                                System.out.println("立即复活");
                                // Revive opens dialog 16 only while REVIVE_TIMER is above 1 tick,
                                // and it goes to hud.addIncoming rather than uiManager.
                                if (GameScreen.currentObject != null
                                        && ByteUtil.getShort(GameScreen.currentObject.attrs, (int) Unit.REVIVE_TIMER) > 1) {
                                    currentScreen.playSound(109);
                                    UpgradeScreen dialog = new UpgradeScreen(16);
                                    dialog.setupWithText(new StringBuffer().append(GameDataLoader.getString(59)).toString());
                                    dialog.slots[0][7] = 1038;
                                    currentScreen.hud.addIncoming(dialog);
                                    return;
                                }
                            } else if (index == 11) {
                                // Boxes 11 and 12 send commands 1045 and 1044 to the HUD's command
                                // handler. Unlike the other boxes, they let the tap go on to be
                                // stored for a hero move.
                                currentScreen.playSound(109);
                                currentScreen.hud.commandHandler.handleCommand(1045, null);
                            } else if (index == 12) {
                                currentScreen.playSound(109);
                                currentScreen.hud.commandHandler.handleCommand(1044, null);
                            }
                        }
                    }
                }
            }
        }
        // The tap is kept for onPointerUp only in phase 2 with the hero on the field (state[6] == 0).
        if (GameScreen.saveData.bytes[0] == 2
                && ByteUtil.getByte(GameScreen.saveData.bytes, 6) == 0) {
            lastTouchTime = System.currentTimeMillis();
            lastTouchX = x;
            lastTouchY = y;
        }
    }

    /**
     * Handles a unit's death. Enemy troops (ROLE 0 or below) are dropped from stats[26] and from
     * their lane list, and from bossSpawnCount if they are bosses. A ROLE 1 unit is a base: the
     * enemy one starts phase 5 and the own one phase 6, both after resultDelay of 2 s in ticks (40
     * at frameRate 50). Other own units lower stats[27], except the hero, which is not counted
     * there and starts REVIVE_TIMER instead.
     */
    @Override
    public final void onUnitDeath(Unit unit) {
        if (unit.getGroup() == 2) {
            if (ByteUtil.getByte(unit.flags, Unit.ROLE) <= 0) {
                GameScreen.saveData.shorts[26]--;
                byte lane = ByteUtil.getByte(unit.flags, Unit.LANE);
                // Locked because paintScreen reads each lane list inside a synchronized block on
                // it.
                synchronized (generalsByType[lane]) {
                    generalsByType[lane].removeElement(unit);
                }
                if (ByteUtil.getByte(unit.flags, Unit.IS_BOSS) == 1) {
                    bossSpawnCount--;
                }
            } else if (ByteUtil.getByte(unit.flags, Unit.ROLE) == 1) {
                resultDelay = 2000 / GameManager.frameRate;
                GameScreen.saveData.bytes[0] = (byte) 5;
                ByteUtil.setFlag(unit.flags, Unit.DYING, true);
            }
        } else {
            if (ByteUtil.getByte(unit.flags, Unit.ROLE) == 1) {
                resultDelay = 2000 / GameManager.frameRate;
                GameScreen.saveData.bytes[0] = (byte) 6;
                unit.setAction((byte) 9);
                ByteUtil.setFlag(unit.flags, Unit.DYING, true);
            } else {
                if (unit != GameScreen.currentObject) {
                    GameScreen.saveData.shorts[27]--;
                }
                byte lane = ByteUtil.getByte(unit.flags, Unit.LANE);
                if (GameScreen.saveData.bytes[2] == 1) {
                    ScriptEventQueue.tryStartTask(16);
                }
                synchronized (generalsByType[lane]) {
                    generalsByType[lane].removeElement(unit);
                }
            }
            if (unit == GameScreen.currentObject) {
                // retryCount rises on each hero death and later costs 20 points per death in the
                // result score.
                retryCount++;
                short reviveTime = ByteUtil.getShort(GameScreen.currentObject.attrs, (int) Unit.REVIVE_TIME);
                System.out.println("等待复活时间 -  " + reviveTime * 1000 / GameManager.frameRate);
                // REVIVE_TIME is in seconds and REVIVE_TIMER in ticks: 5 s at frameRate 50 gives
                // 100 ticks, which paintScreen converts back to 5 for the label.
                ByteUtil.setShort(GameScreen.currentObject.attrs, Unit.REVIVE_TIMER,
                        (short) (reviveTime * 1000 / GameManager.frameRate));
                ByteUtil.setFlag(unit.flags, Unit.DYING, false);
            } else if (ByteUtil.getByte(unit.flags, Unit.ROLE) != 1) {
                ByteUtil.setFlag(unit.flags, Unit.DYING, false);
            }
        }
    }

    /**
     * Given skillSprite, writes 1 into stateBytes[4] and statShorts[0] and switches flip mode 0 to
     * 1. Given an overlay warning, removes it from overlaySprites, so each warning is drawn until
     * this call and then dropped.
     */
    @Override
    public final void onSpriteAction(Actor actor) {
        if (actor == skillSprite) {
            ByteUtil.setByte(actor.stateBytes, 4, (byte) 1);
            ByteUtil.setShort(actor.statShorts, 0, (short) 1);
            if (skillSprite.getFlipMode() == 0) {
                skillSprite.setFlipMode((byte) 1);
            }
        } else if (overlaySprites.indexOf(actor) != -1) {
            overlaySprites.removeElement(actor);
        }
    }

    @Override
    public final void setUiManager(ScreenManager screenManager) {
        uiManager = screenManager;
    }

    /**
     * Draws the battle HUD over the map each frame: both base bars, the time left, gold, the hint
     * button, troop cards with cost and cooldown, the hero panel, and the minimap with unit icons
     * and camera window. It also draws the revive countdown, active effects, and in phases 1 and 4
     * the countdown or result banner. It counts hintTimer down too, so the hint lasts 10 paints
     * rather than 10 ticks.
     */
    @Override
    public final void paintScreen(Graphics graphics) {
        // hitBoxes is built on the first paint only, and it needs centerSprite and statusSprite
        // from resetProgress. Each row is {x, y, width, height}. Rows 0 to 3 are troop cards, 4 to 6
        // skill buttons, 7 the repair prompt, 8 the hint, 9 status, 10 revive, and 11 and 12 extra
        // buttons set only for stateFlag 2 or 4. Positions use the screen size at that moment and
        // are not rebuilt later.
        if (hitBoxes == null) {
            hitBoxes = new int[14][4];
            short[] slotFrame = GameDataLoader.getUiShort(4);
            int offsetX = 100;
            if (!GameCore.cacheEnabled) {
                offsetX = 0;
            }
            // Card boxes start at x 143 and step by the card frame width less 4 with cacheEnabled;
            // without it they start at x 10 and step by the full width. Box sizes are fixed.
            for (int i = 0; i < 4; i++) {
                if (GameCore.cacheEnabled) {
                    hitBoxes[i][0] = offsetX + 43 + (slotFrame[2] - 4) * i;
                    hitBoxes[i][1] = GameManager.heightCopy - slotFrame[3] + 12;
                    hitBoxes[i][2] = 56;
                    hitBoxes[i][3] = 74;
                } else {
                    hitBoxes[i][0] = offsetX + 10 + slotFrame[2] * i;
                    hitBoxes[i][1] = GameManager.heightCopy - slotFrame[3] - 12;
                    hitBoxes[i][2] = 34;
                    hitBoxes[i][3] = 61;
                }
            }
            short[] panelFrame = GameDataLoader.getUiShort(83);
            short[] skillFrame = GameDataLoader.getUiShort(84);
            int panelX = GameManager.widthCopy - panelFrame[2];
            // Skill boxes start 73 pixels into the panel and are 93 apart with cacheEnabled, 40
            // and 58 without, and take their size from frame 84.
            for (int i = 0; i < 3; i++) {
                if (GameCore.cacheEnabled) {
                    hitBoxes[i + 4][0] = panelX + 73 + i * 93;
                    hitBoxes[i + 4][1] = GameManager.heightCopy - panelFrame[3] - 30;
                    hitBoxes[i + 4][2] = skillFrame[2];
                    hitBoxes[i + 4][3] = skillFrame[3];
                } else {
                    hitBoxes[i + 4][0] = panelX + 40 + i * 58;
                    hitBoxes[i + 4][1] = GameManager.heightCopy - panelFrame[3] - 20;
                    hitBoxes[i + 4][2] = skillFrame[2];
                    hitBoxes[i + 4][3] = skillFrame[3];
                }
            }
            // Box 7 is centerSprite's size, centred horizontally and ending at the screen's
            // vertical middle.
            hitBoxes[7][0] = (GameManager.widthCopy - centerSprite.getWidth()) / 2;
            hitBoxes[7][1] = GameManager.heightCopy / 2 - centerSprite.getHeight();
            hitBoxes[7][2] = centerSprite.getWidth();
            hitBoxes[7][3] = centerSprite.getHeight();
            short[] hintFrame = GameDataLoader.getUiShort(164);
            if (GameCore.cacheEnabled) {
                hitBoxes[8][0] = 10;
                hitBoxes[8][1] = GameManager.heightCopy - hintFrame[3] + 16;
            } else {
                hitBoxes[8][0] = GameManager.widthCopy - hintFrame[2] - 4;
                hitBoxes[8][1] = 40;
            }
            hitBoxes[8][2] = hintFrame[2];
            hitBoxes[8][3] = hintFrame[3];
            hitBoxes[9][0] = GameManager.widthCopy - 140;
            hitBoxes[9][1] = 10;
            hitBoxes[9][2] = statusSprite.getWidth();
            hitBoxes[9][3] = statusSprite.getHeight();
            short[] reviveButton = GameDataLoader.getUiShort(167);
            short[] minimapFrame = GameDataLoader.getUiShort(113);
            // The revive button is centred horizontally below the minimap: the minimap height plus
            // 40 (44 with cacheEnabled), then the label height plus 4.
            hitBoxes[10][0] = (GameManager.widthCopy - reviveButton[2]) / 2;
            if (GameCore.cacheEnabled) {
                hitBoxes[10][1] = minimapFrame[3] + 40 + 4;
            } else {
                hitBoxes[10][1] = minimapFrame[3] + 40;
            }
            short[] reviveLabel = GameDataLoader.getUiShort(166);
            hitBoxes[10][1] = reviveLabel[3] + 4 + hitBoxes[10][1];
            hitBoxes[10][2] = reviveButton[2];
            hitBoxes[10][3] = reviveButton[3];
            // Rows 11 and 12 are set only for stateFlag 2 or 4, and rows left unset stay all zero.
            if (GameCore.stateFlag == 2) {
                short[] buttonFrame = GameDataLoader.getUiShort(195);
                hitBoxes[11][0] = 0;
                hitBoxes[11][1] = 84;
                hitBoxes[11][2] = buttonFrame[2];
                hitBoxes[11][3] = buttonFrame[3];
            } else if (GameCore.stateFlag == 4) {
                short[] buttonFrame = GameDataLoader.getUiShort(195);
                hitBoxes[12][0] = GameManager.screenWidth - buttonFrame[2];
                hitBoxes[12][1] = -160;
                hitBoxes[12][2] = buttonFrame[2];
                hitBoxes[12][3] = buttonFrame[3];
                short[] secondButton = GameDataLoader.getUiShort(196);
                hitBoxes[11][0] = 0;
                hitBoxes[11][1] = -160;
                hitBoxes[11][2] = secondButton[2];
                hitBoxes[11][3] = secondButton[3];
            }
        }

        // UI frame 0 is drawn across the full width at the top, behind the base bars.
        drawProgressBar(graphics, 0, 0, GameManager.widthCopy, 100, 0);
        short[] goldIcon = GameDataLoader.getUiShort(15);
        // With cacheEnabled, the gold counter sits above the bottom edge by 8 pixels, the icon
        // height and 50 more; without it, it is fixed at y 40. The number is drawn 4 pixels right
        // of the icon and 7 pixels lower, and only when ByteUtil.showCounters() is true.
        int goldY = GameManager.heightCopy - 8 - goldIcon[3] - 50;
        if (!GameCore.cacheEnabled) {
            goldY = 40;
        }
        short[] goldFrame = GameDataLoader.getUiShort(15);
        GameDataLoader.getUiShort(6);
        SpriteDraw.digitCount(GameScreen.saveData.ints[4]);
        SpriteDraw.drawTile(graphics, 15, 4, goldY);
        if (ByteUtil.showCounters()) {
            int gold = GameScreen.saveData.ints[4];
            int goldX = goldFrame[2] + 4;
            goldY += 7;
            SpriteDraw.drawSpriteNumber(graphics, gold, 6, goldX, goldY);
        }

        // Both base bars share one width, from the icon's right edge plus 12 to 100 pixels short
        // of the screen centre. With widthCopy 800 and an icon 40 wide, barX is 52 and barWidth is
        // 400 - 100 - 52 = 248; the enemy bar mirrors it from x 500.
        int barX = GameDataLoader.getUiShort(1)[2] + 4 + 8; // 血条x
        int barWidth = GameManager.widthCopy / 2 - 100 - barX; // 血条宽度
        SpriteDraw.drawTile(graphics, 1, 4, 8);
        // Frame 3 at 100 percent is the bar's frame, and the HP fill in frame 2 is drawn inset
        // inside it, by 4 pixels with cacheEnabled and by 2 without.
        drawSegmentedBar(graphics, barX, 8, barWidth, 100, 3, 10, true);
        int mainHp = ByteUtil.getInt(mainBase.stats, Unit.HP);
        int mainMaxHp = ByteUtil.getInt(mainBase.stats, Unit.MAX_HP);
        if (GameCore.cacheEnabled) {
            drawSegmentedBar(graphics, barX + 4, 12, barWidth - 8, mainHp * 100 / mainMaxHp, 2, 2, true);
        } else {
            drawSegmentedBar(graphics, barX + 2, 10, barWidth - 6, mainHp * 100 / mainMaxHp, 2, 2, true);
        }

        short[] sideIcon = GameDataLoader.getUiShort(136);
        SpriteDraw.drawTile(graphics, 136, GameManager.widthCopy - 4 - sideIcon[2], 8);
        drawSegmentedBar(graphics, GameManager.widthCopy / 2 + 100, 8, barWidth, 100, 3, 10, true);
        int sideHp = ByteUtil.getInt(sideBase.stats, Unit.HP);
        int sideMaxHp = ByteUtil.getInt(sideBase.stats, Unit.MAX_HP);
        if (GameCore.cacheEnabled) {
            int sideBarX = GameManager.widthCopy / 2 + 100 + 4;
            barWidth -= 8;
            // With alignLeft false, the enemy fill stays anchored at the bar's right end and
            // shrinks toward it, while the own bar shrinks toward its left end.
            drawSegmentedBar(graphics, sideBarX, 12, barWidth, sideHp * 100 / sideMaxHp, 2, 2, false);
        } else {
            int sideBarX = GameManager.widthCopy / 2 + 100 + 2;
            barWidth -= 6;
            drawSegmentedBar(graphics, sideBarX, 10, barWidth, sideHp * 100 / sideMaxHp, 2, 2, false);
        }

        // 剩余时间
        if (GameCore.cacheEnabled) {
            // ints[6] is the time left in milliseconds, set in setActive and lowered by frameRate
            // each fighting tick.
            drawTimer(graphics, GameScreen.saveData.ints[6], GameManager.widthCopy / 2 - 60);
        } else {
            drawTimer(graphics, GameScreen.saveData.ints[6], GameManager.widthCopy / 2 - 50);
        }

        GameDataLoader.getUiShort(14);
        // While hintTimer runs, the hint button is drawn in its pressed mode; when the count
        // reaches 0, command 1001 goes to uiManager.
        if (hintTimer > 0) {
            SpriteDraw.drawSpriteMode(graphics, 164, hitBoxes[8][0], hitBoxes[8][1], 1);
            hintTimer--;
            if (hintTimer == 0) {
                uiManager.commandHandler.handleCommand(1001, null);
            }
        } else {
            SpriteDraw.drawTile(graphics, 164, hitBoxes[8][0], hitBoxes[8][1]);
        }

        // 底部出兵单位栏
        short[] slotFrame = GameDataLoader.getUiShort(4);
        // The four card frames sit along the bottom edge, from x 100 with cacheEnabled and from x
        // 0, 15 pixels higher, without it.
        for (int i = 0; i < 4; i++) {
            if (GameCore.cacheEnabled) {
                SpriteDraw.drawTile(graphics, 4, (slotFrame[2] - 4) * i + 100, GameManager.heightCopy - slotFrame[3]);
            } else {
                SpriteDraw.drawTile(graphics, 4, slotFrame[2] * i, GameManager.heightCopy - slotFrame[3] - 15);
            }
        }

        // The extra buttons appear only for stateFlag 2 or 4, matching hitBoxes rows 11 and 12.
        if (GameCore.stateFlag == 2) {
            SpriteDraw.drawTile(graphics, 195, hitBoxes[11][0], hitBoxes[11][1]);
        } else if (GameCore.stateFlag == 4) {
            SpriteDraw.drawTile(graphics, 195, hitBoxes[11][0], hitBoxes[11][1]);
            SpriteDraw.drawTile(graphics, 196, hitBoxes[12][0], hitBoxes[12][1]);
        }

        short[] panelFrame = GameDataLoader.getUiShort(83);
        int panelX = GameManager.widthCopy - panelFrame[2];
        int panelY = GameManager.heightCopy - panelFrame[3];
        SpriteDraw.drawTile(graphics, 83, panelX, panelY);
        // The hero portrait frame is 162 while the hero is dead and 161 otherwise.
        if (GameCore.cacheEnabled) {
            if (ByteUtil.getByte(GameScreen.currentObject.flags, Unit.DEAD) != 0) {
                SpriteDraw.drawTile(graphics, 162, panelX - 20, panelY + 4);
            } else {
                SpriteDraw.drawTile(graphics, 161, panelX - 20, panelY + 4);
            }
        } else if (ByteUtil.getByte(GameScreen.currentObject.flags, Unit.DEAD) != 0) {
            SpriteDraw.drawTile(graphics, 162, panelX - 12, panelY + 1);
        } else {
            SpriteDraw.drawTile(graphics, 161, panelX - 12, panelY);
        }
        // The three skill buttons map to list positions 0 to 2 directly. A skill whose flag bit 1
        // is set, or a missing skill, shows the empty frame 84; on stage 1 with stateFlag 3
        // nothing is drawn for an existing skill. The cooldown overlay height is stateInts[0] over
        // stateInts[1] of the frame: 3000 of 6000 on a 40-pixel frame draws 20 pixels.
        for (int i = 0; i < 3; i++) {
            if (i < GameScreen.currentObject.skillList.size()) {
                if (GameCore.stateFlag == 3 && GameScreen.saveData.bytes[2] == 1) {
                    continue;
                }
                Skill skill = (Skill) GameScreen.currentObject.skillList.elementAt(i);
                if (!ByteUtil.getFlag(skill.stateBytes, 1)) {
                    SpriteDraw.drawTile(graphics, i + 11, hitBoxes[i + 4][0], hitBoxes[i + 4][1]);
                    if (skill.stateInts[0] > 0) {
                        short[] cooldownFrame = GameDataLoader.getUiShort(165);
                        Bitmap image = GameDataLoader.loadImage(panelFrame[4], graphics);
                        int cooldownHeight = skill.stateInts[0] * cooldownFrame[3] / skill.stateInts[1];
                        if (GameCore.cacheEnabled) {
                            SpriteDraw.drawImageRegion(graphics, image, hitBoxes[i + 4][0] + 15, hitBoxes[i + 4][1] + 14,
                                    cooldownFrame[0], cooldownFrame[1], cooldownFrame[2], cooldownHeight);
                            continue;
                        }
                        SpriteDraw.drawImageRegion(graphics, image, hitBoxes[i + 4][0] + 8, hitBoxes[i + 4][1] + 8,
                                cooldownFrame[0], cooldownFrame[1], cooldownFrame[2], cooldownHeight);
                    }
                    continue;
                }
            }
            SpriteDraw.drawTile(graphics, 84, hitBoxes[i + 4][0], hitBoxes[i + 4][1]);
        }

        // 花木兰血条与等级
        int heroHp = ByteUtil.getInt(GameScreen.currentObject.stats, Unit.HP);
        int heroMaxHp = ByteUtil.getInt(GameScreen.currentObject.stats, Unit.MAX_HP);
        // Skipped while max HP is 0, which also keeps the division safe from zero. A level above 9
        // moves the level badge 15 pixels left.
        if (heroMaxHp != 0) {
            int heroPercent = heroHp * 100 / heroMaxHp;
            if (GameCore.cacheEnabled) {
                drawProgressBar(graphics, panelX + 61, panelY + 51, 300, heroPercent, 95);
            } else {
                drawProgressBar(graphics, panelX + 42, panelY + 32, 168, heroPercent, 95);
            }
            short[] levelIcon = GameDataLoader.getUiShort(69);
            int levelY = panelFrame[3] + panelY - levelIcon[3];
            short level = ByteUtil.getShort(GameScreen.currentObject.attrs, (int) Unit.LEVEL);
            if (level > 9) {
                panelX -= 15;
            }
            SpriteDraw.drawTile(graphics, 69, panelX, levelY);
            if (GameCore.cacheEnabled) {
                SpriteDraw.drawSpriteNumber(graphics, level, 70, panelX + levelIcon[2], levelY + 2);
            } else {
                SpriteDraw.drawSpriteNumber(graphics, level, 70, panelX + levelIcon[2], levelY);
            }
        }

        // 其它四员武将选卡框
        for (int i = 0; i < generals.length - 1; i++) {
            // Only cards 0 to 3 are drawn, since generals[4] is the hero template. An empty slot
            // shows frame 82, plus the cost background without cacheEnabled.
            if (generals[i] != null) {
                short[] iconFrame = GameDataLoader.getUiShort(i + 19);
                if (GameCore.cacheEnabled) {
                    SpriteDraw.drawTile(graphics, i + 19, hitBoxes[i][0] + hitBoxes[i][2] - iconFrame[2],
                            hitBoxes[i][1] + hitBoxes[i][3] - iconFrame[3] - 4);
                } else {
                    SpriteDraw.drawTile(graphics, i + 19, hitBoxes[i][0] + hitBoxes[i][2] - iconFrame[2],
                            hitBoxes[i][1] + hitBoxes[i][3] - iconFrame[3] - 12);
                }
                // CD 计时条
                if (GameScreen.saveData.shorts[i * 2 + 0] > 0) {
                    short[] cooldownFrame = GameDataLoader.getUiShort(112);
                    // Overlay height is the frame height times the remaining ticks over the full
                    // length: 25 of 100 ticks on a 60-pixel frame draws 15 pixels. The remaining
                    // value is -1 before a first spawn, so no overlay shows then.
                    int cooldownHeight = cooldownFrame[3] * GameScreen.saveData.shorts[i * 2 + 0]
                            / GameScreen.saveData.shorts[i * 2 + 1];
                    if (GameCore.cacheEnabled) {
                        SpriteDraw.drawImageRegion(graphics, GameDataLoader.loadImage(cooldownFrame[4], graphics),
                                hitBoxes[i][0] + hitBoxes[i][2] - cooldownFrame[2] + 2,
                                hitBoxes[i][1] + hitBoxes[i][3] - cooldownFrame[3] - 6,
                                cooldownFrame[0], cooldownFrame[1], cooldownFrame[2], cooldownHeight);
                    } else {
                        SpriteDraw.drawImageRegion(graphics, GameDataLoader.loadImage(cooldownFrame[4], graphics),
                                hitBoxes[i][0] + hitBoxes[i][2] - cooldownFrame[2] + 4,
                                hitBoxes[i][1] + hitBoxes[i][3] - cooldownFrame[3] - 12,
                                cooldownFrame[0], cooldownFrame[1], cooldownFrame[2], cooldownHeight);
                    }
                }
                if (cooldownTimer > 0 && skillSprite != null) {
                    skillSprite.renderAt(graphics, hitBoxes[i][0] + hitBoxes[i][2] / 2,
                            hitBoxes[i][1] + hitBoxes[i][3] / 2 + skillSprite.getHeight() / 2 + 8, (byte) 0);
                }
                // 出场消耗背景
                short[] costFrame = GameDataLoader.getUiShort(186);
                // The cost tag shows getGeneralStat, the same value a tap charges.
                if (GameCore.cacheEnabled) {
                    int costX = hitBoxes[i][0] - 38;
                    int costY = hitBoxes[i][1] + hitBoxes[i][3] - costFrame[3] + 24;
                    SpriteDraw.drawTile(graphics, 186, costX, costY);
                    SpriteDraw.drawTile(graphics, 86, costX + 6, costY + 10);
                    SpriteDraw.drawSpriteNumber(graphics, getGeneralStat(generals[i], i), 87, costX + 6 + 21, costY + 10);
                } else {
                    int costX = hitBoxes[i][0] - 10;
                    int costY = hitBoxes[i][1] + hitBoxes[i][3] - costFrame[3] + 14;
                    SpriteDraw.drawTile(graphics, 186, costX, costY);
                    SpriteDraw.drawTile(graphics, 86, costX + 6, costY + 8);
                    SpriteDraw.drawSpriteNumber(graphics, getGeneralStat(generals[i], i), 87, costX + 6 + 11, costY + 10);
                }
            } else {
                short[] emptyFrame = GameDataLoader.getUiShort(82);
                SpriteDraw.drawTile(graphics, 82, hitBoxes[i][0] + (hitBoxes[i][2] - emptyFrame[2]) / 2,
                        hitBoxes[i][1] + (hitBoxes[i][3] - emptyFrame[3]) / 2);
                if (!GameCore.cacheEnabled) {
                    SpriteDraw.drawTile(graphics, 186, hitBoxes[i][0] - 10,
                            hitBoxes[i][1] + hitBoxes[i][3] - emptyFrame[3] + 14);
                }
            }
        }

        // 战区地图
        short[] unionMapData = GameDataLoader.getUiShort(113);
        // The minimap frame is centred at the top, at y 40 with cacheEnabled and 30 without, and
        // map id 1, 2 or 3 picks its tile.
        int mapX = (GameManager.widthCopy - unionMapData[2]) / 2;
        int mapY;
        if (!GameCore.cacheEnabled) {
            mapY = 30;
        } else {
            mapY = 40;
        }
        if (GameScreen.currentLevel.currentMapId == 1) {
            SpriteDraw.drawTile(graphics, 114, mapX, mapY);
        } else if (GameScreen.currentLevel.currentMapId == 2) {
            SpriteDraw.drawTile(graphics, 115, mapX, mapY);
        } else if (GameScreen.currentLevel.currentMapId == 3) {
            SpriteDraw.drawTile(graphics, 113, mapX, mapY);
        }
        // Unit icons are placed by scaling the world x into the map less a 10-pixel border on each
        // side: centerX 1200 on a 2400-pixel level and a 220-wide map gives 1200 * 200 / 2400 =
        // 100, so x is mapX + 110. Lane 0 sits 10 pixels higher than the base line and lane 4 sits
        // 2 pixels higher.
        for (int lane = 0; lane < 5; lane++) {
            synchronized (generalsByType[lane]) {
                for (int i = 0; i < generalsByType[lane].size(); i++) {
                    Unit unit = (Unit) generalsByType[lane].elementAt(i);
                    short icon = ByteUtil.getShort(unit.attrs, (int) Unit.MAP_ICON);
                    if (icon != -1) {
                        short[] iconFrame = GameDataLoader.getUiShort(icon);
                        if (GameCore.cacheEnabled) {
                            SpriteDraw.drawTile(graphics, icon,
                                    unit.getCenterX() * (unionMapData[2] - 20) / GameScreen.currentLevel.pixelWidth + (mapX + 10),
                                    mapY + 51 - iconFrame[3] - (5 - lane) * 2);
                        } else {
                            SpriteDraw.drawTile(graphics, icon,
                                    unit.getCenterX() * (unionMapData[2] - 20) / GameScreen.currentLevel.pixelWidth + (mapX + 10),
                                    mapY + 36 - iconFrame[3] - (5 - lane) * 2);
                        }
                    }
                }
            }
        }
        // The hero icon shows only while the hero is alive and on the field (bytes[6] is 0), 6
        // pixels above the base line.
        if (ByteUtil.getByte(GameScreen.currentObject.flags, Unit.DEAD) == 0
                && ByteUtil.getByte(GameScreen.saveData.bytes, 6) == 0) {
            short icon = ByteUtil.getShort(GameScreen.currentObject.attrs, (int) Unit.MAP_ICON);
            if (icon != -1) {
                short[] iconFrame = GameDataLoader.getUiShort(icon);
                if (GameCore.cacheEnabled) {
                    SpriteDraw.drawTile(graphics, icon, mapX + 10
                                    + GameScreen.currentObject.getCenterX() * (unionMapData[2] - 20) / GameScreen.currentLevel.pixelWidth,
                            mapY + 51 - iconFrame[3] - 6);
                } else {
                    SpriteDraw.drawTile(graphics, icon, mapX + 10
                                    + GameScreen.currentObject.getCenterX() * (unionMapData[2] - 20) / GameScreen.currentLevel.pixelWidth,
                            mapY + 36 - iconFrame[3] - 6);
                }
            }
        }
        // The strips outside the camera window are filled. With a 220-wide map, screenWidth 800
        // and pixelWidth 2400, the window is 73 wide; cameraX 600 starts it at 55, leaving strips
        // 55 and 89 wide.
        int viewSize = unionMapData[2] * GameManager.screenWidth / GameScreen.currentLevel.pixelWidth;
        int viewStart = MapView.getCameraX() * unionMapData[2] / GameScreen.currentLevel.pixelWidth;
        SpriteDraw.fillRect(graphics, mapX + 2, mapY + 2, viewStart, unionMapData[3] - 4, 0, 120);
        SpriteDraw.fillRect(graphics, mapX + viewSize + viewStart, mapY + 2,
                unionMapData[2] - (viewStart + viewSize) - 3, unionMapData[3] - 4, 0, 120);

        // 花木兰复活等待
        if (GameScreen.currentObject != null) {
            // REVIVE_TIMER ticks back to seconds: 100 ticks at frameRate 50 show 5. The label
            // moves 11 pixels left per digit, for one, two or three digits.
            int reviveSeconds = ByteUtil.getShort(GameScreen.currentObject.attrs, (int) Unit.REVIVE_TIMER)
                    * GameManager.frameRate / 1000;
            if (reviveSeconds > 0) {
                int labelY = unionMapData[3] + 4 + mapY;
                short[] labelFrame = GameDataLoader.getUiShort(166);
                if (reviveSeconds > 99) {
                    SpriteDraw.drawTile(graphics, 166, (GameManager.widthCopy - labelFrame[2]) / 2 - 33, labelY);
                    int labelX = (GameManager.widthCopy - labelFrame[2]) / 2 - 33;
                    SpriteDraw.drawSpriteNumber(graphics, reviveSeconds, 138, labelFrame[2] + labelX, labelY);
                } else if (reviveSeconds > 9) {
                    SpriteDraw.drawTile(graphics, 166, (GameManager.widthCopy - labelFrame[2]) / 2 - 22, labelY);
                    int labelX = (GameManager.widthCopy - labelFrame[2]) / 2 - 22;
                    SpriteDraw.drawSpriteNumber(graphics, reviveSeconds, 138, labelFrame[2] + labelX, labelY);
                } else {
                    SpriteDraw.drawTile(graphics, 166, (GameManager.widthCopy - labelFrame[2]) / 2 - 11, labelY);
                    int labelX = (GameManager.widthCopy - labelFrame[2]) / 2 - 11;
                    SpriteDraw.drawSpriteNumber(graphics, reviveSeconds, 138, labelFrame[2] + labelX, labelY);
                }
                SpriteDraw.drawTile(graphics, 167, hitBoxes[10][0], hitBoxes[10][1]);
            }
        }

        // Effects and overlays are drawn only while their flag bit 4 is set.
        for (int j2 = 0; j2 < activeEffects.size(); j2++) {
            Actor actor = (Actor) activeEffects.elementAt(j2);
            if (ByteUtil.getFlag(actor.stateBytes, 4)) {
                actor.render(graphics);
            }
        }
        for (int j2 = 0; j2 < overlaySprites.size(); j2++) {
            Actor actor = (Actor) overlaySprites.elementAt(j2);
            if (ByteUtil.getFlag(actor.stateBytes, 4)) {
                actor.render(graphics);
            }
        }
        // Locked on the same vector that onTick locks while it removes finished particles.
        synchronized (particles) {
            for (int j2 = 0; j2 < particles.size(); j2++) {
                ((BattleEffectView) particles.elementAt(j2)).draw(graphics);
            }
        }

        if (GameScreen.saveData.bytes[0] != 0) {
            if (GameScreen.saveData.bytes[0] == 1) {
                if (GameScreen.saveData.ints[3] > 0) {
                    // 开场倒计时
                    int countdownFrame = GameScreen.saveData.ints[3] / 1000 + 32;
                    // While ints[3] is positive, its whole seconds pick the frame: 2500 ms gives
                    // 2, so frame 34.
                    if (countdownFrame != lastWarningTime) {
                        currentScreen.playSound(109);
                        lastWarningTime = countdownFrame;
                    }
                    short[] frame = GameDataLoader.getUiShort(countdownFrame);
                    SpriteDraw.drawTile(graphics, countdownFrame, (GameManager.widthCopy - frame[2]) / 2,
                            (GameManager.heightCopy - frame[3]) / 2);
                }
            } else if (GameScreen.saveData.bytes[0] == 4) {
                // Outcomes 0 and 1 use frame 93, and 2 and 3 use frame 94.
                int resultFrame = 94;
                if (GameScreen.saveData.bytes[7] == 0) {
                    resultFrame = 93;
                } else if (GameScreen.saveData.bytes[7] == 1) {
                    resultFrame = 93;
                }
                short[] frame = GameDataLoader.getUiShort(resultFrame);
                int centerY = (GameManager.heightCopy - frame[3]) / 2;
                // ints[3] starts at 3000 in phase 4. For the first 1000 ms the banner slides down
                // from just above the screen, then it rests at centerY. With centerY 200 and a
                // frame 80 high, the step is 28: at 2500 ms the offset is 140 and y is 60, and at
                // 2000 ms y reaches 200.
                if (GameScreen.saveData.ints[3] < 2000) {
                    SpriteDraw.drawTile(graphics, resultFrame, (GameManager.widthCopy - frame[2]) / 2, centerY);
                } else {
                    // 从屏幕上方滑入
                    int offset = (centerY + frame[3]) * 100 / 1000 * (3000 - GameScreen.saveData.ints[3]) / 100;
                    SpriteDraw.drawTile(graphics, resultFrame, (GameManager.widthCopy - frame[2]) / 2, -frame[3] + offset);
                }
            }
        }
    }

    /**
     * Handles short[] messages whose entry 2 is 79, chosen by entry 3; anything else is ignored. 1
     * and 4 push a ProgressScene, 2 stores a timed bonus, 3 brings the hero onto the field and 5
     * may spawn a boss.
     */
    @Override
    public final void onData(Object obj) {
        if (obj instanceof short[]) {
            short[] sArr = (short[]) obj;
            if (sArr[2] == 79) {
                if (sArr[3] == 1) {
                    ProgressScene progressScene = new ProgressScene();
                    // Message 1 covers hitBoxes rows sArr[4] up to sArr[5] - 1, so it needs the
                    // first paint to have run. Each row gets sprite 215 centred 20 pixels above
                    // its box, plus the box itself as a rectangle; 4 and 7 cover the three skill
                    // buttons.
                    int[][] temp = new int[sArr[5] - sArr[4]][3];
                    for (int i = 0; i < temp.length; i++) {
                        temp[i][0] = 215;
                        temp[i][1] = hitBoxes[sArr[4] + i][0] + hitBoxes[sArr[4] + i][2] / 2;
                        temp[i][2] = hitBoxes[sArr[4] + i][1] - 20;
                    }
                    int[][] temp2 = new int[sArr[5] - sArr[4]][4];
                    for (int i = 0; i < temp.length; i++) {
                        temp2[i][0] = hitBoxes[sArr[4] + i][0];
                        temp2[i][1] = hitBoxes[sArr[4] + i][1];
                        temp2[i][2] = hitBoxes[sArr[4] + i][2];
                        temp2[i][3] = hitBoxes[sArr[4] + i][3];
                    }
                    progressScene.setup(temp, temp2);
                    uiManager.push(progressScene);
                    return;
                }
                if (sArr[3] == 2) {
                    // Message 2 keeps everything from entry 4 on: {.., .., 79, 2, 40, 1} stores
                    // {40, 1}, a LoadingScreen after 40 fighting ticks.
                    short[] sArr2 = new short[sArr.length - 4];
                    System.arraycopy(sArr, 4, sArr2, 0, sArr2.length);
                    timedBonuses.addElement(sArr2);
                } else if (sArr[3] == 3) {
                    // Message 3 clears the hero-absent flag in bytes[6] and adds the hero to the
                    // level objects unless it is already there.
                    ByteUtil.setByte(GameScreen.saveData.bytes, 6, (byte) 0);
                    if (GameScreen.currentLevel.objects.indexOf(GameScreen.currentObject) == -1) {
                        GameScreen.currentLevel.objects.addElement(GameScreen.currentObject);
                    }
                } else {
                    if (sArr[3] == 4) {
                        // Message 4 pushes a ProgressScene with no sprites and one rectangle
                        // covering the whole screen.
                        ProgressScene progressScene2 = new ProgressScene();
                        int[][] temp = new int[1][4];
                        for (int i3 = 0; i3 <= 0; i3++) {
                            temp[0][0] = 0;
                            temp[0][1] = 0;
                            temp[0][2] = GameManager.widthCopy;
                            temp[0][3] = GameManager.heightCopy;
                        }
                        progressScene2.setup(null, temp);
                        uiManager.push(progressScene2);
                        return;
                    }
                    if (sArr[3] == 5) {
                        System.out.println("产生BOSS");
                        short[] bossRow = GameDataLoader.getFirstEntry(145).shortRows[GameScreen.saveData.bytes[2] - 1];
                        // A boss spawns only when column 2 of the stage's table 145 row is not 0,
                        // fewer than column 1 bosses are alive, and bossTimer has run out. The new
                        // bossTimer is column 2 seconds in ticks: 10 at frameRate 50 gives 200.
                        if (bossRow[2] != 0
                                && bossSpawnCount < bossRow[1]
                                && bossTimer <= 0) {
                            bossTimer = bossRow[2] * 1000 / GameManager.frameRate;
                            short[] stage = GameDataLoader.getFirstEntry(141).shortRows[GameScreen.saveData.bytes[2] - 1];
                            // The boss id sits at index 10 plus ByteUtil.random(stage.length -
                            // 11); a row of 11 or fewer entries always uses index 10.
                            int choices = stage.length - 11;
                            int pick;
                            if (choices > 0) {
                                pick = ByteUtil.random(choices);
                            } else {
                                pick = 0;
                            }
                            pick += 10;
                            short bossId = stage[pick];
                            int[] pickedPos = pickSpawnSlot(true);
                            spawnGeneral(bossId, pickedPos[0], pickedPos[1], pickedPos[2]);
                            GameScreen.saveData.shorts[26]++;
                            bossSpawnCount++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Dragging on the minimap strip scrolls the camera directly; a drag anywhere else moves the
     * level by the distance from where the drag started.
     */
    @Override
    public final void onPointerMove(int x, int y) {
        // A stored tap older than 250 ms is cleared, so onPointerUp will not move the hero for it.
        if (System.currentTimeMillis() - lastTouchTime > 250L && lastTouchTime != 0L) {
            lastTouchX = 0;
            lastTouchY = 0;
        }
        if (!GameManager.enabled) {
            if (GameManager.scaleX != 1) {
                x = GameManager.scaleX * x / 1000;
            }
            if (GameManager.scaleY != 1) {
                y = GameManager.scaleY * y / 1000;
            }
        }
        GameDataLoader.getUiShort(113);
        int margin = 200;
        int mapY;
        if (!GameCore.cacheEnabled) {
            margin = 88;
            mapY = 30;
        } else {
            mapY = 40;
        }
        // The minimap strip spans margin to widthCopy - margin and is 40 pixels tall from mapY:
        // margin 200 and mapY 40 with cacheEnabled, 88 and 30 without.
        if (ByteUtil.intersects(margin, mapY, GameManager.widthCopy - margin * 2, 40, x, y, 2, 2)) {
            // 在小地图上拖动
            int viewSize = (GameManager.widthCopy - margin * 2) * GameManager.screenWidth / GameScreen.currentLevel.pixelWidth;
            // viewSize is the camera window's width on the strip. With widthCopy 800, margin 200,
            // screenWidth 800 and pixelWidth 2400, the strip is 400 and viewSize 133; a touch at x
            // 433 gives offset 100 and target 100 * 2400 / 267 = 898. Touches left of margin +
            // viewSize scroll to 0, touches within half a window of the right end go to the last
            // position, and a target at or past that position is not applied.
            int offset = x - margin - viewSize;
            if (offset < 0) {
                MapView.moveScroll(0, 0, false);
            } else if (x > GameManager.widthCopy - margin - viewSize / 2) {
                MapView.moveScroll(GameScreen.currentLevel.pixelWidth - GameManager.screenWidth, 0, false);
            } else {
                int target = offset * GameScreen.currentLevel.pixelWidth / (GameManager.widthCopy - margin * 2 - viewSize);
                if (target < GameScreen.currentLevel.pixelWidth - GameManager.screenWidth) {
                    MapView.moveScroll(target, 0, false);
                }
            }
        } else if (dragStartX == -1 && dragStartY == -1) {
            // The first move outside the strip records the start; later moves pass the negated
            // distance from it to setDrag, so moving 30 pixels right passes -30.
            dragStartX = x;
            dragStartY = y;
        } else {
            int dx = -(x - dragStartX);
            int dy = -(y - dragStartY);
            GameScreen.currentLevel.setDrag(dx, dy);
        }
    }

    /**
     * Starts the current stage (bytes[2]). Unless table 140 exists, only the first clearing steps
     * run: particles, unit list, focus, repair state and effect flags. The lane lists and generals
     * are rebuilt before setupGenerals, which needs them to place the hero and find the bases. The
     * bases must exist before their level, skills and sprites are set below.
     */
    @Override
    public final void setActive(boolean z) {
        particles = new Vector();
        GameScreen.unitList.removeAllElements();
        GameScreen.currentLevel.setFocus((Unit) null);
        GameScreen.saveData.bytes[5] = (byte) 0;
        clearEffectFlags();
        if (GameDataLoader.getFirstEntry(140) != null) {
            GameDataLoader.getFirstEntry(141);
            // The first wave comes after 1800 / 10 = 180 ticks at the normal pace, 9 s at
            // frameRate 50.
            GameScreen.saveData.shorts[24] = (short) 1800;
            generalsByType = new Vector[5];
            for (int i = 0; i < generalsByType.length; i++) {
                generalsByType[i] = new Vector();
            }
            loadGenerals();
            GameScreen.saveData.bytes[0] = (byte) 0;
            // ints[2] counts fighting ticks from 0 for the reward interval and the result time;
            // ints[1] takes the value of ints[0].
            GameScreen.saveData.ints[1] = GameScreen.saveData.ints[0];
            GameScreen.saveData.ints[2] = 0;
            // A hero kept from an earlier stage gets its defaults back, full health and fresh
            // cooldowns.
            if (GameScreen.currentObject != null) {
                GameDataLoader.applyDefaults(GameScreen.currentObject);
                GameDataLoader.finishState(GameScreen.currentObject);
                GameScreen.currentObject.restoreHealth();
                GameScreen.currentObject.resetCooldowns();
            }
            retryCount = 0;
            setupGenerals();
            levelMenu = new com.privozo.ui.upgrade.ScoreBanner();
            levelMenu.showScore(GameScreen.saveData.bytes[2] - 1);
            uiManager.addWidget(levelMenu);
            // Stage 1 resets GameScreen.unitList and the plot task ids and, with z, shows
            // UpgradeScreen 35. Later stages report the previous result to the handler and show
            // the upgrade panel.
            if (GameScreen.saveData.bytes[2] == 1) {
                GameScreen.unitList = new Vector();
                GameDataLoader.plotTaskIds = new short[2][1];
                if (z) {
                    UpgradeScreen upgradeScreen = new UpgradeScreen(35);
                    upgradeScreen.onShow();
                    uiManager.addWidget(upgradeScreen);
                }
            } else {
                if (GameCore.gameHandler != null) {
                    GameCore.gameHandler.onLevelResult();
                }
                UpgradePanel upgradePanel = new UpgradePanel(true);
                upgradePanel.onShow();
                uiManager.addWidget(upgradePanel);
            }
            // Both bases take the stage number as LEVEL, so their prepared stats, and mainBase's
            // skills, follow the stage.
            ByteUtil.setShort(sideBase.attrs, Unit.LEVEL, GameScreen.saveData.bytes[2]);
            ByteUtil.setShort(mainBase.attrs, Unit.LEVEL, GameScreen.saveData.bytes[2]);
            GameDataLoader.prepareState(mainBase);
            GameDataLoader.prepareState(sideBase);
            loadSkills(mainBase, true);
            loadSkills(mainBase, false);
            mainBase = GameDataLoader.finishState(mainBase);
            // mainBase shows the code for base level shorts[28] plus 100. spareUnit is a fresh
            // copy of it with empty skill and buff lists, showing the bare code on draw layer 10.
            mainBase.setSpriteId(primaryUnitCodes[GameScreen.saveData.shorts[28]] + 100);
            if (spareUnit == null) {
                spareUnit = new Unit();
            }
            spareUnit = mainBase.copy();
            spareUnit.skillList = new Vector();
            spareUnit.buffList = new Vector();
            spareUnit.setSpriteId(primaryUnitCodes[GameScreen.saveData.shorts[28]]);
            spareUnit.setPosY(mainBase.getPosY() - mainBase.getHeight() + spareUnit.getHeight());
            ByteUtil.setByte(spareUnit.flags, Unit.DRAW_LAYER, (byte) 10);
            // With cacheEnabled, code 14 moves spareUnit 14 pixels lower.
            if (primaryUnitCodes[GameScreen.saveData.shorts[28]] == 14) {
                if (GameCore.cacheEnabled) {
                    spareUnit.setPosY(spareUnit.getPosY() + 14);
                } else {
                    spareUnit.setPosY(spareUnit.getPosY());
                }
            }
            if (GameScreen.currentLevel.objects.indexOf(spareUnit) == -1) {
                GameScreen.currentLevel.objects.addElement(spareUnit);
            }
            levelReady = true;
            ByteUtil.setByte(mainBase.flags, Unit.RECOVER_STATE, (byte) 0);
            initBossTimer();
            if (pendingGold > 0) {
                GameScreen.saveData.ints[4] += pendingGold;
                pendingGold = 0;
            }
            onLevelStart(false);
            GameScreen.saveData.shorts[27] = (short) 0;
            GameScreen.saveData.shorts[26] = (short) 0;
            // The time limit comes from column 4 of the stage row in table 144, turned from
            // seconds to ms: 180 gives 180000, with warnings at 90000 and 60000.
            short[] row = GameDataLoader.getFirstEntry(144).shortRows[GameScreen.saveData.bytes[2]];
            GameScreen.saveData.ints[6] = row[4] * 1000;
            warningFlags[0] = GameScreen.saveData.ints[6];
            warningFlags[1] = 0;
            warningFlags[2] = 0;
            cooldownTimer = (short) 0;
            overlaySprites = new Vector();
            // bossMode turns true on stage 2 and is not cleared here.
            if (GameScreen.saveData.bytes[2] == 2) {
                bossMode = true;
            }
            spawnedSlots = new boolean[4];
            dragStartX = -1;
            dragStartY = -1;
            MapView.moveScroll(0, 0, false);
            bossSpawnCount = 0;
            bossTimer = 0;
            // Pending ad rewards are credited and then cleared through the handler.
            if (GameCore.gameHandler != null) {
                GameCore.gameHandler.creditAdRewards();
                GameCore.gameHandler.clearAdRewards();
            }
            // networkBusy stays false until a phase 2 tick sets it true.
            GameCore.networkBusy = false;
        }
    }

    /**
     * Keys reach the hero only while fighting.
     */
    @Override
    public final void onKeyUp(int keyCode) {
        if (GameScreen.saveData.bytes[0] == 2) {
            GameScreen.currentObject.onKey(keyCode);
        }
    }

    @Override
    public final void onTick() {
        // In phases 5 and 6, resultDelay counts down, and at 0 the banner starts with outcome 0
        // for phase 5 or 2 for phase 6, plus the 3000 ms banner timer.
        if (GameScreen.saveData.bytes[0] == 5 || GameScreen.saveData.bytes[0] == 6) {
            if (resultDelay > 0) {
                resultDelay--;
                if (resultDelay == 0) {
                    GameScreen.saveData.ints[3] = 3000;
                    if (GameScreen.saveData.bytes[0] == 5) {
                        GameScreen.saveData.bytes[7] = 0;
                    } else {
                        GameScreen.saveData.bytes[7] = (byte) 2;
                    }
                    GameScreen.saveData.bytes[0] = (byte) 4;
                    currentScreen.playSound(108);
                    // A stage won just before the last stage id has its outcome switched to 1, so
                    // phase 4 shows the closing message instead of the result screen.
                    if (GameScreen.saveData.bytes[7] == 0 && GameScreen.saveData.bytes[2] + 1 == Manage_two.getLastStageId()) {
                        GameScreen.saveData.bytes[7] = (byte) 1;
                    }
                }
            } else {
                // A negative resultDelay counts up instead and, on reaching 0, ends the stage
                // through beginResult with outcome 2.
                resultDelay++;
                if (resultDelay == 0) {
                    beginResult(false);
                }
            }
        }
        // Phase 0 does nothing until isBusy moves it on.
        if (GameScreen.saveData.bytes[0] == 0) {
            return;
        }
        // Phases 2, 3, 5 and 6 are handled here, and nothing in this block runs while
        // GameScreen.pendingEvents holds entries. Only phase 2 runs the game logic, while effects
        // and overlays update in all four phases. The return keeps these phases away from the
        // ints[3] timer below.
        if (GameScreen.saveData.bytes[0] != 1 && GameScreen.saveData.bytes[0] != 4) {
            if (GameScreen.pendingEvents == null || GameScreen.pendingEvents.size() <= 0) {
                if (GameScreen.saveData.bytes[0] == 2) {
                    GameCore.networkBusy = true;
                    // cooldownTimer drops by frameRate ms per tick, and skillSprite is animated
                    // only while it runs.
                    if (cooldownTimer > 0) {
                        cooldownTimer -= GameManager.frameRate;
                        if (skillSprite != null) {
                            skillSprite.update();
                        }
                    }
                    // Particles of kind 2 or 3 count slot up to tier, others count it down to 0;
                    // when the end is reached, renderMode becomes 1 and the particle is removed.
                    // The index steps back after a removal so the next entry is not skipped.
                    synchronized (particles) {
                        for (int i = 0; i < particles.size(); i++) {
                            BattleEffectView effect = (BattleEffectView) particles.elementAt(i);
                            if (effect.kind != 2 && effect.kind != 3) {
                                effect.slot--;
                                if (effect.slot <= 0) {
                                    effect.slot = 0;
                                    effect.renderMode = 1;
                                }
                            } else {
                                effect.slot++;
                                if (effect.slot >= effect.tier) {
                                    effect.slot = effect.tier;
                                    effect.renderMode = 1;
                                }
                            }
                            if (effect.renderMode == 1) {
                                particles.removeElementAt(i);
                                i--;
                            }
                        }
                    }
                    // 每10秒增加功勋
                    int interval = 10000 / GameManager.frameRate;
                    // With frameRate 50 the interval is 200 ticks. The check runs before ints[2]
                    // is raised this tick, so gold arrives at counts 199, 399 and so on, once
                    // every 10 seconds of fighting.
                    if (GameScreen.saveData.ints[2] % interval == interval - 1) {
                        GameScreen.saveData.ints[4] += killReward;
                        GameManager.getInstance().currentScreen.playSound(103);
                    }
                    // ints[7] counts down in ms and is clamped to -1 once it passes zero, after
                    // which it stays there.
                    if (GameScreen.saveData.ints[7] >= 0) {
                        GameScreen.saveData.ints[7] -= GameManager.frameRate;
                        if (GameScreen.saveData.ints[7] < 0) {
                            GameScreen.saveData.ints[7] = -1;
                        }
                    }
                    // bytes[5] is the repair state: 0 idle, 1 prompt shown, 2 healing. Healing
                    // gives 5 percent of max HP once every 1000 / frameRate steps of holdCounter
                    // (20 at frameRate 50), so a 2000-HP base gets 100 each time, and it stops and
                    // returns to 0 at full HP.
                    if (GameScreen.saveData.bytes[5] == 2) {
                        if (GameManager.holdCounter % (1000 / GameManager.frameRate) == 0) {
                            // 每秒恢复5%血量
                            int heal = ByteUtil.getInt(mainBase.stats, Unit.MAX_HP) * 5 / 100;
                            mainBase.heal(heal);
                        }
                        if (ByteUtil.getInt(mainBase.stats, Unit.HP)
                                == ByteUtil.getInt(mainBase.stats, Unit.MAX_HP)) {
                            GameScreen.saveData.bytes[5] = (byte) 0;
                            ByteUtil.setByte(mainBase.flags, Unit.RECOVER_STATE, (byte) 0);
                        }
                    } else if (GameScreen.saveData.bytes[5] == 0
                            && ByteUtil.getInt(mainBase.stats, Unit.HP)
                            < ByteUtil.getInt(mainBase.stats, Unit.MAX_HP) / 2) {
                        // Below half HP, centerSprite is turned on as the repair prompt and
                        // bytes[5] becomes 1, which lets tap box 7 respond.
                        ByteUtil.setFlag(centerSprite.stateBytes, 4, true);
                        currentScreen.playSound(105);
                        GameScreen.saveData.bytes[5] = (byte) 1;
                    }
                    // updateWaves runs before targeting, so troops spawned this tick get a target
                    // in the same tick.
                    updateWaves();
                    // Card cooldowns drop by one per tick: a length of 100 lasts 5 s at frameRate
                    // 50.
                    for (int i = 0; i < 4; i++) {
                        if (GameScreen.saveData.shorts[i * 2 + 0] > 0) {
                            GameScreen.saveData.shorts[i * 2 + 0]--;
                        }
                    }
                    updateTargets();
                    // A bonus that reaches 0 fires once and is removed; the index steps back so
                    // the next entry is not skipped.
                    for (int i = 0; i < timedBonuses.size(); i++) {
                        short[] bonus = (short[]) timedBonuses.elementAt(i);
                        if (bonus[0] > 0) {
                            bonus[0]--;
                            if (bonus[0] == 0) {
                                if (bonus[1] == 1) {
                                    LoadingScreen loadingScreen = new LoadingScreen();
                                    loadingScreen.onShow();
                                    uiManager.addWidget(loadingScreen);
                                }
                                timedBonuses.removeElementAt(i);
                                i--;
                            }
                        }
                    }
                    // The check comes before the subtraction, so the time-up result starts one
                    // tick after ints[6] drops below 0. Each warning fires once, the first below
                    // half of the limit and the second below a third: 90000 and 60000 ms for a
                    // 180000 ms limit.
                    if (GameScreen.saveData.ints[6] < 0) {
                        beginResult(true);
                    } else {
                        GameScreen.saveData.ints[6] -= GameManager.frameRate;
                        if (GameScreen.saveData.ints[6] < warningFlags[0] / 2) {
                            if (warningFlags[1] == 0) {
                                warningFlags[1] = 1;
                                addOverlaySprite(268);
                            }
                            if (GameScreen.saveData.ints[6] < warningFlags[0] / 3 && warningFlags[2] == 0) {
                                warningFlags[2] = 1;
                                addOverlaySprite(269);
                            }
                        }
                    }
                    // ints[2] counts fighting ticks; the kill reward and the result time read it.
                    GameScreen.saveData.ints[2]++;
                    if (bossTimer > 0) {
                        bossTimer--;
                    }
                    // When the hero is on the field and within 150 pixels of its target, script
                    // tasks 12 to 14 are tried each tick.
                    if (ByteUtil.getByte(GameScreen.saveData.bytes, 6) == 0
                            && GameScreen.currentObject != null
                            && GameScreen.currentObject.target != null
                            && ByteUtil.abs(GameScreen.currentObject.getCenterX()
                            - GameScreen.currentObject.target.getCenterX()) < 150) {
                        ScriptEventQueue.tryStartTask(12);
                        ScriptEventQueue.tryStartTask(13);
                        ScriptEventQueue.tryStartTask(14);
                    }
                }
                for (int i = 0; i < activeEffects.size(); i++) {
                    Actor actor = (Actor) activeEffects.elementAt(i);
                    if (ByteUtil.getFlag(actor.stateBytes, 4)) {
                        actor.update();
                    }
                }
                for (int i = 0; i < overlaySprites.size(); i++) {
                    Actor actor = (Actor) overlaySprites.elementAt(i);
                    if (ByteUtil.getFlag(actor.stateBytes, 4)) {
                        actor.update();
                    }
                }
            }
            return;
        }
        // Phases 1 and 4 run on ints[3], which drops by frameRate each tick and ends the phase
        // once it is below -240. Phase 4 starts at 3000, so at frameRate 50 it lasts 65 ticks.
        GameScreen.saveData.ints[3] -= GameManager.frameRate;
        if (GameScreen.saveData.ints[3] < -240) {
            if (GameScreen.saveData.bytes[0] == 4) {
                GameScreen.saveData.bytes[0] = (byte) 3;
                // Outcome 1 shows string 1 in dialog 26 in place of the result screen.
                if (GameScreen.saveData.bytes[7] == 1) {
                    currentScreen.playSound(112);
                    UpgradeScreen upgradeScreen = new UpgradeScreen(26);
                    upgradeScreen.setupWithText(GameDataLoader.getString(1));
                    uiManager.addWidget(upgradeScreen);
                    GameScreen.saveData.bytes[5] = (byte) 0;
                    GameScreen.saveData.bytes[0] = (byte) 3;
                } else if (GameScreen.saveData.bytes[7] == 0) {
                    // A win builds the result screen. score[1] is the base score from column 0 of
                    // the stage row in table 144; the other score entries are filled but not
                    // shown.
                    short[] row = GameDataLoader.getFirstEntry(144).shortRows[GameScreen.saveData.bytes[2]];
                    int totalTimeSeconds = GameScreen.saveData.ints[2] * GameManager.frameRate / 1000;
                    int[] score = new int[5];
                    score[1] = row[0];
                    if (totalTimeSeconds != 0) {
                        int health = ByteUtil.getInt(mainBase.stats, Unit.HP);
                        int maxHealth = ByteUtil.getInt(mainBase.stats, Unit.MAX_HP);
                        int total = row[0] + -retryCount * 20 - (maxHealth - health);
                        score[0] = total <= 0 ? 0 : total;
                        score[2] = 0;
                        score[3] = retryCount * 20;
                        score[4] = maxHealth - health;
                    }
                    ResultScreen resultScreen = new ResultScreen();
                    resultScreen.onShow();
                    int health = ByteUtil.getInt(mainBase.stats, Unit.HP);
                    int maxHealth = ByteUtil.getInt(mainBase.stats, Unit.MAX_HP);
                    // The health cut is the base score scaled by the HP lost. Base 1000 with 4000
                    // of 5000 HP cuts 200, one retry costs 20 and 60 s left add 120, so the final
                    // score is 900; a negative total becomes 0 and is stored in ints[8].
                    int healthCut = score[1] * (maxHealth - health) / maxHealth;
                    resultScreen.rows[0][0] = score[1];
                    resultScreen.rows[1][0] = maxHealth - health;
                    resultScreen.rows[2][0] = GameScreen.saveData.ints[6] / 1000;
                    resultScreen.rows[3][0] = retryCount;
                    resultScreen.rows[4][0] = score[1] - healthCut - retryCount * 20 + resultScreen.rows[2][0] * 2;
                    if (resultScreen.rows[4][0] < 0) {
                        resultScreen.rows[4][0] = 0;
                    }
                    if (GameCore.gameHandler != null) {
                        GameCore.gameHandler.flush();
                        GameCore.gameHandler.logEvent("levelComplete",
                                new String[]{"level",
                                        new StringBuilder(String.valueOf(GameScreen.saveData.bytes[2])).toString()});
                        GameCore.gameHandler.logEvent("levelCompleteTime",
                                new String[]{"level",
                                        new StringBuilder(String.valueOf(GameScreen.saveData.bytes[2])).toString(),
                                        "time",
                                        new StringBuilder(String.valueOf(GameScreen.saveData.ints[2]
                                                * GameManager.frameRate / 1000)).toString()});
                    }
                    GameScreen.saveData.ints[8] = resultScreen.rows[4][0];
                    uiManager.addWidget(resultScreen);
                    if (GameCore.gameHandler != null) {
                        GameCore.gameHandler.onLevelResult();
                    }
                } else if (GameScreen.saveData.bytes[7] == 2 || GameScreen.saveData.bytes[7] == 3) {
                    // Outcome 2 shows string 0 and outcome 3 shows string 64, in dialog 25 with
                    // left command 1008.
                    UpgradeScreen upgradeScreen = new UpgradeScreen(25);
                    String message = GameDataLoader.getString(0);
                    if (GameScreen.saveData.bytes[7] == 3) {
                        message = GameDataLoader.getString(64);
                    }
                    if (GameCore.gameHandler != null) {
                        GameCore.gameHandler.logEvent("levelFail", new String[]{"level",
                                new StringBuilder(String.valueOf(GameScreen.saveData.bytes[2])).toString()});
                    }
                    upgradeScreen.setupWithText(message);
                    upgradeScreen.leftCommand = 1008;
                    uiManager.addWidget(upgradeScreen);
                    GameScreen.saveData.bytes[5] = (byte) 0;
                    GameScreen.saveData.bytes[0] = (byte) 3;
                }
            } else {
                // When phase 1 ends, a script task chosen by stage starts, with a different
                // mapping under stateFlag 3, and phase 2 begins.
                if (GameCore.stateFlag == 3) {
                    if (GameScreen.saveData.bytes[2] == 1) {
                        ScriptEventQueue.tryStartTask(1);
                    } else if (GameScreen.saveData.bytes[2] == 2) {
                        System.out.println("出现英雄剧情");
                        ScriptEventQueue.tryStartTask(8);
                    } else if (GameScreen.saveData.bytes[2] == 3) {
                        ScriptEventQueue.tryStartTask(5);
                    } else if (GameScreen.saveData.bytes[2] == 4) {
                        ScriptEventQueue.tryStartTask(6);
                    } else if (GameScreen.saveData.bytes[2] == 5) {
                        ScriptEventQueue.tryStartTask(7);
                    }
                } else if (GameScreen.saveData.bytes[2] == 1) {
                    ScriptEventQueue.tryStartTask(1);
                } else if (GameScreen.saveData.bytes[2] == 2) {
                    ScriptEventQueue.tryStartTask(5);
                } else if (GameScreen.saveData.bytes[2] == 3) {
                    ScriptEventQueue.tryStartTask(6);
                } else if (GameScreen.saveData.bytes[2] == 4) {
                    ScriptEventQueue.tryStartTask(7);
                }
                GameScreen.saveData.bytes[0] = (byte) 2;
            }
        }
    }

    /**
     * Passes the command code to KeyMapper.mapKeyCode; nothing else happens here.
     */
    @Override
    public final void onCommand(int i) {
        KeyMapper.mapKeyCode(i);
    }

    /**
     * Starts a new game: fresh save arrays of 30 slots each, stage startLevel, starting gold from
     * column 2 of that stage's row in table 144, and the effect sprites used by paintScreen and
     * onPointerDown. It must run before the first paint, which reads centerSprite and statusSprite
     * to build hitBoxes.
     */
    @Override
    public final void resetProgress() {
        timedBonuses = new Vector();
        MapView.pendingRender = true;
        // 游戏进度
        GameScreen.saveData.bytes = new byte[30];
        // Save slots used here: bytes [0] phase, [2] stage, [5] repair state, [6] hero-absent
        // flag, [7] outcome. shorts [0] to [9] hold card cooldown pairs (remaining, length), [10]
        // to [14] skill upgrade levels, [16] to [19] card levels, [24] wave countdown, [25] wave
        // count, [26] enemy troops, [27] own troops, [28] base level. ints [2] fighting ticks, [3]
        // phase timer ms, [4] gold, [6] time left ms, [7] boss timer ms, [8] final score.
        GameScreen.saveData.shorts = new short[30];
        GameScreen.saveData.ints = new int[30];
        GameScreen.saveData.bytes[2] = (byte) startLevel;
        short[] row = GameDataLoader.getFirstEntry(144).shortRows[GameScreen.saveData.bytes[2]];
        GameScreen.saveData.ints[4] = row[2];
        GameScreen.saveData.shorts[20] = (short) 1;
        addSprite(212);
        addSprite(215);
        addSprite(217);
        addSprite(266);
        addSprite(267);
        addSprite(263);
        addSprite(245);
        addSprite(247);
        addSprite(253);
        updateKillReward();
        // centerSprite stays hidden until onTick shows it when base HP falls below half.
        ByteUtil.setFlag(centerSprite.stateBytes, 4, false);
        // deviceChecked turns true for any ByteUtil.profile other than 0 and 11; nothing here sets
        // it back to false.
        if (ByteUtil.profile != 0 && ByteUtil.profile != 11) {
            deviceChecked = true;
        }
    }

    /**
     * Pointer release. A tap kept by onPointerDown moves the hero to the tapped world x if all of
     * these hold: the hero is alive, the tap is above the card row, its world y is inside the walk
     * band (300 to 450 with cacheEnabled, 100 to 280 without), the hero is not in action states 10
     * to 12, and the target is not blocked. Touch state is cleared in every case.
     */
    @Override
    public final void onPointerUp() {
        // lastTouchX and lastTouchY are 0 when no tap is stored, including after onPointerMove
        // dropped an old one; a tap at x 0 or y 0 also counts as none.
        if (lastTouchX != 0 && lastTouchY != 0) {
            int clickX = lastTouchX;
            int clickY = lastTouchY;
            if (GameScreen.currentObject != null
                    && ByteUtil.getByte(GameScreen.currentObject.flags, Unit.DEAD) == 0) {
                if (!GameManager.enabled) {
                    if (GameManager.scaleX != 1) {
                        // Undoes the rescale done in onPointerDown.
                        clickX = clickX * 1000 / GameManager.scaleX;
                    }
                    if (GameManager.scaleY != 1) {
                        clickY = clickY * 1000 / GameManager.scaleY;
                    }
                }
                // Only taps at or above the top of the card row move the hero; the tap is turned
                // into world coordinates by adding the camera offsets.
                if (clickY <= hitBoxes[0][1]) {
                    int targetX = MapView.getCameraX() + clickX;
                    int heroY = GameScreen.currentObject.getPosY();
                    int worldY = clickY + MapView.getCameraY();
                    if ((GameCore.cacheEnabled ? worldY >= 300 && worldY <= 450 : worldY >= 100 && worldY <= 280)
                            && (GameScreen.currentObject.currentAction.getDirection() < 10
                            || GameScreen.currentObject.currentAction.getDirection() > 12)
                            && GameScreen.currentLevel.canMoveTo(GameScreen.currentObject, targetX, heroY) == 0) {
                        // A target to the right faces the hero right (flip 0, FACING 0); otherwise
                        // it faces left (flip 1, FACING 100) and its action is reset to 0.
                        if (targetX > GameScreen.currentObject.getCenterX()) {
                            GameScreen.currentObject.currentAction.setFlipMode((byte) 0);
                            ByteUtil.setShort(GameScreen.currentObject.attrs, Unit.FACING, (short) 0);
                        } else {
                            GameScreen.currentObject.currentAction.setFlipMode((byte) 1);
                            ByteUtil.setShort(GameScreen.currentObject.attrs, Unit.FACING, (short) 100);
                            GameScreen.currentObject.setAction((byte) 0);
                        }
                        GameScreen.currentObject.clearPath();
                        ByteUtil.setByte(GameScreen.currentObject.flags, Unit.ATTACK_STATE, (byte) 0);
                        GameScreen.currentObject.startMove();
                        // The move is horizontal only: TARGET_Y keeps the hero's current y.
                        ByteUtil.setInt(GameScreen.currentObject.stats, Unit.TARGET_X, clickX + MapView.getCameraX());
                        ByteUtil.setInt(GameScreen.currentObject.stats, Unit.TARGET_Y, GameScreen.currentObject.getPosY());
                    }
                }
            }
        }
        // The touch and drag state are cleared in every case, and lastClickCode is set to -1.
        lastTouchX = 0;
        lastTouchY = 0;
        lastTouchTime = 0L;
        dragStartX = -1;
        dragStartY = -1;
        lastClickCode = -1;
        // moveCamera runs on every release, whether or not the hero moved.
        GameScreen.currentLevel.moveCamera();
    }

    /**
     * Moves phase 0 to 1 with the phase timer at 0 and returns true on that call only; every later
     * call returns false. Starting from 0, phase 1 lasts until ints[3] falls below -240, which is
     * 5 ticks at frameRate 50.
     */
    @Override
    public final boolean isBusy() {
        boolean started = true;
        if (GameScreen.saveData.bytes[0] == 0) {
            GameScreen.saveData.bytes[0] = 1;
            GameScreen.saveData.ints[3] = 0;
        } else {
            started = false;
        }
        return started;
    }

    /**
     * True while uiManager is not idle, or once phase 3 is reached.
     */
    @Override
    public final boolean isFinished() {
        return !uiManager.isIdle() || GameScreen.saveData.bytes[0] == 3;
    }

    /**
     * Empties both object lists of the current level; the static unit fields keep their
     * references.
     */
    @Override
    public final void clearLevelObjects() {
        GameScreen.currentLevel.objects.removeAllElements();
        GameScreen.currentLevel.animatedObjects.removeAllElements();
    }

    @Override
    public final void onRefresh() {
    }

    /**
     * True only in phase 2, while fighting.
     */
    @Override
    public final boolean isReady() {
        return GameScreen.saveData.bytes[0] == 2;
    }

    /**
     * Plays sound 2 when the screen is shown.
     */
    @Override
    public final void onShow() {
        currentScreen.playSound(2);
    }

    @Override
    public final void onHideMenu() {
    }

    @Override
    public final void onReset() {
    }
}
