/*
 * Keeps the latest battery readings by registering a receiver for the battery-changed broadcast
 * when the object is built; the receiver overwrites the fields, which getBatteryLevel and toString
 * then read.
 */
package com.tormerix.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tormerix.base.application.BaseService;

/**
 * system apis of battery
 * 
 */
public class BatteryBind extends BaseService {

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Missing extras fall back to defaults. Level and scale both default to 100, so a
				// broadcast without them reports 100 percent.
				intLevel = intent.getIntExtra("level", 100);// 目前剩余电量

				intScale = intent.getIntExtra("scale", 100);// 规定的电池总量
				status = intent.getIntExtra("status", 0);// 电池状态
				voltage = intent.getIntExtra("voltage", 0);
				temperature = intent.getIntExtra("temperature", 0);
			}
		}
	};

	public BatteryBind(Context ct) {
		a = ct;
		init();
	}

	private void init() {
		// 注册电池
		IntentFilter ModeFilter = new IntentFilter();
		ModeFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		a.registerReceiver(mReceiver, ModeFilter);
	}

	private void close() {
		a.unregisterReceiver(mReceiver);
	}

	private int intLevel = 100;
	private int intScale = 100;
	private int voltage;
	private int temperature;
	private int status;

	/**
	 * get current battery level [0,100]
	 * 
	 * @return battery level in percent
	 */
	public int getBatteryLevel() {
		// Multiplies before dividing so integer division keeps the percent: level 45 on scale 50
		// gives 4500 / 50 = 90.
		return intLevel * 100 / intScale;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("intLevel:").append(intLevel);
		sb.append(",intScale:").append(intScale);
		sb.append(",status:").append(status);
		sb.append(",voltage:").append(voltage);
		sb.append(",temperature:").append(temperature);
		return sb.toString();
	}
}
