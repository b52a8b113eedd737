package com.privozo.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.privozo.game.GamePlatform;
import com.privozo.game.com.GameCore;

import java.util.Vector;

public class MyAndroid extends GamePlatform {
    public static Activity activity = null;
    public static MyAndroid instance = null;
    public static AssetManager assets = null;
    public static Handler handler=new AndroidMessageHandler();
    public static boolean loaded = false;

    @Override
    public final void attachActivity(Object obj) {
        activity = (Activity) obj;
        assets = activity.getAssets();
        // activity must be set first because getAvailableMemoryMb reads it. lowMemory becomes
        // false above 150 MB available and true otherwise.
        if (getAvailableMemoryMb() > 150)
        {
        	GameCore.lowMemory = false;			
        }
        else
        {
        	GameCore.lowMemory = true;
        }
        // instance is published only after activity and assets are set.
        instance = this;
    }

    @Override
    public final void openUrl(String t_url) {
        // Any URL containing "http" anywhere is sent to the com.android.browser activity by
        // explicit class name. If that component is missing, any browser may take it.
        if (t_url.indexOf("http") != -1) {
            Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(t_url));
            webIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            if (activity.getPackageManager().resolveActivity(webIntent, 0) == null) {
                webIntent.setComponent(null);
            }
            activity.startActivity(webIntent);
            return;
        }

        Intent telInen = new Intent("android.intent.action.VIEW");
        Uri dt = Uri.parse(t_url);

        telInen.setData(dt);
        activity.startActivity(telInen);
    }

    ActivityManager mActivityManager ;
    ActivityManager.MemoryInfo mMemoryInfo ; 
    @Override
    public final int getAvailableMemoryMb() {
    	mActivityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
    	mMemoryInfo = new ActivityManager.MemoryInfo();
    	mActivityManager.getMemoryInfo(mMemoryInfo);
        // Integer division rounds down: 1,572,864,000 bytes gives 1500.
        long mem = mMemoryInfo.availMem/1024/1024;
        return (int)mem;
    }
    
    @Override
    public final void showDialog(String name, String message, String[] buttonLabels, short[] commandIds) {
        Vector list = new Vector();
        list.addElement(name);
        list.addElement(message);
        list.addElement(buttonLabels);
        list.addElement(commandIds);

        // AndroidMessageHandler reads this Vector by index, so the order name, message, labels,
        // ids must stay as built.
        Message m=new Message();
        m.obj=list;
        m.what=2;
        handler.sendMessage(m);
    }

}
