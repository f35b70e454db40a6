package com.draronix.android.Marcher.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import com.draronix.android.Marcher.Model.DataManager;
import com.draronix.android.Marcher.Util.JSONFileCreater;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * RequestProcessor with ParserController against a server at the code's host names (the
 * hosts file sends them to 127.0.0.1:80).
 */
@RunWith(RobolectricTestRunner.class)
public class RequestProcessorTest {

	private static final File APP_DATA = new File("/data/data/com.draronix.android.Marcher");
	private static final String CALL = "/mobileapp/remote/call.php";

	private final DataManager dataManager = DataManager.getInstance();
	private final Map<String, String> answers = new HashMap<String, String>();
	private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
	private int status = 200;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		APP_DATA.mkdirs();
		new File(APP_DATA, "missionsStates.txt").delete();
		new File(APP_DATA, "blocks.txt").delete();
		for (String key : new String[] { "Path:blocks", "Path:strings", "Path:media", "PATH:cdn",
				"CACHE:STRINGS", "CACHE:MEDIA" }) {
			dataManager.removeObject(key);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().toString());
			String body = answers.get(exchange.getRequestURI().getPath());
			byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(body == null ? 404 : status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		RequestProcessor.createInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static List<NameValuePair> cacheParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mode",
				"com.inca2.core.base.blockrenderer.getcurrentcachefilelocations"));
		return params;
	}

	private static final String LOCATIONS = "{\"success\":true,\"data\":{"
			+ "\"paths\":{\"blocks\":\"./cache/blocks.json\",\"localisation\":{"
			+ "\"strings\":\"./cache/strings.json\",\"media\":\"./cache/media.json\"}},"
			+ "\"missions\":{\"states\":{\"11\":{\"release_date\":\"01/01/12\",\"release_date_ts\":1325376000,\"released\":true}}},"
			+ "\"cdn\":\"http://www.app-cdn.example/mobileapp/\"}}";

	@Test
	public void cacheLocationsThenFilesAreStored() {
		answers.put(CALL, LOCATIONS);
		answers.put("/mobileapp/cache/blocks.json",
				"{\"blocks\":[{\"block_id\":11,\"type\":\"GameMission\",\"name\":\"One\"}]}");
		answers.put("/mobileapp/cache/strings.json",
				"{\"countries\":{\"c1\":{\"label\":{\"#id\":\"s1\",\"#value\":\"Chile\"}}},"
						+ "\"clips\":{\"youtube\":{\"k\":{\"label\":{\"#id\":\"s2\",\"#value\":\"Chase\"}}}}}");
		answers.put("/mobileapp/cache/media.json",
				"{\"clips\":{\"k\":{\"thumbnail\":{\"#id\":\"m1\",\"#value\":{\"suffix\":\"t.png\"}}}},"
						+ "\"images\":{\"i\":{\"full\":{\"#id\":\"m2\",\"#value\":{\"suffix\":\"f.png\"}}}}}");
		RequestProcessor processor = RequestProcessor.getInstance();

		assertEquals(100, processor.apiGetCacheFile(cacheParams()));
		assertTrue(asked.get(0).startsWith(CALL + "?mode=com.inca2.core.base.blockrenderer.getcurrentcachefilelocations"));
		assertEquals("./cache/blocks.json", dataManager.getObject("Path:blocks"));
		assertEquals("http://www.app-cdn.example/mobileapp/", dataManager.getObject("PATH:cdn"));
		assertTrue(new JSONFileCreater("missionsStates.txt").readFile().contains("\"released\":true"));

		assertEquals(100, processor.apiGetBlocksFile(new ArrayList<NameValuePair>()));
		assertEquals(answers.get("/mobileapp/cache/blocks.json"), new JSONFileCreater("blocks.txt").readFile());
		assertEquals(100, processor.apiGetStringsFile(new ArrayList<NameValuePair>()));
		Map<?, ?> strings = (Map<?, ?>) dataManager.getObject("CACHE:STRINGS");
		assertEquals("Chile", strings.get("s1"));
		assertEquals("Chase", strings.get("s2"));
		assertEquals(100, processor.apiGetMediaFile(new ArrayList<NameValuePair>()));
		Map<?, ?> media = (Map<?, ?>) dataManager.getObject("CACHE:MEDIA");
		assertEquals("t.png", media.get("m1"));
		assertEquals("f.png", media.get("m2"));
	}

	@Test
	public void refusedLocationsStoreNothing() {
		answers.put(CALL, "{\"success\":false,\"data\":{\"paths\":{\"blocks\":\"./b.json\"}}}");
		assertEquals(0, RequestProcessor.getInstance().apiGetCacheFile(cacheParams()));
		assertNull(dataManager.getObject("Path:blocks"));
		assertFalse(new File(APP_DATA, "missionsStates.txt").exists());
	}

	@Test
	public void answerWithErrorStatusIsNotParsed() {
		answers.put(CALL, LOCATIONS);
		status = 500;
		assertEquals(0, RequestProcessor.getInstance().apiGetCacheFile(cacheParams()));
		assertNull(dataManager.getObject("Path:blocks"));
	}

	@Test
	public void noNetworkSendsNoRequest() {
		answers.put(CALL, LOCATIONS);
		Context context = RequestProcessor.getInstance().getAppContext();
		ShadowConnectivityManager connectivity = shadowOf(
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			connectivity.setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		assertEquals(0, RequestProcessor.getInstance().apiGetCacheFile(cacheParams()));
		assertTrue(asked.isEmpty());
	}
}
