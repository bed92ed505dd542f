/*
 * Converts one dbt semantic-layer object, either a measure or a metric, into ML model objects that
 * are added to an MLProject and its datasets. Measures go through measureToMLMetric, which builds
 * an MLMetric and makes sure the dataset has a column for it. Metrics go through
 * addDbtMetricToMLMetrics. That method finds earlier-converted measures by name through
 * mlProject.metricFromName, so the measures have to be in the project first. It then produces
 * either an MDX-style calculated metric (derived, cumulative or ratio) or a metric over the
 * referenced measure's dataset column, which may be a filtered CASE column. filterCalculation
 * overwrites this object's filter and expr fields as a side effect.
 */
package com.gallario.dbt_model;

import com.gallario.ml_model.MLAttribute;
import com.gallario.ml_model.MLDataset;
import com.gallario.ml_model.MLMetric;
import com.gallario.ml_model.MLProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import lombok.Data;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static com.gallario.utils.Tools.coalesce;
import static com.gallario.utils.Tools.hasStringValue;
import static com.gallario.utils.Tools.initCap;
import static org.apache.commons.lang3.StringUtils.countMatches;

/**
 * Lombok generates the accessors used throughout, so the field type_params is read through
 * getType_params().
 */
@Data
public class DbtObject {
    private static final Logger logger=LogManager.getLogger(DbtObject.class);

    private String name;
    private String description;
    private String type;
    private String expr;
    private String agg;
    private String label;
    /**
     * Parsed dbt type parameters, looked up by keys such as "measure", "metrics", "expr",
     * "numerator" and "denominator". A value may be a plain string or a nested map or list.
     */
    private Map<String, Object> type_params;
    /**
     * A dbt filter holding one Jinja Dimension reference. filterCalculation may rewrite it in
     * place.
     */
    private String filter;

    /**
     * Builds the metric for a measure and registers a backing column on the dataset. The column is
     * either a calculated column for a distinct expr or the measure's own name.
     */
    public MLMetric measureToMLMetric(MLProject mlProject, MLDataset mlDataset, String modelName) throws Exception {
        MLMetric mlMetric=new MLMetric(getName(),"metric");

        // Agg is checked before any other work because toMlAgg calls getAgg().toLowerCase() and
        // would fail on null.
        if (!hasStringValue(getAgg())) {
            throw new Exception("DBT measure '"+getName()+"' is missing mandatory field 'agg'");
        }

        if (hasStringValue(getDescription())) {
            mlMetric.setDescription(getDescription());
        }

        // Falls back to the name when no label is given.
        mlMetric.setLabel(coalesce(getLabel(),getName()));
        mlMetric.setDataset(mlDataset.getUnique_name());
        mlMetric.setCalculation_method(toMlAgg());
        // The folder is derived from the dataset's unique name with " Metrics" appended, so all
        // measures of one dataset share a folder.
        mlMetric.setFolder(initCap(mlDataset.getUnique_name())+" Metrics");
        mlMetric.setModels(new HashSet<String>(Arrays.asList(modelName)));

        // Distinct-count measures declare their column as string. Every other aggregation declares
        // it as double.
        if (hasStringValue(getAgg()) && getAgg().equals("count_distinct")) {
            // An expr that differs from the name becomes a calculated column, and addCalcCol
            // returns the column name to use. In the else branch toSql returns null, because expr
            // there is empty or equal to the name.
            if (hasStringValue(getExpr()) && !getExpr().equals(getName())) {
                mlMetric.setColumn(mlDataset.addCalcCol(getExpr(), "string"));
            } else {
                mlMetric.setColumn(getName());
                mlDataset.addOrUpdateColumnDatatype(getName(),"string",toSql());
            }
        } else {
            if (hasStringValue(getExpr()) && !getExpr().equals(getName())) {
                mlMetric.setColumn(mlDataset.addCalcCol(getExpr(), "double"));
            } else {
                mlMetric.setColumn(getName());
                mlDataset.addOrUpdateColumnDatatype(getName(),"double",toSql());
            }
        }

        return mlMetric;
    }

