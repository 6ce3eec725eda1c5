/*
 * Checks Speaker.speakForMe under Robolectric's shadow MediaPlayer. setUp records every data
 * source the player is given in mPlayed and reports each one as a short clip, names a slice of a
 * file descriptor by its offset, and records the listener callbacks in mHeard. Each test then
 * advances the main looper so that playback can finish or fail, and checks which source played and
 * which callback came.
 */
package com.zensara.controller.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zensara.controller.downloader.StaticFileDownloader;
import com.zensara.controller.learn.StudyApp;
import com.zensara.database.krecord.Krecord;
import com.zensara.model.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeakerTest {
	private final List<String> mHeard = new ArrayList<String>();
	private final List<DataSource> mPlayed = new ArrayList<DataSource>();

	@Before
	public void setUp() throws Exception {
		StudyApp.start();
		// a played slice of a data file is told apart by its offset
		DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
			@Override
			public String toString(FileDescriptor fd, long offset) {
				return "slice@" + offset;
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				mPlayed.add(source);
				// Each source reports a duration of 700 ms and a preparation delay of 10 ms, so
				// play(1000) is long enough for a clip to finish.
				return new ShadowMediaPlayer.MediaInfo(700, 10);
			}
		});
		Speaker.instance().setListener(new SpeakerStatusListener() {
			@Override
			public void speakFinish() {
				mHeard.add("finish");
			}

			@Override
			public void speakFailed() {
				mHeard.add("failed");
			}
		});
	}

	/**
	 * Removes the active network and all networks, so a missing voice cannot be fetched.
	 */
	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).clearAllNetworks();
	}

	private static void play(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void aWordWithAVoiceIsSpokenFromTheKbaseVoiceData() {
		Krecord abandon = StudyApp.word(TestApp.BOOK1, 0);
		assertEquals("abandon", abandon.question);
		assertTrue(Speaker.instance().speakForMe(abandon, true));
		play(1000);
		assertEquals(1, mPlayed.size());
		// "slice@0" means the voice was played from offset 0 of a file descriptor, not from a
		// path.
		assertEquals(DataSource.toDataSource("slice@0"), mPlayed.get(0));
		assertEquals("[finish]", mHeard.toString());
	}

	@Test
	public void aWordWithoutAVoiceIsReportedAsFailedWhenNoneCanBeFetched() {
		offline();
		Krecord ability = StudyApp.word(TestApp.BOOK1, 1);
		// speakForMe returns false at once, but the failed callback only arrives once the looper
		// runs, which is why mHeard is still empty here.
		assertFalse(Speaker.instance().speakForMe(ability, true));
		assertTrue(mHeard.isEmpty());
		play(10);
		assertEquals("[failed]", mHeard.toString());
		assertTrue(mPlayed.isEmpty());
	}

	@Test
	public void theWordsOwnVoiceFileComesFirstAndCancelStopsIt() throws Exception {
		Krecord abandon = StudyApp.word(TestApp.BOOK1, 0);
		File own = new File(StaticFileDownloader.getVoiceFileLocalPath(abandon));
		own.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(own);
		// Any bytes will do: the shadow player takes its media info from the provider set in
		// setUp.
		out.write(new byte[] { 1, 2, 3 });
		out.close();

		assertTrue(Speaker.instance().speakForMe(abandon, true));
		play(5);
		// Cancelling at 5 ms, well before the 700 ms clip ends, means no finish callback is heard.
		Speaker.instance().cancelSpeak();
		play(1000);
		// The word's own file path is the first source played, ahead of the kbase voice slice.
		assertEquals(DataSource.toDataSource(own.getPath()), mPlayed.get(0));
		assertTrue(mHeard.isEmpty());
	}
}
