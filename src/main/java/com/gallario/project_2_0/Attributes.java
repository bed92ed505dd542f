/*
 * Holds a project's attribute definitions, bound to XML through JAXB, as one mixed list of
 * attribute keys, keyed attributes and attributes. The typed views, the sort, the clean-up pass
 * and the id lookups all read that one lazily created list. The clean-up pass,
 * reformatDefaultsAttributes, runs against a whole Schema. It applies per-entry defaults, collects
 * incomplete metrical attributes and removes them and every reference to them afterwards, strips
 * partial custom empty members, and puts properties into a canonical order. getTopPercentile
 * builds on attrFromUUID to walk quantile instance and group links to a target attribute.
 */
package com.gallario.project_2_0;

import com.gallario.convert.ProjectValidation;
import com.gallario.utils.Constants;
import com.gallario.utils.Tools;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Field access means JAXB reads and writes the list field directly rather than going through the
 * getter, so the field can stay null after unmarshalling when no child elements are present.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "attributes", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "attributeKeyOrKeyedAttributeOrAttribute"
})
public class Attributes {
    private static final Logger logger = LogManager.getLogger(Attributes.class);

    // Each child element's name picks the Java type that is created, and document order is kept in
    // one list typed by the shared MandatoryId base.
    @XmlElements({
        @XmlElement(name = "attribute-key", namespace = "http://www.gallario.com/xsd/project_2_0", type = AttributeKey.class),
        @XmlElement(name = "keyed-attribute", namespace = "http://www.gallario.com/xsd/project_2_0", type = KeyedAttribute.class),
        @XmlElement(name = "attribute", namespace = "http://www.gallario.com/xsd/project_2_0", type = Attribute.class)
    })
    protected List<MandatoryId> attributeKeyOrKeyedAttributeOrAttribute;

    // Creates the list on first use and returns the live list, not a copy; sortAttributes relies
    // on this to clear and refill it in place.
    public List<MandatoryId> getAttributeKeyOrKeyedAttributeOrAttribute() {
        if (attributeKeyOrKeyedAttributeOrAttribute == null) {
            attributeKeyOrKeyedAttributeOrAttribute = new ArrayList<>();
        }
        return this.attributeKeyOrKeyedAttributeOrAttribute;
    }

    // returns attrs only
    public List<Attribute> getAttributesOnly() {
        // The match uses exact class equality, so instances of subclasses are not included. The
        // result is a new list, but its elements are the same objects as in the backing list.
        List<Attribute> attributes = new ArrayList<>();

        for (MandatoryId mid : this.getAttributeKeyOrKeyedAttributeOrAttribute()) {
            if (mid.getClass().equals(Attribute.class)) {
                attributes.add((Attribute)mid);
            }
        }

        return attributes;
    }

    // returns attr keys only
    public List<AttributeKey> getAttributeKeysOnly() {
        List<AttributeKey> attributes = new ArrayList<>();

        for (MandatoryId mid : this.getAttributeKeyOrKeyedAttributeOrAttribute()) {
            if (mid.getClass().equals(AttributeKey.class)) {
                attributes.add((AttributeKey)mid);
            }
        }

        return attributes;
    }

    // returns keyed attr only
    public List<KeyedAttribute> getKeyedAttributesOnly() {
        List<KeyedAttribute> attributes = new ArrayList<>();

        for (MandatoryId mid : this.getAttributeKeyOrKeyedAttributeOrAttribute()) {
            if (mid.getClass().equals(KeyedAttribute.class)) {
                attributes.add((KeyedAttribute)mid);
            }
        }

        return attributes;
    }

