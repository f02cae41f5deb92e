/*
 * Every value this option stores or reads passes through clamp, which keeps it inside the bounds.
 */
package com.miverel.reader.zlibrary.core.options;

/** An integer kept within [MinValue, MaxValue]. */
public final class ZLIntegerRangeOption extends ZLOption {
	public final int MinValue;
	public final int MaxValue;
	private final int myDefaultValue;

	public ZLIntegerRangeOption(String group, String name, int minValue, int maxValue, int defaultValue) {
		super(group, name);
		MinValue = minValue;
		MaxValue = maxValue;
		myDefaultValue = clamp(defaultValue);
	}

	/**
	 * With bounds 0..10, 15 gives 10 and -3 gives 0; if MinValue exceeds MaxValue, every value
	 * becomes MinValue.
	 */
	private int clamp(int value) {
		return Math.max(MinValue, Math.min(MaxValue, value));
	}

	public int getValue() {
		// Clamping on read as well covers a stored string that lies outside the current bounds.
		return clamp(ZLIntegerOption.parse(getConfigValue(null), myDefaultValue));
	}

	public void setValue(int value) {
		setConfigValue(String.valueOf(clamp(value)));
	}
}
