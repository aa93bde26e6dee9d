package com.orange.res;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game engine's RegionRes (the engine is not rebuilt): reads each texture file
 * (dir + path) and keeps it under its path; a missing file fails.
 */
public class RegionRes {

	private static Map<String, byte[]> res = new HashMap<String, byte[]>();

	public static void loadTexturesFromPath(String[] paths, String dir) {
		for (String path : paths) {
			try {
				res.put(path, Files.readAllBytes(Paths.get(dir + path)));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
