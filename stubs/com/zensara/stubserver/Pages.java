/*
 * Stand-in for the app maker's server: the web pages the app opens (the WebView form login and the
 * toplist, software, follow-us, feedback, schedule and "my" pages; the agreement and software pages of the
 * mobile site). Protocol: StubServer.
 */
package com.zensara.stubserver;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class Pages {
	private final Accounts m_accounts;
	private final SyncStore m_sync;
	private final ServedFiles m_files;

	Pages(Accounts accounts, SyncStore sync, ServedFiles files) {
		m_accounts = accounts;
		m_sync = sync;
		m_files = files;
	}

	/** The page for the call, or null when there is none. */
	String page(StubServer.Call c) throws Exception {
		ObjectNode user = m_accounts.userOf(c);
		String p = c.path;
		if (p.equals("sync4/login/dumb")) {
			ObjectNode found = m_accounts.check(c.get("LoginForm[email]"), c.get("LoginForm[password]"));
			if (found != null) {
				m_accounts.open(found, c);
			}
			return html("登录", found != null ? "<p>已登录：" + esc(found.get("nickname").getTextValue()) + "</p>" : "<p>登录失败</p>");
		} else if (p.equals("memstat/toplist")) {
			return html("排行榜", toplist(user));
		} else if (p.equals("software") || p.startsWith("m/software/")) {
			ObjectNode apk = m_files.info("check", c.params);
			String version = apk.get("version").getTextValue();
			return html("软件", "<p>背单词</p><p>" + (version.isEmpty() ? "暂无新版本" : "最新版本：" + esc(version)
					+ "<br>" + esc(apk.get("desc").getTextValue()) + "<br><a href=\"/" + apk.get("url").getTextValue() + "\">下载</a>") + "</p>");
		} else if (p.equals("site/followUs")) {
			return html("关注我们", "<p>感谢使用。本页由本机的替代服务器提供。</p>");
		} else if (p.equals("feedback")) {
			String text = c.get("content");
			if (text != null && !text.trim().isEmpty()) {
				m_accounts.feedback(user, text.trim());
				return html("意见反馈", "<p>谢谢，意见已收到。</p>");
			}
			return html("意见反馈", "<form method=\"post\" action=\"/feedback\"><textarea name=\"content\" rows=\"6\" cols=\"30\"></textarea>"
					+ "<br><input type=\"submit\" value=\"提交\"></form>");
		} else if (p.equals("m/site/company/view/agreement")) {
			return html("用户协议", "<p>注册即表示同意：账号仅供本人使用；学习数据保存在本服务器上，用于同步。</p>");
		} else if (p.equals("myrote/schedule") || p.equals("myrote")) {
			if (user == null) {
				return html("我的", "<p>请先登录</p>");
			}
			return html(p.equals("myrote") ? "我的" : "学习计划", p.equals("myrote") ? home(user) : schedule(user));
		}
		return null;
	}

	private String toplist(ObjectNode me) {
		List<JsonNode> users = new ArrayList<JsonNode>();
		for (Iterator<JsonNode> it = m_accounts.allUsers(); it.hasNext();) {
			JsonNode u = it.next();
			if (u.get("id").getIntValue() != Accounts.VISITOR_ID) {
				users.add(u);
			}
		}
		users.sort((a, b) -> Long.compare(m_sync.score(b), m_sync.score(a)));
		StringBuilder s = new StringBuilder("<table><tr><th>名次</th><th>昵称</th><th>积分</th></tr>");
		for (int i = 0; i < users.size() && i < 20; i++) {
			JsonNode u = users.get(i);
			boolean mine = me != null && u.get("id").equals(me.get("id"));
			s.append(mine ? "<tr style=\"font-weight:bold\">" : "<tr>").append("<td>").append(i + 1).append("</td><td>")
					.append(esc(u.get("nickname").getTextValue())).append("</td><td>").append(m_sync.score(u)).append("</td></tr>");
		}
		return s.append("</table>").toString();
	}

	private String home(ObjectNode user) {
		return "<p>" + esc(user.get("nickname").getTextValue()) + "（" + esc(user.get("email").getTextValue()) + "）</p><p>"
				+ (user.get("groupId").getIntValue() == 3 ? "已激活" : "未激活") + "</p><p>积分：" + m_sync.score(user)
				+ "</p><p>已学单词：" + m_sync.table(user, "mems").size() + "</p>";
	}

	private String schedule(ObjectNode user) {
		StringBuilder s = new StringBuilder("<table><tr><th>书</th><th>数量</th><th>时间</th></tr>");
		for (JsonNode row : m_sync.table(user, "schedules")) {
			s.append("<tr><td>").append(esc(row.path("bkid").asText())).append("</td><td>").append(esc(row.path("count").asText()))
					.append("</td><td>").append(esc(row.path("time").asText())).append("</td></tr>");
		}
		return s.append("</table>").toString();
	}

	static String notFound() {
		return html("未找到", "<p>未找到</p>");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
