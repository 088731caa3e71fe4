/*
 * Abstract base for catalogue product records. It holds the fields every part shares: part number,
 * status, prices, packages, temperature range, datasheet link and key features. It also turns
 * these fields into display strings. Several formatters branch on the runtime subclass with
 * instanceof and casts, so a new product kind touches getParametrics, getFeatures, getCategory and
 * getInfoForColumn together. getCategory yields the keys that getInfoForColumn switches on, and
 * getInfoForColumn reuses getPackagesString and the unit price for its last columns.
 * getShareContent assembles an HTML message from the same fields, using getFormattedKeyFeatures
 * with an HTML line break as separator, and products sort by part number through compareTo.
 */
package com.welrimex.ST_opamps.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import androidx.core.content.ContextCompat;

import com.welrimex.ST_opamps.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.welrimex.ST_opamps.utils.Utils.removeDecimalZeros;

/**
 * Implements Comparable so product lists can be sorted by part number; subclasses supply the
 * category-specific getters read through the casts below.
 */
public abstract class STProduct implements Comparable<STProduct> {

    /**
     * Sort key for compareTo and the value of column -1 in getInfoForColumn.
     */
    protected String partNumber;
    protected String generalDescription;
    /**
     * Lower bound of a price range, held apart from unitPrice, which is the single price that
     * getInfoForColumn shows.
     */
    protected float unitPriceMin;
    protected float unitPriceMax;
    /**
     * Package names joined by semicolons in one string, for example "SO8;DIP8"; getPackagesString
     * and getPackageList split it on ";".
     */
    protected String packages;
    /**
     * Holds TEMPERATURE_UNAVAILABLE when no maximum is known; getInfoForColumn then shows "-"
     * instead of the number.
     */
    protected int temperatureMax;
    protected int temperatureMin;
    protected String urlDatasheet;
    protected String description;
    /**
     * Shown in the last column of every category table, where 0 is treated as no price and shown
     * as "-".
     */
    protected float unitPrice;
    /**
     * Compared against the STATUS_ constants in getImageDrawable and upper-cased in
     * getShareContent, so both need it non-null.
     */
    protected String marketingStatus;
    /**
     * Sentinel for an unknown temperature; in this class it is tested only against temperatureMax,
     * never against temperatureMin.
     */
    public static final int TEMPERATURE_UNAVAILABLE = 999;
    public static final String STATUS_ACTIVE = "Active";
    public static final String STATUS_NRND = "NRND";
    public static final String STATUS_EVALUATION = "Evaluation";
    /**
     * List of STCPN entries, stored and returned by reference.
     */
    protected List<STCPN> cpn;
    /**
     * Not a constructor argument, so it starts false and changes only through setFavorite.
     */
    private boolean isFavorite;
    protected int marketingRank;

    /**
     * Each entry has a name and an optional list of content strings, both parsed as HTML by
     * getFormattedKeyFeatures.
     */
    protected List<STKeyFeature> keyFeatures;

    /**
     * Leaves every field at its Java default (null, 0 or false), so packages, keyFeatures and
     * marketingStatus must be set before the helpers that read them are called.
     */
    public STProduct() {

    }

