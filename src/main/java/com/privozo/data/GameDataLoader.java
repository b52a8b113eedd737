/*
 * Loads packed game resource files into static caches and builds unit and skill state from them.
 * Numbered slots in dataTables hold parsed tables, images holds bitmaps in index ranges per folder
 * (ui below 600, man below 2000, map below 4000, menu above), and animations holds parsed
 * animation or terrain objects; the getters read these slots and mostly return null when a slot is
 * empty or of the wrong type. loadUiData loads the config and UI tables and table 0, then calls
 * loadCoreData unless GameCore.loaded is set; loadCoreData loads the step, skill, monster, string
 * and copy tables and, on its first successful copy-table load, the image and animation packs.
 * Unit setup runs prepareState through applyUpgrade, applyBonuses, addSkills and finishState, with
 * copy tables 0 to 2 mapping table columns onto a unit's flag, attribute and stat buffers.
 */
package com.privozo.data;

import com.privozo.data.com.ResourceLoader;
import com.privozo.engine.Actor;
import com.privozo.engine.anim.AnimData;
import com.privozo.engine.anim.AnimReader;
import com.privozo.game.GameManager;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import com.privozo.util.ResourceManager;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

public final class GameDataLoader {
    public static Actor[] entities;
    /**
     * Parsed from chunk 0 of /cf.fat by loadUiData; configSecondary takes chunk 1, or shares this
     * same array when the file has only one chunk.
     */
    public static UnitData[] configPrimary = null;
    public static UnitData[] configSecondary = null;
    /**
     * Reassigned on every getString call, so it points at whichever string table that call used
     * last.
     */
    public static String[] strings = null;

    /**
     * One slot per image index across all four folders: 0-599 ui, 600-1999 man, 2000-3999 map,
     * 4000-4999 menu. An index of 5000 or more is never cached and the loaders return null for it.
     */
    public static Bitmap[] images = new Bitmap[5000];
    public static Bitmap[] spareImages = null;
    /**
     * Table slots keyed by fixed numbers. loadTable writes one slot per file chunk, starting at
     * its start index, so a file's chunks occupy consecutive slots.
     */
    public static Object[] dataTables = new Object[200];
    // No file fills these two; empty, the getters return null for every index.
    public static Object[] shortTables = new Object[0];
    public static Object[] shortTablesAlt = new Object[0];
    /**
     * Per image index: slot 0 holds the sheet file id, slots 1-4 the four values read from a .bin2
     * record. A non-null entry makes loadImage fetch the shared compressed sheet instead of a
     * single png.
     */
    public static short[][] spriteIndex = null;

    /**
     * Loaded only while empty, so the first plot file chosen by loadCoreData stays for later
     * calls.
     */
    public static Vector plotData = new Vector();
    // Filled by ResourceManager.loadTaskTemplates from /task.fat.
    public static Vector taskTemplates = new Vector();
    public static Vector spareListK = new Vector();
    public static Vector spareListL = new Vector();

    private static short[][] shortCache = null;

    /**
     * Slot 0 maps item columns (applyItem), slot 1 step columns (applyUpgrade), slot 2 bonus
     * columns (applyBonuses). Each holds its code list in shorts.
     */
    public static UnitData[] copyTables = null;

    /**
     * Indexed like table 0's rows; each slot holds an AnimData or a TerrainData once loaded, and
     * releaseMotion clears it.
     */
    public static Object[] animations = new Object[500];

    public static Vector[] vectorGroups;

    public static Layer[] pairs = new Layer[2];
    public static Vector queue = new Vector();
    public static Vector pendingList = new Vector();
    public static short[][] plotTaskIds;
    public static boolean loaded;
    /**
     * Set by loadManPack as soon as /man.pak is read, before its entries are parsed.
     */
    public static boolean manLoaded;

    static {
        // Array.newInstance with dimensions {2, 1} builds the same shape as new short[2][1]: two
        // rows of one zeroed short each.
        int[] dimensions = {2, 1};
        plotTaskIds = (short[][]) Array.newInstance(short.class, dimensions);
        loaded = false;
        manLoaded = false;
    }

    /**
     * tableIndex must be below 200 because dataTables is indexed before any range check;
     * entryIndex is checked only against the table's length, so it must also be non-negative.
     */
    public static UnitData getTableEntry(int tableIndex, int entryIndex) {
        if (dataTables[tableIndex] instanceof UnitData[]) {
            UnitData[] table = getTable(tableIndex);
            if (table != null && entryIndex < table.length) {
                return table[entryIndex];
            }
        }

        return null;
    }

    /**
     * The growth, level and profession are read before applyUpgrade, which can overwrite flag and
     * attribute offsets from the step row, so the step row and the bonus are picked from the
     * unit's incoming values.
     */
    public static Unit prepareState(Unit unit) {
        byte growth = ByteUtil.getByte(unit.flags, Unit.GROWTH);
        short level = ByteUtil.getShort(unit.attrs, Unit.LEVEL);
        byte profession = ByteUtil.getByte(unit.flags, Unit.PROFESSION);
        unit = applyUpgrade(unit, growth, level, profession);
        // Set after the upgrade so that a step row cannot leave a stale action in place.
        ByteUtil.setShort(unit.attrs, Unit.CURRENT_ACTION, (short)-1);
        // Skills are rebuilt only when the unit has none; the primary call creates a fresh list
        // and must come first, because the secondary call only appends to it.
        if (unit.skillList == null || unit.skillList.size() <= 0) {
            addSkills(unit, profession, false, level);
            addSkills(unit, profession, true, level);
        }

        return finishState(unit);
    }

