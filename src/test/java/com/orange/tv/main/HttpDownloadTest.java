/*
 * Tests downloading the control package from the TV's HTTP file server while recording the last
 * percentage and byte count the progress handler reports.
 */
package com.orange.tv.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.orange.tv.Lan;
import com.orange.tv.server.TVseverClient;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTest {

	/**
	 * Index 0 holds the last percentage reported, index 1 the last byte count.
	 */
	private final int[] last = new int[2];
	private final DownLoadFileProccessHandler handler = new DownLoadFileProccessHandler() {
		public void downLoadFileProccessPerCentDo(int perCent) {
			last[0] = perCent;
		}

		public void downLoadFileProccessDo(long downloadFileByte) {
			last[1] = (int) downloadFileByte;
		}
	};

	@Test
	public void anUnknownLengthGivesNoPercentage() {
		// With no known file length, 500 bytes give a byte count of 500 but leave the percentage
		// at 0.
		handler.downLoadFileProccess(500);
		assertEquals(0, last[0]);
		assertEquals(500, last[1]);
	}

	@Test
	public void phoneDownloadsTheControlPackage() throws Exception {
		// The expected bytes come straight from the activity's assets, so the download must match
		// them exactly.
		byte[] control = Lan.startTv(false).getAssets().open("control/control.zip").readAllBytes();
		File saved = File.createTempFile("control", ".zip");
		String url = "http://" + TVseverClient.getLocalIP() + ":10079/control.zip";
		assertTrue(HttpFileManager.httpDownload(url, saved.getPath(), 5, handler));
		assertArrayEquals(control, Files.readAllBytes(saved.toPath()));
		assertEquals(control.length, handler.getFileLength());
		assertEquals(100, last[0]);
		assertEquals(control.length, last[1]);

		// A URL with no scheme and one to the unreachable port 1 both give false rather than
		// throwing.
		assertFalse(HttpFileManager.httpDownload("control.zip", saved.getPath(), 5, handler));
		assertFalse(HttpFileManager.httpDownload("http://" + TVseverClient.getLocalIP() + ":1/control.zip",
				saved.getPath(), 5, handler));
	}
}
