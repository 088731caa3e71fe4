/*
 * Reorders a list of catalog products in place by one table column and a direction flag, then
 * returns that same list. Columns -1 and 0 mean the same field for every product kind. Higher
 * indices are read against the category string of the first element, and each one picks a single
 * getter that an anonymous Comparator compares. Numeric getters are ranked with < and >, boolean
 * flags put true first when ascending, and other fields use their own compareTo. Each comparator
 * reads the shared direction flag and flips its result when the flag is false; an unmatched column
 * or category leaves the list as it was.
 */
package com.welrimex.ST_opamps.utils;

import com.welrimex.ST_opamps.model.STComparator;
import com.welrimex.ST_opamps.model.STCurrentSensing;
import com.welrimex.ST_opamps.model.STOperationalAmplifier;
import com.welrimex.ST_opamps.model.STPowerAmplifier;
import com.welrimex.ST_opamps.model.STProduct;
import com.welrimex.ST_opamps.model.STVideoAmplifier;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds only the static sort entry point and keeps no fields, so calls share no state and need no
 * instance or setup order.
 */
public class ProductComparatorHelper {

	/**
	 * Sorts products in place through Collections.sort, so the list must allow element
	 * replacement; an unmodifiable list makes the sort throw UnsupportedOperationException.
	 * ascendentSort is final because every anonymous comparator below captures it: true orders
	 * small to large, false orders large to small. column selects the field. Columns -1 and 0 work
	 * for any list, while 1 and above depend on the first product's category and require every
	 * element to be the subclass that category implies.
	 */
	public static List<STProduct> sortProductListByColumn(
			final List<STProduct> products, final boolean ascendentSort,
			int column) {
		// Part-number sorting does not look at the category, so this branch and the next one also
		// accept an empty list; Collections.sort leaves an empty or single-element list alone.
		if (column == -1) {
			// Descending order comes from swapping the operands of compareTo, not from negating
			// its result. For part numbers A and B, ascending calls A.compareTo(B) and descending
			// calls B.compareTo(A), which gives the opposite sign and so places B first.
			Collections.sort(products, new Comparator<STProduct>() {

				@Override
				public int compare(STProduct lhs, STProduct rhs) {
					// ascendentSort is tested on every comparison, but because it is final its
					// value cannot change during one sort, so the ordering stays consistent, as
					// Collections.sort requires.
					if (ascendentSort) {
						return lhs.getPartNumber()
								.compareTo(rhs.getPartNumber());
					} else {
						// Swapping the receiver makes descending order the exact mirror of
						// ascending, and parts that tie under compareTo still return 0 and keep
						// their place.
						return rhs.getPartNumber()
								.compareTo(lhs.getPartNumber());
					}
				}

			});
		} else if (column == 0) {
			// Column 0 ranks by marketing status through that value's own compareTo, again
			// swapping operands for descending order; like column -1 it needs no category lookup.
			Collections.sort(products, new Comparator<STProduct>() {

				@Override
				public int compare(STProduct lhs, STProduct rhs) {
					if (ascendentSort) {
						return lhs.getMarketingStatus().compareTo(
								rhs.getMarketingStatus());
					} else {
						// Statuses that compare equal return 0 in both directions, so a list
						// already sorted by part number stays sorted by part number within each
						// status.
						return rhs.getMarketingStatus().compareTo(
								lhs.getMarketingStatus());
					}
				}

			});
		} else {
			// the first product's category decides which columns exist
			String category = products.get(0).getCategory();
			// A switch on a String matches with equals, so category names must match exactly,
			// including case, and a null category makes the switch throw NullPointerException. An
			// empty list fails before this, at get(0), with IndexOutOfBoundsException, so columns
			// 1 and above need at least one product.
			switch (category) {
			// Current-sensing columns: 1 and 2 are the temperature range, 3 to 9 are fields read
			// after casting to STCurrentSensing, 10 is packages and 11 is unit price. Any column
			// above 11 matches no branch here, so the list comes back in its incoming order.
			case "CurrentSensing":
				if (column == 1) {
					// Three-way numeric comparison: a smaller left value returns -1 when
					// ascending, a larger one returns 1, and equal values return 0. With minimum
					// temperatures -40 and 25, ascending gives -1, so -40 comes first; descending
					// gives 1, so 25 comes first. Collections.sort is stable, so products with
					// equal values keep the order they had before this call.
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Temperature limits are read straight from STProduct with no cast, so
							// these columns work for whichever subclass the list holds.
							if (lhs.getTemperatureMin() < rhs
									.getTemperatureMin()) {
								// When ascendentSort is false the smaller value returns 1 and
								// sorts after the larger one; the equality case needs no flip.
								return ascendentSort ? -1 : 1;
							} else if (lhs.getTemperatureMin() > rhs
									.getTemperatureMin()) {
								return ascendentSort ? 1 : -1;
							} else {
								// Returning 0 on ties in both directions keeps the comparator
								// symmetric, and together with the stable sort it lets an earlier
								// sort by another column act as the tie-breaker.
								return 0;
							}
						}

					});
				} else if (column == 2) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Maximum temperature uses the same three-way test: for 85 and 125,
							// ascending puts 85 first and descending puts 125 first.
							if (lhs.getTemperatureMax() < rhs
									.getTemperatureMax()) {
								return (ascendentSort) ? -1 : 1;
							} else if (lhs.getTemperatureMax() > rhs
									.getTemperatureMax()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				} else if (column == 3) {
					// From here on, the comparators cast both arguments to STCurrentSensing.
					// Collections.sort may pair any two elements, so a single product of another
					// class anywhere in the list makes the sort throw ClassCastException.
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// getIcc belongs to STCurrentSensing, so both arguments are cast
							// before the < test and again before the > test; a tie reaches the
							// else only after both tests fail.
							if (((STCurrentSensing) lhs).getIcc() < ((STCurrentSensing) rhs)
									.getIcc()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STCurrentSensing) lhs).getIcc() > ((STCurrentSensing) rhs)
									.getIcc()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				} else if (column == 4) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// getVicmMin and getVicmMax are sorted as independent columns 4 and 5,
							// so ordering by one says nothing about the order of the other.
							if (((STCurrentSensing) lhs).getVicmMin() < ((STCurrentSensing) rhs)
									.getVicmMin()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STCurrentSensing) lhs).getVicmMin() > ((STCurrentSensing) rhs)
									.getVicmMin()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 5) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STCurrentSensing) lhs).getVicmMax() < ((STCurrentSensing) rhs)
									.getVicmMax()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STCurrentSensing) lhs).getVicmMax() > ((STCurrentSensing) rhs)
									.getVicmMax()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 6) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Columns 6 and 7 repeat the three-way test on getVccMin and
							// getVccMax: with values 3 and 5, ascending puts the product returning
							// 3 first.
							if (((STCurrentSensing) lhs).getVccMin() < ((STCurrentSensing) rhs)
									.getVccMin()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STCurrentSensing) lhs).getVccMin() > ((STCurrentSensing) rhs)
									.getVccMin()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 7) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STCurrentSensing) lhs).getVccMax() < ((STCurrentSensing) rhs)
									.getVccMax()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STCurrentSensing) lhs).getVccMax() > ((STCurrentSensing) rhs)
									.getVccMax()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 8) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// getGain follows the same numeric rule, and equal gains fall through
							// to 0 and keep the incoming order among them.
							if (((STCurrentSensing) lhs).getGain() < ((STCurrentSensing) rhs)
									.getGain()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STCurrentSensing) lhs).getGain() > ((STCurrentSensing) rhs)
									.getGain()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 9) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Boolean column: a pair where the left flag is true and the right is
							// false compares as -1 when ascending, so flagged products lead;
							// descending returns 1 and moves them to the end. Two products with
							// the same flag compare as 0 and keep their relative order.
							if (((STCurrentSensing) lhs).isAutoGrade()
									&& !((STCurrentSensing) rhs).isAutoGrade()) {
								return (ascendentSort) ? -1 : 1;
							} else if (!((STCurrentSensing) lhs).isAutoGrade()
									&& ((STCurrentSensing) rhs).isAutoGrade()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 10) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Packages are compared with their own compareTo, with operands
							// swapped for descending, the same scheme as the part-number column;
							// this is the second-to-last current-sensing column.
							return (ascendentSort) ? lhs.getPackages()
									.compareTo(rhs.getPackages()) : rhs
									.getPackages().compareTo(lhs.getPackages());
						}

					});

				} else if (column == 11) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Unit price is read from STProduct without a cast and is the last
							// current-sensing column; it uses the same -1/1/0 pattern as the other
							// numeric columns.
							if (lhs.getUnitPrice() < rhs.getUnitPrice()) {
								return (ascendentSort) ? -1 : 1;
							} else if (lhs.getUnitPrice() > rhs.getUnitPrice()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				}

				// Without this break, control would fall into the next case, where the list could
				// be sorted again by a different field with every element cast to STComparator.
				break;
			// Category "Comparator" names a product kind, not java.util.Comparator. Column 1 is
			// getChannel, 2 and 3 are the temperature range, 4 to 11 are fields read through an
			// STComparator cast, 12 is packages and 13 is unit price.
			case "Comparator":
				if (column == 1) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Channel is compared after casting both arguments to STComparator, so
							// every element must be an STComparator; equal channel values return 0
							// and stay in their prior order.
							if (((STComparator) lhs).getChannel() < ((STComparator) rhs)
									.getChannel()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STComparator) lhs).getChannel() > ((STComparator) rhs)
									.getChannel()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				} else if (column == 2) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (lhs.getTemperatureMin() < rhs
									.getTemperatureMin()) {
								return (ascendentSort) ? -1 : 1;
							} else if (lhs.getTemperatureMin() > rhs
									.getTemperatureMin()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				} else if (column == 3) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (lhs.getTemperatureMax() < rhs
									.getTemperatureMax()) {
								return (ascendentSort) ? -1 : 1;
							} else if (lhs.getTemperatureMax() > rhs
									.getTemperatureMax()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 4) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// getIccTyp is reached here through the STComparator cast; getters
							// with the same name in other categories belong to other classes and
							// are reached only through their own case.
							if (((STComparator) lhs).getIccTyp() < ((STComparator) rhs)
									.getIccTyp()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STComparator) lhs).getIccTyp() > ((STComparator) rhs)
									.getIccTyp()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 5) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STComparator) lhs).getVccMin() < ((STComparator) rhs)
									.getVccMin()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STComparator) lhs).getVccMin() > ((STComparator) rhs)
									.getVccMin()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 6) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STComparator) lhs).getVccMax() < ((STComparator) rhs)
									.getVccMax()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STComparator) lhs).getVccMax() > ((STComparator) rhs)
									.getVccMax()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 7) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// getTimeResponse is ranked with < and >: for a response of 10 against
							// 50, ascending returns -1 and places the 10 first.
							if (((STComparator) lhs).getTimeResponse() < ((STComparator) rhs)
									.getTimeResponse()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STComparator) lhs).getTimeResponse() > ((STComparator) rhs)
									.getTimeResponse()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 8) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STComparator) lhs).getVio() < ((STComparator) rhs)
									.getVio()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STComparator) lhs).getVio() > ((STComparator) rhs)
									.getVio()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 9) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// The isR2rIn flag orders like the other booleans, with true before
							// false when ascending and after it when descending.
							if (((STComparator) lhs).isR2rIn()
									&& !((STComparator) rhs).isR2rIn()) {
								return (ascendentSort) ? -1 : 1;
							} else if (!((STComparator) lhs).isR2rIn()
									&& ((STComparator) rhs).isR2rIn()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 10) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Output is read through STComparator casts on both sides and ranked
							// by its own compareTo; the operands swap to reverse the order when
							// ascendentSort is false.
							return (ascendentSort) ? ((STComparator) lhs)
									.getOutput().compareTo(
											((STComparator) rhs).getOutput())
									: ((STComparator) rhs).getOutput()
											.compareTo(
													((STComparator) lhs)
															.getOutput());
						}

					});
				} else if (column == 11) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Column 11 applies the boolean rule to isAutoGrade: with
							// ascendentSort true, a true-false pair returns -1 and a false-true
							// pair returns 1.
							if (((STComparator) lhs).isAutoGrade()
									&& !((STComparator) rhs).isAutoGrade()) {
								return (ascendentSort) ? -1 : 1;
							} else if (!((STComparator) lhs).isAutoGrade()
									&& ((STComparator) rhs).isAutoGrade()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				} else if (column == 12) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Packages are the second-to-last Comparator-category column, read
							// from STProduct without a cast.
							return (ascendentSort) ? lhs.getPackages()
									.compareTo(rhs.getPackages()) : rhs
									.getPackages().compareTo(lhs.getPackages());
						}

					});

				} else if (column == 13) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (lhs.getUnitPrice() < rhs.getUnitPrice()) {
								return (ascendentSort) ? -1 : 1;
							} else if (lhs.getUnitPrice() > rhs.getUnitPrice()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				}

				// Ends the Comparator-category branch; any column from 14 upward matched nothing
				// here and leaves the list unchanged.
				break;
			// Op-amp columns run to 18. Column 1 is getChannel, 2 and 3 are the temperature range,
			// 4 to 16 are fields read through STOperationalAmplifier casts, 17 is packages and 18
			// is unit price.
			case "OpAmp":
				if (column == 1) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STOperationalAmplifier) lhs).getChannel() < ((STOperationalAmplifier) rhs)
									.getChannel()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STOperationalAmplifier) lhs)
									.getChannel() > ((STOperationalAmplifier) rhs)
									.getChannel()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				} else if (column == 2) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (lhs.getTemperatureMin() < rhs
									.getTemperatureMin()) {
								return (ascendentSort) ? -1 : 1;
							} else if (lhs.getTemperatureMin() > rhs
									.getTemperatureMin()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				} else if (column == 3) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (lhs.getTemperatureMax() < rhs
									.getTemperatureMax()) {
								return (ascendentSort) ? -1 : 1;
							} else if (lhs.getTemperatureMax() > rhs
									.getTemperatureMax()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 4) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// For op-amps, columns 4 to 12 are all numeric, and each casts both
							// arguments to STOperationalAmplifier before comparing one getter.
							if (((STOperationalAmplifier) lhs).getIccTyp() < ((STOperationalAmplifier) rhs)
									.getIccTyp()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STOperationalAmplifier) lhs)
									.getIccTyp() > ((STOperationalAmplifier) rhs)
									.getIccTyp()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 5) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STOperationalAmplifier) lhs).getIccMax() < ((STOperationalAmplifier) rhs)
									.getIccMax()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STOperationalAmplifier) lhs)
									.getIccMax() > ((STOperationalAmplifier) rhs)
									.getIccMax()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 6) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STOperationalAmplifier) lhs).getVccMin() < ((STOperationalAmplifier) rhs)
									.getVccMin()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STOperationalAmplifier) lhs)
									.getVccMin() > ((STOperationalAmplifier) rhs)
									.getVccMin()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 7) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STOperationalAmplifier) lhs).getVccMax() < ((STOperationalAmplifier) rhs)
									.getVccMax()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STOperationalAmplifier) lhs)
									.getVccMax() > ((STOperationalAmplifier) rhs)
									.getVccMax()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 8) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STOperationalAmplifier) lhs).getVioMax() < ((STOperationalAmplifier) rhs)
									.getVioMax()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STOperationalAmplifier) lhs)
									.getVioMax() > ((STOperationalAmplifier) rhs)
									.getVioMax()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 9) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STOperationalAmplifier) lhs).getIibMax() < ((STOperationalAmplifier) rhs)
									.getIibMax()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STOperationalAmplifier) lhs)
									.getIibMax() > ((STOperationalAmplifier) rhs)
									.getIibMax()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 10) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// getGbp is op-amp column 10, while power amplifiers place getGbp at
							// column 5, so the same getter sits at different indices in different
							// categories.
							if (((STOperationalAmplifier) lhs).getGbp() < ((STOperationalAmplifier) rhs)
									.getGbp()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STOperationalAmplifier) lhs).getGbp() > ((STOperationalAmplifier) rhs)
									.getGbp()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				} else if (column == 11) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STOperationalAmplifier) lhs).getSr() < ((STOperationalAmplifier) rhs)
									.getSr()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STOperationalAmplifier) lhs).getSr() > ((STOperationalAmplifier) rhs)
									.getSr()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				} else if (column == 12) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// getiOut is the last numeric op-amp column before the boolean flags
							// begin at 13.
							if (((STOperationalAmplifier) lhs).getiOut() < ((STOperationalAmplifier) rhs)
									.getiOut()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STOperationalAmplifier) lhs).getiOut() > ((STOperationalAmplifier) rhs)
									.getiOut()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				}

				else if (column == 13) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Columns 13, 14 and 16 are the op-amp boolean flags isR2rIn, isR2rOut
							// and isAutoGrade, each ranking true ahead of false when ascending;
							// column 15 between them is numeric.
							if (((STOperationalAmplifier) lhs).isR2rIn()
									&& !((STOperationalAmplifier) rhs)
											.isR2rIn()) {
								return (ascendentSort) ? -1 : 1;
							} else if (!((STOperationalAmplifier) lhs)
									.isR2rIn()
									&& ((STOperationalAmplifier) rhs).isR2rIn()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				} else if (column == 14) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STOperationalAmplifier) lhs).isR2rOut()
									&& !((STOperationalAmplifier) rhs)
											.isR2rOut()) {
								return (ascendentSort) ? -1 : 1;
							} else if (!((STOperationalAmplifier) lhs)
									.isR2rOut()
									&& ((STOperationalAmplifier) rhs)
											.isR2rOut()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				}

				else if (column == 15) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// getEnTyp uses the numeric three-way test, so two op-amps with equal
							// values compare as 0 and keep their order.
							if (((STOperationalAmplifier) lhs).getEnTyp() < ((STOperationalAmplifier) rhs)
									.getEnTyp()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STOperationalAmplifier) lhs)
									.getEnTyp() > ((STOperationalAmplifier) rhs)
									.getEnTyp()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				}

				else if (column == 16) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STOperationalAmplifier) lhs).isAutoGrade()
									&& !((STOperationalAmplifier) rhs)
											.isAutoGrade()) {
								return (ascendentSort) ? -1 : 1;
							} else if (!((STOperationalAmplifier) lhs)
									.isAutoGrade()
									&& ((STOperationalAmplifier) rhs)
											.isAutoGrade()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				}

				else if (column == 17) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Packages are op-amp column 17 and use the shared STProduct getter
							// with compareTo.
							return (ascendentSort) ? lhs.getPackages()
									.compareTo(rhs.getPackages()) : rhs
									.getPackages().compareTo(lhs.getPackages());
						}

					});

				} else if (column == 18) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (lhs.getUnitPrice() < rhs.getUnitPrice()) {
								return (ascendentSort) ? -1 : 1;
							} else if (lhs.getUnitPrice() > rhs.getUnitPrice()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				}

				// Ends the op-amp branch; any column above 18 leaves the list as it was.
				break;
			// Power-amplifier numbering differs from the other categories: subclass fields fill
			// columns 1 to 9, the temperature range moves to 10 and 11, more subclass fields and
			// flags take 12 to 17, then 18 is packages and 19 is unit price. A column index
			// therefore means a different field in each category.
			case "PowerAmplifier":
				if (column == 1) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Power-amplifier comparators cast both arguments to STPowerAmplifier,
							// starting with getChannel at column 1.
							if (((STPowerAmplifier) lhs).getChannel() < ((STPowerAmplifier) rhs)
									.getChannel()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STPowerAmplifier) lhs).getChannel() > ((STPowerAmplifier) rhs)
									.getChannel()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				} else if (column == 2) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STPowerAmplifier) lhs).getVccMin() < ((STPowerAmplifier) rhs)
									.getVccMin()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STPowerAmplifier) lhs).getVccMin() > ((STPowerAmplifier) rhs)
									.getVccMin()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				} else if (column == 3) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STPowerAmplifier) lhs).getVccMax() < ((STPowerAmplifier) rhs)
									.getVccMax()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STPowerAmplifier) lhs).getVccMax() > ((STPowerAmplifier) rhs)
									.getVccMax()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 4) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STPowerAmplifier) lhs).getVio() < ((STPowerAmplifier) rhs)
									.getVio()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STPowerAmplifier) lhs).getVio() > ((STPowerAmplifier) rhs)
									.getVio()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 5) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STPowerAmplifier) lhs).getGbp() < ((STPowerAmplifier) rhs)
									.getGbp()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STPowerAmplifier) lhs).getGbp() > ((STPowerAmplifier) rhs)
									.getGbp()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 6) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STPowerAmplifier) lhs).getSr() < ((STPowerAmplifier) rhs)
									.getSr()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STPowerAmplifier) lhs).getSr() > ((STPowerAmplifier) rhs)
									.getSr()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 7) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// getEn at column 7 is ranked numerically; for values 2 and 8,
							// ascending returns -1 and puts the 2 first.
							if (((STPowerAmplifier) lhs).getEn() < ((STPowerAmplifier) rhs)
									.getEn()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STPowerAmplifier) lhs).getEn() > ((STPowerAmplifier) rhs)
									.getEn()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 8) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STPowerAmplifier) lhs).getiOut() < ((STPowerAmplifier) rhs)
									.getiOut()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STPowerAmplifier) lhs).getiOut() > ((STPowerAmplifier) rhs)
									.getiOut()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 9) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// getPsrr at column 9 is the last subclass field before the
							// temperature columns.
							if (((STPowerAmplifier) lhs).getPsrr() < ((STPowerAmplifier) rhs)
									.getPsrr()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STPowerAmplifier) lhs).getPsrr() > ((STPowerAmplifier) rhs)
									.getPsrr()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				} else if (column == 10) {
					// This is the same temperature-minimum comparator as in the other categories,
					// reached here through column 10 instead of 1, 2 or 6.
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (lhs.getTemperatureMin() < rhs
									.getTemperatureMin()) {
								return (ascendentSort) ? -1 : 1;
							} else if (lhs.getTemperatureMin() > rhs
									.getTemperatureMin()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				}

				else if (column == 11) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (lhs.getTemperatureMax() < rhs
									.getTemperatureMax()) {
								return (ascendentSort) ? -1 : 1;
							} else if (lhs.getTemperatureMax() > rhs
									.getTemperatureMax()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				}

				else if (column == 12) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// getIccTyp and getIccMax for power amplifiers come after the
							// temperature range, at columns 12 and 13.
							if (((STPowerAmplifier) lhs).getIccTyp() < ((STPowerAmplifier) rhs)
									.getIccTyp()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STPowerAmplifier) lhs).getIccTyp() > ((STPowerAmplifier) rhs)
									.getIccTyp()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 13) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STPowerAmplifier) lhs).getIccMax() < ((STPowerAmplifier) rhs)
									.getIccMax()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STPowerAmplifier) lhs).getIccMax() > ((STPowerAmplifier) rhs)
									.getIccMax()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				}

				else if (column == 14) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// getIib at column 14 is the last numeric power-amplifier column
							// before the three boolean flags.
							if (((STPowerAmplifier) lhs).getIib() < ((STPowerAmplifier) rhs)
									.getIib()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STPowerAmplifier) lhs).getIib() > ((STPowerAmplifier) rhs)
									.getIib()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				}

				else if (column == 15) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Columns 15 to 17 are the flags isR2rIn, isR2rOut and isAutoGrade,
							// each putting true first when ascending.
							if (((STPowerAmplifier) lhs).isR2rIn()
									&& !((STPowerAmplifier) rhs).isR2rIn()) {
								return (ascendentSort) ? -1 : 1;
							} else if (!((STPowerAmplifier) lhs).isR2rIn()
									&& ((STPowerAmplifier) rhs).isR2rIn()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				}

				else if (column == 16) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STPowerAmplifier) lhs).isR2rOut()
									&& !((STPowerAmplifier) rhs).isR2rOut()) {
								return (ascendentSort) ? -1 : 1;
							} else if (!((STPowerAmplifier) lhs).isR2rOut()
									&& ((STPowerAmplifier) rhs).isR2rOut()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				}

				else if (column == 17) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STPowerAmplifier) lhs).isAutoGrade()
									&& !((STPowerAmplifier) rhs).isAutoGrade()) {
								return (ascendentSort) ? -1 : 1;
							} else if (!((STPowerAmplifier) lhs).isAutoGrade()
									&& ((STPowerAmplifier) rhs).isAutoGrade()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				}

				else if (column == 18) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Packages are power-amplifier column 18, compared through compareTo
							// with operands swapped for descending order.
							return (ascendentSort) ? lhs.getPackages()
									.compareTo(rhs.getPackages()) : rhs
									.getPackages().compareTo(lhs.getPackages());
						}

					});

				} else if (column == 19) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (lhs.getUnitPrice() < rhs.getUnitPrice()) {
								return (ascendentSort) ? -1 : 1;
							} else if (lhs.getUnitPrice() > rhs.getUnitPrice()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				}

				// Ends the power-amplifier branch; columns above 19 fall through it without
				// sorting.
				break;
			// Video-amplifier columns are the shortest set: 1 is input, compared with compareTo; 2
			// to 5 are numeric subclass fields; 6 and 7 are the temperature range; 8 is packages
			// and 9 is unit price.
			case "VideoAmplifier":
				if (column == 1) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Input is compared by its own compareTo after casting to
							// STVideoAmplifier; the descending branch swaps both the casts and the
							// operands so the sign reverses.
							return (ascendentSort) ? ((STVideoAmplifier) lhs)
									.getInput().compareTo(
											((STVideoAmplifier) rhs).getInput())
									: ((STVideoAmplifier) rhs).getInput()
											.compareTo(
													((STVideoAmplifier) lhs)
															.getInput());
						}

					});
				} else if (column == 2) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// getNumberOutputs is ranked with < and >: for 1 and 4 outputs,
							// ascending returns -1 and lists the single-output product first.
							if (((STVideoAmplifier) lhs).getNumberOutputs() < ((STVideoAmplifier) rhs)
									.getNumberOutputs()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STVideoAmplifier) lhs)
									.getNumberOutputs() > ((STVideoAmplifier) rhs)
									.getNumberOutputs()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				} else if (column == 3) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// getBw at column 3 follows the same numeric rule, and ties return 0.
							if (((STVideoAmplifier) lhs).getBw() < ((STVideoAmplifier) rhs)
									.getBw()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STVideoAmplifier) lhs).getBw() > ((STVideoAmplifier) rhs)
									.getBw()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 4) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// getGainMin and getGainMax are separate columns 4 and 5, so sorting
							// by one does not order the other.
							if (((STVideoAmplifier) lhs).getGainMin() < ((STVideoAmplifier) rhs)
									.getGainMin()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STVideoAmplifier) lhs).getGainMin() > ((STVideoAmplifier) rhs)
									.getGainMin()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 5) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (((STVideoAmplifier) lhs).getGainMax() < ((STVideoAmplifier) rhs)
									.getGainMax()) {
								return (ascendentSort) ? -1 : 1;
							} else if (((STVideoAmplifier) lhs).getGainMax() > ((STVideoAmplifier) rhs)
									.getGainMax()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 6) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Video amplifiers place the temperature range at columns 6 and 7,
							// read from STProduct without a cast.
							if (lhs.getTemperatureMin() < rhs
									.getTemperatureMin()) {
								return (ascendentSort) ? -1 : 1;
							} else if (lhs.getTemperatureMin() > rhs
									.getTemperatureMin()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				} else if (column == 7) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							if (lhs.getTemperatureMax() < rhs
									.getTemperatureMax()) {
								return (ascendentSort) ? -1 : 1;
							} else if (lhs.getTemperatureMax() > rhs
									.getTemperatureMax()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});
				} else if (column == 8) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Packages are video-amplifier column 8, using the shared STProduct
							// getter and compareTo.
							return (ascendentSort) ? lhs.getPackages()
									.compareTo(rhs.getPackages()) : rhs
									.getPackages().compareTo(lhs.getPackages());
						}

					});

				}

				else if (column == 9) {
					Collections.sort(products, new Comparator<STProduct>() {

						@Override
						public int compare(STProduct lhs, STProduct rhs) {
							// Unit price is the last video-amplifier column; any column above 9
							// leaves the list unsorted.
							if (lhs.getUnitPrice() < rhs.getUnitPrice()) {
								return (ascendentSort) ? -1 : 1;
							} else if (lhs.getUnitPrice() > rhs.getUnitPrice()) {
								return (ascendentSort) ? 1 : -1;
							} else {
								return 0;
							}
						}

					});

				}

				break;

			// An unrecognised category string skips all sorting: the method does not throw and
			// returns the list as it arrived, which may still hold the order from an earlier call.
			default:
				break;
			}

		}
		// The returned reference is the argument itself, sorted in place, so callers holding the
		// original list see the new order whether or not they use the return value.
		return products;

	}
}
