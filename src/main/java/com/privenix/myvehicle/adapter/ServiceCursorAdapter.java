/*
 * Binds service-history rows: the date, a comma-separated parts list shown one part per line, and
 * a grid of the bills attached to the service. For the grid, it queries bills by the row's service
 * id and gives the grid its own cursor adapter, closing the cursor of any adapter it replaces.
 * Tapping a bill reads its content from the database in chunks of one million bytes. It writes the
 * bytes to a temporary file with the bill's extension and asks another app to view it through a
 * FileProvider URI.
 */
package com.privenix.myvehicle.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privenix.myvehicle.R;
import com.privenix.myvehicle.common.NonScrollableGridView;
import com.privenix.myvehicle.common.ThemeUtils;
import com.privenix.myvehicle.database.VehicleDatabase.VehicleDbHelper;
import com.privenix.myvehicle.model.DateFormats;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ServiceCursorAdapter extends SimpleCursorAdapter implements SimpleCursorAdapter.ViewBinder {
	private Cursor c;
	private Context context;
	private VehicleDbHelper dbHelper;

	public static DateFormat dateFormat;
	public static String dateFormatPattern;

	public ServiceCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);

		this.c = c;
		this.context = context;

		// Both values are static fields shared by all instances, so each constructor call replaces
		// them; an empty or missing system setting uses the locale's default format.
		dateFormatPattern = Settings.System.getString(context.getContentResolver(), "date_format");
		if (TextUtils.isEmpty(dateFormatPattern)) {
			dateFormat = android.text.format.DateFormat.getDateFormat(context);
		} else {
			dateFormat = new SimpleDateFormat(dateFormatPattern, Locale.getDefault());
		}

		dbHelper = VehicleDbHelper.getInstance(context);

		setViewBinder(this);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LinearLayout top = (LinearLayout) view.findViewById(R.id.lay_svc_item);
		top.setBackgroundColor(ContextCompat.getColor(context, ThemeUtils.itemBackgroundColor));
		super.bindView(view, context, cursor);
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		switch (view.getId()) {
		case R.id.hsdate:
			TextView tv = (TextView) view;
			Long date = cursor.getLong(columnIndex);
			tv.setText(DateFormats.dateFormat.format(date));
			return true;
		case R.id.hplist:
			TextView tv2 = (TextView) view;
			// Each part ends up on its own line: "oil, filter" becomes "oil\nfilter\n", and the
			// last newline is then dropped to leave "oil\nfilter".
			String partsRaw = cursor.getString(columnIndex);
			String[] parts = partsRaw.split(",");
			LinearLayout lp = (LinearLayout) view.getParent();
			StringBuffer sb = new StringBuffer();
			for (String p : parts) {
				sb.append(p.trim());
				sb.append("\n");
			}
			// An empty value still splits into one empty part, which gives a single newline that
			// is removed here, so the length is 0 and the parts section is hidden.
			sb.deleteCharAt(sb.length() - 1);

			if (sb.length() > 0) {
				lp.setVisibility(View.VISIBLE);
			} else {
				lp.setVisibility(View.GONE);
			}
			tv2.setText(sb);
			return true;
		case R.id.gv_bills:
			// service id of the current row
			long sid = cursor.getLong(columnIndex);

			// Get bills related to the current service entry
			Cursor billCursor = dbHelper.getBillsByColumn("sid", sid);

			LinearLayout lay = (LinearLayout) view.getParent();
			// A new bills query runs on each bind; the bills section is shown only when it returns
			// at least one bill.
			if (billCursor != null && billCursor.getCount() > 0) {
				lay.setVisibility(View.VISIBLE);
			} else {
				lay.setVisibility(View.GONE);
			}

			String[] from = new String[] { "filename" };
			int[] to = new int[] { R.id.bill_name };

			SimpleCursorAdapter billsAdapter = new SimpleCursorAdapter(context, R.layout.bill_item, billCursor, from, to);
			NonScrollableGridView gridView = (NonScrollableGridView) view;
			// A reused row's grid still holds the bills cursor of the row it showed before.
			if (gridView.getAdapter() != null)
				((SimpleCursorAdapter) gridView.getAdapter()).changeCursor(null);
			gridView.setAdapter(billsAdapter);
			gridView.setBackgroundColor(ContextCompat.getColor(context, R.color.actionbar_background));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Cursor billCursor = (Cursor) parent.getItemAtPosition(position);
					// The clicked item is the grid adapter's cursor positioned at that row, so its
					// _id and file_ext belong to the tapped bill.
					Long billId = billCursor.getLong(billCursor.getColumnIndex("_id"));
					// Any failure while reading, writing or launching, including no app being able
					// to view the file, ends in the toast below.
					try {

						// get bill from database
						// get size of bill first
						Cursor billSize = dbHelper.getBillSize(billId);
						// Offsets are 1-based, as in SQLite substr; fileSize stays -1 if the size
						// query finds nothing, and then the loop reads just one chunk.
						Long offset = 1L, bytesRead = 1000000L, fileSize = -1L;
						if (billSize != null) {
							billSize.moveToFirst();
							if (billSize.getCount() > 0) {
								fileSize = billSize.getLong(billSize.getColumnIndex("length(content)"));
							}
							billSize.close();
						}

						// read bytes from database and write to output stream
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						Cursor billReadCursor = null;
						// For a 2,500,000-byte bill, chunks start at offsets 1, 1,000,001 and
						// 2,000,001; offset then reaches 3,000,001, past the size, and the loop
						// ends.
						do {
							// read chunks of bills from database
							billReadCursor = dbHelper.readBillChunk(billId, offset, bytesRead);
							
							if (billReadCursor == null) {
								break;
							}
							
							// keep on adding the chunks
							billReadCursor.moveToFirst();
							if (billReadCursor.getCount() > 0) {
								// The column is looked up by the text of the substr expression, so
								// the lookup finds the blob only if readBillChunk names its result
								// column exactly that way.
								byte[] bytes = billReadCursor.getBlob(billReadCursor.getColumnIndex("substr(content, " + offset + ", "
																		+ bytesRead + ")"));
								baos.write(bytes);
								offset += bytesRead;
								billReadCursor.close();
							} else {
								break;
							}
						} while (offset <= fileSize);

						// get the extension of the file
						String extension = billCursor.getString(billCursor.getColumnIndex("file_ext"));

						// create temp file and write bytes to it
						File outputDir = context.getCacheDir();
						File outputFile = File.createTempFile("myvehicle_", "." + extension, outputDir);
						try (FileOutputStream fos = new FileOutputStream(outputFile)) {
							fos.write(baos.toByteArray());
						}

						// get the uri for temp file
						Uri fileUri = FileProvider.getUriForFile(ServiceCursorAdapter.this.context, "com.privenix.myvehicle.fileprovider", outputFile);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(fileUri);
						// The flag gives the viewing app read access to this one URI.
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						context.startActivity(intent);
					} catch (Exception e) {
						// the bill cannot be opened
						Toast.makeText(context, R.string.toast_bill_failed, Toast.LENGTH_SHORT).show();
					}
				}
			});

			gridView.setTextFilterEnabled(false);

			return true;
		}
		return false;
	}

}
