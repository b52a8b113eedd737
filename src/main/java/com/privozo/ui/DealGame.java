/*
 * Dispatches the game's UI command ids 1001 to 1045 from widgets. Most cases open an UpgradeScreen
 * of some kind on the shared stage; others spend or grant coins in GameScreen.saveData.ints[4],
 * upgrade skills and units, run the roulette reward, or forward purchases to GameCore.sdkHelper.
 * Whenever the balance is short, several paths call handleCommand again with 1033, which opens a
 * coin prompt whose slot fires 1023. The roulette runs in order: 1028, 1030 or 1031 shows a
 * RouletteScreen started with a tier, and 1032 later reads its state and applies the reward.
 */
package com.privozo.ui;

import com.privozo.data.GameDataLoader;
import com.privozo.data.Skill;
import com.privozo.data.Unit;
import com.privozo.data.UnitData;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameCore;
import com.privozo.ui.upgrade.RouletteScreen;
import com.privozo.ui.upgrade.UpgradePanel;
import com.privozo.ui.upgrade.UpgradeScreen;
import com.privozo.util.ByteUtil;

public class DealGame extends CommandHandler {
    /**
     * Maps a roll of 0 to 99 to a roulette tier: 20% each for 0, 2, 4 and 6, then 12% for 1, 5%
     * for 3, 2% for 5 and 1% for 7. Example: roll 93 falls in 92 to 96 and yields 3. In case 1032
     * even tiers cast one of the base's first four skills and odd tiers grant 100, 500, 1000 or
     * 2000 coins.
     */
    private static int randomTier() {
        // If randomInt ever returned 100 or more, no branch would match and the tier would stay 0.
        int tier = 0;
        int roll = ByteUtil.randomInt(100);
        if (roll < 20) {
            return 0;
        }
        if (roll < 40) {
            tier = 2;
        } else if (roll < 60) {
            tier = 4;
        } else if (roll < 80) {
            tier = 6;
        } else if (roll < 92) {
            tier = 1;
        } else if (roll < 97) {
            tier = 3;
        } else if (roll < 99) {
            tier = 5;
        } else if (roll < 100) {
            tier = 7;
        }
        return tier;
    }

    /**
     * Starts a RouletteScreen with the given tier and stacks it; command 1032 later reads its
     * state back using the same 0 to 7 meanings.
     */
    private void showLevelUp(int rewardType) {
        RouletteScreen rs = new RouletteScreen();
        rs.begin(rewardType);
        this.stage.addWidget(rs);
    }

    /**
     * Stacks a kind-19 UpgradeScreen carrying the text on top of the current widgets.
     */
    private void showMessage(String s) {
        UpgradeScreen ts = new UpgradeScreen(19);
        ts.setupWithText(s);
        this.stage.addWidget(ts);
    }

