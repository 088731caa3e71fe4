/*
 * Shows ordering and sampling details for a part family. On creation it fetches JSON for the part
 * number passed in the intent, and parses each part into a SampleBuy keyed by its part number. It
 * then fills a spinner whose selection drives the detail fields and the distributor rows.
 * partNumberList gives the spinner order and sampleBuyMap gives the lookup; both are filled by
 * parseSampleBuyJsonData before setSampleBuyMapData reads them. selectedProduct remembers the
 * shown part so a later material-declaration download, started from a click or the permission
 * callback, knows which PDF to fetch and where to store it.
 */
package com.welrimex.ST_opamps.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.model.Distributor;
import com.welrimex.ST_opamps.model.SampleBuy;
import com.welrimex.ST_opamps.network.STRequest;
import com.welrimex.ST_opamps.uielements.UnderlinedClickableBlueSpan;
import com.welrimex.ST_opamps.utils.Constants;
import com.welrimex.ST_opamps.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SampleAndBuyActivity extends STBaseActivity{
	/**
	 * Lists part numbers in partNumberList order; a position i is turned into
	 * partNumberList.get(i), which is the key into sampleBuyMap.
	 */
	private Spinner partNumberSp;
	private ArrayAdapter<String> partNumberAdapter;
	private TextView marketing_status,
			package_,
			packaging_type,
			operating_temperature_min,
			operating_temperature_max,
			order_from_st,
			unit_price,
			rohs,
			download_material,
			unit_priceLabel,
			starText,
			freeSampleText;
	private ImageView downloadPdfImg;
	/**
	 * These names are the case labels in setValueForParameter; they must stay final and
	 * initialised with literals to remain constant expressions usable in a String switch.
	 */
	private final String MARKETING_STATUS_PROPERTY = "Marketing Status";
	private final String QUANTITY_PROPERTY = "Quantity";
	private final String PRICE_PROPERTY = "Unit Price (US$)";
	private final String MATERIAL_DECLARATION_PROPERTY = "Material Declaration";
	private final String ROHS_PROPERTY = "RoHS Compliance Grade";
	private final String PACKAGE_PROPERTY = "Package";
	private final String PACKING_TYPE_PROPERTY = "Packing Type";
	/**
	 * Parameter names are matched against the server text exactly and case-sensitively, including
	 * the "&#176;" entity as it is sent.
	 */
	private final String TEMP_MIN_PROPERTY = "Operating Temperature (&#176;C) (min)";
	private final String TEMP_MAX_PROPERTY = "Operating Temperature (&#176;C) (max)";

	/**
	 * Part numbers in server order, appended only for parts that carry a part_number; this list
	 * backs the spinner adapter.
	 */
	private ArrayList<String> partNumberList = new ArrayList<>();
	/**
	 * Parsed parts keyed by part_number; a repeated part number replaces the earlier entry, since
	 * HashMap.put overwrites.
	 */
	private HashMap<String, SampleBuy> sampleBuyMap = new HashMap<>();
	/**
	 * Current download-complete listener; null until the first download, then replaced on each new
	 * download and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver;
	/**
	 * Id returned by enqueue; the receiver compares each completion broadcast's id against the
	 * current value of this field.
	 */
	private long downloadId;
	private DownloadManager downloadManager;
	private boolean isTablet;
	/**
	 * Set by setSelectedPartNumber and read by downloadMaterialDeclaration, so a download only has
	 * a product once a part has been shown.
	 */
	private SampleBuy selectedProduct;

	private LinearLayout distributorsView;
	private LayoutInflater inflater;
	/**
	 * Customer part number from the "CPN_PART_NUMBER" extra; when non-empty, the spinner
	 * preselects the entry equal to it.
	 */
	private String cpnName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The orientation is locked to landscape only when the landscape_only resource flag is
		// true; otherwise the default is kept.
		if (!getResources().getBoolean(R.bool.landscape_only)) {
		}else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		STApplication.updateLanguage(this);
		if(getIntent() !=null){
			cpnName = getIntent().getStringExtra("CPN_PART_NUMBER");
		}
		// Obtained before initUI starts any request, because both the download enqueue and the
		// receiver's status query use it.
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		initUI();
	}
	private void initUI() {
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_sample_and_buy);
		try{
		// Setup Toolbar/Actionbar
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setTitle(getString(R.string.sample_and_buy));

		partNumberSp = (Spinner) findViewById(R.id.spinner_sample_buy_part_number);
		marketing_status = (TextView)findViewById(R.id.sample_and_buy_marketting_status_value);
		package_ = (TextView)findViewById(R.id.sample_and_buy_package_value);
		packaging_type = (TextView)findViewById(R.id.sample_and_buy_packaging_type_value);
		operating_temperature_min = (TextView)findViewById(R.id.sample_and_buy_operating_temperature_min_value);
		operating_temperature_max = (TextView)findViewById(R.id.sample_and_buy_operating_temperature_max_value);
		order_from_st = (TextView)findViewById(R.id.sample_and_buy_order_from_st_value);
		unit_price = (TextView)findViewById(R.id.sample_and_buy_unit_price_value);
		rohs = (TextView)findViewById(R.id.sample_and_buy_rohs_value);
		download_material = (TextView)findViewById(R.id.sample_and_buy_download_material_value);
		unit_priceLabel = (TextView)findViewById(R.id.sample_and_buy_unit_price_lable);
		downloadPdfImg = (ImageView)findViewById(R.id.sample_and_buy_download_material_pdf);
		starText=(TextView) findViewById(R.id.sample_and_buy_star_text);
		freeSampleText=(TextView) findViewById(R.id.sample_and_buy_order_from_st_free_samples);
		distributorsView = (LinearLayout) findViewById(R.id.sample_and_buy_distrubutor_list);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		
		// Without a network the request is not sent and only a toast is shown.
		if(Utils.isNetworkAvailable(this)){

		// The request uses the "PART_NUMBER" extra, which is separate from the CPN extra used only
		// for preselection.
		getSampleBuyCall(this, getIntent().getStringExtra("PART_NUMBER"));
	} else {
	Utils.showToast(this, getString(R.string.need_network));
	}
		}catch (Exception e){
		e.printStackTrace();
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The toolbar's up arrow closes the activity; the item is still passed on to the
	    // superclass.
	    switch (item.getItemId())
	    {
	        case android.R.id.home:
	            finish();
	            break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Builds a GET request to Constants.SAMPLE_BUY followed by the part number and asks for JSON.
	 * It queues the request on the application's queue manager. On success it parses the body and
	 * then fills the UI, in that order, because setSampleBuyMapData reads the list and map that
	 * parsing fills.
	 */
	public void getSampleBuyCall(Context context ,String partNumber ){

		try{
			String url =Constants.SAMPLE_BUY+partNumber;
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Accept", "application/json");


			STRequest jsObjRequest = new STRequest(headers,
					Request.Method.GET,
					url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								Log.d("getSampleBuyCall", "---" + response);
								// An unparsable body throws here, so setSampleBuyMapData is
								// skipped and the screen is not filled.
								parseSampleBuyJsonData(new JSONObject(response));
								setSampleBuyMapData();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

				// A failed request hides the progress bar and tells the user.
				@Override
				public void onErrorResponse(VolleyError error) {
					findViewById(R.id.progressBar_sample_buy_activitiy).setVisibility(View.GONE);
					Utils.showToast(SampleAndBuyActivity.this, getString(R.string.need_network));
				}
			});

			// Add the request to the RequestQueue.
			((STApplication)getApplication()).getQueueManager()
					.addToRequestQueue(jsObjRequest);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Walks the "parts" array and builds one SampleBuy per part from part_number, order_type, the
	 * parameters array and the distributor array. It appends each result to partNumberList and
	 * sampleBuyMap. Without a "parts" key nothing is added.
	 */
	public void parseSampleBuyJsonData(JSONObject jsonObject){
		// A malformed part stops parsing of the remaining parts
		try {
			SampleBuy sampleBuy;
			if (jsonObject.has("parts")) {
				JSONArray jsonArray = jsonObject.getJSONArray("parts");
				for (int i = 0; i < jsonArray.length(); i++) {
					// The parameter is reused to hold the current part; the outer object is not
					// needed after "parts" has been read.
					jsonObject = jsonArray.getJSONObject(i);
					sampleBuy = new SampleBuy();

					if (jsonObject.has("part_number")) {
						partNumberList.add(jsonObject.getString("part_number"));
						sampleBuy.setPART_NUMBER(jsonObject.getString("part_number"));
					}
					if (jsonObject.has("order_type")) {
						sampleBuy.setOrderType(jsonObject.getString("order_type"));
					}
					// Parameter failures are caught here, so the part keeps the fields set so far
					// and parsing moves on to its distributors.
					try {
						if (jsonObject.has("parameters")) {
							JSONArray parametersArray = jsonObject.getJSONArray("parameters");
							for (int j = 0; j < parametersArray.length(); j++) {
								sampleBuy = setValueForParameter(parametersArray.getJSONObject(j), sampleBuy);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// The instanceof check skips a distributor_availability value that is not
						// an array instead of throwing on getJSONArray.
						if (jsonObject.has("distributor_availability") && jsonObject.get("distributor_availability") instanceof JSONArray) {
							ArrayList<Distributor> distributorList= new ArrayList<Distributor>();
							JSONArray distributorArray = jsonObject.getJSONArray("distributor_availability");
							Distributor distributor;
							// Each distributor key is optional; a missing key leaves that
							// Distributor field at whatever the model class sets by default.
							for (int j = 0; j < distributorArray.length(); j++) {
								JSONObject distributorObject = distributorArray.getJSONObject(j);
								distributor = new Distributor();
								if (distributorObject.has("distributorName")) {

									distributor.setDistributor_name(distributorObject.getString("distributorName"));
								}
								if (distributorObject.has("region")) {

									distributor.setRegion(distributorObject.getString("region"));
								}
								if (distributorObject.has("currentStock")) {

									distributor.setStock(distributorObject.getString("currentStock"));
								}
								if (distributorObject.has("minimumOrder")) {

									distributor.setMin_order(distributorObject.getString("minimumOrder"));
								}
								if (distributorObject.has("unit_price")) {
									distributor.setPrice(distributorObject.getString("unit_price"));
								}
								if (distributorObject.has("link")) {
									distributor.setBuy(distributorObject.getString("link"));
								}

								distributorList.add(distributor);
							}
							sampleBuy.setDistributorList(distributorList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The map key is read again with getString, which throws when part_number is
					// absent; the outer catch then ends the loop.
					sampleBuyMap.put(jsonObject.getString("part_number"), sampleBuy);
				}
			}
		}catch (Exception e){
			e.printStackTrace();

		}


		
	}

	/**
	 * Copies one {name, value} parameter into the matching SampleBuy setter and returns the same
	 * object. Any exception, such as a missing "name" or "value" key, is swallowed and the object
	 * comes back unchanged. Because "value" is read first, even a Material Declaration entry
	 * without "value" is skipped.
	 */
	private SampleBuy setValueForParameter(JSONObject jsonObject ,SampleBuy sampleBuy){
		try{
			String value = jsonObject.getString("value");
			// A String switch compares with equals, so names must match exactly; unknown names
			// fall to default and are ignored.
			switch (jsonObject.getString("name")) {
			
			case MARKETING_STATUS_PROPERTY:
				sampleBuy.setMarketing_Status(value);
				
				break;
				case PACKAGE_PROPERTY:
				sampleBuy.setPackage(value);
				
				break;
				case PACKING_TYPE_PROPERTY:
				sampleBuy.setPacking_Type(value);
				;
				
				break;
				case TEMP_MIN_PROPERTY:
				sampleBuy.setOperating_Temperature_min_(value);
				;
				
				break;
				case TEMP_MAX_PROPERTY:
				sampleBuy.setOperating_Temperature_max_(value);
				;
				
				break;
				case PRICE_PROPERTY:
				sampleBuy.setUnit_Price_USD(value);
				;
				
				break;
				case QUANTITY_PROPERTY:
				sampleBuy.setQuantity(value);
				;
				
				break;
				case MATERIAL_DECLARATION_PROPERTY:
				// Uses the separate materialDeclarationPDF key instead of value, with one leading
				// slash removed before it is joined to Constants.ROOT; for example "/docs/x.pdf"
				// becomes "docs/x.pdf".
				sampleBuy.setMaterial_Declaration(Constants.ROOT+jsonObject.getString("materialDeclarationPDF").replaceFirst("^/", ""));
				;
				
				break;
				case ROHS_PROPERTY:
				sampleBuy.setRoHS_Compliance_Grade(value);
				;
				
				break;
				default:
				break;
			}
		}catch(Exception e){
	}

		return sampleBuy;
	}
	
	/**
	 * Hides the progress bar and shows the content even when no parts were parsed; the spinner is
	 * set up only when the map has entries.
	 */
	public void setSampleBuyMapData(){
		try{
			this.findViewById(R.id.progressBar_sample_buy_activitiy).setVisibility(View.GONE);
			this.findViewById(R.id.sample_buy_total_activity).setVisibility(View.VISIBLE);
			if (sampleBuyMap.size() > 0) {
				partNumberAdapter = new ArrayAdapter<>(this, R.layout.sample_buy_part_number_spinner_item,
						R.id.textView_sample_part_number,partNumberList);
				partNumberSp.setAdapter(partNumberAdapter);
				// Searches for the CPN; with no match selectedIdx stays 0, so the first part is
				// shown.
				if(cpnName != null && cpnName.length() > 0){
					int selectedIdx = 0;
					for (int i = 0; i < partNumberList.size(); i++) {
						if (partNumberList.get(i).equals(cpnName)) {
							selectedIdx = i;
							break;
						}
					}
					partNumberSp.setSelection(selectedIdx);
				}
				partNumberSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						try{
							Log.d("POSITION", position+"--------------"+partNumberList.get(position));
							// Maps the spinner position to its part number and then to the parsed
							// SampleBuy.
							setSelectedPartNumber(sampleBuyMap.get(partNumberList.get(position)));
						}catch (Exception e){
							e.printStackTrace();
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

			}
			// The footer text is built whether or not any parts were parsed.
			setStarInfo();
		}catch (Exception e){
			e.printStackTrace();
		}


	}
		/**
		 * Fills every detail field for one part and records it as selectedProduct. Each field
		 * shows its value, or the empty-value string when the value has length 0. An exception in
		 * the outer block stops the fields after it from updating.
		 */
		private void setSelectedPartNumber(SampleBuy _sampleBuy) {
			selectedProduct=_sampleBuy;
			try {
				if(_sampleBuy.getMarketing_Status().length()>0){
					marketing_status.setText(_sampleBuy.getMarketing_Status());
				}else{
					marketing_status.setText(getString(R.string.sample_and_buy_empty_value));
				}
				if(_sampleBuy.getPackage().length()>0){
					package_.setText(_sampleBuy.getPackage());
				}else{
					package_.setText(getString(R.string.sample_and_buy_empty_value));
				}
				if(_sampleBuy.getPacking_Type().length()>0){
					packaging_type.setText(_sampleBuy.getPacking_Type());
				}else{
					packaging_type.setText(getString(R.string.sample_and_buy_empty_value));
				}
				if(_sampleBuy.getOperating_Temperature_min_().length()>0){
					operating_temperature_min.setText(_sampleBuy.getOperating_Temperature_min_());
				}else{
					operating_temperature_min.setText(getString(R.string.sample_and_buy_empty_value));
				}
				if(_sampleBuy.getOperating_Temperature_max_().length()>0){
					operating_temperature_max.setText(_sampleBuy.getOperating_Temperature_max_());
				}else{
					operating_temperature_max.setText(getString(R.string.sample_and_buy_empty_value));
				}
				// Order type "S", in any case, swaps the text for a free-sample link; any other
				// non-empty value is shown as text.
				if(_sampleBuy.getOrderType().length()>0){
					if(_sampleBuy.getOrderType().equalsIgnoreCase("S")){
						freeSampleText.setVisibility(View.VISIBLE);
						order_from_st.setVisibility(View.GONE);
						freeSampleText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								try{
									// The free-sample URL is the link resource string with the
									// part number appended.
									String samplesUrl = getResources().getString(R.string.sample_and_buy_free_samples_link)+_sampleBuy.getPART_NUMBER();
									if (Utils.isNetworkAvailable(SampleAndBuyActivity.this)) {
										startActivity(new Intent("android.intent.action.VIEW",
												Uri.parse(samplesUrl)));
									} else {
										Utils.showToast(SampleAndBuyActivity.this, getString(R.string.need_network));
									}
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						});
					}else{
						freeSampleText.setVisibility(View.GONE);
						order_from_st.setVisibility(View.VISIBLE);
						// The server text "Not Avaliable" is shown as "Not Available"; other order
						// types are shown unchanged.
						order_from_st.setText(_sampleBuy.getOrderType().replace("Not Avaliable","Not Available"));
					}
				}else{
					freeSampleText.setVisibility(View.GONE);
					order_from_st.setVisibility(View.VISIBLE);
					order_from_st.setText(getString(R.string.sample_and_buy_empty_value));

				}
				if(_sampleBuy.getUnit_Price_USD().length()>0){
					// The label gets the quantity appended; for quantity "1000" it reads "<label>
					// * @1000".
					unit_priceLabel.setText(getResources().getString(R.string.sample_and_buy_unit_price_lable)+" * @"+_sampleBuy.getQuantity());
					unit_price.setText(_sampleBuy.getUnit_Price_USD());
				}else{
					unit_price.setText(getString(R.string.sample_and_buy_empty_value));

				}
				if(_sampleBuy.getRoHS_Compliance_Grade().length()>0){
					rohs.setText(_sampleBuy.getRoHS_Compliance_Grade());
				}else{
					rohs.setText(getString(R.string.sample_and_buy_empty_value));
				}
				// A non-empty declaration URL replaces the text with a PDF icon that opens a
				// cached copy or starts a download.
				if(_sampleBuy.getMaterial_Declaration().length()>0){
					download_material.setVisibility(View.GONE);
					downloadPdfImg.setVisibility(View.VISIBLE);
					downloadPdfImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {

							// This path, <external files>/<app_name>/<folder>/<part>.pdf, must
							// stay identical to the destination that downloadMaterialDeclaration
							// builds, or cached files are never found.
							File materialDeclarationFolder = new File(getExternalFilesDir(null) + "/" + getString(R.string.app_name) + "/" + getString(R.string.material_declaration_folder));
							File pdfFile = new File(materialDeclarationFolder, _sampleBuy.getPART_NUMBER() + ".pdf");
							if (pdfFile.exists()) {
								Utils.showPdf(SampleAndBuyActivity.this, pdfFile);
							} else {
							    // When the check returns false, no download starts here;
							    // onRequestPermissionsResult starts it if a permission request is
							    // granted.
							    if(Utils.isStoragePermissionGranted(SampleAndBuyActivity.this)) {
                                    downloadMaterialDeclaration();
                                }
							}
						}
					});
				}else {
					downloadPdfImg.setVisibility(View.GONE);
					download_material.setText(getString(R.string.sample_and_buy_empty_value));
				}



				try{
					View view;
					Distributor distributor;
					String buy;
					TextView tv_sample_and_buy_distributor_name,
							tv_sample_and_buy_distributor_region,
							tv_sample_and_buy_distributor_stock,
							tv_sample_and_buy_distributor_min_order,
							tv_sample_and_buy_distributor_price;
					// Clears the rows of the previously selected part so rows do not pile up
					// across selections.
					distributorsView.removeAllViews();
					ArrayList<Distributor> distributorList = _sampleBuy.getDistributorList();
					for (int i = 0; i < distributorList.size(); i++) {
						try{
							// Each row is inflated without a parent and attached with addView at
							// the end of the iteration.
							view = inflater.inflate(R.layout.sample_buy_distrubutor_item, null);
							tv_sample_and_buy_distributor_name = (TextView) view.findViewById(R.id.tv_sample_and_buy_distrubutor_name);
							tv_sample_and_buy_distributor_region = (TextView) view.findViewById(R.id.tv_sample_and_buy_distributor_region);
							tv_sample_and_buy_distributor_stock = (TextView) view.findViewById(R.id.tv_sample_and_buy_distributor_stock);
							tv_sample_and_buy_distributor_min_order = (TextView) view.findViewById(R.id.tv_sample_and_buy_distrubutor_min_order);
							tv_sample_and_buy_distributor_price = (TextView) view.findViewById(R.id.tv_sample_and_buy_distrubutor_price);
							final TextView sample_and_buy_distributor_order_now = (TextView) view.findViewById(R.id.sample_and_buy_distrubutor_order_now);
							distributor = distributorList.get(i);
							if(distributor.getDistributor_name().length()>0){
								tv_sample_and_buy_distributor_name.setText(distributor.getDistributor_name());
							}else{
								tv_sample_and_buy_distributor_name.setText(getString(R.string.sample_and_buy_empty_value));
							}
							if(distributor.getRegion().length()>0){
								tv_sample_and_buy_distributor_region.setText(distributor.getRegion());
							}else{
								tv_sample_and_buy_distributor_region.setText(getString(R.string.sample_and_buy_empty_value));

							}
							if(distributor.getStock().length()>0){
								tv_sample_and_buy_distributor_stock.setText(distributor.getStock());
							}else{
								tv_sample_and_buy_distributor_stock.setText(getString(R.string.sample_and_buy_empty_value));
							}
							if(distributor.getMin_order().length()>0){
								tv_sample_and_buy_distributor_min_order.setText(distributor.getMin_order());
							}else{
								tv_sample_and_buy_distributor_min_order.setText(getString(R.string.sample_and_buy_empty_value));
							}
							if(distributor.getPrice().length()>0){
								tv_sample_and_buy_distributor_price.setText(distributor.getPrice());
							}else{
								tv_sample_and_buy_distributor_price.setText(getString(R.string.sample_and_buy_empty_value));
							}
							// For a distributor whose name equals a fixed string, "&fullsite=true"
							// is appended, so "...?p=1" becomes "...?p=1&fullsite=true".
							buy =distributor.getBuy();
							if(distributor.getDistributor_name().equals("DIGIKEY")){
								buy+="&fullsite=true";
							}
							// The link is stored as the row's tag and read back by the click
							// handler when it is tapped.
							sample_and_buy_distributor_order_now.setTag(buy);
							sample_and_buy_distributor_order_now.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									;
									Log.d("distrubutorOrderNow", sample_and_buy_distributor_order_now.getTag().toString());
									if (Utils.isNetworkAvailable(SampleAndBuyActivity.this)) {
										startActivity(new Intent("android.intent.action.VIEW",
												Uri.parse(sample_and_buy_distributor_order_now.getTag().toString())));
									} else {
										Utils.showToast(SampleAndBuyActivity.this, getString(R.string.need_network));
									}
								}
							});
							distributorsView.addView(view);
						}catch (Exception e){
							e.printStackTrace();
						}

					}
				}catch (Exception e){
					e.printStackTrace();
				}


			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	  	/**
	  	 * Builds the footer from seven resource strings joined with spaces. Texts 2, 4 and 6
	  	 * become underlined links, and each of them opens the same link resource, or shows a toast
	  	 * when offline.
	  	 */
	  	private void setStarInfo(){
	  		try{
				SpannableStringBuilder str = new SpannableStringBuilder();
				String text_1= getString(R.string.sample_and_buy_bottom_text_1);
				String text_2 =" "+getString(R.string.sample_and_buy_bottom_text_2);
				String text_3 =" "+getString(R.string.sample_and_buy_bottom_text_3);
				String text_4 = " "+getString(R.string.sample_and_buy_bottom_text_4);
				String text_5 = " "+getString(R.string.sample_and_buy_bottom_text_5);
				String text_6 = " "+getString(R.string.sample_and_buy_bottom_text_6);
				String text_7 = " "+getString(R.string.sample_and_buy_bottom_text_7);

				str.append(text_1);
				str.append(" ");
				str.append(text_2);
				str.setSpan(new UnderlinedClickableBlueSpan() {
					@Override
					public void onClick(View widget) {
						try{
							if (Utils.isNetworkAvailable(SampleAndBuyActivity.this)) {
								startActivity(new Intent("android.intent.action.VIEW",
										Uri.parse(getString(R.string.sample_and_buy_bottom_text_link))));
							} else {
								Utils.showToast(SampleAndBuyActivity.this, getString(R.string.need_network));
							}

						}catch (Exception e){
							e.printStackTrace();
						}

					}
				}, str.length()-text_2.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.append(text_3);
				str.append(" ");
				str.append(text_4);
				str.setSpan(new UnderlinedClickableBlueSpan() {
					@Override
					public void onClick(View widget) {
						try{
							if (Utils.isNetworkAvailable(SampleAndBuyActivity.this)) {
								startActivity(new Intent("android.intent.action.VIEW",
										Uri.parse(getString(R.string.sample_and_buy_bottom_text_link))));
							} else {
								Utils.showToast(SampleAndBuyActivity.this, getString(R.string.need_network));
							}
						}catch (Exception e){
							e.printStackTrace();
						}

					}
				}, str.length()-text_4.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.append(text_5);
				str.append(" ");
				str.append(text_6);
				str.setSpan(new UnderlinedClickableBlueSpan() {
					@Override
					public void onClick(View widget) {
						try{
							if (Utils.isNetworkAvailable(SampleAndBuyActivity.this)) {
								startActivity(new Intent("android.intent.action.VIEW",
										Uri.parse(getString(R.string.sample_and_buy_bottom_text_link))));
							} else {
								Utils.showToast(SampleAndBuyActivity.this, getString(R.string.need_network));
							}
						}catch (Exception e){
							e.printStackTrace();
						}

					}
				}, str.length()-text_6.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.append(text_7);

				starText.setText(str);
				// Without LinkMovementMethod, taps on the clickable spans would not be dispatched.
				starText.setMovementMethod(LinkMovementMethod.getInstance());
			}catch (Exception e){
				e.printStackTrace();
			}
			

		}

	/**
	 * Starts the pending download when the first requested permission is granted; it relies on
	 * selectedProduct having been set by an earlier selection.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			downloadMaterialDeclaration();
		}
	}

		/**
		 * Ensures the cache folder exists and queues a DownloadManager request for
		 * selectedProduct's declaration URL. The destination is relative to the app's external
		 * files directory and matches the path checked on click. When the matching download
		 * completes successfully, the file is opened.
		 */
		private void downloadMaterialDeclaration() {
			final File materialDeclarationFolder = new File(getExternalFilesDir(null)  + "/" + getString(R.string.app_name) + "/" + getString(R.string.material_declaration_folder));
			if (!materialDeclarationFolder.exists()) {
				materialDeclarationFolder.mkdirs();
			}
			final String filePath = getExternalFilesDir(null) + "/" + getString(R.string.app_name) + "/" + getString(R.string.material_declaration_folder) + "/" + selectedProduct.getPART_NUMBER() + ".pdf";
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(selectedProduct.getMaterial_Declaration()))
					.setDestinationInExternalFilesDir(this, null, getString(R.string.app_name) + "/" + getString(R.string.material_declaration_folder) + "/" + selectedProduct.getPART_NUMBER() + ".pdf");

			// A new start replaces the receiver of the previous one.
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// Only this download's completion, and only once it succeeded, opens the file.
					if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
						DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
						Cursor c = downloadManager.query(query);
						if (c.moveToFirst()) {
							int columnIndex = c
									.getColumnIndex(DownloadManager.COLUMN_STATUS);
							if (DownloadManager.STATUS_SUCCESSFUL == c
									.getInt(columnIndex)) {
								Utils.showPdf(SampleAndBuyActivity.this, new File(filePath));

							}
						}
						// The cursor is closed whether or not a row was found.
						c.close();

					}
				}
			};
			// The receiver is registered before enqueue, so a fast completion broadcast is not
			// missed.
			registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			downloadId = downloadManager.enqueue(request);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Unregisters the last download receiver, if one was registered, when the activity is
			// destroyed.
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
		}
	}