    // Copy-table codes: below 1000 address flags, below 2000 attrs, below 3000 stats.
    private static Unit applyBonuses(Unit unit, int bonusIndex) {
        if (bonusIndex != 0) {
            // Row bonusIndex of table 22; a bonus index of 0 skips the whole pass. Unlike
            // applyUpgrade, the modifier for code i is read from bonus.shorts[i], at the same
            // position as the code.
            UnitData bonus = getTable(22)[bonusIndex];
            short[] codes = copyTables[2].shorts;

            for(int i = 0; i < codes.length; ++i) {
                // Negative codes are skipped in every range and codes of 3000 or more are ignored.
                // For example, code 1005 with bonus 30003 adds 3 to the short at attrs offset 5.
                int code = Math.abs(codes[i]);
                if (code < 1000) {
                    if (codes[i] >= 0) {
                        ByteUtil.setByte(unit.flags, code, (byte)applyModifier(ByteUtil.getByte(unit.flags, code), bonus.shorts[i]));
                    }
                } else if (code < 2000) {
                    if (codes[i] >= 0) {
                        ByteUtil.setShort(unit.attrs, code % 1000, (short)applyModifier(ByteUtil.getShort(unit.attrs, code % 1000), bonus.shorts[i]));
                    }
                } else if (code < 3000 && codes[i] >= 0) {
                    ByteUtil.setInt(unit.stats, code % 1000, applyModifier(ByteUtil.getInt(unit.stats, code % 1000), bonus.shorts[i]));
                }
            }
        }

        return unit;
    }

    private static Unit applyUpgrade(Unit unit, int growth, int level, int profession) {
        ByteUtil.getByte(unit.flags, Unit.RANK);
        // Table 100 + growth comes from the chunks of /step.fat; row level - 1 is used, so level
        // must be at least 1, and level 1 reads row 0.
        UnitData[] steps = getTable(100 + growth);
        System.out.println("阶乘 -" + growth + "  " + level + "  " + profession);
        UnitData step = steps[level - 1];
        short[] codes = copyTables[1].shorts;
        // Three separate counters walk step.bytes, step.shorts and step.ints. Each advances once
        // per code in its range even when the code is skipped, so the columns stay aligned with
        // the code list.
        int byteIndex = 0;
        int shortIndex = 0;
        int intIndex = 0;

        for(int i = 0; i < codes.length; ++i) {
            // For example, codes {3, -1005, 2010} write step.bytes[0] to flags offset 3, skip the
            // short column but move shortIndex to 1, then write step.ints[0] to stats offset 10.
            int code = Math.abs(codes[i]);
            if (code < 1000) {
                if (codes[i] >= 0) {
                    // In the byte range, a code of 0 still writes, to flags offset 0; the short
                    // and int ranges write only for codes above 0.
                    ByteUtil.setByte(unit.flags, code, step.bytes[byteIndex]);
                }

                ++byteIndex;
            } else if (code < 2000) {
                if (codes[i] > 0) {
                    ByteUtil.setShort(unit.attrs, code % 1000, step.shorts[shortIndex]);
                }

                ++shortIndex;
            } else if (code < 3000) {
                if (codes[i] > 0) {
                    ByteUtil.setInt(unit.stats, code % 1000, step.ints[intIndex]);
                }

                ++intIndex;
            }
        }

        // The profession value doubles as the row index into bonus table 22.
        return applyBonuses(unit, profession);
    }

    /**
     * Returns null when item is null. Otherwise item columns are copied through copyTables[0] with
     * the same counter scheme as applyUpgrade, but only for positive codes.
     */
    public static Unit applyItem(Unit unit, UnitData item) {
        int index = 0;
        if (item != null) {
            short[] codes = copyTables[0].shorts;
            int byteIndex = 0;
            int shortIndex = 0;
            int intIndex = 0;

            for(int i = 0; i < codes.length; ++i) {
                int code = Math.abs(codes[i]);
                if (code < 1000) {
                    if (codes[i] > 0) {
                        ByteUtil.setByte(unit.flags, code, item.bytes[byteIndex]);
                    }

                    ++byteIndex;
                } else if (code < 2000) {
                    if (codes[i] > 0) {
                        ByteUtil.setShort(unit.attrs, code % 1000, item.shorts[shortIndex]);
                    }

                    ++shortIndex;
                } else if (code < 3000) {
                    if (codes[i] > 0) {
                        ByteUtil.setInt(unit.stats, code % 1000, item.ints[intIndex]);
                    }

                    ++intIndex;
                }
            }

            // Table 20 must be loaded here. The item is matched by reference, not by content; if
            // it is not one of the table's rows, MONSTER_INDEX keeps its previous value.
            UnitData[] monsters = getTable(20);

            for(index = 0; index < monsters.length; ++index) {
                if (item == monsters[index]) {
                    ByteUtil.setShort(unit.attrs, Unit.MONSTER_INDEX, (short)index);
                    return unit;
                }
            }
        } else {
            unit = null;
        }

        return unit;
    }

    /**
     * Paths use the index's folder range: index 2150 gives "/map/150c.png", index 650 gives
     * "/man/50c.png".
     */
    public static Bitmap loadCompressedImage(int index, Graphics graphics) {
        Bitmap image = null;
        if (index < images.length) {
            if (images[index] == null) {
                String path;
                if (index < 600) {
                    path = "/ui/" + index + "c.png";
                } else if (index < 2000) {
                    path = "/man/" + (index - 600) + "c.png";
                } else if (index < 4000) {
                    path = "/map/" + (index - 2000) + "c.png";
                } else {
                    path = "/menu/" + (index - 4000) + "c.png";
                }

                // A failed load is only printed and leaves the slot empty, so the next call tries
                // the file again.
                try {
                    image = ResourceManager.loadResource(path, graphics);
                } catch (Exception e) {
                    System.out.println("加载资源：" + path + "出错了.");
                    image = null;
                }

                if (image != null) {
                    images[index] = image;
                    // Compressed sheets get id 100000 + index, which keeps them apart from the
                    // plain images that loadImage tags with the bare index.
                    images[index].setId(100000 + index);
                    return image;
                }

                image = null;
            } else {
                image = images[index];
            }
        }

        return image;
    }

