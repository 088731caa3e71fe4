/*
 * Static helpers for the app's screens: network checks, toasts, dialogs, datasheet handling,
 * runtime permissions, and formatting of numbers, dates and zoom labels. For datasheets,
 * downloadDatasheetIfNeededAndDisplay opens a local PDF through showPdf or calls
 * displayPopupDownloadDatasheet. On confirm, that popup checks storage permission and either
 * starts a DatasheetDownloader or stores the product in GlobalDataManager so the download can be
 * asked for again once permission is settled. The zoom popups find CrossReferenceResultFragment by
 * id in the given FragmentManager, and displayPopupZoom labels its zoom through
 * getZoomPercentForScale. The class holds no state of its own.
 */
package com.welrimex.ST_opamps.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.activity.HomeActivity;
import com.welrimex.ST_opamps.activity.MultipleProductListActivity;
import com.welrimex.ST_opamps.activity.ProductDetailActivity;
import com.welrimex.ST_opamps.activity.ProductListActivity;
import com.welrimex.ST_opamps.activity.SampleAndBuyActivity;
import com.welrimex.ST_opamps.database.STFirebaseDatabase;
import com.welrimex.ST_opamps.fragment.CrossReferenceResultFragment;
import com.welrimex.ST_opamps.manager.GlobalDataManager;
import com.welrimex.ST_opamps.model.STFeedback;
import com.welrimex.ST_opamps.model.STNews;
import com.welrimex.ST_opamps.model.STProduct;
import com.welrimex.ST_opamps.network.DatasheetDownloader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static method class
 */
public class Utils {


    /**
     * Returns false when there is no active network. A network that is still connecting counts as
     * available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * The regex removes trailing zeros and then a trailing dot from Float.toString. For example,
     * 10.0f gives "10.0", the match is ".0", and the result is "10"; 2.5f stays "2.5".
     */
    public static String removeDecimalZeros(float pValue) {
        return Float.valueOf(pValue).toString().replaceAll("\\.?0*$", "");
    }

