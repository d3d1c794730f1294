/*
 * Wraps an Intent for subclasses to read or extend; a null argument is replaced by a new empty
 * Intent, so the constructor never stores null.
 */
package com.tormerix.define;

import android.content.Intent;

public class BaseDecoration {
	/** intent */
	protected Intent intent = null;

	/**
	 * 构造函数
	 * 
	 * @param intent
	 */
	public BaseDecoration(Intent intent) {

		// intent is null check
		if (intent == null) {
			intent = new Intent();
		}

		this.intent = intent;
	}

	/**
	 * 获取intent
	 */
	public Intent getIntent() {
		// return intent object
		return intent;
	}
}
