/*
 * Tracks task records and moves them between the lists of NPC units as tasks are offered,
 * accepted, progressed and finished. Each record keeps its id in values slot 0, its template index
 * in slot 3, three target-visited flags in header bytes 0 to 2, and a list tag in header byte 3.
 * refreshTasks rebuilds the shared GameDataLoader.queue from the current object's lists, registers
 * each kind-2 map unit in npcById, and hands template tasks out to those NPCs. acceptTask,
 * visitTargetNpc, updateList and finishNpcTask then shift records among each unit's effects,
 * items, bullets and followers lists and queue template events into GameScreen.pendingEvents. Most
 * methods find NPCs through npcById, so refreshTasks must run for a level before those NPCs can be
 * reached. containsTask and removeSameTask match records by task id, while Vector.removeElement
 * and acceptTask's duplicate check match by reference.
 */
package com.privozo.data;

import com.privozo.engine.MapView;
import com.badlogic.gdx.utils.ObjectMap;
import com.privozo.game.GameScreen;
import com.privozo.util.ByteUtil;
import java.util.Vector;

public final class TaskRecord {
    /**
     * Keys are Integer teams, taken as unit id / 1000 (3005 gives 3), each mapped to the last
     * kind-2 map unit with that team seen by refreshTasks; entries are only added or overwritten
     * in this class.
     */
    public static ObjectMap npcById = new ObjectMap();
    /**
     * Filled by acceptTask with Integer keys for type-0 tasks; keyedEvents below uses String keys
     * for type-1 tasks, so lookups must use the same key form.
     */
    public static ObjectMap typedEvents = new ObjectMap();
    public static ObjectMap keyedEvents = new ObjectMap();
    /**
     * Keyed by the team as a String; refreshTasks moves an entry into that NPC's followers and
     * removes it from the map.
     */
    public static ObjectMap pendingByNpc = new ObjectMap();
    /**
     * These sizes are read when each record is constructed, so changing them affects only records
     * created later.
     */
    public static byte headerLength = 4;
    public static byte valueCount = 4;
    public static byte intCount = 0;
    /**
     * Bytes 0 to 2 are the visited flags for a type-4 task's three target NPCs, and byte 3 tags
     * which list refreshTasks found the record in.
     */
    public byte[] header = new byte[headerLength];
    /**
     * Slot 0 holds the task id (see getId) and slot 3 holds the TaskTemplate index used with
     * TaskTemplate.byIndex.
     */
    public short[] values = new short[valueCount];
    public int[] flags = new int[intCount];
    public UnitData state = new UnitData();

    /**
     * The record and its state hold the same three array objects, so a write through either one is
     * seen by the other.
     */
    public TaskRecord() {
        state.bytes = header;
        state.ints = flags;
        state.shorts = values;
    }

    /**
     * Removes only the first element whose id matches, returning 0, or prints a message and
     * returns -1 when there is none; the record itself need not be in the vector.
     */
    public static int removeSameTask(Vector vector, TaskRecord task) {
        for (int i = 0; i < vector.size(); i++) {
            TaskRecord other = (TaskRecord) vector.elementAt(i);
            if (other.getId() == task.getId()) {
                vector.removeElement(other);
                return 0;
            }
        }
        System.out.println("\u66f4\u65b0\u6570\u636e\u5931\u8d25");
        return -1;
    }

    /**
     * The new record has id and template index set and an all-zero header, so no target counts as
     * visited and its list tag is 0.
     */
    public static TaskRecord fromRecord(TaskTemplate template) {
        TaskRecord task = new TaskRecord();
        ByteUtil.setShort(task.values, 0, template.get(TaskTemplate.ID));
        ByteUtil.setShort(task.values, 3, template.get(TaskTemplate.INDEX));
        return task;
    }

