/*
 * Downloads a product's datasheet PDF and opens it. download() builds a Retrofit FileDownloader
 * and enqueues a streaming GET. A successful response is handed to a background thread running
 * writeToDisk, which saves the PDF under the app's external files folder, named after the part
 * number. It then posts a toast and the PDF viewer to the main thread. HTTP errors and write
 * failures show a toast through displayError; other failures are only logged to Crashlytics.
 */
package com.welrimex.ST_opamps.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.model.STProduct;
import com.welrimex.ST_opamps.utils.Utils;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DatasheetDownloader {

    private Context mContext;
    private STProduct mProduct;

    public DatasheetDownloader(Context context, STProduct product){
        mContext = context;
        mProduct = product;
    }
    /**
     * The network check only chooses which toast to show; the request is enqueued in both cases.
     */
    public void download(String downloadUrl){
        // Display start download
        if (Utils.isNetworkAvailable(mContext))
            Toast.makeText(mContext, R.string.downloading_txt, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(mContext, R.string.need_network, Toast.LENGTH_SHORT).show();

        // Retrofit will not build without a base URL. Because downloadFile takes an @Url argument,
        // an absolute downloadUrl replaces this base entirely.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://www.google.fr/");

        Retrofit retrofit = builder.build();
        FileDownloader downloader = retrofit.create(FileDownloader.class);
        Call<ResponseBody> call = downloader.downloadFile(downloadUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()){
                    // Retrofit on Android delivers this callback on the main thread, so the body
                    // is streamed to disk on a separate thread to keep the UI responsive.
                    new Thread(() -> writeToDisk(response.body())).start();
                }else{
                    displayError();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure is only logged; no toast is shown for it.
                Crashlytics.logException(t);
            }
        });
    }

    /**
     * Nothing is written when the destination file already exists or the network is down, and
     * nothing is shown then; the outer finally still closes the body either way.
     */
    private void writeToDisk(ResponseBody body){
        try {
            File downloadFolder = new File(mContext.getExternalFilesDir(null) + "/" + mContext.getString(R.string.app_name) + "/" + mContext.getString(R.string.datasheet_folder));
            if (!downloadFolder.exists())
                downloadFolder.mkdirs();
            // For example, part number X ends up at <external files
            // dir>/<app_name>/<datasheet_folder>/X.pdf.
            File destinationFile = new File(downloadFolder, mProduct.getPartNumber() + ".pdf");
            if (!destinationFile.exists() && Utils.isNetworkAvailable(mContext)){
                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    // The body is copied in 4096-byte chunks. read returns -1 at end of stream and
                    // may fill only part of the buffer, so only the first read bytes of each chunk
                    // are written.
                    byte[] fileReader = new byte[4096];

                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(destinationFile);

                    while (true) {
                        int read = inputStream.read(fileReader);

                        if (read == -1) {
                            break;
                        }
                        outputStream.write(fileReader, 0, read);
                    }

                    outputStream.flush();

                } catch (IOException e) {
                    // A partial file is not kept, so the next tap downloads it again.
                    Crashlytics.logException(e);
                    destinationFile.delete();
                    displayError();
                    return;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
                // The toast and the viewer are posted to the main looper because this code runs on
                // the worker thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(mContext, R.string.download_complete, Toast.LENGTH_SHORT).show();
                    Utils.showPdf(mContext, destinationFile);
                });
            }
        
        } catch (IOException e) {
            Crashlytics.logException(e);
        } finally {
            body.close();
        }
    }

    /**
     * Posts to the main looper so it can be called from the Retrofit callback or from the worker
     * thread.
     */
    private void displayError(){
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast.makeText(mContext, R.string.download_error, Toast.LENGTH_SHORT).show();
        });
    }

}
