/*
 * Describes a render theme that lives as a readable file on disk. The constructor checks the file
 * once, and each openInputStream call opens a new stream on it.
 */
package org.mapsforge.map.layer.renderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import common.RenderThemeDefinition;

public class ExternalRenderThemeDefinition implements RenderThemeDefinition {

	private final File file;
	private final String relativePathPrefix;

	public ExternalRenderThemeDefinition(File file, String relativePathPrefix)
			throws FileNotFoundException {
		super();
		// Checks run in order, so the first failing one sets the message; a null file throws
		// NullPointerException.
		if (!file.exists()) {
			throw new FileNotFoundException("file does not exist: " + file);
		} else if (!file.isFile()) {
			throw new FileNotFoundException("not a file: " + file);
		} else if (!file.canRead()) {
			throw new FileNotFoundException("cannot read file: " + file);
		}

		this.file = file;
		// A null prefix is stored as an empty string, so callers never get null back.
		this.relativePathPrefix = relativePathPrefix == null ? "" : relativePathPrefix;
	}

	@Override
	public String getParentPath() {
		return file.getParent();
	}

	@Override
	public InputStream openInputStream() throws FileNotFoundException {
		// Each call opens a separate stream, which the caller must close.
		return new FileInputStream(this.file);
	}

	@Override
	public String getRelativePathPrefix() {
		return relativePathPrefix;
	}

	@Override
	public boolean isEmbedded() {
		return false;
	}
}
