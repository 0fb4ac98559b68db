/*
 * A menu screen whose five buttons each open another screen: Click2Play, How2Play, WinnerList,
 * PrizeList, and an external web page for live scores. Each is launched with request code 0. The
 * action bar is hidden and the ImageView is only looked up.
 */
package com.obdato.mobipaycash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class WorldCup2015 extends AppCompatActivity
{
	ImageView image;
	Button c2p,h2p,ls,winner,prizes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worldcup2015);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		
		image = (ImageView) findViewById(R.id.wc2015image);
		c2p=(Button)findViewById(R.id.click2play_btn);
		h2p=(Button)findViewById(R.id.how2play_btn);
		ls=(Button)findViewById(R.id.livescore);
		winner=(Button)findViewById(R.id.winner);
		prizes=(Button)findViewById(R.id.prizes);
		
		c2p.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent openRecharge = new Intent(WorldCup2015.this.getApplicationContext(), Click2Play.class);
				startActivityForResult(openRecharge, 0);
			}
		});
		
		h2p.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent openRecharge = new Intent(WorldCup2015.this.getApplicationContext(), How2Play.class);
				startActivityForResult(openRecharge, 0);
			}
		});
		
		ls.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_VIEW gives the address to whatever installed app handles web links, not
				// to a screen in this app.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.espncricinfo.com/"));
				startActivityForResult(i, 0);

			}
		});
		winner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent openRecharge = new Intent(WorldCup2015.this.getApplicationContext(), WinnerList.class);
				startActivityForResult(openRecharge, 0);
			}
		});
		prizes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent openRecharge = new Intent(WorldCup2015.this.getApplicationContext(), PrizeList.class);
				startActivityForResult(openRecharge, 0);
			}
		});
		
		
	}
}
