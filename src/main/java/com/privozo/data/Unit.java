/*
 * A game unit. Its state lives in flags, attrs and stats, which share arrays with data so that a
 * save captures them, and the constants name the slots, with several aliases on one slot. Input
 * goes through onKey and tryStep to a move or an attack. Sprite callbacks drive an attack through
 * onSkillFrame, handleSkillHit and strike, and drive death through onActionEnd and died. tick runs
 * timers, projectiles and queued AI skills each turn, update advances sprites each frame, and hook
 * calls go to Figures.figureImpl when it is set.
 */
package com.privozo.data;

import java.util.Vector;

import com.privozo.engine.Actor;
import com.privozo.engine.BattleLogic;
import com.privozo.engine.MapView;
import com.privozo.game.GameScreen;
import com.privozo.game.com.GameCore;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.KeyMapper;

/**
 * 游戏对象(单位): 状态存放在 flags/attrs/stats 三个数组里(与 data 共享), 下面的常量是各数组的下标,
 * 同一格的别名取同一个值. 精灵 currentAction 播放动作(方向码), 按键码 12左 13上 15右 17下 18攻击.
 */
public class Unit {
	// flags (byte[64])
	public static final int TYPE = 0, KIND = 0, FLAG_KIND = 0;
	/**
	 * Aliases share a slot, so writing TEAM also changes SIDE.
	 */
	public static final int SIDE = 1, TEAM = 1, FLAG_CAMP = 1, FLAG_GROUP = 1;
	/**
	 * LIFE_STATE values used below: 0 alive, 1 dying, 2 gone, 3 down and waiting to revive.
	 */
	public static final int LIFE_STATE = 2, ATTR_STATE = 2, FLAG_DEAD = 2, DEAD = 2;
	public static final int PROFESSION = 3, professionFlag = 3, SKILL_SET = 3;
	public static final int GROWTH = 4;
	public static final int RANK = 5;
	public static final int READY = 6;
	public static final int FLAG_STATE = 7, savedFlag = 7;
	public static final int MOVE_STATE = 8;
	public static final int PATH_STATE = 9, MOVE_MODE = 9;
	public static final int PHASE = 10;
	public static final int MODE_FLAG = 11;
	public static final int COUNTER_A = 12, CRIT_CHANCE = 12;
	public static final int COUNTER_B = 13, CRIT_BONUS_CHANCE = 13;
	public static final int FLAG_DISABLED = 14;
	public static final int flagA = 15;
	public static final int FLAG_BUSY = 16;
	public static final int FLAG_PASSIVE = 17;
	public static final int FLAG_SILENCED = 18;
	public static final int FLAG_STATUS = 19;
	public static final int FLAG_TARGET_STATE = 20;
	public static final int FLAG_ENABLED = 21;
	public static final int FLAG_IMMUNE = 22;
	public static final int FLAG_LOCKED = 23;
	public static final int FLAG_HIDDEN = 24;
	public static final int FLAG_SETUP = 25;
	public static final int FLAG_INDEX = 26;
	public static final int FLAG_SIDE = 27;
	public static final int FACTION = 28;
	public static final int ATTACK_TYPE = 29;
	public static final int ATTR_MODE = 30;
	public static final int ATTR_TARGET_MODE = 31;
	public static final int ATTR_RATE = 32;
	public static final int ATTR_RESIST = 33;
	public static final int ATTR_RESPAWN = 34;
	public static final int CHANCE = 35;
	public static final int JOB = 36;
	public static final int NEUTRAL = 37;
	public static final int NO_CLIP = 38;
	public static final int SHOW_STATUS = 39;
	public static final int TARGETABLE = 40;
	public static final int activeFlag = 41;
	public static final int AI_MODE = 42;
	public static final int ATTACK_STATE = 43;
	public static final int DRAW_LAYER = 44;
	public static final int DYING = 45;
	public static final int IS_BOSS = 46;
	public static final int LANE = 47;
	public static final int RECOVER_STATE = 48;
	public static final int ROLE = 49;
	public static final int SPAWNED = 50;
	// attrs (short[48])
	public static final int TYPE_ID = 0;
	public static final int LEVEL = 1, ATTR_LEVEL = 1, ATTR_TIER = 1;
	public static final int ATTR_UNIT_CODE = 2;
	public static final int MONSTER_INDEX = 3;
	public static final int MAP_ID = 4, SPAWN_MAP = 4;
	public static final int ATTR_LINK = 5, LINK_ID = 5;
	public static final int SEARCH_RANGE = 6, ATTACK_RANGE = 6;
	public static final int DETECT_RANGE = 7, SIGHT_RANGE = 7;
	public static final int RECHARGE = 8, WAIT_TICKS = 8;
	public static final int CURRENT_ACTION = 9, ATTR_CURRENT_SKILL = 9;
	public static final int STATE = 10;
	public static final int TARGET_ID = 11;
	public static final int COOLDOWN = 12;
	public static final int RELOAD = 13;
	public static final int MAX_LIMIT = 14;
	public static final int SPEED_BASE = 15;
	public static final int ALPHA = 16;
	public static final int OVERLAY_MAIN = 17;
	public static final int OVERLAY_SPLIT = 18;
	public static final int OVERLAY_CORNER = 19;
	public static final int OVERLAY_SIDE = 20;
	public static final int OVERLAY_TOP = 21;
	public static final int ATTR_SLOT = 22;
	public static final int ATTR_INDEX = 23;
	public static final int ATTR_KIND = 24;
	public static final int SUMMON_TARGET = 25;
	public static final int ABILITY_CHAIN = 26;
	public static final int teamAttr = 27;
	public static final int FACING = 28;
	public static final int MAP_ICON = 29;
	public static final int REVIVE_TIME = 30;
	public static final int REVIVE_TIMER = 31;
	// stats (int[48])
	public static final int HP = 0, STAT_HP = 0, hp = 0;
	public static final int MAX_HP = 1, STAT_MAX_HP = 1, maxHp = 1;
	public static final int MP = 2, STAT_MP = 2, sp = 2;
	public static final int MAX_MP = 3, maxSp = 3;
	public static final int ID = 4, STAT_ID = 4, UID = 4, SUMMON_ID = 4;
	public static final int COST = 5, STAT_COST = 5;
	public static final int TARGET_X = 6, GOAL_X = 6;
	public static final int TARGET_Y = 7, GOAL_Y = 7;
	public static final int TARGET = 8;
	public static final int ATK = 9;
	public static final int MIN_ATK = 10;
	public static final int MAX_ATK = 11;
	public static final int STAT_ATTACK = 12;
	public static final int DAMAGE_PERCENT = 13;
	public static final int DAMAGE_EXTRA = 14;
	public static final int AGGRO_TIMER = 15;
	public static final int ACTION_STATE = 16;
	public static final int HOME_X = 17;
	public static final int HOME_Y = 18;
	public static final int SPAWN_X = 19;
	public static final int SPAWN_Y = 20;
	public static final int STAT_EXP = 21;
	public static final int STAT_CHARGE_A = 22;
	public static final int STAT_CHARGE_B = 23;
	public static final int STAT_SKILL_TRIGGERED = 24;
	// 本类自用的格: 位置(水平中心, 底线)与攻击命中的帧
	public static final int POS_X = 25, POS_Y = 26;
	public static final int HIT_STEP = 32;

