/*
 * Lets the user pick voice, echo and help settings from three spinners and applies them to
 * MainActivity only on confirmation. Each spinner's listener stores the chosen position in a
 * pending field seeded from MainActivity's current values. The cancel button closes without
 * copying them. The confirm button copies them, sets the speech language from the voice, saves the
 * options and speaks a confirmation before closing.
 */
package com.alnelio.alpha6demo;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class OptionsActivity  extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	int wPad;
	TextView labelOptions;
	Spinner valVoix;
	Spinner valEcho;
	Spinner valAide;
	/**
	 * Pending selections; a spinner position and its setting value are the same number in both
	 * directions, through setSelection on open and the listeners on change.
	 */
	short nVoixO;
	short nEchoO;
	short nAideO;
	Button boutonAnnuler;
	Button boutonValider;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);

        wPad = MainActivity.wPad;

        labelOptions = findViewById(R.id.labelOptions);
        labelOptions.setPadding(wPad, wPad, wPad, wPad);
        labelOptions.setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.tailleTitre);
        
        valVoix = findViewById(R.id.valVoix);
        valEcho = findViewById(R.id.valEcho);
        valAide = findViewById(R.id.valAide);
        
        ArrayAdapter <CharSequence> adapterVoix = ArrayAdapter.createFromResource(this, R.array.voix, R.layout.item_options);
        ArrayAdapter <CharSequence> adapterEcho = ArrayAdapter.createFromResource(this, R.array.echo, R.layout.item_options);
        ArrayAdapter <CharSequence> adapterAide = ArrayAdapter.createFromResource(this, R.array.aide, R.layout.item_options);
        adapterVoix.setDropDownViewResource(R.layout.item_options);
        adapterEcho.setDropDownViewResource(R.layout.item_options);
        adapterAide.setDropDownViewResource(R.layout.item_options);

        valVoix.setAdapter(adapterVoix);
        valEcho.setAdapter(adapterEcho);
        valAide.setAdapter(adapterAide);
        valVoix.setOnItemSelectedListener(spinnerSelectorVoix);
        valEcho.setOnItemSelectedListener(spinnerSelectorEcho);
        valAide.setOnItemSelectedListener(spinnerSelectorAide);

		// Seeding from the current settings makes cancel and an unchanged confirm both leave the
		// settings as they were.
		nVoixO = MainActivity.nVoix;
		nEchoO = MainActivity.nEcho;
		nAideO = MainActivity.nAide;
        valVoix.setSelection(nVoixO);
        valEcho.setSelection(nEchoO);
        valAide.setSelection(nAideO);

    	boutonAnnuler = findViewById(R.id.boutonAnnuler);
    	boutonValider = findViewById(R.id.boutonValider);
    	boutonAnnuler.setOnClickListener(this);
    	boutonValider.setOnClickListener(this);

    }
	
	@Override
	protected void onStart(){
		super.onStart();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		// Speech is stopped whenever this screen is left, in onPause and again in onStop.
		MainActivity.stop();
		super.onPause();
	}

	@Override
	protected void onStop(){
		MainActivity.stop();
		super.onStop();
	}

    
	@Override
	public void onClick(View v) {
		if (v == boutonAnnuler) {
			finish();
		}
		else if (v == boutonValider) {

			MainActivity.nVoix = nVoixO;
			MainActivity.nEcho = nEchoO;
			MainActivity.nAide = nAideO;
			
			// A voice above 0 sets diagnostic language mode 0 and takes the language from the
			// voice; the voice is stored as nVoixFr when the language code is 1 and as nVoixEn
			// otherwise. Voice 0 sets mode 1 and does not change the language here.
			if (nVoixO > 0) {
				MainActivity.setDiagLangueKali((short)0);

				short nLangue = MainActivity.getNLangueVoixKaliStd(MainActivity.nVoix);
				MainActivity.setLangueKali(nLangue);
				if (nLangue == 1) MainActivity.nVoixFr = nVoixO;
				else MainActivity.nVoixEn = nVoixO;

				MainActivity.setVoixKali(MainActivity.nVoix);
			}
			else {
				MainActivity.setDiagLangueKali((short)1);
			}

			MainActivity.sauveOptions();

			MainActivity.aideSonoreFrEn("options valid\u00e9es", "validated");

			// wait until speech output has finished
			while (MainActivity.getIndex() > 0)  SystemClock.sleep(0);
			
			// finish() is reached only after getIndex() drops to 0, and the loop above blocks this
			// thread until then.
			finish();
		}
	}

	/**
	 * The activity's own selection callbacks are empty; each spinner is given its own listener
	 * below.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Stores the chosen voice position as pending; when nothing is selected, sets the first
	 * child's text size to tailleLabels.
	 */
	private AdapterView.OnItemSelectedListener spinnerSelectorVoix = 
		      new AdapterView.OnItemSelectedListener() {
			  
				@Override
				  public void onItemSelected(AdapterView<?> parent, View view,
			              int position, long id) {
					nVoixO = (short) position;
				  }
				  @Override
				  public void onNothingSelected(AdapterView<?> parent) {
					  ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.tailleLabels); 
				  } 
    };
    
	/**
	 * Same pattern for the echo setting.
	 */
	private AdapterView.OnItemSelectedListener spinnerSelectorEcho = 
		      new AdapterView.OnItemSelectedListener() {
			  
				@Override
				  public void onItemSelected(AdapterView<?> parent, View view,
			              int position, long id) {
					nEchoO = (short) position;
				  }
				  @Override
				  public void onNothingSelected(AdapterView<?> parent) {
					  ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.tailleLabels); 
				  } 
    };

	/**
	 * Same pattern for the help setting.
	 */
	private AdapterView.OnItemSelectedListener spinnerSelectorAide = 
		      new AdapterView.OnItemSelectedListener() {
			  
			  @Override
			  public void onItemSelected(AdapterView<?> parent, View view,
			              int position, long id) {
				nAideO = (short) position;
			  }
			  
			  @Override
			  public void onNothingSelected(AdapterView<?> parent) {
				  ((TextView) parent.getChildAt(0)).setTextSize(TypedValue.COMPLEX_UNIT_PX, MainActivity.tailleLabels); 
			  } 
		    };
    
}
