/*
 * Checks JFile_Gdx as ResourceManager's store. The test swaps Gdx.files for an implementation
 * whose local files live in a temporary folder, then saves, reads, compresses and looks up assets
 * by name. The previous Gdx.files and ResourceManager.impl are kept and put back after all tests
 * run.
 */
package com.privozo.util.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3FileHandle;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.files.FileHandle;
import com.privozo.game.com.GameCore;
import com.privozo.util.ResourceManager;

/**
 * The save store behind ResourceManager: records kept by name through Gdx.files.local, null when absent.
 * Gdx.files is the desktop backend's, with local files in a temporary folder.
 */
public class JFile_GdxTest {

	/**
	 * Created once for the class and removed by JUnit after the last test.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Kept so tearDown can restore the global state that later test classes rely on.
	 */
	private static Files oldFiles;
	private static ResourceImpl oldImpl;

	@BeforeClass
	public static void setUp() {
		oldFiles = Gdx.files;
		oldImpl = ResourceManager.impl;
		final Lwjgl3Files desktop = new Lwjgl3Files();
		// Local paths are resolved as absolute files under the temporary folder; every other file
		// type is passed to the desktop backend.
		Gdx.files = new Files() {
			public FileHandle getFileHandle(String path, FileType type) {
				// Routes Local handles through local() so that a generic lookup also lands in the
				// temporary folder.
				return type == FileType.Local ? local(path) : desktop.getFileHandle(path, type);
			}
			public FileHandle classpath(String path) {
				return desktop.classpath(path);
			}
			public FileHandle internal(String path) {
				return desktop.internal(path);
			}
			public FileHandle external(String path) {
				return desktop.external(path);
			}
			public FileHandle absolute(String path) {
				return desktop.absolute(path);
			}
			public FileHandle local(String path) {
				return new Lwjgl3FileHandle(new File(folder.getRoot(), path), FileType.Absolute);
			}
			public String getExternalStoragePath() {
				return desktop.getExternalStoragePath();
			}
			public boolean isExternalStorageAvailable() {
				// External storage is reported unavailable, so only local and asset paths are
				// used.
				return false;
			}
			public String getLocalStoragePath() {
				return folder.getRoot().getPath();
			}
			public boolean isLocalStorageAvailable() {
				return true;
			}
		};
		GameCore.currentIndex = 0;
		// Every ResourceManager store and read call in these tests goes to this instance.
		ResourceManager.impl = new JFile_Gdx();
	}

	@AfterClass
	public static void tearDown() {
		Gdx.files = oldFiles;
		ResourceManager.impl = oldImpl;
	}

	@Test
	public void aSavedRecordReadsBackByNameAndIsReplacedWhenSavedAgain() {
		ResourceManager.saveData("04xjh", new byte[] { 10, 3, 0, 1, 0 });
		assertArrayEquals(new byte[] { 10, 3, 0, 1, 0 }, ResourceManager.readAllBytes("04xjh"));
		// The shorter second save reads back as exactly two bytes, so a save replaces the record
		// rather than writing over its start.
		ResourceManager.saveData("04xjh", new byte[] { 1, 2 });
		assertArrayEquals(new byte[] { 1, 2 }, ResourceManager.readAllBytes("04xjh"));
	}

	@Test
	public void anAbsentRecordIsNull() {
		// A name never saved reads as null, not an empty array.
		assertNull(ResourceManager.readAllBytes("kg04x7"));
	}

	@Test
	public void aCompressedSaveComesBackWhole() {
		byte[] save = new byte[3000];
		for (int i = 0; i < save.length; i++) {
			// The bytes cycle through values (i * 7 mod 256), so the input has structure to
			// compress.
			save[i] = (byte) (i * 7);
		}
		// Only the compressed form is stored, so the read must be decompressed to match the
		// original.
		ResourceManager.saveData("kg04x11", ResourceManager.compress(save));
		assertArrayEquals(save, ResourceManager.decompress(ResourceManager.readAllBytes("kg04x11")));
	}

	@Test
	public void assetPathsLoseTheirLeadingSlashAndAMissingAssetIsNull() {
		// Asset lookups strip the leading slash before resolving the path.
		assertEquals("eng.fnt", JFile_Gdx.getFileHandle("/eng.fnt").path());
		// readBytes covers assets, unlike readAllBytes for saved records, and a missing asset
		// gives null rather than an exception.
		assertNull(ResourceManager.readBytes("/no_such_file.dat"));
	}
}
