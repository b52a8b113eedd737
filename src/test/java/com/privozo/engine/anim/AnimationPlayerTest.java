package com.privozo.engine.anim;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.privozo.data.GameDataLoader;
import com.privozo.util.ByteUtil;

/**
 * An animation file read by AnimReader drives AnimationPlayer: each update steps to the next frame
 * of the direction's sequence and moves the player by that frame's dx/dy.
 */
public class AnimationPlayerTest {

	private Object flips;

	@Before
	public void noFlipTable() {
		flips = GameDataLoader.dataTables[1];
		GameDataLoader.dataTables[1] = null;
	}

	@After
	public void restoreFlipTable() {
		GameDataLoader.dataTables[1] = flips;
	}

	private static void shorts(DataOutputStream out, int... values) throws IOException {
		for (int v : values) {
			out.writeShort(v);
		}
	}

	/** One direction over frames first..last of the given (pool, duration, dx, dy) frames. */
	private static AnimData anim(int first, int last, int... frames) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		shorts(out, 900); // variant: a row no ani table has
		out.writeByte(0); // no layer effects
		shorts(out, 1, first, last);
		shorts(out, frames.length / 4);
		shorts(out, frames);
		shorts(out, 2, 1, 0, 0, 0, 0, 1, 0, 4, 4, 0); // two pools of one part
		shorts(out, 1, 0, 0, 8, 8); // one region
		shorts(out, 20, 4); // height, offsetX
		return AnimReader.read("/man/1.bin", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	public void updateStepsThroughTheSequenceAndMoves() throws IOException {
		AnimationPlayer player = new AnimationPlayer(anim(0, 2, 0, 1, 0, 0, 1, 1, 5, 3, 0, 1, 2, 0));
		player.attach(null, (short) 0);
		player.update();

		assertEquals(1, player.frame);
		assertEquals(5, ByteUtil.getShort(player.statShorts, 3));
		assertEquals(3, ByteUtil.getShort(player.statShorts, 4));
		player.update();
		assertEquals(2, player.frame);
		assertEquals(7, ByteUtil.getShort(player.statShorts, 3));
		assertEquals(20, player.getHeight());
		assertEquals(4, player.getOffsetX());
	}

	@Test
	public void aLoopingSequenceFarIntoTheTableTakesItsOwnStepsAndRestartsAtFrameZero() throws IOException {
		// frames 0..63 step 1 px; the sequence is frames 64..66
		int[] frames = new int[67 * 4];
		for (int i = 0; i < 64; i++) {
			frames[i * 4 + 1] = 1;
			frames[i * 4 + 2] = 1;
		}
		System.arraycopy(new int[] { 0, 1, 0, 0, 1, 1, 5, 3, 0, 1, 2, 0 }, 0, frames, 64 * 4, 12);
		AnimationPlayer player = new AnimationPlayer(anim(64, 66, frames));
		player.attach(null, (short) -1);
		player.update();
		player.update();
		assertEquals(7, ByteUtil.getShort(player.statShorts, 3));
		assertEquals(3, ByteUtil.getShort(player.statShorts, 4));

		player.update();
		assertEquals(0, player.frame);
		assertEquals(7, ByteUtil.getShort(player.statShorts, 3));
	}
}
