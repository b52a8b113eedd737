/*
 * Runs profession-based passive skills for a unit. triggerSkills fetches the skill rows stored for
 * the unit's profession in professionSkills, picks the rows whose code in column 0 suits the
 * trigger type and any threshold on the unit's stats, and passes each to applySkill. applySkill
 * checks the condition in column 2 and rolls the chance in column 4. applySkillEffects then turns
 * the effect pairs from column 5 onward into items on the target's queue. Every call that gets
 * past the guards ends by shuffling the unit's queue.
 */
package com.privozo.data;

import java.util.Vector;

public final class SkillTriggers
{
    /**
     * Indexed by profession, and each element is a short[][] of skill rows. An element may be
     * null, which triggerSkills skips. The vector starts empty, so nothing triggers until it is
     * filled.
     */
    public static Vector professionSkills;
    
    static {
        SkillTriggers.professionSkills = new Vector();
    }
    
    // 按触发类型检查该职业的技能条件
    public static void triggerSkills(final Unit unit, final byte triggerType, final int value) {
        // Any failed guard returns before the queue shuffle at the end, so nothing changes. The
        // guards are a null unit, a profession past the end of table 21, a table row whose first
        // short is -1, or no rows stored for the profession.
        if (unit == null) {
            return;
        }
        final byte profession = com.privozo.util.ByteUtil.getByte(unit.flags, Unit.professionFlag);
        final UnitData[] table = GameDataLoader.getTable(21);
        if (profession > table.length - 1) {
            System.out.println("AI处理 ----职业超限");
            return;
        }
        if (table[profession].shorts[0] == -1) {
            return;
        }
        if (SkillTriggers.professionSkills == null || profession > SkillTriggers.professionSkills.size() - 1) {
            return;
        }
        final short[][] skillRows = (short[][])SkillTriggers.professionSkills.elementAt(profession);
        if (skillRows == null) {
            return;
        }
        if (triggerType == 1) {
            for (int i = 0; i < skillRows.length; ++i) {
                if (skillRows[i][0] == 5) {
                    // Thresholds are integer percentages of the maximum. With maxHp 200 and row[1]
                    // 25 the limit is 200*25/100 = 50, so a unit at 40 HP qualifies and one at 50
                    // does not.
                    if (com.privozo.util.ByteUtil.getValue(unit.stats, Unit.hp) < com.privozo.util.ByteUtil.getValue(unit.stats, Unit.maxHp) * skillRows[i][1] / 100) {
                        applySkill(unit, skillRows[i]);
                    }
                }
                else if (skillRows[i][0] == 7) {
                    if (com.privozo.util.ByteUtil.getValue(unit.stats, Unit.sp) < com.privozo.util.ByteUtil.getValue(unit.stats, Unit.maxSp) * skillRows[i][1] / 100) {
                        applySkill(unit, skillRows[i]);
                    }
                }
                else if (skillRows[i][0] == 8) {
                    // Each non-busy, active object on the unit's team below the HP percentage
                    // triggers one more applySkill on the caster, so two wounded allies give two
                    // rolls. This can include the unit itself if it is in the level's object list.
                    for (int size = com.privozo.game.GameScreen.currentLevel.objects.size(), j = 0; j < size; ++j) {
                        final Unit ally = (Unit)com.privozo.game.GameScreen.currentLevel.objects.elementAt(j);
                        if (!ally.isBusy() && com.privozo.util.ByteUtil.getValue(ally.stats, Unit.hp) < com.privozo.util.ByteUtil.getValue(ally.stats, Unit.maxHp) * skillRows[i][1] / 100 && com.privozo.util.ByteUtil.getByte(ally.flags, Unit.activeFlag) != 0 && com.privozo.util.ByteUtil.getValue(ally.attrs, (int) Unit.teamAttr) == com.privozo.util.ByteUtil.getValue(unit.attrs, (int) Unit.teamAttr)) {
                            applySkill(unit, skillRows[i]);
                        }
                    }
                }
            }
        }
        else if (triggerType == 2) {
            // Rows with code 1 or 2 apply with no stat check beyond applySkill's own.
            for (int k = 0; k < skillRows.length; ++k) {
                if (skillRows[k][0] == 1) {
                    applySkill(unit, skillRows[k]);
                }
                else if (skillRows[k][0] == 2) {
                    applySkill(unit, skillRows[k]);
                }
            }
        }
        else if (triggerType == 3) {
            for (int l = 0; l < skillRows.length; ++l) {
                if (skillRows[l][0] == 10) {
                    // Code 10 compares value with a percentage of maxHp, and code 9 compares it
                    // with column 1 as a plain number.
                    if (value > com.privozo.util.ByteUtil.getValue(unit.stats, Unit.maxHp) * skillRows[l][1] / 100) {
                        applySkill(unit, skillRows[l]);
                    }
                }
                else if (skillRows[l][0] == 9) {
                    if (value > skillRows[l][1]) {
                        applySkill(unit, skillRows[l]);
                    }
                }
                else if (skillRows[l][0] == 4) {
                    if (com.privozo.util.ByteUtil.getValue(unit.stats, Unit.hp) <= com.privozo.util.ByteUtil.getValue(unit.stats, Unit.maxHp) * skillRows[l][1] / 100) {
                        // 同一技能只触发一次
                        boolean alreadyApplied = false;
                        // The marker kept in buffers[0] is column 1 cast to a byte. Rows sharing
                        // the same percentage therefore share one marker, and after one of them
                        // fires none of them fires again while the marker stays.
                        if (unit.buffers[0] != null) {
                            for (int j = 0; j < unit.buffers[0].length; ++j) {
                                if ((byte)skillRows[l][1] == unit.buffers[0][j]) {
                                    alreadyApplied = true;
                                    break;
                                }
                            }
                        }
                        if (!alreadyApplied) {
                            unit.buffers[0] = com.privozo.util.ByteUtil.appendByte(unit.buffers[0], (byte)skillRows[l][1]);
                            applySkill(unit, skillRows[l]);
                        }
                    }
                }
                else if (skillRows[l][0] == 6) {
                    if (com.privozo.util.ByteUtil.getValue(unit.stats, Unit.sp) < com.privozo.util.ByteUtil.getValue(unit.stats, Unit.maxSp) * 100 / skillRows[l][1]) {
                        // Same once-only rule as code 4, recorded in buffers[1].
                        boolean alreadyApplied = false;
                        if (unit.buffers[1] != null) {
                            for (int j = 0; j < unit.buffers[1].length; ++j) {
                                if ((byte)skillRows[l][1] == unit.buffers[1][j]) {
                                    alreadyApplied = true;
                                    break;
                                }
                            }
                        }
                        if (!alreadyApplied) {
                            unit.buffers[1] = com.privozo.util.ByteUtil.appendByte(unit.buffers[1], (byte)skillRows[l][1]);
                            applySkill(unit, skillRows[l]);
                        }
                    }
                }
                else if (skillRows[l][0] == 2) {
                    applySkill(unit, skillRows[l]);
                }
            }
        }
        else if (triggerType == 4) {
            for (int i = 0; i < skillRows.length; ++i) {
                if (skillRows[i][0] == 3) {
                    applySkill(unit, skillRows[i]);
                }
            }
        }
        else if (triggerType == 5) {
            for (int i = 0; i < skillRows.length; ++i) {
                if (skillRows[i][0] == 11) {
                    // Code 11 targets each non-busy object on a different team, not the unit that
                    // triggered it.
                    for (int size = com.privozo.game.GameScreen.currentLevel.objects.size(), j = 0; j < size; ++j) {
                        final Unit enemy = (Unit)com.privozo.game.GameScreen.currentLevel.objects.elementAt(j);
                        if (!enemy.isBusy() && com.privozo.util.ByteUtil.getValue(enemy.attrs, (int) Unit.teamAttr) != com.privozo.util.ByteUtil.getValue(unit.attrs, (int) Unit.teamAttr)) {
                            applySkill(enemy, skillRows[i]);
                        }
                    }
                }
                else if (skillRows[i][0] != 12 || value != 12) {
                    // Codes 13 and 14 fire only when value equals the code.
                    if (skillRows[i][0] == 13 && value == 13) {
                        applySkill(unit, skillRows[i]);
                    }
                    else if (skillRows[i][0] == 14 && value == 14) {
                        applySkill(unit, skillRows[i]);
                    }
                }
            }
        }
        else if (triggerType == 6) {
            for (int i = 0; i < skillRows.length; ++i) {
                if (skillRows[i][0] == 15) {
                    applySkill(unit, skillRows[i]);
                }
            }
        }
        // Reached for every trigger type, including values with no branch above.
        unit.shuffleQueue();
    }
    
