/*
 * Shows Google and Facebook sign-in buttons that slide in with the move_btt animation. Tapping
 * either one only shows a "Coming Soon...." toast.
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

public class SignUpF2 extends Fragment implements Animation.AnimationListener {

	Animation animMove;
	Button signin_fb, signin_ggl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.signup_f2, container, false);

		signin_ggl = (Button) v.findViewById(R.id.signup_signin_google);
		signin_fb = (Button) v.findViewById(R.id.signup_signin_fb);

		animMove = AnimationUtils.loadAnimation(getActivity(), R.anim.move_btt);
		animMove.setAnimationListener(this);

		// One Animation instance is started on both buttons, so they move together and share a
		// single listener.
		signin_ggl.startAnimation(animMove);
		signin_fb.startAnimation(animMove);

		signin_ggl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "Coming Soon....", Toast.LENGTH_LONG)
						.show();

			}
		});

		signin_fb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Toast.makeText(getActivity(), "Coming Soon....", Toast.LENGTH_LONG)
						.show();

			}
		});

		return v;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == animMove) {
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
