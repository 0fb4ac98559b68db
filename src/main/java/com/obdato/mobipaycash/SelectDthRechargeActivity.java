/*
 * Shows seven DTH operator images that slide or zoom in when the screen opens. A tap on one image
 * zooms the other six out and the tapped one in. A launch of DthActivity for that operator is then
 * queued on mHandler with a 1000 ms delay. Each tap clears any launch still queued, and onPause
 * clears it when the screen is finishing. openDthForm stores the chosen operator name on the
 * application object and sends the same name as an intent extra.
 */
package com.obdato.mobipaycash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * The activity registers itself as listener on the five animations it loads, but its callbacks do
 * nothing, so the launch timing comes only from the handler delay and not from when an animation
 * ends.
 */
public class SelectDthRechargeActivity extends AppCompatActivity implements Animation.AnimationListener{

       /**
        * One image per operator; each gets a click listener in onCreate that supplies the operator
        * name used by openDthForm.
        */
       ImageView dthRelianceBigTv,dthAirtel,dthBsnl,dthTatasky,dthVideocon,dthSun,dthDishTv;

       SetterGetter sg ;
               
      
       /**
        * A loaded Animation instance is shared: animMoveRTL, animLTR and animZoomOut are each
        * started on several views at once.
        */
       Animation  animMoveRTL, animLTR, animMoveSlow, animZoomIn,animZoomOut,animZoomInNormal, animMoveVerySlow, animMoveBTT;
       
       /**
        * Created with the activity on the main thread, so posted launches run on the UI thread;
        * because every tap clears it before posting, it holds at most one pending launch.
        */
       private Handler mHandler = new Handler();
       
      @Override
       protected void onCreate(Bundle savedInstanceState) {
           	super.onCreate(savedInstanceState);
           	// The layout must supply the seven ids looked up below.
           	setContentView(R.layout.select_dth_operator_new);
           	ActionBar actionBar = getSupportActionBar();
           	actionBar.hide();
           	
           	

           	dthRelianceBigTv = (ImageView)findViewById(R.id.dthRelianceBigTv);
           	dthAirtel = (ImageView)findViewById(R.id.dthAirtel);
           	dthBsnl = (ImageView)findViewById(R.id.dthBsnl);
           	dthTatasky = (ImageView)findViewById(R.id.dthTatasky);
           	dthVideocon= (ImageView)findViewById(R.id.dthVideocon);
           	dthSun= (ImageView)findViewById(R.id.dthSun);
           	dthDishTv= (ImageView)findViewById(R.id.dthDishTv);
           	
           	// The application object is cast to SetterGetter; openDthForm writes the chosen
           	// operator onto it.
           	sg =(SetterGetter)getApplicationContext();

           	   //Animation RightToLeft
        animMoveRTL = AnimationUtils.loadAnimation(this, R.anim.move_rtl);
        animMoveRTL.setAnimationListener(this);
        
        //Animation LeftToRight
        animLTR = AnimationUtils.loadAnimation(this, R.anim.move_ltr);
        animLTR.setAnimationListener(this);   
        
        animZoomInNormal = AnimationUtils.loadAnimation(this, R.anim.zoom_in_dth1);
        animZoomInNormal.setAnimationListener(this);      
          
        
        //Animation Zoom In
        animZoomIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in_dth);        
        animZoomIn.setAnimationListener(this);        
       
