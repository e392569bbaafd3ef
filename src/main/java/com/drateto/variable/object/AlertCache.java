package com.drateto.variable.object;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import app.prefs2.EncryptedPreferences;

/**
 * The push notification settings: whether push (offline push) is on, and one setting per push
 * item of the PUSH_ITEM configuration (AppConfigHelper fills it). One instance per process.
 */
public class AlertCache {

	private static final String OFFLINE_PUSH_KEY = "OFFLINE_PUSH";

	private static AlertCache instance;

	private final ArrayList<AlertSetting> items = new ArrayList<AlertSetting>();
	private boolean pushEnabled = true;

	/** A push item as the list screens see it: its code and whether it changed. */
	public static class Entry {
		public String code;
		public boolean changed;
	}

	/**
	 * A push item: key (also id and code), display value (also name), enabled (also open) and
	 * visible (also available); addItem copies each value to its other names.
	 */
	public static class AlertSetting extends Entry {
		public String key;
		public String id;
		public String value;
		public String name;
		public String type;
		public boolean enabled;
		public boolean open;
		public boolean visible;
		public boolean available;
	}

	public static synchronized AlertCache getInstance() {
		if (instance == null) {
			instance = new AlertCache();
		}
		return instance;
	}

	public void clearItems() {
		items.clear();
	}

	public AlertSetting createItem() {
		return new AlertSetting();
	}

	public void addItem(AlertSetting setting) {
		setting.id = setting.key;
		setting.code = setting.key;
		setting.type = setting.key;
		setting.name = setting.value;
		setting.open = setting.enabled;
		setting.available = setting.visible;
		items.add(setting);
	}

	public ArrayList<AlertSetting> getItems() {
		return items;
	}

	public ArrayList<AlertSetting> getSettings() {
		return items;
	}

	public ArrayList<Entry> getEntries() {
		return new ArrayList<Entry>(items);
	}

	public int getCount() {
		return items.size();
	}

	public AlertSetting getSetting(int index) {
		return items.get(index);
	}

	/** Whether the push item with this key is on; an unknown key is off. */
	public boolean isEnabled(String key) {
		for (AlertSetting setting : items) {
			if (setting.key != null && setting.key.equals(key)) {
				return setting.enabled || setting.open;
			}
		}
		return false;
	}

	public boolean isEnabled() {
		return pushEnabled;
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}

	public void setPushEnabled(boolean enabled) {
		pushEnabled = enabled;
	}

	public boolean isOfflinePushEnabled() {
		return pushEnabled;
	}

	public void setOfflinePush(boolean enabled) {
		pushEnabled = enabled;
	}

	/** Sets offline push on or off and keeps the choice in the preferences. */
	public void setOfflinePush(boolean enabled, Context context) {
		pushEnabled = enabled;
		if (context != null) {
			EncryptedPreferences prefs = new EncryptedPreferences(context);
			prefs.initDefault();
			prefs.putBoolean(OFFLINE_PUSH_KEY, enabled);
			prefs.commit();
		}
	}

	/**
	 * Turns push items off along with offline push: the item with this key, or every item when the
	 * key is null (as the offline push switch clears its item key with the shared status).
	 */
	public void clearAutoCancelTick(String key) {
		for (AlertSetting setting : items) {
			if (key == null || key.equals(setting.key)) {
				if (setting.enabled || setting.open) {
					setting.changed = true;
				}
				setting.enabled = false;
				setting.open = false;
			}
		}
	}

	/** The push settings as a Bundle, kept across a restart of the activity. */
	public Bundle saveConfig() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("pushEnabled", pushEnabled);
		ArrayList<String> keys = new ArrayList<String>();
		boolean[] enabled = new boolean[items.size()];
		for (int i = 0; i < items.size(); i++) {
			AlertSetting setting = items.get(i);
			keys.add(setting.key + "=" + setting.value + "=" + (setting.visible ? "Y" : "N"));
			enabled[i] = setting.enabled;
		}
		bundle.putStringArrayList("items", keys);
		bundle.putBooleanArray("enabled", enabled);
		return bundle;
	}

	/** Restores what saveConfig kept; a null bundle leaves the settings as they are. */
	public void restoreConfig(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		pushEnabled = bundle.getBoolean("pushEnabled", pushEnabled);
		ArrayList<String> keys = bundle.getStringArrayList("items");
		boolean[] enabled = bundle.getBooleanArray("enabled");
		if (keys == null || enabled == null) {
			return;
		}
		items.clear();
		for (int i = 0; i < keys.size() && i < enabled.length; i++) {
			String[] cols = keys.get(i).split("=", -1);
			AlertSetting setting = createItem();
			setting.key = cols[0];
			setting.value = cols.length > 1 ? cols[1] : "";
			setting.visible = cols.length > 2 && cols[2].equals("Y");
			setting.enabled = enabled[i];
			addItem(setting);
		}
	}
}
