/*
 * Hosts one WebView that shows either bundled help HTML or server pages reached through a
 * signed-in session. onCreate installs a WebViewClient and reads the intent: a nonzero "type"
 * extra goes to showContent, and a zero one opens the "url" extra. Server pages go through login,
 * which POSTs stored credentials to the login endpoint and parks the real target in mPendingUrl.
 * When onPageFinished sees the login URL finish, it loads that pending page.
 */
package com.zensara.ercet;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zensara.pref.Pref;
import com.zensara.util.fileutil.FileUtil;
import com.zensara.util.httpclient.RequestParams;
import com.zensara.view.customview.ErActivity;
import com.zensara.view.customview.NonLeakingWebView;

import java.io.InputStream;

public class WebViewActivity extends ErActivity {

	/**
	 * Values for the "type" intent extra; 0 is not among them and means the "url" extra is opened
	 * instead.
	 */
	public static final int SHARE_MORE = 2;
	public static final int SHARE_ABOUTUS = 3;
	public static final int MYROTE_SCHEDULE = 4;
	public static final int LEARN_HELP = 1;
	public static final int TOPLIST = 6;
	public static final int MYROTE_HOME = 7;

	/**
	 * Appended to Pref.serverDomain() both for the credential POST and for the check in
	 * onPageFinished, so the two URLs match.
	 */
	private static final String LOGIN_URL = "sync4/login/dumb";

	private NonLeakingWebView mWebView;
	private String mPendingUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup runs only when restartMeIfInvalid returns false; otherwise mWebView stays null,
		// which onDestroy tolerates through its null check.
		if (!restartMeIfInvalid()) {
			// 初始化界面
			NonLeakingWebView.setLoadInCurrentView(true);

			LayoutInflater factory = getLayoutInflater();
			mRootView = factory.inflate(R.layout.learn_help, null);
			setContentView(mRootView);
			initTheme();

			initHeaderBar();

			init();
		}
	}

	@Override
	public void onDestroy() {
		NonLeakingWebView.setLoadInCurrentView(false);

		if (mWebView != null) {
			mWebView.destroyMe();
			mWebView = null;
		}

		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		mWebView = (NonLeakingWebView) findViewById(R.id.help_container);
		if (mWebView != null) {
			mWebView.getSettings().setJavaScriptEnabled(true);

			// Captured once, so every page other than the login page restores the header title
			// shown at setup.
			final String origTitle = mTitleText;
			WebViewClient client = new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					String loginUrl = Pref.instance().serverDomain() + LOGIN_URL;

					// 登录完成后再打开真正要访问的页面
					if (url.compareToIgnoreCase(loginUrl) == 0) {
						mWebView.loadUrl(mPendingUrl);
					} else {
						setTitleText(origTitle);
					}
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// Uses whatever non-empty title the WebView reports at load start;
					// onPageFinished later sets the original title back.
					String title = view.getTitle();
					if (title != null && title.length() != 0)
						setTitleText(title);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false keeps link navigation inside this WebView.
					return false;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Replaces the page with one text line, e.g. code -2 with "host lookup failed"
					// gives "Error: -2, host lookup failed".
					String last = String.format("Error: %d, %s", errorCode,
							description);
					mWebView.loadDataWithBaseURL("about:blank", last,
							"text/html", "utf-8", null);
				}
			};
			mWebView.setWebViewClient(client);

			// 解析参数
			int contentType = LEARN_HELP;
			String url = "";
			// With no extras the type stays LEARN_HELP. With extras but no "type", getInt yields 0
			// and the "url" extra is opened, which is null if absent.
			Bundle extraBundle = getIntent().getExtras();
			if (extraBundle != null) {
				contentType = extraBundle.getInt("type", 0);
				url = extraBundle.getString("url");
			}

			if (contentType != 0) {
				showContent(contentType);
			} else {
				setTitleText(getResources().getString(
						R.string.title_loading_url));
				openUrl(url);
			}
		}
	}

	private void openUrl(String url) {
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		login(url);
	}

	@SuppressWarnings("deprecation")
	private void login(String url) {
		Pref pref = Pref.instance();

		// 生成参数
		RequestParams params = new RequestParams();
		params.put("LoginForm[appId]",
				String.format("%d", pref.clientId()));
		params.put("LoginForm[appKey]", pref.getAppKey());
		params.put("LoginForm[appPlatform]",
				pref.appPlatform());
		params.put("LoginForm[appVersion]",
				pref.appVersion());
		params.put("LoginForm[email]", pref.userEmail());
		params.put("LoginForm[password]",
				pref.userPassword(pref.userId()));
		params.put("LoginForm[rememberMe]", "1");

		// 发送
		String loginUrl = pref.serverDomain() + LOGIN_URL;
		// postUrl only starts the request; mPendingUrl is assigned right after, on the UI thread,
		// before onPageFinished can read it.
		mWebView.postUrl(loginUrl, params.toString().getBytes());

		mPendingUrl = url;
	}

	private String getUrlWithAppInfo(String url) {
		Pref pref = Pref.instance();

		// 生成参数
		RequestParams params = new RequestParams();
		params.put("appKey", pref.getAppKey());
		params.put("appPlatform", pref.appPlatform());
		params.put("appVersion", pref.appVersion());

		// Produces url, then "?", then the serialized app key, platform and version, e.g. host +
		// "software?" followed by those params.
		return url + "?" + params.toString();
	}

	private void showContent(int type) {
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		String host = Pref.instance().serverDomain();

		switch (type) {
		// Help comes from a raw resource and needs no login.
		case LEARN_HELP: {
			InputStream is = getResources().openRawResource(R.raw.learn_help);
			String html = FileUtil.getContentOfFile(is);
			mWebView
					.loadDataWithBaseURL("about:blank", html, "text/html",
							"utf-8", null);
			break;
		}
		case TOPLIST:
			login(getUrlWithAppInfo(host + "memstat/toplist"));
			break;
		case SHARE_MORE:
			login(getUrlWithAppInfo(host + "software"));
			break;
		case SHARE_ABOUTUS:
			login(getUrlWithAppInfo(host + "site/followUs"));
			break;
		case MYROTE_SCHEDULE:
			login(getUrlWithAppInfo(host + "myrote/schedule"));
			break;
		case MYROTE_HOME: {
			login(getUrlWithAppInfo(host + "myrote"));
		}
		default:
			break;
		}
	}
}