    public static void loadCoreData() {
        // Each call to loadTable is skipped when its first slot is already set, so repeated calls
        // to loadCoreData do not re-read these files.
        loadTable(100, "/step.fat");
        // When GameCore.buyFlag is set the _eng variant of the skill file is loaded into the same
        // slots.
        if (com.privozo.game.com.GameCore.buyFlag) {
            loadTable(40, "/sk_eng.fat");
        } else {
            loadTable(40, "/sk.fat");
        }

        // Table 43 holds {skill type, first row, last row} for each run of rows in tables 40 and 41.
        Vector ranges = new Vector();
        UnitData[] skills = getTable(40);
        short currentType = -1;
        short firstRow = 0;

        int i;
        short type;
        // A new range opens each time column 2 changes. Types [5, 5, 7, 7, 7] give {5, 0, 1} and
        // {7, 2, 4}. Rows of one type must be contiguous, because a type that reappears later gets
        // a second range.
        for(i = 0; i < skills.length; ++i) {
            type = skills[i].shorts[2];
            if (currentType != type) {
                if (currentType != -1) {
                    ranges.addElement(new short[]{currentType, firstRow, (short)(i - 1)});
                }

                firstRow = (short)i;
                currentType = type;
            }
        }

        // Closes the last open run. For an empty table this adds {-1, 0, -1}.
        ranges.addElement(new short[]{currentType, firstRow, (short)(skills.length - 1)});
        skills = getTable(41);
        currentType = -1;
        firstRow = 0;

        for(i = 0; i < skills.length; ++i) {
            type = skills[i].shorts[2];
            if (currentType != type) {
                if (currentType != -1) {
                    ranges.addElement(new short[]{currentType, firstRow, (short)(i - 1)});
                }

                firstRow = (short)i;
                currentType = type;
            }
        }

        // Ranges for table 41 are appended after those of table 40 in one list; callers choose the
        // table by whether the type id is 1000 or more.
        ranges.addElement(new short[]{currentType, firstRow, (short)(skills.length - 1)});
        UnitData rangeEntry = new UnitData();
        rangeEntry.shortRows = new short[ranges.size()][];
        ranges.copyInto(rangeEntry.shortRows);
        dataTables[43] = new UnitData[]{rangeEntry};
        // Filled only once, from /ai.dat, even when loadCoreData runs again.
        if (SkillTriggers.professionSkills.size() == 0) {
            Vector records = ResourceManager.readRecordList("/ai.dat");
            if (records != null) {
                for(int r = 0; r < records.size(); ++r) {
                    SkillTriggers.professionSkills.addElement((short[][])ResourceManager.parseObjectArray((byte[])records.elementAt(r)));
                }
            }
        }

        loadTable(20, "/monster.fat");
        loadTable(30, "/coordinates.fat");
        loadTable(56, "/MapConfig.fat");
        // On tall screens the plot file follows buyFlag; otherwise /plot_key.fat is used.
        if (plotData != null && plotData.size() == 0) {
            if (GameManager.isTall) {
                if (com.privozo.game.com.GameCore.buyFlag) {
                    plotData = ResourceManager.loadFrameTable("/plot_eng.fat");
                } else {
                    plotData = ResourceManager.loadFrameTable("/plot.fat");
                }
            } else {
                plotData = ResourceManager.loadFrameTable("/plot_key.fat");
            }
        }

        ResourceManager.loadTaskTemplates("/task.fat");
        // Slot 5 holds the primary strings and slot 6 the alternate ones; when the file has only
        // one chunk, both slots refer to the same array.
        if (dataTables[5] == null) {
            Vector chunks;
            if (com.privozo.game.com.GameCore.buyFlag) {
                chunks = ResourceManager.loadChunkList("/str_eng.fat");
            } else {
                chunks = ResourceManager.loadChunkList("/str.fat");
            }

            if (chunks != null) {
                dataTables[5] = ResourceManager.parseCellArray((byte[])chunks.elementAt(0));
                if (chunks.size() > 1) {
                    dataTables[6] = ResourceManager.parseCellArray((byte[])chunks.elementAt(1));
                } else {
                    dataTables[6] = dataTables[5];
                }
            }
        }

        loadTable(7, "/add.dat");
        // Everything in this block, including the packs, runs only while copyTables is null, so
        // only a call that finds /copy.fat missing repeats it.
        if (copyTables == null) {
            Vector chunks = ResourceManager.loadChunkList("/copy.fat");
            if (chunks != null) {
                // Three slots are allocated, so /copy.fat may have at most three chunks. Only the
                // first row of each chunk is kept.
                copyTables = new UnitData[3];

                for(int c = 0; c < chunks.size(); ++c) {
                    copyTables[c] = ResourceManager.parseCellArray((byte[])chunks.elementAt(c))[0];
                }
            }

            loadTable(55, "/MapConfig.fat");
            loadTable(57, "/goods.fat");
            // The class is created by name; when createInstance returns null, stage loading is
            // skipped.
            Object manager = com.privozo.game.com.GameCore.createInstance("com.privozo.data.Manage_two");
            if (manager != null) {
                ((ResourceLoader)manager).loadStages();
            }

            // loadManPack reads table 0 rows, which loadUiData loads from /ani.fat before it calls
            // loadCoreData.
            loadManPack();
            loadMapPack();
            loadUiPack();
        }

    }

