/*
 * Drives the account screens end to end under Robolectric against a live API server. Each test
 * starts the activities itself with the intents the previous screen recorded, types into fields,
 * clicks buttons, and waits for the background requests by idling the main looper. The launcher
 * opens the sign-in screen for a result. A closed screen is simulated by handing the launcher a
 * cancelled result, after which it starts its next screen, the main tabs once a token is stored.
 * Server-side state is checked through the API client and through the server's test outbox pages
 * for mail and SMS, with random emails and phones so accounts don't collide.
 */
package co.kr.ixmenex.frnz.account;

import static co.kr.ixmenex.frnz.TestSupport.signUp;
import static co.kr.ixmenex.frnz.TestSupport.signedIn;
import static co.kr.ixmenex.frnz.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.wheelpicker.WheelView;
import co.kr.ixmenex.frnz.main.MainTabActivity;
import co.kr.ixmenex.frnz.main.SplashActivity;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.AccountApi;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;

/** The account jobs: sign-up and sign-in from the app's start (email, Kakao, Facebook), and recovery. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {

	/**
	 * Reads back what the screens under test store: the access token, the signed-in email and the
	 * token type.
	 */
	private final PreferencesManager pref = new PreferencesManager(RuntimeEnvironment.getApplication());
	/**
	 * Set by launch() and read by backToSplash(), so backToSplash() only works in a test that has
	 * called launch() first.
	 */
	private SplashActivity splash;

	public static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Polls until the activity has started another one and takes that intent off Robolectric's
	 * recorded queue. A second call therefore waits for the next start rather than returning the
	 * same intent again. The one-slot array lets the lambda hand its result out.
	 */
	public static Intent next(Activity a) throws Exception {
		Intent[] i = new Intent[1];
		waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The message of the dialog on top (none while the progress dialog is). */
	private static String dialogText() {
		// The two-button dialog's message view. A progress dialog has no such view, so null comes
		// back and waitFor keeps polling until the answer dialog is on top.
		TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.twoline_twobtn_dlgtext1);
		return t == null ? null : t.getText().toString();
	}

	/** The launcher, up to the sign-in screen it opens for a result. */
	private Intent launch() throws Exception {
		// Building the launcher runs its start-up. Idling two seconds of looper time lets work it
		// posted with a delay run before the started screen is awaited.
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return next(splash);
	}

	/** Back on the launcher: the screen it started for a result has closed. */
	private Intent backToSplash(Intent started) throws Exception {
		// Robolectric returns no results by itself, so the cancelled result is handed in as if the
		// started screen had closed. The launcher reacts by starting its next screen, and that
		// intent is the answer.
		shadowOf(splash).receiveResult(started, Activity.RESULT_CANCELED, null);
		return next(splash);
	}

	/**
	 * Opens the field's wheel dialog, turns the wheel to the row index and confirms. The wheel has
	 * the id year in the month and day dialogs too.
	 */
	private static void pick(Activity a, int field, int index) {
		a.findViewById(field).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.year)).setCurrentItem(index);
		d.findViewById(R.id.date_set).performClick();
	}

	/**
	 * The forms' confirm button: the right-hand action inside the title bar, shared by CreateEmail
	 * and CreateInformation.
	 */
	private static void done(Activity a) {
		a.findViewById(R.id.create_account_title).findViewById(R.id.action_right_area).performClick();
	}

	/** Fills CreateInformation: nickname, gender and the birthday through the wheel dialogs. */
	private static void fillInformation(CreateInformation info) {
		// The spaces check that the nickname is stored trimmed: the first test reads back Mina
		// from the server.
		type(info, R.id.create_account_nickname, " Mina ");
		info.findViewById(R.id.create_account_female_btn).performClick();
		pick(info, R.id.create_account_birth_year, 10);
		// Index 4 here and 16 below give month 5 and day 17, which the first test reads back as
		// 5/17.
		pick(info, R.id.create_account_birth_month, 4);
		pick(info, R.id.create_account_birth_day, 16);
		done(info);
	}

	/** GET of the API server's test page path (its outbox), as JSON. */
	private static JSONObject outbox(String path) throws Exception {
		try (Scanner s = new Scanner(new URL("https://api.service.example:8443" + path).openStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token. An empty body makes next() throw NoSuchElementException.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** A new user with a phone number; returns {email, phone}. */
	private static String[] userWithPhone() {
		// nextInt(89999999) gives 0 to 89999998, so the part after 010 runs from 10000000 to
		// 99999998 and always has eight digits.
		String phone = "010" + (10000000 + new Random().nextInt(89999999));
		AccountUserData user = new AccountUserData();
		user.loginType = "frnz";
		// The email is built from the phone, so it is as unique as the random phone is.
		user.email = "p" + phone + "@mail.example";
		user.password = "password1";
		user.nickname = "Phone";
		user.gender = "m";
		user.phone = phone;
		// Signs up through the API client rather than the screens, and fails the test unless the
		// server answers with success.
		assertEquals(RequestResult.SUCCESS, new AccountApi(RuntimeEnvironment.getApplication()).accountSignUp(user).get("result_code"));
		return new String[] { user.email, phone };
	}

	/** The last SMS that the API server sent to that phone, as the phone receives it. */
	private static void receiveSms(String phone) throws Exception {
		JSONArray sent = outbox("/test/sms?phone=" + phone).getJSONArray("messages");
		// Takes the last entry of the outbox's messages array as the message from the latest send.
		receiveSms("1588", sent.getString(sent.length() - 1));
	}

	/** An SMS as the phone receives it: a GSM SMS-DELIVER PDU in UCS-2, broadcast as SMS_RECEIVED. */
	private static void receiveSms(String from, String body) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[] { 0, 0x04, (byte) from.length(), (byte) 0x81 });
		for (int i = 0; i < from.length(); i += 2)
			o.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4 | from.charAt(i) - '0');
		// Two bytes per basic character, so an n-character body gives 2n bytes.
		byte[] ud = body.getBytes("UTF-16BE");
		// The final byte is the user data length in bytes. It is a single byte, so bodies of up to
		// 127 characters fit.
		o.write(new byte[] { 0, 0x08, 0x52, 0x10, 0x10, 0, 0, 0, 0, (byte) ud.length });
		o.write(ud);
		// Delivered as the platform delivers an incoming text, as an array of PDUs plus the 3gpp
		// format extra, so a receiver in the app registered for SMS_RECEIVED gets it.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { o.toByteArray() }).putExtra("format", "3gpp"));
	}

	@Test
	public void signsUpWithAnEmailFromTheStart() throws Exception {
		// The whole email path: launcher, sign-in screen, CreateEmail, CreateInformation, then
		// LoginActivity with post_signup, which signs the new account in and finishes. The
		// launcher then sends the user to the main tabs.
		Intent signInIntent = launch();
		SignInActivity signIn = start(SignInActivity.class, signInIntent);
		signIn.findViewById(R.id.frnz_signin).performClick();
		CreateEmail create = start(CreateEmail.class, next(signIn));
		String email = "new." + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
		type(create, R.id.create_account_email, email);
		type(create, R.id.create_account_pwd, "secret1");
		type(create, R.id.create_account_pwd_again, "secret1");
		done(create);
		CreateInformation info = start(CreateInformation.class, next(create));
		fillInformation(info);
		Intent login = next(info);
		assertTrue(login.getBooleanExtra("post_signup", false));
		LoginActivity loginActivity = start(LoginActivity.class, login);
		waitFor(() -> loginActivity.isFinishing());
		assertEquals(email, pref.getMyEmail());
		assertEquals("frnz", pref.getTokenType());
		// Read from the server rather than the form, which proves the trimmed nickname and
		// birthday were stored.
		Map<String, String> me = new GeneralApi(info).getMyProfile();
		assertEquals("Mina 5/17", me.get("nickname") + " " + me.get("birth_month") + "/" + me.get("birth_day"));
		assertEquals(MainTabActivity.class.getName(), backToSplash(signInIntent).getComponent().getClassName());
	}

	@Test
	public void createEmailChecksTheAddressAndPasswords() throws Exception {
		// Each done() shows only the first failing check's message, and no next screen may start.
		CreateEmail create = start(CreateEmail.class, null);
		done(create);
		assertEquals(create.getString(R.string.input_email), dialogText());
		type(create, R.id.create_account_email, "mina@");
		done(create);
		assertEquals(create.getString(R.string.invalid_email), dialogText());
		type(create, R.id.create_account_email, signUp("Taken", "m"));
		type(create, R.id.create_account_pwd, "secret1");
		type(create, R.id.create_account_pwd_again, "secret1");
		done(create);
		// The taken-email check goes to the server, so its dialog comes later. dialogText stays
		// null meanwhile, under the progress dialog.
		waitFor(() -> create.getString(R.string.existed_email).equals(dialogText()));
		type(create, R.id.create_account_email, "free." + UUID.randomUUID().toString().substring(0, 8) + "@mail.example");
		type(create, R.id.create_account_pwd_again, "secret2");
		done(create);
		waitFor(() -> create.getString(R.string.password_not_same).equals(dialogText()));
		// Now the password both breaks the rule and differs from the repeat, and the rule's
		// message wins, so the rule is checked before the match.
		type(create, R.id.create_account_pwd, "short");
		done(create);
		waitFor(() -> create.getString(R.string.password_rule_hint).equals(dialogText()));
		assertNull(shadowOf(create).getNextStartedActivity());
	}

	@Test
	public void createInformationAsksForEachField() throws Exception {
		CreateInformation info = start(CreateInformation.class, null);
		done(info);
		assertEquals(info.getString(R.string.input_nickname), dialogText());
		type(info, R.id.create_account_nickname, "Mina");
		done(info);
		assertEquals(info.getString(R.string.input_gender), dialogText());
		info.findViewById(R.id.create_account_male_btn).performClick();
		done(info);
		assertEquals(info.getString(R.string.select_birth_year), dialogText());
		// A day chosen before the year is refused with a toast, not a dialog.
		info.findViewById(R.id.create_account_birth_day).performClick();
		assertEquals(info.getString(R.string.select_birth_year), ShadowToast.getTextOfLatestToast());
		pick(info, R.id.create_account_birth_year, 0);
		pick(info, R.id.create_account_birth_month, 1);
		done(info);
		assertEquals(info.getString(R.string.select_birth_day), dialogText());
		pick(info, R.id.create_account_birth_day, 16);
		// Even after the agree click, done() still stops at the terms message, and nothing starts.
		info.findViewById(R.id.create_account_agree).performClick();
		done(info);
		assertEquals(info.getString(R.string.agree_terms_privacy), dialogText());
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void signsUpAndInWithKakao() throws Exception {
		// The button only records the kakao token type and closes the sign-in screen. The launcher
		// then starts KakaoLoginActivity, which opens CreateInformation for a user new to the
		// server.
		Intent signInIntent = launch();
		start(SignInActivity.class, signInIntent).findViewById(R.id.kakao_login_btn).performClick();
		assertEquals("kakao", pref.getTokenType());
		Intent kakaoIntent = backToSplash(signInIntent);
		KakaoLoginActivity kakao = start(KakaoLoginActivity.class, kakaoIntent);
		CreateInformation info = start(CreateInformation.class, next(kakao));
		fillInformation(info);
		waitFor(() -> info.isFinishing());
		assertTrue(!pref.getSSOAccessToken().isEmpty());
		assertEquals("kakao", pref.getTokenType());
		assertEquals(MainTabActivity.class.getName(), backToSplash(kakaoIntent).getComponent().getClassName());

		// the same Kakao user again: known to the server, signed in without a sign-up
		pref.setSSOAccessToken("");
		// The launcher's intent is reused. This time the login activity finishes without starting
		// CreateInformation.
		KakaoLoginActivity again = start(KakaoLoginActivity.class, kakaoIntent);
		waitFor(() -> again.isFinishing());
		assertTrue(!pref.getSSOAccessToken().isEmpty());
		assertEquals("kakao", pref.getTokenType());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void signsUpAndInWithFacebook() throws Exception {
		Intent signInIntent = launch();
		SignInActivity signIn = start(SignInActivity.class, signInIntent);
		// Unlike the kakao button, this one opens CreateInformation from the sign-in screen
		// itself.
		signIn.findViewById(R.id.facebook_login_btn).performClick();
		CreateInformation info = start(CreateInformation.class, next(signIn));
		fillInformation(info);
		waitFor(() -> info.isFinishing());
		assertEquals("facebook", pref.getTokenType());
		assertEquals(MainTabActivity.class.getName(), backToSplash(signInIntent).getComponent().getClassName());

		// the same Facebook user again: known to the server, signed in without a sign-up
		pref.setSSOAccessToken("");
		// A fresh launch, since the token was cleared. The sign-in screen now finishes straight
		// away.
		Intent again = launch();
		SignInActivity signInAgain = start(SignInActivity.class, again);
		signInAgain.findViewById(R.id.facebook_login_btn).performClick();
		waitFor(() -> signInAgain.isFinishing());
		assertNull(shadowOf(signInAgain).getNextStartedActivity());
		assertEquals(MainTabActivity.class.getName(), backToSplash(again).getComponent().getClassName());
	}

	@Test
	public void logsInWithEmailAndPasswordFromTheStart() throws Exception {
		String email = signUp("Login", "f");
		Intent signInIntent = launch();
		SignInActivity signIn = start(SignInActivity.class, signInIntent);
		signIn.findViewById(R.id.frnz_login).performClick();
		LoginActivity login = start(LoginActivity.class, next(signIn));
		type(login, R.id.login_id_edit, email);
		type(login, R.id.login_pwd_edit, "wrong1");
		login.findViewById(R.id.login_send).performClick();
		// The server's own text for bad credentials is shown, so it is matched literally rather
		// than by a string resource.
		waitFor(() -> "wrong email or password".equals(dialogText()));
		type(login, R.id.login_pwd_edit, "password1");
		login.findViewById(R.id.login_send).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals(email, pref.getMyEmail());
		assertEquals("frnz", pref.getTokenType());
		assertEquals(MainTabActivity.class.getName(), backToSplash(signInIntent).getComponent().getClassName());
	}

	@Test
	public void quickLoginSignsTheLastAccountOfThisDeviceInAgain() throws Exception {
		// Leaves this device's last account email in preferences. Clearing the token then stands
		// for a signed-out device, and one tap signs it in again.
		signedIn("Quick");
		String email = pref.getMyEmail();
		pref.setSSOAccessToken("");
		QuickLoginActivity quick = start(QuickLoginActivity.class, new Intent().putExtra("email", email));
		quick.findViewById(R.id.quick_login_btn).performClick();
		waitFor(() -> quick.isFinishing());
		assertTrue(!pref.getSSOAccessToken().isEmpty());
	}

	@Test
	public void findsTheEmailByPhone() throws Exception {
		String[] user = userWithPhone();
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.find_id_btn).performClick();
		Intent find = next(login);
		FindIdDialogActivity dialog = start(FindIdDialogActivity.class, find);
		type(dialog, R.id.find_id_phone, user[1]);
		dialog.findViewById(R.id.find_id_confirm).performClick();
		waitFor(() -> dialog.isFinishing());
		// The dialog returns the found email as its result, which the test carries back to
		// LoginActivity by hand. LoginActivity then fills the id field.
		shadowOf(login).receiveResult(find, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals(user[0], ((EditText) login.findViewById(R.id.login_id_edit)).getText().toString());
	}

	@Test
	public void sendsATemporaryPassword() throws Exception {
		String email = signUp("Temp", "m");
		LoginActivity login = start(LoginActivity.class, null);
		// Text that isn't an email gets a toast and sends no request.
		type(login, R.id.login_id_edit, "not an email");
		login.findViewById(R.id.find_pwd_btn).performClick();
		assertEquals(login.getString(R.string.find_pwd1_desc1), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_id_edit, email);
		login.findViewById(R.id.find_pwd_btn).performClick();
		waitFor(() -> login.getString(R.string.sent_temporary_password_message).equals(ShadowToast.getTextOfLatestToast()));
		String mail = outbox("/test/mail?email=" + email).getJSONArray("messages").getString(0);
		// The temporary password is the text between the mail's last [ and last ], which the
		// server must then accept for login.
		String temp = mail.substring(mail.lastIndexOf('[') + 1, mail.lastIndexOf(']'));
		assertEquals(RequestResult.SUCCESS, new AccountApi(login).login(email, temp).get("result_code"));
	}

	@Test
	public void resetsThePasswordByAnSmsCode() throws Exception {
		String[] user = userWithPhone();
		FindPassword1 step1 = start(FindPassword1.class, null);
		type(step1, R.id.find_pwd1_email, user[0]);
		type(step1, R.id.find_pwd1_phone, user[1]);
		step1.findViewById(R.id.find_pwd1_next).performClick();
		FindPassword2 step2 = start(FindPassword2.class, next(step1));
		step2.findViewById(R.id.find_pwd2_send).performClick();
		// The screen stores the sent code in preferences, so a non-empty value means the send
		// request has come back.
		waitFor(() -> !pref.getSMSAuthNum().isEmpty());
		String code = outbox("/test/sms?phone=" + user[1]).getString("code");
		receiveSms(user[1]);
		// Receiving the SMS makes step 2 fill the code field itself, and the test waits for that
		// before confirming.
		waitFor(() -> code.equals(((EditText) step2.findViewById(R.id.find_pwd2_auth_num)).getText().toString()));
		step2.findViewById(R.id.find_pwd2_confirm).performClick();
		FindPassword3 step3 = start(FindPassword3.class, next(step2));
		type(step3, R.id.find_pwd3_newpwd, "renewed1");
		type(step3, R.id.find_pwd3_newpwd_again, "renewed1");
		step3.findViewById(R.id.find_pwd3_finish).performClick();
		assertEquals(LoginActivity.class.getName(), next(step3).getComponent().getClassName());
		assertEquals(RequestResult.SUCCESS, new AccountApi(step3).login(user[0], "renewed1").get("result_code"));
	}

	@Test
	public void signsUpWithAPhoneCheckedBySms() throws Exception {
		AccountUserData data = new AccountUserData();
		data.loginType = "frnz";
		data.email = "sms." + new Random().nextInt(1000000000) + "@mail.example";
		data.password = "secret1";
		data.nickname = "Sms";
		data.gender = "f";
		SMSAuthActivity sms = start(SMSAuthActivity.class, new Intent().putExtra("data", data));
		String phone = "010" + (10000000 + new Random().nextInt(89999999));
		type(sms, R.id.sms_auth_phone, phone);
		// The phone isn't verified yet, so nothing starts, as the null check further down
		// confirms.
		sms.findViewById(R.id.sms_auth_next).performClick(); // not yet checked: does nothing
		sms.findViewById(R.id.sms_auth_send).performClick();
		waitFor(() -> !pref.getSMSAuthNum().isEmpty());
		receiveSms(phone);
		// Delivers the broadcast on the main looper so the code is filled in before Confirm is
		// pressed.
		shadowOf(Looper.getMainLooper()).idle();
		sms.findViewById(R.id.sms_auth_confirm).performClick();
		// After confirming, the verified phone is shown as text. Next then signs the account up
		// and goes to login with post_signup.
		assertEquals(phone, ((TextView) sms.findViewById(R.id.sms_auth_phone_text)).getText().toString());
		assertNull(shadowOf(sms).getNextStartedActivity());
		sms.findViewById(R.id.sms_auth_next).performClick();
		Intent login = next(sms);
		assertTrue(login.getBooleanExtra("post_signup", false));
		assertEquals(data.email, new AccountApi(sms).findEmail(phone).get("email"));
	}
}
