/*
 * Shows the loyalty program menu and sends each tap to the matching screen. Visit, Value and
 * VisitValue get an "Update" extra of "SVisit", "SValue" or "SVisitValue", unlike the "...Update"
 * values ProgramEditDelete passes together with a RewardModel. Edit opens ProgramEditDelete and
 * history opens TransactionHistory with no extras. Every option finishes this menu after starting
 * its screen, and home simply finishes it.
 */
package com.lantavel.loyaltyapp.loyalty_main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnetor.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProgramType extends AppCompatActivity implements View.OnClickListener {

    TextView visitButton;
    RelativeLayout homeButton;
    TextView valueButton;
    TextView visitValueButton;
    TextView editProgramButton;
    TextView transactionHistoryButton;
    /**
     * Never assigned in the code here.
     */
    private Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_type_prog);

        homeButton = (RelativeLayout) ProgramType.this.findViewById(R.id.homeButton);
        homeButton.setOnClickListener(this);

        visitButton = (TextView) ProgramType.this.findViewById(R.id.tvVisit);
        valueButton = (TextView) ProgramType.this.findViewById(R.id.tvValue);
        visitValueButton = (TextView) ProgramType.this.findViewById(R.id.tvVisitValue);
        editProgramButton = (TextView) ProgramType.this.findViewById(R.id.tvEditPog);
        transactionHistoryButton = (TextView) ProgramType.this.findViewById(R.id.tvTransHist);

        visitButton.setOnClickListener(this);
        valueButton.setOnClickListener(this);
        visitValueButton.setOnClickListener(this);
        editProgramButton.setOnClickListener(this);
        transactionHistoryButton.setOnClickListener(this);

        // The screen width comes from a static field on HomeScreenActivity, so it is only
        // meaningful once that screen has set it.
        int widthOfScreen = HomeScreenActivity.widthPixels;

        LinearLayout.LayoutParams linearLayoutParamsForActionBar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, widthOfScreen + (widthOfScreen / 6));
        LinearLayout.LayoutParams linearLayoutParamsForParent = new LinearLayout.LayoutParams(widthOfScreen * 3 / 4, widthOfScreen * 3 / 4);

    }

    @Override
    public void onClick(View v) {

        // Views are compared by identity against the fields bound in onCreate, so only these six
        // views are handled.
        if (v == homeButton) {

            ProgramType.this.finish();

        } else if (v == visitButton) {

            Intent visit = new Intent(ProgramType.this, Visit.class);
            visit.putExtra("Update", "SVisit");
            startActivity(visit);
            ProgramType.this.finish();

        } else if (v == valueButton) {

            Intent value = new Intent(ProgramType.this, Value.class);
            value.putExtra("Update", "SValue");
            startActivity(value);
            ProgramType.this.finish();

        } else if (v == visitValueButton) {

            Intent visitValue = new Intent(ProgramType.this, VisitValue.class);
            visitValue.putExtra("Update", "SVisitValue");
            startActivity(visitValue);
            ProgramType.this.finish();

        } else if (v == editProgramButton) {

            // No extras are passed; ProgramEditDelete loads its list itself, and its back key
            // returns here by starting this menu again.
            Intent editProg = new Intent(ProgramType.this, ProgramEditDelete.class);
            startActivity(editProg);
            ProgramType.this.finish();

        } else if (v == transactionHistoryButton) {

            Intent transHist = new Intent(ProgramType.this, TransactionHistory.class);
            startActivity(transHist);
            ProgramType.this.finish();

        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Wraps the base context so Calligraphy can apply its fonts to this menu's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
