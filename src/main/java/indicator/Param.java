/*
 * Abstract base for indicator settings. Subclasses hold the values and implement index-based
 * access, text parsing and JSON or byte serialization. This class supplies the shared message
 * properties plus default answers for minimum index, value offset and steps.
 */
package indicator;

import app.messages.MessageProperties;

import java.util.Properties;

public abstract class Param {

	/**
	 * Loaded once and shared by every subclass for looking up localized labels.
	 */
	protected static Properties defaults = MessageProperties.getMessages();

	private String name = "Param";

	/**
	 * Both start at -1, and only minIndex has an accessor here.
	 */
	protected int minIndex = -1;

	protected int maxIndex = -1;

	public ParamSpec[] entries;

	public int getMinIndex() {
		return this.minIndex;
	}

	public int getValueOffset(int index) {
		return 0;
	}

	public int[] getSteps() {
		return null;
	}

	public abstract Param copy();

	public abstract String toJson();

	public abstract void readBytes(byte[] data);

	public abstract void readJson(String json);

	public abstract String getValueName(int index);

	public abstract String getKey();

	public abstract boolean isValid(int index);

	public abstract int getInputType(int index);

	public abstract String[] getChoices(int index);

	public abstract void resetToDefaults();

	public abstract boolean setValueFromText(int index, String value);

	public abstract int getParamCount();

	public abstract String getValueText(int index);

	public abstract boolean isEditable(int index);

	public abstract void setEnabledAt(int index, boolean enabled);

	/**
	 * Describes one setting: its default value, title, allowed minimum and maximum, and an
	 * optional list of choices.
	 */
	public static class ParamSpec {

		String title;

		String[] choices;

		int minValue;

		int maxValue;

		public int defaultValue;

		public ParamSpec(int defaultValue, String title, int minValue, int maxValue, String choices[]) {
			this.defaultValue = defaultValue;
			this.title = title;
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.choices = choices;
		}

		/**
		 * Leaves choices null for settings that have no list.
		 */
		public ParamSpec(int defaultValue, String title, int minValue, int maxValue) {
			this(defaultValue, title, minValue, maxValue, null);
		}
	}
}
