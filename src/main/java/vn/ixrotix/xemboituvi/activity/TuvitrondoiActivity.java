/*
 * Lets the user pick a birth year and sex, requests a lifetime horoscope from FortuneRequester,
 * and shows the title and body of the returned page as styled text. The spinner writes the
 * selected year into birthYear, which the button handler converts to a stem-branch label with
 * Tuvi2015Activity.getCanChi. Only that label and the sex index are sent, not the year itself.
 * Replies arrive through the callback field, keyed by message id. onCreate also loads a banner,
 * plus an interstitial that uses the unit id held by Tuvi2015Activity, and back presses may show
 * that interstitial once it has loaded.
 */
package vn.ixrotix.xemboituvi.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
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

public class TuvitrondoiActivity extends BaseActivity {

	private Button viewResultButton;
	private TextView titleView;
	private TextView contentView;

	private Spinner birthYearSpinner;
	

	/**
	 * Matches the first spinner entry, so a request made before any selection is reported uses the
	 * year the spinner shows.
	 */
	String birthYear = "1924";
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Random r = new Random();
		int onMaxRange=3;
		int randomNumber = r.nextInt(onMaxRange);
		// nextInt(3) returns 0 to 2, so the interstitial shows on about a third of back presses,
		// and only when it is already loaded.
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
		setContentView(R.layout.activity_tuvitrondoi);

		// 2. init header
		initHeader();

		// 3. set title for activity
		headerTitle.setText("Tử vi trọn đời");

		// 4. init year spinners
		birthYearSpinner = findViewById(R.id.spn_nam_sinh);

		// Adding one makes the exclusive loop bound next year, so the list runs from 1924 through
		// the current year, e.g. 101 entries in 2024.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		thisYear += 1;

		List<String> list = new ArrayList<String>();
		for (int i = 1924; i < thisYear; i++) {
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

		// 5. assign view with id;
		viewResultButton = findViewById(R.id.btn_xem_kq);
		titleView = findViewById(R.id.tvTitle);
		contentView = findViewById(R.id.tvContent);
		 sexGroup = findViewById(R.id.radioSex);


		// 6. set action for view result button
		viewResultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedSexId = sexGroup.getCheckedRadioButtonId();
		        selectedSexButton = findViewById(selectedSexId);
				// This is the checked button's position among the group's children, so the value
				// sent follows the layout's button order.
				int indexSex = sexGroup.indexOfChild(selectedSexButton);
				
				String birthCanChi = Tuvi2015Activity.getCanChi(Integer.parseInt(birthYear), TuvitrondoiActivity.this);
				
				FortuneRequester.requestLifetimeHoroscope(callback,indexSex, birthCanChi);
			}
		});
		
		
		AdView adView = findViewById(R.id.adView);
		AdRequest bannerRequest = new AdRequest.Builder().build();
		adView.loadAd(bannerRequest);
		
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(Tuvi2015Activity.interstitialAdUnitId);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	
    private int selectedSexId = 0;
    private RadioButton selectedSexButton;
    private RadioGroup sexGroup;

    private ResultCallback callback = new ResultCallback() {
		@Override
		public <T> void onMessage(int id, T data) {
			// 0 shows the loading dialog, 1 hides it, 3 carries the page HTML as a String, and
			// other ids are ignored.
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
				// Title and body are looked up separately. Each selector matches only a class
				// attribute exactly equal to its value, and a missing element leaves that view's
				// previous text in place.
				Elements tuviElements = doc.select("div[class=contentTitle]");
	            Element tuviElement = tuviElements.first();
	            if (tuviElement != null)
	            	titleView.setText(Html.fromHtml(tuviElement.html()));
				tuviElements = doc.select("div[class=tuvi]");
	            tuviElement = tuviElements.first();
	            if (tuviElement != null)
	            	contentView.setText(Html.fromHtml(tuviElement.html()));
				break;
				
			default:
				break;
			}
			
		}
	};

	
	
}