    /**
     * Only the first slot is checked, so a partly filled run is not repaired. startIndex plus the
     * chunk count must stay within the 200 slots.
     */
    private static void loadTable(int startIndex, String path) {
        if (dataTables[startIndex] == null) {
            Vector chunks = ResourceManager.loadChunkList(path);
            if (chunks != null) {
                for(int i = 0; i < chunks.size(); ++i) {
                    dataTables[i + startIndex] = ResourceManager.parseCellArray((byte[])chunks.elementAt(i));
                }
            }
        }

    }

    public static void addSkills(Unit unit, int profession, boolean secondary, int level) {
        // Element 0 of the stat row is not a skill type, since the loop below starts at index 1,
        // and -1 marks an unused entry.
        short[] skillTypes = getStatRow(profession, secondary);
        if (!secondary) {
            unit.skillList = new Vector();
        } else if (unit.skillList == null) {
            unit.skillList = new Vector();
        }

        short[][] ranges = getFirstEntry(43).shortRows;
        UnitData[] skills;
        if (secondary) {
            skills = getTable(41);
        } else {
            skills = getTable(40);
        }

        // At most one skill is added per listed type.
        for(int t = 1; t < skillTypes.length; ++t) {
            if (skillTypes[t] != -1) {
                short firstRow = 0;
                int lastRow = 0;

                int i;
                // No break here, so the last range with a matching type wins. If no range matches,
                // firstRow and lastRow stay 0 and only row 0 is examined.
                for(i = 0; i < ranges.length; ++i) {
                    if (ranges[i][0] == skillTypes[t]) {
                        firstRow = ranges[i][1];
                        lastRow = ranges[i][2];
                    }
                }

                // Pick the highest row of this type whose required level has been reached.
                for(i = lastRow; i > firstRow - 1; --i) {
                    int requirement;
                    // The requirement column depends on the row's type: types of 999 and above
                    // read ints[0], the others ints[3]. A row qualifies only when that value is
                    // -1.
                    if (skills[i].shorts[2] >= 999) {
                        requirement = skills[i].ints[0];
                    } else {
                        requirement = skills[i].ints[3];
                    }

                    // For example, rows 10-13 of one type with minimum levels 1, 5, 10 and 20 and
                    // a unit level of 12: row 13 fails, row 12 passes and is added, and the scan
                    // stops.
                    if (level >= skills[i].shorts[4] && requirement == -1) {
                        Skill skill = createSkill(i, secondary);
                        System.out.println(new StringBuilder(String.valueOf(ByteUtil.getShort(unit.attrs, Unit.TYPE_ID))).append("  技能数据表行数 - ").append(i).append("  技能类型ID ").append(skillTypes[t]).append("  id=").append(skill.getLevel()).append("  ").append(level).append("   ").append(skills[i].shorts[4]).toString());
                        unit.skillList.addElement(skill);
                        break;
                    }
                }
            }
        }

    }

    private static void loadImageBytes(byte[] bytes, int id, int offset) {
        // The bitmap goes straight into its slot without an id, and it replaces any image already
        // stored there.
        Bitmap image = ResourceManager.createImage(bytes);
        images[offset + id] = image;
    }

    public static short[] getStatRow(int index, boolean secondary) {
        // Table 21 must be loaded; row index is the profession, shortRows[0] holds the primary
        // skill types and shortRows[1] the secondary ones.
        UnitData entry = getTable(21)[index];
        return secondary ? entry.shortRows[1] : entry.shortRows[0];
    }

    public static short[][] getShortTable(int index) {
        return index < shortTables.length && shortTables[index] instanceof short[][] ? (short[][])shortTables[index] : null;
    }

    public static Unit applyDefaults(Unit unit) {
        // Runs the same step and bonus pass as prepareState but leaves the skills, current action
        // and derived stats unchanged.
        return applyUpgrade(unit, ByteUtil.getByte(unit.flags, Unit.GROWTH), ByteUtil.getShort(unit.attrs, Unit.LEVEL), ByteUtil.getByte(unit.flags, Unit.PROFESSION));
    }

    public static Bitmap loadImage(int index, Graphics graphics) {
        Bitmap image = null;
        int offset = 0;
        // The frame index is created here only while GameCore.currentIndex is 0; loadBinFrames
        // creates it otherwise.
        if (com.privozo.game.com.GameCore.currentIndex == 0 && spriteIndex == null) {
            spriteIndex = new short[images.length][];
        }

        if (index < images.length) {
            // An index with a frame record is served from its sheet. For example, index 650 whose
            // record names file 3 loads compressed index 603, that is "/man/3c.png", and the
            // sheet, not slot 650, is cached.
            if (spriteIndex != null && spriteIndex[index] != null) {
                if (index >= 600) {
                    if (index < 2000) {
                        offset = 600;
                    } else if (index < 4000) {
                        offset = 2000;
                    } else {
                        offset = 4000;
                    }
                }

                image = loadCompressedImage(offset + spriteIndex[index][0], graphics);
            } else if (images[index] == null) {
                String path;
                if (index < 600) {
                    path = "/ui/" + index + ".png";
                } else if (index < 2000) {
                    path = "/man/" + (index - 600) + ".png";
                } else if (index < 4000) {
                    path = "/map/" + (index - 2000) + ".png";
                } else {
                    path = "/menu/" + (index - 4000) + ".png";
                }

                try {
                    image = ResourceManager.loadResource(path, graphics);
                } catch (Exception e) {
                    System.out.println("加载资源：" + path + "出错了.");
                    image = null;
                }

                // Plain images are cached under their own index with id equal to that index; a
                // failure leaves the slot empty for a later retry.
                if (image != null) {
                    images[index] = image;
                    images[index].setId(index);
                    return image;
                }

                image = null;
            } else {
                image = images[index];
            }
        }

        return image;
    }