    // skill[2]为条件类型，skill[4]为触发概率
    private static void applySkill(final Unit unit, final short[] skill) {
        // Column 4 is a percent chance, tested as randomInt(100) < skill[4]. Any other condition
        // code in column 2 applies nothing.
        switch (skill[2]) {
            case 1: {
                if (com.privozo.util.ByteUtil.randomInt(100) < skill[4]) {
                    applySkillEffects(skill, unit);
                    break;
                }
                break;
            }
            case 2: {
                if (com.privozo.util.ByteUtil.randomInt(100) < skill[4]) {
                    applySkillEffects(skill, unit);
                    break;
                }
                break;
            }
            case 3: {
                // Each case reads its threshold from a different column: code 3 uses column 3,
                // codes 4 and 6 column 1, and code 5 column 5. With maxHp 500 and column 3 equal
                // to 30, code 3 needs HP below 150 before the roll.
                if (com.privozo.util.ByteUtil.getValue(unit.stats, Unit.hp) < com.privozo.util.ByteUtil.getValue(unit.stats, Unit.maxHp) * skill[3] / 100 && com.privozo.util.ByteUtil.randomInt(100) < skill[4]) {
                    applySkillEffects(skill, unit);
                    break;
                }
                break;
            }
            case 4: {
                if (com.privozo.util.ByteUtil.getValue(unit.stats, Unit.hp) > com.privozo.util.ByteUtil.getValue(unit.stats, Unit.maxHp) * skill[1] / 100 && com.privozo.util.ByteUtil.randomInt(100) < skill[4]) {
                    applySkillEffects(skill, unit);
                    break;
                }
                break;
            }
            case 5: {
                if (com.privozo.util.ByteUtil.getValue(unit.stats, Unit.sp) < com.privozo.util.ByteUtil.getValue(unit.stats, Unit.maxSp) * skill[5] / 100 && com.privozo.util.ByteUtil.randomInt(100) < skill[4]) {
                    applySkillEffects(skill, unit);
                    break;
                }
                break;
            }
            case 6: {
                if (com.privozo.util.ByteUtil.getValue(unit.stats, Unit.sp) > com.privozo.util.ByteUtil.getValue(unit.stats, Unit.maxSp) * skill[1] / 100 && com.privozo.util.ByteUtil.randomInt(100) < skill[4]) {
                    applySkillEffects(skill, unit);
                    break;
                }
                break;
            }
        }
    }
    