    /**
     * Rebuilds the queue, registers NPCs from the current level, then gives each template's NPC a
     * fresh record in effects or bullets or moves queued records into its items or followers.
     */
    public static void refreshTasks(Unit unit) {
        int mapBlockOnceCount;
        if (GameScreen.currentObject != null) {
            // The queue is cleared only when there is a current object; otherwise it keeps its
            // earlier contents for the template pass below.
            GameDataLoader.queue.removeAllElements();
            // Byte 3 of the header records which list the task was taken from
            for (int i = 0; i < GameScreen.currentObject.effects.size(); i++) {
                TaskRecord task = (TaskRecord) GameScreen.currentObject.effects.elementAt(i);
                ByteUtil.setByte(task.header, 3, (byte) 0);
                GameDataLoader.queue.addElement(task);
            }
            for (int i2 = 0; i2 < GameScreen.currentObject.bullets.size(); i2++) {
                TaskRecord task2 = (TaskRecord) GameScreen.currentObject.bullets.elementAt(i2);
                ByteUtil.setByte(task2.header, 3, (byte) 1);
                GameDataLoader.queue.addElement(task2);
            }
            for (int i3 = 0; i3 < GameScreen.currentObject.followers.size(); i3++) {
                TaskRecord task3 = (TaskRecord) GameScreen.currentObject.followers.elementAt(i3);
                ByteUtil.setByte(task3.header, 3, (byte) 3);
                GameDataLoader.queue.addElement(task3);
            }
        }
        MapView map = GameScreen.currentLevel;
        if (map == null) {
            mapBlockOnceCount = 0;
        } else {
            mapBlockOnceCount = 0;
            for (int i4 = 0; i4 < map.objects.size(); i4++) {
                Unit mapUnit = (Unit) map.objects.elementAt(i4);
                if (mapUnit.getKind() == 2) {
                    // Units are grouped by id / 1000, so ids 2000 to 2999 all share team 2 and the
                    // last one seen wins in npcById.
                    int team = mapUnit.getId() / 1000;
                    npcById.put(new Integer(team), mapUnit);
                    TaskRecord followTask = (TaskRecord) pendingByNpc.get(String.valueOf(team));
                    // A pending task is attached only if the NPC's followers lack a record with
                    // the same id, and the pending entry is dropped only once it is attached.
                    if (followTask != null && !containsTask(mapUnit.followers, followTask)) {
                        pendingByNpc.remove(String.valueOf(team));
                        mapUnit.followers.addElement(followTask);
                    }
                    mapBlockOnceCount = 1;
                }
            }
        }
        // Templates are handed out only when the level contains at least one kind-2 unit.
        if (mapBlockOnceCount != 0) {
            for (int i5 = 0; i5 < GameDataLoader.taskTemplates.size(); i5++) {
                TaskTemplate template = (TaskTemplate) GameDataLoader.taskTemplates.elementAt(i5);
                short taskId = template.get(TaskTemplate.ID);
                short prerequisiteId = template.get(TaskTemplate.PREREQUISITE);
                short npcId = template.get(TaskTemplate.GIVER_NPC);
                Unit npc = (Unit) npcById.get(new Integer(npcId));
                // task4 is used only for id comparisons; the records actually added are new ones
                // built from the template.
                TaskRecord task4 = fromRecord(template);
                if (npc != null) {
                    // A template with no prerequisite goes to the giver's effects unless the queue
                    // already holds a record with its id.
                    if (prerequisiteId <= 0) {
                        int j = 0;
                        boolean matchesQueued = false;
                        while (true) {
                            if (j >= GameDataLoader.queue.size()) {
                                break;
                            } else if (taskId == ((TaskRecord) GameDataLoader.queue.elementAt(j)).getId()) {
                                matchesQueued = true;
                                break;
                            } else {
                                j++;
                            }
                        }
                        if (!matchesQueued) {
                            npc.effects.addElement(fromRecord(template));
                        }
                    } else {
                        // With a prerequisite, the queue is scanned: a matching id tagged 3 may
                        // set prerequisiteSeen, while other records tagged 0 go into items lists
                        // and those tagged 1 into this NPC's followers.
                        boolean prerequisiteSeen = false;
                        for (int k = 0; k < GameDataLoader.queue.size(); k++) {
                            TaskRecord other = (TaskRecord) GameDataLoader.queue.elementAt(k);
                            byte state = ByteUtil.getByte(other.header, 3);
                            TaskTemplate otherTemplate = TaskTemplate.byIndex(ByteUtil.getShort(other.values, 3));
                            if (other.getId() == task4.getId()) {
                                switch (state) {
                                    case 3:
                                        // prerequisiteSeen needs the queued record's id to equal
                                        // both this template's id and its prerequisite, and the
                                        // passed unit's followers must lack that id.
                                        if (prerequisiteId == other.getId() && !containsTask(unit.followers, task4)) {
                                            prerequisiteSeen = true;
                                        }
                                        break;
                                }
                            } else {
                                switch (state) {
                                    case 0:
                                        // For a type-4 record, each target NPC whose visited flag
                                        // is still 0 gets the record in its items; any other type
                                        // goes into the current template's NPC's items.
                                        if (ByteUtil.getShort(otherTemplate.data, (int) TaskTemplate.TYPE) == 4) {
                                            if (ByteUtil.getByte(other.header, 0) == 0) {
                                                short npcFIndex = ByteUtil.getShort(otherTemplate.data, (int) TaskTemplate.TARGET_NPC_1);
                                                Unit npcF = (Unit) npcById.get(new Integer(npcFIndex));
                                                if (npcF != null && !containsTask(npcF.items, other)) {
                                                    npcF.items.addElement(other);
                                                    System.out.println("\u66f4\u65b0\u4efb\u52a1");
                                                }
                                            }
                                            if (ByteUtil.getByte(other.header, 1) == 0) {
                                                short npcGIndex = ByteUtil.getShort(otherTemplate.data, (int) TaskTemplate.TARGET_NPC_2);
                                                Unit npcG = (Unit) npcById.get(new Integer(npcGIndex));
                                                if (npcG != null && !containsTask(npcG.items, other)) {
                                                    npcG.items.addElement(other);
                                                }
                                            }
                                            if (ByteUtil.getByte(other.header, 2) == 0) {
                                                short npcHIndex = ByteUtil.getShort(otherTemplate.data, (int) TaskTemplate.TARGET_NPC_3);
                                                Unit npcH = (Unit) npcById.get(new Integer(npcHIndex));
                                                if (npcH != null && !containsTask(npcH.items, other)) {
                                                    npcH.items.addElement(other);
                                                }
                                            }
                                        } else if (!containsTask(npc.items, other)) {
                                            npc.items.addElement(other);
                                            System.out.println("\u66f4\u65b0NPC \u7684unfinsh\u8868");
                                        }
                                        break;
                                    case 1:
                                        String prerequisiteName = ByteUtil.getString(TaskTemplate.byIndex(ByteUtil.getShort(other.values, 3)).texts, TaskTemplate.NAME);
                                        // The record is also removed by id from that NPC's items,
                                        // so it ends up in only one of those two lists.
                                        if (!containsTask(npc.followers, other)) {
                                            System.out.println("name=" + prerequisiteName);
                                            npc.followers.addElement(other);
                                            removeSameTask(npc.items, other);
                                        }
                                        break;
                                }
                            }
                        }
                        // The new record goes to effects when the prerequisite was seen, otherwise
                        // to bullets, in each case only if no record with that id is already
                        // there.
                        if (prerequisiteSeen) {
                            if (!containsTask(npc.effects, task4)) {
                                npc.effects.addElement(fromRecord(template));
                            }
                        } else if (!containsTask(npc.bullets, task4)) {
                            npc.bullets.addElement(fromRecord(template));
                        }
                    }
                }
            }
        }
    }