    public static Skill createSkill(int row, boolean secondary) {
        Skill skill = new Skill();
        // stateBytes[1] records which table, 40 or 41, the row belongs to; Skill.getSkillValue is
        // told the same thing through its last argument.
        ByteUtil.setBoolean(skill.stateBytes, 1, secondary);
        if (secondary) {
            // The value from column selector 2 is packed with the row as value * 10000 + row:
            // value 3 and row 45 give 30045. This holds only while the row stays below 10000.
            ByteUtil.setInt(skill.stateInts, 2, Skill.getSkillValue((short)row, (byte)2, true) * 10000 + row);
            ByteUtil.setShort(skill.stateShorts, 1, (short)row);
            ByteUtil.setShort(skill.stateShorts, 2, (short)-1);
            ByteUtil.setInt(skill.stateInts, 3, -1);
            // The column-5 value is scaled by 1000 and divided by GameManager.frameRate with
            // integer division: 60 at 20 fps gives 3000. A frame rate of 0 would throw.
            ByteUtil.setInt(skill.stateInts, 1, Skill.getSkillValue((short)row, (byte)5, true) * 1000 / GameManager.frameRate);
            ByteUtil.setInt(skill.stateInts, 0, 0);
            ByteUtil.setBoolean(skill.stateBytes, 0, true);
        } else {
            ByteUtil.setInt(skill.stateInts, 2, Skill.getSkillValue((short)row, (byte)2, false) * 10000 + row);
            ByteUtil.setShort(skill.stateShorts, 1, (short)row);
            ByteUtil.setShort(skill.stateShorts, 2, (short)-1);
            ByteUtil.setInt(skill.stateInts, 3, -1);
            // Only primary skills overwrite the -1 just written to stateShorts[2], using column
            // selector 20.
            ByteUtil.setShort(skill.stateShorts, 2, Skill.getSkillValue((short)row, (byte)20, false));
            ByteUtil.setInt(skill.stateInts, 1, Skill.getSkillValue((short)row, (byte)5, false) * 1000 / GameManager.frameRate);
            ByteUtil.setInt(skill.stateInts, 0, 0);
            ByteUtil.setBoolean(skill.stateBytes, 0, true);
        }

        return skill;
    }

    public static void loadUiData() {
        // Loaded only while configPrimary is null; a missing file leaves both arrays null so the
        // next call tries again.
        if (configPrimary == null) {
            Vector chunks = ResourceManager.loadChunkList("/cf.fat");
            if (chunks != null) {
                configPrimary = ResourceManager.parseCellArray((byte[])chunks.elementAt(0));
                if (chunks != null && chunks.size() > 1) {
                    configSecondary = ResourceManager.parseCellArray((byte[])chunks.elementAt(1));
                } else {
                    configSecondary = configPrimary;
                }
            }
        }

        if (com.privozo.game.com.GameCore.buyFlag) {
            loadTable(10, "/ui_eng.fat");
        } else {
            loadTable(10, "/ui.fat");
        }

        // Table 0 from /ani.fat supplies the rows that getMotion and loadManPack use to choose
        // between animation and terrain data.
        loadTable(0, "/ani.fat");
        loadTable(130, "/wd.fat");
        loadTable(150, "/pad.fat");
        // GameCore.loaded is read, not set, here, so loadCoreData runs on every call until that
        // flag is set elsewhere.
        if (!com.privozo.game.com.GameCore.loaded) {
            loadCoreData();
        }

    }

    public static short[] getRow(int rowIndex, int tableIndex) {
        UnitData[] table = getTable(tableIndex);
        // Reads row rowIndex of the first entry of a table; returns null only when the table
        // itself is not loaded.
        return table != null ? table[0].shortRows[rowIndex] : null;
    }

    public static short[][] getShortTableAlt(int index) {
        return index < shortTablesAlt.length && shortTablesAlt[index] instanceof short[][] ? (short[][])shortTablesAlt[index] : null;
    }

    public static UnitData getFirstEntry(int index) {
        // Returns null when the slot is out of range or not a UnitData array; a negative index
        // throws instead.
        return index < dataTables.length && dataTables[index] instanceof UnitData[] ? ((UnitData[])dataTables[index])[0] : null;
    }

    public static Unit finishState(Unit unit) {
        // HP and MP are copied from their maxima only after these three calls, so they take
        // whatever MAX_HP and MAX_MP those calls leave.
        Skill.triggerSkills(unit);
        unit.loadStats();
        ActionCallback.update(unit);
        ByteUtil.setInt(unit.stats, Unit.HP, ByteUtil.getInt(unit.stats, Unit.MAX_HP));
        ByteUtil.setInt(unit.stats, Unit.MP, ByteUtil.getInt(unit.stats, Unit.MAX_MP));
        // A target of -1 and READY set to true finish every unit built by prepareState.
        ByteUtil.setInt(unit.stats, Unit.TARGET, -1);
        ByteUtil.setBoolean(unit.flags, Unit.READY, true);
        return unit;
    }

