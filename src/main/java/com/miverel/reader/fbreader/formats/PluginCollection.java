/*
 * Process-wide registry of format plugins, created lazily by instance() and looked up by file
 * through getPlugin. The plugin list is filled once at creation, and the language and encoding
 * options live on the same instance. deleteInstance drops it so the next instance() call builds a
 * fresh set.
 */
package com.miverel.reader.fbreader.formats;

import com.miverel.reader.fbreader.formats.fb2.FB2Plugin;
import com.miverel.reader.fbreader.formats.html.HtmlPlugin;
import com.miverel.reader.fbreader.formats.newsensky.NewMiverelPlugin;
import com.miverel.reader.fbreader.formats.oeb.OEBPlugin;
import com.miverel.reader.fbreader.formats.pdb.MobipocketPlugin;
import com.miverel.reader.fbreader.formats.miverel.MiverelPlugin;
import com.miverel.reader.fbreader.formats.txt.TxtPlugin;
import com.miverel.reader.zlibrary.core.filesystem.ZLFile;
import com.miverel.reader.zlibrary.core.options.ZLBooleanOption;
import com.miverel.reader.zlibrary.core.options.ZLStringOption;

import java.util.ArrayList;

public class PluginCollection {
	private static PluginCollection ourInstance;

	public static PluginCollection instance() {
		if (ourInstance == null) {
			ourInstance = new PluginCollection();
			// Registration order sets priority, since getPlugin returns the first plugin that
			// accepts a file.
			ourInstance.myPlugins.add(new FB2Plugin());
			ourInstance.myPlugins.add(new HtmlPlugin());
			ourInstance.myPlugins.add(new TxtPlugin());
			ourInstance.myPlugins.add(new MiverelPlugin());
			ourInstance.myPlugins.add(new NewMiverelPlugin());
			ourInstance.myPlugins.add(new MobipocketPlugin());
			ourInstance.myPlugins.add(new OEBPlugin());

		}
		return ourInstance;
	}

	public static void deleteInstance() {
		if (ourInstance != null) {
			ourInstance = null;
		}
	}

	private final ArrayList<FormatPlugin> myPlugins = new ArrayList<FormatPlugin>();

	public ZLBooleanOption LanguageAutoDetectOption = new ZLBooleanOption("Format", "AutoDetect", true);
	public ZLStringOption DefaultLanguageOption = new ZLStringOption("Format", "DefaultLanguage", "en");
	public ZLStringOption DefaultEncodingOption = new ZLStringOption("Format", "DefaultEncoding", "windows-1252");

	/**
	 * Scans plugins in list order and returns the first whose acceptsFile is true, or null when
	 * none accepts, so callers must handle null.
	 */
	public FormatPlugin getPlugin(ZLFile file) {
		for (FormatPlugin p : myPlugins) {
			if (p.acceptsFile(file)) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Private so instances come only from instance().
	 */
	private PluginCollection() {
	}
}
