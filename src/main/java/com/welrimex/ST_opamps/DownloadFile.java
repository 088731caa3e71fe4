/*
 * Downloads a file from a URL into the app's database directory while a horizontal progress dialog
 * shows the percentage. When the task finishes, the file is moved onto the database file name and
 * a product list screen is restarted. execute takes two strings: the source URL and the local file
 * name. doInBackground runs off the UI thread and reports progress through publishProgress to
 * onProgressUpdate. It returns the file name only for a complete download; otherwise it deletes
 * the partial file and returns null. onPostExecute dismisses the dialog and swaps the file in only
 * when a name came back. It then starts the matching list activity whether or not the swap
 * happened.
 */
package com.welrimex.ST_opamps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class DownloadFile extends AsyncTask<String,Integer,String> {

           	
    /**
     * Created in onPreExecute, then updated and dismissed by the other callbacks, all of which run
     * on the UI thread.
     */
    private ProgressDialog mProgressDialog;
    private Context mcontext;
    /**
     * The downloaded file is later renamed here to the same name DataBaseHelper uses as DB_NAME.
     */
    private final String PATH = "/data/data/com.welrimex.ST_opamps/databases/";
    /**
     * Finished once the reloaded list has been started. mProduct decides which list that is.
     */
    Activity otherActivity;
    String mProduct;
    
    DownloadFile(Context c, Activity mActivity, String product) {
    	mcontext = c;
    	otherActivity = mActivity;
    	mProduct = product;
    } 

    @Override
    protected void onPreExecute() 
    {
        mProgressDialog = new ProgressDialog(mcontext);        
        mProgressDialog.setMessage("Database is being updated...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
    }    

    
    /**
     * url[0] is the source and url[1] is the local file name; both must be present.
     */
    @Override
    protected String doInBackground(String... url) 
    {    	
		 InputStream input = null;
		 OutputStream output = null;
		 boolean complete = false;
		 
		 try{
            URL url1 = new URL( url[0]);

            //we open connection url
            URLConnection connection = url1.openConnection();
            // Connecting first makes the response headers available. getContentLength then returns
            // -1 when the server gives no length.
            connection.connect();
            //this will be useful so that we can show a typical 0-100% progress bar
            int lengthOfFile = connection.getContentLength();

            // download the file 
            input = new BufferedInputStream(url1.openStream(),1);
            // path where you want to save the file
            output = new FileOutputStream(PATH + url[1]);
            byte data[] = new byte[1024];
            
            long total = 0;
            int count=0;           
            while ((count = input.read(data)) != -1 ) 
            {
                // total is a long so that total * 100 cannot overflow for large files. For
                // example, with a 5000-byte file the first 1024 bytes publish 1024 * 100 / 5000 =
                // 20 percent.
                total += count;
                // publishing the progress....
                publishProgress((int) (total * 100 / lengthOfFile));                
                output.write(data, 0, count);
            }
            output.flush();
            // closing streams
            output.close();
            input.close();  
            // An unknown length (-1) accepts any byte count; otherwise the count must match
            // exactly. For example, 4096 bytes received against 5000 announced is incomplete.
            complete = lengthOfFile < 0 || total == lengthOfFile;

		 }	         
	         catch( Exception e) {
	        	 // Any exception, including a failed connection, leaves complete false and falls
	        	 // through to the cleanup below.
	        	 Log.e("Test", "Error download db : " + e.toString());	        	 
	         }
		 String s = url[1];
		 // The streams may already be closed, so close errors are ignored. The partial file is
		 // deleted so a truncated download never replaces the database.
		 if (!complete) {
			 if (output != null) {
				 try { output.close(); } catch (Exception e) { }
			 }
			 if (input != null) {
				 try { input.close(); } catch (Exception e) { }
			 }
			 new File(PATH, s).delete();
			 Log.e("Test", "Incomplete download db : " + s);
			 return null;
		 }
    	 return s;        
    }

        
    /**
     * A null s means the download failed, so no rename happens and the existing database file
     * stays in place.
     */
    @Override
    protected void onPostExecute(String s) 
    {
    	mProgressDialog.dismiss(); 
    	Log.i("Test", "on post execute");
    	
    	// Replace the database with the downloaded file
    	if (s != null) {
    		File from =new File(PATH, s);
    		File to = new File(PATH, "ST_op_amps");
    		from.renameTo(to);
    	}
        
	    // The checks are independent of each other. A product string that matches none of them
	    // starts no list and leaves the calling activity open.
	    if(mProduct.contains("op-amps")){
	    	//Reload list with new database
	    	Reload_op_amp_list();    	
	    }
	    
	    if(mProduct.contains("comparator")){
	    	//Reload list with new database
	    	Reload_comparator_list();    	
	    }
	    
	    if (mProduct.contains("current_sensing")){
	    	//Reload list with new database
	    	Reload_current_sensing_list();    	
	    }
	    

    }        
    
         
    
    /**
     * Builds the extras list_op_amps is started with: sorted by part name ascending, the same
     * placeholder string under every filter key, an empty compare list with the compare tool off,
     * and an empty package filter.
     */
    private void Reload_op_amp_list(){
		Bundle objetbunble = new Bundle();
		objetbunble.putString("OrderBy", "part_name ASC");
		objetbunble.putString("Part", "*/)+-");
		objetbunble.putString("Channel_1", "*/)+-");
		objetbunble.putString("Channel_2", "*/)+-");
		objetbunble.putString("Channel_4", "*/)+-");
		objetbunble.putString("TempMin", "*/)+-");
		objetbunble.putString("TempMax", "*/)+-");
		objetbunble.putString("IccTyp_min", "*/)+-");
		objetbunble.putString("IccTyp_max", "*/)+-");
		objetbunble.putString("IccMax_min", "*/)+-");
		objetbunble.putString("IccMax_max", "*/)+-");
		objetbunble.putString("VccMin", "*/)+-");
		objetbunble.putString("VccMax", "*/)+-");
		objetbunble.putString("Vio_min", "*/)+-");
		objetbunble.putString("Vio_max", "*/)+-");
		objetbunble.putString("GBP_min", "*/)+-");
		objetbunble.putString("GBP_max", "*/)+-");
		objetbunble.putString("SR_min", "*/)+-");
		objetbunble.putString("SR_max", "*/)+-");
		objetbunble.putString("Iout_min", "*/)+-");
		objetbunble.putString("Iout_max", "*/)+-");
		objetbunble.putString("R2RIn", "*/)+-");
		objetbunble.putString("R2ROut", "*/)+-");
		objetbunble.putString("En_min", "*/)+-");
		objetbunble.putString("En_max", "*/)+-");
		objetbunble.putString("Auto_g", "*/)+-");
		objetbunble.putString("CompareList","");
		objetbunble.putString("CompareToolActive","false");
		objetbunble.putString("PackageFilter", "");		
		
		//Transfer new input from main
		Intent i = new Intent(mcontext, list_op_amps.class);
		i.putExtras(objetbunble);        
		// Starting the new list before finishing the caller leaves the reloaded list in the
		// caller's place.
		mcontext.startActivity(i);
		//finish activities
		otherActivity.finish();    
    }
    
    
    
    /**
     * Same restart as the op-amp list, but with the comparator filter keys. These add time
     * response bounds and three output-type keys, and drop the maximum supply current, GBP, SR,
     * output current, rail-to-rail output and En keys.
     */
    private void Reload_comparator_list(){
		Bundle objetbunble = new Bundle();
		objetbunble.putString("OrderBy", "part_name ASC");
		objetbunble.putString("Part", "*/)+-");
		objetbunble.putString("Channel_1", "*/)+-");
		objetbunble.putString("Channel_2", "*/)+-");
		objetbunble.putString("Channel_4", "*/)+-");
		objetbunble.putString("TempMin", "*/)+-");
		objetbunble.putString("TempMax", "*/)+-");
		objetbunble.putString("IccTyp_min", "*/)+-");
		objetbunble.putString("IccTyp_max", "*/)+-");		
		objetbunble.putString("VccMin", "*/)+-");
		objetbunble.putString("VccMax", "*/)+-");
		objetbunble.putString("TimeResponse_min", "*/)+-");
		objetbunble.putString("TimeResponse_max", "*/)+-");
		objetbunble.putString("Vio_min", "*/)+-");
		objetbunble.putString("Vio_max", "*/)+-");		
		objetbunble.putString("R2RIn", "*/)+-");		
		objetbunble.putString("Auto_g", "*/)+-");	
		objetbunble.putString("Output_open_collector", "*/)+-");
		objetbunble.putString("Output_open_drain", "*/)+-");
		objetbunble.putString("Output_push_pull", "*/)+-");		
		objetbunble.putString("CompareList","");
		objetbunble.putString("CompareToolActive","false");
		objetbunble.putString("PackageFilter", "");		
		
		//Transfer new input from main
		Intent i = new Intent(mcontext, list_comparators.class);
		i.putExtras(objetbunble);        
		mcontext.startActivity(i);
		//finish activities
		otherActivity.finish();    
    }
    
    
    /**
     * Same restart for the current-sensing list. It uses its own set of range keys and has no
     * channel keys.
     */
    private void Reload_current_sensing_list(){
		Bundle objetbunble = new Bundle();
		objetbunble.putString("OrderBy", "part_name ASC");		
		objetbunble.putString("Part", "*/)+-");
		objetbunble.putString("Temp_m40_85", "*/)+-");
		objetbunble.putString("Temp_m40_125", "*/)+-");
		objetbunble.putString("IccMax_min", "*/)+-");
		objetbunble.putString("IccMax_max", "*/)+-");		
		objetbunble.putString("Vicm_2v8_24", "*/)+-");
		objetbunble.putString("Vicm_2v8_30", "*/)+-");
		objetbunble.putString("Vicm_2v9_70", "*/)+-");
		objetbunble.putString("Vcc_2v7_5v5", "*/)+-");
		objetbunble.putString("Vcc_3v5_5v5", "*/)+-");		
		objetbunble.putString("Vcc_4_24", "*/)+-");
		objetbunble.putString("Auto_g", "*/)+-");
		objetbunble.putString("CompareList","");
		objetbunble.putString("CompareToolActive","false");
		objetbunble.putString("PackageFilter", "");		
		
		//Transfer new input from main
		Intent i = new Intent(mcontext, list_current_sensing.class);
		i.putExtras(objetbunble);        
		mcontext.startActivity(i);
		//finish activities
		otherActivity.finish();    
    }
    
    
    
    
    
    /**
     * Receives the values passed to publishProgress on the UI thread; only the first value is
     * used.
     */
    @Override
    public void onProgressUpdate(Integer... progress) {

    	mProgressDialog.setProgress(progress[0]);           
    }
} ;
