/*
 * Lists the user's bus reservations for the filter passed in the launching intent, and for booked
 * tickets offers SMS, email or cancellation. GetReservationHistory posts the user id and filter,
 * parses the JSON reply into one display map per ticket, and at the same positions fills amt_list,
 * bus_id_list and row_seat_lists. Clicking a booked row copies that row's id, amount and seats
 * into shared fields. cancelAsyncTask then loads the policy text into canceldata and opens the
 * options dialog, which starts smsAsync, emailAsync or the cancel dialog, and from there
 * cancelConfirmAsyncTask. The background tasks read the clicked row's values from these fields
 * rather than from parameters, so the click handler has to set them before any task starts.
 */
package com.obdato.mobipaycash;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusSearch extends AppCompatActivity {

	ListAdapter adapter_title;

	ListAdapter adapter;
	HashMap<String, String> map1, map2;
	ArrayList<HashMap<String, String>> mylist_title;
	TextView change_date, br_datetime;
	ListView list;
	ArrayList<HashMap<String, String>> oslist;
	/**
	 * Each endpoint is the domain string resource plus a path suffix, assembled in onCreate before
	 * any task can run.
	 */
	private String reservation_history_url = "";
	private String cancel_policy_url = "";
	private String cancel_confirm_policy_url = "";
	private String sms_ticket_url = "";
	private String email_ticket_url = "";
	/**
	 * One progress dialog is shared by the SMS, email, policy and cancel tasks, so each task sets
	 * its own message before showing it.
	 */
	ProgressDialog pd;
	SessionManagement session;
	int total_count;
	String tot_credit_amt, tot_debit_amt;
	TextView sno, rech_amt, comm, order_id;
	/**
	 * These keys are used both when each row map is filled and as the SimpleAdapter "from" array,
	 * so a renamed key stays consistent in both places.
	 */
	private static final String TAG_pname = "Name";
	private static final String TAG_ticketno = "Tkt No.";
	private static final String TAG_trans_id = "Trans. ID";
	private static final String TAG_boj = "BOJ";
	private static final String TAG_doj = "DOJ";
	private static final String TAG_amt = "Tot\nAmt";
	private static final String TAG_mob = "Mob";
	private static final String TAG_status = "status";

	private ProgressDialog pDialog;
	SetterGetter sg;
	String arrv_time, dept_time, fare, is_AC, bus_type, available_seat,
			transaction_data, filter;
	/**
	 * amt_list, bus_id_list and row_seat_lists each gain one entry per parsed ticket, in the same
	 * order as oslist, so a row position indexes all of them; clicking row 2 reads
	 * amt_list.get(2), bus_id_list.get(2) and row_seat_lists.get(2).
	 */
	ArrayList<String> amt_list;
	ArrayList<String> bus_id_list;
	String bus_id, amt_value = "";
	/**
	 * Used while parsing to collect one ticket's seats, then replaced on click by the clicked
	 * row's list, which the cancel request and the result dialog use.
	 */
	ArrayList<String> seat_name_list;
	ArrayList<ArrayList<String>> row_seat_lists = new ArrayList<ArrayList<String>>();
	/**
	 * The clicked ticket's policy, one "*" line per entry; each cancelAsyncTask starts it empty.
	 */
	String canceldata = "";
	String comment_id = "", comment = "";
	/**
	 * Zero-based position of the clicked row; the policy request sends it as count + 1.
	 */
	int count;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_search);
		change_date = (TextView) findViewById(R.id.change_date);
		change_date.setVisibility(View.GONE);
		reservation_history_url = getResources().getString(R.string.domain)
				+ "reservationHistory";
		cancel_policy_url = getResources().getString(R.string.domain)
				+ "canPolicy";
		cancel_confirm_policy_url = getResources().getString(R.string.domain)
				+ "cancelticket";
		sms_ticket_url = getResources().getString(R.string.domain)
				+ "transaction_sms";
		email_ticket_url = getResources().getString(R.string.domain)
				+ "transaction_email";

		pd = new ProgressDialog(this);

		amt_list = new ArrayList<String>();
		bus_id_list = new ArrayList<String>();
		seat_name_list = new ArrayList<String>();
		oslist = new ArrayList<HashMap<String, String>>();
		list = (ListView) findViewById(R.id.abrlisview2_reserv);

		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		Boolean isInternetPresent = cd.isConnectingToInternet();

		// Session class instance
		session = new SessionManagement(getApplicationContext());
		sg = (SetterGetter) getApplicationContext();

		// Without extras the filter is never set and no history is requested.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			filter = extras.getString("filter");

			// The filter only picks the title here, but "booked" also decides later whether
			// clicking a row opens the ticket options.
			if (filter.equals("booked")) {
				getSupportActionBar().setTitle("Booked Tickets");
				getSupportActionBar().setSubtitle("Click on the ticket to cancel");
			} else if (filter.equals("cancelled")) {
				getSupportActionBar().setTitle("Cancelled Tickets");
			} else if (filter.equals("failed")) {
				getSupportActionBar().setTitle("Failed Tickets");
			} else if (filter.equals("")) {
				getSupportActionBar().setTitle("My Reservations");
			}

			// The history load starts before the connection check below; its onPostExecute
			// dismisses pDialog only if that dialog was created.
			new GetReservationHistory().execute();
		}

		// With no connection the app opens the network screen, and no progress dialog or row click
		// handler is set up.
		if (!isInternetPresent) {
			Intent openNetworkScreen = new Intent(getApplicationContext(),
					NetworkNotPresentActivity.class);
			startActivityForResult(openNetworkScreen, 0);
		} else {
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			// This wait dialog cannot be cancelled, so it stays up until GetReservationHistory
			// finishes and dismisses it.
			pDialog.show();

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// Copies the clicked row's values into the shared fields first, because the
					// tasks started from here read these fields.
					amt_value = amt_list.get(position);
					bus_id = bus_id_list.get(position);
					seat_name_list = row_seat_lists.get(position);
					count = position;
					// Only booked tickets get the policy lookup and options; clicks in other
					// filters change the fields but start nothing.
					if (filter.equals("booked")) {
						new cancelAsyncTask().execute();
					}

				}
			});

		}

	}

	public void openCancelDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(BusSearch.this);

		alert.setTitle("Ticket Cancellation");
		// canceldata holds the bullet lines built by cancelAsyncTask, or is empty if the policy
		// reply could not be parsed.
		alert.setMessage("Cancellation Policy :\n\n" + canceldata);
		// Cleared right after use; cancelAsyncTask also empties it before loading a ticket's policy.
		canceldata = "";
		alert.setPositiveButton("Confirm",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Confirming sends bus_id and seat_name_list, which still hold the values
						// from the last row click.
						new cancelConfirmAsyncTask().execute();

					}
				});

		alert.setNegativeButton("Not Now",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});

		alert.show();

	}

	/**
	 * The Proceed handler picks an action by comparing these exact strings, so a renamed option
	 * must also be renamed in openOptionsDialog.
	 */
	String[] options = { "SMS ticket", "Email ticket", "Cancel ticket" };

	public void openOptionsDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(BusSearch.this);

		alert.setTitle("Ticket Options");
		
		// Item 0 starts checked and the click listener is null, so the choice is read only when
		// Proceed is pressed; pressing it untouched sends an SMS.
		alert.setSingleChoiceItems(options, 0, null);
		
		alert.setPositiveButton("Proceed",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Reads the radio choice from the dialog's own list view; it indexes
						// options, e.g. position 1 gives "Email ticket".
						int selectedPosition = ((AlertDialog) dialog)
								.getListView().getCheckedItemPosition();

						if (options[selectedPosition].equals("SMS ticket")) {

							new smsAsync().execute();

						} else if (options[selectedPosition]
								.equals("Email ticket")) {

							new emailAsync().execute();

						} else if (options[selectedPosition]
								.equals("Cancel ticket")) {

							openCancelDialog();

						}

					}
				});

		alert.show();

	}
	
	/** True when the reply to an SMS or email request carries status "1". */
	static boolean sent(String reply) {
		// A reply of {"status":"1"} gives true; "0", a missing status key or text that is not JSON
		// all give false.
		try {
			return new JSONObject(reply).getString("status").equals("1");
		} catch (JSONException e) {
			return false;
		}
	}

	public class smsAsync extends AsyncTask<Void, Void, String> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			pd.setMessage("Sending sms, please wait...");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// The ticket is identified only by the id of the clicked row.
			nameValuePairs.add(new BasicNameValuePair("id", bus_id));

			System.out.println("SMS values: " + nameValuePairs);

			ServiceHandler sh = new ServiceHandler();
			String data = sh.makeServiceCall(sms_ticket_url,
					2, nameValuePairs);
			data = data.replaceAll("[^\\x00-\\x7F]", "");

			System.out.println("SMS after->" + data);

			return data;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {

			if (pd.isShowing()) {
				pd.dismiss();
			}
			// The message depends on the parsed status, not on whether the request itself
			// succeeded.
			if (sent(result)) {
				Crouton.makeText(BusSearch.this,
						"SMS sent to your mobile.", Style.CONFIRM).show();
			} else {
				Crouton.makeText(BusSearch.this,
						"SMS could not be sent, please try again.", Style.ALERT).show();
			}
			super.onPostExecute(result);
		}

	}
	
	public class emailAsync extends AsyncTask<Void, Void, String> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			// Like smsAsync, this leaves the shared dialog with whatever cancelable setting the
			// last task gave it.
			pd.setMessage("Sending email, please wait...");
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("id", bus_id));

			System.out.println("EMAIL values: " + nameValuePairs);

			ServiceHandler sh = new ServiceHandler();
			String data = sh.makeServiceCall(email_ticket_url,
					2, nameValuePairs);
			data = data.replaceAll("[^\\x00-\\x7F]", "");

			System.out.println("EMAIL after->" + data);

			return data;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {

			if (pd.isShowing()) {
				pd.dismiss();
			}
			if (sent(result)) {
				Crouton.makeText(BusSearch.this,
						"Email sent to your email address.", Style.CONFIRM).show();
			} else {
				Crouton.makeText(BusSearch.this,
						"Email could not be sent, please try again.", Style.ALERT).show();
			}
			super.onPostExecute(result);
		}

	}

	public class cancelConfirmAsyncTask extends AsyncTask<Void, Void, String> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			pd.setMessage("Please wait, cancelling ticket...");
			// Set to non-cancelable explicitly because cancelAsyncTask leaves the shared dialog
			// cancelable.
			pd.setCancelable(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// The server receives the user, the clicked ticket id and its seats formatted by
			// List.toString, e.g. "[12, 13]".
			nameValuePairs.add(new BasicNameValuePair("user_id", session
					.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("selectedseat",
					seat_name_list.toString()));
			nameValuePairs.add(new BasicNameValuePair("id", bus_id));

			ServiceHandler sh = new ServiceHandler();
			String operdata = sh.makeServiceCall(cancel_confirm_policy_url,
					2, nameValuePairs);
			operdata = operdata.replaceAll("[^\\x00-\\x7F]", "");
			// If the response does not parse, the dialog shows "Failed".
			String status = "Failed";

			try {
				JSONObject j_obj = new JSONObject(operdata);

				 status = j_obj.getString("status");
				String msg = j_obj.optString("msg");
				
				// Only status "1" counts as success; any other value becomes "Failed", and the
				// server's msg is not shown.
				if (status.equals("1")) {
					status = "Successfully cancelled";

				} else {
					status = "Failed";
				}

			} catch (Exception e) {

			}

			return status;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {

			if (pd.isShowing()) {
				pd.dismiss();
			}

			AlertDialog.Builder alert = new AlertDialog.Builder(BusSearch.this);
			alert.setTitle("Cancellation status");
			// Shows the seats that were sent and the status text from doInBackground, e.g. "Seat
			// No. [12, 13]" and "Status : Failed".
			alert.setMessage("Seat No. " + seat_name_list.toString()
					+ "\nStatus : " + result);
			alert.setPositiveButton("Ok",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// OK is the only way out of the non-cancelable dialog, and it opens
							// the reservation tabs screen so a fresh list can be loaded.
							Intent in = new Intent(BusSearch.this,
									BusReservationTab.class);
							startActivity(in);
						}
					});

			alert.setCancelable(false);
			alert.show();

			super.onPostExecute(result);
		}

	}

	/*
	 * Loads the cancellation policy of the clicked ticket, then shows the
	 * ticket options
	 */
	public class cancelAsyncTask extends AsyncTask<Void, Void, String> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			canceldata = "";
			pd.setMessage("Please wait");
			// Cancelable here, unlike the cancel-confirm task, so the user can dismiss the wait
			// while the policy loads.
			pd.setCancelable(true);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Row position 0 is sent as "1", so the server receives a one-based index.
			nameValuePairs.add(new BasicNameValuePair("count",
					(count + 1) + ""));

			nameValuePairs.add(new BasicNameValuePair("id", bus_id));
			// Sends every loaded amount, not just the clicked one; with amounts "100" and "250"
			// this posts "[100, 250]" and a count of "2".
			nameValuePairs.add(new BasicNameValuePair("cost_list", amt_list
					.toString()));
			nameValuePairs.add(new BasicNameValuePair("total_cost_count",
					amt_list.size() + ""));

			ServiceHandler sh = new ServiceHandler();
			String operdata = sh.makeServiceCall(cancel_policy_url,
					2, nameValuePairs);
			operdata = operdata.replaceAll("[^\\x00-\\x7F]", "");

			try {

				// Each element becomes a bullet line, e.g. ["a","b"] gives "*a\n*b\n". On a parse
				// error canceldata stays empty.
				JSONArray array = new JSONArray(operdata);

				for (int i = 0; i < array.length(); i++) {
					canceldata = canceldata + "*" + array.getString(i) + "\n";
				}

			} catch (Exception e) {
			}

			// The result is always null because the policy is passed to the dialogs through
			// canceldata.
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {

			if (pd.isShowing()) {
				pd.dismiss();
			}

			// The options dialog opens even when the policy request failed; in that case the
			// cancel dialog shows an empty policy.
			openOptionsDialog();

			super.onPostExecute(result);
		}

	}

	private class GetReservationHistory extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs
					.add(new BasicNameValuePair("user_id", session.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("filter", filter));

			ServiceHandler sh = new ServiceHandler();
			String operdata = sh.makeServiceCall(reservation_history_url,
					2, nameValuePairs);

			// The raw reply is stored in the application object before parsing, so it is saved
			// even when it fails to parse.
			sg.setTicketHistory(operdata);

			try {

				JSONArray array = new JSONArray(operdata);
				total_count = array.length();

				for (int i = 0; i < array.length(); i++) {

					JSONObject job = array.getJSONObject(i);

					String tin = job.getString("TIN");

					// Any TIN containing the text "null", such as the literal "null", is shown as
					// "Not Available".
					if (tin.contains("null")) {
						tin = "Not Available";
					}
					// Cleared for each ticket so it gathers only this ticket's passengers' seats
					// in the loop below.
					seat_name_list.clear();
					String mobile = job.getString("mobile");
					String amt = job.getString("total_amount");
					String status = job.getString("reservation_status");
					String doj = job.getString("journey_date");
					String boj = job.getString("booking_date");
					String id = job.getString("id");
					// The id and amount are added before the passenger list is read, keeping these
					// lists in row order with oslist.
					bus_id_list.add(id);

					String temp_amt = job.getString("amount");
					amt_list.add(temp_amt);

					// Initializing
					ArrayList<String> n_list = new ArrayList<String>();
					HashMap<String, String> map = new HashMap<String, String>();

					// Starting a new array to fetch name
					JSONArray ar = job.getJSONArray("BusPassengerList");
					for (int j = 0; j < ar.length(); j++) {
						JSONObject ob = ar.getJSONObject(j);
						String name = ob.getString("name");
						String seat_name = ob.getString("seatName");
						seat_name_list.add(seat_name);
						n_list.add(name);
					}
					// Stores a copy, because seat_name_list is cleared for the next ticket and
					// would otherwise empty this row's entry.
					row_seat_lists.add(new ArrayList<String>(seat_name_list));

					// Names ["Ann", "Raj"] print as "[Ann, Raj]", and the bracket removal leaves
					// "Name : Ann, Raj".
					map.put(TAG_pname,
							"Name : "
									+ n_list.toString().replace("[", "")
											.replace("]", ""));
					map.put(TAG_ticketno, "Ticket No : " + tin);
					map.put(TAG_trans_id, "Trans. ID :" + id);
					map.put(TAG_amt, "Total Amt : " + amt);
					map.put(TAG_status, "Reservation status : " + status);
					// At this point seat_name_list holds only this ticket's seats, e.g. "Contact :
					// 98xxxx Seat : [12, 13]".
					map.put(TAG_mob, "Contact : " + mobile + " Seat : "
							+ seat_name_list.toString());
					map.put(TAG_boj, "Date of booking : " + boj);
					map.put(TAG_doj, "Date of journey : " + doj);

					oslist.add(map);

				}

			} catch (JSONException e) {
				// A malformed record ends the loop; tickets parsed before it stay in oslist and
				// are still shown.
				e.printStackTrace();
			}

			return oslist;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);

			// Each key fills the view id at the same position in the second array, e.g.
			// TAG_ticketno fills R.id.tkt_no.
			adapter = new SimpleAdapter(BusSearch.this, oslist,
					R.layout.row_bus_history, new String[] { TAG_ticketno,
							TAG_trans_id, TAG_pname, TAG_amt, TAG_mob,
							TAG_status, TAG_boj, TAG_doj }, new int[] {
							R.id.tkt_no, R.id.bus_trans_id, R.id.bus_pname,
							R.id.bus_amt, R.id.hist_mob, R.id.bus_status,
							R.id.bus_boj, R.id.bus_doj });

			list.setAdapter(adapter);

			// An empty or unparseable reply leaves the list with no rows and shows this alert.
			if (list.getCount() == 0) {
				Crouton.makeText(BusSearch.this,
						"No record found", Style.ALERT).show();
			}

			// pDialog is only created when a connection is present
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

		}

	}

}