    /**
     * Adds a dbt metric to the project unless it is skipped. Skipped metrics are either recorded
     * in removedMetrics or only logged.
     */
    public void addDbtMetricToMLMetrics(DbtProjectAll dbtProjectAll, MLProject mlProject, Set<String> removedMetrics) throws Exception {
        //*** confirm whether metric has already been added as a measure
        MLMetric existingMetric=mlProject.metricFromName(getName());
        // A measure already converted under the same name wins. Only its blank description or
        // label is filled in, and no duplicate metric is created.
        if (existingMetric != null) {
            if (!hasStringValue(existingMetric.getDescription()) && hasStringValue(getDescription())) {
                existingMetric.setDescription(getDescription());
            }

            if (!hasStringValue(existingMetric.getLabel()) && hasStringValue(getLabel())) {
                existingMetric.setLabel(getLabel());
            }

            return;
        }

        MLMetric mlMetric=new MLMetric(getName(),"metric");
        mlMetric.setLabel(coalesce(getLabel(),getName()));
        if (hasStringValue(getDescription())) {
            mlMetric.setDescription(getDescription());
        }

        // The folder comes from the referenced measure when one is named. If that measure is not
        // found, the folder stays unset.
        if (getType_params() != null && getType_params().containsKey("measure")) {
            MLMetric referencedMeasure=mlProject.metricFromName(getType_params().get("measure").toString());
            if (referencedMeasure != null) {
                mlMetric.setFolder(referencedMeasure.getFolder());
            }
        } else {
            mlMetric.setFolder("Other calculations");
        }

        //*** derived, cumulative and ratio metrics are calculated fields, so handle those and return if so
        if (hasStringValue(type)) {
            // Conversion metrics are matched case-insensitively, recorded as removed and skipped.
            if (type.equalsIgnoreCase("conversion")) {
                logger.warn("Conversion metrics are not yet supported so metric '"+mlMetric.getUnique_name()+"' will not be created");
                removedMetrics.add(mlMetric.getUnique_name());
                return;
            }

            String sql=null;
            // This switch is case-sensitive. Any other value leaves sql null and falls through to
            // the type check below.
            switch (type) {
                case "derived":
                    sql = dereferenceDerived(mlProject);
                    break;
                case "cumulative":
                    sql=dereferenceCumulative(mlProject);
                    break;
                case "ratio":
                    if (getType_params().containsKey("numerator") && getType_params().containsKey("denominator")) {
                        // For example, numerator "revenue" and denominator {name: "orders"} give
                        // "[Measures].[revenue] / [Measures].[orders]".
                        sql = "[Measures].[" + metricRefName(getType_params().get("numerator")) + "] / [Measures].[" + metricRefName(getType_params().get("denominator")) + "]";
                    } else {
                        throw new Exception("Ratio metric '" + getName() + "' requires type parameters of numerator and denominator");
                    }
                    break;
            }

            // A derived or cumulative metric whose dereferencing returned null reaches the check
            // below. Its type is not "simple", so it raises an exception.
            if (sql != null) {
                mlMetric.setObject_type("metric_calc");
                mlMetric.setExpression(sql);
                mlProject.getMetrics().add(mlMetric);
                return;
            }
        }

        //*** any type that isn't calculated will be referencing a measure
        //*** for simple types, it still may be a calculated metric with a filter
        if (type != null && !type.equals("simple")) {
            throw new Exception("Unrecognized or missing type of '" + getType() + "' for metric '" + getName() + "'");
        }

        if (getType_params()==null) {
            throw new Exception("DBT metric '"+getName()+"' of type 'simple' is missing required parameters");
        }

        if (!hasStringValue(getType_params().get("measure").toString())) {
            throw new Exception("DBT metric '"+getName()+"' of type 'simple' has no referenced measure");
        }

        // The referenced measure must already be in the project as a converted measure. Otherwise
        // the metric is recorded as removed.
        MLMetric referencedMeasure=mlProject.metricFromName(referencedMeasureName());
        if (referencedMeasure==null) {
            logger.warn("DBT metric '"+getName()+"' references measure '"+getType_params().get("measure").toString()+"' which is not found so the metric will not be created");
            removedMetrics.add(mlMetric.getUnique_name());
            return;
        }

        // The dataset is found from the name stored on the referenced measure.
        MLDataset referencedDataset=mlProject.mlDsFromAsDsName(referencedMeasure.getDataset());
        if (referencedDataset==null) {
            throw new Exception("Can't find dataset for DBT metric '"+getName()+"'");
        }

        // A simple metric reuses the measure's aggregation and dataset, and differs only in its
        // column or filter.
        mlMetric.setCalculation_method(referencedMeasure.getCalculation_method());
        mlMetric.setDataset(referencedDataset.getUnique_name());

        // The single-element array acts as an out parameter. It carries validity back alongside
        // the returned column name.
        Boolean[] valid=new Boolean[1];
        String calcColForFilter=filterCalculation(dbtProjectAll,referencedDataset,valid);
        // An invalid filter metric is only logged, and is not added to removedMetrics.
        if (!valid[0]) return; // filterCalculation logs the reason
        // Column priority is the filter's calculated column first, then this metric's expr, then
        // the measure's column.
        String colName=coalesce(calcColForFilter,getExpr(),referencedMeasure.getColumn());
        if (referencedDataset.colNameExists(colName)) {
            mlMetric.setColumn(colName);
        } else {
            // When the chosen name is not an existing column, a non-empty expr is added as a new
            // double calculated column.
            if (hasStringValue(getExpr())) {
                mlMetric.setColumn(referencedDataset.addCalcCol(getExpr(), "double"));
            } else {
                logger.warn("Can't find column to use for metric '"+mlMetric.getUnique_name()+"'");
            }
        }
        mlProject.getMetrics().add(mlMetric);
    }

