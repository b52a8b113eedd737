/*
 * Routes a purchase request to an offer wall (index 100) or to the billing service using a row of
 * productTable, then credits coins when the result comes back. selectProduct stores the request in
 * pendingItem, and onPurchaseResult reads pendingItem to decide how to read its argument, so for a
 * given purchase the two must run in that order. Rewards go into GameScreen.saveData.ints[4], or
 * into MyGame.pendingGold when no save data is loaded or a screen other than GameScreen is
 * showing.
 */
package com.privozo.sdk;

import android.os.Message;

import com.privozo.game.GameManager;
import com.privozo.game.GameScreen;
import com.privozo.game.MyGame;
import com.kuguo.SponsorPay.game.MyActivity;

public class Buy extends PaymentBase {
    /**
     * Last index sent to billing; the offer-wall path (100) returns before this is set, so it
     * keeps the previous store index.
     */
    public static int lastIndex = 0;
    /**
     * Index from the most recent selectProduct call, including 100; onPurchaseResult uses it to
     * choose between offer-wall and store crediting.
     */
    public static int pendingItem = 0;
    /**
     * Each row is {product id, description}, passed as the two purchase arguments; selectProduct
     * indexes it directly, so valid store indices are 0 to 3.
     */
    public static String[][] productTable = {new String[]{"com.kuguo.sparta.getcoin1200", "get 1200 coin"}, new String[]{"com.kuguo.sparta.getcoin4200", "get 4200 coin"}, new String[]{"com.kuguo.sparta.getcoin12000", "get 12000 coin"}, new String[]{"com.kuguo.sparta.getcoin30000", "get 30000 coin"}};

    @Override
    public final void selectProduct(int productIndex) {
        pendingItem = productIndex;
        // 100 is the offer-wall value and never reaches productTable, which has only four rows.
        if (productIndex == 100) {
            MyActivity.instance.openOfferwall2();
            // A -1 in tapPoints[0] is reset to 0; either way the method returns without a store
            // purchase.
            if (MyActivity.tapPoints[0] == -1) {
                MyActivity.tapPoints[0] = 0;
                return;
            }
            return;
        }
        lastIndex = productIndex;
        System.out.println("come in   " + productIndex);
        // The boolean from purchase only chooses what is logged; no state is undone on false.
        if (!MyActivity.activity.billingService.purchase(productTable[productIndex][0], productTable[productIndex][1])) {
            System.out.println("false");
        } else {
            System.out.println("true");
        }
    }

    @Override
    public final void onPurchaseResult(int resultCode) {
        // On the offer-wall path resultCode is an amount credited as-is, e.g. 50 adds 50 coins.
        if (pendingItem == 100) {
            // Without loaded save data the amount is kept in pendingGold so it is not lost.
            if (GameScreen.saveData == null || GameScreen.saveData.ints == null) {
                MyGame.pendingGold += resultCode;
                MyGame.pausedFlag = false;
            } else if (GameManager.getInstance().currentScreen instanceof GameScreen) {
                GameScreen.saveData.ints[4] += resultCode;
                MyGame.pausedFlag = true;
            } else {
                MyGame.pendingGold += resultCode;
                MyGame.pausedFlag = false;
            }
        } else {
            // Here resultCode selects the pack: 0 to 3 add 1200, 4200, 12000 or 30000 to ints[4];
            // any other value adds nothing and leaves dialogMessage unchanged, but the message
            // below is still posted.
            if (resultCode == 0) {
                GameScreen.saveData.ints[4] = GameScreen.saveData.ints[4] + 1200;
                MyActivity.dialogMessage = "1200 coins shipped !";
            } else if (resultCode == 1) {
                GameScreen.saveData.ints[4] = GameScreen.saveData.ints[4] + 4200;
                MyActivity.dialogMessage = "4200 coins shipped !";
            } else if (resultCode == 2) {
                GameScreen.saveData.ints[4] = GameScreen.saveData.ints[4] + 12000;
                MyActivity.dialogMessage = "12000 coins shipped !";
            } else if (resultCode == 3) {
                GameScreen.saveData.ints[4] = GameScreen.saveData.ints[4] + 30000;
                MyActivity.dialogMessage = "30000 coins shipped !";
            }
            // A what = 0 message goes to MyActivity.messageHandler so its thread can act once
            // dialogMessage has been set.
            Message msg = new Message();
            msg.what = 0;
            MyActivity.messageHandler.sendMessage(msg);
        }
    }
}