	/**
	 * Sizes are 64 flags, 48 attrs and 48 stats; copy and loadStats copy whole arrays, so the base
	 * arrays must match these lengths.
	 */
	public byte[] flags = new byte[64];
	public short[] attrs = new short[48];
	public int[] stats = new int[48];
	public UnitData data = new UnitData();
	// loadStats 记下的基础值, 增益在其上叠加
	public byte[] baseFlags = new byte[64];
	public short[] baseAttrs = new short[48];
	public int[] baseStats = new int[48];
	public byte[][] buffers = new byte[2][];
	public Vector skillList = new Vector();
	public Vector buffList = new Vector();
	// 挂在单位身上的特效精灵
	public Vector effectSprites = new Vector();
	// 飞行中的 Projectile, 以及它们已击中的单位
	public Vector projectiles = new Vector();
	public Vector waitList = new Vector();
	public Vector actionQueue = new Vector();
	public Vector rewards = new Vector();
	public Vector route = new Vector();
	public Vector effects = new Vector();
	public Vector bullets = new Vector();
	public Vector followers = new Vector();
	public Vector items = new Vector();
	public Unit target = null;
	// 召唤者
	public Unit summoner = null;
	/**
	 * The unit's own sprite, null until initSprite, setSpriteId or copy builds it; syncSprite,
	 * tryMove, faceTowards and render need it set.
	 */
	public Actor currentAction = null;
	public int taskMarker = 0;
	public int pathCounter = 0;
	public int routeCounter = 0;
	public PathFinder pathFinder = new PathFinder();

	/**
	 * Sharing the three arrays with data makes a saved UnitData hold the unit's numbers.
	 */
	public Unit() {
		data.bytes = flags;
		data.shorts = attrs;
		data.ints = stats;
	}

	/**
	 * 存档读回后让三个数组重新指向 data 的数组
	 */
	public final void restoreState() {
		// Needed because every ByteUtil access goes through these fields; without repointing,
		// changes would miss the arrays that data saves.
		flags = data.bytes;
		attrs = data.shorts;
		stats = data.ints;
	}

	// === 精灵 ===

	/**
	 * 按 ATTR_UNIT_CODE 建立精灵. 没有动作数据时精灵不激活, 也不更新.
	 */
	public final void initSprite() {
		makeSprite();
		ByteUtil.setByte(flags, FLAG_STATE, (byte) 0);
		ByteUtil.setShort(attrs, ATTR_SLOT, (short) 0);
	}

	private void makeSprite() {
		// A new Actor replaces any previous one, attached to this unit and reset to action 0.
		currentAction = Actor.create(getSpriteId());
		currentAction.attach(this, (short) -1);
		currentAction.reset((byte) 0);
	}

	/**
	 * 换精灵, 保留朝向和其他状态
	 */
	public final void setSpriteId(int id) {
		// Flip mode is kept across the rebuild because makeSprite starts a fresh Actor; with no
		// sprite yet it defaults to 0.
		byte frame = currentAction != null ? currentAction.getFlipMode() : 0;
		ByteUtil.setShort(attrs, ATTR_UNIT_CODE, (short) id);
		makeSprite();
		currentAction.setFlipMode(frame);
	}

