/*
 * Handler that turns game-side requests into Android UI work chosen by msg.what, on the looper of
 * the thread that created it; MyAndroid builds it as a static field and showDialog posts to it.
 */
package com.privozo.android;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.privozo.game.com.GameCore;
import com.privozo.game.com.GameSettings;
import com.privozo.sdk.PaymentBase;

import java.util.Vector;

final class AndroidMessageHandler extends Handler{

	@Override
	public final void handleMessage(Message msg)
	{
		// Case 1 shows msg.obj as a long toast. Case 2 unpacks the four-element Vector in the
		// order showDialog stores it.
		switch(msg.what)
		{
		case 1:
			Toast.makeText(MyAndroid.activity, (String) msg.obj, Toast.LENGTH_LONG).show();
			break;
		case 2:
            Vector list = (Vector) msg.obj;
            list.elementAt(0);
            String message = (String) list.elementAt(1);
            String[] buttonLabels = (String[]) list.elementAt(2);
            short[] commandIds = (short[]) list.elementAt(3);
			NativeDialog.show(message,buttonLabels,commandIds);
			break;
		case 3:
			System.out.println("sdk exit");
			if(GameCore.gameHandler!=null){
				GameSettings settings = GameCore.gameHandler;
			}
			break;
		case 4:
			if(GameCore.sdkHelper!=null){
				PaymentBase sdk = GameCore.sdkHelper;
			}
			break;
		}
		// super.handleMessage runs after every case; a what outside 1 to 4 matches no case and
		// reaches only this call.
		super.handleMessage(msg);
	}

}
