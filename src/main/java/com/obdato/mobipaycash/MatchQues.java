/*
 * Shows the questions for one match, checks whether the user may still answer one, and posts the
 * chosen answer to the server. onCreate reads the match at index POS from the match JSON held in
 * the session, fills in team names and logos, and starts GetMatchQues. That task posts the game
 * and customer ids, saves the raw reply in the session and fills the list. A list tap reads that
 * saved reply at the same position, checks coins and closing time, and opens showPopup. Picking an
 * option there runs SaveAns with the values the tap left in instance fields, and on success the
 * screen restarts itself with the same POS.
 */
package com.obdato.mobipaycash;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchQues extends AppCompatActivity {

    TextView Ques,Coin,AddCoin,SubCoin,Option1,Option2,p1,p2;
    TextView mq_play_coin,mq_coin_his;

    HashMap<String, String> maQues,maCoin;

    ListView list,list_head;
    ListAdapter adapter,adapter_title;
    ArrayList<HashMap<String, String>> mylist_title;

    /**
     * Index into the stored match list, kept as the string from the "POS" extra; when it stays
     * null no match is read and no questions are fetched.
     */
    String pos=null;
    /**
     * Set only by GetMatchQues on a "success" reply; onPostExecute shows it only when it is
     * non-null.
     */
    String play_coin=null;
    /**
     * Both endpoints are built from the domain resource in onCreate, so they are empty until then.
     */
    private String allmatchQues_url = "";
    private String saveanswer_url="";

    private ProgressDialog pDialog;

    SessionManagement session;

    /**
     * Rows for the SimpleAdapter, one map per question keyed by the TAG_ constants; filled on the
     * background thread and read in onPostExecute.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();

    /**
     * Keys shared by the row maps and the adapter's from array; position in that array pairs each
     * key with a row view id.
     */
    private static final String TAG_Ques = "Ques";
    private static final String TAG_Coin = "Coin";
    private static final String TAG_AddCoin = "AddCoin";
    private static final String TAG_SubCoin = "SubCoin";
    private static final String TAG_Option1 = "Option1";
    private static final String TAG_Option2 = "Option2";

    ImageView image1,image2;

    /**
     * Id of the selected match, sent by both background tasks.
     */
    String gameId=null;
    /**
     * The list tap sets bet id, amount and lose amount, and the option tap sets the answer;
     * SaveAns reads all four on its background thread, and a later tap overwrites them.
     */
    String send_bet_id=null;
    String send_coin=null;
    String send_subcoin=null;
    String send_answer =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.match_ques);
        allmatchQues_url = getResources().getString(R.string.domain) + "wc_matche_question";
        saveanswer_url = getResources().getString(R.string.domain) + "wc_save_ans";

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        session = new SessionManagement(getApplicationContext());
        // One progress dialog is shared by both tasks: each shows it in onPreExecute and dismisses
        // it in onPostExecute.
        pDialog = new ProgressDialog(this);

        Ques = (TextView) findViewById(R.id.wc_mq_r1c1V1);
        Coin = (TextView) findViewById(R.id.wc_mq_r2c1v1);
        AddCoin = (TextView) findViewById(R.id.wc_mq_r3c1v1);
        SubCoin = (TextView) findViewById(R.id.wc_mq_r3c4v4);
        Option1 = (TextView) findViewById(R.id.wc_mq_r3c2v2);
        Option2 = (TextView) findViewById(R.id.wc_mq_r3c3v3);

        p1 = (TextView) findViewById(R.id.mq_p1);
        p2 = (TextView) findViewById(R.id.mq_p2);

        mq_play_coin = (TextView) findViewById(R.id.mq_play_coin);
        mq_coin_his = (TextView) findViewById(R.id.mq_coin_his);

        list = (ListView) findViewById(R.id.mq_listView1);
        image1 = (ImageView)findViewById(R.id.mq_image1);
        image2 = (ImageView)findViewById(R.id.mq_image2);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Parsed with Integer.parseInt below, so it must be a decimal index within the stored
            // "list" array.
            pos = extras.getString("POS");
        }

        ConnectionDetector cd;
        cd = new ConnectionDetector(getApplicationContext());

        Boolean isInternetPresent = cd.isConnectingToInternet();
        // With no connection only the network screen opens; no data is loaded and no listeners are
        // attached.
        if (!isInternetPresent) {
            Intent openNetworkScreen = new Intent(getApplicationContext(), NetworkNotPresentActivity.class);
            startActivityForResult(openNetworkScreen, 0);
        } else {

            if (pos!= null) {
                // Stored match JSON; its "list" array is indexed by pos to pick this match.
                String getAMD = session.getAllMatchData();
                JSONArray android = null;
                try {
                    JSONObject jsonObject = new JSONObject(getAMD);
                    android = jsonObject.getJSONArray("list");
                    JSONObject c = android.getJSONObject(Integer.parseInt(pos));

                    gameId = c.getString("game_id");

                    String team1=c.getString("game_team1");
                    String team2=c.getString("game_team2");

                    p1.setText(team1);
                    p2.setText(team2);

                    // Known team codes choose a logo; any other code leaves image1 as the layout
                    // set it.
                    if(team1.equals("CSK"))
                    {
                        image1.setImageResource(R.drawable.csk);
                    }
                    else if(team1.equals("RR"))
                    {
                        image1.setImageResource(R.drawable.rr);
                    }
                    else if(team1.equals("SRH"))
                    {
                        image1.setImageResource(R.drawable.srh);
                    }
                    else if(team1.equals("MI"))
                    {
                        image1.setImageResource(R.drawable.mi);
                    }
                    else if(team1.equals("RCB"))
                    {
                        image1.setImageResource(R.drawable.rcb);
                    }
                    else if(team1.equals("KKR"))
                    {
                        image1.setImageResource(R.drawable.kkr);
                    }
                    else if(team1.equals("KXIP"))
                    {
                        image1.setImageResource(R.drawable.kxi);
                    }
                    else if(team1.equals("DD"))
                    {
                        image1.setImageResource(R.drawable.dd);
                    }


                    // Same code-to-logo mapping for the second team.
                    if(team2.equals("CSK"))
                    {
                        image2.setImageResource(R.drawable.csk);
                    }
                    else if(team2.equals("RR"))
                    {
                        image2.setImageResource(R.drawable.rr);
                    }
                    else if(team2.equals("SRH"))
                    {
                        image2.setImageResource(R.drawable.srh);
                    }
                    else if(team2.equals("MI"))
                    {
                        image2.setImageResource(R.drawable.mi);
                    }
                    else if(team2.equals("RCB"))
                    {
                        image2.setImageResource(R.drawable.rcb);
                    }
                    else if(team2.equals("KKR"))
                    {
                        image2.setImageResource(R.drawable.kkr);
                    }
                    else if(team2.equals("KXIP"))
                    {
                        image2.setImageResource(R.drawable.kxi);
                    }
                    else if(team2.equals("DD"))
                    {
                        image2.setImageResource(R.drawable.dd);
                    }

                    // Started only after gameId is set, because the request sends it.
                    new GetMatchQues().execute();
                } catch (JSONException e) {
                    // A parse failure skips the fetch, so the list stays empty and no alert is
                    // shown.
                    e.printStackTrace();
                }


            }

            // The list rows are built in the same order as the stored "list" array, so the tapped
            // position indexes both.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Stays 0 if date parsing fails, and 0 then takes the time-over branch because
                    // the check is diff <= 0.
                    long diff=0;

                    // The raw reply saved by GetMatchQues, which keeps fields the row maps leave
                    // out, such as closing time, bet id and lose amount.
                    String allMQ = session.getAllMatchQues();

                    try {
                        JSONObject jo = new JSONObject(allMQ);
                        String  pc_f_con=jo.getString("play_coins");

                        JSONArray ja = jo.getJSONArray("list");
                        JSONObject c = ja.getJSONObject(position);

                        send_bet_id=c.getString("bet_id");
                        String closing_time=c.getString("bet_closing_time");
                        String ques=c.getString("bet_qus");
                        // Amount and lose amount go into fields so SaveAns can send them after an
                        // option is picked.
                        send_coin=c.getString("bet_amt");
                        String addcoin=c.getString("win_amt");
                        send_subcoin=c.getString("lose_amt");
                        String option1=c.getString("bet_ans_flabel");
                        String option2=c.getString("bet_ans_slabel");


                        String dateStop = closing_time;
                        SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The current time is formatted and reparsed with the same pattern, so
                        // both dates are whole seconds read in the device's default time zone.
                        Date dateobj = new Date();
                        String dateStart = df.format(dateobj);
                        // seconds left until the question closes
                        Date d1 = null;
                        Date d2 = null;
                        try {
                            d1 = format.parse(dateStart);

                            d2 = format.parse(dateStop);
                            // Milliseconds to seconds: a closing time 90 seconds after now gives
                            // 90000 / 1000 = 90.
                            diff = d2.getTime() - d1.getTime();
                            diff = diff / 1000;

                        }catch (Exception e){
                            e.printStackTrace();
                        }



                        // "ok" allows answering, "nsc" means too few play coins, "bto" means time
                        // is up; the coin check runs first, so a closed question with too few
                        // coins shows the coin message. Example: 40 coins with lose amount 50
                        // gives "nsc"; 100 coins, lose 50 and diff -5 gives "bto".
                        String pre_b="ok";
                        if(Integer.parseInt(pc_f_con)<Integer.parseInt(send_subcoin))
                        {
                            pre_b="nsc";
                        }
                        else if(diff<=0)
                        {
                            pre_b="bto";
                        }

                        showPopup(ques,send_coin,addcoin,send_subcoin,option1,option2,send_bet_id,pre_b);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

            // Opens the coin history screen.
            mq_coin_his.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent openHomeScreen = new Intent(getApplicationContext(), CoinHistory.class);
                    startActivityForResult(openHomeScreen, 0);
                }
            });

        }

    }

    /**
     * Builds a dialog from the custom layout. For "nsc" and "bto" it shows only a message, hides
     * every other field and sets no option listeners, so nothing can be submitted. Any other pre_b
     * shows the question, amounts and both options as tappable answers.
     */
    public void showPopup(String quest,String coin,String addcoin,String subcoin,String option1,String option2,String bet_id,String pre_b) {
        final Dialog dialog= new Dialog(this);
        dialog.setContentView(R.layout.wc_custom_popup);
        final TextView que=(TextView) dialog.findViewById(R.id.wc_cp_r1c1V1);
        final TextView con=(TextView) dialog.findViewById(R.id.wc_cp_r2c1v1);
        final TextView adcon=(TextView) dialog.findViewById(R.id.wc_cp_r3c1v1);
        final TextView subcon=(TextView) dialog.findViewById(R.id.wc_cp_r3c4v4);
        final TextView op1=(TextView) dialog.findViewById(R.id.wc_cp_r3c2v2);
        final TextView op2=(TextView) dialog.findViewById(R.id.wc_cp_r3c3v3);
        final TextView plyconmsg=(TextView) dialog.findViewById(R.id.wc_cp_r2c2v2);

        if(pre_b.equals("nsc")) {
            dialog.setTitle("Alert!!!");
            que.setText("Insufficient Play Coins");
            con.setVisibility(View.GONE);
            adcon.setVisibility(View.GONE);
            subcon.setVisibility(View.GONE);
            op1.setVisibility(View.GONE);
            op2.setVisibility(View.GONE);
            plyconmsg.setVisibility(View.GONE);
        }
        else if(pre_b.equals("bto")) {
            dialog.setTitle("Alert!!!");
            que.setText("Oops- Time to Play this Question is over, try another again");
            con.setVisibility(View.GONE);
            adcon.setVisibility(View.GONE);
            subcon.setVisibility(View.GONE);
            op1.setVisibility(View.GONE);
            op2.setVisibility(View.GONE);
            plyconmsg.setVisibility(View.GONE);
        }
        else
        {
            dialog.setTitle("Select the answer");
            que.setText(quest);
            con.setText(coin);
            // The win and lose amounts get the same + and - signs the list rows use.
            adcon.setText("+"+addcoin);
            subcon.setText("-"+subcoin);
            op1.setText(option1);
            op2.setText(option2);

            op1.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The label text itself is sent as the answer, so it must match what the
                    // server expects for that option.
                    send_answer=op1.getText().toString();
                    // The popup closes before the task starts, so the progress dialog is shown
                    // over the list.
                    dialog.dismiss();
                    new SaveAns().execute();
                }
            });

            op2.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    send_answer=op2.getText().toString();
                    dialog.dismiss();
                    new SaveAns().execute();
                }
            });

        }

        dialog.setCancelable(true);
        dialog.show();

    }

    /** Async Task to Save the Answer **/
    private class SaveAns extends AsyncTask<Void, Void, String> {
        /**
         * Non-cancelable, so another question can't be tapped while the answer is being sent.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected String doInBackground(Void... arg0) {
            // Returned unchanged when the reply can't be parsed or has no status, and then shown
            // as an alert.
            String status="Try Again";

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("game_id", gameId));
            nameValuePairs.add(new BasicNameValuePair("customer_id", session.getUserId()));
            nameValuePairs.add(new BasicNameValuePair("bet_id", send_bet_id));
            nameValuePairs.add(new BasicNameValuePair("bet_amt", send_coin));
            nameValuePairs.add(new BasicNameValuePair("lose_amt", send_subcoin));
            nameValuePairs.add(new BasicNameValuePair("answer", send_answer));

            ServiceHandler sh = new ServiceHandler();

            // 2 = POST
            String allMatData = sh.makeServiceCall(saveanswer_url, 2, nameValuePairs);

            try {
                JSONObject jsonObject = new JSONObject(allMatData);
                status=jsonObject.getString("status");
                // Only this exact message counts as success; any other status text goes to the
                // user as it is.
                if(status.equals("Your answer has been locked."))
                {
                    status="success";
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (pDialog.isShowing())
                pDialog.dismiss();

            // Restarts this screen with the same POS; with CLEAR_TOP and the default launch mode
            // the current instance is finished and a new one is created, which fetches the
            // questions and coin count again. NO_HISTORY keeps that new instance out of the back
            // stack once the user leaves it.
            if(result.equals("success"))
            {
                Intent in = new Intent(getApplicationContext(),
                        MatchQues.class);
                in.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                in.putExtra("POS",pos);
                startActivity(in);
            }
            else {
                // The server's status text, or the default, is shown as an alert.
                Crouton.makeText(MatchQues.this,result, Style.ALERT).show();
            }
        }
    }

    /** Async Task to Get Data **/
    private class GetMatchQues extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * Runs off the main thread, so it only fills fields; views are touched in onPostExecute.
         */
        protected ArrayList<HashMap<String, String>> doInBackground(Void... arg0) {

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("game_id", gameId));
            nameValuePairs.add(new BasicNameValuePair("customer_id", session.getUserId()));

            ServiceHandler sh = new ServiceHandler();

            // 2 = POST
            String allMatData = sh.makeServiceCall(allmatchQues_url, 2, nameValuePairs);

            try {
                JSONObject jsonObject = new JSONObject(allMatData);
                String status=jsonObject.getString("status");
                // Any other status leaves oslist empty and play_coin null.
                if(status.equals("success")) {

                    // Saved so the tap handler can read fields that the row maps don't keep.
                    session.setAllMatchQues(allMatData);

                    play_coin=jsonObject.getString("play_coins");

                    JSONArray android = jsonObject.getJSONArray("list");

                    // One map per question, in reply order: a list of two items gives two rows.
                    for (int i = 0; i < android.length(); i++) {
                        JSONObject c = android.getJSONObject(i);

                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put(TAG_Ques,c.getString("bet_qus"));
                        map.put(TAG_Coin, c.getString("bet_amt"));
                        map.put(TAG_AddCoin,"+"+ c.getString("win_amt"));
                        map.put(TAG_SubCoin, "-"+c.getString("lose_amt"));
                        map.put(TAG_Option1, c.getString("bet_ans_flabel"));
                        map.put(TAG_Option2, c.getString("bet_ans_slabel"));
                        oslist.add(map);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // Returns the shared field; onPostExecute builds the adapter from oslist directly.
            return oslist;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            super.onPostExecute(result);

            if(play_coin !=null) {
                mq_play_coin.setText("PLAY COINS : "+play_coin);
            }

            // The from and to arrays pair by index: TAG_Ques goes to wc_mq_r1c1V1, TAG_Coin to
            // wc_mq_r2c1v1, and so on down to TAG_Option2 and wc_mq_r3c3v3.
            adapter = new SimpleAdapter(MatchQues.this, oslist,
                    R.layout.wc_mq_row, new String[] { TAG_Ques, TAG_Coin, TAG_AddCoin, TAG_SubCoin, TAG_Option1, TAG_Option2 }, new int[] { R.id.wc_mq_r1c1V1, R.id.wc_mq_r2c1v1,
                    R.id.wc_mq_r3c1v1, R.id.wc_mq_r3c4v4, R.id.wc_mq_r3c2v2, R.id.wc_mq_r3c3v3});

            list.setAdapter(adapter);

            if (pDialog.isShowing())
                pDialog.dismiss();

            // An empty list covers both a failed request and a success reply with no questions.
            if (list.getCount() < 1) {
                Crouton.makeText(MatchQues.this,"No Data Found", Style.ALERT).show();
            }

        }
    }
}
