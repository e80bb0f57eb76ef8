/*
 * Stand-in for AChartEngine's BarChart: only its Type, which the chart screens pass to ChartFactory.
 */
package org.achartengine.chart;

public class BarChart {
	public enum Type {
		DEFAULT, STACKED
	}
}
