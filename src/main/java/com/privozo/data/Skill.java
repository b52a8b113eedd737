/*
 * Holds one unit's state for a skill and provides static rules that read skill attributes and run
 * skill use. Attributes come from table 40; when state int 3 is not -1, that row of table 41 adds
 * bonuses. chooseSkillResult checks silence, the action's direction, chance, the state-int-0
 * counter and costs, then calls useSkill. useSkill pays costs and may call applyAreaEffect, which
 * runs castSkill for each unit inside a rectangle. triggerSkills handles table-41 passives at
 * setup, and triggerConditionalSkill fires one of them on an event. getLevel()/10000 gives a group
 * and getLevel()%10000 gives an id.
 */
package com.privozo.data;

import com.privozo.engine.BattleLogic;
import com.privozo.game.GameScreen;
import com.privozo.util.ByteUtil;

public final class Skill {

	/**
	 * When true, castSkill passes (target, source) to applyEffectFrom instead of passing the point
	 * byte to applyEffectAt.
	 */
	public static boolean useAlternateTarget = false;
	public static byte STATE_ACTIVE = 1;
	public static byte STATE_NONE = 0;
	public static byte BYTE_SLOTS = 2;
	public static byte SHORT_SLOTS = 3;
	public static byte INT_SLOTS = 4;
	/**
	 * Index 1 is tested as the active flag. stateShorts[1] holds the skill code. State ints are:
	 * 0, a counter that must be 0 to use the skill; 1, its reload value; 2, the level; 3, a
	 * table-41 row or -1.
	 */
	public byte[] stateBytes = new byte[BYTE_SLOTS];
	public short[] stateShorts = new short[SHORT_SLOTS];
	public int[] stateInts = new int[INT_SLOTS];
	public UnitData stateBuffer = new UnitData();

	/**
	 * The constructor shares the same arrays with stateBuffer, so a write through either one is
	 * seen by the other until the buffer's arrays are replaced. loadState then re-points this
	 * object at the buffer's arrays.
	 */
	public Skill() {
		stateBuffer.bytes = stateBytes;
		stateBuffer.ints = stateInts;
		stateBuffer.shorts = stateShorts;
	}

	/**
	 * Starts from the table-40 byte. If a buff row is set, attrs 2, 5, 6, 7 and 14 add that row's
	 * bytes 4, 5, 6, 7 and 8; any other attr gets no bonus. For example, base 10 plus bonus 5
	 * gives 15. The sum is cast back to byte, so it can wrap.
	 */
	public static byte getSkillByteAttr(Skill skill, short id, byte attr) {
		byte result = ByteUtil.getByteAttr(40, id, attr);
		if (skill != null) {
			byte bonus = 0;
			int level = ByteUtil.getInt(skill.stateInts, 3);
			if (level != -1) {
				byte[] values = GameDataLoader.getTable(41)[level].bytes;
				if (attr == 2) {
					bonus = values[4];
				} else if (attr == 5) {
					bonus = values[5];
				} else if (attr == 6) {
					bonus = values[6];
				} else if (attr == 7) {
					bonus = values[7];
				} else if (attr == 14) {
					bonus = values[8];
				}
			}
			result = (byte) (result + bonus);
		}
		return result;
	}