    /**
     * The lists are assigned as given, without copying, so later changes the caller makes to them
     * show through getCpn and getKeyFeatures.
     */
    public STProduct(String partNumber, String generalDescription, String marketingStatus, float unitPriceMin, float unitPriceMax, String packages, List<STCPN> cpn, int temperatureMax, int temperatureMin, String urlDatasheet, String description, List<STKeyFeature> keyFeatures, float unitPrice, int marketingRank) {
        this.partNumber = partNumber;
        this.generalDescription = generalDescription;
        this.marketingStatus = marketingStatus;
        this.unitPriceMin = unitPriceMin;
        this.unitPriceMax = unitPriceMax;
        this.packages = packages;
        this.cpn = cpn;
        this.temperatureMax = temperatureMax;
        this.temperatureMin = temperatureMin;
        this.urlDatasheet = urlDatasheet;
        this.description = description;
        this.keyFeatures = keyFeatures;
        this.unitPrice = unitPrice;
        this.marketingRank = marketingRank;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getGeneralDescription() {
        return generalDescription;
    }

    public void setGeneralDescription(String generalDescription) {
        this.generalDescription = generalDescription;
    }

    public float getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(float unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getMarketingStatus() {
        return marketingStatus;
    }

    public void setMarketingStatus(String marketingStatus) {
        this.marketingStatus = marketingStatus;
    }

    public float getUnitPriceMin() {
        return unitPriceMin;
    }

    public void setUnitPriceMin(float unitPriceMin) {
        this.unitPriceMin = unitPriceMin;
    }

    public float getUnitPriceMax() {
        return unitPriceMax;
    }

    public void setUnitPriceMax(float unitPriceMax) {
        this.unitPriceMax = unitPriceMax;
    }

    public String getPackages() {
        return packages;
    }

    public void setPackages(String packages) {
        this.packages = packages;
    }

    public List<STCPN> getCpn() {
        return cpn;
    }

    public void setCpn(List<STCPN> cpn) {
        this.cpn = cpn;
    }

    public int getTemperatureMax() {
        return temperatureMax;
    }

    public void setTemperatureMax(int temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    public int getTemperatureMin() {
        return temperatureMin;
    }

    public void setTemperatureMin(int temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    public String getUrlDatasheet() {
        return urlDatasheet;
    }

    public void setUrlDatasheet(String urlDatasheet) {
        this.urlDatasheet = urlDatasheet;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<STKeyFeature> getKeyFeatures() {
        return keyFeatures;
    }

    public int getMarketingRank() {
        return marketingRank;
    }

    public void setMarketingRank(int marketingRank) {
        this.marketingRank = marketingRank;
    }

    // Shows the first package only, followed by an "and more" count of the remaining ones
    public String getPackagesString(Context context) {
        // Example: with packages "SO8;DIP8;TSSOP8" the list has 3 entries and nbOfPackagesToSkip
        // becomes 2. The loop bound is then 3 - 2 = 1, so "SO8" is appended, and on that last
        // index the and_more text formatted with 2 follows it.
        String packagesString = "";
        List<String> packageList = new ArrayList<>();
        // The length check keeps an empty string from becoming one blank entry, because
        // "".split(";") returns a single empty element; empty packages therefore yields "".
        if (packages.length() > 0) {
            // split keeps empty entries between two semicolons but drops trailing empty ones, so
            // "SO8;;DIP8" gives three entries and "SO8;" gives one.
            packageList = Arrays.asList(packages.split(";"));
        }
        int nbOfPackagesToSkip = 0;
        if (packageList.size() > 0) {
            if (packageList.size() > 1) {
                // With a single package nothing is skipped, and the result is just that package
                // name with no suffix.
                nbOfPackagesToSkip = packageList.size() - 1;
            }
            for (int i = 0; i < packageList.size() - nbOfPackagesToSkip; i++) {
                packagesString = packagesString + packageList.get(i);

                if (i < (packageList.size() - nbOfPackagesToSkip) - 1) {
                    packagesString += ", ";
                } else {
                    // The suffix is added only after the final appended entry, and only when
                    // packages were left out.
                    if (nbOfPackagesToSkip > 0) {
                        // The count is the single format argument for the and_more resource
                        // string, which gets a leading space; this String.format call uses the
                        // default locale.
                        packagesString += String.format(" " + context.getString(R.string.and_more), nbOfPackagesToSkip);
                    }
                }
            }

        }
        return packagesString;
    }

    /**
     * Renders each key feature as a bulleted item: the black_dot string, the name, and then, if
     * the feature has content entries other than its own name, " : " followed by each entry with a
     * leading space. Example: name "Supply" with content ["Supply", "1.8 V", "5 V"] gives the dot,
     * then " Supply :  1.8 V 5 V". keyFeatures must be non-null; getShareContent checks this
     * before calling.
     */
    public String getFormattedKeyFeatures(Context context, String separator) {
        String stringKeyFeatures = "";
        for (int i = 0; i < getKeyFeatures().size(); i++) {
            Spanned spannedFeature;
            // The fromHtml overload with a flags argument exists from API 24 (Nougat); older
            // devices use the one-argument form, which is deprecated on newer ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spannedFeature = Html.fromHtml(getKeyFeatures().get(i).getFeatureName(), Html.FROM_HTML_MODE_LEGACY);
            } else {
                spannedFeature = Html.fromHtml(getKeyFeatures().get(i).getFeatureName());
            }
            // Formatting a Spanned with %s uses its toString, so the HTML tags are parsed away and
            // only plain text reaches the result; styling spans are dropped.
            stringKeyFeatures += String.format(Locale.getDefault(), context.getString(R.string.black_dot) + " %s", spannedFeature);
            // Null content means the feature has only a name, so no colon or values follow it.
            if(getKeyFeatures().get(i).getFeatureContent() != null){
                boolean colonAdded = false;
                if (getKeyFeatures().get(i).getFeatureContent().size() > 0) {
                    for (String featureContent : getKeyFeatures().get(i).getFeatureContent()) {
                        // The comparison uses the raw strings before HTML parsing, so an entry
                        // identical to the name is left out instead of repeating the name after
                        // the colon.
                        if(!featureContent.equals(getKeyFeatures().get(i).getFeatureName())) {
                            Spanned spannedContent;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                spannedContent = Html.fromHtml(featureContent, Html.FROM_HTML_MODE_LEGACY);
                            } else {
                                spannedContent = Html.fromHtml(featureContent);
                            }
                            // colonAdded puts " : " in once, before the first kept entry, and not
                            // at all when every entry equals the name.
                            if (!colonAdded) {
                                stringKeyFeatures += " : ";
                                colonAdded = true;
                            }
                            stringKeyFeatures += " " + spannedContent;
                        }
                    }
                }
            }
            // The separator goes only between features, so a one-feature list has none and the
            // result never ends with it.
            if(i < getKeyFeatures().size() - 1){
                stringKeyFeatures += separator;
            }
        }
        return stringKeyFeatures;
    }

    public void setKeyFeatures(List<STKeyFeature> keyFeatures) {
        this.keyFeatures = keyFeatures;
    }

    /**
     * Builds a multi-line "label : value" block for the runtime subclass. The instanceof tests are
     * separate ifs, not else-if, so every matching block is appended; for an object of none of
     * these types the result is "". Each block's last line has no trailing newline.
     */
    public String getParametrics(Context context) {
        String productParametrics = "";
        // Comparator block: channel 0 shows "-", while the getIccTyp, getTimeResponse, getVccMax,
        // getVccMin and getVio values are always passed through removeDecimalZeros with no "-"
        // fallback.
        if (this instanceof STComparator) {
            productParametrics += context.getString(R.string.autograde) + " : ";
            productParametrics += ((STComparator) this).getStringAutoGrade() + "\n";
            productParametrics += context.getString(R.string.channel) + " : ";
            // The ternary mixes a String and an int, so its result is an Object that concatenation
            // turns into either "-" or the channel digits.
            productParametrics += ((((STComparator) this).getChannel()) == 0 ? "-" : ((STComparator) this).getChannel())+"\n";

            productParametrics += context.getString(R.string.icc_typ) + " : ";
            productParametrics += removeDecimalZeros(((STComparator) this).getIccTyp());
            productParametrics += " µA\n";

            productParametrics += context.getString(R.string.output) + " : ";
            productParametrics += ((STComparator) this).getOutput() + "\n";

            productParametrics += context.getString(R.string.r2rin) + " : ";
            // The boolean is concatenated directly and prints "true" or "false", whereas
            // getInfoForColumn maps booleans to the yes/no resources.
            productParametrics += ((STComparator) this).isR2rIn() + "\n";

            productParametrics += context.getString(R.string.time_response) + " : ";
            productParametrics += removeDecimalZeros(((STComparator) this).getTimeResponse()) + "\n";

            productParametrics += context.getString(R.string.vcc_max) + " : ";
            // String.format only fills %s with the already formatted text and adds the unit after
            // a space, so a value rendered as "5" becomes "5 V".
            productParametrics += String.format(Locale.getDefault(), "%s V", removeDecimalZeros(((STComparator) this).getVccMax()))+ "\n";

            productParametrics += context.getString(R.string.vcc_min) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s V", removeDecimalZeros(((STComparator) this).getVccMin()))+ "\n";

            productParametrics += context.getString(R.string.vio) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s mV",removeDecimalZeros(((STComparator) this).getVio()));

        }
        // Current-sensing block: no value here has a "-" fallback, and getGain is concatenated as
        // returned.
        if (this instanceof STCurrentSensing) {
            productParametrics += context.getString(R.string.autograde) + " : ";
            productParametrics += ((STCurrentSensing) this).getStringAutoGrade() + "\n";

            productParametrics += context.getString(R.string.gain) + " : ";
            productParametrics += ((STCurrentSensing) this).getGain() + "\n";

            productParametrics += context.getString(R.string.icc) + " : ";
            productParametrics += removeDecimalZeros(((STCurrentSensing) this).getIcc());
            productParametrics += " µA\n";

            productParametrics += context.getString(R.string.vcc_max) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s V", removeDecimalZeros(((STCurrentSensing) this).getVccMax()))+ "\n";

            productParametrics += context.getString(R.string.vcc_min) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s V", removeDecimalZeros(((STCurrentSensing) this).getVccMin()))+ "\n";

            productParametrics += context.getString(R.string.vicm_max) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s V", removeDecimalZeros(((STCurrentSensing) this).getVicmMax()))+ "\n";

            productParametrics += context.getString(R.string.vicm_min) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s V", removeDecimalZeros(((STCurrentSensing) this).getVicmMin()));
        }
        // Op-amp block: each numeric value that equals 0 prints as "-" followed by its unit,
        // because the unit sits outside the ternary; a zero getGbp, for example, gives "- MHz".
        if (this instanceof STOperationalAmplifier) {
            productParametrics += context.getString(R.string.autograde) + " : ";
            productParametrics += ((STOperationalAmplifier) this).getStringAutoGrade() + "\n";

            productParametrics += context.getString(R.string.channel) + " : ";
            productParametrics += (((STOperationalAmplifier) this).getChannel() == 0 ? "-" : ((STOperationalAmplifier) this).getChannel())+"\n";

            productParametrics += context.getString(R.string.en_typ) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s nV/Hz", ((STOperationalAmplifier) this).getEnTyp() == 0 ? "-" : removeDecimalZeros(((STOperationalAmplifier) this).getEnTyp())) + "\n";

            productParametrics += context.getString(R.string.gbp) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s MHz", ((STOperationalAmplifier) this).getGbp() == 0? "-" : removeDecimalZeros(((STOperationalAmplifier) this).getGbp())) + "\n";

            productParametrics += context.getString(R.string.iout) + " : ";
            productParametrics += String.format(Locale.getDefault(),"%s mA",((STOperationalAmplifier) this).getiOut() == 0 ? "-" : removeDecimalZeros(((STOperationalAmplifier) this).getiOut())) + "\n";

            productParametrics += context.getString(R.string.icc_max) + " : ";
            // Here the unit is concatenated after the ternary instead of placed in a format
            // string; the output is still the value followed by " µA".
            productParametrics += (((STOperationalAmplifier) this).getIccMax() == 0 ? "-" : removeDecimalZeros(((STOperationalAmplifier) this).getIccMax()))+" µA"+"\n";

            productParametrics += context.getString(R.string.icc_typ) + " : ";
            productParametrics += (((STOperationalAmplifier) this).getIccTyp() == 0 ? "-" : removeDecimalZeros(((STOperationalAmplifier) this).getIccTyp()))+" µA"+"\n";

            productParametrics += context.getString(R.string.iib_max) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s pA", ((STOperationalAmplifier) this).getIibMax() == 0 ? "-" : removeDecimalZeros(((STOperationalAmplifier) this).getIibMax()))+ "\n";

            productParametrics += context.getString(R.string.r2rin) + " : ";
            productParametrics += ((STOperationalAmplifier) this).isR2rIn() + "\n";

            productParametrics += context.getString(R.string.r2rout) + " : ";
            productParametrics += ((STOperationalAmplifier) this).isR2rOut() + "\n";

            productParametrics += context.getString(R.string.sr) + " : ";
            productParametrics += (((STOperationalAmplifier) this).getSr() == 0 ? "-" : removeDecimalZeros(((STOperationalAmplifier) this).getSr()))+" V/µs"+"\n";

            productParametrics += context.getString(R.string.vcc_max) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s V",((STOperationalAmplifier) this).getVccMax() == 0 ? "-" : removeDecimalZeros(((STOperationalAmplifier) this).getVccMax())) + "\n";

            productParametrics += context.getString(R.string.vcc_min) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s V",((STOperationalAmplifier) this).getVccMin() == 0 ? "-" : removeDecimalZeros(((STOperationalAmplifier) this).getVccMin())) + "\n";

            productParametrics += context.getString(R.string.vio_max) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s mV",((STOperationalAmplifier) this).getVioMax() == 0 ? "-" : removeDecimalZeros(((STOperationalAmplifier) this).getVioMax()));


        }
        // Power-amplifier block: getChannel, getEn, getIccMax, getIccTyp and getiOut fall back to
        // "-" when zero. getIib, getGbp, getPsrr, getSr, getVccMax, getVccMin and getVio are
        // always printed as values.
        if (this instanceof STPowerAmplifier) {

            productParametrics += context.getString(R.string.autograde) + " : ";
            productParametrics += ((STPowerAmplifier) this).getStringAutoGrade() + "\n";

            productParametrics += context.getString(R.string.channel) + " : ";
            productParametrics += (((STPowerAmplifier) this).getChannel() == 0 ? "-" : ((STPowerAmplifier) this).getChannel())+"\n";

            productParametrics += context.getString(R.string.en) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s nV/Hz", ((STPowerAmplifier) this).getEn() == 0 ? "-" : removeDecimalZeros(((STPowerAmplifier) this).getEn())) + "\n";

            productParametrics += context.getString(R.string.iib) + " : ";
            productParametrics += (removeDecimalZeros(((STPowerAmplifier) this).getIib()));
            productParametrics += " µA\n";

            productParametrics += context.getString(R.string.gbp) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s MHz", removeDecimalZeros(((STPowerAmplifier) this).getGbp())) + "\n";

            productParametrics += context.getString(R.string.icc_max) + " : ";
            // The current values in this block carry mA, where the op-amp and comparator blocks
            // use µA for their getIcc values.
            productParametrics += (((STPowerAmplifier) this).getIccMax() == 0 ? "-" : removeDecimalZeros(((STPowerAmplifier) this).getIccMax()))+" mA"+"\n";

            productParametrics += context.getString(R.string.icc_typ) + " : ";
            productParametrics += (((STPowerAmplifier) this).getIccTyp() == 0 ? "-" : removeDecimalZeros(((STPowerAmplifier) this).getIccTyp()))+" mA"+"\n";

            productParametrics += context.getString(R.string.iout) + " : ";
            // The same zero test, written with != and the branches swapped; a zero value prints "-
            // A".
            productParametrics += String.format(Locale.getDefault(), "%s A", ((STPowerAmplifier) this).getiOut() != 0 ? removeDecimalZeros(((STPowerAmplifier) this).getiOut()) : "-") + "\n";

            productParametrics += context.getString(R.string.psrr) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s dB", removeDecimalZeros(((STPowerAmplifier) this).getPsrr())) + "\n";

            productParametrics += context.getString(R.string.r2rin) + " : ";
            productParametrics += ((STPowerAmplifier) this).isR2rIn() + "\n";

            productParametrics += context.getString(R.string.r2rout) + " : ";
            productParametrics += ((STPowerAmplifier) this).isR2rOut() + "\n";

            productParametrics += context.getString(R.string.sr) + " : ";
            // getSr is concatenated as returned, without removeDecimalZeros.
            productParametrics += ((STPowerAmplifier) this).getSr() + " V/µs"+"\n";

            productParametrics += context.getString(R.string.vcc_max) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s V", removeDecimalZeros(((STPowerAmplifier) this).getVccMax())) + "\n";

            productParametrics += context.getString(R.string.vcc_min) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s V", removeDecimalZeros(((STPowerAmplifier) this).getVccMin())) + "\n";

            productParametrics += context.getString(R.string.vio) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s mV", removeDecimalZeros(((STPowerAmplifier) this).getVio()));

        }
        // Video-amplifier block: it has no autograde or channel line, and the gain limits go
        // straight to %s without removeDecimalZeros.
        if (this instanceof STVideoAmplifier) {
            productParametrics += context.getString(R.string.BW) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s MHz", removeDecimalZeros(((STVideoAmplifier) this).getBw())) + "\n";

            productParametrics += context.getString(R.string.gain_max) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s db", ((STVideoAmplifier) this).getGainMax())+ "\n";

            productParametrics += context.getString(R.string.gain_min) + " : ";
            productParametrics += String.format(Locale.getDefault(), "%s db", ((STVideoAmplifier) this).getGainMin())+ "\n";

            productParametrics += context.getString(R.string.inputs) + " : ";
            productParametrics += ((STVideoAmplifier) this).getInput() + "\n";

            productParametrics += context.getString(R.string.nb_of_outputs) + " : ";
            productParametrics += ((STVideoAmplifier) this).getNumberOutputs();

        }

        return productParametrics;
    }

    /**
     * Only current-sensing products have a comma-separated features string. It is split, each
     * piece trimmed and prefixed with "- ", one per line, so "Low offset, AEC-Q100" gives "- Low
     * offset\n- AEC-Q100". Every other product returns null, which callers must check for.
     */
    public String getFeatures(){
        String productFeatures = null;
        if (this instanceof STCurrentSensing) {
            // An empty features string splits to one empty element and yields "- "; the last item
            // gets no trailing newline.
            String[] splitFeatures = ((STCurrentSensing) this).getFeatures().split(",");
            productFeatures = "";
            for(int i = 0; i < splitFeatures.length; i++){
                productFeatures +=  "- " + splitFeatures[i].trim();
                if(i < splitFeatures.length - 1) {
                    productFeatures += "\n";
                }
            }
        }
        return productFeatures;
    }

    /**
     * Maps the runtime subclass to a fixed key, and the first matching instanceof wins. These
     * exact strings are the case labels in getInfoForColumn, so changing one here alone makes
     * every column other than -1 and 0 return "". Unknown types get "".
     */
    public String getCategory() {
        String category = "";
        if (this instanceof STComparator) {
            category = "Comparator";
        } else if (this instanceof STCurrentSensing) {
            category = "CurrentSensing";
        } else if (this instanceof STOperationalAmplifier) {
            category = "OpAmp";
        } else if (this instanceof STPowerAmplifier) {
            category = "PowerAmplifier";
        } else if (this instanceof STVideoAmplifier) {
            category = "VideoAmplifier";
        }
        return category;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    /**
     * Picks the status icon. "Active" and any status not listed get ic_check, while "Evaluation"
     * and "NRND" leave the result null, so callers must handle a null drawable. Switching on a
     * String needs a non-null marketingStatus.
     */
    public Drawable getImageDrawable(Context context) {
        Drawable image = null;
        // Case labels must be compile-time constants, which the static final STATUS_ strings are.
        switch (marketingStatus) {
            case STATUS_ACTIVE:
                image = ContextCompat.getDrawable(context, R.drawable.ic_check);
                break;
            case STATUS_EVALUATION:
                break;
            case STATUS_NRND:

                break;
            default:
                image = ContextCompat.getDrawable(context, R.drawable.ic_check);
                break;
        }
        return image;
    }

    /**
     * Returns the text for one cell of a comparison table: -1 is the part number, 0 the marketing
     * status, and from 1 on the layout depends on getCategory. An index outside a category's
     * layout, or an unknown category, returns "". Example: for an op-amp, column 3 gives "125"
     * when temperatureMax is 125 and "-" when it is TEMPERATURE_UNAVAILABLE.
     */
    public String getInfoForColumn(Context context, int columnIndex) {

        String infoToReturn = "";
        if (columnIndex == -1) {
            infoToReturn = getPartNumber();
        } else {
            if (columnIndex == 0) {
                infoToReturn = getMarketingStatus();
            } else {
                // Each category has its own column order, so the same index means different
                // values: unit price sits at 18 for op-amps, 13 for comparators, 19 for power
                // amplifiers, 11 for current sensing and 9 for video amplifiers.
                switch (getCategory()) {
                    case "OpAmp":
                        if (columnIndex == 1) {
                            // Op-amp columns: each zero numeric value shows "-", while
                            // temperatureMin is always printed as its number.
                            if (((STOperationalAmplifier) this).getChannel() != 0) {
                                infoToReturn = String.valueOf(((STOperationalAmplifier) this).getChannel());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 2) {
                            infoToReturn = String.valueOf(getTemperatureMin());
                        } else if (columnIndex == 3) {
                            if (getTemperatureMax() != TEMPERATURE_UNAVAILABLE) {
                                infoToReturn = String.valueOf(getTemperatureMax());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 4) {
                            if (((STOperationalAmplifier) this).getIccTyp() != 0.0f) {
                                infoToReturn = removeDecimalZeros(((STOperationalAmplifier) this).getIccTyp());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 5) {
                            if (((STOperationalAmplifier) this).getIccMax() != 0.0f) {
                                infoToReturn = removeDecimalZeros(((STOperationalAmplifier) this).getIccMax());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 6) {
                            if (((STOperationalAmplifier) this).getVccMin() != 0.0f) {
                                infoToReturn = removeDecimalZeros(((STOperationalAmplifier) this).getVccMin());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 7) {
                            if (((STOperationalAmplifier) this).getVccMax() != 0.0f) {
                                infoToReturn = removeDecimalZeros(((STOperationalAmplifier) this).getVccMax());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 8) {
                            if (((STOperationalAmplifier) this).getVioMax() != 0.0f) {
                                infoToReturn = removeDecimalZeros(((STOperationalAmplifier) this).getVioMax());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 9) {
                            if (((STOperationalAmplifier) this).getIibMax() != 0.0f) {
                                infoToReturn = removeDecimalZeros(((STOperationalAmplifier) this).getIibMax());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 10) {
                            if (((STOperationalAmplifier) this).getGbp() != 0.0f) {
                                infoToReturn = removeDecimalZeros(((STOperationalAmplifier) this).getGbp());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 11) {
                            if (((STOperationalAmplifier) this).getSr() != 0.0f) {
                                infoToReturn = removeDecimalZeros(((STOperationalAmplifier) this).getSr());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 12) {
                            if (((STOperationalAmplifier) this).getiOut() != 0.0f) {
                                infoToReturn = removeDecimalZeros(((STOperationalAmplifier) this).getiOut());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 13) {
                            // Booleans become the localized yes or no resource strings.
                            infoToReturn = ((STOperationalAmplifier) this).isR2rIn() ? context.getString(R.string.yes) : context.getString(R.string.no);
                        } else if (columnIndex == 14) {
                            infoToReturn = ((STOperationalAmplifier) this).isR2rOut() ? context.getString(R.string.yes) : context.getString(R.string.no);
                        } else if (columnIndex == 15) {
                            if (((STOperationalAmplifier) this).getEnTyp() != 0.0f) {
                                infoToReturn = removeDecimalZeros(((STOperationalAmplifier) this).getEnTyp());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 16) {
                            infoToReturn = ((STOperationalAmplifier) this).getStringAutoGrade();
                        } else if (columnIndex == 17) {
                            infoToReturn = getPackagesString(context);
                        } else if (columnIndex == 18) {
                            // A price of 0 shows "-", and every category's price column applies
                            // this same test.
                            if (getUnitPrice() != 0.0f) {
                                infoToReturn = removeDecimalZeros(getUnitPrice());
                            } else {
                                infoToReturn = "-";
                            }
                        }
                        break;
                    // Comparator columns: among numeric values, only channel, maximum temperature
                    // and price fall back to "-"; the rest are printed through removeDecimalZeros
                    // as they are.
                    case "Comparator":
                        if (columnIndex == 1) {
                            if (((STComparator) this).getChannel() != 0) {
                                infoToReturn = String.valueOf(((STComparator) this).getChannel());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 2) {
                            infoToReturn = String.valueOf(getTemperatureMin());
                        } else if (columnIndex == 3) {
                            if (getTemperatureMax() != TEMPERATURE_UNAVAILABLE) {
                                infoToReturn = String.valueOf(getTemperatureMax());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 4) {
                            infoToReturn = removeDecimalZeros(((STComparator) this).getIccTyp());
                        } else if (columnIndex == 5) {
                            infoToReturn = removeDecimalZeros(((STComparator) this).getVccMin());
                        } else if (columnIndex == 6) {
                            infoToReturn = removeDecimalZeros(((STComparator) this).getVccMax());
                        } else if (columnIndex == 7) {
                            infoToReturn = removeDecimalZeros(((STComparator) this).getTimeResponse());
                        } else if (columnIndex == 8) {
                            infoToReturn = removeDecimalZeros(((STComparator) this).getVio());
                        } else if (columnIndex == 9) {
                            infoToReturn = ((STComparator) this).isR2rIn() ? context.getString(R.string.yes) : context.getString(R.string.no);
                        } else if (columnIndex == 10) {
                            infoToReturn = ((STComparator) this).getOutput();
                        } else if (columnIndex == 11) {
                            infoToReturn = ((STComparator) this).getStringAutoGrade();
                        } else if (columnIndex == 12) {
                            infoToReturn = getPackagesString(context);
                        } else if (columnIndex == 13) {
                            if (getUnitPrice() != 0.0f) {
                                infoToReturn = removeDecimalZeros(getUnitPrice());
                            } else {
                                infoToReturn = "-";
                            }
                        }
                        break;
                    // Power-amplifier columns place the temperature range at 10 and 11, after the
                    // electrical values; getVccMin, getVccMax, getVio, getGbp, getSr, getPsrr and
                    // getIib have no "-" fallback.
                    case "PowerAmplifier":
                        if (columnIndex == 1) {
                            if (((STPowerAmplifier) this).getChannel() != 0) {
                                infoToReturn = String.valueOf(((STPowerAmplifier) this).getChannel());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 2) {
                            infoToReturn = removeDecimalZeros(((STPowerAmplifier) this).getVccMin());
                        } else if (columnIndex == 3) {
                            infoToReturn = removeDecimalZeros(((STPowerAmplifier) this).getVccMax());
                        } else if (columnIndex == 4) {
                            infoToReturn = removeDecimalZeros(((STPowerAmplifier) this).getVio());
                        } else if (columnIndex == 5) {
                            infoToReturn = removeDecimalZeros(((STPowerAmplifier) this).getGbp());
                        } else if (columnIndex == 6) {
                            infoToReturn = removeDecimalZeros(((STPowerAmplifier) this).getSr());
                        } else if (columnIndex == 7) {
                            if (((STPowerAmplifier) this).getEn() != 0.0f) {
                                infoToReturn = removeDecimalZeros(((STPowerAmplifier) this).getEn());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 8) {
                            if (((STPowerAmplifier) this).getiOut() != 0.0f) {
                                infoToReturn = removeDecimalZeros(((STPowerAmplifier) this).getiOut());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 9) {
                            infoToReturn = removeDecimalZeros(((STPowerAmplifier) this).getPsrr());
                        } else if (columnIndex == 10) {
                            infoToReturn = String.valueOf(getTemperatureMin());
                        } else if (columnIndex == 11) {
                            if (getTemperatureMax() != TEMPERATURE_UNAVAILABLE) {
                                infoToReturn = String.valueOf(getTemperatureMax());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 12) {
                            if (((STPowerAmplifier) this).getIccTyp() != 0.0f) {
                                infoToReturn = removeDecimalZeros(((STPowerAmplifier) this).getIccTyp());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 13) {
                            if (((STPowerAmplifier) this).getIccMax() != 0.0f) {
                                infoToReturn = removeDecimalZeros(((STPowerAmplifier) this).getIccMax());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 14) {
                            infoToReturn = removeDecimalZeros(((STPowerAmplifier) this).getIib());
                        } else if (columnIndex == 15) {
                            infoToReturn = ((STPowerAmplifier) this).isR2rIn() ? context.getString(R.string.yes) : context.getString(R.string.no);
                        } else if (columnIndex == 16) {
                            infoToReturn = ((STPowerAmplifier) this).isR2rOut() ? context.getString(R.string.yes) : context.getString(R.string.no);
                        } else if (columnIndex == 17) {
                            infoToReturn = ((STPowerAmplifier) this).getStringAutoGrade();
                        } else if (columnIndex == 18) {
                            infoToReturn = getPackagesString(context);
                        } else if (columnIndex == 19) {
                            if (getUnitPrice() != 0.0f) {
                                infoToReturn = removeDecimalZeros(getUnitPrice());
                            } else {
                                infoToReturn = "-";
                            }
                        }
                        break;
                    // Current-sensing columns have no channel column and start with the
                    // temperature range at 1 and 2; apart from maximum temperature and price, no
                    // value falls back to "-".
                    case "CurrentSensing":
                        if (columnIndex == 1) {
                            infoToReturn = String.valueOf(getTemperatureMin());
                        } else if (columnIndex == 2) {
                            if (getTemperatureMax() != TEMPERATURE_UNAVAILABLE) {
                                infoToReturn = String.valueOf(getTemperatureMax());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 3) {
                            infoToReturn = removeDecimalZeros(((STCurrentSensing) this).getIcc());
                        } else if (columnIndex == 4) {
                            infoToReturn = removeDecimalZeros(((STCurrentSensing) this).getVicmMin());
                        } else if (columnIndex == 5) {
                            infoToReturn = removeDecimalZeros(((STCurrentSensing) this).getVicmMax());
                        } else if (columnIndex == 6) {
                            infoToReturn = removeDecimalZeros(((STCurrentSensing) this).getVccMin());
                        } else if (columnIndex == 7) {
                            infoToReturn = removeDecimalZeros(((STCurrentSensing) this).getVccMax());
                        } else if (columnIndex == 8) {
                            infoToReturn = removeDecimalZeros(((STCurrentSensing) this).getGain());
                        } else if (columnIndex == 9) {
                            infoToReturn = ((STCurrentSensing) this).getStringAutoGrade();
                        } else if (columnIndex == 10) {
                            infoToReturn = getPackagesString(context);
                        } else if (columnIndex == 11) {
                            if (getUnitPrice() != 0.0f) {
                                infoToReturn = removeDecimalZeros(getUnitPrice());
                            } else {
                                infoToReturn = "-";
                            }
                        }
                        break;
                    // Video-amplifier columns start with the input and output counts converted by
                    // String.valueOf; unlike getParametrics, the gain limits here go through
                    // removeDecimalZeros.
                    case "VideoAmplifier":
                        if (columnIndex == 1) {
                            infoToReturn = String.valueOf(((STVideoAmplifier) this).getInput());
                        } else if (columnIndex == 2) {
                            infoToReturn = String.valueOf(((STVideoAmplifier) this).getNumberOutputs());
                        } else if (columnIndex == 3) {
                            infoToReturn = removeDecimalZeros(((STVideoAmplifier) this).getBw());
                        } else if (columnIndex == 4) {
                            infoToReturn = removeDecimalZeros(((STVideoAmplifier) this).getGainMin());
                        } else if (columnIndex == 5) {
                            infoToReturn = removeDecimalZeros(((STVideoAmplifier) this).getGainMax());
                        } else if (columnIndex == 6) {
                            infoToReturn = String.valueOf(getTemperatureMin());
                        } else if (columnIndex == 7) {
                            if (getTemperatureMax() != TEMPERATURE_UNAVAILABLE) {
                                infoToReturn = String.valueOf(getTemperatureMax());
                            } else {
                                infoToReturn = "-";
                            }
                        } else if (columnIndex == 8) {
                            infoToReturn = getPackagesString(context);
                        } else if (columnIndex == 9) {
                            if (getUnitPrice() != 0.0f) {
                                infoToReturn = removeDecimalZeros(getUnitPrice());
                            } else {
                                infoToReturn = "-";
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return infoToReturn;
    }

    /**
     * Builds an HTML body for sharing, with sections separated by two <br/> tags. It holds an
     * intro line, the upper-cased status with the bold general description, and optional
     * datasheet, key-features and description sections. It closes with a line linking to link
     * under the text ST.com and an italic ending line. Field values and link are inserted as
     * given, without escaping.
     */
    public String getShareContent(Context context, String link) {

        String sharedMessage = "";
        sharedMessage = context.getString(R.string.share_mail_first_line) + "<br/>";
        sharedMessage += "<br/>";
        // toUpperCase without a locale argument uses the default locale, and getMarketingStatus
        // must be non-null here.
        sharedMessage += getMarketingStatus().toUpperCase() + " <b>" + generalDescription + "</b>";
        sharedMessage += "<br/>" + "<br/>";
        // A null datasheet URL drops both the link and its spacing, so no empty section appears.
        if (urlDatasheet != null) {
            sharedMessage += context.getString(R.string.download_datasheet) + " : <a href=\"" + urlDatasheet + "\">" + urlDatasheet + "</a>";
            sharedMessage += "<br/>" + "<br/>";
        }
        // Both checks matter: getFormattedKeyFeatures reads the list without a null test, and an
        // empty list would leave a bare heading.
        if (keyFeatures != null) {
            if (keyFeatures.size() > 0) {
                // Passing "<br/>" as the separator puts each feature on its own HTML line; the
                // feature text itself is already plain after HTML parsing.
                sharedMessage += "<b>" + context.getString(R.string.key_features) + "</b><br/>" + getFormattedKeyFeatures(context, "<br/>");
                sharedMessage += "<br/>" + "<br/>";
            }
        }
        // A null description leaves out the heading and its spacing.
        if (description != null) {
            sharedMessage += "<b>" + context.getString(R.string.description) + "</b><br/>" + description;
            sharedMessage += "<br/>" + "<br/>";
        }
        sharedMessage += context.getString(R.string.share_mail_last_line) + " <a href=\"" + link + "\">ST.com</a>";
        sharedMessage += "<br/>" + "<br/>";
        sharedMessage += "<i>" + context.getString(R.string.share_mail_ending_line) + "</i>";
        return sharedMessage;
    }

    /**
     * Orders by part number with String.compareTo, which is case-sensitive and compares UTF-16
     * code units, so "TSV" sorts before "tsv". Both part numbers must be non-null.
     */
    @Override
    public int compareTo(STProduct product) {
        return getPartNumber().compareTo(product.getPartNumber());
    }

    /**
     * Uses the same split as getPackagesString but returns every package. A non-empty result comes
     * from Arrays.asList, a fixed-size list backed by the split array, so add or remove on it
     * throws UnsupportedOperationException. The empty case returns a growable ArrayList.
     */
    public List<String> getPackageList() {
        List<String> packageList = new ArrayList<>();
        if (packages.length() > 0) {
            packageList = Arrays.asList(packages.split(";"));
        }
        return packageList;
    }
}
