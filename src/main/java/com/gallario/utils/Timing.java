/*
 * Holds shared static Guava stopwatches that other code starts and stops around processing phases.
 * PrintResults reports each elapsed time as one block on standard output. Nothing is printed
 * unless the configuration has the "debug" action.
 */
package com.gallario.utils;

import com.gallario.configuration.ConfigProperties;
import com.google.common.base.Stopwatch;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Timing {

  private static final Logger logger = LogManager.getLogger(Timing.class);

  /**
   * Every watch starts unstarted, so one that is never started reports zero elapsed time.
   */
  public static Stopwatch overall = Stopwatch.createUnstarted();
  public static Stopwatch subsetSorted = Stopwatch.createUnstarted();
  public static Stopwatch projectValidation = Stopwatch.createUnstarted();
  public static Stopwatch validation = Stopwatch.createUnstarted();
  public static Stopwatch updateUUIDs = Stopwatch.createUnstarted();
  /**
   * test1 to test8 are generic slots, printed under their own names.
   */
  public static Stopwatch test1 = Stopwatch.createUnstarted();
  public static Stopwatch test2 = Stopwatch.createUnstarted();
  public static Stopwatch test3 = Stopwatch.createUnstarted();
  public static Stopwatch test4 = Stopwatch.createUnstarted();
  public static Stopwatch test5 = Stopwatch.createUnstarted();
  public static Stopwatch test6 = Stopwatch.createUnstarted();
  public static Stopwatch test7 = Stopwatch.createUnstarted();
  public static Stopwatch test8 = Stopwatch.createUnstarted();


  /**
   * Reads the watches as they stand when called; a watch still running shows its time so far.
   */
  public static void PrintResults(ConfigProperties appConfig) {
    // timing results are only printed in debug mode
    if (appConfig.hasAction("debug")) {
      // The report is built as one string so it reaches standard output in a single println.
      String out = "TIMING RESULTS\n";
      out += "  - overall took " + overall.toString() + "\n";
      out += "  - printSubsetSorted took " + subsetSorted.toString() + "\n";
      out += "  - projectValidation took " + projectValidation.toString() + "\n";
      out += "  - validation took " + validation.toString() + "\n";
      out += "  - updateUUIDs took " + updateUUIDs.toString() + "\n";
      out += "  - test1 took " + test1.toString() + "\n";
      out += "  - test2 took " + test2.toString() + "\n";
      out += "  - test3 took " + test3.toString() + "\n";
      out += "  - test4 took " + test4.toString() + "\n";
      out += "  - test5 took " + test5.toString() + "\n";
      out += "  - test6 took " + test6.toString() + "\n";
      out += "  - test7 took " + test7.toString() + "\n";
      out += "  - test8 took " + test8.toString() + "\n";
      System.out.println(out);
    }
  }
}
