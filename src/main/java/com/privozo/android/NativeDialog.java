package com.privozo.android;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.badlogic.gdx.Gdx;
import com.privozo.game.GameManager;

/**
 * The native dialog: the message with one button per label (at most three). A button's command
 * id goes to the game as a HUD command on the GL thread; id 0 only closes the dialog.
 */
final class NativeDialog {

	static void show(String message, String[] buttonLabels, short[] commandIds) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyAndroid.activity);
		builder.setMessage(message);
		builder.setCancelable(false);
		for (int i = 0; i < buttonLabels.length && i < 3; i++) {
			final int id = commandIds[i];
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (id != 0)
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								GameManager.getInstance().currentScreen.hud.commandHandler.handleCommand(id, null);
							}
						});
				}
			};
			if (i == 0)
				builder.setPositiveButton(buttonLabels[i], listener);
			else if (i == 1)
				builder.setNegativeButton(buttonLabels[i], listener);
			else
				builder.setNeutralButton(buttonLabels[i], listener);
		}
		builder.create().show();
	}
}
