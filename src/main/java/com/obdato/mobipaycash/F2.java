/*
 * Fragment with sign-in and sign-up buttons that both slide in with the move_btt animation;
 * tapping them opens the Login or SignUp activity. The inflated view is not attached to the
 * container here because the fragment host attaches the returned view itself.
 */
package com.obdato.mobipaycash;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

public class F2 extends Fragment implements Animation.AnimationListener {

	Button signin,signup;
	Animation animMove;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.f2, container, false);
		signup = (Button)v.findViewById(R.id.signup);
		signin = (Button)v.findViewById(R.id.signin);
		
		animMove = AnimationUtils.loadAnimation(getActivity(), R.anim.move_btt);
		animMove.setAnimationListener(this);
		signup.startAnimation(animMove);
		signin.startAnimation(animMove);
		
		signin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent open;
				open = new Intent(getActivity(), Login.class);
				startActivity(open);
			}

		});
		
		signup.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent open;
				open = new Intent(getActivity(), SignUp.class);
				startActivity(open);
			}

		});
		
		return v;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
        // Checks that the ended animation is the buttons' slide-in, but takes no action in that
        // case.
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
