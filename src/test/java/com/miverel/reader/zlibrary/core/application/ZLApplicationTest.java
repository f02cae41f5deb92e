/*
 * Registers three counting actions on an anonymous ZLApplication, runs each one by name, and
 * checks that doAction runs only an action that is both visible and enabled. Building any
 * ZLApplication makes it the shared ZLApplication.Instance(), which the first assert shows. An
 * unknown name runs nothing, throws nothing, and reports neither visible nor enabled.
 */
package com.miverel.reader.zlibrary.core.application;

import static org.junit.Assert.*;

import org.junit.Test;

public class ZLApplicationTest {
	static final class Action extends ZLApplication.ZLAction {
		final boolean myVisible, myEnabled;
		int Runs;

		Action(boolean visible, boolean enabled) {
			myVisible = visible;
			myEnabled = enabled;
		}

		@Override
		public boolean isVisible() {
			return myVisible;
		}

		@Override
		public boolean isEnabled() {
			return myEnabled;
		}

		@Override
		protected void run() {
			++Runs;
		}
	}

	@Test
	public void doActionRunsOnlyVisibleAndEnabledActions() {
		final ZLApplication app = new ZLApplication() {};
		assertSame(app, ZLApplication.Instance());
		final Action ok = new Action(true, true), hidden = new Action(false, true), disabled = new Action(true, false);
		app.addAction("ok", ok);
		app.addAction("hidden", hidden);
		app.addAction("disabled", disabled);
		app.doAction("ok");
		app.doAction("hidden");
		app.doAction("disabled");
		// A name that was never added is ignored rather than causing an error.
		app.doAction("unknown");
		assertEquals(1, ok.Runs);
		assertEquals(0, hidden.Runs + disabled.Runs);
		assertFalse(app.isActionVisible("hidden") || app.isActionEnabled("disabled") || app.isActionVisible("unknown"));
	}
}