	/**
	 * Matches on group, so level 30012 is group 3. Returns the list position of the first match,
	 * or -1 when there is none or the list is null.
	 */
	public static int findSkillIndex(int skillGroup, Unit actor) {
		int found = -1;
		if (actor.skillList != null) {
			for (int i = 0; i < actor.skillList.size(); i++) {
				Skill skill = (Skill) actor.skillList.elementAt(i);
				System.out.println("当前技能ID- " + skill.getLevel());
				if (skill.getLevel() / 10000 == skillGroup) {
					found = i;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * The short argument is a budget of targets and is returned. Each accepted target lowers it by
	 * one, while busy, rejected or -1-code targets leave it unchanged.
	 */
	public static int castSkill(Unit source, short skillCode, Unit target, short cooldownRemaining, boolean specialOnly,
			Skill skillBuff) {
		if (skillCode != -1) {
			byte targetKind = getSkillByteAttr(skillBuff, skillCode, (byte) 3);
			ByteUtil.getByte(target.flags, Unit.FLAG_TARGET_STATE);
			if (!target.isBusy()) {
				boolean isTarget = false;
				// Byte attr 3 picks the target rule: 2 is the caster itself, 5 any living unit, 4
				// a living unit of another camp, 3 a living unit of the same group, 1 the same but
				// also with FLAG_STATUS <= 0, and 8 a living ally other than the caster.
				if (targetKind == 2) {
					isTarget = target == source;
				} else if (targetKind == 5) {
					isTarget = ByteUtil.getByte(target.flags, Unit.FLAG_DEAD) == 0;
				} else if (targetKind == 4) {
					isTarget = ByteUtil.getByte(target.flags, Unit.FLAG_DEAD) == 0
							&& ByteUtil.getByte(target.flags, Unit.FLAG_CAMP) != ByteUtil.getByte(source.flags, Unit.FLAG_CAMP);
				} else if (targetKind == 3) {
					isTarget = ByteUtil.getByte(target.flags, Unit.FLAG_DEAD) == 0
							&& target.getGroup() == source.getGroup();
				} else if (targetKind == 6) {
					// Kind 6 never matches, while kinds not listed, such as 0 and 7, match any
					// unit.
					isTarget = false;
				} else if (targetKind == 1) {
					isTarget = ByteUtil.getByte(target.flags, Unit.FLAG_DEAD) == 0
							&& ByteUtil.getByte(target.flags, Unit.FLAG_STATUS) <= 0
							&& target.getGroup() == source.getGroup();
				} else if (targetKind == 8) {
					isTarget = ByteUtil.getByte(target.flags, Unit.FLAG_DEAD) == 0
							&& target.getGroup() == source.getGroup() && target != source;
				} else {
					isTarget = true;
				}
				if (isTarget && cooldownRemaining > 0) {
					cooldownRemaining = (short) (cooldownRemaining - 1);
					byte dashSpeed = getSkillByteAttr(skillBuff, skillCode, (byte) 0);
					short byteAttr = getSkillShortAttr(skillBuff, skillCode, (byte) 6);
					// With no action and no attr 6, only the visual effects from points 8 and 9
					// are applied, using ids 11/12 and 13/14. Otherwise the skill effect is added
					// only when specialOnly is true.
					if (byteAttr == -1 && dashSpeed == -1) {
						byte targetGoPoint = getSkillByteAttr(skillBuff, skillCode, (byte) 8);
						byte sourceGoPoint = getSkillByteAttr(skillBuff, skillCode, (byte) 9);
						if (targetGoPoint != -1) {
							int xTarget = ActionCallback.findEffect(
									getSkillShortAttr(skillBuff, skillCode, (byte) 11),
									getSkillShortAttr(skillBuff, skillCode, (byte) 12));
							if (useAlternateTarget) {
								ActionCallback.applyEffectFrom(xTarget, target, source);
							} else {
								ActionCallback.applyEffectAt(xTarget, targetGoPoint, target);
							}
						}
						if (sourceGoPoint != -1) {
							int xTarget = ActionCallback.findEffect(
									getSkillShortAttr(skillBuff, skillCode, (byte) 13),
									getSkillShortAttr(skillBuff, skillCode, (byte) 14));
							if (useAlternateTarget) {
								ActionCallback.applyEffectFrom(xTarget, target, source);
							} else {
								ActionCallback.applyEffectAt(xTarget, sourceGoPoint, target);
							}
						}
					} else if (specialOnly) {
						target.addSkillEffect(skillCode, byteAttr, null, source.getId());
						if (useAlternateTarget) {
							byte targetGoPoint = getSkillByteAttr(skillBuff, skillCode, (byte) 8);
							byte sourceGoPoint = getSkillByteAttr(skillBuff, skillCode, (byte) 9);
							if (targetGoPoint != -1) {
								ActionCallback.applyEffectFrom(
										ActionCallback.findEffect(
												getSkillShortAttr(skillBuff, skillCode, (byte) 11),
												getSkillShortAttr(skillBuff, skillCode, (byte) 12)),
										target, source);
							}
							if (sourceGoPoint != -1) {
								ActionCallback.applyEffectFrom(
										ActionCallback.findEffect(
												getSkillShortAttr(skillBuff, skillCode, (byte) 13),
												getSkillShortAttr(skillBuff, skillCode, (byte) 14)),
										target, source);
							}
						}
					}
				}
			}
		}
		return cooldownRemaining;
	}

	/**
	 * Keeps the last four digits, so 30012 gives 12. A negative input keeps its sign.
	 */
	public static short toSkillId(int skillCode) {
		return (short) (skillCode % 10000);
	}

	/**
	 * overrideTable true reads table 41, otherwise table 40.
	 */
	public static short getSkillValue(short skillCode, byte attrIndex, boolean overrideTable) {
		short result = 0;
		if (overrideTable) {
			result = ByteUtil.getShortAttr(41, skillCode, attrIndex);
		} else {
			result = ByteUtil.getShortAttr(40, skillCode, attrIndex);
		}
		return result;
	}

	/**
	 * For each active skill, table-41 short attr 1 selects the work. Type 1 applies effects to the
	 * source. Type 2 sets FLAG_PASSIVE when the chance byte 1 is above 0. Type 3 writes this
	 * skill's code into state int 3 of the skill whose group equals short attr 18, so that skill's
	 * getters then add this row.
	 */
	public static void triggerSkills(Unit source) {
		for (int i = 0; i < source.skillList.size(); i++) {
			Skill skill = (Skill) source.skillList.elementAt(i);
			if (ByteUtil.isSet(skill.stateBytes, 1)) {
				short skillCode = skill.getSkillCode();
				if (ByteUtil.getShortAttr(41, skillCode, 1) == 1) {
					byte targetGoPoint = ByteUtil.getByteAttr(41, skillCode, 2);
					byte sourceGoPoint = ByteUtil.getByteAttr(41, skillCode, 3);
					if (targetGoPoint != -1) {
						int xTarget = ActionCallback
								.findEffect(
										ByteUtil.getShortAttr(41, skillCode, 8),
										ByteUtil.getShortAttr(41, skillCode, 9));
						ActionCallback.applyEffect(xTarget, source);
					}
					if (sourceGoPoint != -1) {
						int xTarget = ActionCallback.findEffect(
								ByteUtil.getShortAttr(41, skillCode, 10),
								ByteUtil.getShortAttr(41, skillCode, 11));
						ActionCallback.applyEffect(xTarget, source);
					}
				} else if (ByteUtil.getShortAttr(41, skillCode, 1) == 2) {
					if (ByteUtil.getByteAttr(41, skillCode, 1) > 0) {
						ByteUtil.setByte(source.flags, Unit.FLAG_PASSIVE, (byte) 1);
					}
				} else if (ByteUtil.getShortAttr(41, skillCode, 1) == 3) {
					short skillType = ByteUtil.getShortAttr(41, skill.getSkillCode(), 18);
					if (skillType != -1) {
						Skill sourcedata = findSkillByType(skillType, source);
						if (sourcedata != null) {
							ByteUtil.setInt(sourcedata.stateInts, 3, skill.getSkillCode());
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a rectangle (ex, ey, ew, eh) from byte attr 4 and byte attr 1. Any layout it does not
	 * handle gets a zero-size rectangle. Type 1 with mode 1 is centred on the source and widened
	 * by the source's width. For example, posX 100, width 20 and ew 40 give ex=70 and ew=60. Type
	 * 2 sits 40 px in front, facing by flip mode.
	 */
	private static void applyAreaEffect(Unit source, Skill area) {
		int ex = 0;
		int ey = 0;
		if (area != null) {
			short areaCode = area.getSkillCode();
			byte dashSpeed = getSkillByteAttr(area, areaCode, (byte) 1);
			int ew = getSkillShortAttr(area, areaCode, (byte) 9);
			short eh = getSkillShortAttr(area, areaCode, (byte) 8);
			byte offsetType = getSkillByteAttr(area, areaCode, (byte) 4);
			if (offsetType == 1) {
				if (dashSpeed == 1) {
					ex = source.getPosX() - source.getWidth() / 2 - ew / 2;
					ew += source.getWidth();
					ey = source.getCenterY() - eh / 2;
				} else if (dashSpeed == 2) {
					if (source.currentAction.getFlipMode() == 1) {
						ex = source.getPosX() - ew;
						ey = source.getCenterY() - eh / 2;
					} else if (source.currentAction.getFlipMode() == 0) {
						ex = source.getPosX();
						ey = source.getCenterY() - eh / 2;
					} else if (source.currentAction.getFlipMode() == 2) {
						ew = 0;
						eh = 0;
					} else {
						source.currentAction.getFlipMode();
						ew = 0;
						eh = 0;
					}
				} else {
					ew = 0;
					eh = 0;
				}
			} else if (offsetType == 2) {
				if (source.currentAction.getFlipMode() == 1) {
					ex = source.getPosX() - 40 - ew / 2;
					ey = source.getCenterY() - eh / 2;
				} else if (source.currentAction.getFlipMode() == 0) {
					ex = source.getPosX() + 40;
					ey = source.getCenterY() - eh / 2;
				} else {
					if (source.currentAction.getFlipMode() != 2) {
						source.currentAction.getFlipMode();
					}
					ew = 0;
					eh = 0;
				}
			} else {
				ew = 0;
				eh = 0;
			}
			// Short attr 10 caps how many units one use can reach.
			short maxTargets = getSkillShortAttr(area, areaCode, (byte) 10);
			for (int i = 0; i < GameScreen.currentLevel.objects.size(); i++) {
				Unit actor = (Unit) GameScreen.currentLevel.objects.elementAt(i);
				if (!actor.isBusy()) {
					// Each unit is tested as a strip 9 px tall and as wide as the unit, centred on
					// getCenterX and ending at getCenterY.
					if (ByteUtil
							.intersects(actor.getCenterX() - actor.getWidth() / 2,
									actor.getCenterY() - 9, actor.getWidth(), 9, ex,
									ey, ew, eh)) {
						// The budget is checked before each cast, so a cap of 0 or less affects
						// nobody.
						if (maxTargets <= 0) {
							break;
						}
						maxTargets = (short) castSkill(source, areaCode, actor, maxTargets, true, area);
					}
				}
			}
		}
	}

	/**
	 * Records the current skill as id + 10000, so level 30012 stores 10012. It sets the action
	 * from byte attr 0 unless that is -1, subtracts int attrs 0 and 1 from MP and HP with no lower
	 * bound, and reloads state int 0 from state int 1.
	 */
	public static void useSkill(Skill skill, Unit unit2) {
		getSkillShortAttr(skill, skill.getSkillCode(), (byte) 16);
		short skillCode = skill.getSkillCode();
		byte dashSpeed = getSkillByteAttr(skill, skillCode, (byte) 0);
		short byteAttr = getSkillShortAttr(skill, skillCode, (byte) 6);
		getSkillByteAttr(skill, skillCode, (byte) 12);
		ByteUtil.setShort(unit2.attrs, Unit.ATTR_CURRENT_SKILL, (short) (skill.getLevel() % 10000 + 10000));
		if (dashSpeed != -1) {
			unit2.setAction(dashSpeed);
		}
		int skillmp = getSkillIntAttr(skill, skillCode, (byte) 0);
		int skillhp = getSkillIntAttr(skill, skillCode, (byte) 1);
		int actorhp = ByteUtil.getInt(unit2.stats, Unit.STAT_HP);
		int actormp = ByteUtil.getInt(unit2.stats, Unit.STAT_MP);
		int temp = actormp - skillmp;
		ByteUtil.setInt(unit2.stats, Unit.STAT_MP, temp);
		temp = actorhp - skillhp;
		ByteUtil.setInt(unit2.stats, Unit.STAT_HP, temp);
		if (byteAttr != -1) {
			applyAreaEffect(unit2, skill);
		}
		// This condition excludes the one above, so applyAreaEffect runs at most once per use.
		if (byteAttr == -1 && dashSpeed == -1) {
			byte targetpoint = getSkillByteAttr(skill, skillCode, (byte) 8);
			byte sourcepoint = getSkillByteAttr(skill, skillCode, (byte) 9);
			if (targetpoint != -1 || sourcepoint != -1) {
				applyAreaEffect(unit2, skill);
			}
		}
		ByteUtil.setInt(skill.stateInts, 0, ByteUtil.getInt(skill.stateInts, 1));
		// Action codes 10, 11 and 12 skip both skill scripts.
		if (dashSpeed != 10 && dashSpeed != 11 && dashSpeed != 12) {
			BattleLogic.runSkillScript(unit2, getSkillArray(skill, skillCode, (byte) 1));
			BattleLogic.runSkillScript(unit2, getSkillArray(skill, skillCode, (byte) 2));
		}
	}

	/**
	 * One hit is made from computeDamage with short attr 7 plus flat int attr 4, and only if the
	 * total is positive. Separate extra damage follows: int attr 2, then byte attr 5 as a
	 * percentage of max HP. For example, 500 max HP at 10% gives 50, with integer division
	 * truncating. Both effect points are placed on the target.
	 */
	public static void applySkillDamage(short skillCode, Unit source, Unit target, Skill areabuff) {
		int temp = 0;
		short byteAttr = getSkillShortAttr(areabuff, skillCode, (byte) 7);
		if (byteAttr > 0) {
			temp = temp + BattleLogic.computeDamage(source, target, byteAttr);
		}
		int intAttr = getSkillIntAttr(areabuff, skillCode, (byte) 4);
		if (source == GameScreen.currentObject) {
			System.out.println("技能伤害 - " + temp + "   " + intAttr);
		}
		if (intAttr > 0) {
			temp = temp + intAttr;
		}
		if (temp > 0) {
			target.hitBy(temp, (byte) 0, source);
		}
		int fixedAttack = getSkillIntAttr(areabuff, skillCode, (byte) 2);
		byte percentAttack = getSkillByteAttr(areabuff, skillCode, (byte) 5);
		if (fixedAttack > 0) {
			target.applyExtraDamage(fixedAttack);
		}
		if (percentAttack > 0) {
			fixedAttack = ByteUtil.getInt(target.stats, Unit.STAT_MAX_HP) * percentAttack
					/ 100;
			target.applyExtraDamage(fixedAttack);
		}
		short byteAttr2 = getSkillShortAttr(areabuff, skillCode, (byte) 15);
		byte levupFactor = getSkillByteAttr(areabuff, skillCode, (byte) 10);
		if (byteAttr2 > 0) {
			source.applySelfBonus(byteAttr2, levupFactor);
		}
		BattleLogic.runSkillScript(source, getSkillArray(areabuff, skillCode, (byte) 1));
		BattleLogic.runSkillScript(source, getSkillArray(areabuff, skillCode, (byte) 2));
		byte targetGoPoint = getSkillByteAttr(areabuff, skillCode, (byte) 8);
		byte sourceGoPoint = getSkillByteAttr(areabuff, skillCode, (byte) 9);
		if (targetGoPoint != -1) {
			int xTarget = ActionCallback.findEffect(
					getSkillShortAttr(areabuff, skillCode, (byte) 11),
					getSkillShortAttr(areabuff, skillCode, (byte) 12));
			ActionCallback.applyEffectAt(
					xTarget,
					targetGoPoint,
					target);
		}
		if (sourceGoPoint != -1) {
			int xTarget = ActionCallback.findEffect(
					getSkillShortAttr(areabuff, skillCode, (byte) 13),
					getSkillShortAttr(areabuff, skillCode, (byte) 14));
			ActionCallback.applyEffectAt(
					xTarget,
					sourceGoPoint,
					target);
		}
	}

	/**
	 * Runs only for units whose FLAG_PASSIVE is 1. A candidate is an active skill whose table-41
	 * short attr 1 is 2, whose event byte 0 equals eventCode, whose chance byte 1 is at least the
	 * roll, and whose counter is 0. For example, a chance of 30 against a roll of 25 passes. The
	 * first candidate is taken, and each later one replaces it with a 50% roll.
	 */
	public static boolean triggerConditionalSkill(Unit targetUnit, int eventCode) {
		Skill bestAttack2 = null;
		boolean doReset = false;
		if (ByteUtil.getByte(targetUnit.flags, Unit.FLAG_PASSIVE) == 1) {
			if (targetUnit.skillList == null) {
				return false;
			} else {
				Skill bestAttack = null;
				short bestSkill = 0;
				short bestShort6 = 0;
				for (int i = 0; i < targetUnit.skillList.size(); i++) {
					bestAttack = (Skill) targetUnit.skillList.elementAt(i);
					if (ByteUtil.isSet(bestAttack.stateBytes, 1)) {
						short skillCode = bestAttack.getSkillCode();
						// The roll is drawn for every active skill, before the type check.
						int trigger = ByteUtil.random(100);
						byte triggerP0 = ByteUtil.getByteAttr(41, skillCode, 1);
						byte trigger2 = ByteUtil.getByteAttr(41, skillCode, 0);
						if (ByteUtil.getShortAttr(41, skillCode, 1) != 2) {
							continue;
						}
						short short4 = ByteUtil.getShortAttr(41, skillCode, 6);
						short andShort = ByteUtil.getShortAttr(41, skillCode, 7);
						if (eventCode == 1 && trigger2 == 1 && triggerP0 >= trigger) {
							if (ByteUtil.getInt(bestAttack.stateInts, 0) == 0) {
								if (bestAttack2 == null) {
									bestShort6 = andShort;
									bestSkill = short4;
									bestAttack2 = bestAttack;
								} else if (ByteUtil.random(100) < 50) {
									bestShort6 = andShort;
									bestSkill = short4;
									bestAttack2 = bestAttack;
								}
								System.out.println("攻击调用技能 - " + bestAttack.getLevel() + "   "
										+ short4 + "   " + andShort + "  " + skillCode);
								// Only event 1 sets this, so STAT_SKILL_TRIGGERED is written only
								// when the chosen skill came from an event-1 call.
								doReset = true;
							}
						} else if (eventCode == 2 && trigger2 == 2 && triggerP0 >= trigger) {
							if (ByteUtil.getInt(bestAttack.stateInts, 0) == 0) {
								System.out.println("被攻击调用技能 - " + bestAttack.getLevel());
								if (bestAttack2 == null) {
									bestShort6 = andShort;
									bestSkill = short4;
									bestAttack2 = bestAttack;
								} else if (ByteUtil.random(100) < 50) {
									bestShort6 = andShort;
									bestSkill = short4;
									bestAttack2 = bestAttack;
								}
								doReset = false;
							}
						} else if (eventCode == 3 && trigger2 == 3 && triggerP0 >= trigger) {
							if (ByteUtil.getInt(bestAttack.stateInts, 0) == 0) {
								if (bestAttack2 == null) {
									bestShort6 = andShort;
									bestSkill = short4;
									bestAttack2 = bestAttack;
								} else if (ByteUtil.random(100) < 50) {
									bestShort6 = andShort;
									bestSkill = short4;
									bestAttack2 = bestAttack;
								}
								doReset = false;
							}
						} else if (eventCode == 4 && trigger2 == 4
								&& triggerP0 >= trigger) {
							System.out.println("无条件调用技能 - " + bestAttack.getLevel());
							if (ByteUtil.getInt(bestAttack.stateInts, 0) == 0) {
								if (bestAttack2 == null) {
									bestShort6 = andShort;
									bestSkill = short4;
									bestAttack2 = bestAttack;
								} else if (ByteUtil.random(100) < 50) {
									bestShort6 = andShort;
									bestSkill = short4;
									bestAttack2 = bestAttack;
								}
								doReset = false;
							}
						}
					}
				}
				// The chosen skill's short attrs 6 and 7 build a new Skill, which is used at once.
				// The counter is then reloaded on the passive skill that triggered it, not on the
				// new one.
				if (bestAttack2 != null) {
					Skill resultSkill2 = GameDataLoader.buildSkill(bestSkill, bestShort6);
					useSkill(resultSkill2, targetUnit);
					ByteUtil.setInt(bestAttack2.stateInts, 0, ByteUtil.getInt(bestAttack2.stateInts, 1));
					if (doReset) {
						ByteUtil.setInt(targetUnit.stats, Unit.STAT_SKILL_TRIGGERED, 1);
					}
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * Matches on id (%10000), while findSkillByType matches on group (/10000).
	 */
	public static Skill findSkillById(int skillGroup, Unit master) {
		if (master.skillList != null) {
			for (int i = 0; i < master.skillList.size(); i++) {
				Skill skill = (Skill) master.skillList.elementAt(i);
				if (skill.getLevel() % 10000 == skillGroup) {
					return skill;
				}
			}
		}
		return null;
	}

	/**
	 * When a buff row is set, attrs 5, 7, 10, 15, 8 and 9 add that row's shorts 12 to 17 in that
	 * order. The sum is cast back to short.
	 */
	public static short getSkillShortAttr(Skill skill, short skillCode, byte attrIndex) {
		short val = ByteUtil.getShortAttr(40, skillCode, attrIndex);
		if (skill != null) {
			int level = ByteUtil.getInt(skill.stateInts, 3);
			short buff = 0;
			if (level != -1) {
				short[] shortValues = GameDataLoader.getTable(41)[level].shorts;
				if (attrIndex == 5) {
					buff = shortValues[12];
				} else if (attrIndex == 7) {
					buff = shortValues[13];
				} else if (attrIndex == 10) {
					buff = shortValues[14];
				} else if (attrIndex == 15) {
					buff = shortValues[15];
				} else if (attrIndex == 8) {
					buff = shortValues[16];
				} else if (attrIndex == 9) {
					buff = shortValues[17];
				}
			}
			val = (short) (val + buff);
		}
		return val;
	}

	/**
	 * The result code means: 1, no skill in the group; 2, silenced; 3, getDirection() is 7, 9 or
	 * 10 to 12; 4, the roll is above byte attr 14; 5, the counter is above 0; 7, HP is below the
	 * cost; 6, MP is below the cost; 0, the skill was used. HP is checked before MP, so a unit
	 * short of both gets 7.
	 */
	public static byte chooseSkillResult(int skillIndex, Unit actor) {
		int temp = 1;
		Skill skill = findSkillByType(skillIndex, actor);
		if (skill != null) {
			if (ByteUtil.isSet(actor.flags, Unit.FLAG_SILENCED)) {
				temp = 2;
			} else if (actor.currentAction.getDirection() == 7
					|| actor.currentAction.getDirection() == 9) {
				temp = 3;
			} else if (actor.currentAction.getDirection() >= 10
					&& actor.currentAction.getDirection() <= 12) {
				temp = 3;
			} else {
				byte interruptChance = getSkillByteAttr(
						skill,
						skill.getSkillCode(), (byte) 14);
				// For example, with attr 14 at 80, a roll of 85 gives 4.
				if (ByteUtil.random(100) > interruptChance) {
					temp = 4;
				} else if (ByteUtil.getInt(skill.stateInts, 0) > 0) {
					temp = 5;
				} else {
					int skillmp = getSkillIntAttr(skill,
							skill.getSkillCode(), (byte) 0);
					int skillhp = getSkillIntAttr(skill,
							skill.getSkillCode(), (byte) 1);
					int actorhp = ByteUtil.getInt(actor.stats, Unit.STAT_HP);
					int actormp = ByteUtil.getInt(actor.stats, Unit.STAT_MP);
					if (actorhp < skillhp) {
						temp = 7;
					} else if (actormp < skillmp) {
						temp = 6;
					} else {
						temp = 0;
					}
				}
			}
		}
		if (temp == 0) {
			short temp2 = 0;
			// This lookup finds the same skill as before and is non-null here because a code of 0
			// needs it. A positive short attr 19 calls findActive before use.
			Skill skill2 = findSkillByType(
					skillIndex,
					actor);
			temp2 = getSkillShortAttr(skill2,
					skill2.getSkillCode(), (byte) 19);
			if (temp2 > 0) {
				GameScreen.findActive();
			}
			useSkill(skill2, actor);
		}
		return (byte) temp;
	}

	/**
	 * A group of 1000 or more, meaning level 10000000 and up, reads table 41. A lower group or a
	 * null skill reads table 40.
	 */
	public static short[] getSkillArray(Skill skill, short skillCode, byte arrayType) {
		short[] array = null;
		if (skill != null) {
			if (skill.getLevel() / 10000 >= 1000) {
				array = ByteUtil.getShortArrayAttr(41, skillCode, arrayType);
			} else {
				array = ByteUtil.getShortArrayAttr(40, skillCode, arrayType);
			}
		} else {
			array = ByteUtil.getShortArrayAttr(40, skillCode, arrayType);
		}
		return array;
	}

	/**
	 * The table is chosen as in getSkillArray. Only table-40 skills that have a buff row add a
	 * bonus: attrs 0, 1 and 2 read ints 1, 2 and 3, and any other attr reads the int with its own
	 * index.
	 */
	private static int getSkillIntAttr(Skill skill, short skillCode, byte attrIndex) {
		int result = 0;
		if (skill != null) {
			if (skill.getLevel() / 10000 >= 1000) {
				result = ByteUtil.getIntAttr(41, skillCode, attrIndex);
			} else {
				result = ByteUtil.getIntAttr(40, skillCode, attrIndex);
			}
		} else {
			result = ByteUtil.getIntAttr(40, skillCode, attrIndex);
		}
		if (skill != null && skill.getLevel() / 10000 < 1000) {
			int level = ByteUtil.getInt(skill.stateInts, 3);
			int buff = 0;
			if (level != -1) {
				buff = GameDataLoader.getTable(41)[level].ints[(attrIndex == 0 ? 1
						: attrIndex == 1 ? 2 : attrIndex == 2 ? 3 : attrIndex)];
			}
			result += buff;
		}
		return result;
	}

	/**
	 * Returns the first skill whose group matches, or null.
	 */
	private static Skill findSkillByType(int skillGroup, Unit master) {
		if (master.skillList != null) {
			for (int i = 0; i < master.skillList.size(); i++) {
				Skill skill = (Skill) master.skillList.elementAt(i);
				if (skill.getLevel() / 10000 == skillGroup) {
					return skill;
				}
			}
		}
		return null;
	}

	/**
	 * Re-points this object at whatever arrays stateBuffer now holds, for example after the buffer
	 * has been filled elsewhere.
	 */
	public final void loadState() {
		this.stateBytes = this.stateBuffer.bytes;
		this.stateInts = this.stateBuffer.ints;
		this.stateShorts = this.stateBuffer.shorts;
	}

	public final int getLevel() {
		return ByteUtil.getInt(stateInts, 2);
	}

	public final short getSkillCode() {
		return ByteUtil.getShort(stateShorts, 1);
	}
}
