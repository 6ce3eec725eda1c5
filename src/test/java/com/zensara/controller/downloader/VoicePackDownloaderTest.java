/*
 * Checks that VoicePackDownloader.install unpacks a zip into the books/voices folder of the common
 * static cache and deletes the zip afterwards. A zip with an entry whose path climbs out through
 * ../ makes install return false. In that case nothing is written outside the folder, and the zip
 * is still deleted.
 */
package com.zensara.controller.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zensara.pref.Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VoicePackDownloaderTest {
	@Before
	public void setUp() {
		Pref.instance().setContext(RuntimeEnvironment.getApplication());
	}

	/**
	 * Writes each entry's own name as its contents, so an extracted file can be matched to its
	 * entry.
	 */
	private File zip(String... names) throws Exception {
		File file = File.createTempFile("voices", ".zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file));
		for (String name : names) {
			zos.putNextEntry(new ZipEntry(name));
			zos.write(name.getBytes(StandardCharsets.UTF_8));
			zos.closeEntry();
		}
		zos.close();
		return file;
	}

	@Test
	public void voicePackUnzipsIntoTheVoicesDirOnly() throws Exception {
		String voices = Pref.instance().getCommonStaticCacheDir() + "/books/voices/";
		File good = zip("1/apple.mp3", "pack_kbase_1_voices.rdb");
		assertTrue(VoicePackDownloader.install(good.getPath()));
		// Nested entry paths keep their folders under voices.
		assertEquals("1/apple.mp3", new String(Files.readAllBytes(new File(voices, "1/apple.mp3").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(voices, "pack_kbase_1_voices.rdb").exists());
		assertFalse(good.exists());

		File bad = zip("1/pear.mp3", "../../escape.mp3");
		assertFalse(VoicePackDownloader.install(bad.getPath()));
		assertFalse(new File(voices, "../../escape.mp3").exists());
		assertFalse(bad.exists());
	}
}
