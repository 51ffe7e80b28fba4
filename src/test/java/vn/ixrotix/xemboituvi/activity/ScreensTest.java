/*
 * Robolectric tests drive each fortune screen against a FortuneServer started on a free loopback
 * port before every test and stopped after it. Each test points FortuneRequester.serverUrl at that
 * server, picks spinner items and clicks btn_xem_kq. It then polls with waitUntil, which idles the
 * main looper so the posted results run, until the result text or WebView data appears or the
 * loading dialog closes. Two tests swap the server: one for a port where nothing listens, one for
 * a server whose page lacks the divs the stub server uses.
 */
package vn.ixrotix.xemboituvi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import fortune.FortuneServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.FortuneRequester;

import vn.ixrotix.xemboituvi.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick any free port; the real one is read back from the bound
		// address.
		server = FortuneServer.start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		useServerOnPort(server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		// Delay 0 closes at once; this stops whatever server the field holds, including one a test
		// put in its place.
		server.stop(0);
	}

	@Test
	public void canChiFollowsTheYear() {
		assertEquals("Giap-Ty", Tuvi2015Activity.getCanChi(1924, RuntimeEnvironment.getApplication()));
		assertEquals("Giap-Ngo", Tuvi2015Activity.getCanChi(1954, RuntimeEnvironment.getApplication()));
		assertEquals("Quy-Hoi", Tuvi2015Activity.getCanChi(1983, RuntimeEnvironment.getApplication()));
		assertEquals("Ky-Ti", Tuvi2015Activity.getCanChi(1989, RuntimeEnvironment.getApplication()));
	}

	@Test
	public void buildingAgeShowsTheOwnersAgeInThePickedYear() {
		TuoiXayNhaActivity activity = Robolectric.buildActivity(TuoiXayNhaActivity.class).setup().get();
		assertEquals("Tuổi xây nhà", activity.headerTitle.getText().toString());
		// The expected 1980 below means position 56 is 1980 (1980 - 1924), so this screen's
		// birth-year list starts at 1924.
		pick(activity, R.id.spn_nam_sinh, 1980 - 1924);
		pick(activity, R.id.spn_nam_khoicong, 1);
		// The assertion below takes spinner position 1 to mean two years after the current year.
		int constructionYear = Calendar.getInstance().get(Calendar.YEAR) + 2;

		String content = clickAndWaitForText(activity, R.id.tvContent);

		assertTrue(content, content.contains("1980 (Canh-Than)"));
		// The age counts the birth year as age 1, so a construction year 20 years after 1980 must
		// show 21.
		assertTrue(content, content.contains(constructionYear + " khi " + (constructionYear - 1980 + 1) + " tuổi"));
		// Message 3 must have closed the dialog as well as filled the text.
		assertFalse(activity.progressDialog.isShowing());
	}

	@Test
	public void yearHoroscopeLoadsThePickedYearAndSexIntoTheWebView() {
		final Tuvi2015Activity activity = Robolectric.buildActivity(Tuvi2015Activity.class).setup().get();
		assertTrue(activity.headerTitle.getText().toString().startsWith("Tử vi 20"));
		// 1983 - 1954 = 29, so this screen's list starts at 1954.
		pick(activity, R.id.spn_nam_sinh, 1983 - 1954);
		((RadioButton) activity.findViewById(R.id.radioNu)).setChecked(true);

		activity.findViewById(R.id.btn_xem_kq).performClick();
		// This screen shows its result in a WebView, so the wait is on the shadow's last
		// loadDataWithBaseURL call rather than on a TextView.
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null;
			}
		});

		String data = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		// The data must equal the div's text exactly, so the div tags the server wraps it in are
		// not passed on to the WebView.
		assertEquals("Tử vi năm của tuổi Quy-Hoi, sinh năm 1983, Nữ mạng.", data);
		assertFalse(activity.progressDialog.isShowing());
	}

	@Test
	public void lifetimeHoroscopeShowsTitleAndContentForThePickedYear() {
		TuvitrondoiActivity activity = Robolectric.buildActivity(TuvitrondoiActivity.class).setup().get();
		assertEquals("Tử vi trọn đời", activity.headerTitle.getText().toString());
		pick(activity, R.id.spn_nam_sinh, 1954 - 1924);

		String content = clickAndWaitForText(activity, R.id.tvContent);

		assertEquals("Tử vi trọn đời tuổi Giap-Ngo", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString().trim());
		assertEquals("Tuổi Giap-Ngo, Nam mạng.", content);
	}

	@Test
	public void yearFortuneShowsThePickedYearAndSex() {
		Vanhan2015Activity activity = Robolectric.buildActivity(Vanhan2015Activity.class).setup().get();
		assertTrue(activity.headerTitle.getText().toString().startsWith("Vận hạn 20"));
		// 1990 - 1946 = 44, so this screen's list starts at 1946.
		pick(activity, R.id.spn_nam_sinh, 1990 - 1946);
		((RadioButton) activity.findViewById(R.id.radioNu)).setChecked(true);

		String content = clickAndWaitForText(activity, R.id.tvContent);

		assertEquals("Vận hạn của tuổi Canh-Ngo, sinh năm 1990, Nữ mạng.", content);
	}

	@Test
	public void unreachableServerEndsWithTheLoadingDialogDismissed() throws Exception {
		// Binding port 0 and then closing the socket frees a port where nothing listens, so the
		// connect fails with an IOException and message 1 is the only result.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		useServerOnPort(closed.getLocalPort());
		Vanhan2015Activity activity = Robolectric.buildActivity(Vanhan2015Activity.class).setup().get();

		activity.findViewById(R.id.btn_xem_kq).performClick();
		// Message 0 is sent on this thread during the click, so the dialog shows before any looper
		// idling.
		assertTrue(activity.progressDialog.isShowing());
		waitForTheLoadingDialogToClose(activity);

		assertFalse(activity.progressDialog.isShowing());
		// No message 3 arrived, so the content stays empty.
		assertEquals("", ((TextView) activity.findViewById(R.id.tvContent)).getText().toString());
	}

	@Test
	public void pageWithoutTheSelectedDivCrashesNoScreen() throws Exception {
		// Stopped and replaced: startServer's server is gone, and stopServer stops this one
		// instead.
		server.stop(0);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// A 200 page whose only div has class error, none of the classes the stub server's
				// pages use.
				byte[] body = "<html><body><div class=\"error\">Lỗi máy chủ</div></body></html>".getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		useServerOnPort(server.getAddress().getPort());

		// Every screen must handle message 3 carrying this page and still close its dialog; an
		// exception in a handler would fail the test.
		for (Class<? extends BaseActivity> screen : Arrays.asList(TuoiXayNhaActivity.class, Tuvi2015Activity.class, TuvitrondoiActivity.class, Vanhan2015Activity.class)) {
			BaseActivity activity = Robolectric.buildActivity(screen).setup().get();
			activity.findViewById(R.id.btn_xem_kq).performClick();
			waitForTheLoadingDialogToClose(activity);
			assertFalse(screen.getSimpleName(), activity.progressDialog.isShowing());
		}
	}

	private static void pick(BaseActivity activity, int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		// Idling runs whatever setSelection queued on the main looper before the test clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String clickAndWaitForText(BaseActivity activity, int textViewId) {
		final TextView view = activity.findViewById(textViewId);
		activity.findViewById(R.id.btn_xem_kq).performClick();
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Any non-empty text counts as the result having arrived, since these views start
				// empty.
				return view.getText().length() > 0;
			}
		});
		return view.getText().toString().trim();
	}

	private static void useServerOnPort(int port) {
		// The field is static, so it carries over between tests; startServer resets it before each
		// one.
		FortuneRequester.serverUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
	}

	private static void waitForTheLoadingDialogToClose(final BaseActivity activity) {
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !activity.progressDialog.isShowing();
			}
		});
	}

	private static void waitUntil(BooleanSupplier condition) {
		// Gives up after 10 s without failing, so a timeout shows up as a wrong value in the
		// caller's assertions.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// The sleep gives the worker thread time to fetch; idle() then runs the Runnables
			// mainHandler posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
