/*
 * Builds project_2_0 model objects for attributes from their ML definitions and key settings.
 * createKeyedAttribute turns an MLAttribute into a KeyedAttribute and points it at a key through
 * keyRefId. Its properties carry caption, visibility, folder, format, aggregation flags, ordering,
 * empty member, description and allowed calculation types. createAttributeKey builds the key
 * object under a given id, while createAttributeRef and createKeyRef build dataset references to
 * an attribute column and to key columns.
 */
package com.gallario.convert;

import com.gallario.ml_model.MLAttribute;
import com.gallario.project_2_0.AllowedCalculationTypes;
import com.gallario.project_2_0.AttributeKey;
import com.gallario.project_2_0.AttributeKeyProperties;
import com.gallario.project_2_0.AttributeProperties;
import com.gallario.project_2_0.CalculationTypeValue;
import com.gallario.project_2_0.DataSetAttributeRef;
import com.gallario.project_2_0.DataSetKeyRef;
import com.gallario.project_2_0.EmptyElement;
import com.gallario.project_2_0.EmptyValueSpec;
import com.gallario.project_2_0.KeyedAttribute;
import com.gallario.project_2_0.MandatoryId;
import com.gallario.project_2_0.OrderSpec;
import com.gallario.project_2_0.Ordering;
import com.gallario.utils.Tools;