    // Rewrites the list into a fixed order: all attribute keys by id, then keyed attributes, then
    // attributes. Nested lists inside each entry are sorted along the way. Entries of any other
    // class are logged and then dropped, because the list is cleared and only the three buckets
    // are added back.
    public void sortAttributes() {
        List<MandatoryId> attrListIn = this.getAttributeKeyOrKeyedAttributeOrAttribute();
        ArrayList<MandatoryId> attrKeys = new ArrayList<>();
        ArrayList<MandatoryId> attributes = new ArrayList<>();
        ArrayList<MandatoryId> keyedAttributes = new ArrayList<>();

        for (MandatoryId key : attrListIn) {
            if (key.getClass().equals(AttributeKey.class)) {
                attrKeys.add(key);
            } else if (key.getClass().equals(Attribute.class)) {
                Attribute attr = (Attribute)key;
                if (attr.getProperties() !=  null) {
                    if (attr.getProperties().getAllowedCalcTypesProperty() != null) {
                        // Sorts allowed calculation types by their value so the output does not
                        // depend on input order.
                        attr.getProperties().getAllowedCalcTypesProperty().getCalculationType().sort(Comparator.comparing(CalculationTypeValue::value));
                    }
                    // Only attributes with a non-empty semi-additive function get their additivity
                    // subspace attribute refs sorted by id.
                    if (attr.getProperties().getSemiAdditiveFunction().length() > 0) {
                        attr.getProperties().getTypeProperty().getMeasure().getAdditivity().getSubspace().getAttributeRef().sort(Comparator.comparing(FlatProtoAttributeRef::getId));
                    }
                }
                attributes.add(key);
            } else if (key.getClass().equals(KeyedAttribute.class)) {
                KeyedAttribute ka = (KeyedAttribute)key;
                if (ka.getProperties() != null &&
                    ka.getProperties().getAllowedCalcTypesProperty() != null &&
                    ka.getProperties().getAllowedCalcTypesProperty().getCalculationType() != null) {
                    ka.getProperties().getAllowedCalcTypesProperty().getCalculationType().sort(Comparator.comparing(CalculationTypeValue::value));
                }
                keyedAttributes.add(key);
            } else {
                Attributes.logger.warn("Object type of " + key.getClass() + " found in Attributes and not recognized");
            }
        }

        // Ids are compared as strings, so an id of "10" sorts before "9".
        attrKeys.sort(Comparator.comparing(MandatoryId::getId));    // order by id
        // The key is the lower-cased name with the id appended, which separates same-named keyed
        // attributes. For example, "Region" with id "7" and "region" with id "3" compare as
        // "region7" and "region3", so id "3" comes first. Locale.ROOT keeps case folding
        // independent of the default locale.
        Collections.sort(keyedAttributes, new Comparator<MandatoryId>() { public int compare(MandatoryId o1, MandatoryId o2) { return (((KeyedAttribute)o1).getName().toLowerCase(Locale.ROOT) + o1.getId()).compareTo(((KeyedAttribute)o2).getName().toLowerCase(Locale.ROOT) + o2.getId());} });
        // Attributes compare by lower-cased name only. Collections.sort is stable, so attributes
        // with equal names keep their input order.
        Collections.sort(attributes, new Comparator<MandatoryId>() { public int compare(MandatoryId o1, MandatoryId o2) { return ((Attribute)o1).getName().toLowerCase(Locale.ROOT).compareTo(((Attribute)o2).getName().toLowerCase(Locale.ROOT));} });

        // The refill order is keys, then keyed attributes, then attributes.
        this.getAttributeKeyOrKeyedAttributeOrAttribute().clear();
        this.getAttributeKeyOrKeyedAttributeOrAttribute().addAll(attrKeys);
        this.getAttributeKeyOrKeyedAttributeOrAttribute().addAll(keyedAttributes);
        this.getAttributeKeyOrKeyedAttributeOrAttribute().addAll(attributes);
    }


