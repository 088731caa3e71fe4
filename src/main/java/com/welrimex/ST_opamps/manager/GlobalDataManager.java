/*
 * Holds one shared, lazily created store of application state: the product catalog, the user's
 * current selections, competitor cross-references, search results split by category, and a table
 * from part number to rank. Each op amp and comparator selector copies its product type out of the
 * catalog, derives an upper supply bound from the requested Vcc, filters through a private helper,
 * retries with a looser bound when the first pass finds nothing, and returns the best-ranked
 * match. Ranking reads marketingRankMap and writes the rank onto the product objects themselves
 * before sorting. The catalog and rank table must be set before any selector is called; otherwise
 * the selector returns null or falls back to filter order. Likewise, addProductsToSearchList must
 * run before getSearchedListForCategory or getFirstTabWithData can see results.
 */
package com.welrimex.ST_opamps.manager;

import com.welrimex.ST_opamps.model.STComparator;
import com.welrimex.ST_opamps.model.STCompetitor;
import com.welrimex.ST_opamps.model.STCompetitorCrossReference;
import com.welrimex.ST_opamps.model.STOperationalAmplifier;
import com.welrimex.ST_opamps.model.STProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GlobalDataManager {

    /**
     * The single shared instance, created on the first getInstance call; every caller reads and
     * writes the same fields through it.
     */
    private static GlobalDataManager globalDataManager;
    /**
     * Catalog that every select method searches. It stays null until setGlobalProductList or one
     * of the add methods runs, and while it is null each selector returns null without filtering.
     */
    private List<STProduct> globalProductList;
    /**
     * isSynchronizing and dataSet are only stored and returned here; no method in this class reads
     * them to change its behaviour.
     */
    private boolean isSynchronizing;
    private boolean dataSet;

    private STProduct selectedRPN;

    private STCompetitor competitorProductSelected;
    private STCompetitorCrossReference crossReferenceSelected;
    /**
     * Source for getCrossReferenceMatchingQuery; when it is null or empty, that method returns an
     * empty list.
     */
    private List<STCompetitorCrossReference> crossReferenceList;
    /**
     * Source for getCompetitorSelected; when it is null or empty, that method returns null.
     */
    private List<STCompetitor> competitorList;

    /**
     * addProductsToSearchList replaces all five per-category lists together, and they are null
     * until its first call, so getSearchedListForCategory can return null even for a known
     * category.
     */
    private List<STProduct> searchOpampList;
    private List<STProduct> searchComparatorList;
    private List<STProduct> searchCurrentSensingList;
    private List<STProduct> searchPowerAmplifierList;
    private List<STProduct> searchVideoAmplifierList;

    private STProduct productSelectedForDatasheetDownload;

    /**
     * Maps part number to marketing rank. The ranking helpers give rank 0 to any part missing from
     * the map; when the map itself is null they skip ranking, and the first candidate in filter
     * order is returned.
     */
    private HashMap<String, Integer> marketingRankMap;

    // OPAMP modes
    public static final int MODE_PHOTODIODE = 1;
    /**
     * These values choose a filter set in getOpAmpListDependingOnMode; any other int matches no
     * branch, so the helper returns an empty list and selectOpAmpForGbpAndVcc returns null.
     */
    public static final int MODE_PHOTODIODE_ALTERNATIVE = 2;
    public static final int MODE_CLASSIC = 3;
    public static final int MODE_LOW_SIDE_CURRENT_SENSING = 4;
    public static final int MODE_ONE_OR_TWO_CHANNELS = 5;
    public static final int MODE_INPUT_TRANSLATION = 6;

    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    public static GlobalDataManager getInstance() {
        if (globalDataManager == null) {
            globalDataManager = new GlobalDataManager();
        }
        return globalDataManager;
    }

    /**
     * Private, so getInstance is the only way to obtain the instance; every field starts as null
     * or false until a setter or loader fills it.
     */
    private GlobalDataManager() {

    }

    public List<STProduct> getGlobalProductList() {
        return globalProductList;
    }

    /**
     * Stores the caller's list reference itself, so later add, update and remove calls modify that
     * same list object.
     */
    public void setGlobalProductList(List<STProduct> globalProductList) {
        this.globalProductList = globalProductList;
    }

    /**
     * Appends each product not already present, judged by STProduct.equals, and creates the
     * catalog if it is still null. Each contains call scans the whole catalog, so cost grows with
     * catalog size times input size. A null productList throws NullPointerException in the loop.
     */
    public void addProductsToGlobalList(List<STProduct> productList) {
        if (globalProductList == null) {
            globalProductList = new ArrayList<>();
        }
        for (STProduct product : productList) {
            if (!globalProductList.contains(product)) {
                globalProductList.add(product);
            }
        }
    }

    public boolean isSynchronizing() {
        return isSynchronizing;
    }

    public void setSynchronizing(boolean synchronizing) {
        isSynchronizing = synchronizing;
    }

    public STProduct getSelectedRPN() {
        return selectedRPN;
    }

    public void setSelectedRPN(STProduct selectedRPN) {
        this.selectedRPN = selectedRPN;
    }

    public STCompetitor getCompetitorProductSelected() {
        return competitorProductSelected;
    }

    public void setCompetitorProductSelected(STCompetitor competitorProductSelected) {
        this.competitorProductSelected = competitorProductSelected;
    }

    public STCompetitorCrossReference getCrossReferenceSelected() {
        return crossReferenceSelected;
    }

    public void setCrossReferenceSelected(STCompetitorCrossReference crossReferenceSelected) {
        this.crossReferenceSelected = crossReferenceSelected;
    }

    public List<STCompetitorCrossReference> getCrossReferenceList() {
        return crossReferenceList;
    }

    public void setCrossReferenceList(List<STCompetitorCrossReference> crossReferenceList) {
        this.crossReferenceList = crossReferenceList;
    }

    public List<STCompetitor> getCompetitorList() {
        return competitorList;
    }

    public void setCompetitorList(List<STCompetitor> competitorList) {
        this.competitorList = competitorList;
    }

    /**
     * Returns the stored list for one of the five category keys, matched case-sensitively. Any
     * other key returns null, and a null key throws NullPointerException from the String switch.
     * The returned list is the field itself, so changes to it affect later calls.
     */
    public List<STProduct> getSearchedListForCategory(String category) {
        List<STProduct> list;
        switch (category) {
            case "OpAmp":
                list = this.searchOpampList;
                break;
            case "Comparator":
                list = this.searchComparatorList;
                break;
            case "CurrentSensing":
                list = this.searchCurrentSensingList;
                break;
            case "PowerAmplifier":
                list = this.searchPowerAmplifierList;
                break;
            case "VideoAmplifier":
                list = this.searchVideoAmplifierList;
                break;
            default:
                list = null;
                break;
        }

        return list;
    }

    /**
     * Discards earlier results by starting five new empty lists on every call, then files each
     * product under the list whose key equals its category. Products whose category matches none
     * of the five keys are dropped, and an empty input leaves all five lists empty but non-null.
     */
    public void addProductsToSearchList(List<STProduct> productList) {
        this.searchOpampList = new ArrayList<>();
        this.searchComparatorList = new ArrayList<>();
        this.searchCurrentSensingList = new ArrayList<>();
        this.searchPowerAmplifierList = new ArrayList<>();
        this.searchVideoAmplifierList = new ArrayList<>();
        for (STProduct searchedProduct : productList) {

            // A product with a null category throws NullPointerException here, which stops the
            // loop and leaves the lists partly filled.
            switch (searchedProduct.getCategory()) {
                case "OpAmp":
                    this.searchOpampList.add(searchedProduct);
                    break;
                case "Comparator":
                    this.searchComparatorList.add(searchedProduct);
                    break;
                case "CurrentSensing":
                    this.searchCurrentSensingList.add(searchedProduct);
                    break;
                case "PowerAmplifier":
                    this.searchPowerAmplifierList.add(searchedProduct);
                    break;
                case "VideoAmplifier":
                    this.searchVideoAmplifierList.add(searchedProduct);
                    break;
            }
        }
    }

    /**
     * Returns the tab index of the first non-empty category, in the order OpAmp 0, Comparator 1,
     * CurrentSensing 2, PowerAmplifier 3, VideoAmplifier 4. It also returns 0 when every list is
     * null or empty. Example: empty OpAmp and Comparator lists with three CurrentSensing entries
     * give 2.
     */
    public int getFirstTabWithData() {
        int index = 0;
        if (searchOpampList == null || searchOpampList.size() == 0) {
            if (searchComparatorList != null && searchComparatorList.size() > 0) {
                index = 1;
            } else if (searchCurrentSensingList != null && searchCurrentSensingList.size() > 0) {
                index = 2;
            } else if (searchPowerAmplifierList != null && searchPowerAmplifierList.size() > 0) {
                index = 3;
            } else if (searchVideoAmplifierList != null && searchVideoAmplifierList.size() > 0) {
                index = 4;
            }
        }
        return index;
    }

    /**
     * Collects, in list order, every cross-reference whose competitor part begins with the query.
     * The result is always a new list, which is empty when nothing matches or crossReferenceList
     * is null or empty.
     */
    public List<STCompetitorCrossReference> getCrossReferenceMatchingQuery(String query) {
        List<STCompetitorCrossReference> resultList = new ArrayList<>();
        //first ensure that the corresponding list is not empty
        if (crossReferenceList != null && crossReferenceList.size() > 0) {
            for (STCompetitorCrossReference reference : crossReferenceList) {
                // startsWith is case-sensitive, so query "ab" does not match part "AB12". A null
                // query throws NullPointerException once the list has entries.
                if (reference.getCompetitorPart().startsWith(query)) {
                    resultList.add(reference);
                }
            }
        }
        return resultList;
    }

    /**
     * Returns the first competitor whose part number and vendor both equal the arguments exactly,
     * so later duplicates are never reached. Returns null when nothing matches or the list is null
     * or empty.
     */
    public STCompetitor getCompetitorSelected(String partNumber, String vendor) {
        // first ensure that the competitor list is not empty
        if (competitorList != null && competitorList.size() > 0) {
            for (STCompetitor competitor : competitorList) {
                if (competitor.getPartNumber().equals(partNumber) && competitor.getVendor().equals(vendor)) {
                    return competitor;
                }
            }
        }
        return null;
    }

    /**
     * Picks one op amp for a minimum gain-bandwidth and a supply voltage, using the filter set
     * chosen by mode. The first pass limits the part's maximum supply to a band above vcc. If that
     * finds nothing and a band was used, a second pass drops the band. Returns the best-ranked
     * match, or null when the catalog is null or nothing passes.
     */
    public STOperationalAmplifier selectOpAmpForGbpAndVcc(float gbp, float vcc, int mode) {
        STOperationalAmplifier selectedOpAmp = null;
        if (globalProductList != null) {
            // collect all operational amplifiers from global list
            List<STOperationalAmplifier> categoryControlledOpAmpList = new ArrayList<>();         //this wll contain all opAmps from Category
            List<STOperationalAmplifier> matchingOpAmpList = new ArrayList<>();
            for (STProduct product : globalProductList) {
                // Collecting into a new list means later sorting and filtering never reorder
                // globalProductList itself, although the objects are shared.
                if (product instanceof STOperationalAmplifier) {
                    categoryControlledOpAmpList.add((STOperationalAmplifier) product);
                }
            }

            // Derives the upper bound on a part's VccMax: vcc up to 5.5 gives 6, and vcc up to 16
            // gives 16; both enable the banded pass. Example: vcc 3.3 first accepts only parts
            // with 3.3 <= VccMax <= 6, and vcc 12 accepts 12 <= VccMax <= 16. Above 16 the bound
            // is vcc itself and no band applies.
            boolean wideVcc = false;
            float vccMaxWide = 0f;
            if (vcc <= 5.5f) {
                vccMaxWide = 6f;
                wideVcc = true;
            } else if (vcc <= 16) {
                vccMaxWide = 16f;
                wideVcc = true;
            } else {
                vccMaxWide = vcc;
            }

            matchingOpAmpList = getOpAmpListDependingOnMode(mode, categoryControlledOpAmpList, gbp, vcc, vccMaxWide, wideVcc);

            // Runs only when the banded pass was empty. It passes wideVcc false, so any part whose
            // supply range contains vcc qualifies, for example a VccMax of 36 for vcc 3.3.
            if (matchingOpAmpList.size() == 0 && wideVcc) {
                matchingOpAmpList = getOpAmpListDependingOnMode(mode, categoryControlledOpAmpList, gbp, vcc, vcc, false);
            }
            // keep the op amp with the highest marketing rank
            selectedOpAmp = findHighestMarketingRankOpAmp(matchingOpAmpList);
        }
        return selectedOpAmp;
    }


    /**
     * Every mode shares three base conditions: stored GBP times 1,000,000 above the requested gbp,
     * VccMin <= vcc, and VccMax >= vcc. With wideVcc true, each branch also requires VccMax <=
     * vccMaxWide. Modes then add channel, offset or bias limits.
     */
    private List<STOperationalAmplifier> getOpAmpListDependingOnMode(int mode, List<STOperationalAmplifier> categoryControlledOpAmpList, float gbp, float vcc, float vccMaxWide, boolean wideVcc) {
        List<STOperationalAmplifier> matchingOpAmpList = new ArrayList<>();

        if (mode == MODE_CLASSIC) {
            if (wideVcc == false) {
                for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                    // The stored GBP is scaled by 1,000,000 before a strict comparison. A stored
                    // 1.2 becomes 1,200,000 and passes a request of 1,000,000, while a stored 1.0
                    // only equals the request and is rejected.
                    if (opAmp.getGbp() * 1000000 > gbp &&
                            opAmp.getVccMin() <= vcc &&
                            opAmp.getVccMax() >= vcc) {
                        matchingOpAmpList.add(opAmp);
                    }
                }
            } else {
                for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                    // In this banded form, the added VccMax <= vccMaxWide keeps parts rated far
                    // above the request out of the first pass.
                    if (opAmp.getGbp() * 1000000 > gbp &&
                            opAmp.getVccMin() <= vcc &&
                            opAmp.getVccMax() <= vccMaxWide &&
                            opAmp.getVccMax() >= vcc) {
                        matchingOpAmpList.add(opAmp);
                    }
                }
            }
        } else if (mode == MODE_PHOTODIODE) {
            if (wideVcc == false) {
                for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                    // Photodiode mode also needs IibMax below 100, VioMax below 1.0, exactly one
                    // channel and a part passing checkCompensatedOpAmp. These values are compared as
                    // stored, without scaling.
                    if (opAmp.getGbp() * 1000000 > gbp &&
                            opAmp.getVccMin() <= vcc &&
                            opAmp.getVccMax() >= vcc &&
                            opAmp.getIibMax() < 100f &&
                            opAmp.getVioMax() < 1.0f &&
                            opAmp.getChannel() == 1 &&
                            checkCompensatedOpAmp(opAmp)) {
                        matchingOpAmpList.add(opAmp);
                    }
                }
            } else {
                for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                    if (opAmp.getGbp() * 1000000 > gbp &&
                            opAmp.getVccMin() <= vcc &&
                            opAmp.getVccMax() <= vccMaxWide &&
                            opAmp.getIibMax() < 100f &&
                            opAmp.getVioMax() < 1.0f &&
                            opAmp.getChannel() == 1 &&
                            checkCompensatedOpAmp(opAmp) &&
                            opAmp.getVccMax() >= vcc) {
                        matchingOpAmpList.add(opAmp);
                    }
                }
            }
        } else if (mode == MODE_PHOTODIODE_ALTERNATIVE) {
            if (wideVcc == false) {
                for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                    // This mode drops the IibMax and checkCompensatedOpAmp conditions of
                    // MODE_PHOTODIODE and accepts one or two channels.
                    if (opAmp.getGbp() * 1000000 > gbp &&
                            opAmp.getVccMin() <= vcc &&
                            opAmp.getVccMax() >= vcc &&
                            opAmp.getVioMax() < 1.0f &&
                            (opAmp.getChannel() == 1 || opAmp.getChannel() == 2)) {
                        matchingOpAmpList.add(opAmp);
                    }
                }
            } else {
                for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                    if (opAmp.getGbp() * 1000000 > gbp &&
                            opAmp.getVccMin() <= vcc &&
                            opAmp.getVccMax() <= vccMaxWide &&
                            opAmp.getVioMax() < 1.0f &&
                            (opAmp.getChannel() == 1 || opAmp.getChannel() == 2) &&
                            opAmp.getVccMax() >= vcc) {
                        matchingOpAmpList.add(opAmp);
                    }
                }
            }
        } else if (mode == MODE_LOW_SIDE_CURRENT_SENSING) {
            // Sorts the local copy by ascending VioMax before filtering, so the matches keep that
            // order. The ranking step sorts stably by rank, so among equal ranks, or when
            // marketingRankMap is null, the lowest-VioMax part is returned.
            Collections.sort(categoryControlledOpAmpList, new Comparator<STOperationalAmplifier>() {
                @Override
                public int compare(STOperationalAmplifier lhs, STOperationalAmplifier rhs) {
                    if (lhs.getVioMax() > rhs.getVioMax()) {
                        return 1;
                    } else if (lhs.getVioMax() < rhs.getVioMax()) {
                        return -1;
                    }
                    return 0;
                }
            });
            if (wideVcc == false) {
                for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                    if (opAmp.getGbp() * 1000000 > gbp &&
                            opAmp.getVccMin() <= vcc &&
                            opAmp.getVccMax() >= vcc &&
                            (opAmp.getChannel() == 1 || opAmp.getChannel() == 2)) {
                        matchingOpAmpList.add(opAmp);
                    }
                }
            } else {
                for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                    if (opAmp.getGbp() * 1000000 > gbp &&
                            opAmp.getVccMin() <= vcc &&
                            opAmp.getVccMax() <= vccMaxWide &&
                            (opAmp.getChannel() == 1 || opAmp.getChannel() == 2) &&
                            opAmp.getVccMax() >= vcc) {
                        matchingOpAmpList.add(opAmp);
                    }
                }
            }
        } else if (mode == MODE_ONE_OR_TWO_CHANNELS) {
            // Same conditions as MODE_LOW_SIDE_CURRENT_SENSING but without the VioMax pre-sort, so
            // ties resolve in catalog order instead.
            if (wideVcc == false) {
                for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                    if (opAmp.getGbp() * 1000000 > gbp &&
                            opAmp.getVccMin() <= vcc &&
                            opAmp.getVccMax() >= vcc &&
                            (opAmp.getChannel() == 1 || opAmp.getChannel() == 2)) {
                        matchingOpAmpList.add(opAmp);
                    }
                }
            } else {
                for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                    if (opAmp.getGbp() * 1000000 > gbp &&
                            opAmp.getVccMin() <= vcc &&
                            opAmp.getVccMax() <= vccMaxWide &&
                            (opAmp.getChannel() == 1 || opAmp.getChannel() == 2) &&
                            opAmp.getVccMax() >= vcc) {
                        matchingOpAmpList.add(opAmp);
                    }
                }
            }
        } else if (mode == MODE_INPUT_TRANSLATION) {
            if (wideVcc == false) {
                for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                    // Input translation accepts only parts whose channel count is exactly four.
                    if (opAmp.getGbp() * 1000000 > gbp &&
                            opAmp.getVccMin() <= vcc &&
                            opAmp.getVccMax() >= vcc &&
                            opAmp.getChannel() == 4) {
                        matchingOpAmpList.add(opAmp);
                    }
                }
            } else {
                for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                    if (opAmp.getGbp() * 1000000 > gbp &&
                            opAmp.getVccMin() <= vcc &&
                            opAmp.getVccMax() <= vccMaxWide &&
                            opAmp.getChannel() == 4 &&
                            opAmp.getVccMax() >= vcc) {
                        matchingOpAmpList.add(opAmp);
                    }
                }
            }
        }
        return matchingOpAmpList;
    }


    /**
     * Follows the same two-pass flow as selectOpAmpForGbpAndVcc, but filters on GBP, supply and a
     * maximum input offset instead of a mode, with no channel condition.
     */
    public STOperationalAmplifier selectOpAmpForGbpVccAndVio(float gbp, float vcc, float maxVio) {
        STOperationalAmplifier selectedOpAmp = null;

        if (globalProductList != null) {
            // collect all operational amplifiers from global list
            List<STOperationalAmplifier> categoryControlledOpAmpList = new ArrayList<>();             //this wll contain all opAmps from Category
            List<STOperationalAmplifier> matchingOpAmpList = new ArrayList<>();
            for (STProduct product : globalProductList) {
                if (product instanceof STOperationalAmplifier) {
                    categoryControlledOpAmpList.add((STOperationalAmplifier) product);
                }
            }
            boolean wideVcc = false;
            float vccMaxWide = 0f;
            if (vcc <= 5.5f) {
                vccMaxWide = 6f;
                wideVcc = true;
            } else if (vcc <= 16) {
                vccMaxWide = 16f;
                wideVcc = true;
            } else {
                vccMaxWide = vcc;
            }

            matchingOpAmpList = getOpAmpListDependingOnGbpVccAndVio(categoryControlledOpAmpList, gbp, vcc, vccMaxWide, maxVio, wideVcc);

            if (matchingOpAmpList.size() == 0 && wideVcc) {
                matchingOpAmpList = getOpAmpListDependingOnGbpVccAndVio(categoryControlledOpAmpList, gbp, vcc, vcc, maxVio, false);
            }

            // keep the op amp with the highest marketing rank
            selectedOpAmp = findHighestMarketingRankOpAmp(matchingOpAmpList);
        }
        return selectedOpAmp;
    }

    private List<STOperationalAmplifier> getOpAmpListDependingOnGbpVccAndVio(List<STOperationalAmplifier> categoryControlledOpAmpList, float gbp, float vcc, float vccMaxWide, float maxVio, boolean wideVcc) {
        List<STOperationalAmplifier> matchingOpAmpList = new ArrayList<>();
        if (wideVcc == false) {
            for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                // VioMax is divided by 1000 before an inclusive comparison with maxVio. A stored
                // 500 gives 0.5 and passes maxVio 0.5, while a stored 800 gives 0.8 and fails.
                if (opAmp.getGbp() * 1000000 > gbp &&
                        opAmp.getVccMin() <= vcc &&
                        opAmp.getVccMax() >= vcc &&
                        (opAmp.getVioMax() / 1000) <= maxVio) {
                    matchingOpAmpList.add(opAmp);
                }
            }
        } else {
            for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                if (opAmp.getGbp() * 1000000 > gbp &&
                        opAmp.getVccMin() <= vcc &&
                        opAmp.getVccMax() <= vccMaxWide &&
                        (opAmp.getVioMax() / 1000) <= maxVio &&
                        opAmp.getVccMax() >= vcc) {
                    matchingOpAmpList.add(opAmp);
                }
            }
        }
        return matchingOpAmpList;
    }


    /**
     * Converts a gain and a maximum signal frequency into a required GBP, then runs the same
     * two-pass selection with a channel filter. channelNumber 0 asks for one or two channels; any
     * other value must match exactly.
     */
    public STOperationalAmplifier selectOpAmpForGainAndFmax(float gain, float fMax, float vcc, int channelNumber) {
        STOperationalAmplifier selectedOpAmp = null;
        if (globalProductList != null) {
            float maxGain = gain;

            // Only the magnitude of the gain counts, so a gain of -10 is treated as 10.
            if (gain < 0) {
                maxGain = -gain;
            }

            // Required GBP is four times gain times fMax. Example: gain -10 and fMax 100,000 give
            // 10 * 100,000 * 4 = 4,000,000, so a part's stored GBP must exceed 4.0 after the
            // 1,000,000 scaling.
            float gbp = maxGain * fMax * 4f;

            // collect all operational amplifiers from global list
            List<STOperationalAmplifier> categoryControlledOpAmpList = new ArrayList<>();             //this wll contain all opAmps from Category
            List<STOperationalAmplifier> matchingOpAmpList = new ArrayList<>();
            for (STProduct product : globalProductList) {
                if (product instanceof STOperationalAmplifier) {
                    categoryControlledOpAmpList.add((STOperationalAmplifier) product);
                }
            }
            boolean wideVcc = false;
            float vccMaxWide = 0f;
            if (vcc <= 5.5f) {
                vccMaxWide = 6f;
                wideVcc = true;
            } else if (vcc <= 16) {
                vccMaxWide = 16f;
                wideVcc = true;
            } else {
                vccMaxWide = vcc;
            }

            matchingOpAmpList = getOpAmpListDependingOnGainFmaxVccAndChannel(categoryControlledOpAmpList, maxGain, gbp, fMax, vcc, vccMaxWide, channelNumber, wideVcc);

            if (matchingOpAmpList.size() == 0 && wideVcc) {
                matchingOpAmpList = getOpAmpListDependingOnGainFmaxVccAndChannel(categoryControlledOpAmpList, maxGain, gbp, fMax, vcc, vcc, channelNumber, false);
            }

            // keep the op amp with the highest marketing rank
            selectedOpAmp = findHighestMarketingRankOpAmp(matchingOpAmpList);
        }
        return selectedOpAmp;

    }

    /**
     * Filters on GBP and supply like the other helpers. channelNumber 0 acts as a wildcard for
     * one- or two-channel parts; every other value, such as 4, must equal the part's channel count
     * exactly.
     */
    private List<STOperationalAmplifier> getOpAmpListDependingOnGainFmaxVccAndChannel(List<STOperationalAmplifier> categoryControlledOpAmpList, float maxGain, float gbp, float fMax, float vcc, float vccMaxWide, int channelNumber, boolean wideVcc) {
        List<STOperationalAmplifier> matchingOpAmpList = new ArrayList<>();
        if (channelNumber == 0) {
            if (wideVcc == false) {
                for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                    if (opAmp.getGbp() * 1000000 > gbp &&
                            opAmp.getVccMin() <= vcc &&
                            opAmp.getVccMax() >= vcc &&
                            (opAmp.getChannel() == 1 || opAmp.getChannel() == 2)) {
                        matchingOpAmpList.add(opAmp);
                    }
                }
            } else {
                for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                    if (opAmp.getGbp() * 1000000 > gbp &&
                            opAmp.getVccMin() <= vcc &&
                            opAmp.getVccMax() <= vccMaxWide &&
                            (opAmp.getChannel() == 1 || opAmp.getChannel() == 2) &&
                            opAmp.getVccMax() >= vcc) {
                        matchingOpAmpList.add(opAmp);
                    }
                }
            }
        } else {
            if (wideVcc == false) {
                for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                    if (opAmp.getGbp() * 1000000 > gbp &&
                            opAmp.getVccMin() <= vcc &&
                            opAmp.getVccMax() >= vcc &&
                            opAmp.getChannel() == channelNumber) {
                        matchingOpAmpList.add(opAmp);
                    }
                }
            } else {
                for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                    if (opAmp.getGbp() * 1000000 > gbp &&
                            opAmp.getVccMin() <= vcc &&
                            opAmp.getVccMax() <= vccMaxWide &&
                            opAmp.getChannel() == channelNumber &&
                            opAmp.getVccMax() >= vcc) {
                        matchingOpAmpList.add(opAmp);
                    }
                }
            }
        }
        return matchingOpAmpList;
    }

    /**
     * Two-pass selection that also applies an autograde rule and a maximum offset, limited to one-
     * or two-channel parts. Candidates are pre-sorted by ascending VioMax, so equal ranks resolve
     * to the lowest offset.
     */
    public STOperationalAmplifier selectOpAmpWithAutograde(float gbp, float vcc, boolean isAutoGrade, float maxVio) {
        STOperationalAmplifier selectedOpAmp = null;

        if (globalProductList != null) {
            // collect all operational amplifiers from global list
            List<STOperationalAmplifier> categoryControlledOpAmpList = new ArrayList<>();         //this wll contain all opAmps from Category
            List<STOperationalAmplifier> matchingOpAmpList = new ArrayList<>();
            for (STProduct product : globalProductList) {
                if (product instanceof STOperationalAmplifier) {
                    categoryControlledOpAmpList.add((STOperationalAmplifier) product);
                }
            }

            Collections.sort(categoryControlledOpAmpList, new Comparator<STOperationalAmplifier>() {
                @Override
                public int compare(STOperationalAmplifier lhs, STOperationalAmplifier rhs) {
                    if (lhs.getVioMax() > rhs.getVioMax()) {
                        return 1;
                    } else if (lhs.getVioMax() < rhs.getVioMax()) {
                        return -1;
                    }
                    return 0;
                }
            });

            boolean wideVcc = false;
            float vccMaxWide = 0f;
            if (vcc <= 5.5f) {
                vccMaxWide = 6f;
                wideVcc = true;
            } else if (vcc <= 16) {
                vccMaxWide = 16f;
                wideVcc = true;
            } else {
                vccMaxWide = vcc;
            }

            matchingOpAmpList = getOpAmpListDependingOnGbpVccAutogradeAndVio(categoryControlledOpAmpList, gbp, vcc, vccMaxWide, isAutoGrade, maxVio, wideVcc);

            if (matchingOpAmpList.size() == 0 && wideVcc) {
                matchingOpAmpList = getOpAmpListDependingOnGbpVccAutogradeAndVio(categoryControlledOpAmpList, gbp, vcc, vcc, isAutoGrade, maxVio, false);
            }

            selectedOpAmp = findHighestMarketingRankOpAmp(matchingOpAmpList);
        }
        return selectedOpAmp;
    }

    private List<STOperationalAmplifier> getOpAmpListDependingOnGbpVccAutogradeAndVio(List<STOperationalAmplifier> categoryControlledOpAmpList, float gbp, float vcc, float vccMaxWide, boolean isAutoGrade, float maxVio, boolean wideVcc) {
        List<STOperationalAmplifier> matchingOpAmpList = new ArrayList<>();

        if (wideVcc == false) {
            for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                // The three accepted autograde pairs reduce to one rule: a part passes unless the
                // request sets isAutoGrade and the part is not autograde. So a true request keeps
                // only autograde parts, while false keeps both kinds; the banded branch below
                // applies the same rule.
                if (opAmp.getGbp() * 1000000 > gbp &&
                        opAmp.getVccMin() <= vcc &&
                        opAmp.getVccMax() >= vcc &&
                        (opAmp.getChannel() == 1 || opAmp.getChannel() == 2) &&
                        ((opAmp.isAutoGrade() == true && isAutoGrade == true) ||
                                (opAmp.isAutoGrade() == false && isAutoGrade == false) ||
                                (opAmp.isAutoGrade() == true && isAutoGrade == false)) &&
                        (opAmp.getVioMax() / 1000) <= maxVio
                        ) {
                    matchingOpAmpList.add(opAmp);
                }
            }
        } else {
            for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                if (opAmp.getGbp() * 1000000 > gbp &&
                        opAmp.getVccMin() <= vcc &&
                        opAmp.getVccMax() <= vccMaxWide &&
                        (opAmp.getChannel() == 1 || opAmp.getChannel() == 2) &&
                        ((opAmp.isAutoGrade() == true && isAutoGrade == true) ||
                                (opAmp.isAutoGrade() == false && isAutoGrade == false) ||
                                (opAmp.isAutoGrade() == true && isAutoGrade == false)) &&
                        (opAmp.getVioMax() / 1000) <= maxVio && opAmp.getVccMax() >= vcc
                        ) {
                    matchingOpAmpList.add(opAmp);
                }
            }
        }
        return matchingOpAmpList;
    }

    /**
     * Two-pass selection limited to parts whose channel count equals channelNumber exactly. Unlike
     * selectOpAmpForGainAndFmax, 0 is not a wildcard here. Candidates are pre-sorted by ascending
     * VioMax to settle rank ties.
     */
    public STOperationalAmplifier selectOpAmpWithRequestedChannel(float gbp, float vcc, int channelNumber) {
        STOperationalAmplifier selectedOpAmp = null;

        if (globalProductList != null) {
            // collect all operational amplifiers from global list
            List<STOperationalAmplifier> categoryControlledOpAmpList = new ArrayList<>();         //this wll contain all opAmps from Category
            List<STOperationalAmplifier> matchingOpAmpList = new ArrayList<>();
            for (STProduct product : globalProductList) {
                if (product instanceof STOperationalAmplifier) {
                    categoryControlledOpAmpList.add((STOperationalAmplifier) product);
                }
            }

            Collections.sort(categoryControlledOpAmpList, new Comparator<STOperationalAmplifier>() {
                @Override
                public int compare(STOperationalAmplifier lhs, STOperationalAmplifier rhs) {
                    if (lhs.getVioMax() > rhs.getVioMax()) {
                        return 1;
                    } else if (lhs.getVioMax() < rhs.getVioMax()) {
                        return -1;
                    }
                    return 0;
                }
            });

            boolean wideVcc = false;
            float vccMaxWide = 0f;
            if (vcc <= 5.5f) {
                vccMaxWide = 6f;
                wideVcc = true;
            } else if (vcc <= 16) {
                vccMaxWide = 16f;
                wideVcc = true;
            } else {
                vccMaxWide = vcc;
            }

            matchingOpAmpList = getOpAmpListDependingOnGbpVccAndChannel(categoryControlledOpAmpList, gbp, vcc, vccMaxWide, channelNumber, wideVcc);

            if (matchingOpAmpList.size() == 0 && wideVcc) {
                matchingOpAmpList = getOpAmpListDependingOnGbpVccAndChannel(categoryControlledOpAmpList, gbp, vcc, vcc, channelNumber, false);
            }

            selectedOpAmp = findHighestMarketingRankOpAmp(matchingOpAmpList);

        }

        return selectedOpAmp;
    }

    private List<STOperationalAmplifier> getOpAmpListDependingOnGbpVccAndChannel(List<STOperationalAmplifier> categoryControlledOpAmpList, float gbp, float vcc, float vccMaxWide, int channelNumber, boolean wideVcc) {
        List<STOperationalAmplifier> matchingOpAmpList = new ArrayList<>();

        if (wideVcc == false) {
            for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                if (opAmp.getGbp() * 1000000 > gbp &&
                        opAmp.getVccMin() <= vcc &&
                        opAmp.getVccMax() >= vcc &&
                        opAmp.getChannel() == channelNumber) {
                    matchingOpAmpList.add(opAmp);
                }
            }
        } else {
            for (STOperationalAmplifier opAmp : categoryControlledOpAmpList) {
                if (opAmp.getGbp() * 1000000 > gbp &&
                        opAmp.getVccMin() <= vcc &&
                        opAmp.getVccMax() <= vccMaxWide
                        && opAmp.getVccMax() >= vcc &&
                        opAmp.getChannel() == channelNumber) {
                    matchingOpAmpList.add(opAmp);
                }
            }
        }

        return matchingOpAmpList;
    }

    /**
     * Returns the first element after ordering by descending marketing rank, or null for an empty
     * list. The input list is sorted in place, and each candidate's rank field is overwritten,
     * which also changes the objects held in globalProductList.
     */
    private STOperationalAmplifier findHighestMarketingRankOpAmp(List<STOperationalAmplifier> matchingOpAmpList) {
        STOperationalAmplifier selectedOpAmp = null;

        // if the list is not empty, order it by descending marketing rank and take the first element
        if (matchingOpAmpList.size() > 0) {
            if (marketingRankMap != null) {
                for (STOperationalAmplifier opAmp : matchingOpAmpList) {
                    if (marketingRankMap.containsKey(opAmp.getPartNumber())) {
                        opAmp.setMarketingRank(marketingRankMap.get(opAmp.getPartNumber()));
                    } else {
                        // Parts missing from the map are set to 0, so a rank written under an
                        // earlier map does not carry over.
                        opAmp.setMarketingRank(0);
                    }
                }

                // Collections.sort is stable, so equal ranks keep their incoming order. Example:
                // ranks A=3, B=0, C=3 sort to A, C, B, and A is returned.
                Collections.sort(matchingOpAmpList, new Comparator<STOperationalAmplifier>() {
                    @Override
                    public int compare(STOperationalAmplifier lhs, STOperationalAmplifier rhs) {
                        if (lhs.getMarketingRank() == rhs.getMarketingRank()) {
                            return 0;
                        } else if (lhs.getMarketingRank() > rhs.getMarketingRank()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                });
            }

            // Without a rank map, this is simply the first candidate in filter order.
            selectedOpAmp = matchingOpAmpList.get(0);
        }

        return selectedOpAmp;
    }

    /**
     * Same ranking rule as findHighestMarketingRankOpAmp, applied to comparators.
     */
    private STComparator findHighestMarketingRankComparator(List<STComparator> matchingComparatorList) {
        STComparator selectedComparator = null;

        // if the list is not empty, order it by descending marketing rank and take the first element
        if (matchingComparatorList.size() > 0) {

            if (marketingRankMap != null) {
                for (STComparator comparator : matchingComparatorList) {
                    if (marketingRankMap.containsKey(comparator.getPartNumber())) {
                        comparator.setMarketingRank(marketingRankMap.get(comparator.getPartNumber()));
                    } else {
                        comparator.setMarketingRank(0);
                    }
                }

                Collections.sort(matchingComparatorList, new Comparator<STComparator>() {
                    @Override
                    public int compare(STComparator lhs, STComparator rhs) {
                        if (lhs.getMarketingRank() == rhs.getMarketingRank()) {
                            return 0;
                        } else if (lhs.getMarketingRank() > rhs.getMarketingRank()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                });
            }
            // Comparators are never pre-sorted, so with equal ranks or a null map the first match
            // in catalog order wins.
            selectedComparator = matchingComparatorList.get(0);
        }
        return selectedComparator;
    }

    /**
     * Returns false when the part number's second-to-last character is '9', or when it ends in 'A'
     * with '9' third from last. Examples: "AB91" fails the first test, "AB92A" fails the second,
     * and "AB12" passes. Part numbers shorter than two characters always pass; a null part number
     * throws NullPointerException.
     */
    private boolean checkCompensatedOpAmp(STOperationalAmplifier opAmp) {
        boolean compensatedOpAmp = true;
        char partNumberChars[] = opAmp.getPartNumber().toCharArray();
        if (partNumberChars.length >= 2) {
            char isFixedGainCharacter = partNumberChars[partNumberChars.length - 2];
            compensatedOpAmp = isFixedGainCharacter != '9';
            if (partNumberChars.length >= 3) {
                compensatedOpAmp = compensatedOpAmp && !(partNumberChars[partNumberChars.length - 1] == 'A' && partNumberChars[partNumberChars.length - 3] == '9');
            }
        }
        return compensatedOpAmp;
    }

    /**
     * Picks one comparator whose response time is within timeResponse and whose supply range
     * contains vcc, using the same Vcc band as the op amp selectors. Returns the best-ranked
     * match, or null when the catalog is null or nothing qualifies.
     */
    public STComparator selectComparator(float timeResponse, float vcc) {
        STComparator resultComparator = null;

        if (globalProductList != null) {
            // collect all comparators from global list
            List<STComparator> categoryControlledComparatorList = new ArrayList<>();         //this wll contain all comparators from Category
            List<STComparator> matchingComparatorList = new ArrayList<>();
            for (STProduct product : globalProductList) {
                if (product instanceof STComparator) {
                    categoryControlledComparatorList.add((STComparator) product);
                }
            }

            boolean wideVcc = false;
            float vccMaxWide = 0f;
            if (vcc <= 5.5f) {
                vccMaxWide = 6f;
                wideVcc = true;
            } else if (vcc <= 16) {
                vccMaxWide = 16f;
                wideVcc = true;
            } else {
                vccMaxWide = vcc;
            }

            matchingComparatorList = getComparatorListDependingOnSettlingTimeAndVcc(categoryControlledComparatorList, timeResponse, vcc, vccMaxWide, wideVcc);

            // This retry runs whenever the first pass is empty, not only after a banded pass; for
            // vcc above 16 it applies the same bounds as the first pass.
            if (matchingComparatorList.size() == 0) {
                matchingComparatorList = getComparatorListDependingOnSettlingTimeAndVcc(categoryControlledComparatorList, timeResponse, vcc, vcc, false);
            }

            // keep the comparator with the highest marketing rank
            resultComparator = findHighestMarketingRankComparator(matchingComparatorList);
        }
        return resultComparator;
    }

    /**
     * The time limit applies to the part's response: the requested value is scaled up and must
     * strictly exceed the stored response time.
     */
    private List<STComparator> getComparatorListDependingOnSettlingTimeAndVcc(List<STComparator> categoryControlledComparatorList, float timeResponse, float vcc, float vccMaxWide, boolean wideVcc) {
        List<STComparator> matchingComparatorList = new ArrayList<>();

        if (wideVcc == false) {
            for (STComparator comparator : categoryControlledComparatorList) {

                // The request is scaled by 1,000,000, so 0.000002 becomes about 2 and accepts a
                // stored response time of 1.5 but rejects 3.
                if (timeResponse * 1000000 > comparator.getTimeResponse() &&
                        comparator.getVccMin() <= vcc &&
                        comparator.getVccMax() >= vcc) {
                    matchingComparatorList.add(comparator);
                }
            }
        } else {
            for (STComparator comparator : categoryControlledComparatorList) {
                if (timeResponse * 1000000 > comparator.getTimeResponse() &&
                        comparator.getVccMin() <= vcc &&
                        comparator.getVccMax() <= vccMaxWide &&
                        comparator.getVccMax() >= vcc) {
                    matchingComparatorList.add(comparator);
                }
            }
        }
        return matchingComparatorList;
    }


    public STProduct getProductSelectedForDatasheetDownload() {
        return productSelectedForDatasheetDownload;
    }

    public void setProductSelectedForDatasheetDownload(STProduct productSelectedForDatasheetDownload) {
        this.productSelectedForDatasheetDownload = productSelectedForDatasheetDownload;
    }

    public HashMap<String, Integer> getMarketingRankMap() {
        return marketingRankMap;
    }

    /**
     * The new map takes effect at the next ranking call; ranks already written onto product
     * objects stay until then.
     */
    public void setMarketingRankMap(HashMap<String, Integer> marketingRankMap) {
        this.marketingRankMap = marketingRankMap;
    }

    public boolean isDataSet() {
        return dataSet;
    }

    public void setDataSet(boolean dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * Appends without any duplicate check, unlike addProductsToGlobalList.
     */
    public synchronized void addProductToGlobalList(STProduct product) {
        // Creates the catalog on first use, so this can be called before any list has been set.
        if (globalProductList == null) {
            globalProductList = new ArrayList<>();
        }
        globalProductList.add(product);
    }

    /**
     * Replaces every catalog entry whose part number equals the given product's. If the catalog is
     * null or empty, the product is appended instead. When the catalog has entries and none
     * matches, nothing is added.
     */
    public synchronized void updateProductFromGlobalList(STProduct product) {
        if (globalProductList != null && globalProductList.size() > 0) {
            for (int i = 0; i < globalProductList.size(); i++) {
                // There is no break here, so entries that share a part number are all replaced by
                // the same product object. A listed product with a null part number throws
                // NullPointerException.
                if (globalProductList.get(i).getPartNumber().equals(product.getPartNumber())) {
                    globalProductList.set(i, product);
                }
            }
        } else {
            // Calling the synchronized add from inside this synchronized method works because Java
            // monitors are reentrant.
            addProductToGlobalList(product);
        }
    }

    /**
     * Removes only the first entry whose part number equals the given product's; matching uses the
     * part number, not object identity or equals.
     */
    public synchronized void removeProductFromGlobalList(STProduct product) {
        if (globalProductList != null && globalProductList.size() > 0) {
            for (Iterator<STProduct> productIterator = globalProductList.iterator(); productIterator.hasNext(); ) {
                STProduct listedProduct = productIterator.next();
                if (listedProduct.getPartNumber().equals(product.getPartNumber())) {
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that removing from the list inside the loop can raise; the break then stops
                    // after one removal.
                    productIterator.remove();
                    break;
                }
            }
        }
    }
}
