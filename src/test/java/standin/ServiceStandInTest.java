package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilevio.andorid.catprep.AppTestRunner;
import com.brilevio.andorid.catprep.Practice_Answer;
import com.brilevio.andorid.catprep.Practice_Inner;
import com.brilevio.andorid.catprep.Practice_Test;
import com.brilevio.andorid.utils.Constants;
import com.brilevio.andorid.utils.inapp.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import pojo.Answer_Practice_Var;

@RunWith(AppTestRunner.class)
public class ServiceStandInTest {
	ServiceStandIn service;
	String url;

	@Before
	public void setUp() {
		service = ServiceStandIn.start();
		url = Constants.url = service.url();
	}

	JSONObject get(String call) throws Exception {
		return new JSONObject(Utils.getJSONString(url + call));
	}

	/** Registers a new user (device "dev-A") and signs in; returns {ProfileID, SessionID}. */
	String[] newUser() throws Exception {
		String email = "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
		JSONObject reg = get("UserRegistration.svc/SaveReg?Id=0&Name=Ann+Lee&Email=" + email + "&PWD=pw%26x&Mobile=1"
				+ "&City=Pune&State=MH&Zip=4&Country=India&DGI=MBA&CI=India&UDID=dev-A&UDNAME=Pixel&Year=2026&ExamId=2&Version=4.0");
		assertEquals("true", reg.getString("Success"));
		JSONObject login = get("Authentication.svc/GetLogin?UserName=" + email + "&Password=pw%26x&DeviceID=dev-A");
		JSONObject u = login.getJSONArray("mGetCredentialResult").getJSONObject(0);
		assertEquals("Ann Lee", u.getString("Name"));
		return new String[] { u.getString("ProfileID"), login.getString("SessionID"), email };
	}

