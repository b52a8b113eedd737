package com.privozo.util.com;

/**
 * SMS sender slot (GameCore's smsSender). No platform implements it, so the slot stays null.
 */
public abstract class SendSMS {

	public abstract void init();

	public abstract void release();
}