    private static void loadMapPack() {
        Vector pack = ResourceManager.loadRawChunks("/map.pak");
        if (pack != null) {
            System.out.println("加载map集合");
            // Chunk 0 lists the entry names, and name i belongs to chunk i + 1. Names must be
            // non-empty, since charAt(0) is read.
            String[] names = ResourceManager.readStrings((byte[])pack.elementAt(0));

            for(int i = 0; i < names.length; ++i) {
                // Only names starting with 'p' are images; "p12" is stored in images[2012].
                if (names[i].charAt(0) == 'p') {
                    int id = Integer.parseInt(names[i].substring(1));
                    loadImageBytes((byte[])pack.elementAt(i + 1), id, 2000);
                }
            }
        }

    }

    public static void loadBinFrames(int fileId, int offset) {
        DataInputStream stream = null;
        // Frame records are not read while GameCore.currentIndex is 1.
        if (com.privozo.game.com.GameCore.currentIndex != 1) {
            if (spriteIndex == null) {
                spriteIndex = new short[images.length][];
            }

            // Only offsets 600, 2000, 4000 and 0 choose a folder; any other offset leaves the
            // stream null, and nothing is read.
            if (offset == 600) {
                stream = ResourceManager.openStream("/man/" + fileId + ".bin2");
            } else if (offset == 2000) {
                stream = ResourceManager.openStream("/map/" + fileId + ".bin2");
            } else if (offset == 4000) {
                stream = ResourceManager.openStream("/menu/" + fileId + ".bin2");
            } else if (offset == 0) {
                stream = ResourceManager.openStream("/ui/" + fileId + ".bin2");
            }

            if (stream != null) {
                try {
                    // The record count comes from available(), so the whole file is expected to be
                    // readable at once; a 40-byte file yields 3 records and its last 4 bytes are
                    // left unread.
                    int available = stream.available();

                    // Each 12-byte record: image id, a skipped short, then four frame values.
                    for(int i = 0; i < available / 12; ++i) {
                        short imageId = stream.readShort();
                        // Each record replaces any earlier entry for the same image, and imageId +
                        // offset must lie below 5000.
                        spriteIndex[imageId + offset] = new short[5];
                        stream.readShort();
                        spriteIndex[imageId + offset][0] = (short)fileId;
                        spriteIndex[imageId + offset][1] = stream.readShort();
                        spriteIndex[imageId + offset][2] = stream.readShort();
                        spriteIndex[imageId + offset][3] = stream.readShort();
                        spriteIndex[imageId + offset][4] = stream.readShort();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static UnitData getMenuEntry(int index) {
        // Table 57 comes from /goods.fat; index is not range-checked, so an index past the table's
        // end throws.
        return 57 < dataTables.length && dataTables[57] instanceof UnitData[] ? ((UnitData[])dataTables[57])[index] : null;
    }

    public static Skill buildSkill(int typeId, int rank) {
        Skill skill = null;
        boolean secondary = false;
        // Takes the first range whose type matches, unlike addSkills, which takes the last one.
        short[][] ranges = getFirstEntry(43).shortRows;
        short firstRow = -1;

        int i;
        for(i = 0; i < ranges.length; ++i) {
            if (ranges[i][0] == typeId) {
                firstRow = ranges[i][1];
                break;
            }
        }

        UnitData[] skills;
        if (firstRow == -1) {
            System.out.println("没有找到 -" + typeId + "    " + rank);
            skill = null;
        } else {
            // Type ids of 1000 and above live in table 41 and make the skill secondary.
            if (typeId >= 1000) {
                skills = getTable(41);
            } else {
                skills = getTable(40);
            }

            // rank is 1-based here: with firstRow 12, rank 3 selects row 14. That row must exist
            // and still carry typeId, otherwise the result is null.
            if (firstRow + rank - 1 >= skills.length) {
                skill = null;
            } else if (ByteUtil.getShort(skills[firstRow + rank - 1].shorts, 2) != typeId) {
                skill = null;
            } else {
                if (typeId >= 1000) {
                    secondary = true;
                }

                skill = createSkill(firstRow + rank - 1, secondary);
            }
        }

        return skill;
    }

    private static void loadUiPack() {
        Vector pack = ResourceManager.loadRawChunks("/ui.pak");
        if (pack != null) {
            System.out.println("加载ui集合");
            String[] names = ResourceManager.readStrings((byte[])pack.elementAt(0));

            int i;
            int id;
            for(i = 0; i < names.length; ++i) {
                if (names[i].charAt(0) == 'p') {
                    id = Integer.parseInt(names[i].substring(1));
                    loadImageBytes((byte[])pack.elementAt(i + 1), id, 0);
                }
            }

            // The extra pack loads only when ByteUtil.hasExtraUi() is true and ByteUtil.profile is
            // neither 0 nor 11; its images go into the same ui slots and replace any loaded above.
            if (ByteUtil.hasExtraUi() && ByteUtil.profile != 0 && ByteUtil.profile != 11) {
                Vector extraPack = ResourceManager.loadRawChunks("/uio.pak");
                if (extraPack != null) {
                    String[] extraNames = ResourceManager.readStrings((byte[])extraPack.elementAt(0));

                    for(id = 0; id < extraNames.length; ++id) {
                        if (extraNames[id].charAt(0) == 'p') {
                            i = Integer.parseInt(extraNames[id].substring(1));
                            loadImageBytes((byte[])extraPack.elementAt(id + 1), i, 0);
                        }
                    }
                }
            }
        }

    }

    /**
     * Uses a 0-based rank, unlike buildSkill: rank 0 returns the first row of the type's range.
     * Table 41 is chosen for type ids above 999.
     */
    public static UnitData findEntry(int rank, int typeId) {
        short lastRow = 0;
        short firstRow = 0;
        UnitData[] skills;
        if (typeId > 999) {
            skills = getTable(41);
        } else {
            skills = getTable(40);
        }

        UnitData rangeEntry = getFirstEntry(43);
        short[][] ranges = rangeEntry.shortRows;

        int i;
        // Stops at the first matching range. With no match, only row 0 is checked, and it is
        // returned when its type equals typeId and rank is 0.
        for(i = 0; i < ranges.length; ++i) {
            if (rangeEntry.shortRows[i][0] == typeId) {
                firstRow = rangeEntry.shortRows[i][1];
                lastRow = rangeEntry.shortRows[i][2];
                break;
            }
        }

        for(i = firstRow; i <= lastRow; ++i) {
            if (skills[i].shorts[2] == typeId && rank == i - firstRow) {
                return skills[i];
            }
        }

        return null;
    }

    private static void loadManPack() {
        Vector pack = ResourceManager.loadRawChunks("/man.pak");
        if (pack != null) {
            System.out.println("加载man集合");
            String[] names = ResourceManager.readStrings((byte[])pack.elementAt(0));
            // Set before any entry is parsed, so it is true even if parsing later throws.
            manLoaded = true;

            for(int i = 0; i < names.length; ++i) {
                int id;
                if (names[i].charAt(0) == 'w') {
                    id = Integer.parseInt(names[i].substring(1));
                    byte[] bytes = (byte[])pack.elementAt(i + 1);
                    // Entries whose slot is already filled, for example by getMotion, are left as
                    // they are.
                    if (animations[id] == null) {
                        // Column 0 of table 0's row for this id picks the format: -1 means terrain
                        // data, anything else an AnimData file. Table 0 must already be loaded.
                        if (getRow(id, 0)[0] == -1) {
                            if (bytes != null) {
                                TerrainData terrain = new TerrainData();
                                // Ids of 400 and above use the full terrain format; lower ids use
                                // the compact one, the same split getMotion uses.
                                if (id >= 400) {
                                    terrain.load(bytes);
                                } else {
                                    terrain.loadCompact(bytes);
                                }

                                animations[id] = terrain;
                            }
                        } else {
                            String path = "/man/" + id + ".bin";
                            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                            // The path string is passed only to AnimReader.read; the bytes come
                            // from the pack chunk, not from that file.
                            AnimData anim = AnimReader.read(path, new DataInputStream(stream));
                            anim.id = (short)id;
                            anim.fileId = (short)id;
                            animations[id] = anim;
                        }
                    }
                } else if (names[i].charAt(0) == 'p') {
                    id = Integer.parseInt(names[i].substring(1));
                    // Character images go to slot 600 + id.
                    loadImageBytes((byte[])pack.elementAt(i + 1), id, 600);
                }
            }
        }

    }

    public static UnitData[] getTable(int index) {
        // Returns null for an index out of range or a slot that holds no UnitData array; a
        // negative index throws.
        return index < dataTables.length && dataTables[index] instanceof UnitData[] ? (UnitData[])dataTables[index] : null;
    }

    /**
     * A variant of findEntry limited to table 41: type ids below 1000 return null at once, and
     * rank is 0-based.
     */
    public static UnitData findEntryById(int typeId, int rank) {
        short lastRow = 0;
        if (typeId >= 1000 && typeId >= 1000) {
            UnitData rangeEntry = getFirstEntry(43);
            short firstRow = 0;
            short[][] ranges = rangeEntry.shortRows;
            UnitData[] skills = getTable(41);

            int i;
            for(i = 0; i < ranges.length; ++i) {
                if (rangeEntry.shortRows[i][0] == typeId) {
                    firstRow = rangeEntry.shortRows[i][1];
                    lastRow = rangeEntry.shortRows[i][2];
                    break;
                }
            }

            for(i = firstRow; i <= lastRow; ++i) {
                if (skills[i].shorts[2] == typeId && rank == i - firstRow) {
                    return skills[i];
                }
            }
        }

        return null;
    }

    public static void releaseMotion(int index) {
        if (index < animations.length) {
            // Releasing terrain data also recycles the images it names: ids of terrain below 400
            // sit at 600 + id, those of terrain from 400 up at 4000 + id.
            if (animations[index] instanceof TerrainData) {
                TerrainData terrain = (TerrainData)animations[index];
                int i;
                if (index < 400) {
                    for(i = 0; i < terrain.ids.length; ++i) {
                        if (images[terrain.ids[i] + 600] != null) {
                            images[terrain.ids[i] + 600].recycle();
                        }

                        images[terrain.ids[i] + 600] = null;
                    }

                    // The collector is requested only after freeing character images, not menu
                    // images.
                    System.gc();
                } else {
                    for(i = 0; i < terrain.ids.length; ++i) {
                        if (images[terrain.ids[i] + 4000] != null) {
                            System.out.println("删除 = " + (int) terrain.ids[i]);
                            images[terrain.ids[i] + 4000].recycle();
                        }

                        images[terrain.ids[i] + 4000] = null;
                    }
                }
            } else {
                Object[] motions = animations;
            }

            // The slot is cleared for any kind of data, so the next getMotion reloads it from
            // disk.
            animations[index] = null;
        }

    }

    // Modifier codes: 0 keeps the value, -20 clears it, -10 sets 1, above 30000 adds,
    // above 20000 replaces, above 10000 multiplies, anything else scales by tenths.
    private static int applyModifier(int value, int modifier) {
        // With value 50: 30012 gives 62, 20012 gives 12, 10003 gives (3 + 10) * 50 = 650, 15 gives
        // 15 * 50 / 10 = 75, and -5 gives -25.
        int result = value;
        if (modifier != 0) {
            if (modifier == -20) {
                result = 0;
            } else if (modifier > 30000) {
                result = modifier % 10000 + value;
            } else if (modifier > 20000) {
                result = modifier % 10000;
            } else if (modifier > 10000) {
                result = (modifier % 10000 + 10) * value;
            } else if (modifier == -10) {
                result = 1;
            } else {
                result = modifier % 10000 * value / 10;
            }
        }

        return result;
    }

    public static Object getMotion(int index) {
        Object motion = null;
        if (index < animations.length) {
            if (animations[index] == null) {
                // Table 0 must be loaded. A row whose column 0 is not -1 always loads an AnimData
                // from /man/, whatever the index.
                short[] row = getFirstEntry(0).shortRows[index];
                byte[] bytes = null;
                if (row != null && row[0] != -1) {
                    System.out.println("加载motionWelder动画文件：" + index);
                    String path = "/man/" + index + ".bin";
                    DataInputStream stream = ResourceManager.openStream(path);
                    AnimData anim = AnimReader.read(path, new DataInputStream(stream));
                    motion = anim;
                    anim.id = (short)index;
                    anim.fileId = (short)index;
                    animations[index] = motion;
                    return motion;
                }

                // Menu terrain files are read without a catch, so a failure there propagates; a
                // man file failure is printed and returns null without caching.
                if (index >= 400) {
                    bytes = ResourceManager.readBytes("/menu/" + index + ".bin");
                } else {
                    try {
                        bytes = ResourceManager.readBytes("/man/" + index + ".bin");
                    } catch (Exception e) {
                        System.out.println("加载动画文件出错：" + index);
                        bytes = null;
                    }
                }

                if (bytes != null) {
                    TerrainData terrain = new TerrainData();
                    motion = terrain;
                    if (index >= 400) {
                        terrain.load(bytes);
                    } else {
                        terrain.loadCompact(bytes);
                    }

                    animations[index] = motion;
                    return motion;
                }

                motion = null;
            } else {
                motion = animations[index];
            }
        }

        return motion;
    }

    public static String getString(int index) {
        // The primary table is reloaded on each call, so a previous fallback does not carry over.
        strings = getFirstEntry(5).strings;
        String text;
        // On screens that are not tall, table 6 replaces table 5 when it is loaded.
        if (!GameManager.isTall) {
            UnitData alternate = getFirstEntry(6);
            if (alternate != null) {
                strings = alternate.strings;
            }
        }

        // An index past the end, or an empty entry, returns a fixed marker string instead of
        // throwing; a negative index still throws.
        if (index >= strings.length) {
            text = "超出限制";
        } else if (strings[index] == null) {
            text = "没有内容";
        } else if (!GameManager.isTall) {
            // A backquote marks an entry that falls back to the primary string table.
            if (strings[index].equals("`")) {
                strings = getFirstEntry(5).strings;
            }

            text = strings[index];
        } else {
            text = strings[index];
        }

        return text;
    }

    public static short[] getUiShort(int index) {
        UnitData[] table;
        // Table 10 is the first chunk of the UI file and table 13 its fourth;
        // GameCore.cacheEnabled chooses between them.
        if (com.privozo.game.com.GameCore.cacheEnabled) {
            table = getTable(10);
        } else {
            table = getTable(13);
        }

        short[] row = null;
        if (table != null) {
            UnitData entry = table[0];
            // Returns null when the table is missing, its first entry has no rows, or the index is
            // past the end.
            if (entry.shortRows != null && index < entry.shortRows.length) {
                row = entry.shortRows[index];
            }
        }

        return row;
    }

    public static UnitData findByType(int typeId) {
        // Linear search on column 0; the first matching row wins and null means no match or no
        // table.
        UnitData[] monsters = getTable(20);
        if (monsters != null) {
            for(int i = 0; i < monsters.length; ++i) {
                if (monsters[i].shorts[0] == typeId) {
                    return monsters[i];
                }
            }

            return null;
        } else {
            return null;
        }
    }

    public static void releaseImage(int index) {
        if (images[index] != null) {
            images[index].recycle();
        }

        images[index] = null;
    }

    public static int indexOfType(int typeId) {
        UnitData[] skills;
        // Returns the first row of the type, or -1; unlike findEntry, no range table is consulted.
        // Table 41 is chosen for ids above 999.
        if (typeId > 999) {
            skills = getTable(41);
        } else {
            skills = getTable(40);
        }

        for(int i = 0; i < skills.length; ++i) {
            if (skills[i].shorts[2] == typeId) {
                return i;
            }
        }

        return -1;
    }

    public static short[][] filterRows(int key) {
        UnitData entry = null;
        // Uses table 12 when GameCore.cacheEnabled is set, otherwise 15, which are the third and
        // sixth UI chunks; the chosen table must be loaded.
        if (com.privozo.game.com.GameCore.cacheEnabled) {
            entry = getFirstEntry(12);
        } else {
            entry = getFirstEntry(15);
        }

        Vector matches = new Vector();
        short[][] rows = entry.shortRows;

        for(int i = 0; i < rows.length; ++i) {
            // The key is truncated to a short before comparing, so key 65537 matches rows whose
            // column 0 is 1.
            if (rows[i][0] == (short)key) {
                // Each match is copied, so callers may change the result without altering the
                // cached table. No match returns an empty array.
                short[] copy = new short[rows[i].length];
                System.arraycopy(rows[i], 0, copy, 0, copy.length);
                matches.addElement(copy);
            }
        }

        short[][] result = new short[matches.size()][];

        for(int i = 0; i < result.length; ++i) {
            result[i] = (short[])matches.elementAt(i);
        }

        return result;
    }
}
