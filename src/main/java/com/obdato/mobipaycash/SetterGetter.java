/*
 * Holds in-memory state that screens share through the Application object: recharge choices such
 * as mobile, circle and operator, and bus-booking data such as route ids, trip, passengers, chosen
 * seats and a running fare total. Values are plain fields set and read by paired setters and
 * getters, so they last only as long as the process and start out null, zero or as empty lists.
 * Passenger data moves in steps: setPassengerDetail stores one passenger, getPassengerDetails
 * builds a list from it, and getOverallPData appends a copy of that list to the collected
 * passengers.
 */
package com.obdato.mobipaycash;

import android.app.Application;

import java.util.ArrayList;

public class SetterGetter extends Application {

	String mobile;
	String email;
	String mob;
	String circle;
	String address;
	String proof;
	String proof_no;
	String p_name;
	String p_age;
	String p_gender;
	String count;
	String from_id;
	String to_id;
	String trip_id;
	String date;
	String d;
	String st;
	String c_no;
	String bp_id, boarding_point;
	String check,check_dth;
	String reserv_data, tickt_history;
	
	int operator;
	ArrayList<String> contact_list = new ArrayList<String>();
	ArrayList<String> p_details_list = new ArrayList<String>();
	ArrayList<String> selected_seat_list = new ArrayList<String>();
	ArrayList<String> selected_ladies_list = new ArrayList<String>();
	ArrayList<String> selected_fare_list = new ArrayList<String>();
	ArrayList<ArrayList<String>> overall_list = new ArrayList<ArrayList<String>>();
	ArrayList<String> tempfarelist = new ArrayList<String>();
	ArrayList<String> bp_name_list = new ArrayList<String>();
	ArrayList<String> bp_id_list = new ArrayList<String>();
	
	/**
	 * Running total of the selected seat fares, changed only by addSelectedFare and
	 * subsSelectedSeatFare; no code here resets it or keeps it from going below zero.
	 */
	double fare=0;
	
	public void setTicketHistory(String data){
		tickt_history = data;
	}
	
	public String getTicketHistory(){
		return tickt_history;
	}
	
	public void setMob(String m){
		mob = m;
	}
	
	public String getMob(){
		return mob;
	}
	
	public void setCircle(String c){
		circle = c;
	}
	
	public String getCircle(){
		return circle;
	}
	
	public void setOpr(int o){
		operator = o;
	}
	
	public int getOpr(){
		return operator;
	}
	
	public void setCheck(String s){
		check = s;
	}

	public String getCheck(){
		return check;
	}
	
	public void setOperatorDth(String s){
		check_dth = s;
	}

	public String getOperatorDth(){
		return check_dth;
	}
	
	public void setStatus(String s){
		st = s;
	}
	
	public String getStatus(){
		return st;
	}
	
	public void setCustomerNo(String c){
		c_no = c;
	}
	
	public String getCustomerNo(){
		return c_no;
	}
	
	public void setReservationConfirmation(String data){
		reserv_data = data;
	}
	
	public String getReservationConfirmation(){
		return reserv_data;
	}
	
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes the caller makes to that
	 * list show up here.
	 */
	public void settempfarelist(ArrayList<String> al){
		tempfarelist = al;
		
		
	}
	
	public ArrayList<String> gettempfarelist(){
		return tempfarelist;
		
		
	}
	
	/**
	 * Name and id lists grow separately; index i in one matches index i in the other only if
	 * callers add each boarding point to both lists in the same order.
	 */
	public void setInBpNameArraylist(String bp){
		bp_name_list.add(bp);
	}
	
	public void setInBpIdArraylist(String bp_id){
		bp_id_list.add(bp_id);
	}
	
	public void setSeatCount(String c){
		count = c;
	}
	
	public String getSeatCount(){
		return count;
	}
	
	public void setPassengerContact(String mobile, String email, String address, String proof, String proof_no){
		this.mobile = mobile;
		this.email = email;
		this.address = address;
		this.proof = proof;
		this.proof_no = proof_no;
	}
	
