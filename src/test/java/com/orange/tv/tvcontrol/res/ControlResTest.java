/*
 * Builds a game folder laid out as oge-tv/<game>/assets under a temporary root and points the
 * control resource loaders at it. Fonts, sounds, music and textures must then load from there,
 * each by its own base path. A missing file makes each loader throw UncheckedIOException.
 */
package com.orange.tv.tvcontrol.res;

import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ControlResTest {

	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	@Test
	public void loadersReadFromTheControlAssetsFolder() throws Exception {
		File assets = root.newFolder("oge-tv", "mygame", "assets");
		new File(assets, "sound").mkdir();
		new File(assets, "music").mkdir();
		// Copies a real font from the system font folder, so the machine running the test must
		// have that file.
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), new File(assets, "font.ttf").toPath());
		Files.write(new File(assets, "sound/hit.ogg").toPath(), new byte[] {1});
		Files.write(new File(assets, "music/bgm.ogg").toPath(), new byte[] {2});
		Files.write(new File(assets, "tiles.png").toPath(), new byte[] {3});
		TVControlResConstants.initControlPath("mygame", root.getRoot().getPath());
		// Sounds and music are looked up under these subfolders of assets, which is where hit.ogg
		// and bgm.ogg were written.
		TVControlSoundRes.setBasePath("sound/");
		TVControlMusicRes.setBasePath("music/");

		TVControlFontRes.getFreeTypeFontGenerator("font.ttf");
		TVControlSoundRes.loadSound("hit", "hit.ogg");
		TVControlSoundRes.loadSound("hit.ogg");
		TVControlMusicRes.loadMusic("bgm", "bgm.ogg");
		TVControlMusicRes.loadMusic("bgm.ogg");
		TVControlRegionRes.loadTextures("tiles.png");

		assertThrows(UncheckedIOException.class, () -> TVControlFontRes.getFreeTypeFontGenerator("none.ttf"));
		assertThrows(UncheckedIOException.class, () -> TVControlSoundRes.loadSound("none.ogg"));
		assertThrows(UncheckedIOException.class, () -> TVControlMusicRes.loadMusic("none.ogg"));
		// Fails on the second name even though tiles.png exists, so one missing texture fails the
		// whole call.
		assertThrows(UncheckedIOException.class, () -> TVControlRegionRes.loadTextures("tiles.png", "none.png"));
	}
}
