/*
 * Turns analysis SQL text into DbtSecondaryCalc objects by splitting it at each "metrics." call
 * and reading quoted arguments from each piece. Pieces are handled in text order: a calculate
 * piece sets the metric and grain that later pieces reuse. Each secondary piece is built by
 * populateDbtCalc, which reads its arguments through the tag readers and gets its name from
 * generateName.
 */
package com.gallario.convert;

import com.gallario.dbt_model.DbtSecondaryCalc;
import com.gallario.utils.Tools;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Calculations {

  private static final Logger logger = LogManager.getLogger(Calculations.class);

  /**
   * Returns an empty list when there is nothing to parse, but null when a calculate piece lacks a
   * metric. Pieces before the first calculate see an empty metric and grain.
   */
  public static ArrayList<DbtSecondaryCalc> parseSecondaryCalcs(String fileContent) {
    ArrayList<DbtSecondaryCalc> secondaryCalcs = new ArrayList<>();
    if (!fileContent.contains("secondary_calculations")) {
      return secondaryCalcs;
    }
    String metric = "";
    String grain = "";
    String[] rawList = fileContent.split("metrics\\.");
    // Fewer than three pieces means fewer than two markers, which is too few for a calculate call
    // followed by a secondary call.
    if (rawList.length < 3) {
      return secondaryCalcs;
    }
    for (String component : rawList) {
      if (component.startsWith("calculate")) {
        metric = getStringTagValue(component, "metric(", "'");
        if (!Tools.hasStringValue(metric)) {
          logger.error("No metric was found in analysis sql so no secondary calculations will be added");
          return null;
        }
        grain = getStringTagValue(component, "grain=", "'");
      }
      // A period_over_period piece yields two calcs. The first is a previous-value child, added
      // only when exists finds no match; the second is a comparison calc whose comparison metric
      // is the child's name.
      if (component.startsWith("period_over_period")) {
        DbtSecondaryCalc calc =
            populateDbtCalc(component, metric, null, grain, "previous", "prev", true);
        if (!calc.exists(secondaryCalcs)) {
          secondaryCalcs.add(calc);
        }
        // now add the time series metric
        DbtSecondaryCalc calc2 =
            populateDbtCalc(component, metric, calc.getName(), grain, "period_over_period", "pop", false);
        // Only difference and ratio are kept, and ratio is shown as a percentage. Any other
        // strategy, including the empty one from a missing tag, drops this calc but not its child.
        if (calc2.getComparison_strategy().equals("difference")) {
          secondaryCalcs.add(calc2);
        } else if (calc2.getComparison_strategy().equals("ratio")) {
          calc2.setFormat("Percent");
          secondaryCalcs.add(calc2);
        } else {
          logger.warn("Don't recognize time series metric comparison strategy of '"
              + calc.getComparison_strategy() + "' so metric will not be added");
        }
      }
      if (component.startsWith("period_to_date")) {
        DbtSecondaryCalc calc =
            populateDbtCalc(component, metric, null, grain, "period_to_date", "to_date", false);
        secondaryCalcs.add(calc);
      }
      if (component.startsWith("rolling")) {
        DbtSecondaryCalc calc =
            populateDbtCalc(component, metric, null, grain, "rolling", "rolling", false);
        secondaryCalcs.add(calc);
      }
    }
    return secondaryCalcs;
  }

  /**
   * Strategy, aggregate and period are read in double quotes, and interval is read as a bare
   * number (-1 when absent). The grain is offered to Tools.coalesce as the alternative to the
   * period read here.
   */
  private static DbtSecondaryCalc populateDbtCalc(final String component, final String metric,
      final String comparisonMetric, final String grain,
      final String previous, final String prev, boolean isChild) {
    DbtSecondaryCalc calc = new DbtSecondaryCalc();
    calc.setComparison_strategy(getStringTagValue(component, "comparison_strategy=", "\""));
    calc.setInterval(getIntTagValue(component, "interval="));
    calc.setAggregation(getStringTagValue(component, "aggregate=", "\""));
    calc.setFunction(previous);
    calc.setShort_function(prev);
    calc.setMetric(metric);
    calc.setComparison_metric(comparisonMetric);
    // The period is set before the name is built, so the generated name includes the period.
    calc.setPeriod(Tools.mapToSimplePeriod(
        Tools.coalesce(getStringTagValue(component, "period=", "\""), grain), generateName(calc, isChild)));
    calc.setName(generateName(calc, isChild));
    return calc;
  }

  /**
   * An alias is used whole. Otherwise aggregation, metric, short function, strategy, interval and
   * period are joined with spaces, and each optional part is dropped when its Tools check fails.
   * Metric revenue, short function pop, strategy ratio, interval 1 and period month give "revenue
   * pop ratio 1 month"; a child omits the strategy.
   */
  private static String generateName(DbtSecondaryCalc calc, Boolean isChild) {
    if (!Tools.hasStringValue(calc.getAlias())) {
      return (Tools.hasStringValue(calc.getAggregation()) ? calc.getAggregation() + " " : "")
          + calc.getMetric() + " " + calc.getShort_function()
          + ((!isChild && Tools.hasStringValue(calc.getComparison_strategy()))
              ? " " + calc.getComparison_strategy()
              : "")
          + (Tools.hasPositiveIntegerValue(calc.getInterval()) ? " " + calc.getInterval() : "")
          + (Tools.hasStringValue(calc.getPeriod()) ? " " + calc.getPeriod() : "");
    } else
      return calc.getAlias();
  }

  /**
   * Returns the text between tag plus quote and the next same quote, so metric( with ' in
   * metric('revenue') gives revenue. A missing tag or closing quote gives an empty string.
   */
  private static String getStringTagValue(String fullString, String tag, String quote) {
    if (!fullString.contains(tag + quote)) {
      return "";
    } else {
      String value;
      Integer end = fullString.indexOf(quote,
          fullString.indexOf(tag + quote) + tag.length() + quote.length());
      if (end > 0) {
        value = fullString.substring(fullString.indexOf(tag + quote) + (tag.length() + quote.length()), end);
        return value;
      } else {
        logger.error("Mismatched single quotes found");
        return "";
      }
    }
  }

  /**
   * Digits are read until the first non-digit, but index 0 is never tested. So interval=3) gives
   * 3, interval= 3) fails to parse " 3" and gives -1, and digits running to the end of the text
   * also give -1.
   */
  private static Integer getIntTagValue(String fullString, String tag) {
    if (!fullString.contains(tag)) {
      return -1;
    } else {
      fullString = fullString.substring(fullString.indexOf(tag) + tag.length());
      // read digits until the first non-digit character
      for (Integer i = 0; i < fullString.length(); i++) {
        if (!isNumeric(fullString.substring(i, i + 1)) & i > 0) {
          try {
            return Integer.parseInt(fullString.substring(0, i));
          } catch (NumberFormatException e) {
            return -1;
          }
        }
      }
    }
    return -1;
  }

  private static boolean isNumeric(String str) {
    return str != null && str.matches("[0-9]+");
  }

}
