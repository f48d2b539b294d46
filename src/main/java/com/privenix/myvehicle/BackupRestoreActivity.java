/*
 * Lets the user copy the app's vehicle.db database file into a backup folder, send that copy by
 * email, or copy the backup back over the live database. onCreate resolves the backup folder and
 * its path into static fields that both static fragment classes read, so the fragments depend on
 * onCreate having run first. The pager shows BackupFragment at position 0 and RestoreFragment at
 * position 1; each adds its own menu and sets the toolbar title when its tab becomes visible.
 * Copies go through a FileChannel transfer, behind a confirm dialog for restore and for backup to
 * the folder, but not for email backup.
 */
package com.privenix.myvehicle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.privenix.myvehicle.config.AdConfig;
import com.privenix.myvehicle.common.ThemeUtils;
import com.privenix.utils.helper.PermissionHelper;
import com.privenix.utils.ui.PagerSlidingTabStrip;
import com.privenix.utils.ui.SViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.Locale;

/**
 * Two-tab screen: position 0 is backup and position 1 is restore. The screenPosKey extra picks
 * which tab opens first.
 */
public class BackupRestoreActivity extends AppCompatActivity {

	SectionPagerAdapter pagerAdapter;
	private AdView adView;
	private static SViewPager viewPager;
	/**
	 * Name of both the live database file and its copy in the backup folder, so backup writes
	 * exactly the file restore later looks for.
	 */
	private static String dbFileName = "vehicle.db";
	private static String storageLocation;
	/**
	 * Set in onCreate and read by the static fragments, which have no other link to the activity's
	 * state; a null value means no backup folder is available, and both tabs then show a
	 * storage-unavailable message.
	 */
	private static File backupDir;
	Boolean adsEnabled = AdConfig.showAds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme has to be set before super.onCreate and setContentView so the inflated views
		// use it.
		int theme = ThemeUtils.getThemeId(PreferenceManager
				.getDefaultSharedPreferences(getBaseContext()));
		setTheme(theme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_restore);

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);

		// Callers must start this activity with extras; a missing screenPosKey reads as 0 and
		// opens the backup tab, while 1 opens restore.
		int position = getIntent().getExtras().getInt(AppKeys.screenPosKey);
		pagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());

		viewPager = (SViewPager) findViewById(R.id.container);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(position);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);

		// Requested only on M and later, where storage access needs a runtime grant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PermissionHelper.requestStoragePermission(this);
		}
		
		backupDir = PermissionHelper.getBackupFolder(getApplicationContext());
		storageLocation = PermissionHelper.getBackupFolderPath(getApplicationContext());

		adView = (AdView) findViewById(R.id.adView);
		adView = ThemeUtils.setupAdView(adView, adsEnabled);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		int itemId = menuItem.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adView != null) {
			adView.resume();
		}

	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		// The pager is held in a static field, so it is cleared here to keep the destroyed
		// activity's views from staying reachable.
		viewPager = null;
		super.onDestroy();
	}

	public class SectionPagerAdapter extends FragmentPagerAdapter {

		public SectionPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// fragment for the given page
		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 gives RestoreFragment; getCount of 2 limits positions to 0
			// and 1.
			if (position == 0) {
				return new BackupFragment();
			} else {
				return new RestoreFragment();
			}
		}

		// page title
		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();

			switch (position) {
			case 0:
				return getString(R.string.bk_title_section1).toUpperCase(l);
			case 1:
				return getString(R.string.bk_title_section2).toUpperCase(l);
			}
			// Reached only for positions outside 0 and 1, which getCount never allows.
			return null;
		}

		// page count
		@Override
		public int getCount() {
			return 2;
		}

	}

	public static class RestoreFragment extends Fragment {

		View rootView;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// With no container there is nowhere to attach the layout, so no view is made and
			// rootView stays unset.
			if (container == null) {
				return null;
			}

			rootView = inflater.inflate(R.layout.frag_restore, container, false);
		
			// The label is set when the view is created and again each time the tab becomes
			// visible, so a file copied into the folder while the screen is open shows up when
			// returning to this tab.
			updateStatusLabel();
			return rootView;
		}

		@Override
		public void setMenuVisibility(boolean menuVisible) {
			super.setMenuVisibility(menuVisible);

			// FragmentPagerAdapter calls this with true for the page being shown, so this is where
			// the tab sets the toolbar title.
			if (menuVisible) {
				FragmentActivity activity = (FragmentActivity) getActivity();
				if (activity != null) {
					AppCompatActivity maActivity = (AppCompatActivity) activity;
					maActivity.getSupportActionBar().setTitle("Restore");

					updateStatusLabel();
				}
			}
		}

		private void updateStatusLabel() {

			TextView msgText = (TextView) rootView
					.findViewById(R.id.lbl_db_restore);

			// Three states: no folder, folder without vehicle.db, and file present; only the first
			// two turn the text red.
			if (backupDir == null) {
				msgText.setText("SD Storage is not available. Please try again later");
				msgText.setTextColor(getActivity().getResources().getColor(R.color.opaque_red));
			} else {
				File backupFile = new File(backupDir, dbFileName);
				if (!backupFile.exists()) {
					msgText.setText("Restore File missing. Copy the restore file ("+dbFileName + ") to : " + storageLocation +"/");
					msgText.setTextColor(getActivity().getResources().getColor(R.color.opaque_red));
					
				} else {
					msgText.setText("Restoring from location: " + storageLocation+"/"+dbFileName);
				}
			}
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.restore, menu);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int itemId = item.getItemId();
			switch (itemId) {
			case R.id.action_restore:
				restoreDatabase();
				return true;

			}
			return super.onOptionsItemSelected(item);
		}

		private void restoreDatabase() {

			File sd = Environment.getDataDirectory();
			// The live database path is the path from PermissionHelper joined onto
			// Environment.getDataDirectory().
			final File dataDbFile = new File(sd, PermissionHelper.getDatabaseFilePath(getContext(), dbFileName));
			final File backupFile = new File(backupDir, dbFileName);

			// Checked before the dialog so the user is never asked to confirm a restore when there
			// is no backup file.
			if (!backupFile.exists()) {
				Toast.makeText(getActivity(), "Restore File missing", Toast.LENGTH_SHORT).show();
				return;
			}

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			dialogBuilder.setMessage("Restore will overwrite existing data. Please Confirm.").setPositiveButton("Confirm",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {

								
								if (backupDir.canWrite()) {
									

									// The copy runs only when the backup folder is writable and
									// the live database file already exists; if the folder is
									// writable but the database is absent, the dialog closes with
									// no copy and no message.
									if (dataDbFile.exists()) {
										
										// Try-with-resources closes both channels even if the
										// transfer throws. Opening FileOutputStream empties the
										// live file, then transferFrom writes src.size() bytes
										// from position 0, so a 40960-byte backup leaves a live
										// file of exactly 40960 bytes.
										try (FileChannel src = new FileInputStream(backupFile).getChannel();
										     FileChannel dst = new FileOutputStream(dataDbFile).getChannel()) {
											dst.transferFrom(src, 0, src.size());
										}

										Toast.makeText(getActivity(), "Restored successfully", Toast.LENGTH_SHORT).show();
										
										// RESULT_OK with a "result" extra tells the caller the
										// data was replaced; finish ends the whole activity, not
										// just this tab.
										Intent returnIntent = new Intent();
										returnIntent.putExtra("result", "Restored successfully");
										getActivity().setResult(Activity.RESULT_OK,returnIntent); 
										getActivity().finish();
									}
								} else {
									Toast.makeText(getActivity(), "Restore failed", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								// Any exception during the copy shows the same message as an
								// unwritable folder.
								Toast.makeText(getActivity(), "Restore failed", Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
						
					});

			dialogBuilder.create().show();
		}
	}

	public static class BackupFragment extends Fragment implements View.OnClickListener {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View rootView = inflater.inflate(R.layout.frag_backup, container,false);
			RadioButton radSD = (RadioButton) rootView.findViewById(R.id.radio_sd);
			radSD.setOnClickListener(this);

			RadioButton radEmail = (RadioButton) rootView.findViewById(R.id.radio_email);
			radEmail.setOnClickListener(this);

			TextView msgText = (TextView) rootView.findViewById(R.id.lbl_file_save);

			// Set only when the view is created; unlike the restore tab, nothing refreshes this
			// text when the tab becomes visible again.
			if (backupDir == null) {
				msgText.setText("SD Storage is not available for Backup. Please choose other option or try again later.");
			} else {
				msgText.setText("Backup Location: " + storageLocation+"/vehicle.db");
			}

			return rootView;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.backup, menu);
		}

		@Override
		public void setMenuVisibility(boolean menuVisible) {
			super.setMenuVisibility(menuVisible);

			if (menuVisible) {
				FragmentActivity activity = (FragmentActivity) getActivity();
				if (activity != null) {
					AppCompatActivity maActivity = (AppCompatActivity) activity;
					maActivity.getSupportActionBar().setTitle("Backup");
				}
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int itemId = item.getItemId();
			switch (itemId) {
			case R.id.action_backup:
				performBackup();
				return true;

			}
			return super.onOptionsItemSelected(item);

		}

		@Override
		public void onClick(View view) {

			// Both radio buttons share this listener, and only a button that ends up checked
			// changes the label.
			boolean check = ((RadioButton) view).isChecked();
			if (view.getId() == R.id.radio_sd) {
				if (check) {
					toggleLocationLabel(view);
				}

			} else if (view.getId() == R.id.radio_email) {
				if (check) {
					toggleLocationLabel(view);
				}
			}
		}

		private void toggleLocationLabel(View view) {
			if (view.getId() == R.id.radio_sd) {
				// The label is found through the activity's view hierarchy, not this fragment's
				// root view. Choosing SD shows the backup location and choosing email hides it.
				TextView sdLabel = (TextView) (getActivity()).findViewById(R.id.lbl_file_save);
				sdLabel.setVisibility(View.VISIBLE);
			} else if (view.getId() == R.id.radio_email) {
				TextView sdLabel = (TextView) (getActivity()).findViewById(R.id.lbl_file_save);
				sdLabel.setVisibility(View.GONE);
			}

		}

		public void performBackup() {

			RadioGroup radioGroup = (RadioGroup) (getActivity()).findViewById(R.id.radioGroup1);

			// The checked radio button picks the path: email copies at once with no confirmation
			// and then shares the file, while any other choice asks for confirmation and copies
			// into the folder.
			if (radioGroup.getCheckedRadioButtonId() == R.id.radio_email) {
				try {

					File sd = Environment.getDataDirectory();

					// If the folder is not writable this branch does nothing and shows no message.
					// If the live database is missing, the copy is skipped but the email still
					// attaches whatever file is at the backup path.
					if (backupDir.canWrite()) {
						File currentDB = new File(sd,PermissionHelper.getDatabaseFilePath(getContext(), dbFileName));
						
						File backupDB = new File(backupDir, dbFileName);

						if (currentDB.exists()) {

							try (FileChannel src = new FileInputStream(currentDB).getChannel();
							     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
								dst.transferFrom(src, 0, src.size());
							}
						}

						final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("plain/text");
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Vehicare Backup File");
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Vehicare backup file. Do not modify the file. Copy this file to restore folder to restore back.");
						emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(backupDB));

						// The chooser lets the user pick the sending app each time.
						startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					}
				} catch (Exception e) {
					Toast.makeText(getActivity(), "Backup Failed.", Toast.LENGTH_SHORT).show();
				}

			} else {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
				dialogBuilder.setMessage("Backup will overwrite previous file. Please Confirm.")
				.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {

							File sd = Environment.getDataDirectory();

							if (backupDir.canWrite()) {

								File currentDB = new File(sd,PermissionHelper.getDatabaseFilePath(getContext(), dbFileName));
								File backupDB = new File(backupDir,dbFileName);

								// Here a missing live database is reported as a failure, while the
								// writable-folder check still ends silently when it fails.
								if (currentDB.exists()) {
									try (FileChannel src = new FileInputStream(currentDB).getChannel();
									     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
										dst.transferFrom(src, 0, src.size());
									}

									Toast.makeText(getActivity(), "Backup to SD card is successful", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(), "Backup Failed.", Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							Toast.makeText(getActivity(), "Backup Failed.", Toast.LENGTH_SHORT).show();
						}

					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				});

				dialogBuilder.create().show();
			}
		}
	}
}