	public final short getSpriteId() {
		return ByteUtil.getShort(attrs, ATTR_UNIT_CODE);
	}

	public final void syncSprite() {
		// Moves the sprite to the stored position and cancels any running skill.
		currentAction.setPosition(getPosX(), getPosY());
		resetAction();
	}

	/**
	 * 立即回到待机动作, 没有进行中的技能
	 */
	public final void resetAction() {
		currentAction.reset((byte) 0);
		ByteUtil.setShort(attrs, ATTR_CURRENT_SKILL, (short) -1);
	}

	/**
	 * 播放动作 a (0待机 1行走 6受击 9死亡 10-12攻击 13出场); 正在播放同一动作时不重放
	 */
	public final void setAction(byte a) {
		// Action codes are stored through the Actor's direction field.
		if (currentAction != null && currentAction.getDirection() != a) {
			currentAction.setDirection(a);
		}
	}

	public final void stopCurrent() {
		// Only a living unit (LIFE_STATE 0) is sent back to idle, so a death animation is not cut
		// short.
		if (ByteUtil.getByte(flags, LIFE_STATE) == 0) {
			setAction((byte) 0);
		}
	}

	// === 位置与尺寸 ===

	public final int getPosX() {
		return ByteUtil.getInt(stats, POS_X);
	}

	public final int getPosY() {
		return ByteUtil.getInt(stats, POS_Y);
	}

	public final void setPosX(int x) {
		ByteUtil.setInt(stats, POS_X, x);
	}

	public final void setPosY(int y) {
		ByteUtil.setInt(stats, POS_Y, y);
	}

	public final int getCenterX() {
		return getPosX();
	}

	public final int getCenterY() {
		return getPosY();
	}

	public final short getWidth() {
		// Size comes from the sprite and is 0 when there is none.
		return currentAction != null ? currentAction.getWidth() : 0;
	}

	public final short getHeight() {
		return currentAction != null ? currentAction.getHeight() : 0;
	}

	public final short getBoxHeight() {
		return currentAction != null ? currentAction.getOffsetX() : 0;
	}

	/**
	 * 每步移动的像素
	 */
	public final int getRange() {
		// SPEED_BASE is both the step size and the distance that canReach checks ahead.
		return ByteUtil.getShort(attrs, SPEED_BASE);
	}

	// === 移动 ===

	private static int stepX(int dir) {
		// Direction codes map to unit steps: 12 left, 15 right, 13 up, 17 down, and the diagonals
		// 25 up-left, 28 up-right, 29 down-left and 32 down-right; any other code gives 0.
		return dir == 12 || dir == 25 || dir == 29 ? -1 : dir == 15 || dir == 28 || dir == 32 ? 1 : 0;
	}

	private static int stepY(int dir) {
		return dir == 13 || dir == 25 || dir == 28 ? -1 : dir == 17 || dir == 29 || dir == 32 ? 1 : 0;
	}

	/**
	 * 地图在 dist 像素外的 dir 方向是否阻挡: 0 可走
	 */
	public final int checkCollision(int dist, int dir) {
		// Example: at (100, 200), dist 8 and dir 29 check (92, 208).
		return GameScreen.currentLevel.canMoveTo(this, getPosX() + stepX(dir) * dist, getPosY() + stepY(dir) * dist);
	}

	public final boolean canReach(int dir, int range) {
		return checkCollision(range, dir) == 0;
	}

	/**
	 * 朝方向码 dir 走一步, 放行走动作并转向
	 */
	public final void tryMove(int dir) {
		// Moves without checking the map, because tryStep checks canReach first. Example: range 4
		// and dir 28 from (10, 10) go to (14, 6).
		setPosX(getPosX() + stepX(dir) * getRange());
		setPosY(getPosY() + stepY(dir) * getRange());
		if (stepX(dir) != 0) {
			// Flip mode 1 means facing left; a purely vertical step keeps the current facing.
			currentAction.setFlipMode((byte) (stepX(dir) < 0 ? 1 : 0));
		}
		setAction((byte) 1);
	}

	/**
	 * 按键码行动: 方向键走一步, 18 攻击, 其他值作为动作播放
	 */
	public final void tryStep(int key) {
		if (key == 18) {
			attack();
		} else if (stepX(key) != 0 || stepY(key) != 0) {
			// A blocked step does nothing: no move, no turn and no walk animation.
			if (canReach(key, getRange())) {
				tryMove(key);
			}
		} else {
			setAction((byte) key);
		}
	}

	/**
	 * 方向键和攻击键交给 tryStep, 其他键不管
	 */
	public final void onKey(int keyCode) {
		int key = KeyMapper.mapKeyCode(keyCode);
		// Keys that map to other codes are dropped here, so onKey never plays a raw action code
		// the way tryStep can.
		if (key == 18 || stepX(key) != 0 || stepY(key) != 0) {
			tryStep(key);
		}
	}

