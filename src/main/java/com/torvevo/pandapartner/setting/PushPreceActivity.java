/*
 * Builds a one-item preference screen in code whose checkbox shows and toggles whether JPush
 * delivery is running. The checkbox starts from JPushInterface.isPushStopped when the screen is
 * built. A click resumes or stops push and records the choice through Utils.onClickStatistics.
 * onResume and onPause forward to MobclickAgent and MobileAppTracker, and onCreate initializes
 * MobileAppTracker after setting the screen.
 */
package com.torvevo.pandapartner.setting;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import cn.jpush.android.api.JPushInterface;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.torvevo.pandapartner.util.Utils;
import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("deprecation")
public class PushPreceActivity extends PreferenceActivity
		implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

	public static final String TAG = PushPreceActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPreferenceScreen(createPreferenceHierarchy());
		MobileAppTracker.initialize(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		MobileAppTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
		MobileAppTracker.onPause(this);
	}

	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle("推送");
		root.addPreference(category);

		CheckBoxPreference pushSwitch = new CheckBoxPreference(this);
		// With a key set, the checked state is also saved in the default shared preferences.
		// createPreferenceHierarchy still sets it from the real push state each time the screen is
		// built.
		pushSwitch.setKey("push_preference");
		pushSwitch.setTitle("自动推送");
		pushSwitch.setSummary("是否自动接收推送通知");
		if(JPushInterface.isPushStopped(PushPreceActivity.this)){
			pushSwitch.setChecked(false);
		}else{
			pushSwitch.setChecked(true);
		}
		category.addPreference(pushSwitch);
		pushSwitch.setOnPreferenceClickListener(this);
		return root;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		try {
			CheckBoxPreference cbp = (CheckBoxPreference) preference;
			// CheckBoxPreference flips its checked state before calling the click listener, so
			// isChecked is the new value: checked resumes push, unchecked stops it.
			if (cbp.isChecked()) {
				Utils.onClickStatistics("消息推送", "On", "消息推送", this);
				cbp.setSummary("正在开启推送功能...");
				cbp.setEnabled(false);
				JPushInterface.resumePush(getApplicationContext());
				cbp.setSummary("已开启推送");
				cbp.setEnabled(true);
			} else {
				Utils.onClickStatistics("消息推送", "off", "消息推送", this);
				cbp.setSummary("正在关闭推送功能...");
				cbp.setEnabled(false);
				JPushInterface.stopPush(getApplicationContext());
				cbp.setSummary("已关闭推送");
				cbp.setEnabled(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returning false leaves the click unhandled, so the default processing after the listener
		// still runs.
		return false;
	}

	/**
	 * No preference registers this object as a change listener in this code, so this method is not
	 * reached from here.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

}