    /**
     * Show toast
     *
     * @param pContext
     * @param pText
     */
    public static void showToast(Context pContext, String pText) {
        // Any exception from building or showing the toast is caught and printed, so callers never
        // see it.
        try {
            Toast.makeText(pContext, pText, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Display popup to download a datasheet
     *
     * @param context
     */
    public static void displayPopupDownloadDatasheet(final Context context, final STProduct product) {

        // With no network, only a short toast is shown and no dialog is built.
        if (isNetworkAvailable(context)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(context.getString(R.string.app_name));
            alertDialog.setMessage(context.getString(R.string.download_datasheet_txt));

            alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Check if we can use storage !
                    if (isStoragePermissionGranted(context)) {

                        // When isStoragePermissionGranted returns false, it has already fired the
                        // permission request for the known activity types, so this branch only
                        // records which product was wanted.
                        DatasheetDownloader downloader = new DatasheetDownloader(context, product);
                        // Download the datasheet
                        downloader.download(product.getUrlDatasheet());
                    } else {
                        // The user will have to download again datasheet because he'll have to authorized storage use
                        GlobalDataManager.getInstance().setProductSelectedForDatasheetDownload(product);
                    }
                }
            });

            // A null listener means "no" just dismisses the dialog.
            alertDialog.setNegativeButton(android.R.string.no, null);

            AlertDialog dialog = alertDialog.create();
            // A tap outside does not dismiss this dialog; only the two buttons or back close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            Toast.makeText(context, R.string.need_network, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Display a popup sending feedback information and user mail
     *
     * @param pContext
     */
    public static void displayFeedbackPopup(final Context pContext, final String pCrossedProduct) {
        // The view is inflated before the dialog exists and handed over with setView; its fields
        // are read only when Send is clicked.
        final View view = LayoutInflater.from(pContext).inflate(R.layout.popup_feedback, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(pContext);
        alertDialog.setTitle(pContext.getString(R.string.feedback));
        alertDialog.setView(view);

        ((TextView) view.findViewById(R.id.app_version_textview)).setText(String.format(Locale.getDefault(), pContext.getString(R.string.application_version), "3.1.0"));

        // The fields are final so the click listener below can read their contents at send time.
        final EditText crossedProductField = (EditText) view.findViewById(R.id.feedback_crossed_product_field);
        final EditText mailField = (EditText) view.findViewById(R.id.feedback_mail_field);
        final EditText commentField = (EditText) view.findViewById(R.id.feedback_comment_field);

        // With null, the field keeps its layout default; any non-null string, even an empty one,
        // is written in.
        if (pCrossedProduct != null) {
            crossedProductField.setText(pCrossedProduct);
        }

        alertDialog.setPositiveButton(pContext.getString(R.string.send), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Values are taken as typed, with no checks, so empty fields are stored as empty
                // strings.
                STFeedback feedback = new STFeedback();
                feedback.setContent(commentField.getText().toString());
                feedback.setMail(mailField.getText().toString());
                feedback.setCrossedProduct(crossedProductField.getText().toString());

                // Feedback is grouped under feedback/<current day as dd-MM-yyyy in the default
                // locale>. push() adds a generated child key, so several feedbacks on one day do
                // not overwrite each other.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                STFirebaseDatabase.getInstance(pContext).getBaseReference().child("feedback").child(dateFormat.format(new Date())).push().setValue(feedback);
                // The toast appears as soon as setValue is issued; it does not wait for the write
                // to finish.
                Toast.makeText(pContext, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
            }
        });

        alertDialog.setNegativeButton(android.R.string.no, null);
        AlertDialog dialog = alertDialog.create();
        dialog.show();

    }


    /**
     * Display help popup with zoom buttons for the cross reference result
     */
    public static void displayPopupHelp(final Context pContext, final FragmentManager pFragmentManager) {
        View view = LayoutInflater.from(pContext).inflate(R.layout.popup_help_cross_reference_result, null);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(pContext);
        alertDialog.setView(view);

        // The fragment is looked up on each click rather than captured, so the current instance is
        // used. A null or wrongly typed result throws inside the try and is only printed.
        view.findViewById(R.id.button_zoom_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CrossReferenceResultFragment crossReferenceResultFragment = (CrossReferenceResultFragment) pFragmentManager.findFragmentById(R.id.cross_reference_result_fragment);
                    crossReferenceResultFragment.zoomIn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        view.findViewById(R.id.button_zoom_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CrossReferenceResultFragment crossReferenceResultFragment = (CrossReferenceResultFragment) pFragmentManager.findFragmentById(R.id.cross_reference_result_fragment);
                    crossReferenceResultFragment.zoomOut();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The help popup has only a positive button; its null listener just dismisses.
        alertDialog.setPositiveButton(android.R.string.yes, null);


        AlertDialog dialog = alertDialog.create();
        dialog.show();


    }


    /**
     * The file must lie under a path exposed by the FileProvider with authority
     * "<package>.provider", or getUriForFile throws. The read grant lets the outside PDF viewer
     * open the content URI.
     */
    public static void showPdf(final Context context, File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);


        Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        intent.setDataAndType(photoURI, "application/pdf");

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }


    /**
     * The expected file is <external files dir>/<app name>/<datasheet folder>/<part number>.pdf.
     * Existence is the only test: a present file is opened, and otherwise the download prompt is
     * shown.
     */
    public static void downloadDatasheetIfNeededAndDisplay(Context context, STProduct product) {
        // Get datasheet
        File datasheetFolderPath = new File(context.getExternalFilesDir(null) + "/" + context.getString(R.string.app_name) + "/" + context.getString(R.string.datasheet_folder));
        File pdfFile = new File(datasheetFolderPath, product.getPartNumber() + ".pdf");
        // Check it exists
        if (!pdfFile.exists()) {
            Utils.displayPopupDownloadDatasheet(context, product);
        } else {
            Utils.showPdf(context, pdfFile);
        }
    }

    /**
     * Helper method to check if permission for external storage is granted
     *
     * @return true if granted, false if denied
     */
    public static boolean isStoragePermissionGranted(Context pContext) {
        // Runtime permissions start at API 23; below that, the install-time grant is enough.
        if (Build.VERSION.SDK_INT >= 23) {
            if (pContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // A request is fired only for these four activity types, all with request code 1;
                // any other context just gets false with no request.
                if (pContext instanceof ProductListActivity) {
                    ActivityCompat.requestPermissions(((ProductListActivity) pContext), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else if (pContext instanceof ProductDetailActivity) {
                    ActivityCompat.requestPermissions(((ProductDetailActivity) pContext), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else if (pContext instanceof MultipleProductListActivity) {
                    ActivityCompat.requestPermissions(((MultipleProductListActivity) pContext), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else if (pContext instanceof SampleAndBuyActivity) {
                    ActivityCompat.requestPermissions(((SampleAndBuyActivity) pContext), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    public static boolean isFirebaseAnalyticsPermissionRelatedGranted(Context pContext) {
        // result starts true, and each denied permission clears it. Both permissions are checked
        // and requested on their own, so denying the first still lets the second be requested.
        // Below API 23 this returns true without any check.
        boolean result = true;

        if (Build.VERSION.SDK_INT >= 23) {
            // Check two permissions for firebase analytics

            if (pContext.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                // AND with true leaves result unchanged; only the denied branches can turn it
                // false.
                result = result && true;
            } else {
                if (pContext instanceof HomeActivity) {
                    ActivityCompat.requestPermissions(((HomeActivity) pContext), new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, Constants.PERMISSION_ACCESS_NETWORK_STATE);
                }
                result = result && false;
            }

            if (pContext.checkSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
                result = result && true;
            } else {
                if (pContext instanceof HomeActivity) {
                    // Each permission has its own request code, so a HomeActivity can tell the two
                    // results apart.
                    ActivityCompat.requestPermissions(((HomeActivity) pContext), new String[]{Manifest.permission.WAKE_LOCK}, 9000);
                }
                result = result && false;
            }
        }
        return result;
    }


    /**
     * Transform a dimension in dp to a dimension in px
     *
     * @param dp
     * @param context
     * @return
     */
    public static int dpToPx(int dp, Context context) {
        // Uses the logical density, the dp scale of layouts. For example, density 2 (320 dpi
        // bucket) makes 10 dp 20 px.
        float px = dp * context.getResources().getDisplayMetrics().density;
        // Math.round rounds half up. For example, density 1.5 and 7 dp give 10.5, which becomes 11
        // px.
        return Math.round(px);
    }

    /**
     * Returns "region_" followed by the matching STNews code. The names must match exactly, case
     * included; an unknown name gives just "region_", and a null regionCode throws in the string
     * switch.
     */
    public static String getFullRegionCode(String regionCode) {
        String result = "region_";

        switch (regionCode) {
            case "Europe & Middle East, Africa":
                result += STNews.REGION_CODE_EUR;
                break;
            case "America":
                result += STNews.REGION_CODE_AMERICA;
                break;
            case "Asia":
                result += STNews.REGION_CODE_ASIA;
                break;
        }

        return result;
    }


    /**
     * Compares day of year and year in the default calendar. Any date that is neither today nor
     * yesterday, future dates included, takes the third branch, which shows day and month but no
     * year.
     */
    public static String getTimeString(Context context, Date date) {
        Calendar currentDate = Calendar.getInstance();
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);

        String result = "";

        SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm", Locale.getDefault());

        // Check if same day
        if (currentDate.get(Calendar.DAY_OF_YEAR) == dateCalendar.get(Calendar.DAY_OF_YEAR) && currentDate.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR)) {
            // Produces the today_at text, a space, and HH:mm.
            result += String.format("%s %s", context.getString(R.string.today_at), sdf_time.format(date));
        } else {
            // Check yesterday
            currentDate.add(Calendar.DAY_OF_YEAR, -1);

            // currentDate was moved back one day by Calendar, which also rolls the year. So on the
            // first day of a year, a date on the last day of the previous year still reads as
            // yesterday.
            if (currentDate.get(Calendar.DAY_OF_YEAR) == dateCalendar.get(Calendar.DAY_OF_YEAR) && currentDate.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR)) {
                result += String.format("%s %s", context.getString(R.string.yesterday_at), sdf_time.format(date));
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM", Locale.getDefault());
                // Produces "<news_on> dd MMM <at> HH:mm", with the month name in the default
                // locale.
                result += String.format("%s %s %s %s", context.getString(R.string.news_on), sdf.format(date), context.getString(R.string.at), sdf_time.format(date));
            }
        }

        return result;
    }


    /**
     * Display popup to allow user to zoom
     *
     * @param mContext
     * @param fragmentManager
     */
    public static void displayPopupZoom(final Context mContext, final FragmentManager fragmentManager) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.context_font_size_layout, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setView(view);

        final TextView zoomScaleTextview = (TextView) view.findViewById(R.id.textview_zoom_scale_percent);

        // Unlike the click handlers, this lookup is not in a try, so the fragment must be present
        // and of this type before the popup is opened.
        CrossReferenceResultFragment crossReferenceResultFragment = (CrossReferenceResultFragment) fragmentManager.findFragmentById(R.id.cross_reference_result_fragment);
        int scale = crossReferenceResultFragment.getZoom();
        zoomScaleTextview.setText(getZoomPercentForScale(mContext, scale));


        view.findViewById(R.id.button_zoom_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // After zooming, the zoom level is read back so the label always shows what
                    // the fragment actually holds.
                    CrossReferenceResultFragment crossReferenceResultFragment = (CrossReferenceResultFragment) fragmentManager.findFragmentById(R.id.cross_reference_result_fragment);
                    crossReferenceResultFragment.zoomIn();

                    int scale = crossReferenceResultFragment.getZoom();
                    zoomScaleTextview.setText(getZoomPercentForScale(mContext, scale));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        view.findViewById(R.id.button_zoom_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    CrossReferenceResultFragment crossReferenceResultFragment = (CrossReferenceResultFragment) fragmentManager.findFragmentById(R.id.cross_reference_result_fragment);
                    crossReferenceResultFragment.zoomOut();
                    int scale = crossReferenceResultFragment.getZoom();
                    zoomScaleTextview.setText(getZoomPercentForScale(mContext, scale));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        AlertDialog dialog = alertDialog.create();
        // With this order, touching outside closes the dialog. In the platform Dialog, turning on
        // outside-touch cancel also turns cancelable back on.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Scales 0 to 3 map to their own labels. Any other value shows scale_2's label, the same as 2;
     * for example, 5 gives scale_2.
     */
    public static String getZoomPercentForScale(Context context, int scale) {
        String result = "";
        switch (scale) {
            case 0:
                result = context.getString(R.string.scale_0);
                break;
            case 1:
                result = context.getString(R.string.scale_1);
                break;
            case 2:
                result = context.getString(R.string.scale_2);
                break;
            case 3:
                result = context.getString(R.string.scale_3);
                break;
            default:
                result = context.getString(R.string.scale_2);
                break;
        }

        return result;
    }


}
