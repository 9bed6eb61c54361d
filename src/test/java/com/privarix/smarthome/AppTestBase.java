package com.privarix.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.privarix.smarthome.activity.ClientMainPageActivity;
import com.privarix.smarthome.activity.LoginActivity;
import com.privarix.smarthome.util.ActList;
import com.privarix.smarthome.util.CustomerHttpClient;
import com.privarix.smarthome.util.StaticValue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the stand-in server from stubs/ for each test, points the app's settings at it, and
 * drives the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The server process of the current test, replaced whenever startServer runs.
	 */
	private Process server;
	/** Where the stand-in listens, as the app's settings take it. */
	protected String address;

	@Before
	public void startServer() throws Exception {
		// Each test gets a fresh server loaded from the default data file, so device states
		// changed by one test do not carry into the next.
		startServer("stubs/home.txt");
	}

	protected void startServer(String dataFile) throws Exception {
		// Stopping first lets a test call startServer again with another data file partway
		// through.
		stopServer();
		int port;
		// Port 0 makes the system choose a free port. The socket is closed again so the server
		// process can bind that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SmartHomeServer.java",
				String.valueOf(port), dataFile).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
		// The server must print a line containing "listening" first. Any other first line, or end
		// of output, fails the test before any request is made.
		String first = out.readLine();
		assertTrue("server did not start: " + first, first != null && first.contains("listening"));
		// Draining the rest of the output keeps the process from blocking on a full pipe and
		// copies its log into the test output.
		new Thread(() -> out.lines().forEach(System.out::println)).start();
		address = "127.0.0.1:" + port;
		// Cleared so nothing from an earlier test's login remains; tests that skip login start
		// with no session.
		StaticValue.userName = StaticValue.userPassword = StaticValue.deviceID = StaticValue.sessionID = null;
		// commit, not apply, so the address is written before LoginActivity reads it in onCreate.
		RuntimeEnvironment.getApplication().getSharedPreferences("smarthome", Context.MODE_PRIVATE).edit().putString("serverip", address).commit();
		// The camera list is read from this same server.
		StaticValue.mspip = address;
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.destroy();
		}
		ActList.acts.clear();
	}

	/** Logs in through the login screen; returns that screen. */
	protected static LoginActivity login(String name, String password) {
		// setup runs create, start and resume, so the fields and buttons exist.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username_edittext, name);
		type(login, R.id.login_password_edittext, password);
		// click idles the main looper, so the login request and any startActivity have run by the
		// time this returns.
		click(login, R.id.ok_btn);
		return login;
	}

	/** Logs in as the data file's user and takes the main page it opens off the started list. */
	protected static LoginActivity login() {
		// These credentials must match the user in the default data file.
		LoginActivity login = login("admin", "123456");
		// This consumes the started intent, so a later started() on the same screen sees only what
		// follows.
		assertEquals(ClientMainPageActivity.class.getName(), started(login));
		return login;
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	/** Taps a button of the newest dialog the app showed. */
	protected static void clickInDialog(int button) {
		// getLatestDialog is the newest dialog shown, until ShadowDialog.reset clears it.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row of a list or grid the way a finger does. */
	protected static void tapRow(Activity screen, int listId, int position) {
		AbsListView list = screen.findViewById(listId);
		// populateItems lays out the rows; without it the list has no children and getChildAt
		// returns null.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	protected static String rowText(Activity screen, int listId, int position, int textId) {
		AbsListView list = screen.findViewById(listId);
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(position).findViewById(textId)).getText().toString();
	}

	/** The text a screen shows in a view. */
	protected static String shown(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of the newest dialog the app showed. */
	protected static String dialogText() {
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.showmessage_textview);
		return text.getText().toString();
	}

	protected static String started(Activity screen) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		// null when nothing has started since the last call; each call consumes one intent.
		return next == null ? null : next.getComponent().getClassName();
	}

	protected static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The state the server now holds for a device, asked with the session login gave. */
	protected static String serverState(String type, String id) throws Exception {
		// Asks with the session login gave, so it shows what the app's requests changed on the
		// server rather than in the local cache.
		String answer = CustomerHttpClient.post("http://" + StaticValue.serverip + "/smartHome/mobile/UserQueryList.action",
				"[{\"UserQueryList\":{\"type\":\"" + type + "\",\"sessionID\":\"" + StaticValue.sessionID + "\"}}]");
		JSONArray list = new JSONArray(answer).getJSONObject(0).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject device = list.getJSONObject(i);
			if (device.getString("operate_id").equals(id)) {
				return device.getString("controlState");
			}
		}
		// null when no device of that type has this id.
		return null;
	}
}