import java.math.BigInteger;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Factory {

    private final Logger logger = LogManager.getLogger(Factory.class);

    /**
     * whereToCreate must not be null, and it selects the ordering rules: project always gets an
     * ordering, cube gets one only with an orderingId, and any other value gets none.
     * sortedDescending is the caller's set; in the project case it receives the unique name of
     * each attribute sorted descending.
     */
    public static MandatoryId createKeyedAttribute(MLAttribute mlAttribute, String attributeId, String keyRefId,
            String orderingId, String whereToCreate, Set<String> sortedDescending, Boolean isVisible) {
        KeyedAttribute ka = new KeyedAttribute();
        ka.setId(attributeId);
        ka.setName(mlAttribute.getUnique_name());
        ka.setKeyRef(keyRefId);
        AttributeProperties kaProps = new AttributeProperties();
        if (Tools.hasStringValue(mlAttribute.getLabel()))
            kaProps.setCaptionProperty(mlAttribute.getLabel());
        kaProps.setVisibleProperty(isVisible);
        if (Tools.hasStringValue(mlAttribute.getFolder()))
            kaProps.setFolderProperty(mlAttribute.getFolder());
        // Flags are written only when set, so unset or false values leave the property at its
        // default.
        if (Tools.isTrueDefaultFalse(mlAttribute.getContains_unique_names()))
            kaProps.setContainsUniqueNamesProperty(mlAttribute.getContains_unique_names());
        if (Tools.hasStringValue(mlAttribute.getFormat()))
            kaProps.setFormatProperty(mlAttribute.getFormat(),null);
        // The type property is always enum, whatever the attribute holds.
        kaProps.setTypePropertyUsingString("enum");
        if (Tools.isTrueDefaultFalse(mlAttribute.getExclude_from_dim_agg()))
            kaProps.setExcludeFromDimAggsProperty(true);
        if (Tools.isTrueDefaultFalse(mlAttribute.getExclude_from_fact_agg()))
            kaProps.setExcludeFromFactAggsProperty(true);


        if (mlAttribute.getCustom_empty_member() != null) {
        }
        // is_aggregatable is written only when Tools.isFalseDefaultTrue says the attribute opts
        // out, and then always as false.
        if (Tools.isFalseDefaultTrue(mlAttribute.getIs_aggregatable()))
            kaProps.setIsAggregatable(false);
        if (whereToCreate.equals("project")) {
            Ordering ordering = new Ordering();
            Ordering.SortKey sortKey = new Ordering.SortKey();
            // With an orderingId, the sort follows that key, and its direction is set only when
            // the attribute has an associated level. Without one, it sorts on the attribute's own
            // value, marked by an EmptyElement, and always has a direction.
            if (Tools.hasStringValue(orderingId)) {
                Ordering.SortKey.SortKeyRef kr = new Ordering.SortKey.SortKeyRef();
                kr.setId(orderingId);
                if (Tools.hasStringValue(mlAttribute.getAssociated_level())) {
                    if (Tools.isTrueDefaultFalse(mlAttribute.getSort_descending())) {
                        sortKey.setOrder(OrderSpec.fromValue("descending"));
                        sortedDescending.add(mlAttribute.getUnique_name());
                    } else {
                        sortKey.setOrder(OrderSpec.fromValue("ascending"));
                    }
                }
                sortKey.setKeyRef(kr);
            } else {
                if (Tools.isTrueDefaultFalse(mlAttribute.getSort_descending())) {
                    sortKey.setOrder(OrderSpec.fromValue("descending"));
                    sortedDescending.add(mlAttribute.getUnique_name());
                } else {
                    sortKey.setOrder(OrderSpec.fromValue("ascending"));
                }
                sortKey.setValue(new EmptyElement());
            }
            ordering.setSortKey(sortKey);
            kaProps.setOrderingProperty(ordering);
        }
        // Cube orderings carry only the key reference, never a direction.
        if (whereToCreate.equals("cube")) {
            if (Tools.hasStringValue(orderingId)) {
                Ordering ordering = new Ordering();
                Ordering.SortKey sortKey = new Ordering.SortKey();
                Ordering.SortKey.SortKeyRef kr = new Ordering.SortKey.SortKeyRef();
                kr.setId(orderingId);
                sortKey.setKeyRef(kr);
                ordering.setSortKey(sortKey);
                kaProps.setOrderingProperty(ordering);
            } // else no sort order, ignore
        }
        // Only the name of the custom empty member is stored.
        if (mlAttribute.getCustom_empty_member() != null) {
            EmptyValueSpec empty = new EmptyValueSpec();
            empty.getEmptyOrValue().add(mlAttribute.getCustom_empty_member().getName());
            kaProps.setCustomEmptyMemberProperty(empty);
        }
        if (Tools.hasStringValue(mlAttribute.getDescription())) {
            kaProps.setDescriptionProperty(mlAttribute.getDescription());
        }
        // Each allowed calculation string must be a value that CalculationTypeValue.fromValue
        // accepts. The property is set only when the list has entries.
        if (Tools.hasListValue(mlAttribute.getAllowed_calcs_for_dma())) {
            AllowedCalculationTypes allowedCalculationTypes = new AllowedCalculationTypes();
            for (String calcType : mlAttribute.getAllowed_calcs_for_dma()) {
                allowedCalculationTypes.getCalculationType().add(CalculationTypeValue.fromValue(calcType));
            }
        kaProps.setAllowedCalculationTypesProperty(allowedCalculationTypes);
        }
        ka.setProperties(kaProps);
        return ka;
    }

    /**
     * The key is always visible. numCols becomes its column count and must not be null, because it
     * is unboxed for BigInteger.valueOf. Custom empty values are copied in list order, and the
     * property is left unset for an empty or missing list.
     */
    public static MandatoryId createAttributeKey(String attrKeyRef, Integer numCols, Boolean excludeFromDimAggs, Boolean excludeFromFactAggs, List<String> customEmpty){
        AttributeKey ak = new AttributeKey();
        ak.setId(attrKeyRef);
        AttributeKeyProperties akProps = new AttributeKeyProperties();
        akProps.setVisibleProperty(true);
        BigInteger bi = BigInteger.valueOf(numCols);
        akProps.setColumnsProperty(bi);
        if (Tools.isTrueDefaultFalse(excludeFromDimAggs))
        akProps.setExcludeFromDimAggsProperty(true);
        if (Tools.isTrueDefaultFalse(excludeFromFactAggs))
            akProps.setExcludeFromFactAggsProperty(true);
        if (Tools.hasListValue(customEmpty)) {
            EmptyValueSpec empty = new EmptyValueSpec();
            for ( String val : customEmpty) {
                empty.getEmptyOrValue().add(val);
            }
            akProps.setCustomEmptyProperty(empty);
        }
       ak.setProperties(akProps);
        return ak;
    }

    public static DataSetAttributeRef createAttributeRef(String attrId, String colName, String complete) {
        DataSetAttributeRef ar = new DataSetAttributeRef();
        ar.setId(attrId);

        // Uniqueness is left unset on attribute references.
        ar.setUnique(null);
        ar.setComplete(complete);
        ar.setColumn(colName);
        return ar;
    }

    /**
     * A null unique is stored as false, so the key reference always has an explicit flag. colNames
     * must not be null, since its entries are added in order.
     */
    public static DataSetKeyRef createKeyRef(String keyRefId, List<String> colNames, Boolean unique, String complete) {
        DataSetKeyRef kr = new DataSetKeyRef();
        kr.setId(keyRefId);
        kr.setComplete(complete);
        if (unique != null && unique) {
            kr.setUnique(true);
        } else {
            kr.setUnique(false);
        }
        kr.getColumns().addAll(colNames);
        return kr;
    }

}
