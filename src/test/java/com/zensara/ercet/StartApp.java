package com.zensara.ercet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zensara.pref.Pref;
import com.zensara.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start: the app run in its host (Robolectric) from the launcher, with the server stand-in.
 * EntryActivity installs the bundled data and routes to the login screen; logging in with a test
 * user of the stand-in opens the main screen. Each screen reached is drawn to
 * target/screens/<name>.png. Run alone with: mvn -Dtest=StartApp test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	static final String EMAIL = "test@127.0.0.1.example";
	static final String PASSWORD = "test123";

	/** The stand-in's data folder of the running test (its outbox.txt is the users' mail). */
	static File s_dataDir;

	private StubServer m_server;

	@Before
	public void startServer() throws Exception {
		m_server = serve();
	}

	@After
	public void stopServer() {
		m_server.stop();
	}

	/** The server stand-in on a free port with the test user; the app's settings point at it. */
	static StubServer serve() throws Exception {
		File dataDir = Files.createTempDirectory("stubserver").toFile();
		s_dataDir = dataDir;
		StubServer server = new StubServer();
		// Port 0 asks for any free port; start returns the one actually bound.
		int port = server.start(0, dataDir, new File("target/res-raw/raw"));
		String domain = "http://127.0.0.1:" + port + "/";
		register(domain, dataDir);
		// the device's storage: 1 GB free inside and on the card (the first start checks for room)
		for (File dir : new File[] { Environment.getDataDirectory(), Environment.getExternalStorageDirectory() }) {
			// ShadowStatFs uses 4096-byte blocks: 262144 × 4096 = 1 073 741 824 bytes, 1 GiB
			// total, free and available.
			ShadowStatFs.registerStats(dir, 262144, 262144, 262144);
		}
		// the host's media player plays each voice clip for 0.7 s (it is told how long)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(700, 10));
		// the app's settings as a first start reads them, pointed at this stand-in
		Pref.instance().setContext(RuntimeEnvironment.getApplication());
		Pref.instance().setServerDomain(domain);
		return server;
	}

	// a test user on the stand-in, registered as RegisterActivity would (captcha from the outbox)
	private static void register(String domain, File dataDir) throws Exception {
		// The captcha is read from the outbox right after this request returns, under the same key
		// "start".
		http(domain + "sync4/captcha?key=start", null);
		String captcha = mail("captcha", "start");
		// Only the email is URL-encoded, so PASSWORD and the captcha must hold no character that
		// form encoding changes.
		String body = "email=" + URLEncoder.encode(EMAIL, "UTF-8") + "&nickname=tester&password=" + PASSWORD
				+ "&captcha=" + captcha + "&captchaKey=start&inviteCode=";
		String answer = http(domain + "sync4/register", body);
		// A plain substring test: the reply must contain "ok":true with no space around the colon.
		assertTrue(answer, answer.contains("\"ok\":true"));
	}

	/** The last text the stand-in mailed of this kind ("captcha", "activate") for the key; null if none. */
	static String mail(String kind, String key) throws Exception {
		String text = null;
		BufferedReader reader = new BufferedReader(new FileReader(new File(s_dataDir, "outbox.txt")));
		for (String line; (line = reader.readLine()) != null;) {
			// Each line must have kind, key and text separated by tabs. A later matching line
			// replaces an earlier one, so the last wins.
			String[] parts = line.split("\t");
			if (parts[0].equals(kind) && (key == null || parts[1].equals(key))) {
				text = parts[2];
			}
		}
		reader.close();
		return text;
	}

	static String http(String url, String post) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		if (post != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(post.getBytes("UTF-8"));
			out.close();
		}
		// getInputStream throws on an HTTP error status, which fails the caller.
		InputStream in = con.getInputStream();
		String text = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return text;
	}

	/** Runs the main thread's work for 100 ms of its clock (animations, delayed posts). */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Runs the main thread's work (and waits for background work) until the activity starts another. */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		// Up to 600 rounds: 60 s of looper clock and about 30 s of real sleep for background
		// threads.
		for (int i = 0; i < 600; i++) {
			idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no screen was started by " + activity.getClass().getSimpleName());
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup runs create, start, post-create, resume and makes the window visible.
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Draws the activity's window into target/screens/<name>.png. */
	static void snapshot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// Math.max keeps createBitmap from rejecting a root not yet laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		OutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** The start path to the login screen: launcher → first start → login screen. */
	static LoginActivity start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), EntryActivity.class);
		EntryActivity entry = open(EntryActivity.class, launcher);
		Intent toLogin = nextStarted(entry);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		LoginActivity login = open(LoginActivity.class, toLogin);
		snapshot(login, "login");
		return login;
	}

	/** Logs in on the login screen and opens the main screen. */
	static EasyroteActivity login(LoginActivity login, String email, String password) throws Exception {
		((EditText) login.findViewById(R.id.login_email)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		// performClick calls the listener directly, with no touch events.
		login.findViewById(R.id.login_button).performClick();
		Intent toMain = nextStarted(login);
		assertEquals(EasyroteActivity.class.getName(), toMain.getComponent().getClassName());

		EasyroteActivity main = open(EasyroteActivity.class, toMain);
		snapshot(main, "main");
		return main;
	}

	/** The start path: launcher → first start → login screen → log in → main screen. */
	static EasyroteActivity startAndLogin() throws Exception {
		return login(start(), EMAIL, PASSWORD);
	}

	@Test
	public void startShowsLoginThenMainWithTabs() throws Exception {
		EasyroteActivity main = startAndLogin();
		for (int tab : new int[] { R.id.tab_home, R.id.tab_bookshelf, R.id.tab_eread, R.id.tab_pref, R.id.tab_sync }) {
			assertTrue(main.findViewById(tab).isShown());
		}
		assertNotNull(main.findViewById(R.id.pager));
	}
}
