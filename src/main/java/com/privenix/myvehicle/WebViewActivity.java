/*
 * Shows a stored bill or a given URI in a WebView under a toolbar, with an optional banner ad
 * below. onCreate copies the URI and the bill row id from the intent into static fields, then adds
 * WebViewFragment, which reads those fields when it builds its view. With a row id, the fragment
 * copies the bill's bytes from the database into a temporary PDF in the cache and loads that file
 * through a FileProvider URI. The fragment's chrome client drives the static progress bar that
 * onCreate finds.
 */
package com.privenix.myvehicle;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.privenix.myvehicle.database.VehicleDatabase.VehicleDbHelper;

import java.io.File;
import java.io.FileOutputStream;

public class WebViewActivity extends AppCompatActivity {
	/**
	 * Static so the nested fragment can read them; they hold the values from the latest onCreate
	 * and are shared by every instance.
	 */
	private static Uri fileUri;
	private static long rowId = -1;
	static Boolean adsRemoved = false;
    public static String EXTRA_URL = "url";
    public static String EXTRA_ROW_ID = "rowId";
	static ProgressBar progressBar;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web_view);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		
		Intent intent = getIntent();
		fileUri = intent.getParcelableExtra(EXTRA_URL);
		
		// A missing row id gives -1, and the fragment then loads the URL extra as it is; any id of
		// 0 or more makes it read the bill from the database instead.
		rowId = intent.getExtras().getLong(EXTRA_ROW_ID, -1);

		// On recreation the fragment manager restores the fragment it already holds, so adding one
		// here again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new WebViewFragment()).commit();
		}
		
		adView = (AdView) findViewById(R.id.adView);

		// Remove the ad view when ads are disabled
		if(adsRemoved) {
			adView.destroy();
			
			// The parent is cast to RelativeLayout, so the layout must keep the ad view directly
			// inside one.
			RelativeLayout lay = (RelativeLayout)adView.getParent();
			lay.removeView(adView);
			adView = null;	
		} else {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Called when leaving the activity */
	@Override
	protected void onPause() {
		// adView is null once ads were removed in onCreate, hence the checks here and in onResume
		// and onDestroy.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/** Called when returning to the activity */
	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/** Called before the activity is destroyed */
	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public static class WebViewFragment extends Fragment {

		private WebView webView;
		View rootView;
		// The stored bill's temporary copy, deleted with the view that shows it.
		File outputFile;

		public WebViewFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_web_view, container,
					false);
			webView = (WebView) rootView.findViewById(R.id.new_detail);

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Progress runs from 0 to 100: 100 hides the bar, and any lower value shows it
					// again, so a new load brings it back.
					progressBar.setProgress(newProgress);
					if (newProgress == 100) {
						((ProgressBar) rootView.findViewById(R.id.progressBar))
								.setVisibility(View.GONE);

						progressBar.setVisibility(View.GONE);
					} else {
						progressBar.setVisibility(View.VISIBLE);
					}
				}
			});
			
			Cursor c = null;
			try {
				VehicleDbHelper dbHelper = null;
				
				if (rowId > -1) {
					dbHelper = VehicleDbHelper.getInstance(getActivity().getBaseContext());

					// get bill from database using cursor
					c = dbHelper.readBillChunk(rowId, 1L, (long) Integer.MAX_VALUE);

					if (c != null) {
						c.moveToFirst();
						if (c.getCount() > 0) {
							// The read above starts at offset 1 and asks for up to
							// Integer.MAX_VALUE bytes, so column 0 holds the whole bill in one
							// chunk.
							byte[] bytes = c.getBlob(0);

							// create temp file
							File outputDir = getActivity().getCacheDir();
							outputFile = File.createTempFile("myvehicle_", ".pdf", outputDir);
							
							try (FileOutputStream fos = new FileOutputStream(outputFile)) {
								fos.write(bytes);
							}

							// get the uri for temp file
							fileUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), "com.privenix.myvehicle.fileprovider",
									outputFile);
						}

						c.close();
					}				
				}
				
				// fileUri now holds either the cached copy's FileProvider URI or, with no row id,
				// the URL extra; when it is null nothing loads.
				if(fileUri != null) {
					webView.loadUrl(fileUri.toString());
				}
			} catch (Exception e) {
				// Any database or file failure closes the cursor if it is open and shows a toast;
				// the view is still returned.
				e.printStackTrace();
				if (c != null)
					c.close();
				Toast.makeText(getActivity(), R.string.toast_bill_failed, Toast.LENGTH_SHORT).show();
			}
			
			return rootView;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			if (outputFile != null)
				outputFile.delete();
		}
	}
}