    /**
     * A map reference contributes its "name" entry. Anything else contributes its string form.
     */
    private static String metricRefName(Object ref) {
        if (ref instanceof Map) {
            return String.valueOf(((Map<?, ?>) ref).get("name"));
        }
        return String.valueOf(ref);
    }

    /**
     * The measure entry is either a plain name or a map, read here through its toString form such
     * as "{name=revenue, join_to_timespine=true}".
     */
    private String referencedMeasureName() {
        String params=getType_params().get("measure").toString();
        if (!params.contains("{") && !params.contains("}")) { //***for only a name and not a json with additional fields, measure will be a string
            return params;
        }

        if (params.indexOf("name=")<0) {
            logger.warn("No metric reference found in type_params for metric '"+getName()+"' so metric will not be created");
            return null;
        }

        // The 5 skips the characters of "name=". With "{name=revenue, join_to_timespine=true}",
        // start becomes "revenue, join_to_timespine=true}" and the name is cut at the comma,
        // giving "revenue".
        String start=params.substring(params.indexOf("name=")+5);
        //*** the name ends at the next field separator, or at the closing brace when it is the last field
        int end=start.indexOf(",");
        if (end<0) end=start.indexOf("}");
        if (end<0) end=start.length();
        String subName=start.substring(0,end);
        if (hasStringValue(subName)) {
            return subName;
        }

        return null;
    }