    // The per-entry pass and the later clean-ups run only when the project has attributes, but the
    // cube loop at the end runs in either case.
    public void reformatDefaultsAttributes(Schema asProject) {
        Tools.printHeader("If empty sets columns on attribute-keys to 1, attr visibility set from level, attr ordering to ascending");
        if (asProject.getAttributes() != null) {
            Boolean warnFmtOnAttrKeys = false;
            // Metrical ids are collected during the loop and removed only after it ends, so the
            // project's attribute list is not altered while it is being iterated. Using a Set
            // means an id is processed once.
            Set<String> metricalIdsToRemove = new HashSet<String>();
            for (MandatoryId mandatoryId : asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute()) {
                // Removes formatting on attr keys
                if (mandatoryId.getClass().equals(AttributeKey.class) && ((AttributeKey)mandatoryId).applyDefaults()) {
                    // applyDefaults returns true when it found something to change. The flag lets
                    // one warning cover all keys instead of one warning per key.
                    warnFmtOnAttrKeys = true;
                }

                if (mandatoryId.getClass().equals(KeyedAttribute.class)){
                    ((KeyedAttribute)mandatoryId).applyDefaults(asProject);
                }

                if (mandatoryId.getClass().equals(Attribute.class)) {
                    this.checkMetricalAttribute(asProject, (Attribute)mandatoryId, metricalIdsToRemove);
                }
            }
            if (warnFmtOnAttrKeys) {
                Attributes.logger.warn("Formatting found on attribute-keys which is invalid. The invalid properties are being removed");
            }
            // Runs before property ordering, so attributes that are removed are never reordered.
            this.removeInvalidMetricalAttributes(asProject, metricalIdsToRemove);


            // reformat attribution properties sort order
            for (Attribute attribute : asProject.getAttributes().getAttributesOnly()) {
                ProjectValidation.orderProperties(attribute.getProperties().getNameOrDescriptionOrNotes(), Constants.ATTRIBUTE_PROPERTIES);
            }

            // Remove invalid empty values
            this.removeInvalidEmptyValues(this, asProject);
        }

        // Each cube carries its own Attributes. These get the same empty-member and property
        // clean-up, and removeInvalidEmptyValues returns at once for a cube whose attributes are
        // null.
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            this.removeInvalidEmptyValues(cube.getAttributes(), asProject);
        }
    }


    /**
     * This first removes references to any of these ids in the project and then removes the actual attributes from the project JAXB
     *
     * @param asProject
     * @param idsToRemove
     */
    private void removeInvalidMetricalAttributes(Schema asProject, Set<String> idsToRemove) {
        // With an empty set nothing is removed and nothing is logged.
        if (idsToRemove.size() > 0) {
            List<String> namesToRemove = new ArrayList<>();
            for (String id : idsToRemove) {
                // The name is read before the attribute is removed, because the lookup needs the
                // attribute to still be in the project.
                namesToRemove.add(asProject.getAttributeNameFromUUID(id));
                // remove the attribute refs in the sub dims, dims, and projects/datasets
                asProject.removeAttrRefFromDims(asProject.getDimensions().getDimensions(), id);
                asProject.getDataSets().removeAttrRef(id);
                // remove the attribute itself
                asProject.removeAttributeFromProject(id);
            }
            // HashSet iteration order is unspecified, so the names are sorted to keep the warning
            // stable across runs.
            Attributes.logger.warn("[505] Removing " + idsToRemove.size() + " metrical attributes because they are incorrectly defined: " + Tools.printListSorted(namesToRemove, ""));
        }
    }


    /**
     * checks for virtual attrs to be fully defined.  Adds them to list if they dont have a valid attribute ref
     *
     * @param asProject
     * @param metrical
     * @param idsToRemove
     */
    private void checkMetricalAttribute(Schema asProject, Attribute metrical, Set<String> idsToRemove) {
        // Security attributes are exempt from both checks.
        if (!metrical.isSecurityAttribute()) {
            // An attribute is marked for removal if it is missing from the project dimensions or
            // has no attribute ref in any dataset; either failure alone is enough.
            if (!asProject.metricalInProjectDims(metrical) || (asProject.attrRefInProjectDatasetsFromId(metrical.getId()) == null)) {
                idsToRemove.add(metrical.getId());
            }
            // ugly case where the metrical attribute has the source attribute defined on the degenerate dimension level, which becomes invalid
            if (asProject.removeCubeDimAttrRef(metrical.getId())) {
                Attributes.logger.warn("[505] Metrical attribute '" + metrical.getName() + "' has an attribute reference defined on a degenerate dimension which is invalid and will be removed");
            }
        }
    }

    /**
     * We need to delete any custom empty members where not all 3 (name, key, sort if defined) attributes are fully defined
     *
     * @param attributes
     * @param asProject
     */
    private void removeInvalidEmptyValues(Attributes attributes, Schema asProject) {
        if (attributes != null) {
            for (KeyedAttribute ka : attributes.getKeyedAttributesOnly()) {
                // A keyed attribute without properties gets an empty list, as later steps read it.
                if (ka.getProperties() == null) {
                    ka.setProperties(new AttributeProperties());
                }
                // emptyValues counts the components that carry an empty value. totalValues counts
                // the components that must carry one: the keyed attribute and its key ref, plus
                // the sort key when an ordering id is set.
                Integer emptyValues = 0;
                Integer totalValues = 2;

                if (Tools.hasStringValue(ka.getProperties().getPropEmptyValue())) {
                    emptyValues++;
                }

                AttributeKey krAK = asProject.getAttributeKeyFromUUID(ka.getKeyRef());
                if (krAK != null && krAK.getProperties() != null && Tools.hasStringValue(krAK.getProperties().getPropEmptyValue())) {
                    emptyValues++;
                }

                String sortID = ka.getProperties().getPropOrderingID();
                AttributeKey sortAK = null;
                if (Tools.hasStringValue(sortID)) {
                    // Example: the keyed attribute and its key both have an empty value and a sort
                    // id is set, but the sort key lacks one. That gives total 3 and empty 2, so
                    // the empty member is stripped. With no sort id, the total is 2 and the member
                    // is kept.
                    totalValues++;
                    sortAK = asProject.getAttributeKeyFromUUID(sortID);
                    if (sortAK != null && sortAK.getProperties() != null && Tools.hasStringValue(sortAK.getProperties().getPropEmptyValue()))  {
                        emptyValues++;
                    }
                }

                // if not all values are present, delete the empty values from all 3 components
                if (ka.getProperties().hasEmptyValueTag() && totalValues > emptyValues) {
                    Attributes.logger.warn("Custom empty member on attribute '" + ka.getName() + "' needs values set for the name, key, and sort (if used), but at least one is missing. The empty-member property is being removed and should be recreated in Design Center.");
                    ka.getProperties().removeProperty("empty-values");
                    if (krAK != null && krAK.getProperties() != null) {
                        krAK.getProperties().removeProperty("empty-values");
                    }
                    if (sortAK != null && sortAK.getProperties() != null) {
                        sortAK.getProperties().removeProperty("empty-values");
                    }
                }
            }


            // Keys without properties are skipped.
            for (AttributeKey ak : attributes.getAttributeKeysOnly()) {
                if (ak.getProperties() == null) {
                    continue;
                }
                // adds default columns property
                if (ak.getProperties().getPropColumns() == null) {
                    // The default column count is 1.
                    ak.getProperties().getNameOrDescriptionOrNotes().add(ObjectFactory.createAttributeKeyPropertiesColumns(BigInteger.valueOf(1)));
                }

                // remove descriptions on attr keys
                ak.getProperties().removeProperty("description");
                // remove folders on attr keys
                ak.getProperties().removeProperty("folder");

                // Ordering runs after the removals so that only the properties that remain are
                // arranged.
                ProjectValidation.orderProperties(ak.getProperties().nameOrDescriptionOrNotes, Constants.ATTRIBUTE_KEY_PROPERTIES);
            }

            // The first loop already gave every keyed attribute a properties object, so this loop
            // can read it without a check.
            for (KeyedAttribute ka : attributes.getKeyedAttributesOnly()) {
                ProjectValidation.orderProperties(ka.getProperties().nameOrDescriptionOrNotes, Constants.ATTRIBUTE_PROPERTIES);
            }
            for (Attribute a : attributes.getAttributesOnly()) {
                ProjectValidation.orderProperties(a.getProperties().nameOrDescriptionOrNotes, Constants.ATTRIBUTE_PROPERTIES);
            }
        }
    }


    /**
     * Looks up attribute based on the UUID
     *
     * @param attrUUID
     * @return
     */
    public Attribute attrFromUUID(String attrUUID) {
        // Linear scan over exact-class attributes; returns the first id match, or null when
        // nothing matches.
        for (Attribute meas : this.getAttributesOnly()) {
            if (meas.getId().equals(attrUUID)) {
                return meas;
            }
        }
        return null;
    }


    /**
     * Find the top percentile
     *
     * uses the quantile group if the attribute has one, otherwise follows the quantile instance to its group.
     *
     * @param attrUUID
     * @return
     */
    public Attribute getTopPercentile(String attrUUID) {
        // If the id is unknown, instance is null and the first dereference throws. The catch below
        // turns that into a logged error and a null result.
        Attribute instance = this.attrFromUUID(attrUUID);
        Attribute top = null;

        try {
            // When the attribute is itself a quantile group, its attribute ref is the target.
            // Otherwise it is treated as a quantile instance: its group is looked up first, and
            // then that group's attribute ref is resolved.
            if (instance.getProperties().getTypeProperty().getQuantileGroup() != null) {
                top = this.attrFromUUID(instance.getProperties().getTypeProperty().getQuantileGroup().getAttributeRef().getId());
            } else {
                Attribute group = this.attrFromUUID(instance.getProperties().getTypeProperty().getQuantileInstance().getQuantileGroupRef().getId());
                top = this.attrFromUUID(group.getProperties().getTypeProperty().getQuantileGroup().getAttributeRef().getId());
            }
        } catch (Exception ex) {
            // Any missing link in the chain lands here. The name is added only when the instance
            // itself was found.
            Attributes.logger.error("Can't find percentile measure from instance with unique id '" + attrUUID + "'" + (instance != null ? " and name '" + instance.getName() + "'" : ""));
        }

        // May also be null without an exception, when the final ref names an id that is not among
        // these attributes.
        return top;
    }
}
