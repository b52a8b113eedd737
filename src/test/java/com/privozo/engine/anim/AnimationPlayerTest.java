package com.privozo.engine.anim;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

import com.privozo.data.GameDataLoader;
import com.privozo.util.ByteUtil;

/**
 * An animation file read by AnimReader drives AnimationPlayer: each update steps to the next frame
 * of the direction's sequence and moves the player by that frame's dx/dy.
 */
public class AnimationPlayerTest {

	private static void shorts(DataOutputStream out, int... values) throws IOException {
		for (int v : values) {
			out.writeShort(v);
		}
	}

	@Test
	public void updateStepsThroughTheSequenceAndMoves() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		shorts(out, 900); // variant: a row no ani table has
		out.writeByte(0); // no layer effects
		shorts(out, 1, 0, 2); // one direction: frames 0..2
		shorts(out, 3, 0, 1, 0, 0, 1, 1, 5, 3, 0, 1, 2, 0); // (pool, duration, dx, dy)
		shorts(out, 2, 1, 0, 0, 0, 0, 1, 0, 4, 4, 0); // two pools of one part
		shorts(out, 1, 0, 0, 8, 8); // one region
		shorts(out, 20, 4); // height, offsetX
		AnimData data = AnimReader.read("/man/1.bin", new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		Object flips = GameDataLoader.dataTables[1];
		GameDataLoader.dataTables[1] = null;

		try {
			AnimationPlayer player = new AnimationPlayer(data);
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
		} finally {
			GameDataLoader.dataTables[1] = flips;
		}
	}
}
