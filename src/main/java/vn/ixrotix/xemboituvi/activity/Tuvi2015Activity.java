/*
 * Shows a yearly horoscope for a chosen birth year and sex in a WebView, and provides the static
 * getCanChi helper that the other activities in this package call. onCreate builds the birth-year
 * spinner, wires the WebView and the result button, and starts loading a banner and an
 * interstitial ad. The button handler turns the chosen year into a stem-branch label and sends it,
 * with the sex index and the year, to FortuneRequester. The reply reaches the callback field,
 * which extracts one div of the returned page and loads its inner HTML into the WebView. Back
 * presses may show the interstitial once it has loaded.
 */
package vn.ixrotix.xemboituvi.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import unnamed.FortuneRequester;

import vn.ixrotix.xemboituvi.R;
import vn.ixrotix.xemboituvi.ResultCallback;

public class Tuvi2015Activity extends BaseActivity {

	private Button viewResultButton;
	private TextView titleView;

	private Spinner birthYearSpinner;
	

	private String birthYear = "1954";
	/**
	 * Public so that TuvitrondoiActivity can use the same unit id for its own interstitial.
	 */
	public static String interstitialAdUnitId="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Random r = new Random();
		int onMaxRange=3;
		int randomNumber = r.nextInt(onMaxRange);
		// The ad shows on roughly one back press in three (nextInt(3) == 1), and only if the
		// interstitial has finished loading; otherwise nothing extra happens.
		if(randomNumber==1) {
			if(interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}
	}
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1. set content view
		setContentView(R.layout.activity_tuvi2015);
		

		// 2. init header
		initHeader();

		// 3. set title for activity
		final Calendar cal = Calendar.getInstance();
		int thisYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12. During December the title
		// already names the coming year, e.g. December 2024 shows "Tử vi 2025".
		int month = cal.get(Calendar.MONTH) + 1;
		
		if (month == 12) {
			thisYear++;
		}
		
		headerTitle.setText("Tử vi "+thisYear);

		// 4. init year spinners
		birthYearSpinner = findViewById(R.id.spn_nam_sinh);
		initBirthYearSpinner();

		// 5. assign view with id;
		viewResultButton = findViewById(R.id.btn_xem_kq);
		titleView = findViewById(R.id.tvTitle);
		webView = findViewById(R.id.webview);
		// Passing true also clears cached files on disk, so earlier responses are not reused.
		webView.clearCache(true);
		webView.setWebViewClient(new WebViewClient() 
        {
			@Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A failed load hides the WebView completely instead of showing an error page, and
                // nothing in this class makes it visible again.
                view.setVisibility(View.GONE);          
            }
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
		        // The link is loaded in the same view and true is returned, so navigation stays
		        // inside this WebView.
		        view.loadUrl(url);
		        return true;
			}
        });
		 sexGroup = findViewById(R.id.radioSex);


		// 6. set action for view result button
		viewResultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedSexId = sexGroup.getCheckedRadioButtonId();
		        selectedSexButton = findViewById(selectedSexId);
				// The index is the checked button's position among the group's children, so the
				// value sent depends on the order of the buttons in the layout.
				int indexSex = sexGroup.indexOfChild(selectedSexButton);
				
				String birthCanChi = getCanChi(Integer.parseInt(birthYear), Tuvi2015Activity.this);
				
				FortuneRequester.requestYearHoroscope(callback,indexSex, birthCanChi, birthYear);
			}
		});
		
		
		AdView adView = findViewById(R.id.adView);
		AdRequest bannerRequest = new AdRequest.Builder().build();
		adView.loadAd(bannerRequest);
		
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(interstitialAdUnitId);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	
    private int selectedSexId = 0;
    private RadioButton selectedSexButton;
    private RadioGroup sexGroup;

    /**
     * Birth years run from 1954 up to the current year inclusive, because the loop bound is next
     * year and is exclusive. The birthYear default "1954" matches the first entry.
     */
    private void initBirthYearSpinner() {
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		thisYear += 1;

		List<String> list = new ArrayList<String>();
		for (int i = 1954; i < thisYear; i++) {
			list.add(i+"");
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		birthYearSpinner.setAdapter(dataAdapter);
		birthYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				birthYear = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	private WebView webView;

	private ResultCallback callback = new ResultCallback() {
		@Override
		public <T> void onMessage(int id, T data) {
			switch (id) {
			case 0:
				//show loading
				progressDialog.show();
				break;

			case 1:
				//hide loading
				progressDialog.dismiss();
				break;

			case 3:
				//parse html
				progressDialog.dismiss();
				String html = (String) data;

				Document doc = Jsoup.parse(html);
				
				Elements tuviElements = doc.select("div[class=body-boi-ngay-sinh-theo-bai]");
				Element tuviElement = tuviElements.first();
				webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				// Only the inner HTML of the first div whose class attribute exactly equals
				// "body-boi-ngay-sinh-theo-bai" is loaded; with no match the WebView keeps its
				// previous content.
				if (tuviElement != null)
					webView.loadDataWithBaseURL(null, tuviElement.html(), "text/html", "UTF-8", null);
				
				break;
				
			default:
				break;
			}
			
		}
	};
	
	/**
	 * Builds a "stem-branch" label for year n. The stem comes from the last digit of n, and the
	 * branch comes from the string-array resource list_chi_new at index (n - 1924) % 12. The
	 * Context is used only to read that resource.
	 */
	public static String getCanChi(int n, Context context) {
		String tenCan = "";
		String tenChi = "";
		if (n > 0) {
			// The last digit picks the stem, e.g. 1984 % 10 = 4 gives "Giap". For n of 0 or less
			// the stem stays empty.
			switch (n % 10) {
			case 0:
				tenCan = "Canh";
				break;
			case 1:
				tenCan = "Tan";
				break;
			case 2:
				tenCan = "Nhan";
				break;
			case 3:
				tenCan = "Quy";
				break;
			case 4:
				tenCan = "Giap";
				break;
			case 5:
				tenCan = "At";
				break;
			case 6:
				tenCan = "Binh";
				break;
			case 7:
				tenCan = "Dinh";
				break;
			case 8:
				tenCan = "Mau";
				break;
			case 9:
				tenCan = "Ky";
				break;
			}

		}
		
		// Example: 1954 gives 30 % 12 = 6, the seventh entry, while 1924 and 1936 both give index
		// 0. If the array has no entry at the index, the branch stays empty and the result ends
		// with "-".
		int chiIndex = (n - 1924) % 12;
		String[] chiNames = context.getResources().getStringArray(R.array.list_chi_new);
		if( chiNames != null && chiNames.length > chiIndex)
			tenChi = chiNames[chiIndex];
		
		return tenCan+"-"+tenChi;
	}
}
