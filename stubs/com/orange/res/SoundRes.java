package com.orange.res;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game engine's SoundRes (the engine is not rebuilt): reads the file at the path and
 * keeps it under the key; a missing file fails.
 */
public class SoundRes {

	private static Map<String, byte[]> res = new HashMap<String, byte[]>();

	public static void loadSoundFromPath(String key, String path) {
		try {
			res.put(key, Files.readAllBytes(Paths.get(path)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