    //*** valid[0] is whether the calculation for the filter would generate a valid metric.
    //*** that allows a calculation column to be skipped and still have a valid metric
    //*** returns a calculation column to add to the MLMetric object with a filter
    private String filterCalculation(DbtProjectAll dbtProject, MLDataset referencedDataset, Boolean[] valid) {
        // Valid starts false, so every early return below marks the metric invalid except the
        // no-filter case.
        valid[0]=false;
        if (!hasStringValue(getFilter())) {
            valid[0]=true;
            return null;
        }

        if (getType_params()==null || getType_params().get("measure")==null) {
            logger.warn("Skipping metric with filter '" + getName() + "' because it's missing a referenced measure");
            return null;
        }

        //*** extract the fields needed for a calculation
        String[] retVals=new String[2];
        // RetVals[0] receives the dimension name and retVals[1] the whole "{{ ... }}" placeholder.
        // Both stay null when the filter is rejected.
        dimAndReferenceFromFilter(retVals);
        DbtObject referencedMeasure = dbtProject.dbtMeasureFromName(referencedMeasureName());
        if (referencedMeasure==null) {
            logger.warn("Can't find referenced measure for filter metric '" + getName() + "' so it will not be created");
            return null;
        }

        DbtObject referencedDim = dbtProject.dbtDimFromName(retVals[0]);
        if (referencedDim==null) {
            logger.warn("Can't find referenced dimension for filter metric '" + getName() + "' so it will not be created");
            return null;
        }

        String modelForDbtObject=dbtProject.dbtModelFromObjectName(retVals[0]);
        if (modelForDbtObject==null) {
            logger.warn("Can't find semantic model for filter dimension on metric '" + getName() + "' so it will not be created");
            return null;
        }

        // The dimension's semantic model name must equal the measure dataset's unique name.
        if (!modelForDbtObject.equals(referencedDataset.getUnique_name())) {
            logger.warn("Referenced metric and dimension filter are on separate datasets for metric '" + getName() + "' which is not yet supported so it will not be created");
            return null;
        }

        if (getFilter().contains(" = true")) {
            logger.info("Updating filter logic from ' = true ' to ' IS TRUE ' to run with query engine");
            setFilter(getFilter().replace(" = true"," IS TRUE"));
        }

        // For example, the filter "{{ Dimension('deal__is_won') }} IS TRUE", a dimension without
        // expr and a measure expr "amount" give "CASE WHEN is_won IS TRUE THEN amount ELSE NULL
        // END".
        setExpr("CASE WHEN "+getFilter().replace(retVals[1], coalesce(referencedDim.getExpr(),retVals[0]))+" THEN "+coalesce(referencedMeasure.getExpr(),referencedMeasure.getName())+" ELSE NULL END");
        valid[0]=true;

        String dataType="double";
        // Any count-style aggregation gives the filtered column an int type. All others give it
        // double.
        if (referencedMeasure.getAgg().toLowerCase().contains("count")) dataType="int";
        return referencedDataset.addCalcCol(getExpr(), dataType);
    }

    /**
     * Fills retVals only for filters with exactly one Dimension( call inside exactly one {{ }}
     * pair and no entity_path. Otherwise it logs and leaves retVals untouched.
     */
    private void dimAndReferenceFromFilter(String[] retVals) {
        if (getFilter() == null) return;

        if (1 == countMatches(getFilter().toLowerCase(), "dimension(")
                && countMatches(getFilter(), "{{") == 1 && countMatches(getFilter(), "}}") == 1
                && getFilter().indexOf("{{") <= getFilter().toLowerCase().indexOf("dimension(")
                && getFilter().toLowerCase().indexOf("dimension(") <= getFilter().indexOf("}}")
                && !getFilter().toLowerCase().contains("entity_path")
        ) {
            //*** dimension('deal__id__entity')
            retVals[1]=getFilter().substring(getFilter().indexOf("{{"),getFilter().indexOf("}}")+2);
            // The dimension name is the text after the first "__" up to the next single quote, or
            // double quote when there is none. For example, "{{ Dimension('deal__is_won') }}"
            // gives "is_won" and drops the entity prefix.
            int nameEnd=retVals[1].indexOf("'",retVals[1].indexOf("__")+1);
            if (nameEnd<0) nameEnd=retVals[1].indexOf("\"",retVals[1].indexOf("__")+1);
            retVals[0]=retVals[1].substring(retVals[1].indexOf("__")+2, nameEnd);
        } else {
            logger.warn("Skipping metric with filter '" + getName() + "' because filter expression is not well formed or has features not yet supported");
        }
    }