        //Animation Zoom Out
        animZoomOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out_dth);        
        animZoomOut.setAnimationListener(this);
        
        // Entry animation: the six smaller images alternate between the right-to-left and
        // left-to-right slides, and the Reliance image uses the zoom-in instead.
        dthSun.startAnimation(animMoveRTL);
	    dthVideocon.startAnimation(animLTR);
	    dthAirtel.startAnimation(animMoveRTL);
	    dthBsnl.startAnimation(animLTR);
	    dthTatasky.startAnimation(animMoveRTL);
	    dthDishTv.startAnimation(animLTR);
	    dthRelianceBigTv.startAnimation(animZoomIn);
	    
	    
 		
      // All seven listeners follow one pattern: zoom out the other six images, zoom the tapped one
      // with animZoomInNormal, clear the handler, then post the launch; adding an operator means
      // adding its image to every other listener's zoom-out list as well.
      dthAirtel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dthSun.startAnimation(animZoomOut);
						dthVideocon.startAnimation(animZoomOut);
						dthBsnl.startAnimation(animZoomOut);
						dthTatasky.startAnimation(animZoomOut);
						dthDishTv.startAnimation(animZoomOut);
						dthRelianceBigTv.startAnimation(animZoomOut);
						dthAirtel.startAnimation(animZoomInNormal);
						

						// The 1000 ms delay lets the zoom play before the next screen covers it.
						// A tap drops the launch an earlier tap left waiting, so only the last
						// tapped operator opens, once.
						mHandler.removeCallbacksAndMessages(null);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								openDthForm("Airtel");
							}
						}, 1000);
							
							
						
					}
				});
      
      dthBsnl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dthSun.startAnimation(animZoomOut);
				dthVideocon.startAnimation(animZoomOut);
				dthAirtel.startAnimation(animZoomOut);
				dthTatasky.startAnimation(animZoomOut);
				dthDishTv.startAnimation(animZoomOut);
				dthRelianceBigTv.startAnimation(animZoomOut);
				dthBsnl.startAnimation(animZoomInNormal);
				// Example: tap Airtel, then BSNL 400 ms later; this call drops Airtel's pending
				// launch, so only "BSNL STV" opens, 1000 ms after the second tap.
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openDthForm("BSNL STV");
					}
				}, 1000);
				
			
			}
		});
 
   
      dthDishTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dthSun.startAnimation(animZoomOut);
				dthVideocon.startAnimation(animZoomOut);
				dthBsnl.startAnimation(animZoomOut);
				dthTatasky.startAnimation(animZoomOut);
				dthAirtel.startAnimation(animZoomOut);
				dthRelianceBigTv.startAnimation(animZoomOut);
				dthDishTv.startAnimation(animZoomInNormal);
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openDthForm("DISH TV");
					}
				}, 1000);
				
			
			}
		});
      
      dthRelianceBigTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dthSun.startAnimation(animZoomOut);
				dthVideocon.startAnimation(animZoomOut);
				dthBsnl.startAnimation(animZoomOut);
				dthTatasky.startAnimation(animZoomOut);
				dthDishTv.startAnimation(animZoomOut);
				dthAirtel.startAnimation(animZoomOut);
				dthRelianceBigTv.startAnimation(animZoomInNormal);
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openDthForm("Reliance Digital TV");
					}
				}, 1000);
				
			
			}
		});

      dthSun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dthAirtel.startAnimation(animZoomOut);
				dthVideocon.startAnimation(animZoomOut);
				dthBsnl.startAnimation(animZoomOut);
				dthTatasky.startAnimation(animZoomOut);
				dthDishTv.startAnimation(animZoomOut);
				dthRelianceBigTv.startAnimation(animZoomOut);
				dthSun.startAnimation(animZoomInNormal);
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openDthForm("SUN TV");
					}
				}, 1000);
				
			
			}
		});
      
      
      dthTatasky.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dthSun.startAnimation(animZoomOut);
				dthVideocon.startAnimation(animZoomOut);
				dthBsnl.startAnimation(animZoomOut);
				dthAirtel.startAnimation(animZoomOut);
				dthDishTv.startAnimation(animZoomOut);
				dthRelianceBigTv.startAnimation(animZoomOut);
				dthTatasky.startAnimation(animZoomInNormal);
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openDthForm("TATA SKY");
					}
				}, 1000);
				
			
			}
		});
     
      dthVideocon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dthSun.startAnimation(animZoomOut);
				dthAirtel.startAnimation(animZoomOut);
				dthBsnl.startAnimation(animZoomOut);
				dthTatasky.startAnimation(animZoomOut);
				dthDishTv.startAnimation(animZoomOut);
				dthRelianceBigTv.startAnimation(animZoomOut);
				dthVideocon.startAnimation(animZoomInNormal);
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						openDthForm("VideoconD2h");
					}
				}, 1000);
				
			
			}
		});
      
      
       }
       
       /**
        * Empty bodies required by Animation.AnimationListener.
        */
       @Override
       public void onAnimationStart(Animation animation) {
       }
       
       @Override
       public void onAnimationRepeat(Animation animation) {
       }
       
       @Override
       public void onAnimationEnd(Animation animation) {
           
       }

       /**
        * When the pause is not a finish, for example the screen going to the background, any
        * launch still waiting runs after its delay.
        */
       @Override
       protected void onPause() {
           super.onPause();
           // Leaving the screen for good (back) drops a launch still waiting on its delay.
           if (isFinishing()) mHandler.removeCallbacksAndMessages(null);
       }

       	/**
       	 * The same string is stored on the application object and put in the intent, so both carry
       	 * the same operator name; this activity is not finished, so it stays on the back stack
       	 * below DthActivity.
       	 */
       	private void openDthForm(String stringDth) {
          
        
                  sg.setOperatorDth(stringDth);
                  Intent i = new Intent(SelectDthRechargeActivity.this, DthActivity.class);    
                  // DthActivity reads the operator from the "OPERATOR" key; the values are the
                  // exact labels passed by the listeners, such as "TATA SKY" or "VideoconD2h".
                  i.putExtra("OPERATOR", stringDth);        
            
               		 startActivity(i);
     } 
}
