/*
 * Stand-in for AChartEngine's SeriesSelection: returned by GraphicalView when a touch fell on a
 * point of the chart (the screens only ask whether there is one).
 */
package org.achartengine.model;

/**
 * Carries nothing here, unlike AChartEngine's, which holds the series and point indexes and the
 * values.
 */
public class SeriesSelection {
}
