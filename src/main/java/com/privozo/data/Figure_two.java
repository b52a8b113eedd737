/*
 * Unit event handler that reacts to start, respawn, enter, exit, damage, kill, death and miss
 * events by changing unit actions, sprites, flags and sounds, and draws health bars. onDamaged and
 * onKill both feed addExperience, which walks tier thresholds in GameDataLoader table 100 and
 * rebuilds the skill list after any tier gain. Many handlers first test whether the unit is
 * GameScreen.currentObject.
 */
package com.privozo.data;

import com.privozo.data.com.ActionHandler;
import com.privozo.engine.Actor;
import com.privozo.engine.MapView;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameCore;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.SpriteDraw;

import java.util.Vector;

public class Figure_two extends ActionHandler{
    public Actor spriteRef = null;
    
    @Override
    public final void execute() {
    }

    @Override
    public final void onStart(Unit p_hero) {
    	p_hero.setAction((byte) 13);
    	p_hero.hit(21, null);
    }

    @Override
    public final void addExperience(Unit p_hero, int p_exp) {
        int t_exp = ByteUtil.get(p_hero.stats, Unit.STAT_EXP);
        t_exp += p_exp;
        int l_rank = ByteUtil.get(p_hero.attrs, (int) Unit.ATTR_TIER);
        UnitData[] l_units = GameDataLoader.getTable(100);
        // At the last tier the block is skipped, so the gained experience is not stored; the loop
        // reads row i-1, so the tier must be at least 1.
        if (l_rank != l_units.length - 1) {
            int levelUp = 0;
            int i = l_rank;
			// Row i-1 holds tier i's threshold, which is subtracted before the increment; the last
			// tier stops the loop. Example: tier 2, row1 threshold 100, row2 threshold 150, exp 280.
			// 280 > 100 moves to tier 3 with exp 180, and 180 > 150 moves to tier 4 with exp 30.
			while (i < l_units.length - 1 && t_exp > l_units[i - 1].ints[5]) {					
				t_exp -= l_units[i - 1].ints[5];
				i++;
				// Only for the current object: a sound and a saveData counter increment, once per
				// tier gained.
				if (p_hero == GameScreen.currentObject) {
					GameManager.getInstance().currentScreen.playSound(126);
					GameScreen.saveData.shorts[20]++;
				}
				levelUp = 1;
			}
			
            // After any gain the unit gets hit(5), an empty skill list and its new tier before
            // prepareState runs; the loop then walks whatever skills the list now holds.
            if (levelUp != 0) {
                p_hero.hit(5, null);
                p_hero.skillList = new Vector();
                ByteUtil.set(p_hero.attrs, Unit.ATTR_TIER, (short) i);
                GameDataLoader.prepareState(p_hero);
                for (i = 0; i < p_hero.skillList.size(); i++) {
                    Skill t_skill = (Skill) p_hero.skillList.elementAt(i);
                    // Skills without state flag 1 release the task id held in their attribute 21,
                    // unless that id is -1.
                    if (!ByteUtil.hasFlag(t_skill.stateBytes, 1)) {
                        short t = Skill.getSkillShortAttr(t_skill, t_skill.getSkillCode(), (byte) 21);
                        System.out.println("技能提示 - " + t_skill.getSkillCode() + "  " + t);
                        if (t != -1) {
                            ScriptEventQueue.releaseTask(t);
                        }
                    }
                }
            }
            ByteUtil.set(p_hero.stats, Unit.STAT_EXP, t_exp);
        }
    }        

    @Override
    public final void onEnter(Unit unit) {
    	// The current object moves to x 150 and y 400 or 228 by cacheEnabled, gets effect 263 or
    	// 267 by buyFlag, and fires ActionCallback 120 on each object outside group 1 whose
    	// enabled byte is zero or less.
    	if(unit == GameScreen.currentObject){
    		GameScreen.currentObject.setPosX(150);
    		if(GameCore.cacheEnabled){
    			GameScreen.currentObject.setPosY(400);
    		}else{
    			GameScreen.currentObject.setPosY(228);
    		}
    		if(!GameCore.buyFlag){
            	MyGame.activateEffect(263);
    		}else{
    			MyGame.activateEffect(267);
    		}
            GameScreen.currentLevel.resetView(0, 0);
            for(int i=0;i<GameScreen.currentLevel.objects.size();i++){
            	Unit tmpObject=(Unit)GameScreen.currentLevel.objects.elementAt(i);
            	if(tmpObject.getGroup()!=1 && ByteUtil.getByte(tmpObject.flags, Unit.FLAG_ENABLED)<=0){
            		ActionCallback.trigger(120, tmpObject, null);
            	}
            }
    	}
        unit.hit(5, null);
    }

