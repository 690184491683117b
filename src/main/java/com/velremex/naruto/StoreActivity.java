/*
 * Runs an in-game store with two sections. The first offers every shinobi whose price is above
 * zero, paid from the player's coin balance. The second offers three fixed coin packages that open
 * a checkout page in another app. The balance is read from Settings once in onCreate and kept in
 * the balance field. Each successful shinobi purchase lowers the balance, saves it, persists the
 * unlocked shinobi through VelremexDB and replaces its entry in Assets.shinobis. Both sections are
 * built by their own ArrayAdapter and joined under headings by a SeparatedListAdapter, while click
 * posts a checkout form and shows the returned page in WebpageActivity.
 */
package com.velremex.naruto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velremex.adapter.SeparatedListAdapter;
import com.velremex.naruto.games.Assets;
import com.velremex.naruto.games.Shinobi;
import com.velremex.util.Settings;
import com.velremex.util.SoundManager;
import com.velremex.util.VelremexDB;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class StoreActivity extends BaseActivity{

	/**
	 * Coin balance held in memory; the purchase listener both compares against it and writes the
	 * new value back to Settings.
	 */
	int balance;
	private ArrayList<Shinobi> shinobis;
	private ArrayList<StoreListing> storeListings;
	Activity con;
	TextView textView; 
	/**
	 * Form target used only by click; the row listener builds its own query URL instead.
	 */
	String action = "https://www.2checkout.com/checkout/purchase" ;
	/**
	 * Request, parameters and response are kept in fields by click, and each call overwrites them.
	 */
	HttpPost httpRequest = null;
	List<NameValuePair> params = null;
	HttpResponse httpResponse = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before the header is set, so the stored amount shows with a KK suffix, e.g. 250
		// coins reads 250KK.
		balance = Settings.getCoins(this);
		// The inner listeners use this as the Context for VelremexDB, Settings and SoundManager.
		con=this;
		textView = (TextView)findViewById(R.id.cash);
		textView.setText(String.valueOf(balance)+"KK");
		displayListView();
	}
	
	private void displayListView() {
  
		// Only shinobi priced above zero are listed, and a bought one is set to price 0, so a
		// rebuilt list leaves it out.
		shinobis = new ArrayList<Shinobi>();
		
		for(Shinobi s : Assets.shinobis)
		{
			if(s.getPrice()>0)
			{
				shinobis.add(s);
			}
		}
		storeListings = new ArrayList<StoreListing>();
		// Each listing is (coin amount, '#' price, '$' price), all doubles, so the first row reads
		// 1000.0KK, #75.0 and $0.5.
		storeListings.add(new StoreListing(1000,75,0.50));
		storeListings.add(new StoreListing(3000,210,1.30));
		storeListings.add(new StoreListing(5000,325,2.00));
		

	    // Sections appear in the order added: Shinobi first, then KK.
	    SeparatedListAdapter adapter = new SeparatedListAdapter(this);
		
		// create our list and custom adapter  
		adapter.addSection("Shinobi", new MyCustomAdapter(this, R.layout.store_item, shinobis));
		adapter.addSection("KK", new MyCustomAdapter2(this, R.layout.store_item2, storeListings));
		
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
	 
	}
	
	private class MyCustomAdapter extends ArrayAdapter<Shinobi> {
		
		/**
		 * Private copy used by getView. The adapter's own storage is the list passed to super, and
		 * a purchase removes from both so their sizes stay equal.
		 */
		private ArrayList<Shinobi> shinobiList = new ArrayList<Shinobi>();
		/**
		 * One holder field is shared across calls and reassigned on every getView.
		 */
		ViewHolder holder=null;
		/**
		 * Lets the click listener call remove and notifyDataSetChanged on this adapter.
		 */
		MyCustomAdapter me;
		
		public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<Shinobi> shinobiList) {
			super(context, textViewResourceId, shinobiList);
			this.me=this;
			this.shinobiList.addAll(shinobiList);
		}
 
		private class ViewHolder {
			TextView name;
			TextView amount;
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v("ConvertView", String.valueOf(position));
			Shinobi shinobi = shinobiList.get(position);
			

			// A new row gets its holder and click listener once, and a recycled row keeps both.
			// The listener therefore reads the row's current views rather than capturing this
			// position's shinobi.
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.store_item, null);
				
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				holder.amount = (TextView) convertView.findViewById(R.id.item_price);
				convertView.setTag(holder);
				
				convertView.setOnClickListener(new View.OnClickListener() {  
	                  @Override  
	                  public void onClick(View v) {    
	                	  // The charged price is parsed back from the row text that getView set
	                	  // from getPrice, e.g. balance 500 and price 300 leaves 200.
	                	  TextView price = (TextView) v.findViewById(R.id.item_price);
	                	  if(balance >= Integer.parseInt(price.getText().toString()))
	                	  {
	                		balance -= Integer.parseInt(price.getText().toString());
		                  	TextView name = (TextView) v.findViewById(R.id.item_name);
		                  	// The shinobi comes from the name view's tag, which is rebound on
		                  	// every getView.
		                  	Shinobi b = (Shinobi) name.getTag();
		                    b.setLocked(false);
		                    b.setPrice(0);
		                    VelremexDB db = VelremexDB.getInstance(con);
		                    db.updateShinobi(b);
		                    textView.setText(String.valueOf(balance)+"KK");
		                    Settings.saveCoins(balance, con);
		                    SoundManager sound = new SoundManager(con);
		                    // Entries matching by name are removed from the shared Assets list and
		                    // b is appended at the end, so that list's order changes.
		                    for(int i = 0;i<Assets.shinobis.size();i++)
		                    {
		                    	if(b.getName().equals(Assets.shinobis.get(i).getName()))
		                    	{
		                    		Assets.shinobis.remove(i);
		                    		Assets.shinobis.add(b);
		                    	}
		                    }
		                    sound.win();
		                    // Removing from both lists keeps getView's position valid against the
		                    // adapter's count.
		                    shinobiList.remove(b);
		                    me.remove(b);
		                    me.notifyDataSetChanged();
	                	  }
	                	  else
	                	  {
	                		  // With too few coins only a toast is shown, and the balance and list
	                		  // stay unchanged.
	                		  Toast.makeText(selfie, getString(R.string.insufficient), Toast.LENGTH_SHORT).show();
	                	  }
	                  }  
	               });  
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The tag carries the Shinobi object so the click listener can recover it from the
			// row.
			holder.name.setText(shinobi.getName().toUpperCase());
			holder.name.setTag(shinobi);
			holder.amount.setText(String.valueOf(shinobi.getPrice()));
			  
 
			return convertView;
			}
 
		}
	private class MyCustomAdapter2 extends ArrayAdapter<StoreListing> {
		
		private ArrayList<StoreListing> listings = new ArrayList<StoreListing>();
		ViewHolder holder=null;
		
		public MyCustomAdapter2(Context context, int textViewResourceId, ArrayList<StoreListing> listings) {
			super(context, textViewResourceId, listings);
			this.listings.addAll(listings);
		}
 
		private class ViewHolder {
			TextView name;
			TextView amountN;
			TextView amountD;
		}
 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.v("ConvertView", String.valueOf(position));
			StoreListing listing = listings.get(position);
			

			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.store_item2, null);
				
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				// item_price2 shows the '#' price and item_price shows the '$' price.
				holder.amountN = (TextView) convertView.findViewById(R.id.item_price2);
				holder.amountD = (TextView) convertView.findViewById(R.id.item_price);
				convertView.setTag(holder);
				
				convertView.setOnClickListener(new View.OnClickListener() {  
	                  @Override  
	                  public void onClick(View v) {    
	                	  TextView name = (TextView) v.findViewById(R.id.item_name);
	                	  StoreListing st =  (StoreListing) name.getTag();
	                	  // The product id is the coin amount as a double string, e.g. 1000.0 for
	                	  // the first package. The URL opens in whatever app handles ACTION_VIEW.
	                	  String url = "https://www.2checkout.com/checkout/purchase?sid=YOUR_SELLER_ID&quantity=1&fixed=Y&product_id="+String.valueOf(st.amount);
	                	  Intent i = new Intent(Intent.ACTION_VIEW);
	                	  i.setData(Uri.parse(url));
	                	  startActivity(i);
	                  }  
	               });  
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.name.setText(String.valueOf(listing.amount)+"KK");
			holder.name.setTag(listing);
			holder.amountN.setText("#"+String.valueOf(listing.priceN));
			holder.amountD.setText("$"+String.valueOf(listing.priceD));
			  
 
			return convertView;
			}
 
		}
	
	/**
	 * Plain value holder. All three fields are doubles, so they print with a decimal point.
	 */
	public class StoreListing{
		double amount;
		double priceN;
		double priceD;
		public StoreListing(double amount, double priceN, double priceD)
		{
			this.amount = amount;
			this.priceN = priceN;
			this.priceD = priceD;
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.store;
	}

	/**
	 * Posts a checkout form with product id amount2 and a price of amount raised by one percent,
	 * e.g. 2.00 becomes 2.02. It runs synchronously on the calling thread and starts
	 * WebpageActivity with the response body as "source".
	 */
	public void click(double amount2, double amount) {

		String seller_id = "naruto:"+Settings.getPlayer(con).getCodename();
	    double amount1 = 1.01 * amount;
		
		httpRequest = new HttpPost(action);
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("sid", "YOUR_SELLER_ID"));
		params.add(new BasicNameValuePair("product_id", String.valueOf(amount2)));
		params.add(new BasicNameValuePair("quantity", "1"));
		params.add(new BasicNameValuePair("fixed", "Y"));
		params.add(new BasicNameValuePair("price", String.valueOf(amount1)));
		params.add(new BasicNameValuePair("unotify", "http://payments.example/transaction/notification"));
		// The return address carries the player's codename and the item, and the cancel address
		// carries the codename and a fixed transcode of 30.
		params.add(new BasicNameValuePair("ureturn", "http://payments.example/transaction/success.jsp?codename="+Settings.getPlayer(con).getCodename()+"&item="+String.valueOf(amount2)));
		params.add(new BasicNameValuePair("ucancel", "http://payments.example/transaction/failure.jsp?codename="+Settings.getPlayer(con).getCodename()+"&transcode="+String.valueOf(30)));
		
		try{
		     httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8")); 
		     httpResponse = new DefaultHttpClient().execute(httpRequest);
		     Intent in = new Intent(this,WebpageActivity.class);
		     in.putExtra("source", EntityUtils.toString(httpResponse.getEntity()));
		     startActivity(in);
		    }catch(Exception e){
		     e.printStackTrace();
		    }finally
		    {
		    	// The progress dialog is cancelled on the UI thread whether or not the request
		    	// succeeded.
		    	runOnUiThread(new Runnable() {
		    		@Override
					public void run() {
			    		progressDialog.cancel();
					}
		    	});
		    }
		}
}