	/**
	 * 开始走向 TARGET_X/TARGET_Y
	 */
	public final void startMove() {
		// Only resets MOVE_STATE and plays the walk; the position does not change here.
		ByteUtil.setByte(flags, MOVE_STATE, (byte) 0);
		setAction((byte) 1);
	}

	public final void clearPath() {
		// A fresh Vector replaces the route, so any earlier reference to the old route keeps its
		// points.
		route = new Vector();
		ByteUtil.setByte(flags, PATH_STATE, (byte) 0);
		pathCounter = 0;
		routeCounter = 0;
	}

	/**
	 * 位置被直接设定后, 丢掉旧路线和目的地
	 */
	public final void clearPinned() {
		clearPath();
		ByteUtil.setInt(stats, TARGET_X, 0);
		ByteUtil.setInt(stats, TARGET_Y, 0);
	}

	/**
	 * 寻路到 (x, y); reset 为真时重新开始搜索
	 */
	public final void moveTo(int x, int y, boolean reset) {
		if (reset) {
			pathFinder.reset();
		}
		findRoute(x, y);
	}

	public final void findRoute(int x, int y) {
		// Pixels become tiles by integer division: x 70 with tileWidth 32 is column 2.
		route = pathFinder.find(GameScreen.currentLevel, getPosX() / MapView.tileWidth, getPosY() / MapView.tileHeight,
				x / MapView.tileWidth, y / MapView.tileHeight);
	}

	// === 目标 ===

	public final void setTarget(Unit unit) {
		target = unit;
		// TARGET keeps the target's ID, -1 for none, in the saved stats; the target reference
		// itself is not part of data.
		ByteUtil.setInt(stats, TARGET, unit == null ? -1 : unit.getId());
	}

	public final void assignTarget(Unit unit, int cost, int count) {
		setTarget(unit);
	}

	public final void clearTarget() {
		setTarget(null);
	}

	public final void setSummoner(Unit unit) {
		summoner = unit;
	}

	public final void faceTarget() {
		if (target != null) {
			faceTowards(target);
		}
	}

	public final void faceTowards(Unit unit) {
		// Flip mode is 1 (left) only when the other unit's center is strictly to the left; an
		// equal x faces right.
		currentAction.setFlipMode((byte) (unit.getCenterX() < getCenterX() ? 1 : 0));
	}

	/**
	 * 死去(或正在死去), 隐身, 布景, 或没有精灵的单位不参与战斗
	 */
	public final boolean isBusy() {
		return currentAction == null || ByteUtil.getByte(flags, LIFE_STATE) != 0 || ByteUtil.getFlag(flags, FLAG_HIDDEN)
				|| ByteUtil.getByte(flags, TYPE) == 11;
	}

	public final byte getKind() {
		return ByteUtil.getByte(flags, TYPE);
	}

	public final byte getGroup() {
		return ByteUtil.getByte(flags, SIDE);
	}

	public final int getId() {
		return ByteUtil.getInt(stats, ID);
	}

	public final short getRank() {
		return ByteUtil.getShort(attrs, ATTR_KIND);
	}

	public final int getCost() {
		// The hook's cost replaces the stored COST whenever figureImpl is set.
		return Figures.figureImpl != null ? Figures.figureImpl.getCost(this) : ByteUtil.getInt(stats, COST);
	}

	// === 攻击 ===

	/**
	 * 开始一次攻击: 先看攻击时触发的技能, 否则播放普通攻击动作, 命中在 handleSkillHit
	 */
	private void attack() {
		// A dead or dying unit cannot start an attack.
		if (ByteUtil.getByte(flags, LIFE_STATE) != 0) {
			return;
		}
		// Starts the AGGRO_TIMER count, which tickTimer then raises by one each turn.
		ByteUtil.setInt(stats, AGGRO_TIMER, 1);
		faceTarget();
		// When no skill triggers, the current skill is cleared so that strike treats the swing as
		// a normal attack with action 10.
		if (!Skill.triggerConditionalSkill(this, 1)) {
			ByteUtil.setShort(attrs, ATTR_CURRENT_SKILL, (short) -1);
			setAction((byte) 10);
		}
	}

	/**
	 * 攻击动作到 HIT_STEP 帧时命中: 技能打目标, 有飞行道具(表23的 MONSTER_INDEX 行, [0]为动作)就发射, 否则直接打目标
	 */
	private void strike() {
		// Skill codes of 10000 or more mark a skill swing; 10003, for example, applies skill 3.
		short skill = ByteUtil.getShort(attrs, ATTR_CURRENT_SKILL);
		// A missing or busy target makes the hit frame do nothing.
		if (target == null || target.isBusy()) {
			return;
		}
		short[] missile = getMissile();
		if (skill >= 10000) {
			Skill.applySkillDamage((short) (skill - 10000), this, target, Skill.findSkillById(skill - 10000, this));
		} else if (missile != null && missile[0] > 0) {
			// A ranged unit fires only when its row's action is positive; the projectile then
			// carries skill -1.
			fire(missile, -1);
		} else if (GameCore.engine != null ? GameCore.engine.canAttack(this, target)
				: BattleLogic.isInRange(this, target, -11, ByteUtil.getShort(attrs, ATTACK_RANGE) * 2, 11)) {
			// The melee check uses the engine when GameCore.engine exists, and otherwise the range
			// test with twice ATTACK_RANGE.
			target.hitBy(BattleLogic.computeDamage(this, target, 100), ByteUtil.getByte(flags, ATTACK_TYPE), this);
		}
	}

