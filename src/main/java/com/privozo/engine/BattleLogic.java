/*
 * Runs per-call combat and movement for units on the current level, using static helpers that read
 * and write each unit's packed flags, attrs and stats through ByteUtil. updateUnit drives a unit:
 * it stops early on gating flags, a pending wait list or a cooldown, fires timed skill triggers,
 * and then either searches or returns home when there is no target, or checks the target and
 * either rolls an attack through tryProc or walks toward it. Movement goes through stepAi, which
 * steps directly using directionToward or follows a tile route once path mode is on. Damage goes
 * through computeDamage, which applyEffects (skill frames), attackArea and updateProjectiles call
 * on objects from GameScreen.currentLevel.objects. Shared state is the static defaultCooldown and
 * reverseIteration, the level's object Vector, and GameCore.engine, which replaces several
 * built-in decisions whenever it is non-null.
 */
package com.privozo.engine;

import com.privozo.data.GameDataLoader;
import com.privozo.data.ScriptEventQueue;
import com.privozo.data.Skill;
import com.privozo.data.SkillTriggers;
import com.privozo.data.Projectile;
import com.privozo.data.Unit;
import com.privozo.data.com.ActionHandler;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.com.GameCore;
import com.privozo.util.ByteUtil;

import java.util.Vector;

/**
 * Holds no instance state; everything goes through the two public static fields, the units passed
 * in and the current level.
 */
public final class BattleLogic {

	/**
	 * Written into RELOAD each time the timed triggers fire in updateUnit, so with 50 they fire
	 * once every 51 calls that reach that block: one firing call, then 50 calls counting 50 down
	 * to 0.
	 */
	public static short defaultCooldown = 50;

	/**
	 * 迭代
	 */
	public static boolean reverseIteration = false;

	/**
	 * 计算攻击方向
	 * 
	 * @param unit
	 * @param targetX
	 * @param targetY
	 * @return
	 */
	public static int directionToward(Unit unit, int targetX, int targetY) {
		// The origin is the unit's X position paired with its center Y, the same pair moveDirectly
		// compares against.
		return directionBetween(unit, unit.getPosX(), unit.getCenterY(),
				targetX, targetY);
	}

	/**
	 * 计算攻击方向
	 * 
	 * @param unit
	 * @param originX
	 * @param originY
	 * @param targetX
	 * @param targetY
	 * @return
	 */
	public static int directionBetween(Unit unit, int originX, int originY,
			int targetX, int targetY) {
		// The range serves two roles: it is the tolerance for treating an axis gap as aligned, and
		// it is the distance passed to every canReach probe.
		int range = unit.getRange();
		// A strictly larger horizontal gap picks this branch, and ties go to the vertical branch.
		// Example: origin (0,0), target (30,5), range 8 gives |30| > |5|, and since 5 <= 8 the
		// result is 15 because the target X is not smaller.
		if (ByteUtil.abs(targetX - originX) > ByteUtil.abs(targetY - originY)) {
			// When the off-axis gap is within range, one of the two codes 15 or 12 is returned
			// with no canReach probe.
			if (ByteUtil.abs(targetY - originY) <= range) {
				if (targetX >= originX)// 方向=15
				{
					return 15;
				}
				return 12;
			} else if (targetY > originY) {
				if (targetX >= originX) {
					if (unit.canReach(32, range))// 方向=32
					{
						return 32;
					}
					if (unit.canReach(15, range))// 方向=15
					{
						return 15;
					}
					if (unit.canReach(17, range))// 方向=17
					{
						return 17;
					}
					// 17 is returned even when its probe failed, so stepAi's own canReach check
					// decides whether the unit actually moves.
					return 17;
				}
				if (unit.canReach(29, range))// 方向=29
				{
					return 29;
				} else if (unit.canReach(12, range))// 方向=12
				{
					return 12;
				} else if (unit.canReach(17, range))// 方向=17
				{
					return 17;
				}
				return 17;
			} else if (targetX >= originX) {
				if (unit.canReach(28, range))// 方向=28
				{
					return 28;
				} else if (unit.canReach(15, range))// 方向=15
				{
					return 15;
				} else if (unit.canReach(13, range))// 方向=13
				{
					return 13;
				}
			} else if (unit.canReach(25, range))// 方向=25
			{
				return 25;
			} else if (unit.canReach(12, range))// 方向=12
			{
				return 12;
			} else if (unit.canReach(13, range))// 方向=13
			{
				return 13;
			}
		} else {
			// Mirror of the horizontal branch: a horizontal gap within range yields 13 for a
			// target above (smaller Y) and 17 otherwise.
			if (ByteUtil.abs(targetX - originX) <= range) {
				if (targetY < originY) {
					return 13;
				}
				return 17;
			} else if (targetX > originX) {
				if (targetY >= originY) {
					if (unit.canReach(32, range))// 方向=32
					{
						return 32;
					}
					if (unit.canReach(15, range))// 方向=15
					{
						return 15;
					}
					if (unit.canReach(17, range))// 方向=17
					{
						return 17;
					}
					return 17;
				}
				if (unit.canReach(28, range))// 方向=28
				{
					return 28;
				}
				if (unit.canReach(15, range))// 方向=15
				{
					return 15;
				}
				if (unit.canReach(13, range))// 方向=13
				{
					return 13;
				}
			} else if (targetY >= originY) {
				if (unit.canReach(29, range))// 方向=29
				{
					return 29;
				}
				if (unit.canReach(12, range))// 方向=12
				{
					return 12;
				}
				if (unit.canReach(17, range))// 方向=17
				{
					return 17;
				}
				return 17;
			} else {
				if (unit.canReach(25, range))// 方向=25
				{
					return 25;
				}
				if (unit.canReach(12, range))// 方向=12
				{
					return 12;
				}
				if (unit.canReach(13, range))// 方向=13
				{
					return 13;
				}
			}
		}
		// Reached when every probe failed in an upward case.
		return 13;
	}

	/**
	 * 计算调用攻击
	 * 
	 * @param unit
	 * @param target
	 * @param power
	 * @return
	 */
	public static int computeDamage(Unit unit, Unit target, int power) {
		// A non-null engine replaces the built-in formula entirely. In computeBaseDamage power is
		// a percentage, so 100 means unscaled damage.
		if (GameCore.engine != null) {
			return GameCore.engine.calcDamage(unit, target, power);
		}
		return computeBaseDamage(unit, target, power);
	}

