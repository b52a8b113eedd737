/*
 * Interprets scripted plot events, one at a time from the head of GameScreen.pendingEvents, once
 * per call to processEventQueue. A short[] head is sorted by its first value: dispatch events (1)
 * run an action once through dispatchEvent, step events (2) stay at the head and are advanced by
 * stepEvent on each call until they finish, and release markers (3) end a task through
 * releaseTask. EventPacket heads open dialogue widgets or hud message panels instead. tryStartTask
 * appends a stored plot's events plus a closing release marker and records the task id in
 * GameDataLoader.plotTaskIds[0]; releaseTask later moves the id into plotTaskIds[1]. Handlers
 * often insert new step events at index 0 so they run before the rest of the queue.
 */
package com.privozo.data;

import com.privozo.engine.Actor;
import com.privozo.engine.BattleLogic;
import com.privozo.engine.MapView;
import com.privozo.game.GameBase;
import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.com.GameCore;
import com.privozo.ui.special.MessagePanel;
import com.privozo.ui.text.DialogueQueue;
import com.privozo.ui.widget.TextInput;
import com.privozo.util.ByteUtil;

import java.util.Vector;

public final class ScriptEventQueue {

   /**
    * Chooses how a task id maps into GameDataLoader.plotData: when true the plot for id n is at
    * index n - 1, otherwise at index n. releaseTask and tryStartTask both read it, so they must
    * agree on the same setting.
    */
   public static boolean stage = false;
   public static int frameTick = 0;
   public static boolean paused = false;
   public static boolean skipMode = false;
   /**
    * Task id that dispatch event -128 passes to tryStartTask; a value of zero or below makes that
    * event do nothing.
    */
   public static int pendingSceneId = 0;
   public static short lastOpcode = 0;
   public static byte defaultSpeed = 5;
   /**
    * Set only by type 3 packets with action 4. While it is non-null, another action-4 packet at
    * the head is left in place and no second panel is created.
    */
   static MessagePanel activeDialog = null;
   static int scanIndex = 0;
   public static Vector eventBuffer = new Vector();

   /**
    * Builds an Actor for a scripted overlay sprite and stores spriteId in statShorts slot 5, which
    * dispatch events 81 and 63 later compare to find and remove the sprite. forward picks attach
    * direction 1 or -1; events 59 pass false and events 87 pass true.
    */
   private static Actor createPositionedSprite(int spriteId, int x, int y, GameBase owner, boolean forward) {
      Actor sprite = Actor.create(spriteId);
      ByteUtil.setShort(sprite.statShorts, 5, (short)spriteId);
      ByteUtil.setByte(sprite.stateBytes, 4, (byte)1);
      if(forward) {
         sprite.attach(owner, (short)1);
      } else {
         sprite.attach(owner, (short)-1);
      }

      // values below -2000 are offsets from the right edge of the screen
      if(x < -2000) {
         // Worked example: with a 240-pixel screen, x = -2050 gives 240 + (-2050 + 2000) = 190,
         // which is 50 pixels in from the right edge.
         x = GameManager.screenWidth + (x + 2000);
      }

      // -1000 centres the sprite on the screen
      int posX = x == -1000?GameManager.screenWidth / 2 - sprite.getHeight() / 2:x;
      // The final position goes into statShorts slots 3 and 4 and is cast to short, so any
      // coordinate above 32767 wraps.
      int posY = y == -1000?GameManager.screenHeight / 2 - sprite.getOffsetX() / 2:y;
      ByteUtil.setShort(sprite.statShorts, 3, (short)posX);
      ByteUtil.setShort(sprite.statShorts, 4, (short)posY);
      ByteUtil.setByte(sprite.stateBytes, 7, (byte)0);
      return sprite;
   }

