/*
 * Dialog that shows a title and message from its layout, with a positive and a negative button.
 * The positive button runs action() and then dismisses the dialog; the negative button only
 * dismisses it. Subclasses override the empty action() hook. When single is true, the negative
 * button is hidden.
 */
package com.velremex.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velremex.naruto.R;

public class CustomDialog extends Dialog implements android.view.View.OnClickListener {

	String title;
	String msg;
	boolean single;
	Button btnPositive, btnNegative;

	public CustomDialog(Context context, String title, String msg) {
		super(context);
		this.msg = msg;
		this.title =  title;
	}
	
	public CustomDialog(Context context, String title, String msg, boolean single) {
		this(context,title,msg);
		this.single = single;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		setTitle(title);
		TextView t = (TextView)findViewById(R.id.text);
		t.setText(msg);
		
		btnPositive = (Button) findViewById(R.id.buttonPositive);
		btnPositive.setOnClickListener(this);
		btnNegative = (Button) findViewById(R.id.buttonNegative);
		btnNegative.setOnClickListener(this);
		
		// GONE removes the button from the layout, so it takes up no space.
		if (single) btnNegative.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Has no break, so control falls through to the dismiss case and the dialog closes after
		// action() returns.
		case R.id.buttonPositive:
			action();
		case R.id.buttonNegative:
			dismiss();
			break;
		}
	}
	public void action() {};
	
}
