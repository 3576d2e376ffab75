/*
 * Runs a right-triangle calculator screen with five fields: sides a, b, c and angles A, B. The
 * user fills any two of them, and calculate() solves for the rest, converts angles by the spinner
 * units, rounds the results, and redraws the graphics view from the two legs. afterTextChanged
 * locks the other fields as soon as two are filled. disableInputs and enableInputs detach and
 * reattach that watcher around every programmatic setText, so the code's own writes never trigger
 * locking. The stored pro flag decides which layout is built, and the back flag tells the back
 * button to rebuild the calculator instead of exiting.
 */
package com.quarebex.pythagoras;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import static java.lang.Math.*;

/**
 * Serves as the drawer listener and as the single text watcher shared by all five input fields.
 */
public class Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
		TextWatcher{

	//data

	HLib mLib=new HLib();

	/**
	 * Content area that is cleared and refilled by loadLayout, upgradeToPro and changeFragment.
	 */
	LinearLayout container;

	/**
	 * Set whenever the container shows the pro screen or a fragment; onBackPressed uses it to
	 * rebuild the calculator instead of leaving the activity.
	 */
	boolean back=false;

	/**
	 * Leg lengths, reread from the rounded fields 0 and 1 just before graphics is invalidated;
	 * they keep 20 and 40 until the first successful calculation.
	 */
	double aLength=20,bLength=40;

	LinearLayout proContainer;

	Graphics graphics;

	EditText sideA,sideB,sideC,angleA,angleB;
	/**
	 * Indices 0 to 4 are a, b, c, A, B in that order; calculate, afterTextChanged and formulas all
	 * depend on this order.
	 */
	EditText[] editTexts;
	Spinner spinnerA,spinnerB;
	Button clearButton,calculateButton;

	/**
	 * Mode 0 is degrees and 1 is radians, matching the positions in unitList.
	 */
	int angleAMode=0,angleBMode=0;

	String[] unitList={"Degree","Radian"};

	boolean showFormulas=false;

	/**
	 * Row index equals currentCalc (0 to 8), one row per input pair in the order of calculate's
	 * branches; loadFormulas shows the three images of the row.
	 */
	int[][]formulas={
			{R.drawable.c,R.drawable.d,R.drawable.e},
			{R.drawable.b,R.drawable.f,R.drawable.g},
			{R.drawable.h,R.drawable.i,R.drawable.j},
			{R.drawable.l,R.drawable.m,R.drawable.k},
			{R.drawable.a,R.drawable.n,R.drawable.o},
			{R.drawable.p,R.drawable.q,R.drawable.j},
			{R.drawable.r,R.drawable.s,R.drawable.k},
			{R.drawable.t,R.drawable.u,R.drawable.j},
			{R.drawable.v,R.drawable.w,R.drawable.k}
	};
	/**
	 * -1 means no successful calculation yet, and loadFormulas then shows a prompt instead of
	 * images.
	 */
	int currentCalc=-1;

	//the code

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		// Must run before loadLayout, which reads HLib.hasProVersion to choose between the pro and
		// free content.
		load();

		container=findViewById(R.id.container);

		//lib setup
		mLib.setup(this);

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// Created once and reused by every loadLayout call, so it has to be detached from its old
		// parent before being added again.
		graphics=new Graphics(this);

		loadLayout();
	}

	/**
	 * Rebuilds the calculator from scratch, so earlier field values are lost and the formulas
	 * start hidden. Called from onCreate, back navigation and the home menu item.
	 */
	void loadLayout(){
		showFormulas=false;

		container.removeAllViews();

		LayoutInflater inflater=LayoutInflater.from(this);

		// With attachToRoot true this returns container itself, so the lookups below search inside
		// container.
		View v=inflater.inflate(R.layout.inputs,container,true);

		sideA=  v.findViewById(R.id.input0);
		sideB=  v.findViewById(R.id.input1);
		sideC=  v.findViewById(R.id.input2);
		angleA= v.findViewById(R.id.input3);
		angleB= v.findViewById(R.id.input4);
		spinnerA= v.findViewById(R.id.spinner0);
		spinnerB= v.findViewById(R.id.spinner1);

		editTexts=new EditText[]{sideA,sideB,sideC,angleA,angleB};

		clearButton= v.findViewById(R.id.clear);
		calculateButton= v.findViewById(R.id.calculate);

		sideA.addTextChangedListener(this);
		sideB.addTextChangedListener(this);
		sideC.addTextChangedListener(this);
		angleA.addTextChangedListener(this);
		angleB.addTextChangedListener(this);

		ArrayAdapter<String> unitAdapter=new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,unitList);
		unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerA.setAdapter(unitAdapter);
		spinnerA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				angleAMode=i;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		// Each rebuilt spinner starts at position 0, Degree; the mode fields are only changed
		// through the listeners.
		spinnerA.setSelection(0);

		spinnerB.setAdapter(unitAdapter);
		spinnerB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				angleBMode=i;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		spinnerB.setSelection(0);

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clear();
			}
		});
		calculateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				calculate();
			}
		});

		proContainer=v.findViewById(R.id.proContainer);
		if(HLib.hasProVersion){
			// A view can have only one parent, so adding graphics while it still sits in the
			// previous graphicsContainer would throw.
			if(graphics.getParent()!=null)((LinearLayout)graphics.getParent()).removeAllViews();
			((LinearLayout)findViewById(R.id.graphicsContainer)).addView(graphics);
			((LinearLayout)findViewById(R.id.graphicsContainer)).setGravity(Gravity.CENTER_HORIZONTAL);
			inflater.inflate(R.layout.pro_layout,proContainer,true);

			proContainer.findViewById(R.id.showFormulas).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Flips visibility and relabels the button; loadFormulas then clears and
					// refills the formula area to match.
					showFormulas=!showFormulas;
					if(showFormulas){
						((Button)view).setText(R.string.hide_formulas);
					}else{
						((Button)view).setText(R.string.show_formulas);
					}
					loadFormulas();
				}
			});
		}else{
			((LinearLayout)findViewById(R.id.graphicsContainer)).removeAllViews();

			ImageView img=new ImageView(this);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			lp.gravity=Gravity.CENTER_HORIZONTAL;
			img.setLayoutParams(lp);
			img.setAdjustViewBounds(true);
			img.setImageResource(R.drawable.image);
			// Lets the image fill the width but caps it at 400 dp converted to pixels.
			img.setMaxWidth(pxFromDp(400));
			((LinearLayout)findViewById(R.id.graphicsContainer)).addView(img);

			Button proButton=new Button(this);
			proButton.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			));
			proButton.setAllCaps(false);
			proButton.setText(R.string.pro_version);

			proButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					upgradeToPro();
				}
			});
			proContainer.addView(proButton);
		}
	}

	void loadFormulas(){
		LinearLayout formulaContainer=findViewById(R.id.formulaContainer);
		// formulaContainer exists only in the pro layout, so the free layout returns here.
		if(formulaContainer==null)return;
		formulaContainer.removeAllViews();
		if(!showFormulas)return;

		if(currentCalc==-1){
			//show message
			TextView tv=new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			));
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
			tv.setText(R.string.click_calculate);
			formulaContainer.addView(tv);
			return;
		}

		//go through formulas
		for(int i=0;i<3;i++){
			ImageView img=new ImageView(this);
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT
			);
			lp.gravity= Gravity.CENTER;
			img.setLayoutParams(lp);
			img.setImageResource(formulas[currentCalc][i]);
			img.setMaxWidth(pxFromDp(300));
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setAdjustViewBounds(true);
			img.setPadding(0,10,0,10);
			formulaContainer.addView(img);
		}
	}

	/**
	 * Multiplies by the screen density and truncates toward zero; for example, 300 dp at density
	 * 1.5 gives 450 px.
	 */
	public int pxFromDp(float dp) {
		return (int)(dp * getResources().getDisplayMetrics().density);
	}

	void clear(){
		// The watcher is detached so that emptying each field does not run afterTextChanged;
		// fields are re-enabled and turned black again to undo the output marking.
		disableInputs();
		for(EditText e:editTexts){
			e.setEnabled(true);
			e.setTextColor(Color.BLACK);
			e.setText("");
		}
		enableInputs();
		currentCalc=-1;
		loadFormulas();
	}

	/**
	 * Needs exactly two enabled, non-empty fields. Because the scan goes in index order, i1 is
	 * always less than i2, and each isInput check lists the lower index first. No branch handles
	 * the angle pair (3, 4), because afterTextChanged disables the other angle field once one
	 * angle is filled. Fields written as outputs stay disabled, so they never count as inputs on a
	 * later run.
	 */
	void calculate(){
		currentCalc=-1;
		double a,b,c,A,B;
		int i=0,i1=-1,i2=-1;
		for(EditText e:editTexts){
			// Disabled fields are outputs from afterTextChanged or a previous run, so only enabled
			// ones count as user input.
			if(e.isEnabled()&&e.getText().toString().length()>0){
				if(i1==-1){
					i1=i;
				}else{
					//more than two inputs filled
					if(i2!=-1)return;
					i2=i;
				}
			}
			i++;
		}

		if(i1<0||i2<0)return;
		// From here on the watcher is off, and every path must reach enableInputs, including the
		// parse-failure return below.
		disableInputs();

		try{
			a=Double.parseDouble(editTexts[i1].getText().toString());
			b=Double.parseDouble(editTexts[i2].getText().toString());

			// Degree inputs are turned into radians; for example, 30 degrees gives 30/180*PI,
			// about 0.5236.
			if(i1==3&&angleAMode==0||i1==4&&angleBMode==0)a=a/180*Math.PI;
			if(i2==3&&angleAMode==0)b=b/180*Math.PI;
			else if(i2==4&&angleBMode==0)b=b/180*Math.PI;
		}catch (Exception e){
			enableInputs();
			return;
		}

		//z tohoto místa je už všechno v RAD!

		if(isInput(i1,i2,0,1)){
			try{
				c=Math.sqrt(Math.pow(a,2.0)+Math.pow(b,2.0));
				A=atan(b/a);
				B=atan(a/b);

				editTexts[2].setText(HLib.simpleFormat(c,10));
				editTexts[3].setText(HLib.simpleFormat(A,10));
				editTexts[4].setText(HLib.simpleFormat(B,10));

				currentCalc=0;
			}catch (Exception e){
				showError();
			}
		}else if(isInput(i1,i2,0,2)){
			try{
				// The second parsed value came from field 2, so it is moved into c before b is
				// reused for the computed leg.
				c=b;
				b=Math.sqrt(Math.pow(c,2.0)-Math.pow(a,2.0));
				// Math.sqrt of a negative number returns NaN instead of throwing, so this check
				// sends a hypotenuse shorter than the leg to showError; for example, a=5 and c=3
				// give sqrt(9-25).
				if(Double.isNaN(b))throw new ArithmeticException();
				A=acos(a/c);
				B=asin(a/c);

				editTexts[1].setText(HLib.simpleFormat(b,10));
				editTexts[3].setText(HLib.simpleFormat(A,10));
				editTexts[4].setText(HLib.simpleFormat(B,10));

				currentCalc=1;
			}catch (Exception e){showError();}
		}else if(isInput(i1,i2,0,3)){
			try{
				// The second value is angle A, and b is reused for the computed leg; with a=3 and
				// A=0.9273, b=4 and c=5.
				A=b;
				b=Math.tan(A)*a;
				c=a/Math.cos(A);

				editTexts[1].setText(HLib.simpleFormat(b,10));
				editTexts[2].setText(HLib.simpleFormat(c,10));
				editTexts[4].setText(HLib.simpleFormat((PI/2)-A,10));

				currentCalc=2;
			}catch (Exception e){showError();}
		}else if(isInput(i1,i2,0,4)){
			try{
				// With a=3 and B=0.6435, b=3/tan(B)=4 and c=3/sin(B)=5.
				B=b;
				b=a/Math.tan(B);
				c=a/Math.sin(B);

				editTexts[1].setText(HLib.simpleFormat(b,10));
				editTexts[2].setText(HLib.simpleFormat(c,10));
				editTexts[3].setText(HLib.simpleFormat((PI/2)-B,10));

				currentCalc=3;
			}catch(Exception e){showError();}
		}else if(isInput(i1,i2,1,2)){
			try{
				// Inputs arrive as b then c, so they are shifted into b and c before a is
				// computed.
				c=b;
				b=a;
				a=Math.sqrt(Math.pow(c,2.0)-Math.pow(b,2.0));
				// Same NaN guard as the leg-and-hypotenuse case, for a hypotenuse shorter than b.
				if(Double.isNaN(a))throw new ArithmeticException();
				A=asin(b/c);
				B=acos(b/c);

				editTexts[0].setText(HLib.simpleFormat(a,10));
				editTexts[3].setText(HLib.simpleFormat(A,10));
				editTexts[4].setText(HLib.simpleFormat(B,10));

				currentCalc=4;
			}catch (Exception e){showError();}
		}else if(isInput(i1,i2,1,3)){
			try{
				// Leg b and angle A arrive as a and b, so they are shifted before a=b/tan(A) is
				// computed.
				A=b;
				b=a;
				a=b/tan(A);
				c=Math.sqrt(a*a+b*b);

				editTexts[0].setText(HLib.simpleFormat(a,10));
				editTexts[2].setText(HLib.simpleFormat(c,10));
				editTexts[4].setText(HLib.simpleFormat(PI/2-A,10));

				currentCalc=5;
			}catch (Exception e){showError();}
		}else if(isInput(i1,i2,1,4)){
			try{
				B=b;
				b=a;
				a=tan(B)*b;
				c=Math.sqrt(a*a+b*b);

				editTexts[0].setText(HLib.simpleFormat(a,10));
				editTexts[2].setText(HLib.simpleFormat(c,10));
				editTexts[3].setText(HLib.simpleFormat(PI/2-B,10));

				currentCalc=6;
			}catch (Exception e){showError();}
		}else if(isInput(i1,i2,2,3)){
			try{
				// Hypotenuse and angle A: with c=5 and A=0.9273, a=3 and b=4.
				A=b;
				c=a;
				a=cos(A)*c;
				b=c*sin(A);

				editTexts[0].setText(HLib.simpleFormat(a,10));
				editTexts[1].setText(HLib.simpleFormat(b,10));
				editTexts[4].setText(HLib.simpleFormat(PI/2-A,10));

				currentCalc=7;
			}catch (Exception e){showError();}
		}else if(isInput(i1,i2,2,4)){
			try{
				// With c=5 and B=0.6435, a=sin(B)*5=3, and b follows from Pythagoras as 4.
				B=b;
				c=a;
				a=sin(B)*c;
				b=Math.sqrt(c*c-a*a);

				editTexts[0].setText(HLib.simpleFormat(a,10));
				editTexts[1].setText(HLib.simpleFormat(b,10));
				editTexts[3].setText(HLib.simpleFormat(PI/2-B,10));

				currentCalc=8;
			}catch (Exception e){showError();}
		}

		//convert to degrees unles already chosen by user
		try{
			// angleARounded and angleBRounded mark angles already rounded here, so they are not
			// formatted a second time below. Example: 0.9272952180 rad becomes 53.13 degrees.
			boolean angleARounded=false,angleBRounded=false;
			// At this point a computed angle field holds radians written with 10 digits, while an
			// input angle still holds the user's own text and unit. If a branch wrote the error
			// text, parsing throws here and the catch runs showError again, so aLength, bLength
			// and the drawing keep their previous values.
			if(i1!=3&&i2!=3&&angleAMode==0){
				double a0=Double.parseDouble(editTexts[3].getText().toString());
				double d=a0/PI*180;
				editTexts[3].setText(HLib.simpleFormat(d,3));
				angleARounded=true;
			}
			if(i1!=4&&i2!=4&&angleBMode==0){
				double a0=Double.parseDouble(editTexts[4].getText().toString());
				double d=a0/PI*180;
				editTexts[4].setText(HLib.simpleFormat(d,3));
				angleBRounded=true;
			}

			//make sure no more than 3 decimal places
			a=Double.parseDouble(editTexts[0].getText().toString());
			// Rounding runs after the branches, so every side, both input and output, is rewritten
			// with at most 3 decimals.
			editTexts[0].setText(HLib.simpleFormat(a,3));
			b=Double.parseDouble(editTexts[1].getText().toString());
			editTexts[1].setText(HLib.simpleFormat(b,3));
			c=Double.parseDouble(editTexts[2].getText().toString());
			editTexts[2].setText(HLib.simpleFormat(c,3));

			if(!angleARounded){
				A=Double.parseDouble(editTexts[3].getText().toString());
				editTexts[3].setText(HLib.simpleFormat(A,3));
			}
			if(!angleBRounded){
				B=Double.parseDouble(editTexts[4].getText().toString());
				editTexts[4].setText(HLib.simpleFormat(B,3));
			}

			// The legs are read back from the rounded text, so the drawing uses the same values
			// the user sees.
			aLength=Double.parseDouble(editTexts[0].getText().toString());
			bLength=Double.parseDouble(editTexts[1].getText().toString());

			graphics.invalidate();
		}catch (Exception e){
			showError();
		}

		// Reattached only after all writes, so none of the output values above caused locking; the
		// formulas then follow the new currentCalc.
		enableInputs();
		loadFormulas();
	}

	/**
	 * Writes the error text only into disabled fields, i.e. the outputs. The two values the user
	 * entered stay. calculate(), its only caller, detaches the text watcher around this and
	 * reattaches it at its end.
	 */
	void showError(){
		for(EditText e:editTexts){
			if(!e.isEnabled()){
				e.setText(R.string.error);
			}
		}
	}

	/**
	 * Only detaches the watcher; the fields stay enabled and editable.
	 */
	void disableInputs(){
		for(EditText e:editTexts)e.removeTextChangedListener(this);
	}
	void enableInputs(){
		for(EditText e:editTexts)e.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Counts fields that are enabled and non-empty. A filled angle disables the other angle at
		// once, and because the loop reaches index 4 after that, a disabled field 4 is not
		// counted. When the count reaches two, every empty field is disabled and turned red,
		// marking it as an output; for example, typing a and then A disables and reddens b, c and
		// B.
		int filled=0,i=0;
		for(EditText e:editTexts){
			if(e.getText().toString().length()>0&&e.isEnabled()){
				filled++;
				if(i==3)editTexts[4].setEnabled(false);
				if(i==4)editTexts[3].setEnabled(false);
			}
			i++;
		}
		if(filled==2){
			for(EditText e:editTexts){
				if(e.getText().toString().length()==0){
					e.setEnabled(false);
					e.setTextColor(Color.RED);
				}
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restores the container reference if it is still unset when the activity starts.
		if(container==null)container=findViewById(R.id.container);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLib.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		mLib.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mLib.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes every activity result to mLib without any other handling here.
		mLib.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back closes the drawer first, then returns from the pro screen or a fragment to the
		// calculator, and only otherwise leaves the activity.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else if(back){//from fragment to contents
			loadLayout();
			back=false;
		} else {//exit
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id=item.getItemId();
		if(id==R.id.upgrade_to_pro){
			upgradeToPro();
			return true;
		}
		if(id==R.id.rate_app){
			mLib.rateApp();
			return true;
		}
		// Rebuilds the calculator but still falls through and returns the superclass result.
		if(id==R.id.home){
			loadLayout();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item){
		int id = item.getItemId();

		// Whatever the item, the drawer is closed afterwards and the selection is reported as
		// handled.
		if(id==R.id.upgrade_to_pro) {
			upgradeToPro();
		}else if(id==R.id.other_apps){
			otherApps();
		}else if(id==R.id.rate_app){
			mLib.rateApp();
		}else if(id==R.id.email){
			mLib.email();
		}else if(id==R.id.website){
			mLib.website();
		}else if(id==R.id.share) {
			share();
		}
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
	/**
	 * Order-sensitive: (0, 1) does not match (1, 0), which works because calculate always supplies
	 * i1 less than i2.
	 */
	boolean isInput(int i1,int i2,int n1,int n2){
		return i1==n1&&i2==n2;
	}

	//saving
	void save(){
		// Writes under the same file name "data" and key "hasPro" that load reads.
		SharedPreferences.Editor edit=getSharedPreferences("data",MODE_PRIVATE).edit();
		edit.putBoolean("hasPro",HLib.hasProVersion);
		edit.apply();
	}
	void load(){
		SharedPreferences prefs=getSharedPreferences("data",MODE_PRIVATE);
		HLib.hasProVersion=prefs.getBoolean("hasPro",false);
	}

	/**
	 * Does nothing when pro is already owned; otherwise replaces the calculator with the purchase
	 * screen and sets back so the back button restores it.
	 */
	void upgradeToPro(){
		if(HLib.hasProVersion)return;
		back=true;
		container.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater==null)return;
		//initialize the layout
		View v=inflater.inflate(R.layout.pro_content,container,false);

		v.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buyPro();
			}
		});
		container.addView(v);
	}

	void buyPro(){
		if(HLib.hasProVersion)return;
		// Starts a purchase of the first SKU that mLib's iapHandler provides.
		mLib.iapHandler.purchase(this,mLib.iapHandler.getSKU(0));
	}

	private void otherApps(){
		// changeFragment already sets back, so this assignment repeats the same value.
		changeFragment(new otherApps());
		back=true;
	}
	private void share(){
		try{
			// Any exception, such as no app accepting the share, is swallowed so the screen stays
			// usable.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Triangle calculator for Android");
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Let me recommend you this application\n\nhttps://www.triangle-apps.example/link?l=py_a");
			startActivity(Intent.createChooser(sendIntent, "Choose sharing method"));
		}catch (Exception ignored){
		}
	}

	private void changeFragment(Fragment fragment){
		back=true;
		try{
			// replace only removes fragments in the container, so the calculator views added
			// directly by loadLayout have to be removed by hand.
			container.removeAllViews();
			fragment.setArguments(new Bundle());
			FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();
			// The fragment's class name is used as its tag in the transaction.
			fragmentTransaction.replace(R.id.container,fragment,fragment.getClass().getName());
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			fragmentTransaction.commit();
		}catch (Exception ignored){
		}
	}
}
