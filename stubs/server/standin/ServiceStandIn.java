/*
 * Stand-in for the app's web service (the CampusEasyService *.svc GET calls that answer one-line
 * JSON, plus the files it serves), which can't be had here. A small working replacement on
 * 127.0.0.1 (JDK HttpServer, free port) with real state: users, sessions, devices, bookmarks,
 * submitted results and logs; content (learning material, practice sets and their answer keys,
 * news, videos, badges, the seeded user) comes from /standin/seed.json, media from /standin/media/.
 * Repeated slashes in a path count as one.
 *
 * Zip layouts (built in memory):
 *  - PaperSet.svc/GREPaperSet?PaperSetId=ID: entries at the top level, no folders:
 *    ID.json ({"GREAnswerKey":[...]}), every QuestionImageName, SolutionImageName and
 *    GraphImageName the key names, and its PassageImageName (a PDF) when it has one.
 *    Unpacked into files/ID/ they give files/ID/ID.json with the images and passage beside it.
 *  - LearningMaterial.svc/LMVideoFileDownload?FileId=LMSeqNo: one entry, FileName.mp4.
 *
 * Rules: Status of a learning topic or paper set is Free (free item), Purchased (paid item the
 * user bought, seed "Purchased") or Buy; paid items not bought are refused (403). Progress per
 * practice category = whole-number percentage of the key's marks earned (Ans equal to
 * RightAnswer) over the marks of every paper the user submitted in it, listed in the order the
 * app shows the categories (the seed's order reversed), then "Overall". A badge is unlocked when
 * the user has at least its MinResults results and a best result of at least MinScore percent.
 * The seeded user's registered device is "null": Robolectric leaves ANDROID_ID unset, so the app
 * sends DeviceID=null (a test that sets another ANDROID_ID gets Login's new-device dialog).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceStandIn {
	private static final String PREFIX = "/CampusEasyService/";
	private static final String[] USER_KEYS = { "City", "Country", "CountryInterested", "DegreeInterested",
			"ExamYear", "MobileNo", "Name", "Password", "PrimaryEmail", "State", "ZipCode", "ProfileID" };
	private static ServiceStandIn running;

	private final HttpServer server;
	private final JSONObject seed;
	private final Map<String, JSONObject> users = new LinkedHashMap<>(); // ProfileID -> USER_KEYS
	private final Map<String, Set<String>> devices = new HashMap<>(); // ProfileID -> UDIDs
	private final Map<String, Set<String>> purchased = new HashMap<>(); // ProfileID -> item ids
	private final Map<String, String> sessions = new HashMap<>(); // SessionID -> ProfileID
	private final List<JSONObject> bookmarks = new ArrayList<>();
	private final List<JSONObject> results = new ArrayList<>(); // {UserID, PaperSetid, Category, Earned, Possible, Text}
	private final List<Map<String, String>> logs = new ArrayList<>();
	private final Map<String, JSONObject> topics = new LinkedHashMap<>(); // SubCategoryId -> topic
	private final Map<String, JSONObject> papers = new LinkedHashMap<>(); // PaperSetID -> paper (+CategoryName)
	private int nextUser, nextBookmark;

	private ServiceStandIn() throws IOException, JSONException {
		seed = new JSONObject(new String(resource("/standin/seed.json"), StandardCharsets.UTF_8));
		JSONArray u = seed.getJSONArray("users");
		for (int i = 0; i < u.length(); i++) {
			JSONObject s = u.getJSONObject(i);
			JSONObject user = new JSONObject();
			for (String k : USER_KEYS) {
				user.put(k, s.getString(k));
			}
			users.put(user.getString("ProfileID"), user);
			devices.put(user.getString("ProfileID"), strings(s.getJSONArray("Devices")));
			purchased.put(user.getString("ProfileID"), strings(s.getJSONArray("Purchased")));
			nextUser = Math.max(nextUser, Integer.parseInt(user.getString("ProfileID")));
		}
		for (JSONObject section : list(seed.getJSONArray("learning"))) {
			for (JSONObject t : list(section.getJSONArray("topics"))) {
				t.put("CategoryName", section.getString("CategoryName"));
				topics.put(t.getString("SubCategoryId"), t);
			}
		}
		for (JSONObject cat : list(seed.getJSONArray("practice"))) {
			for (JSONObject set : list(cat.getJSONArray("sets"))) {
				for (JSONObject p : list(set.getJSONArray("papers"))) {
					p.put("CategoryName", cat.getString("CategoryName"));
					p.put("ExamSubCatID", set.getString("SubCategoryID"));
					papers.put(p.getString("PaperSetID"), p);
				}
			}
		}
		for (JSONObject b : list(seed.getJSONArray("bookmarks"))) {
			addBookmark(b.getString("UserID"), b.getString("LMSeqNo"), b.getString("PageNo"), b.getString("BookMarkValue"));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "service-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the stand-in once per JVM and points System property catprep.url at it. */
	public static synchronized ServiceStandIn start() {
		if (running == null) {
			try {
				running = new ServiceStandIn();
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("service stand-in did not start", e);
			}
			System.setProperty("catprep.url", running.url());
		}
		return running;
	}

	/** The base the app puts before "Xxx.svc/Call", ending in a slash. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
	}

	/** Opens a session for a user, as GetLogin does (for tests that start past sign-in). */
	public synchronized String session(String profileId) {
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, profileId);
		return sid;
	}

	/** A copy of the user's record (GetLogin's keys), or null. */
	public synchronized JSONObject user(String email) {
		JSONObject u = byEmail(email);
		return u == null ? null : copy(u);
	}

	/** The device ids registered for the user. */
	public synchronized Set<String> devices(String profileId) {
		return new LinkedHashSet<>(devices.getOrDefault(profileId, Collections.emptySet()));
	}

	/** The results the user submitted: {UserID, PaperSetid, Category, Earned, Possible, Text}. */
	public synchronized List<JSONObject> results(String profileId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject r : results) {
			if (r.optString("UserID").equals(profileId)) {
				out.add(copy(r));
			}
		}
		return out;
	}

	/** The logs SaveMobileLogs stored, each its query parameters. */
	public synchronized List<Map<String, String>> logs() {
		return new ArrayList<>(logs);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		byte[] body;
		int status = 200;
		String type = "application/json; charset=utf-8";
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			String raw = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
			if (!path.startsWith(PREFIX)) {
				throw new Refused(404, "no such path");
			}
			String call = path.substring(PREFIX.length());
			Map<String, String> q = query(raw);
			Object reply;
			synchronized (this) {
				reply = answer(call, q, raw);
			}
			if (reply instanceof byte[]) {
				body = (byte[]) reply;
				type = call.endsWith(".png") ? "image/png" : call.endsWith(".pdf") || call.contains("DBPath")
						? "application/pdf" : "application/octet-stream";
			} else {
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Refused e) {
			status = e.status;
			body = ("{\"Success\":\"false\",\"Message\":" + JSONObject.quote(e.getMessage()) + "}")
					.getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			status = 500;
			body = ("{\"Success\":\"false\",\"Message\":" + JSONObject.quote(String.valueOf(e)) + "}")
					.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private Object answer(String call, Map<String, String> q, String raw) throws Exception {
		switch (call) {
		case "Authentication.svc/GetLogin":
			return getLogin(q.get("UserName"), q.get("Password"));
		case "Authentication.svc/GetUserRegisterdDevice": {
			boolean user = sessionOf(q.get("SessionID"), q.get("ProfileId"));
			boolean known = user && devices.get(q.get("ProfileId")).contains(q.get("DeviceID"));
			String msg = !user ? "Session expired, please sign in again" : known ? "Device registered" : "New device";
			return new JSONObject().put("GetUserRegisterdDeviceResult", String.valueOf(known))
					.put("Message", msg).put("Success", String.valueOf(known));
		}
		case "UserRegistration.svc/SaveUserDevice": {
			boolean user = sessionOf(q.get("SessionID"), q.get("UserId"));
			if (user && !empty(q.get("UDID"))) {
				devices.get(q.get("UserId")).add(q.get("UDID"));
			}
			boolean ok = user && !empty(q.get("UDID"));
			return new JSONObject().put("OutMessage", ok ? "Device added" : !user ? "Session expired" : "No device id")
					.put("Success", String.valueOf(ok));
		}
		case "Authentication.svc/GetForgetPassword": {
			boolean known = byEmail(q.get("UserName")) != null;
			return new JSONObject().put("Success", String.valueOf(known)).put("Message",
					known ? "Password has been sent to " + q.get("UserName") : "No account for that email");
		}
		case "UserRegistration.svc/SaveReg":
			return saveReg(q);
		case "Logs.svc/SaveMobileLogs":
			logs.add(q);
			return new JSONObject().put("Success", "true");
		case "LearningMaterial.svc/LearningMaterialCatetegory":
			return learning(sessionOf(q.get("SessionId"), q.get("UserId")) ? q.get("UserId") : null);
		case "LearningMaterial.svc/DBPathWithEncrypt": {
			JSONObject t = topics.get(q.get("FileId"));
			String uid = sessions.get(q.get("SessionId"));
			if (uid == null || t == null || "Buy".equals(status(uid, t.getString("SubCategoryId"), t))) {
				throw new Refused(uid == null ? 403 : t == null ? 404 : 403, "not available");
			}
			return resource("/standin/media/" + t.getString("File"));
		}
		case "LearningMaterial.svc/BookMark": {
			JSONArray a = new JSONArray();
			if (sessionOf(q.get("SessionId"), q.get("UserId"))) {
				for (JSONObject b : bookmarks) {
					if (b.getString("UserID").equals(q.get("UserId"))) {
						a.put(copy(b));
					}
				}
			}
			return new JSONObject().put("GetBookMarksResult", a);
		}
		case "LearningMaterial.svc/SaveBookMark":
			return new JSONObject().put("Success", String.valueOf(saveBookmark(q)));
		case "LearningMaterial.svc/DeleteBookMark": {
			JSONObject b = bookmark(q.get("BookMarkId"), q.get("UserId"));
			boolean ok = b != null && sessionOf(q.get("SessionId"), q.get("UserId"));
			if (ok) {
				bookmarks.remove(b);
			}
			return new JSONObject().put("Success", String.valueOf(ok));
		}
		case "LearningMaterial.svc/LMVideoFileCategory": {
			JSONArray a = new JSONArray();
			for (JSONObject c : sessions.containsKey(q.get("SessionId")) ? list(seed.getJSONArray("videos"))
					: new ArrayList<JSONObject>()) {
				a.put(new JSONObject().put("SubCategory", c.getString("SubCategory")).put("SubCategoryid",
						c.getString("SubCategoryid")));
			}
			return new JSONObject().put("GetVideoFileCatetegoryListResult", a);
		}
		case "LearningMaterial.svc/LMVideoFileList": {
			JSONArray a = new JSONArray();
			for (JSONObject c : list(seed.getJSONArray("videos"))) {
				if (c.getString("SubCategoryid").equals(q.get("SubCategoryId")) && sessions.containsKey(q.get("SessionId"))) {
					for (JSONObject f : list(c.getJSONArray("files"))) {
						a.put(new JSONObject().put("FileName", f.getString("FileName")).put("LMSeqNo", f.getString("LMSeqNo")));
					}
				}
			}
			return new JSONObject().put("GetLeaningMaterialVideoFileListResult", a);
		}
		case "LearningMaterial.svc/LMVideoFileDownload":
			return videoZip(q.get("FileId"), q.get("SessionId"));
		case "PaperSet.svc/GetGroupPurchase": {
			JSONArray a = new JSONArray();
			if (sessionOf(q.get("SessionId"), q.get("UserID"))) {
				for (JSONObject cat : list(seed.getJSONArray("practice"))) {
					for (JSONObject set : list(cat.getJSONArray("sets"))) {
						a.put(new JSONObject().put("CategoryName", cat.getString("CategoryName"))
								.put("SubCategoryName", set.getString("SubCategoryName"))
								.put("SubCategoryID", set.getString("SubCategoryID")));
					}
				}
			}
			return new JSONObject().put("GetGroupPurchaseResult", a);
		}
		case "PaperSet.svc/GetPaperSet": {
			JSONArray a = new JSONArray();
			String uid = q.get("UserID");
			for (JSONObject p : sessionOf(q.get("SessionId"), uid) ? papers.values() : new ArrayList<JSONObject>()) {
				if (p.getString("ExamSubCatID").equals(q.get("ExamSubCatID"))) {
					a.put(new JSONObject().put("ExamSubCatID", p.getString("ExamSubCatID"))
							.put("PaperName", p.getString("PaperName")).put("PaperSetID", p.getString("PaperSetID"))
							.put("Status", status(uid, p.getString("PaperSetID"), p)).put("Type", p.getString("Type")));
				}
			}
			return new JSONObject().put("GetPaperSetResult", a);
		}
		case "PaperSet.svc/GREPaperSet":
			return paperZip(q.get("PaperSetId"), q.get("SessionId"));
		case "OngoingTest.svc/FreeExam":
			return freeExam(raw);
		case "ProgressReport.svc/GetProgressReport":
			return progress(sessionOf(q.get("SessionId"), q.get("UserID")) ? q.get("UserID") : null);
		case "News.svc/GetExamNews": {
			JSONArray a = new JSONArray();
			for (JSONObject n : sessions.containsKey(q.get("SessionId")) ? list(seed.getJSONArray("news"))
					: new ArrayList<JSONObject>()) {
				a.put(new JSONObject().put("Description", n.getString("Description"))
						.put("ImageName", n.getString("ImageName")).put("ImageUrl", url() + "media/" + n.getString("ImageName"))
						.put("NewsDate", n.getString("NewsDate")).put("NewsId", n.getString("NewsId"))
						.put("NewsName", n.getString("NewsName")));
			}
			return new JSONObject().put("GetExamNewsResult", a);
		}
		case "Badges.svc/GetBadgesUNLocked":
			return badges("GetBadgesUNLockedResult", true, sessionOf(q.get("SessionId"), q.get("UserID")) ? q.get("UserID") : null);
		case "Badges.svc/GetBadgesLocked":
			return badges("GetBadgesLockedResult", false, sessionOf(q.get("SessionId"), q.get("UserID")) ? q.get("UserID") : null);
		default:
			if (call.startsWith("media/") && !call.contains("..")) {
				return resource("/standin/" + call);
			}
			throw new Refused(404, "no such call: " + call);
		}
	}

	// ---- users and sessions ----

	private JSONObject getLogin(String name, String password) throws JSONException {
		JSONObject u = byEmail(name);
		JSONArray a = new JSONArray();
		String sid = "", msg;
		if (u == null) {
			msg = "No account for that email";
		} else if (!u.getString("Password").equals(password)) {
			msg = "Wrong password";
		} else {
			a.put(copy(u));
			sid = session(u.getString("ProfileID"));
			msg = "Welcome " + u.getString("Name");
		}
		return new JSONObject().put("mGetCredentialResult", a).put("SessionID", sid)
				.put("Success", String.valueOf(!sid.isEmpty())).put("Message", msg);
	}

	private JSONObject saveReg(Map<String, String> q) throws JSONException {
		String id = q.getOrDefault("Id", "0"), email = q.get("Email"), msg;
		JSONObject u = "0".equals(id) ? new JSONObject() : users.get(id);
		JSONObject other = byEmail(email);
		if (u == null) {
			msg = "No such user";
		} else if (empty(email) || empty(q.get("Name")) || ("0".equals(id) && empty(q.get("PWD")))) {
			msg = "Name, email and password are required";
		} else if (other != null && other != u) {
			msg = "This email is already registered";
		} else {
			if ("0".equals(id)) {
				id = String.valueOf(++nextUser);
				u.put("ProfileID", id);
				users.put(id, u);
				devices.put(id, new LinkedHashSet<>());
				purchased.put(id, new LinkedHashSet<>());
				msg = "Registration successful, please sign in";
			} else {
				msg = "Profile updated";
			}
			String[][] map = { { "Name", "Name" }, { "PrimaryEmail", "Email" }, { "MobileNo", "Mobile" },
					{ "City", "City" }, { "State", "State" }, { "ZipCode", "Zip" }, { "Country", "Country" },
					{ "DegreeInterested", "DGI" }, { "CountryInterested", "CI" }, { "ExamYear", "Year" },
					{ "Password", "PWD" } };
			for (String[] m : map) {
				u.put(m[0], q.getOrDefault(m[1], ""));
			}
			if (!empty(q.get("UDID"))) {
				devices.get(id).add(q.get("UDID"));
			}
			return new JSONObject().put("Success", "true").put("Message", msg);
		}
		return new JSONObject().put("Success", "false").put("Message", msg);
	}

	private JSONObject byEmail(String email) {
		for (JSONObject u : users.values()) {
			if (u.optString("PrimaryEmail").equalsIgnoreCase(email == null ? "" : email.trim())) {
				return u;
			}
		}
		return null;
	}

	/** True when the session is open and belongs to that user. */
	private boolean sessionOf(String sid, String profileId) {
		return sid != null && profileId != null && profileId.equals(sessions.get(sid));
	}

	private String status(String uid, String itemId, JSONObject item) {
		if ("Free".equalsIgnoreCase(item.optString("Price"))) {
			return "Free";
		}
		return purchased.getOrDefault(uid, Collections.emptySet()).contains(itemId) ? "Purchased" : "Buy";
	}

	// ---- learning material and bookmarks ----

	private JSONObject learning(String uid) throws JSONException {
		JSONArray sections = new JSONArray();
		for (JSONObject section : uid == null ? new ArrayList<JSONObject>() : list(seed.getJSONArray("learning"))) {
			JSONArray a = new JSONArray();
			for (JSONObject t : list(section.getJSONArray("topics"))) {
				a.put(new JSONObject().put("SubCategoryId", t.getString("SubCategoryId"))
						.put("SubCategoryName", t.getString("SubCategoryName"))
						.put("CategoryName", section.getString("CategoryName"))
						.put("Status", status(uid, t.getString("SubCategoryId"), t)));
			}
			sections.put(new JSONObject().put("topics", a));
		}
		return new JSONObject().put("sections", sections);
	}

	private JSONObject topicBySeq(String lmSeqNo) throws JSONException {
		for (JSONObject t : topics.values()) {
			if (t.getString("LMSeqNo").equals(lmSeqNo)) {
				return t;
			}
		}
		return null;
	}

	private JSONObject addBookmark(String uid, String lmSeqNo, String page, String value) throws JSONException {
		JSONObject t = topicBySeq(lmSeqNo);
		if (t == null) {
			return null;
		}
		JSONObject b = new JSONObject().put("HeadingName", t.getString("SubCategoryName")).put("UserID", uid)
				.put("SubCategoryId", t.getString("SubCategoryId")).put("PageNo", page).put("LMSeqNo", lmSeqNo)
				.put("BookMarkValue", value).put("BookMarkSeqNo", String.valueOf(++nextBookmark));
		bookmarks.add(b);
		return b;
	}

	private JSONObject bookmark(String seqNo, String uid) throws JSONException {
		for (JSONObject b : bookmarks) {
			if (b.getString("BookMarkSeqNo").equals(seqNo) && b.getString("UserID").equals(uid)) {
				return b;
			}
		}
		return null;
	}

	/** BookMarkSeqNo 0 adds a bookmark to the topic with that LMSeqNo; otherwise edits the user's own. */
	private boolean saveBookmark(Map<String, String> q) throws JSONException {
		String uid = q.get("UserId"), page = q.getOrDefault("PageNo", "");
		if (uid == null || !users.containsKey(uid) || !page.matches("\\d+") || topicBySeq(q.get("LMSeqNo")) == null) {
			return false;
		}
		if ("0".equals(q.get("BookMarkSeqNo"))) {
			return addBookmark(uid, q.get("LMSeqNo"), page, q.getOrDefault("BookMarkValue", "")) != null;
		}
		JSONObject b = bookmark(q.get("BookMarkSeqNo"), uid);
		if (b == null || !b.getString("LMSeqNo").equals(q.get("LMSeqNo"))) {
			return false;
		}
		b.put("PageNo", page).put("BookMarkValue", q.getOrDefault("BookMarkValue", ""));
		return true;
	}

	private byte[] videoZip(String lmSeqNo, String sid) throws Exception {
		if (!sessions.containsKey(sid)) {
			throw new Refused(403, "Session expired");
		}
		for (JSONObject c : list(seed.getJSONArray("videos"))) {
			for (JSONObject f : list(c.getJSONArray("files"))) {
				if (f.getString("LMSeqNo").equals(lmSeqNo)) {
					Map<String, byte[]> entries = new LinkedHashMap<>();
					entries.put(f.getString("FileName") + ".mp4", resource("/standin/media/" + f.getString("File")));
					return zip(entries);
				}
			}
		}
		throw new Refused(404, "no such video");
	}

	// ---- practice, results and what is computed from them ----

	private JSONArray answerKey(JSONObject paper) throws JSONException {
		JSONArray key = new JSONArray();
		JSONObject template = seed.getJSONObject("keys").getJSONObject(paper.getString("Key"));
		List<JSONObject> qs = list(template.getJSONArray("questions"));
		for (int i = 0; i < qs.size(); i++) {
			JSONObject q = qs.get(i);
			String n = String.valueOf(i + 1);
			key.put(new JSONObject().put("NoofOptions", q.getString("NoofOptions"))
					.put("MutipleAnswer", q.getString("RightAnswer").contains(",") ? "Y" : "N")
					.put("PaperSetId", paper.getString("PaperSetID"))
					.put("QuestionId", paper.getString("PaperSetID") + String.format("%02d", i + 1))
					.put("RightAnswer", q.getString("RightAnswer"))
					.put("QuestionImageName", "q" + n + ".png").put("SolutionImageName", "s" + n + ".png")
					.put("PassageImageName", template.getString("Passage"))
					.put("GraphImageName", q.optBoolean("Graph") ? "g" + n + ".png" : "")
					.put("Mark", q.getString("Mark")));
		}
		return key;
	}

	private byte[] paperZip(String id, String sid) throws Exception {
		JSONObject p = papers.get(id);
		String uid = sessions.get(sid);
		if (uid == null || p == null || "Buy".equals(status(uid, id, p))) {
			throw new Refused(uid == null ? 403 : p == null ? 404 : 403, "not available");
		}
		JSONArray key = answerKey(p);
		Map<String, byte[]> entries = new LinkedHashMap<>();
		entries.put(id + ".json", new JSONObject().put("GREAnswerKey", key).toString().getBytes(StandardCharsets.UTF_8));
		for (JSONObject q : list(key)) {
			entries.put(q.getString("QuestionImageName"), resource("/standin/media/question.png"));
			entries.put(q.getString("SolutionImageName"), resource("/standin/media/solution.png"));
			if (!q.getString("GraphImageName").isEmpty()) {
				entries.put(q.getString("GraphImageName"), resource("/standin/media/question.png"));
			}
			if (!q.getString("PassageImageName").isEmpty()) {
				entries.put(q.getString("PassageImageName"), resource("/standin/media/material.pdf"));
			}
		}
		return zip(entries);
	}

	/** Text is Practice_Answer's {"PaperSet":{"ItemCollection":[{ID,Time,Ans,CorrectAnswer,Mark}],TotalMark,PaperSetid,UserID}}. */
	private JSONObject freeExam(String raw) throws Exception {
		int from = raw.indexOf("Text="), to = raw.lastIndexOf("&SessionId=");
		String uid = to < 0 ? null : sessions.get(decode(raw.substring(to + 11), false));
		JSONObject set = null;
		if (from >= 0 && to > from) {
			set = new JSONObject(decode(raw.substring(from + 5, to), false)).getJSONObject("PaperSet");
		}
		JSONObject p = set == null ? null : papers.get(set.optString("PaperSetid"));
		if (uid == null || p == null || !uid.equals(set.optString("UserID"))) {
			return new JSONObject().put("Success", "false").put("Message", uid == null ? "Session expired" : "Unknown paper set");
		}
		Map<String, String> given = new HashMap<>();
		for (JSONObject item : list(set.getJSONArray("ItemCollection"))) {
			given.put(item.getString("ID"), item.getString("Ans"));
		}
		double earned = 0, possible = 0;
		for (JSONObject q : list(answerKey(p))) {
			double mark = Double.parseDouble(q.getString("Mark"));
			possible += mark;
			if (q.getString("RightAnswer").equalsIgnoreCase(given.getOrDefault(q.getString("QuestionId"), ""))) {
				earned += mark;
			}
		}
		results.add(new JSONObject().put("UserID", uid).put("PaperSetid", p.getString("PaperSetID"))
				.put("Category", p.getString("CategoryName")).put("Earned", earned).put("Possible", possible)
				.put("Text", set));
		return new JSONObject().put("Success", "true").put("Message", "Result saved");
	}

	private JSONObject progress(String uid) throws JSONException {
		JSONArray a = new JSONArray();
		if (uid != null) {
			List<JSONObject> cats = list(seed.getJSONArray("practice"));
			Collections.reverse(cats);
			double allEarned = 0, allPossible = 0;
			for (JSONObject cat : cats) {
				double earned = 0, possible = 0;
				for (JSONObject r : results(uid)) {
					if (r.getString("Category").equals(cat.getString("CategoryName"))) {
						earned += r.getDouble("Earned");
						possible += r.getDouble("Possible");
					}
				}
				allEarned += earned;
				allPossible += possible;
				a.put(new JSONObject().put("CategoryName", cat.getString("CategoryName")).put("Score", percent(earned, possible)));
			}
			a.put(new JSONObject().put("CategoryName", "Overall").put("Score", percent(allEarned, allPossible)));
		}
		return new JSONObject().put("GetProgressReportResult", a);
	}

	private static String percent(double earned, double possible) {
		return String.valueOf(possible == 0 ? 0 : Math.round(earned * 100 / possible));
	}

	private JSONObject badges(String key, boolean unlocked, String uid) throws JSONException {
		JSONArray a = new JSONArray();
		if (uid != null) {
			List<JSONObject> mine = results(uid);
			long best = 0;
			for (JSONObject r : mine) {
				best = Math.max(best, Long.parseLong(percent(r.getDouble("Earned"), r.getDouble("Possible"))));
			}
			for (JSONObject b : list(seed.getJSONArray("badges"))) {
				boolean has = mine.size() >= b.getInt("MinResults") && best >= b.getInt("MinScore");
				if (has == unlocked) {
					a.put(new JSONObject().put("BadgeDescription", b.getString("BadgeDescription"))
							.put("BadgeID", b.getString("BadgeID")).put("BadgeName", b.getString("BadgeName"))
							.put("ImageName", b.getString("ImageName")).put("ImageUrl", url() + "media/" + b.getString("ImageName")));
				}
			}
		}
		return new JSONObject().put(key, a);
	}

	// ---- helpers ----

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String part : raw.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				q.put(decode(part.substring(0, eq), true), decode(part.substring(eq + 1), true));
			}
		}
		return q;
	}

	/** Percent-decodes as UTF-8; '+' is a space only where the app used URLEncoder (plus). */
	private static String decode(String s, boolean plus) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+' && plus) {
				out.write(' ');
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static byte[] zip(Map<String, byte[]> entries) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				zip.write(e.getValue());
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = ServiceStandIn.class.getResourceAsStream(name)) {
			if (in == null) {
				throw new Refused(404, "no such file: " + name);
			}
			return in.readAllBytes();
		}
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	private static Set<String> strings(JSONArray a) throws JSONException {
		Set<String> out = new LinkedHashSet<>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.getString(i));
		}
		return out;
	}

	private static JSONObject copy(JSONObject o) {
		try {
			return new JSONObject(o.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** A refused call: answered with this HTTP status and {Success:"false",Message}. */
	private static final class Refused extends IOException {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}
}