    /**
     * Builds a year-to-date running total of the referenced measure. The result is NULL where the
     * measure is empty.
     */
    private String dereferenceCumulative(MLProject mlProject) {
        MLMetric mlMetric=null;
        try {
            mlMetric = mlProject.metricFromName(getType_params().get("measure").toString());
            // Throwing here sends a null result through the same warning path as a missing
            // type_params or measure key.
            if (mlMetric==null) throw new Exception();
        } catch (Exception e) {
            logger.warn("No dependent measure found for cumulative metric '"+getName()+"' so it will not be created");
            return null;
        }
        return "CASE WHEN ISEMPTY([Measures].["+mlMetric.getUnique_name()+"]) THEN NULL ELSE Aggregate(PeriodsToDate("+mlProject.timeLevelReference("year")+", "+mlProject.timeHierReference("year")+".CurrentMember), [Measures].["+mlMetric.getUnique_name()+"]) END";
    }

    /**
     * Rewrites the derived expr so that each referenced metric name or alias becomes a [Measures]
     * reference. Offset references also get new ParallelPeriod metrics added to the project.
     */
    public String dereferenceDerived(MLProject mlProject) {
        String sql = getType_params().get("expr").toString();

        //*** fills metrics from type_params:metrics
        ArrayList<LinkedHashMap<String, String>> metrics = new ArrayList<>();
        ArrayList<?> checkType = (ArrayList<?>) getType_params().get("metrics");
        // Each item of "metrics" is either a name string or a map. A string is wrapped into a map
        // so both forms are handled the same way.
        for (Object item : checkType) {
            if (item.getClass().equals(String.class)) {//*** for when a metric is referenced via a string
                LinkedHashMap<String, String> map = new LinkedHashMap<>();
                map.put("name", (String) item);
                metrics.add(map);
            } else {
                metrics.add((LinkedHashMap<String, String>) item);
            }
        }

        // References are processed in list order, and each one rewrites sql in turn.
        for (LinkedHashMap<String, String> measure : metrics) {
            //*** confirm any offsets exist in the project
            if (hasStringValue(measure.get("offset_window"))) { //*** offset_window is a string like "1 year"
                //*** create a metric here to be added to the project
                String offsetWindow=measure.get("offset_window");
                if (!hasStringValue(measure.get("alias"))) {
                    logger.warn("No alias found for measure '"+measure.get("name")+"' with an offset_window so derived metric '"+ getName()+"' will not be created");
                    return null;
                }

                // The offset metric is a copy of the base metric renamed to the alias, so the
                // alias must be unique in the project.
                MLMetric offsetMetric=mlProject.metricFromName(measure.get("name")).copyToNew();
                offsetMetric.setUnique_name(measure.get("alias"));
                offsetMetric.setLabel(measure.get("alias"));
                // "1 year" splits at the first space into offset "1" and period "year". The period
                // picks the time hierarchy and level.
                String offset=offsetWindow.substring(0,offsetWindow.indexOf(" "));
                String period=offsetWindow.substring(offsetWindow.indexOf(" ")+1);

                //*** find hierarchy for the passed in period
                String hierarchyReference=mlProject.timeHierReference(period);
                //*** find level for the passed in period
                String attributeReference=mlProject.timeLevelReference(period);

                if (hierarchyReference!=null && attributeReference!=null) {
                    // ParallelPeriod takes the measure's value the given number of periods back on
                    // the chosen level.
                    offsetMetric.setExpression("CASE WHEN ISEMPTY([Measures].["+measure.get("name")+"]) THEN NULL ELSE (ParallelPeriod("+attributeReference+", "+offset+", "+hierarchyReference+".CurrentMember), [Measures].["+measure.get("name")+"]) END");
                    mlProject.getMetrics().add(offsetMetric);
                } else {
                    logger.warn("Can't find hierarchy or level associated with period '"+period+"' so can't create derived metric '"+getName()+"'");
                    return null;
                }

                // replaceAll replaces every whole-word occurrence of the alias or name in the
                // expression.
                sql=sql.replaceAll("\\b"+Pattern.quote(coalesce(measure.get("alias"), measure.get("name")))+"\\b",
                        "[Measures].["+measure.get("alias")+"]");
            } else {
                // Without an offset, an alias is replaced by the underlying metric name. For
                // example, "revenue / orders" becomes "[Measures].[revenue] /
                // [Measures].[orders]".
                sql = sql.replaceAll("\\b" + Pattern.quote(coalesce(measure.get("alias"), measure.get("name"))) + "\\b", "[Measures].[" + measure.get("name") + "]");
            }
        }
        return sql;
    }

