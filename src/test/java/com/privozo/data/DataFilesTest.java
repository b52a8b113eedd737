/*
 * Writes small data files under target/d2-data/ in the game's binary layouts and reads them back
 * through ResourceManager, then checks that every sound id named by the code and the game's own
 * data files has an .ogg file. useGdxFiles runs first: it gives libGDX a file backend if none
 * exists, installs JFile_Gdx as ResourceManager.impl with compression on, and creates the
 * directory the writers use. The writers build nested length-prefixed blocks with two helpers,
 * section with a 4-byte length and entry with a 2-byte one. Paths handed to ResourceManager are
 * that directory with a leading slash.
 */
package com.privozo.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.privozo.util.ResourceManager;
import com.privozo.util.codec.Codec;
import com.privozo.util.com.JFile_Gdx;

/**
 * The data files as the game reads them through ResourceManager: cell tables in a compressed chunk
 * list, plot lines of script events and task templates; and a file for every sound the game plays.
 */
public class DataFilesTest {

	private static final String DIR = "target/d2-data/";
	private static com.privozo.util.com.ResourceImpl keptImpl;
	/**
	 * Restored after the class, since loadTaskTemplates replaces GameDataLoader.taskTemplates.
	 */
	private static Vector keptTemplates;

	@BeforeClass
	public static void useGdxFiles() {
		keptImpl = ResourceManager.impl;
		keptTemplates = GameDataLoader.taskTemplates;
		// The backend is only set when none exists, so one installed earlier is kept.
		if (Gdx.files == null) {
			Gdx.files = new Lwjgl3Files();
		}
		ResourceManager.impl = new JFile_Gdx();
		ResourceManager.useCompression = true;
		new File(DIR).mkdirs();
	}

	@AfterClass
	public static void dropLoaded() {
		GameDataLoader.taskTemplates = keptTemplates;
		ResourceManager.impl = keptImpl;
	}

	/**
	 * Writes raw bytes under DIR; callers compress first where the reader expects compressed data.
	 */
	private static void write(String name, byte[] bytes) throws IOException {
		FileOutputStream out = new FileOutputStream(DIR + name);
		out.write(bytes);
		out.close();
	}

	/** [i32 len][payload] */
	private static void section(DataOutputStream out, byte[] payload) throws IOException {
		out.writeInt(payload.length);
		out.write(payload);
	}

	@Test
	public void chunkListOfCellTablesReadsBack() throws IOException {
		// one record: bytes, shorts, ints, no longs, two strings, no byte rows, two short rows
		ByteArrayOutputStream rec = new ByteArrayOutputStream();
		// Record layout in order: the byte, short and int sections, a longs length of 0, strings
		// each as a 4-byte length plus UTF-8 bytes, a byte-rows length of 0, then the short rows.
		DataOutputStream r = new DataOutputStream(rec);
		section(r, new byte[] { 1, 2 });
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		// Two DataOutputStreams on the same buffer append in turn, giving -5 and then 300.
		new DataOutputStream(s).writeShort(-5);
		new DataOutputStream(s).writeShort(300);
		section(r, s.toByteArray());
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		new DataOutputStream(in).writeInt(70000);
		section(r, in.toByteArray());
		r.writeInt(0);
		ByteArrayOutputStream str = new ByteArrayOutputStream();
		DataOutputStream st = new DataOutputStream(str);
		for (String text : new String[] { "开始", "end" }) {
			byte[] b = text.getBytes(StandardCharsets.UTF_8);
			st.writeInt(b.length);
			st.write(b);
		}
		section(r, str.toByteArray());
		r.writeInt(0);
		ByteArrayOutputStream rows = new ByteArrayOutputStream();
		DataOutputStream rw = new DataOutputStream(rows);
		// Short rows are a count of 2, then each row as its byte length and its shorts: 4 bytes
		// give {0, 101} and 2 bytes give {-1}.
		rw.writeInt(2);
		rw.writeInt(4);
		rw.writeShort(0);
		rw.writeShort(101);
		rw.writeInt(2);
		rw.writeShort(-1);
		section(r, rows.toByteArray());

		ByteArrayOutputStream table = new ByteArrayOutputStream();
		DataOutputStream t = new DataOutputStream(table);
		// A table is a record count followed by each record as a section; the file is two such
		// tables, each again a section, and the whole file is compressed with Codec.
		t.writeInt(1);
		section(t, rec.toByteArray());
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(file);
		section(f, table.toByteArray());
		section(f, table.toByteArray());
		write("t.fat", Codec.compress(file.toByteArray()));

		// Two chunks come back, and chunk 1 is parsed into cells.
		Vector chunks = ResourceManager.loadChunkList("/" + DIR + "t.fat");
		assertEquals(2, chunks.size());
		UnitData[] cells = ResourceManager.parseCellArray((byte[]) chunks.elementAt(1));

		assertEquals(1, cells.length);
		assertArrayEquals(new byte[] { 1, 2 }, cells[0].bytes);
		assertArrayEquals(new short[] { -5, 300 }, cells[0].shorts);
		assertArrayEquals(new int[] { 70000 }, cells[0].ints);
		// An empty longs section reads back as null, not as an empty array.
		assertEquals(null, cells[0].longs);
		assertArrayEquals(new String[] { "开始", "end" }, cells[0].strings);
		assertArrayEquals(new short[][] { { 0, 101 }, { -1 } }, cells[0].shortRows);
	}