    /**
     * For each task in unit.items that target holds in effects, marks every target slot that
     * matches unit's team as visited, queues that slot's events, and finishes the visit stage once
     * all three flags are set.
     */
    public static void visitTargetNpc(Unit unit, Unit target) {
        if (unit != null && target != null) {
            int team = unit.getId() / 1000;
            for (int i = 0; i < unit.items.size(); i++) {
                TaskRecord task = (TaskRecord) unit.items.elementAt(i);
                TaskTemplate template = TaskTemplate.byIndex(ByteUtil.getShort(task.values, 3));
                for (int j = 0; j < target.effects.size(); j++) {
                    TaskRecord activeTask = (TaskRecord) target.effects.elementAt(j);
                    if (task.getId() == activeTask.getId()) {
                        // Stepping i back keeps the outer loop from skipping the element that slid
                        // into the removed slot.
                        if (unit.items.removeElement(task)) {
                            i--;
                        }
                        if (ByteUtil.getShort(template.data, (int) TaskTemplate.TARGET_NPC_1) == team) {
                            ByteUtil.setByte(task.header, 0, (byte) 1);
                            insertPlotEvents(template, TaskTemplate.TARGET_1_EVENTS);
                        }
                        if (ByteUtil.getShort(template.data, (int) TaskTemplate.TARGET_NPC_2) == team) {
                            ByteUtil.setByte(task.header, 1, (byte) 1);
                            insertPlotEvents(template, TaskTemplate.TARGET_2_EVENTS);
                        }
                        if (ByteUtil.getShort(template.data, (int) TaskTemplate.TARGET_NPC_3) == team) {
                            ByteUtil.setByte(task.header, 2, (byte) 1);
                            insertPlotEvents(template, TaskTemplate.TARGET_3_EVENTS);
                        }
                        // acceptTask presets the flag of any unused slot (-1) to 1, so with slots
                        // (3, -1, -1) one visit by team 3 brings the sum to 3.
                        byte[] visited = {ByteUtil.getByte(task.header, 0), ByteUtil.getByte(task.header, 1),
                                ByteUtil.getByte(task.header, 2)};
                        // All three target NPCs have been visited
                        if (visited[0] + visited[1] + visited[2] == 3) {
                            // The active record moves from target's effects to its bullets, and
                            // the task goes to its giver's followers with its id removed from the
                            // giver's items.
                            target.effects.removeElement(activeTask);
                            target.bullets.addElement(activeTask);
                            short giverIndex = ByteUtil.getShort(template.data, (int) TaskTemplate.GIVER_NPC);
                            Unit giver = (Unit) npcById.get(new Integer(giverIndex));
                            if (giver != null) {
                                giver.followers.addElement(task);
                                removeSameTask(giver.items, task);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers a task on unit and its giver, files it by template type for later lookup, and adds
     * it to unit.effects and the shared queue.
     */
    public static void acceptTask(Unit unit, TaskRecord task) {
        for (int i = 0; i < unit.effects.size(); i++) {
            // Re-accepting the same instance does nothing, but a different record with the same id
            // is accepted again.
            if (unit.effects.elementAt(i) == task) {
                return;
            }
        }
        TaskTemplate template = TaskTemplate.byIndex(task.values[3]);
        short giverIndex = ByteUtil.getShort(template.data, (int) TaskTemplate.GIVER_NPC);
        Unit giver = (Unit) npcById.get(new Integer(giverIndex));
        if (giver != null) {
            // The offered copy is removed from the giver's effects by id, and the accepted record
            // is put in the giver's items.
            removeSameTask(giver.effects, task);
            giver.items.addElement(task);
        }
        switch (template.get(TaskTemplate.TYPE)) {
            case 0:
                // Type 0 is looked up by target id, and type 1 by event key.
                typedEvents.put(new Integer(ByteUtil.getShort(template.data, (int) TaskTemplate.TARGET_ID)), task);
                break;
            case 1:
                keyedEvents.put("" + ByteUtil.getShort(template.data, (int) TaskTemplate.EVENT_KEY), task);
                break;
            case 4: {
                short target1Index = ByteUtil.getShort(template.data, (int) TaskTemplate.TARGET_NPC_1);
                // A slot of -1 has no target, so its flag is set to 1 at once and visitTargetNpc
                // can reach the sum of 3 from the real targets alone.
                if (target1Index != -1) {
                    Unit target1 = (Unit) npcById.get(new Integer(target1Index));
                    if (target1 != null) {
                        target1.items.addElement(task);
                    }
                } else {
                    ByteUtil.setByte(task.header, 0, (byte) 1);
                }
                short target2Index = ByteUtil.getShort(template.data, (int) TaskTemplate.TARGET_NPC_2);
                if (target2Index != -1) {
                    Unit target2 = (Unit) npcById.get(new Integer(target2Index));
                    if (target2 != null) {
                        target2.items.addElement(task);
                    }
                } else {
                    ByteUtil.setByte(task.header, 1, (byte) 1);
                }
                short target3Index = ByteUtil.getShort(template.data, (int) TaskTemplate.TARGET_NPC_3);
                if (target3Index != -1) {
                    Unit target3 = (Unit) npcById.get(new Integer(target3Index));
                    if (target3 != null) {
                        target3.items.addElement(task);
                    }
                    break;
                }
                ByteUtil.setByte(task.header, 2, (byte) 1);
                break;
            }
            default:
                break;
        }
        // The queue gets the task too, so code reading it before the next refreshTasks sees the
        // acceptance.
        unit.effects.addElement(task);
        GameDataLoader.queue.addElement(task);
    }

    /**
     * Inserts each event at index i, so the template's events run ahead of pending ones in their
     * own order: [a, b] into [x] gives [a, b, x].
     */
    public static void insertPlotEvents(TaskTemplate template, int eventListIndex) {
        System.out.println("addEventToPlot!!!");
        EventPacket[] threadDefinition = template.events[eventListIndex];
        for (int i = 0; i < threadDefinition.length; i++) {
            GameScreen.pendingEvents.insertElementAt(threadDefinition[i], i);
        }
    }

    public static void playEvent(TaskRecord task) {
        insertPlotEvents(TaskTemplate.byIndex(task.values[3]), TaskTemplate.START_EVENTS);
    }

    /**
     * Sets taskMarker by priority: followers first, then effects, then items. Within items, any
     * type-4 task switches it to -45.
     */
    public static void updateState(Unit unit) {
        if (unit.followers.size() > 0) {
            unit.taskMarker = 44;
        } else if (unit.effects.size() > 0) {
            unit.taskMarker = 43;
        } else if (unit.items.size() > 0) {
            unit.taskMarker = 45;
            // The scan stops at the first type-4 item; if none is found the marker stays 45.
            int i = 0;
            while (true) {
                if (i < unit.items.size()) {
                    if (ByteUtil.getShort(TaskTemplate.byIndex(ByteUtil.getShort(((TaskRecord) unit.items.elementAt(i)).values, 3)).data, (int) TaskTemplate.TYPE) == 4) {
                        unit.taskMarker = -45;
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
        } else {
            unit.taskMarker = 0;
        }
    }

    /**
     * Completes at most one of unit's follower tasks against target, then queues its finish events
     * and loads its target map when one is set.
     */
    public static void finishNpcTask(Unit unit, Unit target) {
        if (unit != null && target != null) {
            for (int i = 0; i < unit.followers.size(); i++) {
                System.out.println("" + unit.followers.size());
                TaskRecord task = (TaskRecord) unit.followers.elementAt(i);
                TaskTemplate template = TaskTemplate.byIndex(ByteUtil.getShort(task.values, 3));
                // Tasks of any type other than 4 complete whichever unit calls; type 4 completes
                // only when unit's team equals the template's finish NPC.
                if (template.get(TaskTemplate.TYPE) != 4) {
                    for (int j = 0; j < GameScreen.currentObject.bullets.size(); j++) {
                        TaskRecord bulletTask = (TaskRecord) target.bullets.elementAt(j);
                        // Matching is by reference, so only the very record held in target.bullets
                        // completes the task.
                        if (task == bulletTask) {
                            ByteUtil.setByte(bulletTask.header, 3, (byte) 1);
                            unit.followers.removeElement(bulletTask);
                            TaskTemplate.byIndex(ByteUtil.getShort(bulletTask.values, 3));
                            removeSameTask(target.bullets, bulletTask);
                            // The finished record is tagged 1 and moved into target.followers, and
                            // removeFromActive then frees unit's waiting tasks that depend on it.
                            target.followers.addElement(bulletTask);
                            removeFromActive(unit, task);
                            TaskTemplate newRunTemplate = TaskTemplate.byIndex(bulletTask.values[3]);
                            insertPlotEvents(newRunTemplate, TaskTemplate.FINISH_EVENTS);
                            short targetMapId = newRunTemplate.get(TaskTemplate.TARGET_MAP);
                            if (targetMapId != -1) {
                                // Loading a level happens last, after all list changes and queued
                                // events, just before the method returns.
                                GameScreen.loadLevel(targetMapId);
                            }
                            // Returning here stops the scan, so a second finished follower needs
                            // another call.
                            return;
                        }
                    }
                } else {
                    short targetTeam = ByteUtil.getShort(template.data, (int) TaskTemplate.FINISH_NPC);
                    if (unit.getId() / 1000 == targetTeam) {
                        System.out.println("Game.control.close.size()=" + GameScreen.currentObject.bullets.size());
                        for (int j2 = 0; j2 < GameScreen.currentObject.bullets.size(); j2++) {
                            TaskRecord nearTask = (TaskRecord) target.bullets.elementAt(j2);
                            if (task == nearTask) {
                                ByteUtil.setByte(nearTask.header, 3, (byte) 1);
                                // Unlike the branch above, a type-4 record is dropped from
                                // target.bullets without being added to target.followers.
                                target.bullets.removeElement(nearTask);
                                unit.followers.removeElement(task);
                                removeFromActive(unit, task);
                                insertPlotEvents(template, TaskTemplate.FINISH_EVENTS);
                                short nearMapId = template.get(TaskTemplate.TARGET_MAP);
                                if (nearMapId != -1) {
                                    GameScreen.loadLevel(nearMapId);
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves task from unit.effects to unit.bullets, then makes sure every record in bullets with a
     * finish NPC sits in that NPC's followers.
     */
    public static void updateList(Unit unit, TaskRecord task) {
        if (unit != null) {
            unit.effects.removeElement(task);
            unit.bullets.addElement(task);
            // All bullet records are revisited, not just the new one; the id check before adding
            // keeps repeat calls from adding a second copy.
            for (int i = 0; i < unit.bullets.size(); i++) {
                TaskRecord record = (TaskRecord) unit.bullets.elementAt(i);
                TaskTemplate template = TaskTemplate.byIndex(ByteUtil.getShort(record.values, 3));
                short finishNpcIndex = ByteUtil.getShort(template.data, TaskTemplate.FINISH_NPC);
                if (finishNpcIndex != -1) {
                    Unit npc = (Unit) npcById.get(new Integer(finishNpcIndex));
                    if (npc != null) {
                        if (!containsTask(npc.followers, record)) {
                            npc.followers.addElement(record);
                        }
                        // Vector.removeElement uses equals, which TaskRecord does not override, so
                        // only this exact record is removed from items.
                        npc.items.removeElement(record);
                    } else {
                        System.out.println("no found npc");
                    }
                }
            }
        }
    }

    /**
     * Compares by id, so a different record for the same task counts as present; the loop runs to
     * the end even after a match.
     */
    private static boolean containsTask(Vector vector, TaskRecord task) {
        boolean found = false;
        for (int i = 0; i < vector.size(); i++) {
            TaskRecord other = (TaskRecord) vector.elementAt(i);
            if (other.getId() == task.getId()) {
                found = true;
            }
        }
        return found;
    }

    // Moves every waiting task whose prerequisite is the given task into the available list
    private static void removeFromActive(Unit unit, TaskRecord task) {
        if (unit.bullets.size() != 0) {
            for (int i = 0; i < unit.bullets.size(); i++) {
                TaskRecord other = (TaskRecord) unit.bullets.elementAt(i);
                TaskTemplate template = TaskTemplate.byIndex(other.values[3]);
                if (task.getId() == ByteUtil.getShort(template.data, (int) TaskTemplate.PREREQUISITE)) {
                    unit.bullets.removeElement(other);
                    unit.effects.addElement(other);
                    // Stepping i back makes the loop check the element that moved into the freed
                    // slot.
                    i--;
                }
            }
        }
    }

    /**
     * Makes the fields point to whatever arrays state holds now, undoing any split between the two
     * if state's arrays were replaced.
     */
    public final void loadState() {
        header = state.bytes;
        flags = state.ints;
        values = state.shorts;
    }

    public final short getId() {
        return ByteUtil.getShort(values, 0);
    }
}