	private short[] getMissile() {
		UnitData table = GameDataLoader.getFirstEntry(23);
		short row = ByteUtil.getShort(attrs, MONSTER_INDEX);
		// Null when table 23 or its rows are missing, or when the index is past the last row.
		return table != null && table.shortRows != null && row < table.shortRows.length ? table.shortRows[row] : null;
	}

	/**
	 * 发射飞行道具; 行: [0]动作 [1]速度 [2]寿命 [3]可击中数 [4]宽 [5]高 [6]出手高度
	 */
	private void fire(short[] missile, int skillId) {
		Projectile p = new Projectile();
		// Side and shooter ID are copied so that the projectile stays tied to the unit that fired
		// it.
		ByteUtil.setByte(p.teamData, 1, getGroup());
		ByteUtil.setInt(p.params, 1, getId());
		ByteUtil.setShort(p.info, 0, (short) getPosX());
		// The launch point is the horizontal center raised by the row's launch height: posY 300
		// with [6] = 40 starts at 260.
		ByteUtil.setShort(p.info, 1, (short) (getPosY() - missile[6]));
		ByteUtil.setShort(p.info, 2, missile[2]);
		ByteUtil.setShort(p.info, 3, (short) skillId);
		ByteUtil.setShort(p.info, 4, ByteUtil.getShort(attrs, MONSTER_INDEX));
		// Speed is negated when facing left, so speed 8 becomes -8.
		ByteUtil.setShort(p.info, 5, (short) (currentAction.getFlipMode() == 1 ? -missile[1] : missile[1]));
		ByteUtil.setShort(p.info, 6, missile[3]);
		p.prepare();
		// Projectiles live on the shooter, so a gone shooter stays on the map until its
		// projectiles are finished (see update).
		projectiles.addElement(p);
	}

	// === 伤害与死亡 ===

	/**
	 * 受到攻击. 伤害 >= 100000000 为暴击, 超出的部分才是伤害; 0 伤害为落空.
	 */
	public final void hitBy(int damage, byte attackType, Unit from) {
		// Damage to a dying, gone or downed unit is ignored.
		if (ByteUtil.getByte(flags, LIFE_STATE) != 0) {
			return;
		}
		if (Figures.figureImpl != null) {
			// With the hook set, a remainder of 0 counts as a miss, so 100000000 itself is a
			// critical miss that costs nothing.
			if (damage % 100000000 == 0) {
				Figures.figureImpl.onMiss(this);
				return;
			}
			Figures.figureImpl.onDamaged(from, this, damage);
		}
		// Example: damage 100000250 is a critical hit that removes 250 HP, and plain 250 removes
		// the same amount.
		int hp = ByteUtil.getInt(stats, HP) - damage % 100000000;
		// A surviving unit only stores its new HP; otherwise HP is clamped to 0 and the kill hooks
		// run.
		if (hp > 0) {
			ByteUtil.setInt(stats, HP, hp);
			return;
		}
		ByteUtil.setInt(stats, HP, 0);
		if (Figures.figureImpl != null) {
			// onKill needs an attacker, while onKilled also runs for damage without one, such as
			// applyExtraDamage.
			if (from != null) {
				Figures.figureImpl.onKill(from, this);
			}
			Figures.figureImpl.onKilled(this, from);
		}
	}

	public final void applyExtraDamage(int damage) {
		hitBy(damage, (byte) 0, null);
	}

	public final void heal(int amount) {
		// Healing never exceeds MAX_HP: 90 + 30 with a maximum of 100 gives 100.
		ByteUtil.setInt(stats, HP, Math.min(ByteUtil.getInt(stats, HP) + amount, ByteUtil.getInt(stats, MAX_HP)));
	}

	public final void applySelfBonus(short amount, byte factor) {
		// A positive factor multiplies: amount 5 and factor 3 heal 15, while a factor of 0 or less
		// heals the plain amount.
		heal(factor > 0 ? amount * factor : amount);
	}

	public final void restoreHealth() {
		ByteUtil.setInt(stats, HP, ByteUtil.getInt(stats, MAX_HP));
	}

	public final void fullRestore() {
		restoreHealth();
		ByteUtil.setInt(stats, MP, ByteUtil.getInt(stats, MAX_MP));
		// Also marks the unit alive again.
		ByteUtil.setByte(flags, LIFE_STATE, (byte) 0);
	}

	/**
	 * 复活: 满血, 回到待机, 重新进场
	 */
	public final void respawn() {
		fullRestore();
		// Zeroes the revive countdown and its instant flag, so tickTimer does not start another
		// respawn.
		ByteUtil.setShort(attrs, REVIVE_TIMER, (short) 0);
		ByteUtil.setShort(attrs, ATTR_INDEX, (short) 0);
		resetAction();
		if (Figures.figureImpl != null) {
			Figures.figureImpl.onRespawn(this);
			Figures.figureImpl.onEnter(this);
		}
	}