    @Override
    public final void handleCommand(int cmdId, Widget sender) {
        // The base handling runs for every id, including ids the switch does not match.
        super.handleCommand(cmdId, sender);
        switch (cmdId) {
            case 1001:
                GameBase.playSound(109);
                UpgradeScreen gs = new UpgradeScreen(10);
                gs.onShow();
                this.stage.addWidget(gs);
                // gameHandler is optional; every call through it in this switch is null-checked.
                if (GameCore.gameHandler != null) {
                    GameCore.gameHandler.onStop();
                }
                break;
            case 1002:
                UpgradeScreen os = new UpgradeScreen(20);
                os.onShow();
                this.stage.addWidget(os);
                break;
            case 1003:
                // clearAll runs first, so the shop replaces the current widgets instead of
                // stacking on them.
                this.stage.clearAll();
                UpgradeScreen shop1 = new UpgradeScreen(11);
                shop1.onShow();
                this.stage.addWidget(shop1);
                break;
            case 1004:
                this.stage.clearAll();
                UpgradeScreen shop2 = new UpgradeScreen(21);
                shop2.onShow();
                this.stage.addWidget(shop2);
                break;
            case 1005:
                UpgradeScreen us = new UpgradeScreen(13);
                us.onShow();
                this.stage.addWidget(us);
                break;
            case 1007:
                this.stage.clearAll();
                UpgradeScreen qs1 = new UpgradeScreen(16);
                // Uses the configured text for the current stateFlag when configPrimary has that
                // row, otherwise a built-in prompt.
                qs1.setupWithText(GameDataLoader.configPrimary != null && GameCore.stateFlag < GameDataLoader.configPrimary.length
                        ? GameDataLoader.configPrimary[GameCore.stateFlag].strings[4] : "是否退出游戏?");
                qs1.leftCommand = 1008;
                // slots[0][7] receives a command id here as in other dialogs (1031, 1023); here it
                // matches leftCommand, so both lead to 1008.
                qs1.slots[0][7] = 1008;
                this.stage.addWidget(qs1);
                break;
            case 1008:
                this.stage.clearAllWidgets();
                GameCore.specialView.start(4, (byte) 1, null);
                break;
            case 1009:
                UpgradeScreen unlockCharacter = new UpgradeScreen(18);
                unlockCharacter.onShow();
                this.stage.addWidget(unlockCharacter);
                break;
            case 1010:
                UpgradeScreen tos = new UpgradeScreen(17);
                tos.onShow();
                this.stage.addWidget(tos);
                break;
            case 1011:
                // A state of -1 means nothing is selected, and the case does nothing.
                int s = sender.getState();
                if (s != -1) {
                    // For sender type 24, states 0 to 3 only show message 39 and higher states are
                    // shifted down by 4, so state 6 upgrades index 2.
                    if (sender.type == 24) {
                        if (s < 4) {
                            showMessage(GameDataLoader.getString(39));
                            break;
                        } else {
                            s -= 4;
                        }
                    }
                    int code = MyGame.codeForIndex(s);
                    GameDataLoader.indexOfType(code);
                    // Looks up the entry for the next level, the count in shorts[s + 10] plus one;
                    // a missing entry, or one whose shorts[2] differs from code, shows message 19
                    // and changes nothing.
                    UnitData ud = GameDataLoader.findEntry(GameScreen.saveData.shorts[s + 10] + 1, code);
                    if (ud == null) {
                        showMessage(GameDataLoader.getString(19));
                        break;
                    } else if (ud.shorts[2] != code) {
                        showMessage(GameDataLoader.getString(19));
                        break;
                    } else {
                        int cost = MyGame.getUpgradeCost(s);
                        System.out.println("需要的金币 - " + cost);
                        // When ints[4] is below the cost, the coin prompt opens through 1033 and
                        // nothing is changed.
                        if (GameScreen.saveData.ints[4] < cost) {
                            handleCommand(1033, sender);
                            return;
                        } else {
                            // The panel tagged 50 may be absent, hence the null check before
                            // refreshing it.
                            UpgradePanel panel = (UpgradePanel) this.stage.findWidget((short) 50);
                            if (GameCore.gameHandler != null) {
                                GameCore.gameHandler.logEvent("purchaseMadeshop", new String[]{"item", "升级技能" + (s + 10)});
                            }
                            // The level is raised before refreshLabels and reapplySkills so both
                            // see the new value; the coins are deducted afterwards.
                            GameScreen.saveData.shorts[s + 10]++;
                            if (panel != null) {
                                panel.refreshLabels();
                            }
                            MyGame.reapplySkills(s);
                            GameScreen.saveData.ints[4] -= cost;
                            GameBase.playSound(101);
                            // onLevelStart(true) follows each successful upgrade in this switch
                            // (1011, 1020, 1036).
                            MyGame.onLevelStart(true);
                            break;
                        }
                    }
                }
                break;
            case 1012:
                break;
            case 1013:
                // 1013 and 1014 pass the sender's state as the only argument to specialView modes
                // 5 and 6.
                GameCore.specialView.start(5, (byte) 1, new int[]{sender.getState()});
                break;
            case 1014:
                GameCore.specialView.start(6, (byte) 1, new int[]{sender.getState()});
                break;
            case 1017:
                ((UpgradeScreen) sender).updateDescriptionText();
                break;
            case 1018:
                this.stage.clearAll();
                MyGame.advanceLevel();
                break;
            case 1019:
                break;
            case 1020:
                int s2 = sender.getState();
                System.out.println(s2);
                if (s2 != -1) {
                    Unit model = (Unit) sender.getValue();
                    // Status 0 performs the upgrade, 2 opens the coin prompt through the stage's
                    // handler with a null sender, and 1 shows message 19; any other value does
                    // nothing.
                    int canUpgrade = MyGame.getUpgradeStatus(s2);
                    if (canUpgrade == 0) {
                        MyGame.upgradeSkill(sender.getState(), model);
                        if (GameCore.gameHandler != null) {
                            GameCore.gameHandler.logEvent("purchaseMadeshop", new String[]{"item", "升级兵种" + sender.getState()});
                        }
                        ((UpgradePanel) sender).refreshLabels();
                        MyGame.onLevelStart(true);
                        break;
                    } else if (canUpgrade == 2) {
                        this.stage.commandHandler.handleCommand(1033, null);
                        break;
                    } else if (canUpgrade == 1) {
                        showMessage(GameDataLoader.getString(19));
                        break;
                    }
                }
                break;
            case 1021:
                break;
            case 1022:
                // Takes the row for the current stage (bytes[2]) from table 144; cfg[3] is the
                // price. With enough coins the price is deducted, bytes[5] is set to 2 and the two
                // flag fields change; otherwise the command is ignored without opening the coin
                // prompt.
                short[] cfg = GameDataLoader.getFirstEntry(144).shortRows[GameScreen.saveData.bytes[2]];
                if (GameScreen.saveData.ints[4] >= cfg[3]) {
                    this.stage.clearAll();
                    GameScreen.saveData.ints[4] -= cfg[3];
                    GameScreen.saveData.bytes[5] = 2;
                    ByteUtil.setBit(MyGame.mainBase.flags, Unit.FLAG_INDEX, (byte) 1);
                    ByteUtil.setBits(MyGame.centerSprite.stateBytes, 4, false);
                    break;
                } else {
                    return;
                }
            case 1023:
                this.stage.clearAll();
                // stateFlag 1 or 4 with buyFlag set, or stateFlag 2 without it, opens
                // UpgradeScreen 20; every other combination adds 100000 coins directly.
                if (GameCore.buyFlag) {
                    if (GameCore.stateFlag == 1) {
                        UpgradeScreen cs = new UpgradeScreen(20);
                        cs.onShow();
                        this.stage.addWidget(cs);
                    } else if (GameCore.stateFlag == 4) {
                        UpgradeScreen cs2 = new UpgradeScreen(20);
                        cs2.onShow();
                        this.stage.addWidget(cs2);
                    } else {
                        GameScreen.saveData.ints[4] += 100000;
                    }
                } else if (GameCore.stateFlag == 2) {
                    UpgradeScreen cs3 = new UpgradeScreen(20);
                    cs3.onShow();
                    this.stage.addWidget(cs3);
                } else {
                    GameScreen.saveData.ints[4] += 100000;
                }
                break;
            case 1024:
                if (GameCore.gameHandler != null) {
                    GameCore.gameHandler.onStart();
                }
                // running is cleared and the stage emptied before specialView mode 6 starts with
                // argument 11, the same call that menu command 102 makes.
                GameScreen.running = false;
                this.stage.clearAllWidgets();
                GameCore.specialView.start(6, (byte) 1, new int[]{11});
                break;
            case 1025:
                this.stage.clearAll();
                UpgradeScreen gurs = new UpgradeScreen(28);
                gurs.onShow();
                this.stage.addWidget(gurs);
                break;
            case 1026:
                ((UpgradeScreen) sender).updateCountText();
                break;
            case 1027:
                if (GameCore.gameHandler != null) {
                    GameCore.gameHandler.onStart();
                }
                // With stateFlag 2, product 10 is requested unless saveBuffer[0] is already 10;
                // the break then skips the reward below.
                if (GameCore.stateFlag == 2) {
                    if (GameCore.saveBuffer[0] != 10) {
                        GameCore.sdkHelper.selectProduct(10);
                        break;
                    }
                }
                // From stage 3 on, saveBuffer[3] is set to 1 and saved before showStarSetting, so
                // later passes skip this block while it stays 1.
                if (GameScreen.saveData.bytes[2] > 2 && GameCore.saveBuffer[3] == 0) {
                    GameCore.saveBuffer[3] = 1;
                    GameCore.saveProgressData();
                    System.out.println("sdk " + GameCore.gameHandler);
                    if (GameCore.gameHandler != null) {
                        System.out.println("openSetStar 0");
                        GameCore.gameHandler.showStarSetting();
                    }
                }
                this.stage.clearAll();
                // Adds ints[8] to the balance and advances the level; 1042 does the same after
                // clearAllWidgets.
                GameScreen.saveData.ints[4] += GameScreen.saveData.ints[8];
                MyGame.advanceLevel();
                break;
            case 1028:
                // Stages below 5 get a fixed tier of twice the stage, e.g. stage 3 gives 6. Below
                // stage 11 with bytes[8] at 0 the spin is free and random. Otherwise it costs 300
                // coins, and a short balance opens the coin prompt.
                if (GameScreen.saveData.bytes[2] < 5) {
                    showLevelUp(GameScreen.saveData.bytes[2] * 2);
                    break;
                } else if (GameScreen.saveData.bytes[2] < 11 && GameScreen.saveData.bytes[8] == 0) {
                    showLevelUp(randomTier());
                    break;
                } else if (GameScreen.saveData.ints[4] < 300) {
                    handleCommand(1033, sender);
                    return;
                } else {
                    showLevelUp(randomTier());
                    GameScreen.saveData.ints[4] -= 300;
                    break;
                }
            case 1029:
                UpgradeScreen gs2 = new UpgradeScreen(27);
                gs2.setupWithText(GameDataLoader.getString(14));
                // Confirming this dialog fires 1031, the spin that costs 1000 coins.
                gs2.slots[0][7] = 1031;
                this.stage.addWidget(gs2);
                break;
            case 1030:
                showLevelUp(randomTier());
                break;
            case 1031:
                if (GameScreen.saveData.ints[4] < 1000) {
                    handleCommand(1033, sender);
                    return;
                } else {
                    this.stage.clearAll();
                    showLevelUp(randomTier());
                    GameScreen.saveData.ints[4] -= 1000;
                    break;
                }
            case 1032:
                // Needs the roulette widget tagged 100 on the stage; its state is read before
                // clearAll removes it.
                RouletteScreen rs = (RouletteScreen) this.stage.findWidget((short) 100);
                MyGame.initBossTimer();
                int s3 = rs.getState();
                this.stage.clearAll();
                this.stage.clearAll();
                // Even outcomes cast skill 0 to 3 of the main base and odd ones grant 100, 500,
                // 1000 or 2000 coins; other values give nothing.
                if (s3 == 0) {
                    Skill.useSkill((Skill) MyGame.mainBase.skillList.elementAt(0), MyGame.mainBase);
                } else if (s3 == 2) {
                    Skill.useSkill((Skill) MyGame.mainBase.skillList.elementAt(1), MyGame.mainBase);
                } else if (s3 == 4) {
                    Skill.useSkill((Skill) MyGame.mainBase.skillList.elementAt(2), MyGame.mainBase);
                } else if (s3 == 6) {
                    Skill.useSkill((Skill) MyGame.mainBase.skillList.elementAt(3), MyGame.mainBase);
                } else if (s3 == 1) {
                    GameScreen.saveData.ints[4] += 100;
                } else if (s3 == 3) {
                    GameScreen.saveData.ints[4] += 500;
                } else if (s3 == 5) {
                    GameScreen.saveData.ints[4] += 1000;
                } else if (s3 == 7) {
                    GameScreen.saveData.ints[4] += 2000;
                }
                break;
            case 1033:
                // This coin prompt is the target of every short-balance path; its slot fires 1023.
                UpgradeScreen shop = new UpgradeScreen(27);
                shop.setupWithText(GameDataLoader.getString(11));
                shop.slots[0][7] = 1023;
                this.stage.addWidget(shop);
                break;
            case 1034:
                this.stage.clearAll();
                // Re-initialises the current screen and, on any stage but 1, adds stageCfg[2]
                // coins from that stage's row of table 144.
                GameManager.getInstance().currentScreen.onInit();
                if (GameScreen.saveData.bytes[2] != 1) {
                    short[] stageCfg = GameDataLoader.getFirstEntry(144).shortRows[GameScreen.saveData.bytes[2]];
                    GameScreen.saveData.ints[4] += stageCfg[2];
                    break;
                }
                break;
            case 1035:
                this.stage.clearAll();
                UpgradeScreen district = new UpgradeScreen(24);
                district.onShow();
                this.stage.addWidget(district);
                break;
            case 1036:
                // When shorts[28] is 4 the command does nothing; otherwise getNextLevelCost is
                // checked against the balance.
                if (GameScreen.saveData.shorts[28] != 4) {
                    if (GameScreen.saveData.ints[4] < MyGame.getNextLevelCost()) {
                        handleCommand(1033, sender);
                        return;
                    } else {
                        MyGame.advanceWave();
                        if (GameCore.gameHandler != null) {
                            GameCore.gameHandler.logEvent("purchaseMadeshop", new String[]{"item", "升级城堡"});
                        }
                        ((UpgradePanel) this.stage.findWidget((short) 50)).refreshLabels();
                        MyGame.onLevelStart(true);
                        break;
                    }
                } else {
                    return;
                }
            case 1037:
                UpgradePanel panel2 = new UpgradePanel(false);
                panel2.confirmExit = false;
                panel2.onShow();
                this.stage.addWidget(panel2);
                if (GameCore.gameHandler != null) {
                    GameCore.gameHandler.onStart();
                    return;
                }
                return;
            case 1038:
                // Same pattern as 1028: a balance under 300 opens the coin prompt and returns
                // before anything changes.
                if (GameScreen.saveData.ints[4] < 300) {
                    handleCommand(1033, sender);
                    return;
                } else {
                    GameScreen.saveData.ints[4] -= 300;
                    ByteUtil.setShort(GameScreen.currentObject.attrs, Unit.ATTR_INDEX, (short) 1);
                    this.stage.clearAll();
                    break;
                }
            case 1039:
                this.stage.clearAll();
                if (GameCore.gameHandler != null) {
                    GameCore.gameHandler.onStart();
                    return;
                }
                return;
            case 1040:
                this.stage.clearAll();
                if (GameCore.gameHandler != null) {
                    GameCore.gameHandler.onStop();
                    return;
                }
                return;
            case 1041:
                // 1041, 1043 and 1044 forward only when sdkHelper exists, passing the sender's
                // state, 10, or 100 (the value Buy.selectProduct treats as the offer wall).
                if (GameCore.sdkHelper != null) {
                    GameCore.sdkHelper.selectProduct(sender.getState());
                    return;
                }
                return;
            case 1042:
                this.stage.clearAllWidgets();
                GameScreen.saveData.ints[4] += GameScreen.saveData.ints[8];
                MyGame.advanceLevel();
                break;
            case 1043:
                if (GameCore.sdkHelper != null) {
                    GameCore.sdkHelper.selectProduct(10);
                    return;
                }
                return;
            case 1044:
                if (GameCore.sdkHelper != null) {
                    GameCore.sdkHelper.selectProduct(100);
                    return;
                }
                return;
            case 1045:
                UpgradeScreen shop3 = new UpgradeScreen(20);
                shop3.onShow();
                this.stage.addWidget(shop3);
                return;
            default:
                return;
        }
    }
}
