/*
 * Each public method turns one reading into a server path plus its form fields, given as
 * alternating name and value strings, and passes them to request, which does all of the messaging
 * and threading. serverUrl is read each time request builds a connection, so changing it affects
 * only later requests. keyValues must hold whole name and value pairs, because Jsoup's
 * data(String...) rejects an odd count.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import vn.ixrotix.xemboituvi.ResultCallback;

/**
 * Asks the fortune web server for a reading. Each request sends message 0 (show loading), fetches
 * the page off the main thread, then hands its HTML to the callback as message 3 on the main
 * thread, or sends message 1 (hide loading) when the fetch fails.
 */
public class FortuneRequester {

	/**
	 * Address of the fortune server; by default the stand-in on this machine.
	 */
	public static String serverUrl = "http://localhost:8080";

	public static void requestBuildingAge(ResultCallback callback, String constructionYear, String birthYear, String birthCanChi) {
		request(callback, "/xay-nha", "namXay", constructionYear, "namSinh", birthYear, "canChi", birthCanChi);
	}

	public static void requestYearHoroscope(ResultCallback callback, int indexSex, String birthCanChi, String birthYear) {
		request(callback, "/tu-vi-nam", "gioiTinh", indexSex + "", "canChi", birthCanChi, "namSinh", birthYear);
	}

	public static void requestLifetimeHoroscope(ResultCallback callback, int indexSex, String birthCanChi) {
		request(callback, "/tu-vi-tron-doi", "gioiTinh", indexSex + "", "canChi", birthCanChi);
	}

	public static void requestYearFortune(ResultCallback callback, int indexSex, String birthCanChi, String birthYear) {
		request(callback, "/van-han", "gioiTinh", indexSex + "", "canChi", birthCanChi, "namSinh", birthYear);
	}

	private static void request(final ResultCallback callback, String path, String... keyValues) {
		// Sent on the caller's thread before any work starts, so the loading signal always comes
		// before message 3 or 1.
		callback.onMessage(0, null);
		// Jsoup.connect defaults to GET, so data puts the pairs in the query string; for example,
		// requestYearFortune(cb, 1, "Canh-Ngo", "1990") fetches
		// /van-han?gioiTinh=1&canChi=Canh-Ngo&namSinh=1990.
		final Connection connection = Jsoup.connect(serverUrl + path).data(keyValues);
		// Bound to the main looper whatever thread calls request, so both results reach the
		// callback on the main thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocks this worker thread until the body is read; by default Jsoup also
					// reports a non-2xx status as an IOException, which lands in the catch below.
					final String html = connection.execute().body();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onMessage(3, html);
						}
					});
				} catch (IOException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onMessage(1, null);
						}
					});
				}
			}
		}).start();
	}
}
