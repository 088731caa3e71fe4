/*
 * Holds a product catalogue and the user's filter choices for a parametric selector, as one shared
 * manager reached through getInstance. A caller sets productList and calls
 * initiateParametersDependingOnProductList, which gathers the distinct values each parameter
 * takes, sorts them and fills every bound still at zero from those lists. filter then walks
 * productList, applies the checks common to all products and then those of the product's category,
 * and stores the survivors as filteredList. resetParameters zeroes the bounds so the next rebuild
 * widens them again, and saveCurrentInstanceBeforeModification with restorePreviousInstance gives
 * a one-step undo by swapping the shared manager for a snapshot.
 */
package com.welrimex.ST_opamps.manager;

import com.welrimex.ST_opamps.R;
import com.welrimex.ST_opamps.model.STComparator;
import com.welrimex.ST_opamps.model.STCurrentSensing;
import com.welrimex.ST_opamps.model.STOperationalAmplifier;
import com.welrimex.ST_opamps.model.STPowerAmplifier;
import com.welrimex.ST_opamps.model.STProduct;
import com.welrimex.ST_opamps.model.STVideoAmplifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ParametricsManager {

    /**
     * The shared manager. getInstance creates it lazily and restorePreviousInstance replaces it
     * with the snapshot, so a caller that kept a reference from before a restore still works on
     * the old manager and must call getInstance again.
     */
    private static ParametricsManager parametricsManager;
    /**
     * Snapshot made by saveCurrentInstanceBeforeModification; each save overwrites it and a
     * restore clears it, so at most one earlier state is ever held.
     */
    private ParametricsManager previousInstance;

    /**
     * Values for the exclude argument of initiateParametersDependingOnProductList.
     */
    public static final int EXCLUDE_MARKETING_STATUS = 1;
    public static final int EXCLUDE_UNIT_PRICE = 2;
    public static final int EXCLUDE_PACKAGES = 3;
    public static final int EXCLUDE_TEMPERATURE = 4;
    public static final int EXCLUDE_CHANNEL = 5;
    public static final int EXCLUDE_EN_TYP = 6;
    public static final int EXCLUDE_GBP = 7;
    public static final int EXCLUDE_IOUT = 8;
    public static final int EXCLUDE_ICC_MAX = 9;
    public static final int EXCLUDE_ICC_TYP = 10;
    public static final int EXCLUDE_IIB_MAX = 11;
    public static final int EXCLUDE_SR  = 12;
    public static final int EXCLUDE_VCC = 13;
    public static final int EXCLUDE_VIO = 14;

    //List containing all the products
    private List<STProduct> productList;

    //List with the filtered products
    private List<STProduct> filteredList;

    //Selected filter parameters
    private String partNumberSearch;
    /**
     * Chosen marketing statuses; filter applies this only when the list has entries, so both null
     * and empty mean every status passes.
     */
    private List<String> marketingStatusChecked;
    /**
     * Zero means unset: initDefaultValues replaces a zero bound with the cheapest price in
     * unitpriceList. Products whose own price is 0 skip the price check in filter.
     */
    private float unitPriceMin;
    private float unitPriceMax;
    /**
     * Chosen packages; null or empty means no package restriction, otherwise a product needs at
     * least one of its packages in here.
     */
    private List<String> packagesChecked;
    /**
     * When true, filter drops op amps, comparators, current-sensing parts and power amplifiers
     * whose auto grade flag is false; video amplifiers are not checked.
     */
    private boolean autograde;
    /**
     * filter keeps a product only if its own range covers [tempMin, tempMax], i.e. product min <=
     * tempMin and product max >= tempMax. Example: tempMin -40 and tempMax 125 reject a part rated
     * -40 to 85, because 85 < 125.
     */
    private int tempMin;
    /**
     * Seeded from temperatureMaxList.get(0), the lowest collected maximum, because that list sorts
     * ascending.
     */
    private int tempMax;
    /**
     * Channel counts as text, matched against String.valueOf of the product's channel; null or
     * empty means no channel restriction.
     */
    private List<String> channelsChecked;
    /**
     * This pair and the other Min/Max and Low/High float pairs are plain inclusive ranges the
     * product value must fall in; zero means unset and is filled by initDefaultValues.
     */
    private float enTypMin;
    private float enTypMax;
    private float gbpMin;
    private float gbpMax;
    private float iOutMin;
    private float iOutMax;
    private float iccMaxLow;
    private float iccMaxHigh;
    private float iccTypMin;
    private float iccTypMax;
    private float iibMaxLow;
    private float iibMaxHigh;
    //0 = no, 1 = yes, 2 = all
    private int r2rin = 2;
    /**
     * Same three values as r2rin, but filter applies it to op amps and power amplifiers only,
     * never to comparators.
     */
    private int r2rout = 2;
    private float srMin;
    private float srMax;
    /**
     * Supply bounds are containment checks, not a value range: a product passes only when its own
     * vccMin <= vccMin and its own vccMax >= vccMax. Defaults come from vccMinList.get(0), the
     * highest minimum, and vccMaxList.get(0), the lowest maximum. Example: mins {1.8, 2.7} and
     * maxes {5.5, 16} give 2.7 and 5.5, which both collected parts satisfy.
     */
    private float vccMin;
    private float vccMax;
    private float vioMaxLow;
    private float vioMaxHigh;
    /**
     * Chosen comparator outputs; null or empty means any output passes.
     */
    private List<String> outputChecked;
    private float timeResponseMin;
    private float timeResponseMax;
    private float gainMin;
    private float gainMax;
    /**
     * Containment bounds for current-sensing parts, used like vccMin and vccMax: product vicmMin
     * <= vicmMin and product vicmMax >= vicmMax.
     */
    private float vicmMin ;
    private float vicmMax ;
    private float psrrMin;
    private float psrrMax;
    private float bwMin;
    private float bwMax;
    /**
     * Chosen video amplifier inputs; null or empty means any input passes.
     */
    private List<String> inputChecked;
    /**
     * Integer bounds for the video amplifier output count, seeded by parsing the first and last
     * entries of nbOutputList.
     */
    private int nbOutputMin;
    private int nbOutputMax;

    //List of values in product list for parameters
    private List<String> marketingStatusList;
    /**
     * Distinct non-zero prices, sorted ascending, so the first and last entries are the cheapest
     * and dearest.
     */
    private List<Float> unitpriceList;
    private List<String> packagesList;
    /**
     * Distinct minimum temperatures, sorted high to low so get(0) is the highest minimum.
     */
    private List<Integer> temperatureMinList;
    private List<Integer> temperatureMaxList;
    /**
     * Union of minimum and maximum temperatures, sorted ascending, with the unavailable marker
     * left out.
     */
    private List<Integer> temperatureList;
    /**
     * Channel counts as strings; sortAllLists orders them as text, so "10" sorts before "2".
     */
    private List<String> channelList;
    private List<Float> enTypList;
    private List<Float> gbpList;
    private List<Float> ioutList;
    private List<Float> iccMaxList;
    private List<Float> iccTypList;
    private List<Float> iibMaxList;
    private List<Float> srList;
    /**
     * Union of every collected minimum and maximum supply, sorted ascending, so it spans all
     * supply values seen.
     */
    private List<Float> vccList;
    /**
     * Sorted high to low, so get(0) is the highest minimum supply.
     */
    private List<Float> vccMinList;
    private List<Float> vccMaxList;
    private List<Float> vioMaxList;
    private List<String> outputList;
    private List<Float> timeResponseList;
    private List<Float> gainList;
    private List<Float> vicmList;
    private List<Float> vicmMinList;
    /**
     * Sorted ascending; initDefaultValues takes get(0), the lowest maximum common mode voltage.
     */
    private List<Float> vicmMaxList;
    private List<Float> psrrList;
    private List<Float> bwList;
    /**
     * Output counts kept as text but sorted numerically by sortAllLists.
     */
    private List<String> nbOutputList;
    private List<String> inputList;


          /* Function to initialize the access object */
    static public ParametricsManager getInstance() {
        // Creates the manager on the first call and returns the same object afterwards, until
        // restorePreviousInstance puts another object, or null, in its place.
        if (parametricsManager == null) {
            parametricsManager = new ParametricsManager();
        }
        return parametricsManager;
    }

    /**
     * Rebuilds the per-parameter value lists from fullList, sorts them, then fills any unset
     * bounds. Only the marketing status and unit price lists and lists 4 to 14 are skipped for a
     * matching exclude, and a skipped list keeps its contents from the previous call. On the very first call every such
     * list must be created, because sortAllLists sorts all of them and a null list throws
     * NullPointerException.
     */
    public void initiateParametersDependingOnProductList(List<STProduct> fullList, int exclude) {

        //Initiates a list for each of the parameters and fill it with all the different values encountered in the list
        //The list(s) matching the exclude value are neither recreated nor filled.
        if (exclude != EXCLUDE_MARKETING_STATUS) marketingStatusList = new ArrayList<>();
        // Fields are reassigned rather than cleared, so lists handed out earlier through getters
        // keep their old contents.
        if (exclude != EXCLUDE_UNIT_PRICE) unitpriceList = new ArrayList<>();
        if (exclude != EXCLUDE_TEMPERATURE){
            temperatureList = new ArrayList<>();
            temperatureMinList = new ArrayList<>();
            temperatureMaxList = new ArrayList<>();
        }
        // packagesList is recreated and refilled on every call, whatever the exclude value.
        packagesList = new ArrayList<>();
        if (exclude != EXCLUDE_CHANNEL) channelList = new ArrayList<>();
        if (exclude != EXCLUDE_EN_TYP) enTypList = new ArrayList<>();
        if (exclude != EXCLUDE_GBP) gbpList = new ArrayList<>();
        if (exclude != EXCLUDE_IOUT) ioutList = new ArrayList<>();
        if (exclude != EXCLUDE_ICC_MAX) iccMaxList = new ArrayList<>();
        if (exclude != EXCLUDE_ICC_TYP) iccTypList = new ArrayList<>();
        if (exclude != EXCLUDE_IIB_MAX) iibMaxList = new ArrayList<>();
        if (exclude != EXCLUDE_SR) srList = new ArrayList<>();
        if (exclude != EXCLUDE_VCC){
            vccList = new ArrayList<>();
            vccMinList = new ArrayList<>();
            vccMaxList = new ArrayList<>();
        }
        if (exclude != EXCLUDE_VIO) vioMaxList = new ArrayList<>();
        // The lists from here down have no exclude constant, so they always reflect fullList after
        // a rebuild.
        outputList = new ArrayList<>();
        timeResponseList = new ArrayList<>();
        gainList = new ArrayList<>();
        vicmList = new ArrayList<>();
        vicmMinList = new ArrayList<>();
        vicmMaxList = new ArrayList<>();
        psrrList = new ArrayList<>();
        inputList = new ArrayList<>();
        bwList= new ArrayList<>();
        nbOutputList = new ArrayList<>();

        // One pass over fullList. Each add is guarded by contains, a linear scan, so the work
        // grows with products times distinct values. Float entries compare with Float.equals, so a
        // repeated 0.5f appears once, while 0.0f and -0.0f count as two values.
        for (STProduct currentProduct : fullList) {
            //if-else loop to populate the list with all the values, avoiding doubles and rejecting zero or placeholder values when required
            if (exclude != EXCLUDE_MARKETING_STATUS) {
                if (!marketingStatusList.contains(currentProduct.getMarketingStatus())) {
                    marketingStatusList.add(currentProduct.getMarketingStatus());
                }
            }
            if (exclude != EXCLUDE_UNIT_PRICE) {
                // Zero prices are skipped so they cannot become unitPriceMin; filter likewise lets
                // price-0 products through the price check.
                if (!unitpriceList.contains(currentProduct.getUnitPrice()) && currentProduct.getUnitPrice() != 0) {
                    unitpriceList.add(currentProduct.getUnitPrice());
                }
            }
            // Every package of every product is collected, so one product with three packages can
            // add three entries.
            for (String mPackage : currentProduct.getPackageList()) {
                if (!packagesList.contains(mPackage)) packagesList.add(mPackage);
            }
            if (exclude != EXCLUDE_TEMPERATURE) {
                // Every minimum temperature is kept, but a maximum equal to
                // STProduct.TEMPERATURE_UNAVAILABLE stays out of both lists so it can never become
                // a bound.
                if (!temperatureMinList.contains(currentProduct.getTemperatureMin()))
                    temperatureMinList.add(currentProduct.getTemperatureMin());
                if (!temperatureMaxList.contains(currentProduct.getTemperatureMax()) && currentProduct.getTemperatureMax() != STProduct.TEMPERATURE_UNAVAILABLE) {
                    temperatureMaxList.add(currentProduct.getTemperatureMax());
                }
                if (!temperatureList.contains(currentProduct.getTemperatureMin()))
                    temperatureList.add(currentProduct.getTemperatureMin());
                if (!temperatureList.contains(currentProduct.getTemperatureMax()) && currentProduct.getTemperatureMax() != STProduct.TEMPERATURE_UNAVAILABLE) {
                    temperatureList.add(currentProduct.getTemperatureMax());
                }
            }

            //The following part is different for each product, the product type being identified by its category

            int category;
            // Maps the category string to a number. An unmatched string gives -1, which no case
            // below handles, so such a product adds only the common values gathered above; a null
            // category makes the String switch throw NullPointerException.
            switch (currentProduct.getCategory()) {
                case "OpAmp":
                    category = 0;
                    break;

                case "Comparator":
                    category = 1;
                    break;

                case "CurrentSensing":
                    category = 2;
                    break;

                case "PowerAmplifier":
                    category = 3;
                    break;

                case "VideoAmplifier":
                    category = 4;
                    break;

                default:
                    category = -1;
                    break;

            }
            // Each case casts to one concrete model class, so a product whose category string does
            // not match its class throws ClassCastException here.
            switch (category) {

                case 0:
                    //Get everything from OpAmp
                    if (exclude != EXCLUDE_CHANNEL) {
                        // Stored as text with String.valueOf, the same form filter uses when it
                        // compares against channelsChecked.
                        if (!channelList.contains(String.valueOf(((STOperationalAmplifier) currentProduct).getChannel()))) {
                            channelList.add(String.valueOf(((STOperationalAmplifier) currentProduct).getChannel()));
                        }
                    }
                    if (exclude != EXCLUDE_EN_TYP) {
                        if (!enTypList.contains(((STOperationalAmplifier) currentProduct).getEnTyp())) {
                            enTypList.add(((STOperationalAmplifier) currentProduct).getEnTyp());
                        }
                    }
                    if (exclude != EXCLUDE_GBP) {
                        if (!gbpList.contains(((STOperationalAmplifier) currentProduct).getGbp())) {
                            gbpList.add(((STOperationalAmplifier) currentProduct).getGbp());
                        }
                    }
                    if (exclude != EXCLUDE_IOUT) {
                        if (!ioutList.contains(((STOperationalAmplifier) currentProduct).getiOut())) {
                            ioutList.add(((STOperationalAmplifier) currentProduct).getiOut());
                        }
                    }
                    if (exclude != EXCLUDE_ICC_MAX) {
                        if (!iccMaxList.contains(((STOperationalAmplifier) currentProduct).getIccMax())) {
                            iccMaxList.add(((STOperationalAmplifier) currentProduct).getIccMax());
                        }
                    }
                    if (exclude != EXCLUDE_ICC_TYP) {
                        if (!iccTypList.contains(((STOperationalAmplifier) currentProduct).getIccTyp())) {
                            iccTypList.add(((STOperationalAmplifier) currentProduct).getIccTyp());
                        }
                    }
                    if (exclude != EXCLUDE_IIB_MAX) {
                        if (!iibMaxList.contains(((STOperationalAmplifier) currentProduct).getIibMax())) {
                            iibMaxList.add(((STOperationalAmplifier) currentProduct).getIibMax());
                        }
                    }
                    if (exclude != EXCLUDE_SR) {
                        if (!srList.contains(((STOperationalAmplifier) currentProduct).getSr())) {
                            srList.add(((STOperationalAmplifier) currentProduct).getSr());
                        }
                    }
                    if (exclude != EXCLUDE_VCC){
                        // For op amps only, supply values of zero or below are left out, while the
                        // other categories add every supply value. Both ends also go into vccList
                        // so it covers the full span.
                        if (!vccMinList.contains(((STOperationalAmplifier) currentProduct).getVccMin()) && ((STOperationalAmplifier) currentProduct).getVccMin() > 0) {
                            vccMinList.add(((STOperationalAmplifier) currentProduct).getVccMin());
                        }
                        if (!vccMaxList.contains(((STOperationalAmplifier) currentProduct).getVccMax()) && ((STOperationalAmplifier) currentProduct).getVccMax() > 0) {
                            vccMaxList.add(((STOperationalAmplifier) currentProduct).getVccMax());
                        }
                        if (!vccList.contains(((STOperationalAmplifier) currentProduct).getVccMin()) && ((STOperationalAmplifier) currentProduct).getVccMin() > 0) {
                            vccList.add(((STOperationalAmplifier) currentProduct).getVccMin());
                        }
                        if (!vccList.contains(((STOperationalAmplifier) currentProduct).getVccMax()) && ((STOperationalAmplifier) currentProduct).getVccMax() > 0) {
                            vccList.add(((STOperationalAmplifier) currentProduct).getVccMax());
                        }
                    }
                    if (exclude != EXCLUDE_VIO) {
                        if (!vioMaxList.contains(((STOperationalAmplifier) currentProduct).getVioMax())) {
                            vioMaxList.add(((STOperationalAmplifier) currentProduct).getVioMax());
                        }
                    }
                    break;
                case 1:
                    //Get everything from Comparator
                    if (exclude != EXCLUDE_CHANNEL) {
                        if (!channelList.contains(String.valueOf(((STComparator) currentProduct).getChannel()))) {
                            channelList.add(String.valueOf(((STComparator) currentProduct).getChannel()));
                        }
                    }
                    if (exclude != EXCLUDE_ICC_TYP) {
                        if (!iccTypList.contains(((STComparator) currentProduct).getIccTyp())) {
                            // Comparators share iccTypList with op amps and power amplifiers, so
                            // one slider covers all three.
                            iccTypList.add((((STComparator) currentProduct).getIccTyp()));
                        }
                    }
                    if (exclude != EXCLUDE_VCC){
                        if (!vccMinList.contains(((STComparator) currentProduct).getVccMin())) {
                            vccMinList.add((((STComparator) currentProduct).getVccMin()));
                        }
                        if (!vccMaxList.contains(((STComparator) currentProduct).getVccMax())) {
                            vccMaxList.add((((STComparator) currentProduct).getVccMax()));
                        }
                        if (!vccList.contains(((STComparator) currentProduct).getVccMin())) {
                            vccList.add((((STComparator) currentProduct).getVccMin()));
                        }
                        if (!vccList.contains(((STComparator) currentProduct).getVccMax())) {
                            vccList.add((((STComparator) currentProduct).getVccMax()));
                        }
                    }
                    if (exclude != EXCLUDE_VIO) {
                        // The comparator's getVio feeds the same vioMaxList as the op amp's
                        // getVioMax; filter checks it against vioMaxLow and vioMaxHigh.
                        if (!vioMaxList.contains(((STComparator) currentProduct).getVio())) {
                            vioMaxList.add((((STComparator) currentProduct).getVio()));
                        }
                    }
                    // Only comparators fill outputList, so it stays empty when fullList has none.
                    if (!outputList.contains(((STComparator) currentProduct).getOutput())) {
                        outputList.add((((STComparator) currentProduct).getOutput()));
                    }
                    // Only comparators fill timeResponseList; initDefaultValues skips its bounds
                    // when it is empty.
                    if (!timeResponseList.contains(((STComparator) currentProduct).getTimeResponse())) {
                        timeResponseList.add((((STComparator) currentProduct).getTimeResponse()));
                    }
                    break;
                case 2:
                    //Get everything from CurrentSensing
                    if (!gainList.contains(((STCurrentSensing) currentProduct).getGain())) {
                        gainList.add(((STCurrentSensing) currentProduct).getGain());
                    }
                    if (exclude != EXCLUDE_ICC_MAX) {
                        // The current-sensing getIcc value goes into iccMaxList, and filter checks
                        // it against iccMaxLow and iccMaxHigh.
                        if (!iccMaxList.contains(((STCurrentSensing) currentProduct).getIcc())) {
                            iccMaxList.add((((STCurrentSensing) currentProduct).getIcc()));
                        }
                    }
                    if (exclude != EXCLUDE_VCC) {
                        if (!vccMinList.contains(((STCurrentSensing) currentProduct).getVccMin())) {
                            vccMinList.add((((STCurrentSensing) currentProduct).getVccMin()));
                        }
                        if (!vccMaxList.contains(((STCurrentSensing) currentProduct).getVccMax())) {
                            vccMaxList.add((((STCurrentSensing) currentProduct).getVccMax()));
                        }
                        if (!vccList.contains(((STCurrentSensing) currentProduct).getVccMin())) {
                            vccList.add((((STCurrentSensing) currentProduct).getVccMin()));
                        }
                        if (!vccList.contains(((STCurrentSensing) currentProduct).getVccMax())) {
                            vccList.add((((STCurrentSensing) currentProduct).getVccMax()));
                        }
                    }
                    // Common mode limits follow the supply pattern: separate min and max lists
                    // plus a union list.
                    if (!vicmMinList.contains(((STCurrentSensing) currentProduct).getVicmMin())) {
                        vicmMinList.add((((STCurrentSensing) currentProduct).getVicmMin()));
                    }
                    if (!vicmMaxList.contains(((STCurrentSensing) currentProduct).getVicmMax())) {
                        vicmMaxList.add((((STCurrentSensing) currentProduct).getVicmMax()));
                    }
                    if (!vicmList.contains(((STCurrentSensing) currentProduct).getVicmMin())) {
                        vicmList.add((((STCurrentSensing) currentProduct).getVicmMin()));
                    }
                    if (!vicmList.contains(((STCurrentSensing) currentProduct).getVicmMax())) {
                        vicmList.add((((STCurrentSensing) currentProduct).getVicmMax()));
                    }
                    break;
                case 3:
                    //Get everything from PowerAmplifier
                    if (exclude != EXCLUDE_CHANNEL) {
                        if (!channelList.contains(String.valueOf(((STPowerAmplifier) currentProduct).getChannel()))) {
                            channelList.add(String.valueOf(((STPowerAmplifier) currentProduct).getChannel()));
                        }
                    }
                    if (exclude != EXCLUDE_EN_TYP) {
                        // The power amplifier's getEn shares enTypList with the op amp's getEnTyp.
                        if (!enTypList.contains(((STPowerAmplifier) currentProduct).getEn())) {
                            enTypList.add((((STPowerAmplifier) currentProduct).getEn()));
                        }
                    }
                    if (exclude != EXCLUDE_GBP) {
                        if (!gbpList.contains(((STPowerAmplifier) currentProduct).getGbp())) {
                            gbpList.add((((STPowerAmplifier) currentProduct).getGbp()));
                        }
                    }
                    if (exclude != EXCLUDE_IOUT) {
                        if (!ioutList.contains(((STPowerAmplifier) currentProduct).getiOut())) {
                            ioutList.add((((STPowerAmplifier) currentProduct).getiOut()));
                        }
                    }
                    if (exclude != EXCLUDE_ICC_MAX) {
                        if (!iccMaxList.contains(((STPowerAmplifier) currentProduct).getIccMax())) {
                            iccMaxList.add((((STPowerAmplifier) currentProduct).getIccMax()));
                        }
                    }
                    if (exclude != EXCLUDE_ICC_TYP) {
                        if (!iccTypList.contains(((STPowerAmplifier) currentProduct).getIccTyp())) {
                            iccTypList.add((((STPowerAmplifier) currentProduct).getIccTyp()));
                        }
                    }
                    if (exclude != EXCLUDE_IIB_MAX) {
                        if (!iibMaxList.contains(((STPowerAmplifier) currentProduct).getIib())) {
                            // The power amplifier's getIib feeds iibMaxList, checked against the
                            // same iibMaxLow and iibMaxHigh as op amps.
                            iibMaxList.add((((STPowerAmplifier) currentProduct).getIib()));
                        }
                    }
                    if (exclude != EXCLUDE_SR){
                        if (!srList.contains(((STPowerAmplifier) currentProduct).getSr())) {
                            srList.add((((STPowerAmplifier) currentProduct).getSr()));
                        }
                    }
                    if (exclude != EXCLUDE_VCC) {
                        if (!vccMinList.contains(((STPowerAmplifier) currentProduct).getVccMin())) {
                            vccMinList.add((((STPowerAmplifier) currentProduct).getVccMin()));
                        }
                        if (!vccMaxList.contains(((STPowerAmplifier) currentProduct).getVccMax())) {
                            vccMaxList.add((((STPowerAmplifier) currentProduct).getVccMax()));
                        }
                        if (!vccList.contains(((STPowerAmplifier) currentProduct).getVccMin())) {
                            vccList.add((((STPowerAmplifier) currentProduct).getVccMin()));
                        }
                        if (!vccList.contains(((STPowerAmplifier) currentProduct).getVccMax())) {
                            vccList.add((((STPowerAmplifier) currentProduct).getVccMax()));
                        }
                    }
                    if (exclude != EXCLUDE_VIO) {
                        if (!vioMaxList.contains(((STPowerAmplifier) currentProduct).getVio())) {
                            vioMaxList.add((((STPowerAmplifier) currentProduct).getVio()));
                        }
                    }
                    // Only power amplifiers fill psrrList.
                    if (!psrrList.contains(((STPowerAmplifier) currentProduct).getPsrr())) {
                        psrrList.add((((STPowerAmplifier) currentProduct).getPsrr()));
                    }
                    break;
                case 4:
                    //Get everything from VideoAmplifier
                    if (!gainList.contains(((STVideoAmplifier) currentProduct).getGainMin())) {
                        gainList.add((((STVideoAmplifier) currentProduct).getGainMin()));
                    }
                    if (!gainList.contains(((STVideoAmplifier) currentProduct).getGainMax())) {
                        gainList.add((((STVideoAmplifier) currentProduct).getGainMax()));
                    }
                    // Only video amplifiers fill bwList, inputList and nbOutputList.
                    if (!bwList.contains(((STVideoAmplifier) currentProduct).getBw())) {
                        bwList.add((((STVideoAmplifier) currentProduct).getBw()));
                    }
                    if (!inputList.contains(((STVideoAmplifier) currentProduct).getInput())) {
                        inputList.add((((STVideoAmplifier) currentProduct).getInput()));
                    }
                    // Output counts are kept as text. sortAllLists orders them as numbers, and
                    // initDefaultValues parses the first and last entries back to int.
                    if (!nbOutputList.contains(String.valueOf(((STVideoAmplifier) currentProduct).getNumberOutputs()))) {
                        nbOutputList.add(String.valueOf(((STVideoAmplifier) currentProduct).getNumberOutputs()));
                    }
                    break;
            }
        }

        // Sorting must come first: initDefaultValues reads index 0 and the last index as the
        // extremes, and for the descending lists index 0 is the largest value.
        sortAllLists();
        initDefaultValues();

    }

    /**
     * Every list here must be non-null; on a first rebuild with an exclude value the skipped list
     * is still null and this throws NullPointerException.
     */
    private void sortAllLists() {
        //Sort the lists - some "special" sort have to be done for the list of minimum temperature (high to low),
        // the list of minimum supply voltage (high to low) and the one of minimum input common mode voltage (high to low)
        Collections.sort(marketingStatusList);
        Collections.sort(unitpriceList);
        // Descending: {-40, 0, -25} becomes [0, -25, -40], so get(0) is the highest minimum
        // temperature.
        Collections.sort(temperatureMinList, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o2.compareTo(o1);
            }
        });
        Collections.sort(temperatureMaxList);
        Collections.sort(temperatureList);
        // Plain string order, so channel strings "1", "10", "2" sort in that order.
        Collections.sort(channelList);
        Collections.sort(enTypList);
        Collections.sort(gbpList);
        Collections.sort(ioutList);
        Collections.sort(iccMaxList);
        Collections.sort(iccTypList);
        Collections.sort(iibMaxList);
        Collections.sort(srList);
        Collections.sort(vccList);
        // Descending: {1.8, 4.5, 2.7} becomes [4.5, 2.7, 1.8], so get(0) is the highest minimum
        // supply.
        Collections.sort(vccMinList, new Comparator<Float>() {
            @Override
            public int compare(Float o1, Float o2) {
                return o2.compareTo(o1);
            }
        });
        Collections.sort(vccMaxList);
        Collections.sort(vioMaxList);
        Collections.sort(outputList);
        Collections.sort(timeResponseList);
        Collections.sort(gainList);
        Collections.sort(vicmList);
        // Descending for the same reason: get(0) becomes the highest minimum common mode voltage.
        Collections.sort(vicmMinList, new Comparator<Float>() {
            @Override
            public int compare(Float o1, Float o2) {
                return o2.compareTo(o1);
            }
        });
        Collections.sort(vicmMaxList);
        Collections.sort(psrrList);
        Collections.sort(bwList);
        Collections.sort(inputList);
        // Compares the parsed integers, so ["10", "2", "4"] becomes ["2", "4", "10"] rather than
        // text order.
        Collections.sort(nbOutputList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return Integer.valueOf(o1).compareTo(Integer.valueOf(o2));
            }
        });
    }

    /**
     * Only bounds still at zero are filled, so a bound the user set survives rebuilds; a bound
     * deliberately set to exactly 0 looks unset and is overwritten.
     */
    private void initDefaultValues(){

        /*
        * This method initializes the variables that defines the default value of the widgets (for example the min/max values of the list (if not null) etc)
         */

        if (unitPriceMin == 0) unitPriceMin = unitpriceList.get(0);
        // The price and temperature lines have no empty check, so unitpriceList,
        // temperatureMinList and temperatureMaxList need at least one entry or get throws
        // IndexOutOfBoundsException.
        if (unitPriceMax == 0) unitPriceMax = unitpriceList.get(unitpriceList.size() -1);
        if (tempMin == 0) tempMin = temperatureMinList.get(0);
        // Lowest collected maximum. Example: mins {-40, -25, 0} give tempMin 0 and maxes {85, 125}
        // give tempMax 85, a range every product with a collected maximum covers.
        if (tempMax == 0) tempMax = temperatureMaxList.get(0);
        // From here each line checks for an empty list, so a category absent from the products
        // leaves its bounds at zero.
        if (enTypList != null && enTypList.size() > 0 &&  enTypMin == 0) enTypMin = enTypList.get(0);
        if (enTypList != null && enTypList.size() > 0 && enTypMax == 0) enTypMax = enTypList.get(enTypList.size() -1);
        if (gbpList != null && gbpList.size() >0 && gbpMin == 0) gbpMin = gbpList.get(0);
        if (gbpList != null && gbpList.size() >0 && gbpMax == 0) gbpMax = gbpList.get(gbpList.size() -1);
        // The maximum is filled before the minimum here; the two lines are independent, so the
        // order has no effect.
        if (ioutList != null && ioutList.size() > 0 && iOutMax == 0) iOutMax = ioutList.get(ioutList.size() -1);
        if (ioutList != null && ioutList.size() > 0 && iOutMin == 0) iOutMin = ioutList.get(0);
        if (iccMaxList != null && iccMaxList.size() > 0 && iccMaxLow == 0) iccMaxLow = iccMaxList.get(0);
        if (iccMaxList != null && iccMaxList.size() > 0 && iccMaxHigh == 0) iccMaxHigh = iccMaxList.get(iccMaxList.size() -1);
        if (iccTypList != null && iccTypList.size() > 0 && iccTypMin == 0) iccTypMin = iccTypList.get(0);
        if (iccTypList != null && iccTypList.size() > 0 && iccTypMax == 0) iccTypMax = iccTypList.get(iccTypList.size() -1);
        if (iibMaxList != null && iibMaxList.size() > 0 && iibMaxLow == 0) iibMaxLow = iibMaxList.get(0);
        if (iibMaxList != null && iibMaxList.size() > 0 && iibMaxHigh == 0) iibMaxHigh = iibMaxList.get(iibMaxList.size() -1);
        if (srList != null && srList.size() > 0 && srMin == 0) srMin = srList.get(0);
        if (srList != null && srList.size() > 0 && srMax == 0) srMax = srList.get(srList.size() -1);
        if (vccMinList != null && vccMinList.size() > 0 && vccMin == 0) vccMin = vccMinList.get(0);
        // vccMaxList sorts ascending, so get(0) is the lowest maximum supply, the matching partner
        // of the highest minimum.
        if (vccMaxList != null && vccMaxList.size() > 0 && vccMax == 0) vccMax = vccMaxList.get(0);
        if (vioMaxList != null && vioMaxList.size() > 0 && vioMaxLow == 0) vioMaxLow = vioMaxList.get(0);
        if (vioMaxList != null && vioMaxList.size() > 0 && vioMaxHigh == 0) vioMaxHigh = vioMaxList.get(vioMaxList.size() -1);
        if (timeResponseList != null && timeResponseList.size() > 0 && timeResponseMin == 0) timeResponseMin = timeResponseList.get(0);
        if (timeResponseList != null && timeResponseList.size() > 0 && timeResponseMax == 0) timeResponseMax = timeResponseList.get(timeResponseList.size() -1);
        if (gainList != null && gainList.size() > 0 && gainMin == 0) gainMin = gainList.get(0);
        if (gainList != null && gainList.size() > 0 && gainMax == 0) gainMax = gainList.get(gainList.size() -1);
        // Highest minimum and lowest maximum common mode voltage, from the descending and
        // ascending lists.
        if (vicmMinList != null && vicmMinList.size() > 0 && vicmMin == 0) vicmMin = vicmMinList.get(0);
        if (vicmMaxList != null && vicmMaxList.size() > 0 && vicmMax == 0) vicmMax = vicmMaxList.get(0);
        if (psrrList != null && psrrList.size() >  0 && psrrMin == 0) psrrMin = psrrList.get(0);
        if (psrrList != null && psrrList.size() >  0 && psrrMax == 0) psrrMax = psrrList.get(psrrList.size() -1);
        // The width bounds share one emptiness check; each is filled only while still zero.
        if (bwList != null && bwList.size()>0){
            if (bwMin==0) bwMin = bwList.get(0);
            if (bwMax==0) bwMax = bwList.get(bwList.size()-1);
        }
        if (nbOutputList != null && nbOutputList.size()>0){
            // parseInt turns the text entries back into the integer bounds used by filter.
            if (nbOutputMin==0) nbOutputMin = Integer.parseInt(nbOutputList.get(0));
            if (nbOutputMax==0) nbOutputMax = Integer.parseInt(nbOutputList.get(nbOutputList.size()-1));
        }
    }

    /**
     * The bounds drop to zero but the value lists stay as they are. Until a rebuild refills the
     * bounds, filter rejects any op amp with a positive parameter, since for example getEnTyp >
     * enTypMax = 0, so a rebuild must follow.
     */
    public void resetParameters() {

        /*
        * This method resets all the parameters so that they don't filter anything (either by putting them on 0 - so that
        * initDefaultValues sets them back to the full range - or in an empty list - which is ignored in the filtering)
         */
        partNumberSearch = null;
        // Checked lists become new empty lists rather than null; both mean no restriction in
        // filter, and the add and remove helpers can work on them at once.
        marketingStatusChecked = new ArrayList<>();
        unitPriceMin = 0;
        unitPriceMax = 0;
        packagesChecked = new ArrayList<>();
        autograde = false;
        tempMin = 0;
        tempMax = 0;
        channelsChecked = new ArrayList<>();
        outputChecked = new ArrayList<>();
        enTypMin = 0;
        enTypMax = 0;
        gbpMin = 0;
        gbpMax = 0;
        iOutMin = 0;
        iOutMax = 0;
        iccMaxLow = 0;
        iccMaxHigh = 0;
        iccTypMin = 0;
        iccTypMax = 0;
        iibMaxLow = 0;
        iibMaxHigh = 0;
        // Back to 2 so neither rail-to-rail check applies.
        r2rin = 2;
        r2rout = 2;
        srMin = 0;
        srMax = 0;
        vccMin = 0;
        vccMax = 0;
        vioMaxLow = 0;
        vioMaxHigh = 0;
        timeResponseMin = 0;
        timeResponseMax = 0;
        gainMin = 0;
        gainMax = 0;
        vicmMin = 0;
        vicmMax = 0;
        psrrMin = 0;
        psrrMax = 0;
        bwMin = 0;
        bwMax = 0;
        inputChecked = new ArrayList<>();
        nbOutputMin = 0;
        nbOutputMax = 0;
        // An empty list, not null, so getFilteredList returns an empty list until the next filter.
        filteredList=new ArrayList<>();
    }

    /**
     * The category argument is overwritten for each product before it is read, so the value passed
     * in has no effect. Reads productList, which must be set first.
     */
    public List<STProduct> filter(int category){

        //Requirements for each product to be in the final list
        List<STProduct> tempFilteredList = new ArrayList<>();
        // The label lets the nested package loop and the switch reject a product in one step. The
        // part number check is case-insensitive substring matching: "lm3" matches "LM358", and
        // null or empty skips it.
        filter_loop:
        for (STProduct product: productList){
            //All the parameters have to be accepted in order to accept a product
            //Step 1 is applied to all products:
            //Step 1 = part number check, marketing status check, price range check and package check.
            if (partNumberSearch != null && partNumberSearch.length()>0 && !product.getPartNumber().toLowerCase().contains(partNumberSearch.toLowerCase()))
                continue filter_loop;

            // Rejects when statuses are chosen and this status is not among them, or when a
            // non-zero price lies outside [unitPriceMin, unitPriceMax]. Example: range 0.5 to 2
            // rejects 2.5 but keeps 0.
            if ((marketingStatusChecked != null && marketingStatusChecked.size() > 0 && !marketingStatusChecked.contains(product.getMarketingStatus())) || (product.getUnitPrice() != 0 && (product.getUnitPrice()  < unitPriceMin || product.getUnitPrice()  > unitPriceMax)))
                continue filter_loop;

            //The product is kept when one of its packages is checked, rejected when none is
            for (int i=0; i< product.getPackageList().size(); i++){
                // Stops at the first checked package and rejects only after the last index fails.
                // Example: packages [SO8, DIP8] with [DIP8] checked: index 0 fails but is not
                // last, index 1 matches and breaks. A product with no packages never enters the
                // loop and passes.
                boolean doContinue = packagesChecked == null || packagesChecked.size() == 0 || packagesChecked.contains(product.getPackageList().get(i));
                if (doContinue) break;
                if (i == product.getPackageList().size()-1 && !doContinue) continue filter_loop;
            }
            //Step 2 is to verify the temperature range
            if (product.getTemperatureMin() > tempMin || product.getTemperatureMax() < tempMax)
                continue filter_loop;

            // Same mapping as in the rebuild, but here an unmatched category reaches the default
            // case and is rejected.
            switch (product.getCategory()){
                case "OpAmp":
                    category = 0;
                    break;
                case "Comparator":
                    category = 1;
                    break;
                case "CurrentSensing":
                    category = 2;
                    break;
                case "PowerAmplifier":
                    category = 3;
                    break;
                case "VideoAmplifier":
                    category = 4;
                    break;
                default:
                    category = -1;
                    break;
            }

            switch (category){
                // An op amp must fall inside every float range, meet both rail-to-rail choices,
                // and cover the supply containment bounds.
                case 0:
                    //OP AMPS
                    //First, autograde and channel check
                    if (autograde && !((STOperationalAmplifier) product).isAutoGrade())
                        continue filter_loop;
                    // Channels are compared as text, in the same form the rebuild collected them.
                    if (channelsChecked != null && channelsChecked.size() > 0 && !channelsChecked.contains(String.valueOf(((STOperationalAmplifier) product).getChannel())))
                        continue filter_loop;
                    //Second, step 3 of the check, where we see if the other parameters are correct or not
                    if ( ((STOperationalAmplifier) product).getEnTyp() < enTypMin || ((STOperationalAmplifier) product).getEnTyp() > enTypMax
                            || ((STOperationalAmplifier) product).getGbp() < gbpMin || ((STOperationalAmplifier) product).getGbp() > gbpMax
                            || ((STOperationalAmplifier) product).getiOut() < iOutMin || ((STOperationalAmplifier) product).getiOut() > iOutMax
                            || ((STOperationalAmplifier) product).getIccMax() < iccMaxLow || ((STOperationalAmplifier) product).getIccMax() > iccMaxHigh
                            || ((STOperationalAmplifier) product).getIccTyp() < iccTypMin || ((STOperationalAmplifier) product).getIccTyp() > iccTypMax
                            || ((STOperationalAmplifier) product).getIibMax() < iibMaxLow || ((STOperationalAmplifier) product).getIibMax() > iibMaxHigh
                            || (r2rin == 0 && ((STOperationalAmplifier) product).isR2rIn()) || (r2rin == 1 && !((STOperationalAmplifier) product).isR2rIn())
                            || (r2rout == 0 && ((STOperationalAmplifier) product).isR2rOut()) || (r2rout == 1 && !((STOperationalAmplifier) product).isR2rOut())
                            || ((STOperationalAmplifier) product).getSr() < srMin || ((STOperationalAmplifier) product).getSr() > srMax
                            || ((STOperationalAmplifier) product).getVccMin() > vccMin || ((STOperationalAmplifier) product).getVccMax() < vccMax
                            || ((STOperationalAmplifier) product).getVioMax() < vioMaxLow || ((STOperationalAmplifier) product).getVioMax() > vioMaxHigh)
                        continue filter_loop;
                    break;
                // Comparators are checked on typical supply current, output, rail-to-rail input
                // only, response time, supply containment and offset voltage range.
                case 1:
                    //Comparators
                    //First, autograde and channel check
                    if (autograde && !((STComparator) product).isAutoGrade())
                        continue filter_loop;
                    if (channelsChecked != null && channelsChecked.size() > 0 && !channelsChecked.contains(String.valueOf(((STComparator) product).getChannel())))
                        continue filter_loop;
                    //Second, step 3 of the check, where we see if the other parameters are correct or not
                    if (((STComparator) product).getIccTyp() < iccTypMin || ((STComparator) product).getIccTyp() > iccTypMax
                            || (outputChecked != null && outputChecked.size() > 0 && !outputChecked.contains(((STComparator) product).getOutput()))
                            || (r2rin == 0 && ((STComparator) product).isR2rIn()) || (r2rin == 1 && !((STComparator) product).isR2rIn())
                            || ((STComparator) product).getTimeResponse() < timeResponseMin || ((STComparator) product).getTimeResponse() > timeResponseMax
                            || ((STComparator) product).getVccMin() > vccMin || ((STComparator) product).getVccMax() < vccMax
                            || ((STComparator) product).getVio() < vioMaxLow || ((STComparator) product).getVio() > vioMaxHigh)
                        continue filter_loop;
                    break;
                // Current-sensing parts have no channel check; getIcc is checked against the
                // iccMax bounds, and both supply and common mode are containment checks.
                case 2:
                    //Current Sensing
                    //First, autograde
                    if (autograde && !((STCurrentSensing) product).isAutoGrade())
                        continue filter_loop;
                    //Second, check other parameters
                    if (((STCurrentSensing) product).getGain() < gainMin || ((STCurrentSensing) product).getGain() > gainMax
                            || ((STCurrentSensing) product).getIcc() < iccMaxLow || ((STCurrentSensing) product).getIcc() > iccMaxHigh
                            || ((STCurrentSensing) product).getVccMin() > vccMin || ((STCurrentSensing) product).getVccMax() < vccMax
                            || ((STCurrentSensing) product).getVicmMin() > vicmMin || ((STCurrentSensing) product).getVicmMax() < vicmMax)
                        continue filter_loop;
                    break;
                // The same checks as op amps, with getEn, getIib and getVio standing in, plus the
                // psrr range.
                case 3:
                    //Power Amplifier
                    if (autograde && !((STPowerAmplifier)product).isAutoGrade())
                        continue filter_loop;
                    if (channelsChecked != null && channelsChecked.size() > 0 && !channelsChecked.contains(String.valueOf(((STPowerAmplifier)product).getChannel())))
                        continue filter_loop;
                    //Second, check other parameters
                    if (((STPowerAmplifier) product).getEn() < enTypMin || ((STPowerAmplifier) product).getEn() > enTypMax
                            || ((STPowerAmplifier) product).getGbp() < gbpMin || ((STPowerAmplifier) product).getGbp() > gbpMax
                            || ((STPowerAmplifier) product).getiOut() < iOutMin || ((STPowerAmplifier) product).getiOut() > iOutMax
                            || ((STPowerAmplifier) product).getIccMax() < iccMaxLow || ((STPowerAmplifier) product).getIccMax() > iccMaxHigh
                            || ((STPowerAmplifier) product).getIccTyp() < iccTypMin || ((STPowerAmplifier) product).getIccTyp() > iccTypMax
                            || ((STPowerAmplifier) product).getIib() < iibMaxLow || ((STPowerAmplifier) product).getIib() > iibMaxHigh
                            || (r2rin == 0 && ((STPowerAmplifier)product).isR2rIn()) || (r2rin == 1 && !((STPowerAmplifier)product).isR2rIn())
                            || (r2rout == 0 && ((STPowerAmplifier)product).isR2rOut()) || (r2rout == 1 && !((STPowerAmplifier)product).isR2rOut())
                            || ((STPowerAmplifier) product).getSr() < srMin || ((STPowerAmplifier)product).getSr() > srMax
                            || ((STPowerAmplifier) product).getVccMin() > vccMin || ((STPowerAmplifier) product).getVccMax() < vccMax
                            || ((STPowerAmplifier) product).getVio() < vioMaxLow || ((STPowerAmplifier) product).getVio() > vioMaxHigh
                            || ((STPowerAmplifier) product).getPsrr() < psrrMin || ((STPowerAmplifier) product).getPsrr() > psrrMax)
                        continue filter_loop;
                    break;
                // The product's own gain range must sit inside [gainMin, gainMax]. Example: bounds
                // 1 to 10 reject a part with gains 2 to 20, because 20 > 10.
                case 4:
                    //Video Amplifier
                    //No autograde or channel check
                    if (((STVideoAmplifier) product).getGainMin() < gainMin || ((STVideoAmplifier) product).getGainMax() > gainMax
                            || ((STVideoAmplifier) product).getBw() < bwMin || ((STVideoAmplifier) product).getBw() > bwMax
                            || (inputChecked != null && inputChecked.size()>0 && !inputChecked.contains(((STVideoAmplifier) product).getInput())) || ((STVideoAmplifier) product).getNumberOutputs() < nbOutputMin
                            || ((STVideoAmplifier) product).getNumberOutputs() > nbOutputMax)
                        continue filter_loop;

                    break;
                // Products of an unknown category never appear in the result.
                default:
                    //Unknown category
                    continue filter_loop;
            }
            // Reached only when no check above continued the outer loop.
            tempFilteredList.add(product);
        }
        // The stored filteredList and the returned list are the same object, so changes to one
        // show in the other.
        setFilteredList(tempFilteredList);
        return tempFilteredList;

    }

    public List<STProduct> getProductList() {
        return productList;
    }

    /**
     * Only swaps the reference; the value lists and default bounds change only when
     * initiateParametersDependingOnProductList runs again.
     */
    public void setProductList(List<STProduct> productList) {
        this.productList = productList;
    }

    /**
     * Null before the first filter or reset, empty right after resetParameters.
     */
    public List<STProduct> getFilteredList(){
        return filteredList;
    }

    public void setFilteredList(List<STProduct> filteredList) {
        this.filteredList = filteredList;
    }

    public String getPartNumberSearch() {
        return partNumberSearch;
    }

    /**
     * Null or empty turns the part number check off in filter.
     */
    public void setPartNumberSearch(String partNumberSearch) {
        this.partNumberSearch = partNumberSearch;
    }

    public List<String> getMarketingStatusChecked() {
        return marketingStatusChecked;
    }

    public void setMarketingStatusChecked(List<String> marketingStatusChecked) {
        this.marketingStatusChecked = marketingStatusChecked;
    }

    public float getUnitPriceMin() {
        return unitPriceMin;
    }

    /**
     * Setting zero marks the bound as unset, so the next rebuild replaces it with the cheapest
     * price.
     */
    public void setUnitPriceMin(float unitPriceMin) {
        this.unitPriceMin = unitPriceMin;
    }

    public float getUnitPriceMax() {
        return unitPriceMax;
    }

    public void setUnitPriceMax(float unitPriceMax) {
        this.unitPriceMax = unitPriceMax;
    }

    public List<String> getPackagesChecked() {
        return packagesChecked;
    }

    public void setPackagesChecked(List<String> packagesChecked) {
        this.packagesChecked = packagesChecked;
    }

    public boolean isAutograde() {
        return autograde;
    }

    public void setAutograde(boolean autograde) {
        this.autograde = autograde;
    }

    public int getTempMin() {
        return tempMin;
    }

    /**
     * Setting zero lets the next rebuild reset it to the highest minimum temperature.
     */
    public void setTempMin(int tempMin) {
        this.tempMin = tempMin;
    }

    public int getTempMax() {
        return tempMax;
    }

    public void setTempMax(int tempMax) {
        this.tempMax = tempMax;
    }

    public List<String> getChannelsChecked() {
        return channelsChecked;
    }

    public void setChannelsChecked(List<String> channelsChecked) {
        this.channelsChecked = channelsChecked;
    }

    public float getEnTypMin() {
        return enTypMin;
    }

    public void setEnTypMin(float enTypMin) {
        this.enTypMin = enTypMin;
    }

    public float getEnTypMax() {
        return enTypMax;
    }

    public void setEnTypMax(float enTypMax) {
        this.enTypMax = enTypMax;
    }

    public float getGbpMin() {
        return gbpMin;
    }

    public void setGbpMin(float gbpMin) {
        this.gbpMin = gbpMin;
    }

    public float getGbpMax() {
        return gbpMax;
    }

    public void setGbpMax(float gbpMax) {
        this.gbpMax = gbpMax;
    }

    public float getiOutMin() {
        return iOutMin;
    }

    public void setiOutMin(float iOutMin) {
        this.iOutMin = iOutMin;
    }

    public float getiOutMax() {
        return iOutMax;
    }

    public void setiOutMax(float iOutMax) {
        this.iOutMax = iOutMax;
    }

    public float getIccMaxLow() {
        return iccMaxLow;
    }

    public void setIccMaxLow(float iccMaxLow) {
        this.iccMaxLow = iccMaxLow;
    }

    public float getIccMaxHigh() {
        return iccMaxHigh;
    }

    public void setIccMaxHigh(float iccMaxHigh) {
        this.iccMaxHigh = iccMaxHigh;
    }

    public float getIccTypMin() {
        return iccTypMin;
    }

    public void setIccTypMin(float iccTypMin) {
        this.iccTypMin = iccTypMin;
    }

    public float getIccTypMax() {
        return iccTypMax;
    }

    public void setIccTypMax(float iccTypMax) {
        this.iccTypMax = iccTypMax;
    }

    public float getIibMaxLow() {
        return iibMaxLow;
    }

    public void setIibMaxLow(float iibMaxLow) {
        this.iibMaxLow = iibMaxLow;
    }

    public float getIibMaxHigh() {
        return iibMaxHigh;
    }

    public void setIibMaxHigh(float iibMaxHigh) {
        this.iibMaxHigh = iibMaxHigh;
    }

    public int getR2rin() { return r2rin;}

    /**
     * Values other than 0 and 1 act like 2 in filter and in getR2rinId.
     */
    public void setR2rin(int r2rin) { this.r2rin = r2rin;}

    public int getR2rout() { return r2rout; }

    /**
     * Values other than 0 and 1 act like 2 in filter and in getR2routId.
     */
    public void setR2rout(int r2rout) {this.r2rout = r2rout;}

    public float getSrMin() {
        return srMin;
    }

    public void setSrMin(float srMin) {
        this.srMin = srMin;
    }

    public float getSrMax() {
        return srMax;
    }

    public void setSrMax(float srMax) {
        this.srMax = srMax;
    }

    public List<Float> getVccList() {
        return vccList;
    }

    /**
     * Used by saveCurrentInstanceBeforeModification to hand the same list object to the snapshot.
     */
    public void setVccList(List<Float> vccList) {
        this.vccList = vccList;
    }

    public float getVccMin() {
        return vccMin;
    }

    public void setVccMin(float vccMin) {
        this.vccMin = vccMin;
    }

    public float getVccMax() {
        return vccMax;
    }

    public void setVccMax(float vccMax) {
        this.vccMax = vccMax;
    }

    public float getVioMaxLow() {
        return vioMaxLow;
    }

    public void setVioMaxLow(float vioMaxLow) {
        this.vioMaxLow = vioMaxLow;
    }

    public float getVioMaxHigh() {
        return vioMaxHigh;
    }

    public void setVioMaxHigh(float vioMaxHigh) {
        this.vioMaxHigh = vioMaxHigh;
    }

    /**
     * Returns the live list, so a caller that changes it changes what this manager holds.
     */
    public List<String> getMarketingStatusList() {
        return marketingStatusList;
    }

    public void setMarketingStatusList(List<String> marketingStatusList) {
        this.marketingStatusList = marketingStatusList;
    }

    public List<Float> getUnitpriceList() {
        return unitpriceList;
    }

    public void setUnitpriceList(List<Float> unitpriceList) {
        this.unitpriceList = unitpriceList;
    }

    public List<String> getPackagesList() {
        return packagesList;
    }

    public void setPackagesList(List<String> packagesList) {
        this.packagesList = packagesList;
    }

    public List<Integer> getTemperatureMinList() {
        return temperatureMinList;
    }

    public void setTemperatureMinList(List<Integer> temperatureMinList) {
        this.temperatureMinList = temperatureMinList;
    }

    public List<Integer> getTemperatureMaxList() {
        return temperatureMaxList;
    }

    public void setTemperatureMaxList(List<Integer> temperatureMaxList) {
        this.temperatureMaxList = temperatureMaxList;
    }

    public List<Integer> getTemperatureList() {
        return temperatureList;
    }

    public void setTemperatureList(List<Integer> temperatureList) {
        this.temperatureList = temperatureList;
    }

    public List<String> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<String> channelList) {
        this.channelList = channelList;
    }

    public List<Float> getEnTypList() {
        return enTypList;
    }

    public void setEnTypList(List<Float> enTypList) {
        this.enTypList = enTypList;
    }

    public List<Float> getGbpList() {
        return gbpList;
    }

    public void setGbpList(List<Float> gbpList) {
        this.gbpList = gbpList;
    }

    public List<Float> getIoutList() {
        return ioutList;
    }

    public void setIoutList(List<Float> ioutList) {
        this.ioutList = ioutList;
    }

    public List<Float> getIccMaxList() {
        return iccMaxList;
    }

    public void setIccMaxList(List<Float> iccMaxList) {
        this.iccMaxList = iccMaxList;
    }

    public List<Float> getIccTypList() {
        return iccTypList;
    }

    public void setIccTypList(List<Float> iccTypList) {
        this.iccTypList = iccTypList;
    }

    public List<Float> getIibMaxList() {
        return iibMaxList;
    }

    public void setIibMaxList(List<Float> iibMaxList) {
        this.iibMaxList = iibMaxList;
    }

    public List<Float> getSrList() {
        return srList;
    }

    public void setSrList(List<Float> srList) {
        this.srList = srList;
    }

    public List<Float> getVccMinList() {
        return vccMinList;
    }

    public void setVccMinList(List<Float> vccMinList) {
        this.vccMinList = vccMinList;
    }

    public List<Float> getVccMaxList() {
        return vccMaxList;
    }

    public void setVccMaxList(List<Float> vccMaxList) {
        this.vccMaxList = vccMaxList;
    }

    public List<Float> getVioMaxList() {
        return vioMaxList;
    }

    public void setVioMaxList(List<Float> vioMaxList) {
        this.vioMaxList = vioMaxList;
    }

    public float getTimeResponseMax() {
        return timeResponseMax;
    }

    public void setTimeResponseMax(float timeResponseMax) {
        this.timeResponseMax = timeResponseMax;
    }

    public float getTimeResponseMin() {
        return timeResponseMin;
    }

    public void setTimeResponseMin(float timeResponseMin) {
        this.timeResponseMin = timeResponseMin;
    }

    public List<String> getOutputList() {
        return outputList;
    }

    public void setOutputList(List<String> outputList) {
        this.outputList = outputList;
    }

    public List<Float> getTimeResponseList() {
        return timeResponseList;
    }

    public void setTimeResponseList(List<Float> timeResponseList) {
        this.timeResponseList = timeResponseList;
    }

    public List<String> getOutputChecked() {
        return outputChecked;
    }

    public void setOutputChecked(List<String> outputChecked) {
        this.outputChecked = outputChecked;
    }

    public List<Float> getVicmList() {
        return vicmList;
    }

    public void setVicmList(List<Float> vicmList) {
        this.vicmList = vicmList;
    }

    public float getVicmMax() {
        return vicmMax;
    }

    public void setVicmMax(float vicmMax) {
        this.vicmMax = vicmMax;
    }

    public float getVicmMin() {
        return vicmMin;
    }

    public void setVicmMin(float vicmMin) {
        this.vicmMin = vicmMin;
    }

    public float getGainMax() {
        return gainMax;
    }

    public void setGainMax(float gainMax) {
        this.gainMax = gainMax;
    }

    public float getGainMin() {
        return gainMin;
    }

    public void setGainMin(float gainMin) {
        this.gainMin = gainMin;
    }

    public List<Float> getVicmMinList() {
        return vicmMinList;
    }

    public List<Float> getVicmMaxList() {
        return vicmMaxList;
    }

    public void setVicmMaxList(List<Float> vicmMaxList) {
        this.vicmMaxList = vicmMaxList;
    }

    public void setVicmMinList(List<Float> vicmMinList) {
        this.vicmMinList = vicmMinList;
    }

    public List<Float> getGainList() {
        return gainList;
    }

    public void setGainList(List<Float> gainList) {
        this.gainList = gainList;
    }

    public float getPsrrMax() {
        return psrrMax;
    }

    public void setPsrrMax(float psrrMax) {
        this.psrrMax = psrrMax;
    }

    public float getPsrrMin() {
        return psrrMin;
    }

    public void setPsrrMin(float psrrMin) {
        this.psrrMin = psrrMin;
    }

    public List<Float> getPsrrList() {
        return psrrList;
    }

    public void setPsrrList(List<Float> psrrList) {
        this.psrrList = psrrList;
    }

    public int getNbOutputMax() {
        return nbOutputMax;
    }

    public void setNbOutputMax(int nbOutputMax) {
        this.nbOutputMax = nbOutputMax;
    }

    public int getNbOutputMin() {
        return nbOutputMin;
    }

    public void setNbOutputMin(int nbOutputMin) {
        this.nbOutputMin = nbOutputMin;
    }

    public List<String> getInputChecked() {
        return inputChecked;
    }

    public void setInputChecked(List<String> inputChecked) {
        this.inputChecked = inputChecked;
    }

    public float getBwMax() {
        return bwMax;
    }

    public void setBwMax(float bwMax) {
        this.bwMax = bwMax;
    }

    public float getBwMin() {
        return bwMin;
    }

    public void setBwMin(float bwMin) {
        this.bwMin = bwMin;
    }

    public List<String> getNbOutputList() {
        return nbOutputList;
    }

    public void setNbOutputList(List<String> nbOutputList) {
        this.nbOutputList = nbOutputList;
    }

    public List<String> getInputList() {
        return inputList;
    }

    public void setInputList(List<String> inputList) {
        this.inputList = inputList;
    }

    public List<Float> getBwList() {
        return bwList;
    }

    public void setBwList(List<Float> bwList) {
        this.bwList = bwList;
    }

    /**
     * No duplicate check: adding "Active" twice and removing it once still leaves one entry, so
     * the status filter stays on.
     */
    public void addMarketingStatus(String status){
        if (marketingStatusChecked == null) marketingStatusChecked = new ArrayList<>();
        marketingStatusChecked.add(status);
    }

    /**
     * Removes only the first equal entry. It throws NullPointerException if marketingStatusChecked
     * is still null, which holds until an add, a reset or a setter supplies a list.
     */
    public void removeMarketingStatus(String status){
        for (Iterator<String> iterator = marketingStatusChecked.iterator(); iterator.hasNext(); ) {
            String currentString = iterator.next();
            if (currentString.equals(status)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Creates the list on first use; duplicates are kept as for marketing statuses.
     */
    public void addPackage(String pack){
        if (packagesChecked == null) packagesChecked = new ArrayList<>();
        packagesChecked.add(pack);
    }

    /**
     * Removes only the first match and needs a non-null packagesChecked.
     */
    public void removePackage(String pack){
        for (Iterator<String> iterator = packagesChecked.iterator(); iterator.hasNext(); ) {
            String currentString = iterator.next();
            if (currentString.equals(pack)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Callers pass channels in the String.valueOf form that filter compares against.
     */
    public void addChannel(String channel){
        if (channelsChecked == null) channelsChecked = new ArrayList<>();
        channelsChecked.add(channel);
    }

    /**
     * Removes only the first match and needs a non-null channelsChecked.
     */
    public void removeChannel(String channel){
        for (Iterator<String> iterator = channelsChecked.iterator(); iterator.hasNext(); ) {
            String currentString = iterator.next();
            if (currentString.equals(channel)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Creates the list on first use and appends without a duplicate check.
     */
    public void addOutput(String output){
        if (outputChecked==null) outputChecked=new ArrayList<>();
        outputChecked.add(output);
    }

    /**
     * Removes only the first match and needs a non-null outputChecked.
     */
    public void removeOutput(String output){
        for (Iterator<String> iterator = outputChecked.iterator(); iterator.hasNext(); ) {
            String currentString = iterator.next();
            if (currentString.equals(output)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Creates the list on first use and appends without a duplicate check.
     */
    public void addInput(String input){
        if (inputChecked==null) inputChecked=new ArrayList<>();
        inputChecked.add(input);
    }

    /**
     * Removes only the first match and needs a non-null inputChecked.
     */
    public void removeInput(String input){
        for (Iterator<String> iterator = inputChecked.iterator(); iterator.hasNext(); ) {
            String currentString = iterator.next();
            if (currentString.equals(input)) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Copies the filter choices, the filtered list, productList and the per-parameter value lists
     * into a new manager. Each save replaces the previous snapshot.
     */
    public void saveCurrentInstanceBeforeModification(){
        //Instantiate a previous instance and save the current state of the object into it
        previousInstance = new ParametricsManager();
        // Shared by reference; filter and resetParameters assign new lists instead of changing
        // this one, so the snapshot keeps its result.
        previousInstance.setFilteredList(this.filteredList);
        // productList and the value lists are shared as well; setProductList and a rebuild assign
        // new lists rather than changing these.
        previousInstance.setProductList(productList);
        previousInstance.setMarketingStatusList(marketingStatusList);
        previousInstance.setUnitpriceList(unitpriceList);
        previousInstance.setPackagesList(packagesList);
        previousInstance.setTemperatureMinList(temperatureMinList);
        previousInstance.setTemperatureMaxList(temperatureMaxList);
        previousInstance.setTemperatureList(temperatureList);
        previousInstance.setChannelList(channelList);
        previousInstance.setEnTypList(enTypList);
        previousInstance.setGbpList(gbpList);
        previousInstance.setIoutList(ioutList);
        previousInstance.setIccMaxList(iccMaxList);
        previousInstance.setIccTypList(iccTypList);
        previousInstance.setIibMaxList(iibMaxList);
        previousInstance.setSrList(srList);
        previousInstance.setVccList(vccList);
        previousInstance.setVccMinList(vccMinList);
        previousInstance.setVccMaxList(vccMaxList);
        previousInstance.setVioMaxList(vioMaxList);
        previousInstance.setOutputList(outputList);
        previousInstance.setTimeResponseList(timeResponseList);
        previousInstance.setGainList(gainList);
        previousInstance.setVicmList(vicmList);
        previousInstance.setVicmMinList(vicmMinList);
        previousInstance.setVicmMaxList(vicmMaxList);
        previousInstance.setPsrrList(psrrList);
        previousInstance.setBwList(bwList);
        previousInstance.setNbOutputList(nbOutputList);
        previousInstance.setInputList(inputList);

        // Strings are immutable, so sharing the reference is enough.
        previousInstance.setPartNumberSearch(partNumberSearch);
        // The checked lists are copied, so add and remove calls on this manager leave the
        // snapshot as it was.
        previousInstance.setMarketingStatusChecked(marketingStatusChecked == null ? null : new ArrayList<>(marketingStatusChecked));
        // The numeric bounds and flags are primitives and are copied by value, so later changes
        // here do not reach the snapshot.
        previousInstance.setUnitPriceMin(unitPriceMin);
        previousInstance.setUnitPriceMax(unitPriceMax);
        previousInstance.setPackagesChecked(packagesChecked == null ? null : new ArrayList<>(packagesChecked));
        previousInstance.setTempMin(tempMin);
        previousInstance.setTempMax(tempMax);
        previousInstance.setAutograde(autograde);
        previousInstance.setChannelsChecked(channelsChecked == null ? null : new ArrayList<>(channelsChecked));
        previousInstance.setEnTypMin(enTypMin);
        previousInstance.setEnTypMax(enTypMax);
        previousInstance.setGbpMin(gbpMin);
        previousInstance.setGbpMax(gbpMax);
        previousInstance.setiOutMin(iOutMin);
        previousInstance.setiOutMax(iOutMax);
        previousInstance.setIccMaxLow(iccMaxLow);
        previousInstance.setIccMaxHigh(iccMaxHigh);
        previousInstance.setIccTypMin(iccTypMin);
        previousInstance.setIccTypMax(iccTypMax);
        previousInstance.setIibMaxLow(iibMaxLow);
        previousInstance.setIibMaxHigh(iibMaxHigh);
        // Both rail-to-rail choices travel with the snapshot, so a restore brings back the same
        // radio button selection.
        previousInstance.setR2rin(r2rin);
        previousInstance.setR2rout(r2rout);
        previousInstance.setSrMin(srMin);
        previousInstance.setSrMax(srMax);
        previousInstance.setVccMin(vccMin);
        previousInstance.setVccMax(vccMax);
        previousInstance.setVioMaxLow(vioMaxLow);
        previousInstance.setVioMaxHigh(vioMaxHigh);
        previousInstance.setOutputChecked(outputChecked == null ? null : new ArrayList<>(outputChecked));
        previousInstance.setTimeResponseMin(timeResponseMin);
        previousInstance.setTimeResponseMax(timeResponseMax);
        previousInstance.setGainMin(gainMin);
        previousInstance.setGainMax(gainMax);
        previousInstance.setVicmMin(vicmMin);
        previousInstance.setVicmMax(vicmMax);
        previousInstance.setPsrrMin(psrrMin);
        previousInstance.setPsrrMax(psrrMax);
        previousInstance.setBwMin(bwMin);
        previousInstance.setBwMax(bwMax);
        previousInstance.setInputChecked(inputChecked == null ? null : new ArrayList<>(inputChecked));
        previousInstance.setNbOutputMin(nbOutputMin);
        previousInstance.setNbOutputMax(nbOutputMax);
    }

    /**
     * The shared manager becomes the snapshot, whose own previousInstance is null, so a second
     * restore in a row leaves null. getInstance then builds a fresh, empty manager.
     */
    public void restorePreviousInstance(){
        parametricsManager = previousInstance;
        previousInstance = null;
    }

    /**
     * 0 and 1 map to the no and yes ids; any other value maps to the all id.
     */
    public int getR2rinId(){
        switch (r2rin){
            case 0:
                return R.id.r2r_in_no;
            case 1:
                return R.id.r2r_in_yes;
            default:
                return R.id.r2r_in_all;

        }
    }

    /**
     * Same mapping for the output choice: 0 no, 1 yes, anything else all.
     */
    public int getR2routId(){
        switch (r2rout){
            case 0:
                return R.id.r2r_out_no;
            case 1:
                return R.id.r2r_out_yes;
            default:
                return R.id.r2r_out_all;
        }
    }

}
