/*
 * Downloads a database object from Amazon S3 on a background thread and writes it to a temporary
 * file in the app's databases directory. It then swaps that download in as the final database file
 * and deletes the temporary file. A non-cancelable, indeterminate progress dialog is shown in
 * onPreExecute and dismissed in onPostExecute. Any exception during the download or copy is caught
 * and logged, so the task still completes and the dialog is dismissed.
 */
package com.welrimex.ST_opamps;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class UpdateDatabase extends AsyncTask<Void,Void,Void>
{
	private Context mcontext;
	/**
	 * The download goes to this separate name, so a download that fails partway never touches the
	 * existing database file.
	 */
	String file_name="ST_op_amps_updated";
	String file_name_final="ST_op_amps";
	private ProgressDialog mProgressDialog;
	private final String PATH="/data/data/com.welrimex.ST_opamps/databases/";
	/**
	 * The context is used only to build the progress dialog.
	 */
	UpdateDatabase(Context c)
	{
		this.mcontext=c;
	}
	@Override
	protected void onPreExecute() 
	{
			mProgressDialog=new ProgressDialog(this.mcontext);
			mProgressDialog.setMessage("Database is being updated...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) throws AmazonServiceException,AmazonClientException
	{

		try
		{
			String bucketName="opamps";
			String objectName="database/ST_op_amps2";
			AWSCredentials myCredentials=new BasicAWSCredentials(PropertyLoader.getInstance().getAccessKey(),PropertyLoader.getInstance().getSecretKey()+"SECRET_KEY_SUFFIX");
			AmazonS3Client s3Client=new AmazonS3Client(myCredentials);
			S3Object o=s3Client.getObject(new GetObjectRequest(bucketName,objectName));
			InputStream reader=new BufferedInputStream(o.getObjectContent());
			File file=new File(PATH+file_name);
			OutputStream writer=new BufferedOutputStream(new FileOutputStream(file));
			int read=-1;
			//Download the database into the temporary ST_op_amps_updated file
			while((read=reader.read())!=-1)
			{
				writer.write(read);
			}	
			writer.flush();
			writer.close();
			reader.close();
			//Replace the old ST_op_amps file with a copy of the downloaded one, then remove the temporary file
			File final_database=new File(PATH+file_name_final);
			if(final_database.exists())
			final_database.delete();
			FileUtils.copyFile(file, final_database);
			file.delete();
		}
		catch(Exception e)
		{
			// Returning null still lets onPostExecute run, so the dialog closes after a failure
			// too.
			Log.i("Test", "Error "+e.toString());
			return null;
		}    
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void Result)
	{
		// Runs on the UI thread once doInBackground returns, on both the success and the
		// caught-failure paths.
		mProgressDialog.dismiss();
	}
}