	/**
	 * 技能 code 落在本单位上, 施放者由 tag 找回
	 */
	public final void addSkillEffect(short code, short area, ActionCallback buff, int sourceTag) {
		// Skill damage needs the caster; an unknown tag skips the damage, but the buff is still
		// added.
		Unit source = GameScreen.findByTag(sourceTag);
		if (source != null) {
			Skill.applySkillDamage(code, source, this, null);
		}
		if (buff != null) {
			buffList.addElement(buff);
		}
	}

	/**
	 * 在身上播放一次特效动作 effect; 有 buff 时特效随 buff 存在
	 */
	public final void hit(int effect, ActionCallback buff) {
		Actor fx = Actor.create(effect);
		// An inactive effect has no animation data and is dropped.
		if (!fx.active) {
			return;
		}
		if (buff != null) {
			// Buff effects attach with -1 and stay with the buff, while one-shot effects attach
			// with 1 and leave effectSprites through onAction when they finish.
			fx.attach(this, (short) -1);
			buff.targets.addElement(fx);
		} else {
			fx.attach(this, (short) 1);
			effectSprites.addElement(fx);
		}
	}

	// === 技能 ===

	public final void resetCooldowns() {
		for (int i = 0; i < skillList.size(); i++) {
			// Slot 0 of each skill's ints is its cooldown, so zeroing it makes every skill ready.
			ByteUtil.setInt(((Skill) skillList.elementAt(i)).stateInts, 0, 0);
		}
	}

	public final void addQueueItem(int[] item) {
		actionQueue.addElement(item);
	}

	public final void shuffleQueue() {
		// A Fisher-Yates shuffle: each position from the end swaps with one drawn by
		// ByteUtil.randomBelow(i + 1).
		for (int i = actionQueue.size() - 1; i > 0; i--) {
			int j = ByteUtil.randomBelow(i + 1);
			Object o = actionQueue.elementAt(i);
			actionQueue.setElementAt(actionQueue.elementAt(j), i);
			actionQueue.setElementAt(o, j);
		}
	}

	/**
	 * 记下升级后的数值作为基础, 增益随后由 ActionCallback.update 重新加上
	 */
	public final void loadStats() {
		// Copies the current numbers as the base and marks every buff unapplied, so the next
		// ActionCallback.update adds all of them again.
		System.arraycopy(flags, 0, baseFlags, 0, baseFlags.length);
		System.arraycopy(attrs, 0, baseAttrs, 0, baseAttrs.length);
		System.arraycopy(stats, 0, baseStats, 0, baseStats.length);
		for (int i = 0; i < buffList.size(); i++) {
			((ActionCallback) buffList.elementAt(i)).state[0] = 0;
		}
	}

	// === 每帧/每回合 ===

	/**
	 * 进入地图前清掉战斗状态并建立精灵
	 */
	public final void resetState() {
		// Drops the target, path, queues, sprites and projectiles, marks the unit alive, then
		// rebuilds the sprite; buffs and skills stay.
		target = null;
		summoner = null;
		clearPath();
		waitList = new Vector();
		actionQueue = new Vector();
		effectSprites = new Vector();
		projectiles = new Vector();
		ByteUtil.setByte(flags, LIFE_STATE, (byte) 0);
		initSprite();
	}

	/**
	 * 每帧: 推进精灵与特效; 已消失(LIFE_STATE 2)的单位等特效放完后离开地图
	 */
	public final void update() {
		if (currentAction != null) {
			updateSprite(currentAction);
		}
		// Walking backwards keeps the loop valid if an update removes the current effect.
		for (int i = effectSprites.size() - 1; i >= 0; i--) {
			updateSprite((Actor) effectSprites.elementAt(i));
		}
		for (int i = 0; i < buffList.size(); i++) {
			Vector fx = ((ActionCallback) buffList.elementAt(i)).targets;
			for (int j = fx.size() - 1; j >= 0; j--) {
				updateSprite((Actor) fx.elementAt(j));
			}
		}
		// A gone unit leaves the map only once its one-shot effects and projectiles are finished;
		// buff effects do not hold it.
		if (ByteUtil.getByte(flags, LIFE_STATE) == 2 && effectSprites.size() == 0 && projectiles.size() == 0) {
			GameScreen.currentLevel.objects.removeElement(this);
		}
	}

	private static void updateSprite(Actor sprite) {
		if (sprite.active) {
			sprite.update();
		}
	}

	/**
	 * 每回合: 计时, 飞行道具, 执行 AI 排队的技能(项 [5, 技能类型])
	 */
	public final void tick() {
		tickTimer();
		BattleLogic.updateProjectiles(this);
		// Queued skills wait until the unit is free and idle or walking (action 0 or 1); one item
		// is taken per tick, and an item whose first value is not 5 is discarded.
		if (actionQueue.size() > 0 && !isBusy() && currentAction.getDirection() < 2) {
			int[] item = (int[]) actionQueue.elementAt(0);
			actionQueue.removeElementAt(0);
			if (item[0] == 5) {
				Skill.chooseSkillResult(item[1], this);
			}
		}
	}

