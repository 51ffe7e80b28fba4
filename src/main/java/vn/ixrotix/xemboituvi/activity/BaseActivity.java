/*
 * Subclasses must call super.onCreate before touching progressDialog, and call initHeader only
 * after setContentView, since findViewById gives null until a layout holding tvHeaderTitle is set.
 */
package vn.ixrotix.xemboituvi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.TextView;

import vn.ixrotix.xemboituvi.R;

/**
 * Common base of the screens: the header title and the loading dialog.
 */
public class BaseActivity extends Activity {

	protected TextView headerTitle;
	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
	}

	protected void initHeader() {
		headerTitle = findViewById(R.id.tvHeaderTitle);
	}
}
