package com.zensara.controller.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zensara.controller.downloader.ApkDownloadNotify;
import com.zensara.controller.downloader.ApkDownloader;
import com.zensara.controller.downloader.VoicePackDownloadNotify;
import com.zensara.controller.downloader.VoicePackDownloader;
import com.zensara.model.TestApp;
import com.zensara.pref.Pref;
import com.zensara.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The voice pack and the new apk, fetched from the stand-in server as the app's screens ask. */
@RunWith(RobolectricTestRunner.class)
public class ServerDownloadsTest implements Observer {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final StubServer server = new StubServer();
	/**
	 * Notice types in the order they arrived; the waitFor conditions below poll this list.
	 */
	private final List<Integer> types = new ArrayList<Integer>();
	private File data;

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		data = tmp.newFolder("server");
		// the build's raw zips, with a voice pack for pack 1 in voices.zip
		File raw = tmp.newFolder("raw");
		// The path is relative, so it resolves against the working directory of the test run.
		for (File f : new File("target/res-raw/raw").listFiles())
			Files.copy(f.toPath(), new File(raw, f.getName()).toPath());
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(raw, "voices.zip")));
		// Each pack's files sit under a pack_<id>_voices/ entry; the tests expect them to land in
		// books/voices under the common static cache dir.
		zip.putNextEntry(new ZipEntry("pack_1_voices/apple.mp3"));
		zip.write("ID3 apple".getBytes(StandardCharsets.UTF_8));
		zip.putNextEntry(new ZipEntry("pack_2_voices/pear.mp3"));
		zip.write("ID3 pear".getBytes(StandardCharsets.UTF_8));
		zip.close();
		// Port 0 lets the server pick a free port, and start returns the port it bound, which goes
		// into the domain URL.
		Pref.instance().setServerDomain("http://127.0.0.1:" + server.start(0, data, raw) + "/");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Override
	public void update(Observable o, Object arg) {
		// Both downloaders notify this observer; any notice that is not an ApkDownloadNotify is
		// taken to be a VoicePackDownloadNotify.
		types.add(arg instanceof ApkDownloadNotify ? ((ApkDownloadNotify) arg).m_notifyType
				: ((VoicePackDownloadNotify) arg).m_notifyType);
	}

	@Test
	public void voicePackDownloadsAndInstalls() throws Exception {
		VoicePackDownloader.instance().addObserver(this);
		assertTrue(VoicePackDownloader.instance().startDownload(1));
		// Waiting on success or failure ends the wait as soon as a download fails, and the next
		// assertion prints the recorded types as its message.
		TestApp.waitFor(() -> types.contains(VoicePackDownloadNotify.UNZIP_FINISHED) || types.contains(VoicePackDownloadNotify.DOWNLOAD_FAILED));
		VoicePackDownloader.instance().deleteObserver(this);
		assertTrue(types.toString(), Pref.instance().voicePackInstalled(1));
		assertTrue(new File(Pref.instance().getCommonStaticCacheDir() + "/books/voices/apple.mp3").isFile());
	}

	@Test
	public void aPackQueuedBehindOneStoppedWhileUnzippingStillInstalls() throws Exception {
		final VoicePackDownloader downloader = VoicePackDownloader.instance();
		Observer stopper = new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				VoicePackDownloadNotify n = (VoicePackDownloadNotify) arg;
				// Stopping pack 1 once its unzip has begun checks that pack 2, queued behind it,
				// is still taken up and installed.
				if (n.m_pkid == 1 && n.m_notifyType == VoicePackDownloadNotify.UNZIP_STARTED)
					downloader.stopDownload(1);
			}
		};
		downloader.addObserver(stopper);
		assertTrue(downloader.startDownload(1));
		assertTrue(downloader.startDownload(2));
		TestApp.waitFor(() -> Pref.instance().voicePackInstalled(2));
		downloader.deleteObserver(stopper);
		assertTrue(new File(Pref.instance().getCommonStaticCacheDir() + "/books/voices/pear.mp3").isFile());
	}

	@Test
	public void updateCheckSeesTheNewerApkAndFetchesIt() throws Exception {
		byte[] apk = "PK apk bytes".getBytes(StandardCharsets.UTF_8);
		new File(data, "apk").mkdirs();
		Files.write(new File(data, "apk/latest.apk").toPath(), apk);
		// The first line gives version 99.0 and the second line the description that newApkDesc is
		// expected to return.
		Files.write(new File(data, "apk/latest.txt").toPath(), "99.0\n修正若干问题".getBytes(StandardCharsets.UTF_8));
		ApkDownloader apkDownloader = ApkDownloader.instance();
		apkDownloader.addObserver(this);
		apkDownloader.checkUpdate();
		TestApp.waitFor(() -> !types.isEmpty());
		// The first notice after checkUpdate must report that an update is available.
		assertEquals(ApkDownloadNotify.UPDATE_AVAILABLE, (int) types.get(0));
		assertEquals("修正若干问题", apkDownloader.newApkDesc());

		assertTrue(apkDownloader.startDownload());
		TestApp.waitFor(() -> types.contains(ApkDownloadNotify.DOWNLOAD_FINISHED) || types.contains(ApkDownloadNotify.DOWNLOAD_FAILED));
		apkDownloader.deleteObserver(this);
		// The fetched file must match the served bytes exactly.
		assertArrayEquals(apk, Files.readAllBytes(new File(apkDownloader.apkFileName()).toPath()));
	}
}
