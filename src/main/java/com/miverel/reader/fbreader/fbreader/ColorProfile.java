/*
 * Named colour profiles, each a set of persistent colour options stored under the "Colors" group
 * with keys prefixed by the profile name. get keeps one instance per name, so the options of a
 * profile are built once and every caller sees the same objects. Night takes dark defaults; every
 * other name, day included, takes the light defaults with bg5 as page colour. The preset colours
 * are public so other code can compare a stored background with them, and bg4's unlikely value
 * keeps it from clashing with a real page colour.
 */
package com.miverel.reader.fbreader.fbreader;

import java.util.HashMap;

import com.miverel.reader.zlibrary.core.options.ZLColorOption;
import com.miverel.reader.zlibrary.core.util.ZLColor;

public class ColorProfile {
	public static final String DAY = "defaultLight";
	public static final String NIGHT = "defaultDark";

	/** The presets' page colours, each the swatch of its preset in bookviewer_styledialog.xml: bg5 默认, bg1 淡蓝, bg0 护眼, bg2 羊皮, bg3 夜间. */
	public static final ZLColor bg0 = new ZLColor(204, 232, 207);
	public static final ZLColor bg1 = new ZLColor(221, 228, 240);
	public static final ZLColor bg2 = new ZLColor(232, 213, 176);
	public static final ZLColor bg3 = new ZLColor(32, 32, 32);
	/** Marks a background drawn from the chosen picture. */
	public static final ZLColor bg4 = new ZLColor(1, 1, 1);
	public static final ZLColor bg5 = new ZLColor(245, 240, 225);

	/**
	 * Cache filled lazily by get; entries are never removed.
	 */
	private static final HashMap<String, ColorProfile> ourProfiles = new HashMap<String, ColorProfile>();

	/**
	 * An unknown name is not rejected: it creates a new profile whose options fall back to the day
	 * defaults.
	 */
	public static ColorProfile get(String name) {
		ColorProfile profile = ourProfiles.get(name);
		if (profile == null) {
			profile = new ColorProfile(name);
			ourProfiles.put(name, profile);
		}
		return profile;
	}

	public final String Name;
	public final ZLColorOption BackgroundOption;
	public final ZLColorOption RegularTextOption;
	public final ZLColorOption SelectionBackgroundOption;
	public final ZLColorOption HighlightingOption;

	private ColorProfile(String name) {
		Name = name;
		// Only the exact NIGHT name picks the dark defaults; the selection colour is the same in
		// both.
		final boolean night = NIGHT.equals(name);
		// Key example: profile "defaultDark" stores its page colour under "defaultDark:Background"
		// in group "Colors".
		BackgroundOption = new ZLColorOption("Colors", name + ":Background", night ? new ZLColor(0, 0, 0) : bg5);
		RegularTextOption = new ZLColorOption("Colors", name + ":Text", night ? new ZLColor(120, 115, 115) : new ZLColor(0, 0, 0));
		SelectionBackgroundOption = new ZLColorOption("Colors", name + ":SelectionBackground", new ZLColor(82, 131, 194));
		HighlightingOption = new ZLColorOption("Colors", name + ":Highlighting", night ? new ZLColor(96, 96, 128) : new ZLColor(255, 192, 128));
	}
}