	/**
	 * 驱动对象
	 * 
	 * @param unit
	 */
	public static void updateUnit(Unit unit) {
		// Nothing happens for a unit with no action, a busy unit, MODE_FLAG 1, or FLAG_DISABLED
		// set.
		if (unit.currentAction == null || unit.isBusy()
				|| ByteUtil.getByte(unit.flags, Unit.MODE_FLAG) == 1
				|| ByteUtil.hasFlag(unit.flags, Unit.FLAG_DISABLED)) {
			return;
		}

		// 先处理等待列表
		if (unit.waitList != null && unit.waitList.size() > 0) {
			if (unit.waitList != null && unit.waitList.size() > 0) {
				for (int i = 0; i < unit.waitList.size(); i++) {
					int[] tmp = (int[]) unit.waitList.elementAt(i);
					switch (tmp[0]) {
					case 4:
						ScriptEventQueue.releaseTask((short) tmp[1]);
						unit.waitList.removeElementAt(i);
						break;
					}
				}
			}
			return;
		}
		// Checked after the wait list, so a unit with a non-zero LIFE_STATE can still release its
		// script tasks.
		if (ByteUtil.getByte(unit.flags, Unit.LIFE_STATE) != 0) {
			return;
		}

		// 处理一般状态
		if ((ByteUtil.getAttr(unit.attrs, Unit.COOLDOWN) > 0)
				&& (ByteUtil.getByte(unit.flags, Unit.PHASE) <= 0)) {
			ByteUtil.setAttr(unit.attrs, Unit.COOLDOWN, (byte) (ByteUtil
					.getAttr(unit.attrs, Unit.COOLDOWN) - 1)); // 减少攻击CD
			return;
		}
		// Actions with direction codes 10–12, 6, 7 or 2–5 end the call before triggers or
		// targeting. stepAi also treats 10–12 as a no-move range.
		if ((unit.currentAction.getDirection() >= 10
				&& unit.currentAction.getDirection() <= 12)
				|| unit.currentAction.getDirection() == 6
				|| unit.currentAction.getDirection() == 7) {
			return;
		}
		if (unit.currentAction.getDirection() >= 2
				&& unit.currentAction.getDirection() <= 5) {
			return;
		}

		// 处理行动
		if (ByteUtil.getByte(unit.flags, Unit.PHASE) < 2) {
			if (ByteUtil.getAttr(unit.attrs, Unit.RELOAD) <= 0) {
				SkillTriggers.triggerSkills(unit, (byte) 1, 0);
				Skill.triggerConditionalSkill(unit, 4);
				ByteUtil.setAttr(unit.attrs, Unit.RELOAD, defaultCooldown);
			} else {
				ByteUtil.setAttr(unit.attrs, Unit.RELOAD,
						(short) (ByteUtil.getAttr(unit.attrs, Unit.RELOAD) - 1));
			}
		}

		// 特定状态下的处理
		if (ByteUtil.getByte(unit.flags, Unit.PHASE) <= 0) {
			if (unit.target == null) {
				short robotState;
				// A unit in MODE_FLAG 2 with no target stays where it is.
				if (ByteUtil.getByte(unit.flags, Unit.MODE_FLAG) == 2) {
					return;
				}
				// MOVE_STATE 0 is idle. The fallback below runs when the engine says the unit
				// cannot act, or, with no engine, when attackNearestEnemy assigned nothing. On
				// success that call sets a target, so the next call takes the target branch.
				if (ByteUtil.getByte(unit.flags, Unit.MOVE_STATE) == 0) {
					if ((ByteUtil.getByte(unit.flags, Unit.PHASE) == 3)
							|| (GameCore.engine != null ? !GameCore.engine
									.canAct(unit) : !attackNearestEnemy(unit))) {
						// With a living summoner, a stored TARGET_X/TARGET_Y point takes priority.
						// Otherwise the unit heads for an open spot within 40 px beside the
						// summoner, and a 10-call cooldown is set once canReachTarget reports
						// arrival.
						if (unit.summoner != null
								&& ByteUtil.getByte(unit.summoner.flags,
										Unit.LIFE_STATE) == 0) {
							int targetX = ByteUtil.getStat(unit.stats,
									Unit.TARGET_X);
							int targetY = ByteUtil.getStat(unit.stats,
									Unit.TARGET_Y);
							// Because of the &&, a point with either coordinate 0 counts as no
							// point.
							if (targetX != 0 && targetY != 0) {
								stepAi(unit, targetX, targetY);
							} else if (!canHitTarget(unit, unit.summoner, 0, 0, 0, 0)
									&& canReachTarget(unit, unit.summoner,
											(short) 40)) {
								ByteUtil.setAttr(unit.attrs,
										Unit.COOLDOWN, (short) 10);
								Actor.isBusy();
							}
						} else if (GameCore.engine != null) {
							GameCore.engine.resetTargets(unit);
						} else {
							int targetX = ByteUtil.getStat(unit.stats,
									Unit.TARGET_X);
							int targetY = ByteUtil.getStat(unit.stats,
									Unit.TARGET_Y);
							// When stepAi reports arrival, or when there is no point at all, both
							// MOVE_STATE and PATH_STATE go back to 0 so the next call starts fresh
							// in direct mode.
							if (targetX != 0 && targetY != 0) {
								if (stepAi(unit, targetX, targetY)) {
									ByteUtil.setByte(unit.flags, Unit.MOVE_STATE,
											(byte) 0);
									ByteUtil.setByte(unit.flags, Unit.PATH_STATE,
											(byte) 0);
								}
							} else {
								ByteUtil.setByte(unit.flags, Unit.MOVE_STATE,
										(byte) 0);
								ByteUtil.setByte(unit.flags, Unit.PATH_STATE,
										(byte) 0);
							}
						}
					}
				} else if (ByteUtil.getByte(unit.flags, Unit.MOVE_STATE) == 2) {
					if (unit.summoner != null) {
						if (ByteUtil.getByte(unit.summoner.flags,
								Unit.LIFE_STATE) == 0) {
							if (canReachTarget(unit, unit.summoner, (short) 40)) {
								unit.stopCurrent();
								ByteUtil.setAttr(unit.attrs, Unit.COOLDOWN,
										(short) 10);
								ByteUtil.setByte(unit.flags, Unit.MOVE_STATE,
										(byte) 0);
							}
						} else {
							unit.stopCurrent();
							ByteUtil.setByte(unit.flags, Unit.MOVE_STATE,
									(byte) 0);
						}
					} else if (GameCore.engine != null) {
						GameCore.engine.onTurnEnd(unit);
					} else {
						int targetX = ByteUtil.getStat(unit.stats,
								Unit.TARGET_X);
						int targetY = ByteUtil.getStat(unit.stats,
								Unit.TARGET_Y);
						// Zeroing a positive RECHARGE makes attackNearestEnemy search on its next
						// call instead of counting down.
						if (targetX != 0 && targetY != 0) {
							ByteUtil.setByte(unit.flags, Unit.MOVE_STATE,
									(byte) 0);
							ByteUtil.setByte(unit.flags, Unit.PATH_STATE,
									(byte) 0);
							robotState = ByteUtil.getAttr(unit.attrs,
									Unit.RECHARGE);
							if (robotState > 0) {
								ByteUtil.setAttr(unit.attrs,
										Unit.RECHARGE, (short) 0);
							}
						}
					}
				}
			} else {
				// For a summon, summoner is set in summonUnit. Straying more than
				// 80 px from it on either axis drops the target, and MOVE_STATE 2 makes the unit
				// walk back.
				if (unit.summoner != null
						&& (ByteUtil.abs(unit.summoner.getCenterX()
								- unit.getCenterX()) > 80 || ByteUtil
								.abs(unit.summoner.getCenterY()
										- unit.getCenterY()) > 80)) {
					unit.clearTarget();

					ByteUtil.setByte(unit.flags, Unit.MOVE_STATE, (byte) 2);
				} else if ((unit.target.getGroup() == unit.getGroup())
						|| (ByteUtil.getByte(unit.target.flags, Unit.KIND) == 11)) {
					unit.clearTarget();

				} else if (ByteUtil.getByte(unit.target.flags,
						Unit.LIFE_STATE) != 0
						|| !ByteUtil.hasFlag(unit.target.flags,
								Unit.TARGETABLE)) {
					unit.clearTarget();

				} else if (unit.target.isBusy()) {

					unit.clearTarget();
				} else if ((unit.currentAction.getDirection() < 10)
						|| (unit.currentAction.getDirection() > 12)) {

					Unit targetTmp = unit.target;
					// With no engine, the target is in range when its box meets a rectangle
					// 2×SEARCH_RANGE wide centred on the unit's X and spanning the 11 px above its
					// center Y. Example: SEARCH_RANGE 30 gives posX−30 to posX+30.
					boolean ableAttack = (GameCore.engine != null) ? GameCore.engine
							.canAttack(unit, targetTmp)
							: isInRange(
									unit,
									targetTmp,
									-11,
									ByteUtil.getAttr(unit.attrs,
											Unit.SEARCH_RANGE) * 2, 11);
					if (ableAttack) {
						unit.faceTarget();
						// An action with direction 1 is stopped once the unit has turned to face
						// the target.
						if (unit.currentAction.getDirection() == 1) {
							unit.stopCurrent();
						}
						// The AGGRO_TIMER threshold is MAX_LIMIT*100/frameRate with integer
						// division. Example: MAX_LIMIT 3 and frameRate 20 give 15, so timers 1–15
						// wait, 16 and above roll, and a timer of 0 or below rolls on every call.
						int k = ByteUtil.getStat(unit.stats,
								Unit.AGGRO_TIMER);
						short n = ByteUtil.getAttr(unit.attrs,
								Unit.MAX_LIMIT);
						if (k > 0) {
							if (k > ((n * 100) / GameManager.frameRate)) {
								tryProc(unit);
							}
						} else {
							tryProc(unit);
						}
					} else {
						int k = ByteUtil.getStat(unit.stats,
								Unit.AGGRO_TIMER);
						short n = ByteUtil.getAttr(unit.attrs,
								Unit.MAX_LIMIT);
						if (k > 0) {
							if (k > ((n * 100) / GameManager.frameRate)) {
								// When out of range, a timer past the threshold is parked at −1,
								// which counts as not running.
								ByteUtil.setStat(unit.stats,
										Unit.AGGRO_TIMER, -1);
							}
						}
						// MODE_FLAG 2 units never chase. Others aim 10 px outside the target's
						// near side, then its far side, then its center, taking the first X that
						// canMoveTo reports open (0). Example: center 100 and width 20 with the
						// unit on the left give 90, then 110, then 100.
						if (ByteUtil.getByte(unit.flags, Unit.MODE_FLAG) != 2) {

							try {
								int best_x;
								Unit targetIt = unit.target;
								best_x = (targetIt.getPosX());
								int best_y = targetIt.getPosY();

								// When the unit's center Y lies inside this band, it keeps its own
								// row instead of the target's Y.
								if (unit.getCenterY() > (targetIt.getPosY() - targetIt
										.getBoxHeight())
										&& unit.getCenterY() < (targetIt
												.getHeight() + targetIt
												.getBoxHeight())) {
									best_y = (unit.getCenterY());
								}
								if (unit.getPosX() < targetIt.getPosX()) {
									best_x = (targetIt.getCenterX()
											- (targetIt.getWidth() / 2) - 10);
									if (GameScreen.currentLevel.canMoveTo(
											unit, best_x, best_y) != 0) {
										best_x = (targetIt.getCenterX()
												+ (targetIt.getWidth() / 2) + 10);
										if (GameScreen.currentLevel
												.canMoveTo(unit, best_x,
														best_y) != 0) {
											best_x = (targetIt
													.getCenterX());
										}
									}
								} else {
									best_x = (targetIt.getCenterX()
											+ (targetIt.getWidth() / 2) + 10);
									if (GameScreen.currentLevel.canMoveTo(
											unit, best_x, best_y) != 0) {
										best_x = (targetIt.getCenterX()
												- (targetIt.getWidth() / 2) - 10);
										if (GameScreen.currentLevel
												.canMoveTo(unit, best_x,
														best_y) != 0) {
											best_x = (targetIt
													.getCenterX());
										}
									}
								}
								stepAi(unit, best_x, best_y);
							} catch (Exception x) {
							}
							// The target is cleared after every approach step, so the next call
							// goes through the idle search again.
							unit.assignTarget(null, 0, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * 攻击区域
	 * 
	 * @param unit
	 * @param w
	 * @param h
	 * @param count
	 * @param owner
	 * @param skillId
	 */
	private static void attackArea(Unit unit, int w, int h, int count,
			Unit owner, int skillId) {
		// Scans the level for non-busy objects in the same group as unit whose 2×2 center box
		// falls in a w×h rectangle centred on unit. Each one takes owner's plain hit (power 100)
		// when skillId is −1, or the given skill otherwise.
		for (int d = 0; d < GameScreen.currentLevel.objects.size(); d++) {
			Unit target = (Unit) GameScreen.currentLevel.objects.elementAt(d);
			if (!target.isBusy()
					&& target.getGroup() == unit.getGroup()
					&& ByteUtil.intersects(unit.getCenterX() - (w / 2),
							unit.getCenterY() - (h / 2), w, h,
							target.getCenterX(), target.getCenterY(), 2, 2)) {
				if (skillId == -1) {
					target.hitBy(computeDamage(owner, target, 100),
							ByteUtil.getByte(owner.flags, Unit.ATTACK_TYPE),
							owner);
				} else {
					Skill activeSkill = GameDataLoader.createSkill(skillId,
						false);
					Skill.applySkillDamage(
							Skill.toSkillId(skillId), owner, target, activeSkill);
				}
				// The limit counts down toward 0, so a count of 0 or less never reaches 0 here and
				// every matching object is hit.
				count--;
				if (count == 0) {
					break;
				}
			}
		}
	}

	/**
	 * 运行技能脚本
	 * 
	 * @param unit
	 * @param arr
	 */
	public static void runSkillScript(Unit unit, short[] arr) {

		// Reads the header from the array length. Length ≡ 1 mod 3 means arr[0] is a header and
		// the mode is on when it equals 3, with triples starting at index 1. Length ≡ 0 mod 3 with
		// a positive arr[0] means triples start at 0. Example: {3, 7, 0, 2} summons two units of
		// type 7 with target 0.
		boolean emitSkillMode = false;
		int fx_offset = 1;
		if (arr.length % 3 == 1) {
			if (arr[0] == 3) {
				emitSkillMode = true;
			} else {
				emitSkillMode = false;
			}
		} else if (((arr.length % 3) == 0) && (arr[0] > 0)) {
			emitSkillMode = (arr[0] > 0);
			fx_offset = 0;
		} else {
			emitSkillMode = false;
		}
		if (emitSkillMode) {
			// Both branches make the same call, so the engine has no effect on this path.
			if (GameCore.engine != null) {
				runSkillScriptSteps(unit, arr, fx_offset);
			} else {
				runSkillScriptSteps(unit, arr, fx_offset);
			}
		}
	}

	/**
	 * 按技能脚本在Unit周围召唤Unit
	 * 
	 * @param unit
	 * @param arr
	 * @param fx_offset
	 */
	private static void runSkillScriptSteps(Unit unit, short[] arr,
			int fx_offset) {
		// Each triple is (type, summonTarget, count), and fx_total is the sum of all counts still
		// to place.
		int fx_total = 0;
		short[] list2 = new short[arr.length - fx_offset];
		System.arraycopy(arr, fx_offset, list2, 0, list2.length);
		for (int l = 0; l < (list2.length / 3); l++) {
			fx_total += list2[(l * 3) + 2];
		}
		short[] pos_list = null;

		int dist = 1;
		while (fx_total > 0) {
			int pos_x = unit.getPosX() / MapView.tileWidth;
			int pos_y = unit.getPosY() / MapView.tileHeight;
			// Each pass builds dist×8 candidate entries from tile coordinates of the unit's
			// position, where pixels / tile size gives the tile (posX 70 with tileWidth 16 is tile
			// 4). Open tiles, where isSolidTile returns 0, are appended as x,y pairs.
			int grid_size = (dist) << 3; // *8
			pos_list = null;
			for (int x = 0; x < grid_size; x++) {
				short pos_tmp[] = { (short) pos_x, (short) pos_y };

				if (GameScreen.currentLevel.isSolidTile(pos_tmp[0], pos_tmp[1]) == 0) {
					pos_list = ByteUtil
							.append(ByteUtil.append(pos_list, pos_tmp[0]),
									pos_tmp[1]);
				}
			}
			for (int k = 0; k < pos_list.length / 2; k++) {
				// Only the front triple is consumed. When its count is or reaches 0 it is removed
				// and the next triple moves to the front.
				if ((list2.length != 0) && list2[2] > 0) {
					// Tile indexes are scaled back to pixels, so each summon stands at the
					// top-left corner of its tile.
					summonUnit(unit, list2[0], list2[1], pos_list[k
							* 2]
							* MapView.tileWidth, pos_list[(k * 2) + 1]
							* MapView.tileHeight);
					// The per-triple count and the overall total fall together, and the while loop
					// ends when the total reaches 0.
					list2[2]--;
					fx_total--;
				}
				if (list2[2] == 0) {
					list2 = ByteUtil.removeRange(list2, 0, 3);
					if (list2.length == 0 || list2 == null) {
						return;
					}
				}
			}
			// If the front triple still needs units after a pass, the next pass gets dist+1, i.e.
			// 16, then 24 entries.
			if (list2 != null && list2[2] > 0) {
				dist += 1;
			}
		}
	}

	/**
	 * 执行技能动画
	 * 
	 * @param arr
	 * @param skillId
	 * @param attacker
	 * @param receiver
	 * @param activeSkill
	 */
	public static void applyEffects(short[] arr, int skillId, Unit attacker,
			Actor receiver, Skill activeSkill) {
		// arr[0..2] are effect codes, arr[3..5] give the hit box as forward offset, width and
		// height, and arr[7] is an optional power bonus. skillTypeAttr is a per-frame hit budget:
		// it is raised to at least 1, and a skill's short attribute 10 replaces it.
		boolean playHitSound = false;
		short skillTypeAttr = ByteUtil.getShortAttr(20, ByteUtil.getAttr(attacker.attrs,
				Unit.SPEED_BASE), 14);
		if (skillTypeAttr <= 0) {
			skillTypeAttr = 1;
		}
		if (skillId >= 0 && activeSkill != null) {
			skillTypeAttr = Skill.getSkillShortAttr(activeSkill,
					Skill.toSkillId(skillId), (byte) 10);
		}
		// With reverseIteration on, j -= 2 followed by the loop's j++ gives a net step of −1, so
		// objects are visited from last to first.
		if (arr.length > 3) {
			int i_range_loop = 0;
			if (reverseIteration) {
				i_range_loop = (GameScreen.currentLevel.objects.size() - 1);
			}
			int skill_hit_per_unit = skillTypeAttr;
			int j = reverseIteration ? i_range_loop : 0;

			for (; reverseIteration ? (j >= 0) : (j < GameScreen.currentLevel.objects
					.size()); j++) {
				Unit arget = (Unit) GameScreen.currentLevel.objects
						.elementAt(j);
				if (reverseIteration) {
					j -= 2;
				}
				if (!arget.isBusy()
						&& arget.getGroup() != attacker.getGroup()) {
					short rect_w = arr[4];
					short rect_h = arr[5];
					short rect_x = arr[3];
					// When the budget is 1, there is no skill, the attacker has a target and
					// GameCore.dataReady is set, the attacker's current target is the one unit
					// this frame can strike. Otherwise any other-group unit meeting the
					// facing-aware box is eligible, with the box vertically centred on the
					// attacker's center Y.
					if ((skill_hit_per_unit != 1 || activeSkill != null
							|| attacker.target == null || !GameCore.dataReady || arget == attacker.target)
							&& canHitTarget(attacker, arget, rect_x, -rect_h / 2,
									rect_w, rect_h)) {
						for (int k = 0; k < 3; k++) {
							// Codes other than 1 and 2 are per-target effects: 1000–1999 plays hit
							// effect code−1000, 53 shakes the view for 6 frames, 52 turns the
							// target toward the attacker unless its direction is 7, 400–499 arms
							// the sound for the second pass, 54 sets action 6 and 55 flashes for
							// 20 frames. Codes 10000–10998, 11000–11998 and 60–79 are ignored.
							if (arr[k] != 1 && arr[k] != 2) {
								if (arr[k] >= 1000 && arr[k] < 2000) {
									arget.hit(arr[k] - 1000, null);
								} else if (arr[k] == 53) {
									MapView.shakeFrame = 6;
								} else if (arr[k] == 52) {
									System.out.println("击飞");
									if (arget.currentAction.getDirection() != 7) {
										int rnd = ByteUtil.randomBelow(100);
										arget.faceTowards(attacker);
									}
								} else if ((arr[k] < 11000 || arr[k] >= 11999)
										&& (arr[k] < 10000 || arr[k] >= 10999)) {
									if (arr[k] >= 400 && arr[k] < 500) {
										playHitSound = true;
									} else if (arr[k] < 60 || arr[k] >= 80) {
										if (arr[k] == 54) {
											arget.setAction((byte) 6);
										} else if (arr[k] == 55) {
											MapView.flashFrames = 20;
										}
									}
								}
							} else if (arr[k] != 2
									|| arget.currentAction.getDirection() == 7) {
								int hit_mode = 0;
								// The budget gates damage. With a skill, castSkill returns a
								// count: a different count applies the skill damage and becomes
								// the budget, while an equal count is bumped by one so the
								// decrement below leaves it unchanged (3 stays 3, but a return of
								// 2 leaves 1).
								if (skill_hit_per_unit > 0) {
									if (skillId >= 0) {
										int hits = (short) Skill.castSkill(
												attacker, (short) skillId,
												arget, (short) skill_hit_per_unit,
												false, activeSkill);
										if (skill_hit_per_unit != hits) {
											System.out
													.println("中技能的 职业为 "
															+ (int) ByteUtil
																	.getByte(arget.flags,
																			Unit.JOB));
											Skill.applySkillDamage(
													(short) skillId, attacker,
													arget, activeSkill);
											skill_hit_per_unit = hits;
										} else {
											hits++;
											skill_hit_per_unit = (short) hits;
										}
									} else if (arr.length > 7) {
										// Without a skill, arr[7] becomes a bonus over the base
										// 100, so arr[7] = 20 means power 120, i.e. 120% damage.
										hit_mode = arr[7];
									}
									// A MODE_FLAG 2 attacker with no target adopts the first unit
									// it damages.
									if (ByteUtil.getByte(attacker.flags,
											Unit.MODE_FLAG) == 2
											&& attacker.target == null) {
										attacker.setTarget(arget);
									}
									skill_hit_per_unit = (short) (skill_hit_per_unit - 1);
									// A target in direction 7 takes damage with attack type 0 and
									// skips the damage triggers below.
									if (arget.currentAction.getDirection() == 7) {
										hit_mode += 100;
										arget.hitBy(computeDamage(
												attacker, arget, hit_mode),
												(byte) 0, attacker);
									} else {
										hit_mode += 100;
										int damage = computeDamage(attacker,
												arget, hit_mode);
										// The target's type-3 triggers see the damage before hitBy
										// applies it. A plain code-1 hit also tries the target's
										// conditional skill 2.
										SkillTriggers.triggerSkills(arget, (byte) 3,
												damage);
										if (arr[k] == 1 && skillId == -1) {
											Skill.triggerConditionalSkill(arget, 2);
										}
										if (skillId == -1) {
											if (attacker.waitList != null) {
												attacker.waitList.size();
											}
											arget.hitBy(
												damage,
													ByteUtil.getByte(
														attacker.flags,
															Unit.ATTACK_TYPE),
														attacker);
										} else {
											arget.hitBy(
													damage,
													ByteUtil.getByte(
															attacker.flags,
															Unit.ATTACK_TYPE),
														attacker);
										}
									}
								}
							}
						}
					}
				}
			}
		} else if (attacker != null) {

			// A frame without a hit box hides the attacker. Code 51 in the pass below unhides it.
			ByteUtil.setFlag(attacker.flags, Unit.FLAG_HIDDEN, true);
		}

		// This second pass runs for every frame, with or without a hit box, and handles effects on
		// the attacker itself.
		for (int k = 0; k < 3; k++) {

			if (arr[k] == 51) {
				ByteUtil.setFlag(attacker.flags, Unit.FLAG_HIDDEN, false);
			} else if (arr[k] == 53) {
				MapView.shakeFrame = 6;
			} else if (arr[k] == 54) {
			} else if (arr[k] == 55) {
				MapView.flashFrames = 20;
			} else if (arr[k] >= 100 && arr[k] < 300) {
				if (attacker.currentAction.getFlipMode() == 1) {
					if (attacker.checkCollision(arr[k] - 100, 12) == 0) {
						attacker.setPosX(attacker.getCenterX()
								- (arr[k] - 100));
					}
				} else if (attacker.currentAction.getFlipMode() == 0
						&& attacker.checkCollision(arr[k] - 100, 15) == 0) {
					attacker.setPosX(attacker.getCenterX() + (arr[k] - 100));
				}
			} else if (arr[k] >= 400 && arr[k] < 500) {
				// A frame with a hit box plays its sound only when some struck target carried a
				// 400–499 code. A frame without one always plays it.
				if (arr.length > 3) {
					if (playHitSound) {
						GameBase.playSound(arr[k]);
					}
				} else {
					GameBase.playSound(arr[k]);
				}
			} else if (arr[k] == 1) {
				// The receiver's counters[0] holds a unit tag and statShorts[1] a skill id. When
				// the tag is positive and findByTag resolves it, that unit casts the skill on the
				// attacker. A zero tag or a failed lookup does nothing.
				if (receiver != null) {
					int unitId = ByteUtil
							.getStat(receiver.counters, 0);
					short skillParam = ByteUtil.getAttr(receiver.statShorts,
							1);
					if (unitId > 0) {
						Unit tmp_unit = GameScreen.findByTag(unitId);
						if (tmp_unit != null) {
							Skill.applySkillDamage(skillParam, tmp_unit,
									attacker, activeSkill);
						}
					}
				}
			}
		}
	}

	/**
	 * 判断攻击是否命中
	 * 
	 * @param attacker
	 * @param target
	 * @param offsetY
	 * @param rectW
	 * @param rectH
	 */
	public static boolean isInRange(Unit attacker, Unit target, int offsetY,
			int rectW, int rectH) {
		// Ignores facing: the rectangle is rectW wide centred on the attacker's X, with its top at
		// centerY+offsetY. The target box spans its width and reaches boxHeight above its center
		// Y. With no current action the result is false.
		int attackerPosX = attacker.getPosX();
		int attackerCenterY = attacker.getCenterY();
		if (attacker.currentAction == null) {
			return false;
		}
		return ByteUtil.intersects(attackerPosX - (rectW / 2),
				attackerCenterY + offsetY, rectW, rectH,
				target.getCenterX() - (target.getWidth() / 2),
				target.getCenterY() - target.getBoxHeight(),
				target.getWidth(), target.getBoxHeight());
	}

	/**
	 * Facing-aware version of isInRange. Example: posX 100, offsetX 10 and rectW 40 give a box
	 * from 50 to 90 when flipped, and from 110 to 150 otherwise.
	 */
	private static boolean canHitTarget(Unit attacker, Unit target,
			int offsetX, int offsetY, int rectW, int rectH) {
		int attackerPosX = attacker.getPosX();
		int attackerCenterY = attacker.getCenterY();
		if (attacker.currentAction == null) {
			return false;
		}
		// 帧为1时攻击框朝左翻转
		if (attacker.currentAction.getFlipMode() == 1) {
			if (ByteUtil.intersects(attackerPosX - rectW - offsetX, attackerCenterY
					+ offsetY, rectW, rectH,
								target.getCenterX() - (target.getWidth() / 2),
					target.getCenterY() - target.getBoxHeight(),
					target.getWidth(), target.getBoxHeight())) {
				return true;
			}
			return false;
		}
		if (ByteUtil.intersects(attackerPosX + offsetX, attackerCenterY
				+ offsetY, rectW, rectH,
				target.getCenterX() - (target.getWidth() / 2),
				target.getCenterY() - target.getBoxHeight(),
				target.getWidth(), target.getBoxHeight())) {
			return true;
		}
		return false;
	}

	/**
	 * 寻找目标旁可到达的位置并向其移动
	 * 
	 * @param unit
	 * @param target
	 * @param heightDiff
	 * @return
	 */
	public static boolean canReachTarget(Unit unit, Unit target, short heightDiff) {
		// Probes offsets from heightDiff down to 0 beside the target and takes the first X that
		// canMoveTo reports open (0); a second scan covers the other side. It returns stepAi's
		// result, so true means the unit has arrived. When no offset is open, radius drops below 0
		// and false is returned without moving.
		boolean collision = false;
		short radius = heightDiff;
		boolean ok = true;
		int sx = target.getPosX();
		int sy = target.getPosY();
		if (unit.getPosX() < target.getPosX()) {
			int r = radius;
			while (true) {
				if (r < 0) {
					collision = true;
					break;
				}
				if (GameScreen.currentLevel.canMoveTo(unit, sx - r, sy) != 0) {
					r--;
				} else {
					// Example: target posX 200 and radius 40 with X 160 open give sx = 160, the
					// widest free gap.
					sx = target.getPosX() - r;
					break;
				}
			}
			while (collision) {
				if (radius < 0) {
					ok = false;

					return ok ? stepAi(unit, sx, sy) : false;
				} else if (GameScreen.currentLevel.canMoveTo(unit, sx - radius,
								sy) == 0) {
					sx = target.getPosX() + radius;

					return ok ? stepAi(unit, sx, sy) : false;
				} else {
					radius--;
				}
			}

			return ok ? stepAi(unit, sx, sy) : false;
		}
		int r = radius;

		while (true) {
			if (r < 0) {
				collision = true;
				break;
			}
			if (GameScreen.currentLevel.canMoveTo(unit, sx - r, sy) != 0) {
				r--;
			} else {
				sx = target.getPosX() + r;
				break;
			}
		}
		while (collision) {
			if (radius < 0) {
				ok = false;
				return ok ? stepAi(unit, sx, sy) : false;
			} else if (GameScreen.currentLevel.canMoveTo(unit, sx - radius, sy) == 0) {
				sx = target.getPosX() - radius;
				return ok ? stepAi(unit, sx, sy) : false;
			} else {
				radius--;
			}
		}
		return ok ? stepAi(unit, sx, sy) : false;
	}

	/**
	 * 攻击随机
	 * 
	 * @param unit
	 * @param object
	 * @param power
	 * @return
	 */
	public static int computeBaseDamage(Unit unit, Unit object, int power) {
		// A NEUTRAL target takes 0. A target with ATK 0 takes exactly 1, with no roll or crit. An
		// attacker whose min and max ATK are both 0 deals 0.
		int damage = 0;
		if (ByteUtil.getByte(object.flags, Unit.NEUTRAL) == 1) {
			System.out.println("对方无敌 ");
		} else {
			int object_self_attack = ByteUtil.getStat(object.stats, Unit.ATK);

			int mobinfo_min_str_atk = ByteUtil.getStat(unit.stats,
					Unit.MIN_ATK);

			int mobinfo_max_str_atk = ByteUtil.getStat(unit.stats,
					Unit.MAX_ATK);

			if (object_self_attack == 0) {

				damage = 1;
			} else if (mobinfo_min_str_atk == 0 && mobinfo_max_str_atk == 0) {
				System.out.println("攻击==0 ");
			} else {

				// n is the defender's reduction percent, ATK*100/defaultDuration. An n over 100
				// turns the damage negative, which the clamp below raises to 0.
				int n = (object_self_attack * 100)
						/ ActionHandler.defaultDuration;
				if (((mobinfo_max_str_atk == mobinfo_min_str_atk))) {
					damage = ((100 - n) * mobinfo_min_str_atk) / 100;
				} else {
					// Rolls in [min, max) when the bounds differ. Example: min = max = 50,
					// defender ATK 20 and defaultDuration 100 give n = 20, then 80*50/100 = 40,
					// and power 150 makes 60.
					int m = (ByteUtil.abs(ByteUtil.random.nextInt()
							% (mobinfo_max_str_atk - mobinfo_min_str_atk)) + mobinfo_min_str_atk);
					damage = ((100 - n) * m) / 100;
				}
				damage *= power;
				damage /= 100;
				if (damage <= 0) {
					damage = 0;
				}

				int roll = ByteUtil.randomBelow(100);
				byte counter_a = ByteUtil.getByte(unit.flags, Unit.COUNTER_A);
				byte counter_b = ByteUtil.getByte(unit.flags, Unit.COUNTER_B);

				// 出现暴击
				if (counter_a + counter_b > roll) {
					damage = ((damage * 18) / 10); // x1.8
					ByteUtil.setByte(unit.flags, Unit.COUNTER_B, (byte) 0);
					damage += 100000000;
				} else {
					ByteUtil.setByte(unit.flags, Unit.COUNTER_B, ((byte) ((counter_b + 1))));
				}
			}
		}
		return damage;
	}

	/**
	 * 召唤Unit
	 * 
	 * @param unit
	 * @param type
	 * @param summonTarget
	 * @param x
	 * @param y
	 */
	public static void summonUnit(Unit unit, int type, int summonTarget,
			int x, int y) {
		// SUMMON_ID is type*1000 plus the current object count, so type 7 on a level with 42
		// objects gets 7042.
		boolean verbose = GameCore.engine != null;
		Unit tmpUnit = new Unit();
		ByteUtil.setByte(tmpUnit.flags, Unit.FLAG_SETUP, (byte) 0);
		ByteUtil.setAttr(tmpUnit.attrs, Unit.SPAWN_MAP,
				(short) GameScreen.currentLevel.currentMapId);
		ByteUtil.setByte(tmpUnit.flags, Unit.KIND, (byte) 3);

		ByteUtil.setStat(tmpUnit.stats, Unit.SUMMON_ID,
				type * 1000 + GameScreen.currentLevel.objects.size());

		Unit summonMinion = GameDataLoader
				.applyItem(tmpUnit, GameDataLoader.findByType(type));
		summonMinion.initSprite();
		// If the sprite's action is not active, the minion is discarded and never added to the
		// level.
		if (!summonMinion.currentAction.active) {
			if (verbose) {
				System.out.println("召唤 - " + type + "   为null");
			}
			return;
		}
		summonMinion.fullRestore();

		if (summonTarget == -1) {
			ByteUtil.setAttr(summonMinion.attrs, Unit.SUMMON_TARGET, (short) -1);
		} else {
			ByteUtil.setAttr(summonMinion.attrs, Unit.SUMMON_TARGET,
					(short) summonTarget);
		}
		// The summoner link is what updateUnit uses for the 80 px leash and the walk back. SPAWN_X
		// and SPAWN_Y record the starting point.
		summonMinion.setSummoner(unit);
		summonMinion.setPosX(x);
		summonMinion.setPosY(y);

		ByteUtil.setStat(summonMinion.stats, Unit.SPAWN_X, x);
		ByteUtil.setStat(summonMinion.stats, Unit.SPAWN_Y, y);

		ByteUtil.setAttr(summonMinion.attrs, Unit.ABILITY_CHAIN, (short) -1);
		if (verbose) {
			System.out
					.println("召唤出来的攻击= "
							+ ByteUtil.getStat(summonMinion.stats,
									Unit.MIN_ATK));
		}
		// Appending to objects makes the minion visible to every level scan from the next
		// iteration on.
		GameScreen.currentLevel.objects.addElement(summonMinion);
	}

	/**
	 * 攻击最近敌人
	 * 
	 * @param unit
	 * @return
	 */
	public static boolean attackNearestEnemy(Unit unit) {
		// While RECHARGE is positive, each call only counts it down and returns false without
		// searching.
		boolean isHit = false;
		int detectRange = 0;
		if (ByteUtil.getAttr(unit.attrs, Unit.RECHARGE) <= 0) {
			int nearest_dist = 2000000000;
			Unit best_target = null;
			// Candidates are non-busy objects on another TEAM inside a square with side
			// 2×DETECT_RANGE: it starts DETECT_RANGE left of posX and DETECT_RANGE above center Y.
			// The unit's own team excludes it.
			for (int nbr = 0; nbr < GameScreen.currentLevel.objects.size(); nbr++) {
				Unit neighbor = (Unit) GameScreen.currentLevel.objects
						.elementAt(nbr);
				if (!neighbor.isBusy()
						&& ByteUtil.getByte(unit.flags, Unit.TEAM) != ByteUtil
								.getByte(neighbor.flags, Unit.TEAM)) {

					detectRange = ByteUtil.getAttr(unit.attrs,
							Unit.DETECT_RANGE);
					if (isInRange(unit, neighbor, -detectRange,
										detectRange << 1, detectRange << 1)) {
						// Squared center distance is enough for ranking. The strict < keeps the
						// earliest object on a tie, and 2000000000 serves as the starting bound.
						int dist = ((unit.getCenterX() - neighbor.getCenterX()) * (unit
										.getCenterX() - neighbor.getCenterX()))
								+ ((unit.getCenterY() - neighbor.getCenterY()) * (unit
										.getCenterY() - neighbor.getCenterY()));
						if (dist < nearest_dist) {
							nearest_dist = dist;
							best_target =  neighbor;
					}

					}
				}
			}
			if (best_target != null) {
				// The target is assigned with the candidate's cost and mode 1. Returning true
				// tells updateUnit not to run its fallback.
				unit.assignTarget(best_target, best_target.getCost(), 1);
				isHit = true;
			}
		} else {
			detectRange = ByteUtil.getAttr(unit.attrs, Unit.RECHARGE);
			ByteUtil.setAttr(unit.attrs, Unit.RECHARGE,
					(short) (detectRange - 1));
			return false;
		}
		return isHit;
	}

	/**
	 * Unit步行前往
	 * 
	 * @param unit
	 * @param targetX
	 * @param targetY
	 */
	public static boolean stepAi(Unit unit, int targetX, int targetY) {
		// Returns true only on arrival, when moveDirectly snaps the unit or the route's last node
		// is reached. Directions 10–12 freeze movement.
		int tile_x;
		int tile_y;

		if (unit.currentAction.getDirection() >= 10
				&& unit.currentAction.getDirection() <= 12) {
		} else if (ByteUtil.getByte(unit.flags, Unit.PATH_STATE) == 0) {
			int direction;
			if (GameCore.engine != null) {
				direction = GameCore.engine.calcDirection(unit, targetX,
								targetY);
				// A point within range on both axes snaps the unit there immediately, whatever
				// direction was chosen.
				if (moveDirectly(unit, targetX, targetY)) {
					return true;
					}
				} else {
				direction = directionToward(unit, targetX, targetY);

				if (moveDirectly(unit, targetX, targetY)) {
					return true;
				}
				}
			// A direction of −111 means no step this call.
			if (direction == -111) {
				} else {
				if ((unit.canReach(direction, unit.getRange()))) {
					unit.tryMove(direction);
				} else if (unit.pathCounter % 50 == 49) {
					System.out.println("A* 算法");
					ByteUtil.setByte(unit.flags, Unit.PATH_STATE, (byte) 1);
					unit.moveTo(targetX, targetY, true);
							} else {
					unit.pathCounter += 1;
				}
			}
		} else if (ByteUtil.getByte(unit.flags, Unit.PATH_STATE) == 1) {
			// Route nodes are byte[2] tile coordinates taken from the end of the Vector, so the
			// last element is the next node.
			int curX = unit.getPosX();
			int curY = unit.getPosY();
			tile_x = curX / MapView.tileWidth;
			tile_y = curY / MapView.tileHeight;
			if ((unit.target != null) || (unit.summoner != null)) {
				// With a target or summoner set, the route is dropped every 100th call so it is
				// recomputed.
				if (unit.routeCounter % 100 == 99) {
					System.out.println("重新计算");
					unit.routeCounter = 0;
					unit.route = new Vector();
					ByteUtil.setByte(unit.flags, Unit.PATH_STATE, (byte) 0);
					return false;
				} else {
					unit.routeCounter++;
				}
			}
			if (unit.route != null && unit.route.size() > 0) {
				byte[] point_2 = (byte[]) unit.route.elementAt(unit.route
						.size() - 1);
				// A node already reached is popped. Popping the last one ends path mode and
				// reports arrival.
				if (tile_x == point_2[0] && tile_y == point_2[1]) {
					if (unit.route.size() == 1) {
						unit.stopCurrent();
					}
					unit.route.removeElementAt(unit.route.size() - 1);
					if (unit.route.size() == 0) {
						ByteUtil.setByte(unit.flags, Unit.PATH_STATE, (byte) 0);
						return true;
					}
					point_2 = (byte[]) unit.route.elementAt(unit.route.size() - 1);
				}
				// With one node left that shares neither row nor column with the unit, the node is
				// dropped and the unit stops without arriving.
				if ((tile_x != point_2[0]) && (tile_y != point_2[1])
						&& (unit.route.size() == 1)) {
					unit.route.removeElementAt(unit.route.size() - 1);
					unit.stopCurrent();
					return false;
				}
				// Same column steps with 13 or 17, and same row with 12 or 15. A diagonal
				// neighbour tries its combined code, then the horizontal code, then the vertical
				// one. When no probe passes, moveTo replans toward the final target. A node
				// farther away that matches none of these gets no step this call.
				if (tile_x == point_2[0]) {
					if (point_2[1] < tile_y) {
						if (unit.canReach(13, unit.getRange())) {
							unit.tryMove(13);
						} else {
							unit.moveTo(targetX, targetY, false);
					}
					} else {
						if (unit.canReach(17, unit.getRange())) {
							unit.tryMove(17);
						} else {
							unit.moveTo(targetX, targetY, false);
					}
					}
				} else if (tile_y == point_2[1]) {
					if (point_2[0] < tile_x) {
						if (unit.canReach(12, unit.getRange())) {
							unit.tryMove(12);
						} else {
							unit.moveTo(targetX, targetY, false);
					}
					} else {
						if (unit.canReach(15, unit.getRange())) {
							unit.tryMove(15);

						} else {
							unit.moveTo(targetX, targetY, false);
					}
					}
				} else if ((tile_x + 1 == point_2[0]) && (tile_y + 1 == point_2[1])) {
					if (unit.canReach(32, unit.getRange())) {
						unit.tryMove(32);

					} else if (unit.canReach(15, unit.getRange())) {
						unit.tryMove(15);

					} else if (unit.canReach(17, unit.getRange())) {
						unit.tryMove(17);
					} else {
						unit.moveTo(targetX, targetY, false);
					}
				} else if ((tile_x - 1 == point_2[0]) && (tile_y + 1 == point_2[1])) {
					if (unit.canReach(29, unit.getRange())) {
						unit.tryMove(29);

					} else if (unit.canReach(12, unit.getRange())) {
						unit.tryMove(12);

					} else if (unit.canReach(17, unit.getRange())) {
						unit.tryMove(17);
					} else {
						unit.moveTo(targetX, targetY, false);
					}
				} else if ((tile_x + 1 == point_2[0]) && (tile_y - 1 == point_2[1])) {
					if (unit.canReach(28, unit.getRange())) {
						unit.tryMove(28);

					} else if (unit.canReach(15, unit.getRange())) {
						unit.tryMove(15);

					} else if (unit.canReach(13, unit.getRange())) {
						unit.tryMove(13);
					} else {
						unit.moveTo(targetX, targetY, false);
					}
				} else if ((tile_x - 1 == point_2[0]) && (tile_y - 1 == point_2[1])) {
					if (unit.canReach(25, unit.getRange())) {
						unit.tryMove(25);

					} else if (unit.canReach(12, unit.getRange())) {
						unit.tryMove(12);

					} else if (unit.canReach(13, unit.getRange())) {
						unit.tryMove(13);
					} else {
						unit.moveTo(targetX, targetY, false);
					}
				}
				// The tile is re-checked after the step, so reaching the final node in the same
				// call ends path mode and returns true.
				int current_x = unit.getPosX();
				int current_y = unit.getPosY();
				int tile_x_current = current_x / MapView.tileWidth;
				int tile_y_current = current_y / MapView.tileHeight;
				if ((tile_x_current == point_2[0])
						&& (tile_y_current == point_2[1])) {
					unit.route.removeElementAt(unit.route.size() - 1);
					if (unit.route.size() == 0) {
						unit.stopCurrent();
						ByteUtil.setByte(unit.flags,
								Unit.PATH_STATE, (byte) 0);
					return true;
				}
				}
				if (unit.route.size() == 0) {
					unit.stopCurrent();
			}
			} else {
				// A null or empty route in path mode stops the unit, returns to direct mode and
				// drops its target.
				unit.stopCurrent();
				ByteUtil.setByte(unit.flags, Unit.PATH_STATE,
						(byte) 0);
				unit.clearTarget();
			}
		}
		return false;
	}

	/**
	 * 更新弓箭
	 * 
	 * @param unit
	 */
	public static void updateProjectiles(Unit unit) {
		// projectiles holds Projectile entries. Each projectile keeps the Units it has already
		// struck in its own list, and the indexOf check uses them so a multi-hit projectile
		// strikes each unit once.
		synchronized (unit.projectiles)
		{
			// Any exception ends this call's update after printing its stack trace.
			try{
				if ((unit.projectiles != null)
						&& (unit.projectiles.size() > 0))
				{
					int i = 0;
					while (i < unit.projectiles.size()) {

						Projectile missle = (Projectile) unit.projectiles
								.elementAt(i);
						// params[1] holds the tag of the unit that fired the projectile. Its
						// damage and attack type come from that unit.
						Unit sourceObj = GameScreen
								.findByTag(ByteUtil.getStat(missle.params, 1));
						boolean collided = false;

						for (int i_range_loop = reverseIteration ? (GameScreen.currentLevel.objects
								.size() - 1)
								: 0; (reverseIteration ? (i_range_loop >= 0)
								: (i_range_loop < GameScreen.currentLevel.objects
										.size())); i_range_loop++) {

							Unit arget = (Unit) GameScreen.currentLevel.objects
									.elementAt(i_range_loop);
							if (reverseIteration) {
								i_range_loop -= 2;
							}
							// Busy units and units on the team stored in teamData[1] are skipped.
							if (arget.isBusy()
									|| ByteUtil
											.getByte(arget.flags, Unit.TEAM) == ByteUtil
											.getByte(missle.teamData, 1)) {
								continue;
							}
							// info[6] is the number of hits left. At 0 the projectile stops
							// looking for targets.
							short hits = ByteUtil.getAttr(missle.info, 6);
							if (hits <= 0) {
								break;
							}
							int w = missle.getWidth();
							int h = missle.getHeight();
							// The projectile box is centred on info[0] and has its bottom edge at
							// info[1]. The target box uses its full height above its center Y.
							int x = ByteUtil.getAttr(missle.info, 0)
									- (w / 2);
							int y = ByteUtil.getAttr(missle.info, 1)
									- h;

							if (!ByteUtil
									.intersects(arget.getCenterX()
											- (arget.getWidth() / 2),
											arget.getCenterY()
													- arget.getHeight(),
											arget.getWidth(),
											arget.getHeight(), x, y, w, h)
									|| missle.struck.indexOf(arget) != -1) {
								continue;
							}
							// The row in data entry 23 is picked by info[4]. Index 8 is a hit
							// effect, 14 a sound, and 16–18 the splash count, width and height.
							short info_props[] = GameDataLoader
									.getFirstEntry(23).shortRows[ByteUtil
									.getAttr(missle.info, 4)];
							// An info[3] of −1 marks a plain shot at power 100. Any other value is
							// a skill id, applied together with the same splash rules.
							if (ByteUtil.getAttr(missle.info, 3) == -1) {
								arget.hitBy(
										computeDamage(sourceObj, arget, 100),
										ByteUtil.getByte(sourceObj.flags,
												Unit.ATTACK_TYPE), sourceObj);
								if (info_props.length > 16
										&& info_props[16] > 0) {
									attackArea(
											arget,
											info_props[17],
											info_props[18],
											info_props[16], sourceObj, -1);
								}

								arget.hit(info_props[8], null);
							} else {
								arget.hit(info_props[8], null);

								short skillId = ByteUtil.getAttr(missle.info, 3);
								Skill activeSkill = GameDataLoader
									.createSkill(skillId, false);
								Skill.applySkillDamage(
										Skill.toSkillId(skillId), sourceObj, arget, activeSkill);
								if (info_props.length > 16
										&& info_props[16] > 0) {
									attackArea(arget, info_props[17],
											info_props[18],
											info_props[16], sourceObj, skillId);
								}
							}
							if (info_props[14] > 0) {
								GameBase.playSound(info_props[14]);
							}
							hits = (short) (hits - 1);
							ByteUtil.setAttr(missle.info, 6, hits);
							// While hits remain, the struck unit is recorded and the scan
							// continues, so one projectile can strike several units in a single
							// call.
							if (hits > 0) {
								missle.struck.addElement(arget);
								continue;
							}
							// A spent projectile is removed and the whole update stops for this
							// call, so later projectiles move on the next call.
							unit.projectiles.removeElementAt(i);

							i--;
							collided = true;
							break;

						}

						if (!collided) {
							// info[2] acts as remaining life. When it reaches 0 or below the
							// projectile is removed, and the i-- / i++ pair keeps the index on the
							// element that slid into its slot.
							missle.step();
							if (ByteUtil.getAttr(missle.info, 2) <= 0) {
								unit.projectiles.removeElementAt(i);
								i--;
							}
							i++;
						} else {
							break;
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 指定地点移动
	 * 
	 * @param unit
	 * @param tx
	 * @param ty
	 */
	public static void teleportTo(Unit unit, int tx, int ty) {

		// Does not move the unit itself. It empties the route, stores the goal as shorts (so
		// values outside the short range wrap), resets the path finder and asks findRoute for a
		// new route.
		unit.route = new Vector();
		ByteUtil.setStat(unit.stats, Unit.GOAL_X, (short) tx);
		ByteUtil.setStat(unit.stats, Unit.GOAL_Y, (short) ty);
		unit.pathFinder.reset();
		unit.findRoute(tx, ty);

	}

	/**
	 * 触发技能概率
	 * 
	 * @param unit
	 */
	private static void tryProc(Unit unit) {
		// CHANCE acts as a percentage threshold for the roll. On failure the timer resets to 0,
		// and since updateUnit rolls whenever the timer is 0 or below, the next in-range call
		// rolls again.
		boolean chance = ByteUtil.randomBelow(100) < ByteUtil.getByte(
				unit.flags, Unit.CHANCE);
		if (chance) {
			unit.tryStep(18);
		} else {
			ByteUtil.setStat(unit.stats, Unit.AGGRO_TIMER, 0);
		}
	}

	/**
	 * 直接移动
	 * 
	 * @param unit
	 * @param x
	 * @param y
	 * @return
	 */
	private static boolean moveDirectly(Unit unit, int x, int y) {
		// Example: range 8, posX 100, center Y 50 and a goal of (105, 55) pass both checks. Note
		// that the test uses center Y while the snap writes posY.
		boolean isSuccess = false;
		if ((ByteUtil.abs(unit.getPosX() - x) <= unit.getRange())
				&& (ByteUtil.abs(unit.getCenterY() - y) <= unit.getRange())) {
			unit.setPosX(x);
			unit.setPosY(y);
			unit.stopCurrent();
			isSuccess = true;
		}
		return isSuccess;
	}

}
