/*
 * Lets the player browse characters, buy locked ones with coins and choose the active one. Tapping
 * a thumbnail shows its picture and calls change, which fills name, level, health and chakra bars
 * and the button label. A purchase deducts the price from the in-memory balance, unlocks the
 * character, zeroes its price and persists it through VelremexDB and Settings. It then swaps the
 * entry in Assets.shinobis and makes it the selection. Assets.shinobi holds the selected
 * character, and current holds the one on screen.
 */
package com.velremex.naruto;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velremex.naruto.games.Assets;
import com.velremex.naruto.games.Shinobi;
import com.velremex.util.Settings;
import com.velremex.util.SoundManager;
import com.velremex.util.VelremexDB;

public class ShinobiActivity extends BaseActivity {

	private Shinobi current;
	ImageView image;
	TextView name, level;
	ProgressBar health, chakra;
	Button button;
	/**
	 * Both bars share this maximum, so a health of 300 fills half the bar.
	 */
	private static final int MAX = 600;

	private int balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		button = (Button) findViewById(R.id.btnBuy);
		image = (ImageView) findViewById(R.id.shinobi_image);
		name = (TextView) findViewById(R.id.shinobi_name);
		level = (TextView) findViewById(R.id.shinobi_level);

		health = (ProgressBar) findViewById(R.id.healthBar);
		chakra = (ProgressBar) findViewById(R.id.chakraBar);
		health.setMax(MAX);
		chakra.setMax(MAX);

		// The balance is read once here and written back only after a purchase.
		balance = Settings.getCoins(this);

		level.setTypeface(tf);
		name.setTypeface(tf);
		button.setTypeface(tf);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// For a locked character, a balance below the price does nothing. With a balance
				// of 800 and a price of 500, the purchase leaves 300.
				if (current.isLocked()) {

					if (balance >= current.getPrice()) {
						balance = balance - current.getPrice();
						current.setLocked(false);
						current.setPrice(0);

						VelremexDB db = VelremexDB.getInstance(ShinobiActivity.this);
						db.updateShinobi(current);

						Settings.saveCoins(balance, ShinobiActivity.this);

						SoundManager sound = new SoundManager(
								ShinobiActivity.this);

						// The entry with the same name is replaced by current, which ends up at
						// the end of the list.
						for (int i = 0; i < Assets.shinobis.size(); i++) {
							if (current.getName().equals(
									Assets.shinobis.get(i).getName())) {
								Assets.shinobis.remove(i);
								Assets.shinobis.add(current);
							}
						}

						Assets.shinobi = current;
						Settings.saveShinobi(current.getName(), selfie);

						button.setText("SELECTED");
						sound.win();
					}
				} else {
					// Selecting an unlocked character that is already selected does nothing.
					if (!current.equals(Assets.shinobi)) {
						Assets.shinobi = current;
						Settings.saveShinobi(current.getName(), selfie);
						button.setText("SELECTED");
					}
				}
			}
		});

		image.setImageResource(R.drawable.naruto);
		name.setTypeface(tf);
		// Naruto is shown first, so current is set before any button press.
		change(Assets.getShinobi(getString(R.string.naruto)));
	}

	/**
	 * Called with the tapped thumbnail view; ids other than these seven leave the screen
	 * unchanged.
	 */
	public void displayShinobiDetail(View v) {
		switch (v.getId()) {
		case R.id.shinobi_naruto:
			image.setImageResource(R.drawable.naruto);
			change(Assets.getShinobi(getString(R.string.naruto)));
			break;
		case R.id.shinobi_sakura:
			image.setImageResource(R.drawable.sakura);
			change(Assets.getShinobi(getString(R.string.sakura)));
			break;
		case R.id.shinobi_sasuke:
			image.setImageResource(R.drawable.sasuke);
			change(Assets.getShinobi(getString(R.string.sasuke)));
			break;
		case R.id.shinobi_kakashi:
			image.setImageResource(R.drawable.kakashi);
			change(Assets.getShinobi(getString(R.string.kakashi)));
			break;
		case R.id.shinobi_minato:
			image.setImageResource(R.drawable.minato);
			change(Assets.getShinobi(getString(R.string.minato)));
			break;
		case R.id.shinobi_hashirama:
			image.setImageResource(R.drawable.hashirama);
			change(Assets.getShinobi(getString(R.string.hashirama)));
			break;
		case R.id.shinobi_madara:
			image.setImageResource(R.drawable.madara);
			change(Assets.getShinobi(getString(R.string.madara)));
			break;
		default:
			break;
		}
	}

	/**
	 * A price above 0 shows the price, so 500 becomes " 500 ". A free character shows SELECTED
	 * with the button disabled when it is the current choice, and SELECT otherwise. current is set
	 * last, so the button acts on the character shown.
	 */
	void change(Shinobi s) {
		button.setEnabled(true);
		name.setText(s.getName().toUpperCase());
		level.setText(Shinobi.getStringLevel(s.getLevel()));
		health.setProgress(s.getHealth());
		chakra.setProgress(s.getChakara());
		if (s.getPrice() > 0) {
			button.setText(" " + String.valueOf(s.getPrice()) + " ");
		} else {
			if (Assets.shinobi.equals(s)) {
				button.setText(" SELECTED ");
				button.setEnabled(false);
			} else {
				button.setText(" SELECT ");
			}
		}
		current = s;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.shinobi_select;
	}
}
