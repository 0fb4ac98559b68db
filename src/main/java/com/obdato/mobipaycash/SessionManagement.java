package com.obdato.mobipaycash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SessionManagement {

	SharedPreferences pref;
	
	SharedPreferences.Editor editor;

	Context _context;
	
	int PRIVATE_MODE = 0;
	
	// Sharedpref file name
	private static final String PREF_NAME = "RechargeOnlineNew";
	
	// All Shared Preferences Keys
	private static final String IS_LOGIN = "IsLoggedIn";

	
	
	
	
	
	
	public static final String KEY_TEMP_STORE = "temp_data";
	public static final String KEY_OPR_SLCT_ID = "opr_slct_id";
	public static final String KEY_CIR_SLCT_ID = "opr_cir_id";
	public static final String KEY_OFFER_DATA = "offer_data";
	public static final String KEY_OPERATOR_DATA = "operator_data";
	public static final String KEY_ALLMATCH_DATA = "allmatch_data";
	public static final String KEY_ALLMATCHQUES_DATA = "allmatchques_data";
	public static final String KEY_CUSTOMER_ID = "customer_id";
	
	// User name
	public static final String KEY_NAME = "name";
	
	// Email address
	public static final String KEY_EMAIL = "email";
	
	// Mobile number
	public static final String KEY_MOBILE = "mobile";
	
	// Phone number
	public static final String KEY_PHONE = "phone";
	
	// Password
	public static final String KEY_PASS = "pass";
	
	// Operator
	public static final String KEY_OPERATOR = "operator";
	
	// Operator Name
	public static final String KEY_OPERATOR_NAME = "operator_name";
	
	// Amount
	public static final String KEY_AMOUNT = "amount";
	
	// Circle
	public static final String KEY_CIRCLE = "circle";
	
	// Total_amount
	public static final String KEY_TOTAL_AMOUNT = "total_amount";
	
	// Service charge
	public static final String KEY_SERVICE_CHARGE = "service_charge";
	
	// Transaction id
	public static final String KEY_TRANSACTION_ID = "TransactionId";
	
	// Recharge route
	public static final String KEY_RROUT = "rrout";
	
	// Session
	public static final String KEY_SESSION = "Session";
	
	// Recharge id
	public static final String KEY_RECHARGE_ID = "recharge_id";
	
	
	
	// Number verification
	public static final String KEY_NBRVERIFICATION = "NbrVerification";
	
	// RE TYPE
	public static final String KEY_RE_TYPE = "reType";
	
	// is_drs
	public static final String KEY_IS_DRS = "0";
	
	// is_update
	public static final String KEY_IS_UPDATE = "is_update";
	
	//user_id for wallet
	public static final String KEY_WALLET_ID = "wallet_id";
	
	// User token
	public static final String KEY_TOKEN = "user_token";
	
	public String KEY_RECHARGE_OPTION = "recharge_option";
	
	public String KEY_COUPON_OPTION = "coupon_option";
			
	public String KEY_WALLET = "wallet";	
	
	public String KEY_BITCOIN = "bitcoin";
	
	public String KEY_WALLET_DOWN = "wallet_down";
	
	public String KEY_EMVANTAGE = "emvantage";
	
	public String KEY_PAYU = "payu";
	
	public String KEY_APPNIT = "appnit";
	
	public String KEY_APPNIT_LIMIT = "appnit_wallet_payment_limit";
	
	public String KEY_ATOM = "atom";
	
	public String KEY_ATOM_LIMIT = "atom_limit";
	
	public String KEY_RECHARGE_ROUTE = "recharge_route";
	
	public String KEY_PAYU_LIMIT = "payu_limit";
	
	public String KEY_EMVANTAGE_LIMIT = "emvantage_limit";
	
	public String KEY_CCAVENUE = "ccavenue";
	
	public String KEY_CCAVAENUE_LIMIT = "ccevenue_limit";
	
	public String KEY_CITRUSH = "citrush";
	
	public String KEY_CITRUSH_LIMIT = "citrush_limit";
	
	public String KEY_WALLET_AMT = "wallet_amount";
	
	public String KEY_DAILY_LIMIT = "daily_wallet_transaction_limit";
	
	public String KEY_DAILY_DONE = "daily_done_transaction";
	
	public final static String KEY_CUSTOMER_ID_TEST = "";
	
	//  constructor
	public SessionManagement(Context context){
		this._context = context;
		this.pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		this.editor = pref.edit();
	}
	
	
	
	/**
	 * Create login session
	 * */
	public void createLoginSession(String name, String email){
		// Storing login value as TRUE
		editor.putString(IS_LOGIN, "1");
		
		// Storing name in pref
		editor.putString(KEY_NAME, name);
		
		// Storing email in pref
		editor.putString(KEY_EMAIL, email);
		
		// commit changes
		editor.commit();
	}
	
	
	public void saveCircle(String circle){
		// Storing circle in pref
		editor.putString(KEY_CIRCLE, circle);
		
		// commit changes
		editor.commit();
	}
	
	

	/*
	 * Create recharge data session (MOBILE,OPERATOR,OPERATOR NAME,AMOUNT)
	 */
	public void createDataSession(String mobile, String operator, String operator_name, String amount){
		// Storing mobile in prefs
		editor.putString(KEY_MOBILE, mobile);
		
		// Storing operator in prefs
		editor.putString(KEY_OPERATOR, operator);
		
		// Storing operator name in prefs
		editor.putString(KEY_OPERATOR_NAME, operator_name);
		
		// Storing amount in pref
		editor.putString(KEY_AMOUNT, amount);
		
		// commit changes
		editor.commit();

		
	}
	
	public void createOperatorSession(String data){
		
		// Storing operatordata in prefs
		editor.putString(KEY_OPERATOR_DATA, data);
		
		// commit changes
		editor.commit();
	}
	
	public void setAllMatchData(String data){
		
		// Storing match data in prefs
		editor.putString(KEY_ALLMATCH_DATA, data);
				
		// commit changes
		editor.commit();
	}
	
	public String getAllMatchData(){
		
		// Getting match data from pref
		return pref.getString(KEY_ALLMATCH_DATA, "0");
	}
	
	
	public void setAllMatchQues(String data){
		
		// Storing match questions in prefs
		editor.putString(KEY_ALLMATCHQUES_DATA, data);
				
		// commit changes
		editor.commit();
	}
	
	public String getAllMatchQues(){
		
		// Getting match questions from pref
		return pref.getString(KEY_ALLMATCHQUES_DATA, "0");
	}
	
	/*
	 * Update user details(NAME,EMAIL,PHONE) 
	 */
	public void updateUserDetails(String name, String email, String customer_id, String user_token, String phone){
		// Storing login value in prefs
				editor.putString(IS_LOGIN, "1");
		
		// Storing name in prefs
		editor.putString(KEY_NAME, name);
		
		// Storing email in prefs
		editor.putString(KEY_EMAIL, email);
		
		// Storing customer id in prefs
		editor.putString(KEY_CUSTOMER_ID, customer_id);
		
		// Storing user token in prefs
		editor.putString(KEY_TOKEN, user_token);
		
		// Storing phone in prefs
		editor.putString(KEY_PHONE, phone);
		
		// commit changes
		editor.commit();
	}
	
	/*
	 * Update user password
	 */
	public void updateUserPass(String pass){
		
		// Storing password in prefs
		editor.putString(KEY_PASS, pass);
		
		// commit changes
		editor.commit();
	}
	
	/*
	 * Update Wallet Amount
	 */
	public void updateWalletAmount(String amount){
		
		editor.putString(KEY_WALLET_AMT, amount);
		
		editor.commit();
	}
	
	public String getWalletAmount(){
		return pref.getString(KEY_WALLET_AMT, "0");
	}
	
	/*
	 * Update payment configurations
	 */
	public void updateConfig(String recharge_option, String coupon_option, String ccavenue, String wallet, String bitcoin, String appnit, String appnit_wallet_payment_limit, String wallet_down, String emvantage, String payu, String atom, String atom_wallet_payment_limit, String recharge_active_route, String payu_wallet_payment_limit, String emvantage_wallet_payment_limit, String ccavenue_wallet_payment_limit, String daily_wallet_transaction_limit,String daily_done_transaction, String citrush, String citrush_wallet_payment_limit){
		
		editor.putString(KEY_ATOM, atom);
		
		editor.putString(KEY_ATOM_LIMIT, atom_wallet_payment_limit);
		
		editor.putString(KEY_RECHARGE_OPTION, recharge_option);
		
		editor.putString(KEY_COUPON_OPTION, coupon_option);
		
		editor.putString(KEY_CCAVENUE, ccavenue);
		
		editor.putString(KEY_WALLET, wallet);
		
		editor.putString(KEY_BITCOIN, bitcoin);
		
		editor.putString(KEY_APPNIT, appnit);
		
		editor.putString(KEY_APPNIT_LIMIT, appnit_wallet_payment_limit);
		
		editor.putString(KEY_WALLET_DOWN, wallet_down);
		
		editor.putString(KEY_EMVANTAGE, emvantage);
		
		editor.putString(KEY_PAYU, payu);
		
		editor.putString(KEY_RECHARGE_ROUTE, recharge_active_route);
		
		editor.putString(KEY_PAYU_LIMIT, payu_wallet_payment_limit);
		
		editor.putString(KEY_EMVANTAGE_LIMIT, emvantage_wallet_payment_limit);
		
		editor.putString(KEY_CCAVAENUE_LIMIT, ccavenue_wallet_payment_limit);
		
		editor.putString(KEY_CITRUSH, citrush);
		
		editor.putString(KEY_CITRUSH_LIMIT, citrush_wallet_payment_limit);
		
		editor.putString(KEY_DAILY_LIMIT, daily_wallet_transaction_limit);
		
		editor.putString(KEY_DAILY_DONE, daily_done_transaction);
		
		// commit changes
		editor.commit();
	}
	
	public String getConfig(String key){
		String ret = "";
		
		if("KEY_RECHARGE_OPTION".equals(key)){
			ret = pref.getString(KEY_RECHARGE_OPTION, "0");
		}
		
		if("KEY_COUPON_OPTION".equals(key)){
			ret = pref.getString(KEY_COUPON_OPTION, "0");
		}
		
		if("KEY_CCAVENUE".equals(key)){
			ret = pref.getString(KEY_CCAVENUE, "0");
		}
		
		if("KEY_WALLET".equals(key)){
			ret = pref.getString(KEY_WALLET, "0");
		}
		
		if("KEY_BITCOIN".equals(key)){
			ret = pref.getString(KEY_BITCOIN, "0");
		}
		
		if("KEY_WALLET_DOWN".equals(key)){
			ret = pref.getString(KEY_WALLET_DOWN, "0");
		}
		
		if("KEY_EMVANTAGE".equals(key)){
			ret = pref.getString(KEY_EMVANTAGE, "0");
		}
		
		if("KEY_APPNIT".equals(key)){
			ret = pref.getString(KEY_APPNIT, "0");
		}
		
		if("KEY_APPNIT_LIMIT".equals(key)){
			ret = pref.getString(KEY_APPNIT_LIMIT, "0");
		}
		
		if("KEY_ATOM".equals(key)){
			ret = pref.getString(KEY_ATOM, "0");
		}
		
		if("KEY_ATOM_LIMIT".equals(key)){
			ret = pref.getString(KEY_ATOM_LIMIT, "0");
		}
		
		if("KEY_PAYU".equals(key)){
			ret = pref.getString(KEY_PAYU, "0");
		}
		
		if("KEY_CITRUSH".equals(key)){
			ret = pref.getString(KEY_CITRUSH, "0");
		}
		
		if("KEY_PAYU_LIMIT".equals(key)){
			ret = pref.getString(KEY_PAYU_LIMIT, "0");
		}
		
		if("KEY_CITRUSH_LIMIT".equals(key)){
			ret = pref.getString(KEY_CITRUSH_LIMIT, "0");
		}
		
		if("KEY_RECHARGE_ROUTE".equals(key)){
			ret = pref.getString(KEY_RECHARGE_ROUTE, "0");
		}
		
		if("KEY_EMVANTAGE_LIMIT".equals(key)){
			ret = pref.getString(KEY_EMVANTAGE_LIMIT, "0");
		}
		
		if("KEY_CCAVAENUE_LIMIT".equals(key)){
			ret = pref.getString(KEY_CCAVAENUE_LIMIT, "0");
		}
		
		if("KEY_DAILY_LIMIT".equals(key)){
			ret = pref.getString(KEY_DAILY_LIMIT, "0");
		}
		
		if("KEY_DAILY_DONE".equals(key)){
			ret = pref.getString(KEY_DAILY_DONE, "0");
		}
		
		return ret;
	}
	
	/*
	 * Update recharge details(TOTAL_AMOUNT,SERVICE CHARGE,TRANSACTION ID) 
	 */
	public void updateRechargeDetails(String total_amount, String service_charge, String TransactionId, String rrout, String NbrVerification, String Session, String reType){
		
	
		// Storing total amount in prefs
		if(total_amount != null){		
			editor.putString(KEY_TOTAL_AMOUNT, total_amount);
		}
		
		// Storing service charge in prefs
		if(service_charge != null){
			editor.putString(KEY_SERVICE_CHARGE, service_charge);
		}
		
		// Storing transaction id in prefs
		if(TransactionId != null){
			editor.putString(KEY_TRANSACTION_ID, TransactionId);
		}
		
		// Storing Nbrverification in prefs
		if(NbrVerification != null){
			editor.putString(KEY_NBRVERIFICATION, NbrVerification);
		}
		
		// Storing rrout in prefs
		if(rrout != null){
			editor.putString(KEY_RROUT, rrout);
		}
		
		// Storing Session in prefs
		if(Session != null){
			editor.putString(KEY_SESSION, Session);
		}
		
		// Storing reType in prefs
		if(reType != null){
			editor.putString(KEY_RE_TYPE, reType);
		}

		// commit changes
		editor.commit();
	}
	
	/*
	 * Update recharge offer details 
	 */
	public void updateOfferData(String data){
		
		// Storing offer data in prefs
		editor.putString(KEY_OFFER_DATA, data);
		
		// commit changes
		editor.commit();
	}
	
	/*
	 * Get recharge offers
	 */
	public String getOfferData(){
		
		// Getting offer data from pref
		return pref.getString(KEY_OFFER_DATA, "0");
	}
	
	/*
	 * Update selected operator id
	 */
	public void updateOperatorSelectId(String data){
		
		// Storing operator id in prefs
		editor.putString(KEY_OPR_SLCT_ID, data);
		
		// commit changes
		editor.commit();
	}
	
	/*
	 * Get selected operator id
	 */
	public String getOperatorSelectId(){
		
		// Getting operator id from pref
		return pref.getString(KEY_OPR_SLCT_ID, "0");
	}
	
	
	/*
	 * Update selected circle id 
	 */
	public void updateCircleSelectId(String data){
		
		// Storing circle id in prefs
		editor.putString(KEY_CIR_SLCT_ID, data);
		
		// commit changes
		editor.commit();
	}
	
	/*
	 * Get selected cilcle id
	 */
	public String getCircleSelectId(){
		
		// Getting circle id from pref
		return pref.getString(KEY_CIR_SLCT_ID, "0");
	}
	
	
	/*
	 * Update temp store
	 */
	public void updateTempStore(String data){
		
		// Storing temp data in prefs
		editor.putString(KEY_TEMP_STORE, data);
		
		// commit changes
		editor.commit();
	}
	
	/*
	 * Get temp store
	 */
	public String getTempStore(){
		
		// Getting temp data from pref
		return pref.getString(KEY_TEMP_STORE, "0");
	}
	
	
	/*
	 * Update recharge id 
	 */
	public void updateRechargeId(String recharge_id){
		
	
		
		// Storing recharge id in prefs
		if(recharge_id != null){
			editor.putString(KEY_RECHARGE_ID, recharge_id);
		}
		
		// commit changes
		editor.commit();
	}
	
	/*
	 * Update wallet id 
	 */
	public void updateWalletId(String wallet_id){
		
	
		
		// Storing wallet id in prefs
		if(wallet_id != null){
			editor.putString(KEY_WALLET_ID, wallet_id);
		}
		
		// commit changes
		editor.commit();
	}
	
	
	/*
	 * Get operator data
	 */
	public String getDataOperator(){
		
		// Getting operators from pref
		return pref.getString(KEY_OPERATOR_DATA, "0");
	}
	

	/*
	 * Get stored customer id
	 */
	public String getUserId(){
		
		// Getting customer id from pref
		return pref.getString(KEY_CUSTOMER_ID, "0");
	}
	
	
	/*
	 * Get stored user name
	 */
	public String getUserName(){
		
		// Getting name from pref
		return pref.getString(KEY_NAME, "-");
	}
	
	
	/*
	 * Get stored user email
	 */
	public String getUserEmail(){
		
		// Getting email from pref
		return pref.getString(KEY_EMAIL, "");
	}
	
	
	/*
	 * Get stored user phone
	 */
	public String getUserPhone(){	
		// Getting phone from pref
		return pref.getString(KEY_PHONE, "");
	}
	
	
	/*
	 * Get stored user password
	 */
	public String getUserPass(){	
		// Getting password from pref
		return pref.getString(KEY_PASS, "");
	}
	
	
	/*
	 * Get stored user and recharge details
	 */
	public HashMap<String, String> getUserDetails(){
		HashMap<String, String> user = new HashMap<String, String>();
		// user name
		user.put(KEY_NAME, pref.getString(KEY_NAME, null));
		
		// user email id
		user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
		
		// mobile
		user.put(KEY_MOBILE, pref.getString(KEY_MOBILE, null));
		
		// operator name
		user.put(KEY_OPERATOR_NAME, pref.getString(KEY_OPERATOR_NAME, null));
		
		// amount
		user.put(KEY_AMOUNT, pref.getString(KEY_AMOUNT, null));
		
		// service_charge
		user.put(KEY_SERVICE_CHARGE, pref.getString(KEY_SERVICE_CHARGE, null));
		
		// total amount
		user.put(KEY_TOTAL_AMOUNT, pref.getString(KEY_TOTAL_AMOUNT, null));
		
		
		// return user
		return user;
		
	}
	
	
	/*
	 * Get stored recharge amount
	 * 
	 */
	public String getRechargeAmount(){
		
		// Getting amount from pref
		return pref.getString(KEY_AMOUNT, "");
	}
	
	
	/*
	 * Get all stored recharge data as a query string
	 */
	public String getAllData(){
		String data = "customer_id="+pref.getString(KEY_CUSTOMER_ID, null)+"&reType="+pref.getString(KEY_RE_TYPE, null)+"&PhoneNumber="+pref.getString(KEY_MOBILE, null)+"&OperatorId="+pref.getString(KEY_OPERATOR, null)+"&Amount="+pref.getString(KEY_AMOUNT, null)+"&ServiceCharge="+pref.getString(KEY_SERVICE_CHARGE, null)+"&TotalAmount="+pref.getString(KEY_TOTAL_AMOUNT, null)+"&TransactionId="+pref.getString(KEY_TRANSACTION_ID, null)+"&Session="+pref.getString(KEY_SESSION, null)+"&NbrVerification="+pref.getString(KEY_NBRVERIFICATION, null)+"&circle="+pref.getString(KEY_CIRCLE, null)+"&rrout="+pref.getString(KEY_RROUT, null);
		return data;
	}
	
	
	public ArrayList<NameValuePair> getRechargeData() {
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("OperatorId", pref.getString(KEY_OPERATOR, null).toString()));
		nameValuePairs.add(new BasicNameValuePair("Session", pref.getString(KEY_SESSION, null).toString()));
		nameValuePairs.add(new BasicNameValuePair("recharge_id", pref.getString(KEY_RECHARGE_ID, null).toString()));
		nameValuePairs.add(new BasicNameValuePair("customer_id", pref.getString(KEY_CUSTOMER_ID, null).toString()));
		nameValuePairs.add(new BasicNameValuePair("rrout", pref.getString(KEY_RROUT, null)));
		nameValuePairs.add(new BasicNameValuePair("circle", pref.getString(KEY_CIRCLE, null)));
		// Key is the MD5 of recharge id followed by the current date
		nameValuePairs.add(new BasicNameValuePair("key", generateMD5((pref.getString(KEY_RECHARGE_ID, null) + generateCurrentDate()))));
		
		return nameValuePairs;
	}
	
	
	/*
	 * Clear stored recharge data in SharedPref
	 * 
	 */
	public void updateGetRechargeData(){
		
		// Clearing total_amount in prefs
		editor.putString(KEY_TOTAL_AMOUNT, "");
		
		// Clearing service charge in prefs
		editor.putString(KEY_SERVICE_CHARGE, "");
		
		// Clearing TRANSACTION ID in prefs
		editor.putString(KEY_TRANSACTION_ID, "");
		
		// Clearing Nbrverification in prefs
		editor.putString(KEY_NBRVERIFICATION, "");
		
		// Clearing reType in prefs
		editor.putString(KEY_RE_TYPE, "");
		
		// Clearing recharge_id in prefs
		editor.putString(KEY_RECHARGE_ID, "");
		
		// Clearing Session in prefs
		editor.putString(KEY_SESSION, "");
		
		// Clearing operator in prefs
		editor.putString(KEY_OPERATOR, "");
		
		// Clearing amount in pref
		editor.putString(KEY_AMOUNT, "");
		
		// Clearing mobile in prefs
		editor.putString(KEY_MOBILE, "");
		
		// commit all changes 
		editor.commit();
	}
	
	public String getUpdateStatus() {
		// getting update status from pref.
		return pref.getString(KEY_IS_UPDATE, "0");
	}


	public void updateUpdateStatus() {
		// mark update status in pref.
		editor.putString(KEY_IS_UPDATE, "1");
		editor.commit();
	}
	
	public String getDoRechargeStatus() {
		// getting recharge status from pref.
		return pref.getString("0", "0");
	}


	public void setDoRechargeStatus(String dataRS) {
			editor.putString("0", dataRS);
			editor.commit();
	}
	
	
	/**
	 * Clear session details
	 * */
	public void clearSession(){
		
		editor.putString(IS_LOGIN, "0");
		editor.commit();
		
	}
	
	public void clearSessionForOffer(){
		editor.remove(KEY_OFFER_DATA);
		editor.commit();
		
	}

	
	/**
	 * Clear session details
	 * */
	public void logoutUser(){
		// Clearing all data from Shared Preferences
		editor.clear();
		editor.commit();
		
		// After logout redirect user to Login Activity
		Intent i = new Intent(_context, Login.class);
		// Closing all the Activities
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		// Add new Flag to start new Activity
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		

		// Staring Login Activity
		_context.startActivity(i);
	}
	
	
	
	/**
	 * Get stored session data
	 * */
	public String isLoggedIn(){
		return pref.getString(IS_LOGIN, "0");
	}
	
	public String generateCurrentDate(){
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
	
		 return dateFormat.format(date); 
		
	}
	
	 public String getCurrentTime(){
	   Calendar cal = Calendar.getInstance();
	         SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	         return sdf.format(cal.getTime());
	        }
	
	/*
	 * Generate MD5 key using recharge_id
	 */
	public String generateMD5(String md5_string){
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        md.update(md5_string.getBytes());
        byte byteData[] = md.digest();
        
        //convert the byte to hex format method 1
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < byteData.length; i++) {
         sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
        }
        
        //convert the byte to hex format method 2
        StringBuffer hexString = new StringBuffer();
    	for (int i=0;i<byteData.length;i++) {
    		String hex=Integer.toHexString(0xff & byteData[i]);
   	     	if(hex.length()==1) hexString.append('0');
   	     	hexString.append(hex);
    	}
    	return hexString.toString();
	}
	

}