	/**
	 * Builds a new list on each call, in the order email, address, proof, proof_no, mobile, which
	 * differs from the setter's argument order.
	 */
	public ArrayList<String> getPassengerContact(){
		contact_list = new ArrayList<String>();
		contact_list.add(email);
		contact_list.add(address);
		contact_list.add(proof);
		contact_list.add(proof_no);
		contact_list.add(mobile);
		return contact_list;
	}
	
	public void setPassengerDetail(String name, String age, String gender){
		p_name = name;
		p_age = age;
		p_gender = gender;
	}
	
	/**
	 * Replaces p_details_list with a new name, age, gender list, which getOverallPData then
	 * copies.
	 */
	public ArrayList<String> getPassengerDetails(){
		p_details_list = new ArrayList<String>();
		p_details_list.add(p_name);
		p_details_list.add(p_age);
		p_details_list.add(p_gender);
		return p_details_list;
	}
	
	/**
	 * Each call appends another copy, so calling twice for one passenger adds them twice; if
	 * getPassengerDetails was never called, an empty list is appended.
	 */
	public ArrayList<ArrayList<String>> getOverallPData(){
		overall_list.add(new ArrayList<String>(p_details_list));
		return overall_list;
	}
	
	/*Starting BUS RESERVATION List Data*/
	
	public void setFromId(String id){
		from_id = id;
	}
	
	public void setToId(String id){
		to_id = id;
	}
	
	public void setDate(String d){
		date = d;
	}
	
	public void setTripId(String id){
		trip_id = id;
	}
	
	public void setBusListData(String data){
		d = data;
	}
	
	public String getBusListData(){
		return d;
	}
	/**
	 * Ignores a seat already in the list, while setLadiesSeat has no such check and can hold
	 * duplicates.
	 */
	public void setSelectedSeat(String nm) {
		if(!(selected_seat_list.contains(nm))){
			selected_seat_list.add(nm);
		}
	}
	
	public void setLadiesSeat(String nm) {
		selected_ladies_list.add(nm);
	}
	
	public ArrayList<String> getLadiesSeat() {
		return selected_ladies_list;
	}
	
	/**
	 * List.remove(Object) drops only the first matching entry, so one duplicate ladies seat stays
	 * behind.
	 */
	public void removeSelectedLadiesName(String n){
		if(selected_ladies_list.contains(n)){
			selected_ladies_list.remove(n);
		}
		
	}
	
	public void removeSelectedSeatName(String n){
		if(selected_seat_list.contains(n)){
			selected_seat_list.remove(n);
		}
		
	}
	
	/**
	 * Unboxes the Double, so a null argument throws NullPointerException.
	 */
	public void addSelectedFare(Double fare_seat){
		fare+=fare_seat;
	}
	
	public void subsSelectedSeatFare(Double fare_seat){
		fare-=fare_seat;
	}
	
	public Double fareValue(){
		return fare;
	}
	
	public ArrayList<String> getBpNameArrayList(){
		return bp_name_list;
	}
	
	public ArrayList<String> getBpIdArrayList(){
		return bp_id_list;
	}
	
	public String getFromId(){
		return from_id;
	}
	
	public String getToId(){
		return to_id;
	}
	public String getDate(){
		return date;
	}
	public String getTripId(){
		return trip_id;
	}
	
	public String getBoardingPoint(){
		return boarding_point;
	}
	
	public String getBoardingPointId(){
		return bp_id;
	}
	
	/*Ending BUS RESERVATION List Data*/
	
	public ArrayList<String> getSelectedSeat() {

		// Returns the live list, so callers that change it change the stored selection.
		return selected_seat_list;
	}
	
	public ArrayList<String> getSelectedFare() {

		return selected_fare_list;
	}
	/**
	 * Empties the seat list only; the fare total keeps its value.
	 */
	public void ClearSelectedSeat() {
		selected_seat_list.clear();
	}
	
	public void ClearSelectedFare() {
		selected_fare_list.clear();
	}
}
