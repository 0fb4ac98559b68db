/*
 * Second sign-in fragment: two buttons slide in with one shared animation, and each one only shows
 * a "Coming Soon...." toast.
 */
package com.obdato.mobipaycash;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

public class LoginF2 extends Fragment implements Animation.AnimationListener{
	
	Button signin_ggl, signin_fb;
	Animation animMove;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.login_f2, container, false); 
		signin_ggl=(Button) v.findViewById(R.id.signin_google);
		signin_fb=(Button) v.findViewById(R.id.signin_fb);
		animMove = AnimationUtils.loadAnimation(getActivity(), R.anim.move_btt);
		animMove.setAnimationListener(LoginF2.this);

		// Both buttons run the same Animation instance, so they move together.
		signin_ggl.startAnimation(animMove);
		signin_fb.startAnimation(animMove);
		
		signin_ggl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "Coming Soon....", Toast.LENGTH_LONG).show();
			}
		});
		
		signin_fb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "Coming Soon....", Toast.LENGTH_LONG).show();
			}
		});
		
		return v;
	}

	/**
	 * The listener callbacks have no effect; animMove registers this fragment as its listener.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if(animation == animMove){
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
		
	}
