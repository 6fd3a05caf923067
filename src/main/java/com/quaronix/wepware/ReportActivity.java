/*
 * Lets the user report one target by picking a reason from a list and optionally writing text,
 * then sends the report on a background task and closes. onCreate reads the target index and type
 * from the intent, fills the list from a string array resource and starts with reason code 60. Row
 * taps set reportCode; the submit button checks it against the written text and starts
 * SaveReportTask, which copies the code and text on the main thread, posts them through MemoApi
 * off it and finishes the activity whatever the outcome.
 */
package com.quaronix.wepware;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.quaronix.wepware.api.MemoApi;
import com.quaronix.wepware.core.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportActivity extends AppCompatActivity {

	private final String logTag = ReportActivity.class.getSimpleName();

	private Context context;
	private LayoutInflater inflater;

	private ArrayList<String> reportItems;
	private ListView reportList;
	private ReportListAdapter adapter;

	private TextInputEditText reasonInput;
	private MaterialButton submitButton;
	private MaterialButton backButton;
	private ProgressBar progressBar;

	private String targetIdx;
	/**
	 * Target kind from the TYPE extra, 0 if absent, sent as a decimal string.
	 */
	private int type;
	/**
	 * Reason code sent with the report: 10 to 50 for the first five rows, 60 for any later row and
	 * before any tap.
	 */
	private int reportCode;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				if(v == submitButton) {
					String content = reasonInput.getText().toString().trim();

					// code 60 ("other") requires a written reason
					if(reportCode == 60 && content.isEmpty()) {
						Toast.makeText(context, R.string.msg_report_empty_reason, Toast.LENGTH_SHORT).show();
						return;
					}

					// Each tap starts a new task; the "REPORT" argument only comes back as
					// onPostExecute's parameter, which the code there does not read.
					new SaveReportTask().execute("REPORT");

				}else if(v == backButton) onBackPressed();
			}catch (Exception e){ }
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_report);

			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			reasonInput = findViewById(R.id.edit_report_reason);
			reportList = findViewById(R.id.report_list);
			submitButton = findViewById(R.id.btn_report);
			backButton = findViewById(R.id.btn_go_back);
			progressBar = findViewById(R.id.loading_spinner);

			submitButton.setOnClickListener(clickListener);
			backButton.setOnClickListener(clickListener);

			context = this;

			Intent intent = getIntent();
			targetIdx = intent.getStringExtra("TARGET_IDX");
			type = intent.getIntExtra("TYPE", 0);

			// finish() does not leave onCreate, so the list is still built after this toast.
			if (targetIdx == null || targetIdx.isEmpty()) {
				Toast.makeText(context, "Invalid Report Parameter!", Toast.LENGTH_SHORT).show();
				finish();
			}

			reportItems = new ArrayList<>();
			String[] items = getResources().getStringArray(R.array.reportItems);
			Collections.addAll(reportItems, items);

			reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
					// e.g. the third row (pos 2) gives code 30; every row from the sixth on gives
					// 60.
					switch (pos) {
						case 0:
							reportCode = 10;
							break;
						case 1:
							reportCode = 20;
							break;
						case 2:
							reportCode = 30;
							break;
						case 3:
							reportCode = 40;
							break;
						case 4:
							reportCode = 50;
							break;
						default:
							reportCode = 60;
					}
				}
			});

			adapter = new ReportListAdapter();
			reportList.setAdapter(adapter);
			// Scrolls to the last row, which maps to the default code 60 set next when the array
			// has six or more entries.
			reportList.setSelection(reportList.getCount() - 1);
			reportCode = 60;
		}catch (Exception e) { }
	}

	@Override
	public void onBackPressed() { super.onBackPressed(); }

	public class ReportListAdapter extends BaseAdapter {

		private final String logTag = ReportListAdapter.class.getSimpleName();

		@Override
		public int getCount() {
			// The adapter reads the activity's reportItems, so it is created only after that list
			// is filled.
			return reportItems.size();
		}

		@Override
		public String getItem(int position) {
			return reportItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			// A row is inflated only when there is none to recycle; the text is set on every call.
			if (convertView == null) {
				rowView = inflater.inflate(R.layout.report_item, parent, false);
			}
			CustomTextView nameText = rowView.findViewById(R.id.report_item_name);
			nameText.setText(getItem(position));

			return rowView;
		}
	}

	public class SaveReportTask extends AsyncTask<String, Integer, String> {

		private final String logTag = ReportActivity.SaveReportTask.class.getSimpleName();
		/**
		 * Server reply kept in a field because onPostExecute's parameter is the string returned by
		 * doInBackground, not this reply.
		 */
		private String result;
		/**
		 * Code and content are copied in onPreExecute so the background thread does not read the
		 * input view or a reportCode that later taps may change.
		 */
		private String code;
		private String content;

		@Override
		protected String doInBackground(String... params) {
			try {
				ArrayList<NameValuePair> param = new ArrayList<>();
				param.add(new BasicNameValuePair("targetIdx", targetIdx));
				param.add(new BasicNameValuePair("type", String.format(Locale.getDefault(),"%d", type)));
				param.add(new BasicNameValuePair("code", code));
				param.add(new BasicNameValuePair("content", content));

				MemoApi api = new MemoApi();
				// If building the request or the call throws, result stays null, which
				// onPostExecute shows as a failed request.
				result = api.report(param);
			} catch (Exception e) { }

			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				progressBar.setVisibility(View.INVISIBLE);

				// Any reply other than "success", compared ignoring case, is shown to the user, and
				// no reply at all (the call threw) as a failure. The activity closes in every case.
				if (this.result == null || !this.result.equalsIgnoreCase("success")) {
					Toast.makeText(context, this.result != null ? this.result : getString(R.string.msg_info_request_failed), Toast.LENGTH_SHORT).show();
				}

				finish();
			} catch (Exception e) { }
		}

		@Override
		protected void onPreExecute() {
			try {
				progressBar.setVisibility(View.VISIBLE);
				// e.g. reportCode 30 becomes "30".
				code = String.format(Locale.getDefault(), "%d", reportCode);
				content = reasonInput.getText().toString().trim();
			} catch (Exception e) { }
		}
	}
}