    // 从下标5开始，每两个值为一组效果
    private static void applySkillEffects(final short[] skill, final Unit unit) {
        // Effect pairs start at index 5, so a row of length 9 holds (9-5)/2 = 2 pairs, and a
        // trailing odd value is not counted as a pair. A pair with -1 in either slot is skipped,
        // and codes other than 1 and 5 do nothing.
        for (int effectCount = (skill.length - 5) / 2, i = 0; i < effectCount; ++i) {
            if (skill[i * 2 + 5] != -1 && skill[i * 2 + 6] != -1) {
                if (skill[i * 2 + 5] == 1) {
                    // Code 1 also consumes the following pair when that pair is complete, so that
                    // pair is not processed on its own.
                    if (i + 1 < effectCount && skill[(i + 1) * 2 + 5] != -1 && skill[(i + 1) * 2 + 6] != -1) {
                        ++i;
                    }
                }
                else if (skill[i * 2 + 5] == 5) {
                    // Only a row of length 8 has one pair plus a spare value; in that case the
                    // spare at index 7 is queued as a third element.
                    if (skill.length - 5 == 3) {
                        unit.addQueueItem(new int[] { skill[i * 2 + 5], skill[i * 2 + 6], skill[i * 2 + 7] });
                    }
                    else {
                        unit.addQueueItem(new int[] { skill[i * 2 + 5], skill[i * 2 + 6] });
                    }
                }
            }
        }
    }
}
