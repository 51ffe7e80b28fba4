/*
 * Lets the user pick a birth year and a planned construction year, asks FortuneRequester for a
 * house-building age reading, and shows one section of the returned page as styled text. Each
 * spinner writes its selection into the birthYear or constructionYear string field. The button
 * handler reads those fields and turns the birth year into a stem-branch label with
 * Tuvi2015Activity.getCanChi before sending the request. Replies come back through the callback
 * field, where the message id decides between showing the loading dialog, hiding it, or parsing
 * HTML. A StartApp ad may appear on back presses, and onResume passes the resume on to it.
 */
package vn.ixrotix.xemboituvi.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;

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

public class TuoiXayNhaActivity extends BaseActivity {

	private Button viewResultButton;
	private TextView titleView;
	private TextView contentView;

	private Spinner birthYearSpinner;
	private Spinner constructionYearSpinner;

	/**
	 * birthYear starts at the first birth-year entry. onCreate replaces the constructionYear
	 * default with next year, which is the first construction entry, so a request sent before any
	 * selection uses the years the spinners show.
	 */
	String birthYear = "1924";
	String constructionYear = "2015";

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Random r = new Random();
		int onMaxRange=3;
		// nextInt(3) returns 0, 1 or 2, so the ad shows on about one back press in three, after
		// the normal back handling has run.
		int randomNumber = r.nextInt(onMaxRange);
		if(randomNumber==1)
			startAppAd.showAd();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 1. set content view
		setContentView(R.layout.activity_xaynha);

		// 2. init header
		initHeader();

		// 3. set title for activity
		headerTitle.setText("Tuổi xây nhà");

		// 4. init year spinners
		birthYearSpinner = findViewById(R.id.spn_nam_sinh);
		constructionYearSpinner = findViewById(R.id.spn_nam_khoicong);

		// thisYear becomes next year: it is the exclusive upper bound for birth years and the
		// first construction year. Example in 2024: birth years 1924 to 2024, construction years
		// 2025 to 2039 (15 entries).
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		thisYear += 1;
		constructionYear = thisYear+"";

		List<String> list = new ArrayList<String>();
		for (int i = 1924; i < thisYear; i++) {
			list.add(i + "");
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

		List<String> listConstruction = new ArrayList<String>();
		for (int i = thisYear; i < thisYear + 15; i++) {
			listConstruction.add(i + "");
		}
		
		ArrayAdapter<String> constructionDataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listConstruction);
		constructionDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		constructionYearSpinner.setAdapter(constructionDataAdapter);
		constructionYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				constructionYear = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		// 5. assign view with id;
		viewResultButton = findViewById(R.id.btn_xem_kq);
		titleView = findViewById(R.id.tvTitle);
		contentView = findViewById(R.id.tvContent);

		// 6. set action for view result button
		viewResultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// birthYear only ever holds a numeric entry from the spinner list or its numeric
				// default, so parseInt gets digits.
				String birthCanChi = Tuvi2015Activity.getCanChi(Integer.parseInt(birthYear), TuoiXayNhaActivity.this);
				
				FortuneRequester.requestBuildingAge(callback, constructionYear, birthYear, birthCanChi);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
	}
	
	private StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * Message ids: 0 shows the loading dialog, 1 hides it, 3 carries the page HTML as a String,
	 * and any other id is ignored.
	 */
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
				// The attribute selector matches only a class attribute exactly equal to "tuvi",
				// not elements that list tuvi among several classes. Only the first match is
				// shown, and with no match the previous text stays.
				Elements tuviElements = doc.select("div[class=tuvi]");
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
