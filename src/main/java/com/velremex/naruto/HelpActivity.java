/*
 * Activity built on BaseActivity whose layout resource id is R.layout.help.
 */
package com.velremex.naruto;

public class HelpActivity extends BaseActivity {

	protected int getLayoutResourceId() {
		return R.layout.help;
	}
}
