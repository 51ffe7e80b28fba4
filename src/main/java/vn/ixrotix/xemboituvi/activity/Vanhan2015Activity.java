/*
 * Requests a yearly fortune reading for a chosen birth year and sex and shows one section of the
 * returned page as styled text. It reuses the layout resource of Tuvi2015Activity and follows the
 * same flow. The spinner stores the year in birthYear, and the button handler derives the
 * stem-branch label with Tuvi2015Activity.getCanChi and sends it with the sex index and the year
 * to FortuneRequester. The callback field then handles the reply by message id. Only a banner ad
 * is loaded, with no back-press interstitial.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import unnamed.FortuneRequester;

import vn.ixrotix.xemboituvi.R;
import vn.ixrotix.xemboituvi.ResultCallback;

public class Vanhan2015Activity extends BaseActivity {

	private Button viewResultButton;
	private TextView titleView;

	private Spinner birthYearSpinner;
	

	/**
	 * Matches the first spinner entry, so a request made before any selection is reported uses the
	 * shown year.
	 */
	private String birthYear = "1946";
	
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
		int month = cal.get(Calendar.MONTH) + 1;
		
		
		// Calendar.MONTH is zero-based, so with the +1 December is 12. In December the title
		// already shows the next year, e.g. "Vận hạn 2025" in December 2024.
		if (month == 12) {
			thisYear++;
		}
		headerTitle.setText("Vận hạn "+thisYear);

		// 4. init year spinners
		birthYearSpinner = findViewById(R.id.spn_nam_sinh);
		initBirthYearSpinner();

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
				// This is the checked radio button's position within the group, so the value sent
				// follows the layout's button order.
				int indexSex = sexGroup.indexOfChild(selectedSexButton);
				
				String birthCanChi = Tuvi2015Activity.getCanChi(Integer.parseInt(birthYear), Vanhan2015Activity.this);
				
				FortuneRequester.requestYearFortune(callback,indexSex, birthCanChi, birthYear);
			}
		});
		
		
		AdView adView = findViewById(R.id.adView);
		AdRequest bannerRequest = new AdRequest.Builder().build();
		adView.loadAd(bannerRequest);
	}
	
    private int selectedSexId = 0;
    private RadioButton selectedSexButton;
    private RadioGroup sexGroup;

    private void initBirthYearSpinner() {
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		thisYear += 1;

		List<String> list = new ArrayList<String>();
		// Years run from 1946 to the current year inclusive, because the bound is next year and is
		// exclusive.
		for (int i = 1946; i < thisYear; i++) {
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
	
	private TextView contentView;
	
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
				
				// This extracts the same section as Tuvi2015Activity, but renders it through
				// Html.fromHtml in a TextView instead of a WebView. If no div's class attribute
				// equals the value exactly, the text is left unchanged.
				Elements tuviElements = doc.select("div[class=body-boi-ngay-sinh-theo-bai]");
				Element tuviElement = tuviElements.first();
				if (tuviElement != null)
					contentView.setText(Html.fromHtml(tuviElement.html()));
				
				break;
				
			default:
				break;
			}
		}
	};
}
