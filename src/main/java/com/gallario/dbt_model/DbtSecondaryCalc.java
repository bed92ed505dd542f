/*
 * Holds one dbt secondary calculation as a Lombok bean. It can check its own name against a list,
 * turn its interval and period into a lag count, and build an MLMetric from itself.
 */
package com.gallario.dbt_model;

import com.gallario.ml_model.MLMetric;

import java.util.ArrayList;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
@Data
public class DbtSecondaryCalc {
    private String metric;
    private String comparison_metric;
    private String name;
    private String calculation_method;
    private String function;
    private String short_function;
    private String comparison_strategy;
    private Integer interval;
    private String alias;
    private String aggregation;
    private String period;
    private String description;
    private String expression;
    private String format;

    /**
     * Returns true at the first entry whose name equals this name exactly, including case. An
     * empty list gives false.
     */
    public boolean exists(ArrayList<DbtSecondaryCalc> secondaryCalcs){
        for (DbtSecondaryCalc dbtCalc : secondaryCalcs){
            if (dbtCalc.getName().equals(this.getName())){
                return true;
            }
        }
        return false;
    }

    /**
     * A day period returns the interval unchanged. Week, month, quarter and year use 7, 30, 90 and
     * 365 days per interval, minus one, so a week with interval 2 gives 13. Any other period
     * returns the interval.
     */
    public Integer toLag(){
        // Translate interval and period to a lag value
        if (interval.intValue() < 1){
            // this shouldn't be the case
            interval = 1;
        }
        switch (period) {
            case "day" :
                return interval;
            case "week" :
                return 7*interval - 1;
            case "month" :
                return 30*interval - 1;
            case "quarter" :
                return 90*interval - 1;
            case "year" :
                return 365*interval - 1;
            default :
                return interval;
        }

    }

    /**
     * Only the name is copied, into the new metric's unique name.
     */
    public MLMetric mlMetricFromDbtSecondary(DbtProjectAll dbtProject){
        MLMetric mlMetric = new MLMetric();
        mlMetric.setUnique_name(this.name);
        return mlMetric;
    }
}
