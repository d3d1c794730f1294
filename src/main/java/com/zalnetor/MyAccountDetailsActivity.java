/*
 * Read-only screen showing the stored merchant ID, terminal ID, merchant name and location. Each
 * value is read from the "PREFERENCE" store in onCreate and placed into its text view. The home
 * button closes the screen, and onPause applies a slide animation.
 */
package com.zalnetor;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.belrivio.functions.SaveUtils;
import com.selneno.utils.ConstantDeclaration;

public class MyAccountDetailsActivity extends AppCompatActivity implements View.OnClickListener{
	RelativeLayout homeButton;
	TextView merchantId, terminalId, merchantName, address;
	LinearLayout mainLayout;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_details);
		homeButton = (RelativeLayout)findViewById(R.id.homeButton);
		homeButton.setOnClickListener(MyAccountDetailsActivity.this);	
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

		merchantId =(TextView)findViewById(R.id.mid);
		terminalId =(TextView)findViewById(R.id.tid);
		merchantName =(TextView)findViewById(R.id.name);
		address=(TextView)findViewById(R.id.address);

		// Each lookup defaults to null when the value is absent, and setText(null) then shows
		// empty text.
		String tId = SaveUtils.getTerminalID("PREFERENCE",this
				,"TERMINALID",null);
		String mId = SaveUtils.getMerchantID("PREFERENCE",this
				,"MERCHANTID",null);
		String mName = SaveUtils.getMerchantName("PREFERENCE",this
				,"MERCHANTNAME",null);
		String merchant_address = SaveUtils.getLocation("PREFERENCE",MyAccountDetailsActivity.this,"LOCATION",null);

		try{
			merchantId.setText(mId);
			terminalId.setText(tId);
			merchantName.setText(mName);
			address.setText(merchant_address);
		}catch(Exception e){

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Applied in onPause so the slide transition plays as this screen leaves.
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}

	@Override
	public void onClick(View v) {
		if(v == mainLayout)
		{
			ConstantDeclaration.hideKeyboard(MyAccountDetailsActivity.this);
		}else if(v == homeButton)
		{
			finish();
		}
	}
}
