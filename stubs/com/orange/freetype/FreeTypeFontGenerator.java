package com.orange.freetype;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the game engine's FreeType font generator (the engine is not rebuilt): reads the
 * font file at the given path; a missing file fails.
 */
public class FreeTypeFontGenerator {

	private byte[] font;

	public FreeTypeFontGenerator(String path, boolean internal) {
		try {
			font = Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
