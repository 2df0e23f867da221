package org.mapsforge;

public final class R {
	/** This class should not be instantiated. */
	private R() {
	}
}