	/** [i16 n][n bytes] */
	private static void entry(DataOutputStream out, byte[] payload) throws IOException {
		out.writeShort(payload.length);
		out.write(payload);
	}

	/** EventPacket body: a text (type 0) */
	private static byte[] textEvent(String text) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeByte(0);
		entry(o, text.getBytes(StandardCharsets.UTF_8));
		return b.toByteArray();
	}

	/** EventPacket body: an object command (type 3) with its args and text */
	private static byte[] commandEvent(short[] args, String text) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		// Command body: type 3, the arg count and args as shorts, a string count of 1, then the
		// string as an entry.
		o.writeByte(3);
		o.writeShort(args.length);
		for (short a : args) {
			o.writeShort(a);
		}
		o.writeShort(1);
		entry(o, text.getBytes(StandardCharsets.UTF_8));
		return b.toByteArray();
	}

	@Test
	public void plotLineHoldsItsHeaderAndEvents() throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		DataOutputStream l = new DataOutputStream(line);
		entry(l, new byte[] { 0, 0, 3, -1, -1 }); // slot 3, no prerequisite
		byte[] text = textEvent("你好");
		ByteArrayOutputStream e = new ByteArrayOutputStream();
		// Each event entry starts with the byte 1 before its EventPacket body.
		e.write(1);
		e.write(text);
		entry(l, e.toByteArray());
		e.reset();
		e.write(1);
		e.write(commandEvent(new short[] { 5, 12 }, "go"));
		entry(l, e.toByteArray());
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		section(new DataOutputStream(file), line.toByteArray());
		// Written uncompressed, unlike t.fat.
		write("plot.fat", file.toByteArray());

		// The result is indexed by slot, so the line lands at index 3: its first element is the
		// header reduced to {3, -1}, followed by the events in order.
		Vector plot = ResourceManager.loadFrameTable("/" + DIR + "plot.fat");
		Vector slot = (Vector) plot.elementAt(3);

		assertArrayEquals(new short[] { 3, -1 }, (short[]) slot.elementAt(0));
		EventPacket said = (EventPacket) slot.elementAt(1);
		assertEquals(0, said.type);
		assertEquals("你好", said.text);
		EventPacket command = (EventPacket) slot.elementAt(2);
		assertEquals(3, command.type);
		assertArrayEquals(new short[] { 5, 12 }, command.args);
		assertEquals("go", command.strings[0]);
	}

	private static byte[] template(short id, String name) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		// Template layout: 13 shorts with only ID set, two strings (name and description), then
		// five event lists, each a count followed by its entries; only FINISH_EVENTS holds one
		// event.
		o.writeShort(13);
		for (int i = 0; i < 13; i++) {
			o.writeShort(i == TaskTemplate.ID ? id : -1);
		}
		o.writeShort(2);
		entry(o, name.getBytes(StandardCharsets.UTF_8));
		entry(o, "desc".getBytes(StandardCharsets.UTF_8));
		o.writeShort(5);
		for (int i = 0; i < 5; i++) {
			if (i == TaskTemplate.FINISH_EVENTS) {
				o.writeShort(1);
				entry(o, textEvent("done"));
			} else {
				o.writeShort(0);
			}
		}
		return b.toByteArray();
	}

	@Test
	public void taskTemplatesLoadInOrderWithTheirPositions() throws IOException {
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream f = new DataOutputStream(file);
		// A count of 2, then each template as a section.
		f.writeShort(2);
		section(f, template((short) 0, "找人"));
		section(f, template((short) 1, "送信"));
		write("task.fat", file.toByteArray());

		ResourceManager.loadTaskTemplates("/" + DIR + "task.fat");

		assertEquals(2, GameDataLoader.taskTemplates.size());
		TaskTemplate second = TaskTemplate.byIndex(1);
		assertSame(GameDataLoader.taskTemplates.elementAt(1), second);
		assertEquals(1, second.get(TaskTemplate.ID));
		// INDEX is the template's position in the file, here 1 like its ID; shorts that were left
		// unset read back as -1.
		assertEquals(1, second.get(TaskTemplate.INDEX));
		assertEquals(-1, second.get(TaskTemplate.TARGET_MAP));
		assertEquals("送信", second.getText(TaskTemplate.NAME));
		assertEquals(0, second.events[TaskTemplate.START_EVENTS].length);
		assertEquals("done", second.events[TaskTemplate.FINISH_EVENTS][0].text);
	}

	/** A script event's sound (code 85): [1,5,85,id], delayed [1,5,83,ms,85,id], [1,6,35,ms,85,id], [2,35,ms,85,id]. */
	private static void addEventSound(TreeSet<Integer> ids, short[] e) {
		// code is the index of the 85 marker in each accepted shape: 2 for [1,5,85,id], 4 for the
		// two delayed forms and 3 for [2,35,ms,85,id]. For example, [2,35,500,85,12] gives code 3,
		// e[3] is 85, and 12 is added. The delayed [1,5,83,...] form is tested before the plain
		// [1,5,...] one, so its 83 is never taken for the marker; null, short arrays and other
		// shapes give -1.
		int code = e == null || e.length < 4 ? -1
				: e[0] == 2 && e[1] == 35 ? 3
				: e[0] == 1 && (e[1] == 5 && e[2] == 83 || e[1] == 6 && e[2] == 35) ? 4
				: e[0] == 1 && e[1] == 5 ? 2 : -1;
		// The length check keeps e[code + 1] within the array.
		if (code > 0 && e.length > code + 1 && e[code] == 85)
			ids.add((int) e[code + 1]);
	}

	@Test
	public void everySoundTheGamePlaysHasItsFile() throws IOException {
		TreeSet<Integer> ids = new TreeSet<Integer>();
		// the literal ids of the code's sound calls
		Pattern call = Pattern.compile("(?:playSound|playOtherSound|soundManager\\.(?:play|playOther|stop))\\((\\d+)\\)");
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// Files.walk runs in try-with-resources so that its directory handles are closed; only
			// regular files are read.
			for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Matcher m = call.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
				while (m.find())
					ids.add(Integer.valueOf(m.group(1)));
			}
		}
		// projectile rows (table 23, monster.fat chunk 3): [14] is the hit sound
		for (UnitData row : ResourceManager.parseCellArray((byte[]) ResourceManager.loadChunkList("/monster.fat").elementAt(3)))
			for (short[] props : row.shortRows == null ? new short[0][] : row.shortRows)
				if (props.length > 14 && props[14] > 0)
					ids.add((int) props[14]);
		// script events of the plots and the task templates (skill effect codes 400-499 have no
		// player: BattleLogic.applyEffects is never called)
		for (String plotFile : new String[] { "/plot.fat", "/plot_key.fat" })
			for (Object line : ResourceManager.loadFrameTable(plotFile))
				for (Object entry : line == null ? new Vector() : (Vector) line)
					if (entry instanceof EventPacket)
						addEventSound(ids, ((EventPacket) entry).args);
		// Loading replaces GameDataLoader.taskTemplates; dropLoaded restores the old vector after
		// the class.
		ResourceManager.loadTaskTemplates("/task.fat");
		for (Object template : GameDataLoader.taskTemplates)
			for (EventPacket[] list : ((TaskTemplate) template).events)
				for (EventPacket e : list)
					addEventSound(ids, e.args);

		// Guards that the scans found anything at all: ids 1 and 2 must be among the collected
		// ids.
		assertTrue(ids.contains(1) && ids.contains(2));
		// Each id must exist as sound/<id>.ogg among the internal files; the message names the
		// missing file.
		for (int id : ids)
			assertTrue("sound/" + id + ".ogg", Gdx.files.internal("sound/" + id + ".ogg").exists());
	}
}