    /**
     * For example, "SUM" becomes "sum" and "COUNT" becomes "count non-null".
     */
    private String toMlAgg() { //*** maps the dbt aggregation to the ML calculation method
        String mlCalcMethod=null;
        //*** compare lowercase of existing calculation method
        switch (getAgg().toLowerCase()) {
            case "count": //*** count non-null ignores nulls
                mlCalcMethod = "count non-null";
                break;
            case "count_distinct":
                mlCalcMethod = "count distinct";
                break;
            case "median": //*** median doesn't exist in MLData
                logger.warn("Measure '"+getName()+"' is defined with aggregation 'median' which is not supported. It will be defined as 'average'");
                mlCalcMethod="average";
                break;
            default:
                // Any other aggregation is passed through in lowercase, unchecked.
                mlCalcMethod=getAgg().toLowerCase();
                break;
        }
        return mlCalcMethod;
    }

    //*** returns object's expression if expression exists and its different from the name. Otherwise return null
    public String toSql() {
        //*** name is mandatory for measures
        if (hasStringValue(getExpr()) && !getName().equals(getExpr())) return getExpr();
        // Null tells the caller the measure is a plain column named by the object's name.
        return null;
    }

    /**
     * Builds an attribute whose name column and only key column are both the object's name. The
     * dataset is set to the given model name.
     */
    public MLAttribute createMLAttribute(String modelName) {
        MLAttribute mlAttribute = new MLAttribute(getName());
        mlAttribute.setLabel(coalesce(getLabel(), getName()));
        mlAttribute.setDataset(modelName);
        mlAttribute.setName_column(getName());
        mlAttribute.setKey_columns(Arrays.asList(getName()));
        return mlAttribute;
    }

    //*** returns a list of any metrics referenced by a calculated metric
    public List<String> getReferencedMetrics() {
        // Returns null when there is no "metrics" key, and an empty list when the key holds an
        // empty list.
        if (getType_params() != null && getType_params().containsKey("metrics")) {
            List<String> references=new ArrayList<>();
            ArrayList<?> checkType = (ArrayList<?>) getType_params().get("metrics");
            // A single string item is taken as a name. Every other shape is cast as a list of
            // maps.
            if (checkType.size() == 1 && checkType.get(0).getClass().equals(String.class)) { //*** for when a single metric is referenced via a string
                references.add((String) checkType.get(0));
            } else {
                ArrayList<LinkedHashMap<String, String>> metrics = (ArrayList<LinkedHashMap<String, String>>) getType_params().get("metrics");
                for (LinkedHashMap<String, String> metric : metrics) {
                    // An alias is preferred over the name because derived expressions refer to the
                    // alias. Entries with neither are skipped.
                    if (metric.get("alias")!=null) {
                        references.add(metric.get("alias"));
                    } else if (metric.get("name")!=null){
                        references.add(metric.get("name"));
                    }
                }
            }
            return references;
        }
        return null;
    }
}