	/**
	 * 计时: 攻击间隔, 技能冷却, 增益时长, 复活倒数(ATTR_INDEX 1 为立即复活)
	 */
	public final void tickTimer() {
		if (ByteUtil.getInt(stats, AGGRO_TIMER) > 0) {
			// AGGRO_TIMER counts up only after an attack has set it to 1.
			ByteUtil.setInt(stats, AGGRO_TIMER, ByteUtil.getInt(stats, AGGRO_TIMER) + 1);
		}
		for (int i = 0; i < skillList.size(); i++) {
			Skill s = (Skill) skillList.elementAt(i);
			// Cooldowns stop at 0.
			if (ByteUtil.getInt(s.stateInts, 0) > 0) {
				ByteUtil.setInt(s.stateInts, 0, ByteUtil.getInt(s.stateInts, 0) - 1);
			}
		}
		// The loop runs backwards so that removing an expired buff does not skip the next one, and
		// each expired buff is undone before it is removed.
		for (int i = buffList.size() - 1; i >= 0; i--) {
			ActionCallback buff = (ActionCallback) buffList.elementAt(i);
			if (buff.tick()) {
				buff.apply(this, -1);
				buffList.removeElementAt(i);
			}
		}
		short revive = ByteUtil.getShort(attrs, REVIVE_TIMER);
		if (revive > 0) {
			// ATTR_INDEX 1 skips the wait: a timer of 3 normally respawns on the third tick, but
			// with the flag it respawns at once.
			revive = ByteUtil.getShort(attrs, ATTR_INDEX) == 1 ? 0 : (short) (revive - 1);
			ByteUtil.setShort(attrs, REVIVE_TIMER, revive);
			if (revive == 0) {
				respawn();
			}
		}
	}

	// === 精灵回调(SpriteActor/AnimationPlayer) ===

	/**
	 * 精灵播完(特效播完后移除)
	 */
	public final void onAction(Actor actor) {
		// A finished sprite is removed from every list it may be in; removing a sprite that is
		// absent does nothing.
		effectSprites.removeElement(actor);
		for (int i = 0; i < buffList.size(); i++) {
			((ActionCallback) buffList.elementAt(i)).targets.removeElement(actor);
		}
	}

	/**
	 * 每帧推进前: 攻击动作开始时转向目标
	 */
	public final void onSkillFrame(byte step, Actor actor) {
		// Step 0 of an attack action turns the unit toward its target, so the swing aims where the
		// target is now.
		if (actor == currentAction && step == 0 && isAttacking()) {
			faceTarget();
		}
	}

	public final void handleSkillHit(byte step, Actor actor) {
		// The hit lands once per swing, on the frame stored at HIT_STEP.
		if (actor == currentAction && step == ByteUtil.getShort(attrs, HIT_STEP) && isAttacking()) {
			strike();
		}
	}

	/**
	 * 动作放完一遍: 一次性的动作回到待机, 死亡动作放完后结算
	 */
	public final void onActionEnd(Actor actor) {
		if (actor != currentAction) {
			return;
		}
		byte action = currentAction.getDirection();
		// The death action (9) ends through died only while LIFE_STATE is 1, so died runs once.
		if (action == 9) {
			if (ByteUtil.getByte(flags, LIFE_STATE) == 1) {
				died();
			}
		} else if (action >= 2 && action <= 13 && action != 8) {
			if (Figures.figureImpl != null) {
				Figures.figureImpl.onEnd(this);
			}
			setAction((byte) 0);
			ByteUtil.setShort(attrs, ATTR_CURRENT_SKILL, (short) -1);
		}
	}

	private boolean isAttacking() {
		// Actions 10 to 12 are attacks.
		return currentAction.getDirection() >= 10 && currentAction.getDirection() <= 12;
	}

	/**
	 * 死亡动作第一次放完: 主角和基地(ROLE 1)倒在原地(LIFE_STATE 3, 等复活), 其他单位消失(2)
	 */
	private void died() {
		// The controlled object, or a unit with ROLE 1, stays down with LIFE_STATE 3 and is still
		// drawn; other units get 2, which hides them and lets update remove them.
		boolean stays = this == GameScreen.currentObject || ByteUtil.getByte(flags, ROLE) == 1;
		ByteUtil.setByte(flags, LIFE_STATE, (byte) (stays ? 3 : 2));
		if (Figures.figureImpl != null) {
			Figures.figureImpl.onDeath(this);
		}
		GameScreen.refreshLinkedObjects(this);
	}

	// === 绘制 ===