    @Override
    public final void onExit(Unit unit) {
        MapView.getCameraX();
        MapView.getCameraY();
        if(unit==GameScreen.currentObject){
        	int charge1=ByteUtil.get(GameScreen.currentObject.stats,Unit.STAT_CHARGE_A);
        	int charge2=ByteUtil.get(GameScreen.currentObject.stats,Unit.STAT_CHARGE_B);
        	if(charge1==0&&charge2==0){
        		if(spriteRef!=null){
        			spriteRef.setDirection((byte)0);
        		}
        	}
        	
        }
    }

    @Override
    public final void onKill(Unit p_hero, Unit p_unit) {
        int t_atk = ByteUtil.get(p_unit.stats, Unit.STAT_ATTACK);
        if (ByteUtil.getByte(p_hero.flags, Unit.FLAG_IMMUNE) == 0) {
            addExperience(p_hero, t_atk);
        }
    }

    @Override
    public final void onDamaged(Unit p_hero, Unit p_unit, int p_damage) {
	   // Sprite swaps apply only to enabled units; the half test uses integer percent, so hp 51 of
	   // 100 counts as above half and hp 50 does not.
	   if(ByteUtil.getByte(p_unit.flags,Unit.FLAG_ENABLED)==1){
		   int hp=ByteUtil.get(p_unit.stats,Unit.STAT_HP);
		   int maxhp=ByteUtil.get(p_unit.stats,Unit.STAT_MAX_HP);
		   if(p_unit.getGroup()==1){
			   MyGame.activateEffect(247);
			   // For group 1, a zero max hp returns from the whole method, skipping the hit,
			   // experience and status roll below.
			   if(maxhp==0){
				   return;
			   }
			   if(hp*100/maxhp>50){
				   // The unit code check avoids resetting a sprite already shown; the unit gets
				   // the code plus 100, spareUnit the plain code.
				   if(ByteUtil.get(p_unit.attrs, (int) Unit.ATTR_UNIT_CODE)!=MyGame.primaryUnitCodes[GameScreen.saveData.shorts[28]]+100){
					   p_unit.setSpriteId(MyGame.primaryUnitCodes[GameScreen.saveData.shorts[28]]+100);
					   MyGame.spareUnit.setSpriteId(MyGame.primaryUnitCodes[GameScreen.saveData.shorts[28]]);
				   }
			   }else{
				   if(ByteUtil.get(p_unit.attrs, (int) Unit.ATTR_UNIT_CODE)!=MyGame.alternateUnitCodes[GameScreen.saveData.shorts[28]]+100){
					   p_unit.setSpriteId(MyGame.alternateUnitCodes[GameScreen.saveData.shorts[28]]+100);
					   MyGame.spareUnit.setSpriteId(MyGame.alternateUnitCodes[GameScreen.saveData.shorts[28]]);
				   }
			   }
		   }else if(maxhp!=0){
			   if(hp*100/maxhp>50){
				   if(ByteUtil.get(p_unit.attrs, (int) Unit.ATTR_UNIT_CODE)!=15){
					   p_unit.setSpriteId(15);
					   MyGame.supportUnit.setSpriteId(115);
				   }
			   }else{
				   p_unit.setSpriteId(32);
				   MyGame.supportUnit.setSpriteId(33);
			   }
		   }
		   
	   }
        if (p_hero != null) {
            p_unit.hit(19, null);
        }
        if (p_hero == GameScreen.currentObject && ByteUtil.get(p_unit.stats, Unit.STAT_MAX_HP) != 0) {
            // Experience scales with the share of max hp dealt: attack 20, damage 50, max hp 200
            // gives 20*50/200 = 5, truncated.
            int t_exp = ByteUtil.get(p_unit.stats, Unit.STAT_ATTACK) * (p_damage % 100000000) / ByteUtil.get(p_unit.stats, Unit.STAT_MAX_HP);
            addExperience(p_hero, t_exp);
        }
        if (p_hero != null && ByteUtil.getByte(p_unit.flags, Unit.ATTR_STATE) == 0 && ByteUtil.get(p_unit.stats, Unit.STAT_HP) > 0) {
            byte chance = ByteUtil.getByte(p_hero.flags, Unit.ATTR_RATE);
            byte resist = ByteUtil.getByte(p_unit.flags, Unit.ATTR_RESIST);
            int rand = ByteUtil.random(100);
            int rand2 = ByteUtil.random(100);
            // Both rolls must pass, rand below the attacker's rate and rand2 at least the target's
            // resist, with directions 7 and 10 to 12 excluded; rate 30 and resist 20 with rolls 10
            // and 50 apply it.
            if (rand < chance && ((p_unit.currentAction.getDirection() < 10 || p_unit.currentAction.getDirection() > 12) && rand2 >= resist) && ByteUtil.getByte(p_unit.flags, Unit.ATTR_STATE) == 0 && p_unit.currentAction.getDirection() != 7) {
                p_unit.currentAction.setDirection((byte) 6);
                if(p_unit==MyGame.mainBase){
                	MyGame.spareUnit.setAction((byte)6);
                }else if(p_unit==MyGame.sideBase){
                	MyGame.supportUnit.setAction((byte)6);
                }
            }
        }
    }