   /**
    * Called repeatedly, for example once per frame. Each call handles at most the head of
    * pendingEvents and does nothing while the hud is busy or a dialog is stacked. Events that need
    * several frames, such as camera scrolls or unit walks, rely on being called again and again.
    */
   public static void processEventQueue() {
      if(GameScreen.pendingEvents != null && GameScreen.pendingEvents.size() != 0 && (GameScreen.dialogStack == null || GameScreen.dialogStack.size() <= 0)) {
         synchronized(eventBuffer) {
            for(int i = eventBuffer.size() - 1; i >= 0; --i) {
               eventBuffer.elementAt(i);
            }
         }
      }

      // Only the head is handled, and only while the hud has no widget open and dialogStack is empty. A
      // dialog pushed below therefore pauses the queue until dialogStack is empty again.
      if(GameManager.getInstance().currentScreen.hud.isIdle() && GameScreen.pendingEvents != null && GameScreen.pendingEvents.size() != 0 && (GameScreen.dialogStack == null || GameScreen.dialogStack.size() <= 0)) {
         // Locks pendingEvents for the whole handling of the head, so the handlers below and the
         // methods they call add, insert and remove elements while holding this lock.
         synchronized(GameScreen.pendingEvents) {
            // The head is only read here. Removal is left to each handler: dispatchEvent removes
            // it first, stepEvent removes it only when the step is done, and release markers are
            // removed right after releaseTask.
            Object head = GameScreen.pendingEvents.elementAt(0);
            if(head != null) {
               // first element: 1 = dispatch, 2 = step, 3 = release task
               if(head instanceof short[]) {
                  short[] event = (short[])head;
                  if(event[0] == 1) {
                     dispatchEvent(event);
                  } else if(event[0] == 2) {
                     stepEvent(event);
                  } else if(event[0] == 3) {
                     releaseTask(event[1]);
                     GameScreen.pendingEvents.removeElementAt(0);
                  }
               } else {
                  // Any head that is not a short[] is cast to EventPacket, so other object types
                  // in the queue would throw ClassCastException here.
                  EventPacket packet = (EventPacket)head;
                  if(packet.type == 0) {
                     // Text "-1A" is a marker that is dropped without showing anything.
                     if(packet.text.equals("-1A")) {
                        GameScreen.pendingEvents.removeElementAt(0);
                     } else {
                        // Tries to load a dialogue widget by class name and falls back to
                        // DialogueQueue when createInstance returns null. In both cases the widget
                        // goes onto dialogStack, which keeps the queue paused until the stack is
                        // empty again.
                        Object instance = GameCore.createInstance("com.privozo.ui.text.Dialogue_two");
                        if(instance != null) {
                           TextInput widget = (TextInput)instance;
                           widget.setText(packet.text);
                           GameScreen.dialogStack.addElement(widget);
                        } else {
                           DialogueQueue dialogue = new DialogueQueue(packet.text);
                           GameScreen.dialogStack.addElement(dialogue);
                        }

                        GameScreen.pendingEvents.removeElementAt(0);
                     }
                  } else if(packet.type == 2) {
                     // A type 2 packet carries a short[] in args that is handled exactly like a
                     // bare short[] head, including dispatchEvent removing the packet itself from
                     // the head.
                     short[] args = packet.args;
                     if(args[0] == 1) {
                        dispatchEvent(args);
                     } else if(args[0] == 2) {
                        stepEvent(args);
                     } else if(args[0] == 3) {
                        releaseTask(args[1]);
                        GameScreen.pendingEvents.removeElementAt(0);
                     }
                  } else if(packet.type == 3) {
                     // Type 3 packets carry an action code in args[0], an action argument in
                     // args[1] and the panel text in strings[0]. An args[0] value outside 4, 5, 90
                     // and 91 leaves the packet at the head untouched.
                     short[] args = packet.args;
                     String text = packet.strings[0];
                     System.out.println("doObject =" + args[0] + "    " + args[1]);
                     switch(args[0]) {
                     case 4:
                        // Text "-1" removes the packet without opening a panel.
                        if(text.equals("-1")) {
                           GameScreen.pendingEvents.removeElementAt(0);
                        } else if(activeDialog == null) {
                           activeDialog = new MessagePanel();
                           activeDialog.onShow();
                           activeDialog.setCounter(40);
                           activeDialog.setText(text);
                           activeDialog.mode = 1;
                           GameManager.getInstance().currentScreen.hud.addWidget(activeDialog);
                           // The packet is removed and activeDialog is cleared only if the panel
                           // still reports counter 40 after addWidget. Otherwise both stay as they
                           // are, and later calls skip this packet because activeDialog is
                           // non-null.
                           if(activeDialog.getCounter() == 40) {
                              GameScreen.pendingEvents.removeElementAt(0);
                              activeDialog = null;

                              // Searches GameDataLoader.queue for the TaskRecord whose id equals
                              // args[1]. The while(true) runs one pass and always ends at the
                              // break: on a match updateList is applied to the current object, and
                              // with no match nothing further happens.
                              boolean found = false;
                              TaskRecord task = null;
                              int index = 0;

                              while(true) {
                                 if(index < GameDataLoader.queue.size()) {
                                    task = (TaskRecord)GameDataLoader.queue.elementAt(index);
                                    if(task.getId() != args[1]) {
                                       ++index;
                                       continue;
                                    }

                                    found = true;
                                 }

                                 if(found) {
                                    TaskRecord.updateList(GameScreen.currentObject, task);

                                    for(int i = 0; i < GameScreen.currentObject.bullets.size(); ++i) {
                                       GameScreen.currentObject.bullets.elementAt(i);
                                    }
                                 }
                                 break;
                              }
                           }
                        }
                        break;
                     case 5:
                        // Like action 4 but with counter 20, no activeDialog guard and no task
                        // lookup. If the counter is not 20 after addWidget, the packet stays at
                        // the head and the next call builds another panel.
                        MessagePanel panel = new MessagePanel();
                        panel.onShow();
                        panel.setCounter(20);
                        panel.setText(text);
                        panel.mode = 1;
                        GameManager.getInstance().currentScreen.hud.addWidget(panel);
                        if(panel.getCounter() == 20) {
                           GameScreen.pendingEvents.removeElementAt(0);
                        }
                        break;
                     case 90:
                        // The packet is removed before the choice panel is built, so the queue
                        // moves on as soon as the dialog stack and hud allow. remaining defaults
                        // to 1 when args has only two values.
                        GameScreen.pendingEvents.removeElementAt(0);
                        MessagePanel choicePanel = new MessagePanel();
                        choicePanel.onShow();
                        choicePanel.mode = 2;
                        GameManager.getInstance().currentScreen.hud.addWidget(choicePanel);
                        choicePanel.unit = GameScreen.currentObject;
                        choicePanel.keyCode = args[1];
                        choicePanel.remaining = args.length < 3?1:args[2];
                        choicePanel.setText(text);
                        break;
                     case 91:
                        // Shows text through GameBase.showMessage and removes the packet in the
                        // same call, with no waiting on a widget.
                        GameBase.showMessage(text);
                        GameScreen.pendingEvents.removeElementAt(0);
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Ends a task started by tryStartTask. It reaches this method when the queue hits the {3,
    * taskId} marker, or early from tryStartTask's prerequisite check. The plot is looked up with
    * the same stage-dependent index rule as tryStartTask.
    */
   public static void releaseTask(short taskId) {
      Vector plot = stage?(Vector)GameDataLoader.plotData.elementAt(taskId - 1):(Vector)GameDataLoader.plotData.elementAt(taskId);
      short[] header = (short[])plot.elementAt(0);
      // When the plot header's second value is -2, the id is not added to plotTaskIds[1], so plots
      // that name this task as their prerequisite never find it finished.
      if(header[1] != -2) {
         GameDataLoader.plotTaskIds[1] = ByteUtil.append(GameDataLoader.plotTaskIds[1], taskId);
      }

      // Only the first matching entry in plotTaskIds[0] is removed; the break stops the scan
      // there.
      for(int i = 0; i < GameDataLoader.plotTaskIds[0].length; ++i) {
         if(taskId == GameDataLoader.plotTaskIds[0][i]) {
            GameDataLoader.plotTaskIds[0] = ByteUtil.removeAt(GameDataLoader.plotTaskIds[0], (short)i);
            break;
         }
      }

   }

   /**
    * Runs a one-shot event. event[1] == 5 means event[2] is an action code with its arguments from
    * event[3] on; event[1] == 6 turns the rest of the array into a step event. Any other event[1]
    * value is simply dropped.
    */
   private static void dispatchEvent(short[] event) {
      // The head is removed before anything else, so an event that inserts at index 0 puts its
      // follow-up step ahead of every remaining queued event.
      GameScreen.pendingEvents.removeElementAt(0);
      if(event[1] == 5) {
         System.out.println("执行事件：" + event[2]);
         if(event != null) {
            if(event[2] == 93) {
               // Builds a 4000 step with one segment: length 3, the current object's getRank() as
               // the unit kind, event[3] as the action and event[4] as the frame count.
               short actorKind = event[3];
               GameScreen.pendingEvents.insertElementAt(new short[]{(short)2, (short)4000, (short)3, GameScreen.currentObject.getRank(), actorKind, event[4]}, 0);
            } else if(event[2] == 1) {
               // event 1 has no effect here
            } else if(event[2] == 3) {
               short taskId = event[3];
               // Accepts the task built from template event[3] for the current object and reports
               // it with the template's name followed by a success notice.
               TaskRecord newTask = TaskRecord.fromRecord(TaskTemplate.byIndex(taskId));
               TaskRecord.acceptTask(GameScreen.currentObject, newTask);
               String taskName = TaskTemplate.byIndex(taskId).getText(TaskTemplate.NAME_INDEX);
               GameBase.showMessage(taskName + " 接受成功");
            } else {
               // Completes a task: finds it in the current object's effects by id (event[3]),
               // removes it from the owning NPC's items and from effects, and adds it to
               // followers. It then queues the template's finish events and tries to start the
               // template's next task unless that id is -1.
               if(event[2] == 4) {
                  TaskRecord task = null;

                  for(int i = 0; i < GameScreen.currentObject.effects.size(); ++i) {
                     TaskRecord candidate = (TaskRecord)GameScreen.currentObject.effects.elementAt(i);
                     if(candidate.getId() == event[3]) {
                        task = candidate;
                        break;
                     }
                  }

                  if(task == null) {
                     System.out.println("该任务已经完成");
                     return;
                  }

                  // The template index is read from task.values at short offset 3, not from
                  // event[3].
                  TaskTemplate template = TaskTemplate.byIndex(ByteUtil.getShort(task.values, 3));
                  short npcId = ByteUtil.getShort(template.data, TaskTemplate.NPC_INDEX);
                  Unit npc = (Unit)TaskRecord.npcById.get(new Integer(npcId));
                  if(npc != null) {
                     TaskRecord.removeSameTask(npc.items, task);
                  }

                  TaskRecord.removeSameTask(GameScreen.currentObject.effects, task);
                  GameScreen.currentObject.followers.addElement(task);
                  TaskRecord.insertPlotEvents(template, TaskTemplate.FINISH_EVENTS);
                  short nextTask = ByteUtil.getShort(template.data, TaskTemplate.NEXT_TASK);
                  if(nextTask != -1) {
                     tryStartTask(nextTask);
                  }

                  return;
               }

               if(event[2] == 5) {
                  GameCore.specialView.startLoop();
                  // Step 12 holds the queue until specialView.finished becomes true, so the loop
                  // started above must finish before later events run.
                  GameScreen.pendingEvents.insertElementAt(new short[]{(short)2, (short)12}, 0);
               } else if(event[2] == 57) {
                  // Unlike code 5, reverse playback queues no wait, so the events after it run at
                  // once. Codes 6 and 7 fall through with no effect here.
                  GameCore.specialView.startReverse();
               } else if(event[2] != 6 && event[2] != 7) {
                  if(event[2] == 8) {
                     // Arguments come in (effectId, x, y) triples; a trailing incomplete group is
                     // ignored, so 9 values after the code give 3 effects and 10 give 3 as well.
                     // Code 84 does the same with last argument 1 instead of -1.
                     int count = (event.length - 3) / 3;

                     for(int i = 0; i < count; ++i) {
                        int effectId = ByteUtil.toInt(event[i * 3 + 3]);
                        short effectX = event[i * 3 + 4];
                        short effectY = event[i * 3 + 5];
                        GameScreen.spawnEffect(effectId, effectX, effectY, (short)-1);
                     }
                  } else {
                     if(event[2] == 9) {
                        // Converts a target point into a clamped scroll position. Example with a
                        // 240x320 screen and a 1000x800 level: event[3] = 900 gives 900 + 120 =
                        // 1020, clamped to 1000, minus 240 is 760. event[4] = 100 gives 100 + 160
                        // = 260, minus 320 is -60, raised to 0.
                        int centerX = event[3] + GameManager.screenWidth / 2;
                        int centerY = event[4] + GameManager.screenHeight / 2;
                        int scrollX = centerX > GameScreen.currentLevel.pixelWidth?GameScreen.currentLevel.pixelWidth:centerX;
                        int scrollY = centerY > GameScreen.currentLevel.pixelHeight?GameScreen.currentLevel.pixelHeight:centerY;
                        scrollX -= GameManager.screenWidth;
                        scrollY -= GameManager.screenHeight;
                        if(scrollX < 0) {
                           scrollX = 0;
                        }

                        if(scrollY < 0) {
                           scrollY = 0;
                        }

                        short[] scroll;
                        // The optional event[5] becomes the 5000 step's hold count, the number of
                        // extra calls it waits after arriving. Without it, the new short[5] leaves
                        // that value 0.
                        if(event.length > 5) {
                           scroll = new short[]{(short)2, (short)5000, (short)scrollX, (short)scrollY, (short)event[5]};
                        } else {
                           scroll = new short[5];
                           scroll[0] = (short)2;
                           scroll[1] = (short)5000;
                           scroll[2] = (short)scrollX;
                           scroll[3] = (short)scrollY;
                        }

                        GameScreen.pendingEvents.insertElementAt(scroll, 0);
                     } else if(event[2] == 10) {
                        short[] scroll;
                        // Targets the current viewX/viewY with a hold of 1. The sixth value is
                        // copied but the 5000 step handler reads only up to the hold count.
                        if(event.length > 5) {
                           scroll = new short[]{(short)2, (short)5000, (short)MapView.viewX, (short)MapView.viewY, (short)1, (short)event[5]};
                        } else {
                           scroll = new short[]{(short)2, (short)5000, (short)MapView.viewX, (short)MapView.viewY, (short)1, (short)1};
                        }

                        GameScreen.pendingEvents.insertElementAt(scroll, 0);
                     } else if(event[2] == 11) {
                        // Starts special view mode 2 with three arguments, then queues step 11,
                        // which waits until the view is back in mode 0 and the current map id
                        // equals event[3].
                        GameCore.specialView.start(2, (byte)1, new short[]{event[3], event[4], event[5]});
                        short[] wait = new short[]{(short)2, (short)11, (short)event[3]};
                        GameScreen.pendingEvents.insertElementAt(wait, 0);
                     } else if(event[2] != 12 && event[2] != 13) {
                        if(event[2] == 20) {
                           // Respawns and stops every listed unit kind found; kinds with no unit
                           // are skipped. Codes 12 and 13 fall through with no effect.
                           int count = event.length - 3;

                           for(int i = 0; i < count; ++i) {
                              Unit unit = GameScreen.findByKind(event[i + 3]);
                              if(unit != null) {
                                 unit.respawn();
                                 unit.stopCurrent();
                              }
                           }
                        } else if(event[2] == 21) {
                           // Same centring and clamping as code 9, but on the NPC found by index
                           // and always with no hold, because the queued array is only 4 long.
                           Unit npc = GameScreen.findByIndex(event[3]);
                           if(npc == null) {
                              System.out.println("没有找到指定ID的NPC");
                           } else {
                              int npcX = npc.getPosX() + GameManager.screenWidth / 2;
                              int npcY = npc.getPosY() + GameManager.screenHeight / 2;
                              int scrollX = npcX > GameScreen.currentLevel.pixelWidth?GameScreen.currentLevel.pixelWidth:npcX;
                              int scrollY = npcY > GameScreen.currentLevel.pixelHeight?GameScreen.currentLevel.pixelHeight:npcY;
                              scrollX -= GameManager.screenWidth;
                              scrollY -= GameManager.screenHeight;
                              if(scrollX < 0) {
                                 scrollX = 0;
                              }

                              if(scrollY < 0) {
                                 scrollY = 0;
                              }

                              short[] scroll = new short[]{(short)2, (short)5000, (short)scrollX, (short)scrollY};
                              GameScreen.pendingEvents.insertElementAt(scroll, 0);
                           }
                        } else if(event[2] != 23 && event[2] != 24 && event[2] != 25) {
                           if(event[2] == 27) {
                              // event[3] is passed to hit for every unit index listed from
                              // event[4] on; missing units are skipped.
                              int count = event.length - 4;

                              for(int i = 0; i < count; ++i) {
                                 Unit unit = GameScreen.findByIndex(event[i + 4]);
                                 if(unit != null) {
                                    unit.hit(event[3], (ActionCallback)null);
                                 }
                              }
                           } else if(event[2] == 28) {
                              // Codes 28 and 29 clear or set flagA on each listed unit kind. Codes
                              // 23, 24, 25, 34 and 51 fall through with no effect.
                              int count = event.length - 3;

                              for(int i = 0; i < count; ++i) {
                                 Unit unit = GameScreen.findByKind(event[i + 3]);
                                 if(unit != null) {
                                    ByteUtil.setFlag(unit.flags, Unit.flagA, false);
                                 }
                              }
                           } else if(event[2] == 29) {
                              int count = event.length - 3;

                              for(int i = 0; i < count; ++i) {
                                 Unit unit = GameScreen.findByKind(event[i + 3]);
                                 if(unit != null) {
                                    ByteUtil.setFlag(unit.flags, Unit.flagA, true);
                                 }
                              }
                           } else if(event[2] != 34 && event[2] != 51) {
                              if(event[2] == 59) {
                                 // Adds sprites in (spriteId, x, y) triples to the level's top
                                 // effects layer. The coordinates follow createPositionedSprite's
                                 // rules, so -1000 centres and values below -2000 count from the
                                 // right edge.
                                 int count = (event.length - 3) / 3;

                                 for(int i = 0; i < count; ++i) {
                                    GameScreen.currentLevel.topEffects.addElement(createPositionedSprite(event[i * 3 + 3], event[i * 3 + 4], event[i * 3 + 5], GameManager.getInstance().currentScreen, false));
                                 }
                              } else if(event[2] == 81) {
                                 // Removes every sprite whose stored id matches, from both the top
                                 // and bottom layers. The --j after each removal re-checks the
                                 // element that shifted into the freed index.
                                 int count = event.length - 3;

                                 for(int i = 0; i < count; ++i) {
                                    short spriteId = event[i + 3];

                                    for(int j = 0; j < GameScreen.currentLevel.topEffects.size(); ++j) {
                                       Actor sprite = (Actor)GameScreen.currentLevel.topEffects.elementAt(j);
                                       if(ByteUtil.getShort(sprite.statShorts, 5) == spriteId) {
                                          GameScreen.currentLevel.topEffects.removeElementAt(j);
                                          --j;
                                       }
                                    }

                                    for(int j = 0; j < GameScreen.currentLevel.bottomEffects.size(); ++j) {
                                       Actor sprite = (Actor)GameScreen.currentLevel.bottomEffects.elementAt(j);
                                       if(ByteUtil.getShort(sprite.statShorts, 5) == spriteId) {
                                          GameScreen.currentLevel.bottomEffects.removeElementAt(j);
                                          --j;
                                       }
                                    }
                                 }
                              } else if(event[2] == 54) {
                                 // Codes 54 and 82 apply their single argument directly: a level
                                 // view reset from two values, or a new GameManager.frameRate that
                                 // also changes the delay conversion used by code 83.
                                 GameScreen.currentLevel.resetView(event[3], event[4]);
                              } else if(event[2] == 82) {
                                 GameManager.frameRate = event[3];
                              } else if(event[2] == 63) {
                                 // Like code 81 but searches GameScreen.effectList, removing every
                                 // sprite whose slot 5 id matches.
                                 int count = event.length - 3;

                                 for(int i = 0; i < count; ++i) {
                                    short spriteId = event[i + 3];

                                    for(int j = 0; j < GameScreen.effectList.size(); ++j) {
                                       Actor sprite = (Actor)GameScreen.effectList.elementAt(j);
                                       if(ByteUtil.getShort(sprite.statShorts, 5) == spriteId) {
                                          GameScreen.effectList.removeElementAt(j);
                                          --j;
                                       }
                                    }
                                 }
                              } else {
                                 if(event[2] == 83) {
                                    // delayed event: the delay is converted from milliseconds to frames
                                    short[] delayed = new short[event.length + 2 - 3];
                                    // delayed is {2, 35, event[3], event[4], ...}: one value
                                    // shorter than event. Its third value is the delay, and any
                                    // values after it form a later dispatch event.
                                    delayed[0] = 2;
                                    delayed[1] = 35;
                                    int index = 3;

                                    while(true) {
                                       if(index >= event.length) {
                                          // The conversion is done in int before the cast back to
                                          // short. Example: a delay of 2 with frameRate 100 gives
                                          // 2 * 1000 / 100 = 20 calls.
                                          delayed[2] = (short)(delayed[2] * 1000 / GameManager.frameRate);
                                          GameScreen.pendingEvents.insertElementAt(delayed, 0);
                                          return;
                                       }

                                       delayed[index - 1] = event[index];
                                       ++index;
                                    }
                                 }

                                 if(event[2] == 84) {
                                    // Adds effects exactly like code 8 but with last argument 1.
                                    // Code 85 plays a sound and code 86 falls through with no
                                    // effect.
                                    int count = (event.length - 3) / 3;

                                    for(int i = 0; i < count; ++i) {
                                       int effectId = ByteUtil.toInt(event[i * 3 + 3]);
                                       short effectX = event[i * 3 + 4];
                                       short effectY = event[i * 3 + 5];
                                       GameScreen.spawnEffect(effectId, effectX, effectY, (short)1);
                                    }
                                 } else if(event[2] == 85) {
                                    GameBase.playSound(event[3]);
                                 } else if(event[2] != 86) {
                                    if(event[2] == -128) {
                                       // Code -128 starts the task stored in pendingSceneId, if
                                       // one is set.
                                       if(pendingSceneId > 0) {
                                          tryStartTask(pendingSceneId);
                                       }
                                    } else if(event[2] == 87) {
                                       int count = (event.length - 3) / 3;

                                       for(int i = 0; i < count; ++i) {
                                          GameScreen.currentLevel.bottomEffects.addElement(createPositionedSprite(event[i * 3 + 3], event[i * 3 + 4], event[i * 3 + 5], GameManager.getInstance().currentScreen, true));
                                       }
                                    } else if(event[2] == 73) {
                                       // Removes each listed unit kind from the level's objects. A
                                       // kind with no unit passes null to removeElement, which
                                       // removes nothing.
                                       int count = event.length - 3;

                                       for(int i = 0; i < count; ++i) {
                                          Unit unit = GameScreen.findByKind(event[i + 3]);
                                          GameScreen.currentLevel.objects.removeElement(unit);
                                       }
                                    } else if(event[2] == 19) {
                                       int count = (event.length - 3) / 3;

                                       for(int i = 0; i < count; ++i) {
                                          // Summons one unit per (id, x, y) triple, with null and
                                          // -1 as the first and third arguments.
                                          BattleLogic.summonUnit(null, event[i * 3 + 3], -1, event[i * 3 + 4], event[i * 3 + 5]);
                                       }
                                    } else if(event[2] == 39) {
                                       // Focuses the level on the unit of kind event[3], passing
                                       // null on if none is found.
                                       Unit unit = GameScreen.findByKind(event[3]);
                                       GameScreen.currentLevel.setFocus(unit);
                                    } else if(event[2] != 88 && GameScreen.gameLogic != null) {
                                       // Codes without a case here, other than 88, go to
                                       // gameLogic.onData; with no gameLogic set they are dropped.
                                       GameScreen.gameLogic.onData(event);
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      } else if(event[1] == 6) {
         // Drops one value and relabels the event as a step. Example: {1, 6, 29, 30} becomes {2,
         // 29, 30}, a countdown of 30 calls, placed at the head so it blocks the queue until it
         // finishes.
         short[] step = new short[event.length - 1];
         step[0] = 2;
         System.arraycopy(event, 2, step, 1, step.length - 1);
         GameScreen.pendingEvents.insertElementAt(step, 0);
      }

   }

   /**
    * Queues a stored plot if it is neither queued nor released and its start condition holds, and
    * returns whether it was queued. The plot's events are appended behind everything already
    * pending, not placed at the head.
    */
   public static boolean tryStartTask(int taskId) {
      boolean result = false;
      Vector plot;
      if(stage) {
         plot = (Vector)GameDataLoader.plotData.elementAt(taskId - 1);
      } else {
         plot = (Vector)GameDataLoader.plotData.elementAt(taskId);
      }

      if(plot != null) {
         // plotTaskIds[0] holds tasks whose plots are queued and plotTaskIds[1] holds released
         // tasks. A task found in either list is not started again.
         for(int i = 0; i < GameDataLoader.plotTaskIds[0].length; ++i) {
            if(taskId == GameDataLoader.plotTaskIds[0][i]) {
               return result;
            }
         }

         for(int i = 0; i < GameDataLoader.plotTaskIds[1].length; ++i) {
            if(taskId == GameDataLoader.plotTaskIds[1][i]) {
               return result;
            }
         }

         boolean prerequisiteDone = false;
         boolean ready = false;
         boolean unconditional = false;
         // header[1] is the start condition: an id of zero or more names a prerequisite task, -1
         // means start unconditionally, and any other negative value never lets the plot start
         // here.
         short[] header = (short[])plot.elementAt(0);
         if(header[1] >= 0) {
            // header[1] names the task that has to be finished first
            for(int i = 0; i < GameDataLoader.plotTaskIds[1].length; ++i) {
               if(header[1] == GameDataLoader.plotTaskIds[1][i]) {
                  prerequisiteDone = true;
                  ready = true;
                  break;
               }
            }

            // Covers the case where the prerequisite's events have all run and only its release
            // marker is left in the queue. The marker is handled here and now, so this plot can
            // start without waiting one more call.
            if(GameScreen.pendingEvents != null && GameScreen.pendingEvents.size() == 1 && !prerequisiteDone && GameScreen.pendingEvents.elementAt(0) instanceof short[]) {
               short[] pending = (short[])GameScreen.pendingEvents.elementAt(0);
               if(pending[0] == 3 && pending[1] == header[1]) {
                  releaseTask(pending[1]);
                  GameScreen.pendingEvents.removeElementAt(0);
                  ready = true;
               }
            }
         } else if(header[1] == -1) {
            unconditional = true;
         }

         if(!unconditional && !ready) {
            return result;
         } else {
            if(GameScreen.pendingEvents == null) {
               GameScreen.pendingEvents = new Vector();
            }

            // Element 0 is the header and is skipped; the other elements are added as-is, short[]
            // events and EventPackets alike.
            for(int i = 1; i < plot.size(); ++i) {
               GameScreen.pendingEvents.addElement(plot.elementAt(i));
            }

            // The closing {3, taskId} marker makes processEventQueue call releaseTask after this
            // plot's last event. The id goes into plotTaskIds[0] so repeated calls cannot queue
            // the plot twice.
            GameScreen.pendingEvents.addElement(new short[]{(short)3, (short)taskId});
            GameDataLoader.plotTaskIds[0] = ByteUtil.append(GameDataLoader.plotTaskIds[0], (short)taskId);
            return true;
         }
      } else {
         return result;
      }
   }

   /**
    * Advances the step event at the head by one call. Returning early keeps it at the head for the
    * next call; reaching the end removes it. Steps that shrink as their parts finish store the new
    * array back at index 0 and remove it once only the two-value header is left.
    */
   private static void stepEvent(short[] event) {
      // Step 11 stays until special view mode is 0 and the current map matches event[2]. Step 12
      // stays until specialView.finished is true.
      if(event[1] == 11) {
         if(GameCore.specialView.getMode() != 0 || GameScreen.currentLevel.currentMapId != event[2]) {
            return;
         }
      } else if(event[1] != 12) {
         // Codes 13, 14 and 15 always return here and are never removed by this method.
         if(event[1] != 13 && event[1] != 14 && event[1] != 15) {
            if(event[1] == 5000) {
               // scroll the camera towards the target position
               int cameraX = MapView.getCameraX();
               int cameraY = MapView.getCameraY();
               // Each axis moves 20 pixels per call until it is within 20 of the target, then
               // jumps the rest. Example: camera x 100 and target 145 give 120, then 140, then a
               // jump of the remaining difference.
               if(Math.abs(cameraX - event[2]) >= 20) {
                  if(cameraX - event[2] > 0) {
                     MapView.moveScroll(-20, 0, true);
                  } else {
                     MapView.moveScroll(20, 0, true);
                  }
               } else {
                  MapView.moveScroll(event[2] - MapView.viewX, -10000, false);
               }

               if(Math.abs(cameraY - event[3]) >= 20) {
                  if(cameraY - event[3] > 0) {
                     MapView.moveScroll(0, -20, true);
                  } else {
                     MapView.moveScroll(0, 20, true);
                  }
               } else {
                  MapView.moveScroll(-10000, event[3] - MapView.viewY, false);
               }

               // The arrival test uses camera values read before this call's move, so removal
               // happens on the call after the last jump. A positive hold count in event[4] then
               // delays removal by that many more calls.
               if(cameraX == event[2] && cameraY == event[3]) {
                  if(event.length > 4 && event[4] > 0) {
                     --event[4];
                     return;
                  }
               } else {
                  return;
               }
            } else if(event[1] == 4000) {
               // segments of [length, unit kind, action, remaining frames, ...]
               int next;
               // The loop moves to the next segment through next. After a segment shrinks, next is
               // reduced by the removed count, so the for update lands on the value that now
               // follows. Example: {2, 4000, 5, 7, 12, 1, 13, 2} runs action 12 for one call on
               // unit kind 7, becomes {2, 4000, 3, 7, 13, 2}, then runs action 13 for two calls.
               for(int pos = 2; pos < event.length; pos = next + 1) {
                  short length = event[pos];
                  next = pos + 1 + length;
                  // The unit is looked up on every call, so a unit that disappears mid-script has
                  // its whole segment (length + 1 values) dropped.
                  Unit unit = GameScreen.findByKind(event[pos + 1]);
                  if(unit != null) {
                     // The action is tried and the frame count is decremented in place on every
                     // call, with FLAG_DISABLED set again each time while the segment runs.
                     unit.tryStep(event[pos + 2]);
                     ByteUtil.setFlag(unit.flags, Unit.FLAG_DISABLED, true);
                     --event[pos + 3];
                     if(event[pos + 3] <= 0) {
                        // Length 3 means this is the segment's last action pair, so the whole
                        // 4-value segment goes and FLAG_DISABLED is cleared; actions 12 to 17 are
                        // also stopped. Otherwise only the finished pair goes and the length drops by
                        // 2, so the next action starts on the next call.
                        if(length == 3) {
                           if(event[pos + 2] >= 12 && event[pos + 2] < 18) {
                              unit.stopCurrent();
                           }

                           event = ByteUtil.removeRange(event, pos, 4);
                           next -= 4;
                           ByteUtil.setFlag(unit.flags, Unit.FLAG_DISABLED, false);
                        } else {
                           event = ByteUtil.removeRange(event, pos + 2, 2);
                           event[pos] -= 2;
                           next -= 2;
                        }
                     }
                  } else {
                     event = ByteUtil.removeRange(event, pos, length + 1);
                     next -= length + 1;
                  }

                  --next;
               }

               // A length of 2 means only {2, 4000} is left, so every segment has finished.
               if(event.length == 2) {
                  GameScreen.pendingEvents.removeElementAt(0);
                  return;
               }

               GameScreen.pendingEvents.setElementAt(event, 0);
               return;
            } else if(event[1] == 4501) {
               // Pairs of (unit tag, target tag). A pair stays only while both units exist and
               // canReachTarget returns false; otherwise it is dropped. pos -= 2 re-checks the
               // pair that shifted into its place.
               for(int pos = 2; pos < event.length; pos += 2) {
                  Unit unit = GameScreen.findByTag(event[pos]);
                  if(unit != null) {
                     Unit target = GameScreen.findByTag(event[pos + 1]);
                     if(target == null) {
                        event = ByteUtil.removeRange(event, pos, 2);
                        pos -= 2;
                        continue;
                     }

                     if(!BattleLogic.canReachTarget(unit, target, (short)0)) {
                        continue;
                     }
                  }

                  event = ByteUtil.removeRange(event, pos, 2);
                  pos -= 2;
               }

               if(event.length == 2) {
                  GameScreen.pendingEvents.removeElementAt(0);
                  return;
               }

               GameScreen.pendingEvents.setElementAt(event, 0);
               return;
            } else if(event[1] == 4502) {
               // Groups of four: unit kind, target kind and an x/y offset added to the target's
               // centre. A group stays while both units exist and stepAi has not yet reported
               // arrival; otherwise it is dropped.
               for(int pos = 2; pos < event.length - 2; pos += 4) {
                  System.out.println("i = " + pos);
                  Unit unit = GameScreen.findByKind(event[pos]);
                  if(unit != null) {
                     Unit target = GameScreen.findByKind(event[pos + 1]);
                     if(target == null) {
                        event = ByteUtil.removeRange(event, pos, 4);
                        pos -= 4;
                        continue;
                     }

                     if(!BattleLogic.stepAi(unit, target.getCenterX() + event[pos + 2], target.getCenterY() + event[pos + 3])) {
                        continue;
                     }
                  }

                  event = ByteUtil.removeRange(event, pos, 4);
                  pos -= 4;
               }

               if(event.length == 2) {
                  GameScreen.pendingEvents.removeElementAt(0);
                  return;
               }

               GameScreen.pendingEvents.setElementAt(event, 0);
               return;
            } else if(event[1] == 4500) {
               // 4500 holds [kind, x, y] triples. FLAG_DISABLED stays set on a unit while it walks and
               // is cleared when stepAi reports arrival. Triples whose unit is missing are dropped.
               for(int pos = 2; pos < event.length; pos += 3) {
                  Unit unit = GameScreen.findByKind(event[pos]);
                  if(unit != null) {
                     ByteUtil.setFlag(unit.flags, Unit.FLAG_DISABLED, true);
                     if(BattleLogic.stepAi(unit, event[pos + 1], event[pos + 2])) {
                        event = ByteUtil.removeRange(event, pos, 3);
                        ByteUtil.setFlag(unit.flags, Unit.FLAG_DISABLED, false);
                        pos -= 3;
                     }
                  } else {
                     event = ByteUtil.removeRange(event, pos, 3);
                     pos -= 3;
                  }
               }

               if(event.length == 2) {
                  GameScreen.pendingEvents.removeElementAt(0);
                  return;
               }

               GameScreen.pendingEvents.setElementAt(event, 0);
               return;
            } else if(event[1] == 29) {
               // Step 29 waits event[2] calls, counting down in place, and is removed on the call
               // that finds it at zero.
               if(event[2] > 0) {
                  --event[2];
                  return;
               }
            } else {
               // Any step code without a case here returns and stays at the head.
               if(event[1] != 35) {
                  return;
               }

               // Step 35, queued by dispatch code 83, counts down like step 29. When it reaches
               // zero with values left over, those values become a {1, 5, ...} dispatch event. The
               // step itself is removed on the following call, when event[2] is no longer
               // positive.
               if(event[2] > 0) {
                  --event[2];
                  // when the delay runs out the remaining values are queued as a dispatch event
                  if(event[2] == 0 && event.length > 3) {
                     short[] dispatch = new short[event.length];
                     dispatch[0] = 1;
                     dispatch[1] = 5;
                     int index = 3;

                     while(index < event.length) {
                        dispatch[index - 1] = event[index];
                        ++index;
                     }

                     // The dispatch is appended at the tail, so it runs only after every event
                     // already in the queue.
                     GameScreen.pendingEvents.addElement(dispatch);
                     return;
                  }

                  return;
               }
            }
         } else {
            return;
         }
      } else if(!GameCore.specialView.finished) {
         return;
      }

      // Reached by steps 11 and 12 once their condition holds, step 5000 after arrival and hold,
      // and steps 29 and 35 once their count is zero.
      GameScreen.pendingEvents.removeElementAt(0);
   }
}