	public final void render(Graphics g, int x, int y) {
		// A gone or hidden unit skips its own sprite, but its effects and projectiles are still
		// drawn.
		if (ByteUtil.getByte(flags, LIFE_STATE) != 2 && !ByteUtil.getFlag(flags, FLAG_HIDDEN)) {
			currentAction.renderWithTarget(g, x, y, currentAction.getFlipMode(), this);
		}
		for (int i = 0; i < effectSprites.size(); i++) {
			Actor fx = (Actor) effectSprites.elementAt(i);
			fx.renderWithTarget(g, x, y, fx.getFlipMode(), this);
		}
		for (int i = 0; i < buffList.size(); i++) {
			ActionCallback buff = (ActionCallback) buffList.elementAt(i);
			for (int j = 0; j < buff.targets.size(); j++) {
				Actor fx = (Actor) buff.targets.elementAt(j);
				// Buff effects rise by half the unit's height per goPoint step: height 40 with
				// goPoint 2 draws them 40 pixels up.
				fx.renderWithTarget(g, x, y - getHeight() * buff.getGoPoint() / 2, fx.getFlipMode(), this);
			}
		}
		for (int i = 0; i < projectiles.size(); i++) {
			if (projectiles.elementAt(i) instanceof Projectile) {
				Projectile p = (Projectile) projectiles.elementAt(i);
				// Projectiles hold map coordinates, so each one is drawn at its offset from the
				// unit, and a negative speed draws it flipped.
				p.actor.renderAt(g, x + ByteUtil.getShort(p.info, 0) - getPosX(), y + ByteUtil.getShort(p.info, 1) - getPosY(),
						(byte) (ByteUtil.getShort(p.info, 5) < 0 ? 1 : 0));
			}
		}
	}

	public final void drawStatus(Graphics g, int x, int y) {
		if (Figures.figureImpl != null) {
			Figures.figureImpl.draw(g, this, x, y);
		}
	}

	public final void onExit() {
		if (Figures.figureImpl != null) {
			Figures.figureImpl.onExit(this);
		}
	}

	/**
	 * 复制数值, 技能与精灵; 增益, 目标和路线不复制
	 */
	public final Unit copy() {
		// The copy gets its own arrays from the constructor, so editing the copy does not touch
		// this unit.
		Unit u = new Unit();
		System.arraycopy(flags, 0, u.flags, 0, flags.length);
		System.arraycopy(attrs, 0, u.attrs, 0, attrs.length);
		System.arraycopy(stats, 0, u.stats, 0, stats.length);
		System.arraycopy(baseFlags, 0, u.baseFlags, 0, baseFlags.length);
		System.arraycopy(baseAttrs, 0, u.baseAttrs, 0, baseAttrs.length);
		System.arraycopy(baseStats, 0, u.baseStats, 0, baseStats.length);
		for (int i = 0; i < skillList.size(); i++) {
			Skill s = (Skill) skillList.elementAt(i);
			Skill c = new Skill();
			// The lengths come from the new Skill's arrays.
			System.arraycopy(s.stateBytes, 0, c.stateBytes, 0, c.stateBytes.length);
			System.arraycopy(s.stateShorts, 0, c.stateShorts, 0, c.stateShorts.length);
			System.arraycopy(s.stateInts, 0, c.stateInts, 0, c.stateInts.length);
			u.skillList.addElement(c);
		}
		if (currentAction != null) {
			// The sprite is rebuilt from the copied ATTR_UNIT_CODE and keeps the same facing.
			u.makeSprite();
			u.currentAction.setFlipMode(currentAction.getFlipMode());
		}
		return u;
	}

	/**
	 * 按图块做的广度优先寻路; 路线的最后一项是下一个路点
	 */
	public static final class PathFinder {
		/**
		 * Predecessor of each cell index (row * cols + col), -1 when unvisited; the start cell
		 * points to itself.
		 */
		private short[] from;

		public void reset() {
			from = null;
		}

		public Vector find(MapView map, int col, int row, int toCol, int toRow) {
			Vector path = new Vector();
			int cols = map.mapCols;
			int rows = map.mapRows;
			// Any endpoint outside the map gives an empty route.
			if (toCol < 0 || toRow < 0 || toCol >= cols || toRow >= rows || col < 0 || row < 0 || col >= cols || row >= rows) {
				return path;
			}
			from = new short[cols * rows];
			java.util.Arrays.fill(from, (short) -1);
			// Each cell enters the queue at most once, so cols * rows slots are enough.
			int[] queue = new int[cols * rows];
			int head = 0;
			int tail = 0;
			queue[tail++] = row * cols + col;
			from[row * cols + col] = (short) (row * cols + col);
			// The search stops as soon as the goal cell has a predecessor.
			while (head < tail && from[toRow * cols + toCol] == -1) {
				int cell = queue[head++];
				for (int d = 0; d < 4; d++) {
					// Neighbours are tried in the order left, right, up, down, and only cells
					// where isSolidTile returns 0 are entered.
					int c = cell % cols + (d == 0 ? -1 : d == 1 ? 1 : 0);
					int r = cell / cols + (d == 2 ? -1 : d == 3 ? 1 : 0);
					if (c >= 0 && r >= 0 && c < cols && r < rows && from[r * cols + c] == -1 && map.isSolidTile(c, r) == 0) {
						from[r * cols + c] = (short) cell;
						queue[tail++] = r * cols + c;
					}
				}
			}
			// An unreachable goal, or a goal equal to the start, leaves the route empty.
			if (from[toRow * cols + toCol] != -1) {
				// Walks back from the goal and stops before the start, storing each cell as {col,
				// row}: from (0,0) to (2,0) on open ground it gives [(2,0), (1,0)], so the last
				// entry, (1,0), is the next step.
				for (int cell = toRow * cols + toCol; cell != row * cols + col; cell = from[cell]) {
					path.addElement(new byte[] { (byte) (cell % cols), (byte) (cell / cols) });
				}
			}
			return path;
		}
	}
}