    @Override
    public final void onRespawn(Unit unit) {
        ByteUtil.set(unit.flags, Unit.ATTR_RESPAWN, (byte) 0);
    }

    @Override
    public final void onDeath(Unit unit) {
    	if(unit==GameScreen.currentObject){
    		if(spriteRef!=null){
    			spriteRef.setDirection((byte)0);
    		}
    	}
    }

    @Override
    public final void onEnd(Unit p_hero) {
        if (p_hero.getSpriteId() == 3) {
            p_hero.hit(20, null);
        }
    }

	@Override
	public final void draw(Graphics g, Unit unit,int x, int y) {
		// Spare and support units, and a current object with a non-zero state, get no bar; zero
		// max hp returns before the division.
		if(unit==MyGame.spareUnit||unit==MyGame.supportUnit){
			return;
		}
		if(unit==GameScreen.currentObject&&ByteUtil.getByte(GameScreen.currentObject.flags, Unit.ATTR_STATE)!=0){
			return;
		}
		
		int state_hp=ByteUtil.get(unit.stats,Unit.STAT_HP);
		int state_maxhp=ByteUtil.get(unit.stats,Unit.STAT_MAX_HP);
		if(state_maxhp==0){
			return;
		}
		// A 4-pixel black bar centered on x holds a 2-pixel red fill inset by 1; width 40 with hp
		// 30 of 60 fills 38*30/60 = 19 pixels.
		SpriteDraw.fillClippedRect(g,(x-unit.getWidth()/2), (y-unit.getHeight()-6), unit.getWidth(), 4, 0x000000);
		SpriteDraw.fillClippedRect(g,(x-unit.getWidth()/2+1), (y-unit.getHeight()-6+1), (unit.getWidth()-2)*state_hp/state_maxhp, 2, 0xFF0000);
		
	}

	@Override
	public final void onMiss(Unit unit) {
		unit.hit(16,null);
		if(unit==GameScreen.currentObject){
			GameScreen.refreshLinkedObjects(unit);
		}		
	}

	@Override
	public final void onHit(Unit unit) {
		if(unit.getGroup()==GameScreen.currentObject.getGroup()){	
			
		}
	}

	@Override
	public final int getCost(Unit unit) {
		return ByteUtil.get(unit.stats,Unit.STAT_COST);
	}

	@Override
	public final boolean isValid(Unit unit) {
		return ByteUtil.getByte(unit.flags,Unit.FLAG_ENABLED)==1;
	}
	
	@Override
	public final void onKilled(Unit src, Unit dst) {
		if(dst!=null){
			dst.clearTarget();
		}
		// Enabled group 2 units take action 9 and state 1 and unlock supportUnit; disabled ones
		// take state 2, unlock themselves, get hit(15) and refresh linked objects.
		if(src.getGroup()==2){	
			if(ByteUtil.getByte(src.flags,Unit.FLAG_ENABLED)==1){
				src.setAction((byte)9);
				ByteUtil.set(src.flags,Unit.ATTR_STATE,(byte)1);
				ByteUtil.set(MyGame.supportUnit.flags,Unit.FLAG_LOCKED,false);
				GameManager.getInstance().currentScreen.playSound(127);
			}else{
				ByteUtil.set(src.flags,Unit.ATTR_STATE,(byte)2);
				ByteUtil.set(src.flags,Unit.FLAG_LOCKED,false);
				src.hit(15,null);
				GameScreen.refreshLinkedObjects(src);
			}
			if(dst==GameScreen.currentObject){
				ByteUtil.set(GameScreen.currentObject.flags, Unit.ATTR_MODE, (byte)0);
				ByteUtil.set(GameScreen.currentObject.flags, Unit.ATTR_TARGET_MODE, (byte)0);
			}
			
		}else{	
			ByteUtil.set(src.flags,Unit.ATTR_STATE,(byte)1);
			src.setAction((byte)9);
			// Only the first matching sound plays: 124 for the current object, else 127 for
			// enabled units, else 111 for the current object's group.
			if(src==GameScreen.currentObject){
				GameManager.getInstance().currentScreen.playSound(124);
			}else if(ByteUtil.getByte(src.flags,Unit.FLAG_ENABLED)==1){
				GameManager.getInstance().currentScreen.playSound(127);
			}else if(src.getGroup()==GameScreen.currentObject.getGroup()){
				GameManager.getInstance().currentScreen.playSound(111);
			}
		}
		if(ByteUtil.getByte(src.flags,Unit.TYPE)==3){
			SkillTriggers.triggerSkills(src, (byte) 5, 13);
		}
	}
 
}
