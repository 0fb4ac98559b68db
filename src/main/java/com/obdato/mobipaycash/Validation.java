package com.obdato.mobipaycash;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Static checks on EditText input, each passing a fixed pattern to isValid.
 */
public class Validation {

	// Regular Expression
	private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	private static final String PHONE_REGEX = "^[0-9]{10}$";
	private static final String ELECTRICITY_CUSTOMER_REGEX = "^[0-9]{9,12}$";
	private static final String LANDLINE_REGEX = "^[0-9]{8}$";
	/**
	 * Exactly four digits: "0500" passes, while "500" and "10000" fail.
	 */
	private static final String WALLET_AMOUNT_REGEX = "^[0-9]{4}$";
	private static final String POLICY_REGEX = "^[0-9]{8,10}$";
	/**
	 * Ranges count digits: "123456" passes here and "12345" fails.
	 */
	private static final String DTH_REGEX = "^[0-9]{6,12}$";
	private static final String GAS_REGEX = "^[0-9]{12}$";
	// Error Messages
	private static final String REQUIRED_MSG = "required";
	private static final String EMAIL_MSG = "invalid email";
	private static final String PHONE_MSG = "Enter 10 digit mobile number";
	private static final String LANDLINE_MSG = "Enter 8 digit phone number";
	private static final String WALLET_MSG = "Enter valid amount";
	private static final String DTH_MSG = "Enter valid customer ID";
	private static final String GAS_MSG = "Enter valid account number";
	// call this method when you need to check email validation
	public static boolean isEmailAddress(EditText editText, boolean required) {
		return isValid(editText, EMAIL_REGEX, EMAIL_MSG, required);
	}
	
	public static boolean isMatchPassword(String pass,String cpass){
		// Exact, case-sensitive comparison; a null pass throws NullPointerException.
		return pass.equals(cpass);
	}
	// call this method when you need to check phone number validation
	public static boolean isPhoneNumber(EditText editText, boolean required) {
		return isValid(editText, PHONE_REGEX, PHONE_MSG, required);
	}
	
	public static boolean isWalletAmount(EditText editText, boolean required) {
		return isValid(editText, WALLET_AMOUNT_REGEX, WALLET_MSG, required);
	}
	
	public static boolean isLandlineNumber(EditText editText,String operator_id, boolean required) {
			return isValid(editText, LANDLINE_REGEX, LANDLINE_MSG, required);
	}
	// Account No
	public static boolean isAccNumber(EditText editText, boolean required) {
		// Reuses the ten-digit phone pattern.
		return isValid(editText, PHONE_REGEX, "10 digit Account number", required);
	}
	// Customer No
	public static boolean isCustomerNumber(EditText editText, boolean required) {
		return isValid(editText, ELECTRICITY_CUSTOMER_REGEX, "Invalid number", required);
	}
	// Policy No
	public static boolean isPolicyNumber(EditText editText, boolean required) {
		return isValid(editText, POLICY_REGEX, "Invalid number", required);
	}
	// DTH 
	public static boolean isDthNumber(EditText editText, boolean required) {
		return isValid(editText, DTH_REGEX, DTH_MSG, required);
	}
	
	public static boolean isGasNumber(EditText editText, boolean required) {
		return isValid(editText, GAS_REGEX, GAS_MSG, required);
	}

	// return true if the input field is valid, based on the parameter passed
	public static boolean isValid(EditText editText, String regex,
			String errMsg,boolean required) {

		// Input is trimmed first, so " 9876543210 " passes the phone check. Pattern.matches must
		// cover the whole text.
		String text = editText.getText().toString().trim();
		// clearing the error, if it was previously set by some other values
		editText.setError(null);
		// text required and editText is blank, so return false
		if ( required && !hasText(editText) ) { editText.setError(REQUIRED_MSG); return false; }
		
		// pattern doesn't match so returning false
		if (required && !Pattern.matches(regex, text)){ editText.setError(errMsg); return false;}
		
		// With required false, any content is accepted, even text that fails the pattern.
		return true;
	};

	
	// check the input field has any text or not
	// return true if it contains text otherwise false
	public static boolean hasText(EditText editText) {

		// Whitespace-only input counts as empty.
		String text = editText.getText().toString().trim();
		editText.setError(null);

		// length 0 means there is no text
		if (text.length() == 0) {
			return false;
		}

		return true;
	}
}
