/*
 * Collects contact details plus one name, age and sex for each selected seat, then posts
 * everything to the "blockkey" endpoint and opens ReservationConfirmation. onCreate reads the
 * boarding point and service charge from the intent extras. It also builds comma-prefixed
 * "key+index=value" lists for seats, fares and ladies-seat flags from SetterGetter's per-seat
 * lists. Each valid click on proceed_p1 appends one passenger to p_list and clears the name and
 * age fields until count_temp reaches the seat count; that last click starts makePayment.
 * makePayment stores the cleaned reply through setReservationConfirmation, where
 * ReservationConfirmation reads it.
 */
package com.obdato.mobipaycash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReservationContact extends Activity {


    EditText contact_email,contact_mobile,contact_address,contact_proof_no,p_name,p_age;
    RadioButton rb_male,rb_female;
    Spinner contact_proof;

    Button proceed,proceed_p1;

   ProgressDialog pDialog;
    RadioGroup rg;
    TextView h_p1;

    private String response_url="";

    /**
     * The last four lists are joined through ArrayList.toString when sent; in each, only the first
     * entry starts with a comma.
     */
    ArrayList<String> list,p_list,t_list,f_list,l_list;
    String sur,bp_name ;
   

    /**
     * c_proof starts as "PAN Card" and is overwritten by the spinner listener with the chosen
     * entry of proof_type_list.
     */
    String c_email,c_mobile,c_address,c_proof="PAN Card",c_proof_no;
    /**
     * count is the number of selected seats, and therefore of passengers; count_temp is the
     * 1-based number of the passenger now being entered.
     */
    int count=1;
    int count_temp=1;
    SetterGetter sg;
    SessionManagement session;
    /**
     * Position 0 is a prompt that checkValidation rejects, so a submitted c_proof is one of the
     * four ID names.
     */
    String[] proof_type_list={"Choose ID","PAN Card","Driving Licence","Voting Card","Aadhar Card"};
    String values;

    String total_fare,seat_count;

    String seatnames;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reservation_contact_details);

        response_url=getResources().getString(R.string.domain)+"blockkey";

        pDialog = new ProgressDialog(this);
        proceed=(Button)findViewById(R.id.reserv_cust_proceed);
        sg = (SetterGetter) getApplicationContext();
        session=new SessionManagement(this);

        list=new ArrayList<String>();
        p_list=new ArrayList<String>();
        t_list=new ArrayList<String>();
        f_list=new ArrayList<String>();
        l_list=new ArrayList<String>();

        
        proceed_p1=(Button)findViewById(R.id.proceed_p1);
        h_p1=(TextView)findViewById(R.id.h_p1);

        contact_email=(EditText)findViewById(R.id.reserv_cust_email);
        contact_mobile=(EditText)findViewById(R.id.reserv_cust_mobile);
        contact_address=(EditText)findViewById(R.id.reserv_cust_address);
        contact_proof=(Spinner)findViewById(R.id.reserv_cust_proof);
        contact_proof_no=(EditText)findViewById(R.id.reserv_cust_proof_no);

        // Without extras, bp_name and sur stay null and are posted as boarding_point and
        // serviceCharge in that state.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            bp_name = extras.getString("bp_name");
            sur = extras.getString("sur");
            
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,proof_type_list);

        contact_proof.setAdapter(adapter);

        p_name=(EditText)findViewById(R.id.name_p1);
        p_age=(EditText)findViewById(R.id.age_p1);

        rg=(RadioGroup)findViewById(R.id.rb_p1);

        count=sg.getSelectedSeat().size();

        contact_proof.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // arg2 is the selected position, which indexes proof_type_list directly because
                // the adapter was built from that array.
                c_proof=proof_type_list[arg2];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb=(RadioButton)findViewById(checkedId);
                // Any checked id other than male_p1 counts as female; before any change, gender
                // keeps its "male" default.
                if(checkedId==R.id.male_p1)
                {
                    gender="male";
                }
                else
                {
                    gender="female";
                }
            }
        });
        
        // Index i pairs the i-th seat with the i-th ladies flag and fare, so getLadiesSeat and
        // gettempfarelist need at least as many entries as getSelectedSeat, or get(i) throws
        // IndexOutOfBoundsException.
        int i=0;
        for(i=0;i<sg.getSelectedSeat().size();i++)
        {
        	String t;
        	if(i==0)
        	{
        		// The leading comma goes only on index 0. For two flags X and Y, l_list holds
        		// ",ladies_seat0=X" and "ladies_seat1=Y".
        		t=(",ladies_seat"+i+"="+sg.getLadiesSeat().get(i));
       		 	l_list.add(t);
        	}
        	else
        	{
        		t=("ladies_seat"+i+"="+sg.getLadiesSeat().get(i));
       		 	l_list.add(t);
        	}
        	
       }
        
        for(i=0;i<sg.getSelectedSeat().size();i++)
        {
        	String t;
        	if(i==0)
        	{
        		t=(",fare"+i+"="+sg.gettempfarelist().get(i));
       		 	f_list.add(t);
        	}
        	else
        	{
        		t=("fare"+i+"="+sg.gettempfarelist().get(i));
       		 	f_list.add(t);
        	}
        	
       }
        
        for(i=0;i<sg.getSelectedSeat().size();i++)
        {
        	String t;
        	if(i==0)
        	{
        		t=(",seat"+i+"="+sg.getSelectedSeat().get(i));
       		 	t_list.add(t);
        	}
        	else
        	{
        		t=("seat"+i+"="+sg.getSelectedSeat().get(i));
       		 	t_list.add(t);
        	}
        	
       }

        proceed_p1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(checkValidation())
                {
                    // The contact fields are reread on every click, so the values present at the
                    // final click are the ones posted.
                    c_email=contact_email.getText().toString();
                    c_mobile=contact_mobile.getText().toString();
                    c_address=contact_address.getText().toString();
                    c_proof_no=contact_proof_no.getText().toString();

                    int x=count_temp;
                    
                    // The passenger index is count_temp-1. For example, the second click adds
                    // "fname1=…", "age1=…" and "sex1=…".
                    p_list.add((",fname"+(x-1)+"="+p_name.getText().toString()));
                    p_list.add(("age"+(x-1)+"="+p_age.getText().toString()));
                    // The radio group is not cleared between passengers, so each passenger keeps
                    // the previous sex unless the user changes it.
                    p_list.add(("sex"+(x-1)+"="+gender));
                    
                    x++;
                    
                    // With count 3, clicks one and two raise count_temp to 2 and 3 and set the
                    // heading to "Co-Passenger 1 Details" and then "Co-Passenger 2 Details". Click
                    // three fails this test and starts makePayment.
                    if(count_temp<count)
                    {
                        
                            count_temp++;

                            p_name.setText("");
                            p_age.setText("");

                            if(count_temp==1)
                            {
                                h_p1.setText("Passenger "+count_temp+ " Details");
                            }
                            else
                            {
                            	int m=count_temp-1;
                                h_p1.setText("Co-Passenger "+m+ " Details");
                            }
                            
                    }
                    else
                    {
                    	pDialog.setMessage("Please wait...");
                    	// A non-cancelable dialog stays up until onPostExecute dismisses it, so
                    	// proceed_p1 cannot be clicked again and append extra passengers during
                    	// the request.
                    	pDialog.setCancelable(false);
                    	pDialog.show();
                    	
                        new makePayment().execute();
                    }

                }
            }
        });


        proceed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {



            }
        });



    }

    /**
     * Fields are checked in a fixed order, and only the first failure's message is shown. The
     * passenger age value is not checked.
     */
    private boolean checkValidation() {

        boolean ret = true;
        String Errmsg="There is some issue. Try again later.";

        if (!Validation.hasText(contact_mobile))
        {

            ret = false;
            Errmsg="Please enter mobile number";
        }
        else if (!Validation.isPhoneNumber(contact_mobile, true))
        { ret = false;
            Errmsg="Invalid mobile number";
        }
        else if (!Validation.isEmailAddress(contact_email, true))
        { ret = false;
            Errmsg="Please enter valid email address";
        }

        else if (!Validation.hasText(contact_address))
        { ret = false;
            Errmsg="Please enter address";
        }
        else if (contact_proof.getSelectedItemPosition()==0)
        { ret = false;
            Errmsg="Please select proof type";
        }
        else if (!Validation.hasText(contact_proof_no))
        { ret = false;
            Errmsg="Please select proof no.";
        }
        else if (!Validation.hasText(p_name))
        { ret = false;
            Errmsg="Please enter passenger name";
        }
        else if (!Validation.hasText(p_age))
        { ret = false;
            Errmsg="Please enter passenger age";
        }


        if(!ret)
        {
            Crouton.makeText(ReservationContact.this, Errmsg,Style.ALERT).show();

        }

        return ret;
    }

    String gender="male";


    /**
     * onPostExecute opens ReservationConfirmation whatever the server replied; that screen shows
     * its own alert when the stored reply lacks the expected fields.
     */
    private class makePayment extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPostExecute(String result) {

           
             if(pDialog.isShowing())
             {
                 pDialog.dismiss();
             }

                Intent in = new Intent(ReservationContact.this,ReservationConfirmation.class);
                startActivity(in);



            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Void... arg0) {



            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("contact_email", c_email));
            nameValuePairs.add(new BasicNameValuePair("contact_mobile", c_mobile));
            nameValuePairs.add(new BasicNameValuePair("contact_address", c_address));
            nameValuePairs.add(new BasicNameValuePair("contact_proof", c_proof));
            nameValuePairs.add(new BasicNameValuePair("contact_proof_number", c_proof_no));

            
            // ArrayList.toString joins entries with ", " and the brackets are stripped. For
            // example, [",fname0=A", "age0=30", "sex0=male"] becomes ",fname0=A, age0=30,
            // sex0=male".
            nameValuePairs.add(new BasicNameValuePair("passengers_details", p_list.toString().replace("[", "").replace("]", "")));
            nameValuePairs.add(new BasicNameValuePair("from_id", sg.getFromId()));
            // to_id is read directly as a field, while the other trip values come through getters.
            nameValuePairs.add(new BasicNameValuePair("to_id", sg.to_id));
            nameValuePairs.add(new BasicNameValuePair("date", sg.getDate()));
            nameValuePairs.add(new BasicNameValuePair("trip_id", sg.getTripId()));
            
            nameValuePairs.add(new BasicNameValuePair("boarding_point", bp_name));
            
            nameValuePairs.add(new BasicNameValuePair("user_id", session.getUserId()));
            
            nameValuePairs.add(new BasicNameValuePair("seat_list", t_list.toString().replace("[", "").replace("]", "")));
            nameValuePairs.add(new BasicNameValuePair("serviceCharge", sur));
            
            
            // The seat count is sent as decimal text; for example, two selected seats give "2".
            nameValuePairs.add(new BasicNameValuePair("totalseats", ""+sg.getSelectedSeat().size()));
            nameValuePairs.add(new BasicNameValuePair("fare_list", f_list.toString().replace("[", "").replace("]", "")));
            nameValuePairs.add(new BasicNameValuePair("ladies_seat", l_list.toString().replace("[", "").replace("]", "")));
            nameValuePairs.add(new BasicNameValuePair("wallet_amount", session.getWalletAmount()));
            
            System.out.println(" values: "+nameValuePairs);



            // Making a request to url and getting response
            ServiceHandler sh = new ServiceHandler();
           

            String data = sh.makeServiceCall(response_url, 2, nameValuePairs);
            data = data.replaceAll("[^\\x00-\\x7F]", "");
            System.out.println("Response after->"+data);
            // The reply is stored before returning, so it is already in place when onPostExecute
            // starts ReservationConfirmation, whose onCreate reads it.
            sg.setReservationConfirmation(data);


            // The result is not used; onPostExecute relies only on the reply stored above.
            return null;

        }

    }

}