	List<String> entries(String call) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url + call).openConnection();
		List<String> names = new ArrayList<>();
		if (c.getResponseCode() != 200) {
			names.add(String.valueOf(c.getResponseCode()));
			return names;
		}
		try (ZipInputStream zip = new ZipInputStream(c.getInputStream())) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				names.add(e.getName());
			}
		}
		return names;
	}

	String head(String call) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url + call).openConnection();
		if (c.getResponseCode() != 200) {
			return String.valueOf(c.getResponseCode());
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readNBytes(4), "ISO-8859-1");
		}
	}

	@Test
	public void eachCallAnswersFromItsStateOrSeed() throws Exception {
		String[] me = newUser();
		String id = me[0], s = "&SessionId=" + me[1];
		// a second registration with the same email is refused; an update keeps the password when PWD is empty
		assertEquals("false", get("UserRegistration.svc/SaveReg?Id=0&Name=X&Email=" + me[2] + "&PWD=p").getString("Success"));
		assertEquals("true", get("UserRegistration.svc/SaveReg?Id=" + id + "&Name=Ann+Lee&Email=" + me[2]
				+ "&PWD=&City=Delhi").getString("Success"));
		assertEquals("Delhi", service.user(me[2]).getString("City"));
		assertEquals("pw&x", service.user(me[2]).getString("Password"));
		assertEquals("true", get("Authentication.svc/GetForgetPassword?UserName=" + me[2] + "&DeviceID=x").getString("Success"));
		assertEquals("false", get("Authentication.svc/GetForgetPassword?UserName=nobody@example.com&DeviceID=x").getString("Success"));

		// devices: the one given at registration is known, another is added by SaveUserDevice
		String dev = "Authentication.svc/GetUserRegisterdDevice?ProfileId=" + id + "&SessionID=" + me[1] + "&DeviceID=";
		assertEquals("true", get(dev + "dev-A").getString("Success"));
		assertEquals("false", get(dev + "dev-B").getString("Success"));
		assertEquals("true", get("UserRegistration.svc/SaveUserDevice?UserId=" + id + "&UDID=dev-B&UDNAME=Tab&SessionID=" + me[1]).getString("Success"));
		assertEquals("true", get(dev + "dev-B").getString("GetUserRegisterdDeviceResult"));

		// learning material: two sections, statuses by purchase, PDFs only where free or bought
		JSONArray sections = get("LearningMaterial.svc/LearningMaterialCatetegory?Exam=CAT&UserId=" + id + s).getJSONArray("sections");
		assertEquals(2, sections.length());
		String statuses = sections.toString();
		assertTrue(statuses.contains("\"Free\"") && statuses.contains("\"Buy\"") && !statuses.contains("Purchased"));
		assertTrue(get("LearningMaterial.svc/LearningMaterialCatetegory?Exam=CAT&UserId=1&SessionId=" + service.session("1")).toString().contains("Purchased"));
		assertEquals("%PDF", head("LearningMaterial.svc/DBPathWithEncrypt?FileId=101" + s));
		assertEquals("403", head("LearningMaterial.svc/DBPathWithEncrypt?FileId=102" + s));

		// bookmarks: add (through the double slash Notes uses), edit, list, delete; only the owner may
		String save = "/LearningMaterial.svc/SaveBookMark?LMSeqNo=401&PageNo=2&BookMarkValue=Tone+words&UserId=";
		assertEquals("true", get(save.replace("?", "?BookMarkSeqNo=0&") + id).getString("Success"));
		JSONObject b = get("LearningMaterial.svc/BookMark?UserId=" + id + "&Exam=CAT" + s).getJSONArray("GetBookMarksResult").getJSONObject(0);
		assertEquals("Reading Comprehension Basics", b.getString("HeadingName"));
		assertEquals("101", b.getString("SubCategoryId"));
		String seq = b.getString("BookMarkSeqNo");
		assertEquals("true", get(save.replace("?", "?BookMarkSeqNo=" + seq + "&").replace("Tone+words", "Edited") + id).getString("Success"));
		assertEquals("false", get(save.replace("?", "?BookMarkSeqNo=" + seq + "&") + "1").getString("Success"));
		assertEquals("Edited", get("LearningMaterial.svc/BookMark?UserId=" + id + s).getJSONArray("GetBookMarksResult").getJSONObject(0).getString("BookMarkValue"));
		assertEquals("true", get("LearningMaterial.svc/DeleteBookMark?UserId=" + id + "&BookMarkId=" + seq + s).getString("Success"));
		assertEquals(0, get("LearningMaterial.svc/BookMark?UserId=" + id + s).getJSONArray("GetBookMarksResult").length());

		// practice: the reading set is the last category's first child (the app reverses the groups)
		JSONArray groups = get("PaperSet.svc/GetGroupPurchase?Exam=CAT&UserID=" + id + s).getJSONArray("GetGroupPurchaseResult");
		JSONObject reading = null;
		for (int i = groups.length() - 1; reading == null; i--) {
			if (!groups.getJSONObject(i - 1).getString("CategoryName").equals(groups.getJSONObject(i).getString("CategoryName"))) {
				reading = groups.getJSONObject(i);
			}
		}
		JSONArray sets = get("PaperSet.svc/GetPaperSet?Examid=2&ExamSubCatID=" + reading.getString("SubCategoryID") + "&UserID=" + id + s).getJSONArray("GetPaperSetResult");
		assertEquals("Free", sets.getJSONObject(0).getString("Status"));
		assertEquals("Buy", sets.getJSONObject(1).getString("Status"));
		String paper = sets.getJSONObject(0).getString("PaperSetID");
		List<String> zip = entries("PaperSet.svc/GREPaperSet?PaperSetId=" + paper + "&FileExt=zip" + s);
		assertTrue(zip.toString(), zip.containsAll(List.of(paper + ".json", "q1.png", "s1.png", "passage.pdf")));
		assertEquals(List.of("403"), entries("PaperSet.svc/GREPaperSet?PaperSetId=" + sets.getJSONObject(1).getString("PaperSetID") + "&FileExt=zip" + s));

		// videos, news and badges
		JSONObject cat = get("LearningMaterial.svc/LMVideoFileCategory?Exam=CAT" + s).getJSONArray("GetVideoFileCatetegoryListResult").getJSONObject(0);
		JSONObject file = get("LearningMaterial.svc/LMVideoFileList?SubCategoryId=" + cat.getString("SubCategoryid") + s)
				.getJSONArray("GetLeaningMaterialVideoFileListResult").getJSONObject(0);
		assertEquals(List.of(file.getString("FileName") + ".mp4"), entries("LearningMaterial.svc/LMVideoFileDownload?FileId=" + file.getString("LMSeqNo") + s));
		JSONObject news = get("News.svc/GetExamNews?ExamId=2" + s).getJSONArray("GetExamNewsResult").getJSONObject(0);
		assertTrue(news.getString("Description").startsWith("<p>"));
		assertEquals("\u0089PNG", head(news.getString("ImageUrl").substring(url.length())));
		assertEquals(0, get("Badges.svc/GetBadgesUNLocked?Exam=CAT&UserID=" + id + s).getJSONArray("GetBadgesUNLockedResult").length());
		assertEquals(4, get("Badges.svc/GetBadgesLocked?Exam=CAT&UserID=" + id + s).getJSONArray("GetBadgesLockedResult").length());

		// logs: the app's own error reporter stores one
		Constants.update_log(RuntimeEnvironment.getApplication(), id, "StandInProbe", "run", new Exception("boom"));
		assertEquals("boom", service.logs().get(service.logs().size() - 1).get("message"));
	}

	@Test
	public void wrongPasswordUnknownUserAndForeignSessionsAreRefused() throws Exception {
		for (String q : new String[] { "student@example.com&Password=wrong", "nobody@example.com&Password=Study2026" }) {
			JSONObject r = get("Authentication.svc/GetLogin?UserName=" + q + "&DeviceID=x");
			assertEquals("false", r.getString("Success"));
			assertFalse(r.getString("Message").isEmpty());
			assertEquals("", r.getString("SessionID"));
			assertEquals(0, r.getJSONArray("mGetCredentialResult").length());
		}
		String[] me = newUser();
		// another user's session, or a made-up one, opens nothing of user 1
		for (String sid : new String[] { me[1], "made-up" }) {
			String s = "&UserID=1&SessionId=" + sid;
			assertEquals(0, get("PaperSet.svc/GetGroupPurchase?Exam=CAT" + s).getJSONArray("GetGroupPurchaseResult").length());
			assertEquals(0, get("ProgressReport.svc/GetProgressReport?Exam=CAT" + s).getJSONArray("GetProgressReportResult").length());
			assertEquals(0, get("LearningMaterial.svc/BookMark?UserId=1&SessionId=" + sid).getJSONArray("GetBookMarksResult").length());
			assertEquals("false", get("LearningMaterial.svc/DeleteBookMark?UserId=1&BookMarkId=1&SessionId=" + sid).getString("Success"));
			JSONObject d = get("Authentication.svc/GetUserRegisterdDevice?ProfileId=1&DeviceID=null&SessionID=" + sid);
			assertEquals("false", d.getString("Success"));
			assertFalse(d.getString("Message").isEmpty());
		}
		assertEquals("false", get("UserRegistration.svc/SaveReg?Id=999999&Name=X&Email=x@example.com&PWD=p").getString("Success"));
	}

	@Test
	public void resultSubmittedByPracticeAnswerShowsInProgressAndBadges() throws Exception {
		String[] me = newUser();
		Constants.uid = me[0];
		Constants.sid = me[1];
		// Arithmetic Set 1 (key "quant": marks 2,1,3,2): the first and third right, 5 of 8 marks
		Practice_Inner.ex_paper_set_id = "2101";
		String[] answers = { "E", "A", "A,F", "0" };
		Practice_Test.answer_practice_vars.clear();
		for (int i = 0; i < answers.length; i++) {
			Answer_Practice_Var a = new Answer_Practice_Var();
			a.setId("21010" + (i + 1));
			a.setDuration("00:1" + i);
			a.setAns(answers[i]);
			a.setMark(i % 2 == 0 ? "2" : "0.0");
			a.setCrct_ans(i % 2 == 0 ? "crct" : "wrng");
			a.setQuestion("Question " + (i + 1));
			Practice_Test.answer_practice_vars.add(a);
		}
		Robolectric.buildActivity(Practice_Answer.class).setup();
		assertEquals(1, service.results(me[0]).size());

		JSONArray report = get("ProgressReport.svc/GetProgressReport?Exam=CAT&UserID=" + me[0] + "&SessionId=" + me[1])
				.getJSONArray("GetProgressReportResult");
		assertEquals("[Verbal 0, Quantitative 63, Overall 63]", scores(report));
		JSONArray unlocked = get("Badges.svc/GetBadgesUNLocked?Exam=CAT&UserID=" + me[0] + "&SessionId=" + me[1])
				.getJSONArray("GetBadgesUNLockedResult");
		assertEquals(2, unlocked.length());
		assertEquals("Half Way", unlocked.getJSONObject(1).getString("BadgeName"));
	}

	static String scores(JSONArray report) throws Exception {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < report.length(); i++) {
			out.add(report.getJSONObject(i).getString("CategoryName") + " " + Integer.parseInt(report.getJSONObject(i).getString("Score")));
		}
		return out.toString();
	}
}
