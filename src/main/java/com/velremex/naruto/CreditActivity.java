/*
 * Activity built on BaseActivity whose layout resource id is R.layout.credits.
 */
package com.velremex.naruto;

public class CreditActivity extends BaseActivity {

	protected int getLayoutResourceId() {
		return R.layout.credits;
	}
}
