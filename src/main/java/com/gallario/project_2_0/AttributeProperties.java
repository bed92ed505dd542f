/*
 * Stores an attribute's properties as one ordered list of JAXB elements, filled by XML
 * unmarshalling or by the set methods, and interprets them for callers. Set methods append a new
 * element on every call. Update methods rebuild the list, swapping each existing element of one
 * kind for a new one in the same position. removeProperty drops a kind entirely. Getters walk the
 * list in order and read the first element whose local name matches. Several aggregation helpers
 * inspect "type" elements holding an AttributeType and report the aggregation label, the key
 * reference id, the unrelated-dimensions handling or the semi-additive function.
 */
package com.gallario.project_2_0;

import com.gallario.utils.Constants;
import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Java class for attributeProperties complex type.
 *
 *
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "attributeProperties", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = { "nameOrDescriptionOrNotes" })

public class AttributeProperties {

	
	// Seventeen allowed child element names share this list. JAXB keeps them in document order,
	// and the QName local part of each entry, such as "ordering" or "type", is what every lookup
	// below matches on.
	@XmlElementRefs({ @XmlElementRef(name = "dynamic-constraint", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "folder", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "visible", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "description", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "exclude-from-fact-agg", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "notes", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "name", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "ordering", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "formatting", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "allowed-calculation-types", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "empty-values", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "property", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "unique", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "exclude-from-dimensional-agg", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "caption", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "type", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
			@XmlElementRef(name = "is-aggregatable", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false) })

	protected List<JAXBElement<?>> nameOrDescriptionOrNotes;

	// Being static, the logger is not part of the bound XML content. It reports unsupported type
	// strings and unrecognized aggregation types.
	private static final Logger logger = LogManager.getLogger(AttributeProperties.class);

	/**
	* @return
	*/
	public List<JAXBElement<?>> getNameOrDescriptionOrNotes() {
		// The list is created on first use, so getters on an object with no properties see an
		// empty list instead of null. Callers receive the live list.
		if (nameOrDescriptionOrNotes == null) {
		nameOrDescriptionOrNotes = new ArrayList<JAXBElement<?>>();
		}
		return this.nameOrDescriptionOrNotes;
	}
	
	/**
	 * Set the visible property for the attribute
	 * @param value
	 */
	public void setVisibleProperty(Boolean value) {
		// This appends without checking for an existing visible entry. To change a value already
		// present, use updateVisibleProperty, because getters read only the first match.
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createAttributePropertiesVisible(value));
	}

	/**
	 * Set the unique property for the attribute
	 * 
	 * @param value
	 */
	public void setContainsUniqueNamesProperty(Boolean value) {
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createAttributePropertiesUnique(value));
	}

	/**
	 * Set the name property for the attribute
	 * 
	 * @param value
	 */
	public void setNameProperty(String value) {
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createAttributePropertiesName(value));
	}
	
	/**
	 * Set the caption property for the attribute
	 * 
	 * @param value
	 */
	public void setCaptionProperty(String value) {
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createSchemaPropertiesCaption(value));
	}
	
	/**
	 * Set the description property for the attribute
	 * 
	 * @param value
	 */
	public void setDescriptionProperty(String value) {
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createSchemaPropertiesDescription(value));
	}
	
	/**
	 * Set the folder property for the attribute
	 * 
	 * @param value
	 */
	public void setFolderProperty(String value) {
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createDimensionPropertiesFolder(value));
	}
	
	
	/**
	 * Set the type property for an attribute
	 * 
	 * @param value
	 */
	public void setTypePropertyUsingString(String value) {
		// Only the exact, case-sensitive string "enum" produces a type element, holding an
		// AttributeType with an empty Enum set. value must be non-null, because equals is called
		// on it.
		if (value.equals("enum")) {
			AttributeType type = new AttributeType();
			AttributeType.Enum enm = new AttributeType.Enum();
			type.setEnum(enm);
			getNameOrDescriptionOrNotes().add(ObjectFactory.createAttributePropertiesType(type));
		} else {
			// Any other string adds nothing and is only logged as a warning, so the attribute is
			// left without a type element.
			logger.warn("Non-enum type found for attribute: " + value);
		}
	}

	/**
	 * Set the type property for an attribute
	 * 
	 * @param value
	 */
	public void setTypeProperty(AttributeType value) {
		// Any AttributeType is accepted here. Repeated calls add further type elements, and
		// getTypeProperty and getAggregationKeyRef stop at the first one.
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createAttributePropertiesType(value));
	}
	
	/**
	 * Set the allowed calculation property for the attribute
	 * 
	 * @param value
	 */
	public void setAllowedCalculationTypesProperty(AllowedCalculationTypes value) {
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createAttributePropertiesAllowedCalculationTypes(value));
	}

	/**
	 * Set the ordering property for the attribute
	 * 
	 * @param value
	 */
	public void setOrderingProperty(Ordering value) {
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createAttributePropertiesOrdering(value));
	}
	
	
	/**
	 * Set the empty member property for the attribute
	 * 
	 * @param value
	 */
	public void setCustomEmptyMemberProperty(EmptyValueSpec value) {
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createAttributePropertiesEmptyValues(value));
	}

	/**
	 * Set the formatting property for the attribute
	 * 
	 * @param format
	 * @param useInputMeasure
	 */
	public void setFormatProperty(String format, Boolean useInputMeasure) {
		// A Formatting element is always appended, even when neither a format nor the
		// input-measure flag is set. In that case the element is empty.
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		Formatting fmt = new Formatting();
		if (Tools.hasStringValue(format)) {
			// Named formats are matched and stored in lower case. For example, "Percent" is stored
			// as the named format "percent" if Constants.NAMED_FORMATS contains "percent";
			// otherwise "Percent" is kept unchanged as a format string.
			if (Constants.NAMED_FORMATS.contains(format.toLowerCase())) {
				fmt.setNamedFormat(format.toLowerCase());
			} else {
				fmt.setFormatString(format);
			}

		}
		// The flag is written only when the helper returns true. Otherwise it is left unset rather
		// than stored as false.
		if (Tools.isTrueDefaultFalse(useInputMeasure)) {
			fmt.setUseInputMeasureFormat(true);
		}
		props.add(ObjectFactory.createAttributePropertiesFormatting(fmt));

	}

	/**
	 * Set the formatting property for the attribute
	 * 
	 * @param formatting
	 */
	public void setFormattingProperty(Formatting formatting) {

		// A prepared Formatting is taken without the lower-casing and named-format lookup that
		// setFormatProperty performs.
		getNameOrDescriptionOrNotes().add(ObjectFactory.createAttributePropertiesFormatting(formatting));
	}
	
	
	/**
	 * Setter for exclude from dimensional aggregates property
	 * 
	 * @param value
	 */
	public void setExcludeFromDimAggsProperty(Boolean value) {
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createAttributePropertiesExcludeFromDimensionalAgg(value));
	}

	/**
	 * Setter for exclude from fact aggregates property
	 * 
	 * @param value
	 */
	public void setExcludeFromFactAggsProperty(Boolean value) {
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createAttributePropertiesExcludeFromFactAgg(value));
	}
	
	/**
	 * Setter for dynamic-constraint property
	 * 
	 * @param value
	 */
	public void setDynamicConstraintProperty(DynamicConstraint value) {
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createAttributePropertiesDynamicConstraint(value));
	}
	
	/**
	 * Setter for is-aggregatable property
	 * 
	 * @param value
	 */
	public void setIsAggregatable(Boolean value) {
		// This appends; getPropBooleanValue("is-aggregatable") later reads only the first such
		// entry.
		List<JAXBElement<?>> props = getNameOrDescriptionOrNotes();
		props.add(ObjectFactory.createAttrPropsIsAggregatable(value));
	}
	
	/**
	 * Retrieve the formatting property from the Attribute
	 * 
	 * @return
	 */
	public Formatting getFormatProperty() {
		// The first formatting element wins. null is returned when none exists.
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("formatting")) {
				return (Formatting) elt.getValue();
			}
		}
		return null;
	}

	/**
	 * Retrieve the type property from the Attribute
	 * 
	 * @return
	 */
	public AttributeType getTypeProperty() {
		// Unlike getAggregationType, the class is not checked here, so the first type element must
		// hold an AttributeType.
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("type")) {
				return (AttributeType) elt.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Retrieve the allowed calculation types property from the Attribute
	 * 
	 * @return
	 */
	public AllowedCalculationTypes getAllowedCalcTypesProperty() {
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("allowed-calculation-types")) {
				return (AllowedCalculationTypes) elt.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Retrieve the dynamic-constraint property from the Attribute
	 * 
	 * @return
	 */
	public DynamicConstraint getDynamicConstraintProperty() {
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("dynamic-constraint")) {
				return (DynamicConstraint) elt.getValue();
			}
		}
		return null;
	}

	/**
	 * Retrieve a string property
	 * 
	 * @param propName
	 * @return
	 */
	public String getStringPropValue(String propName) {
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals(propName)) {
				// toString lets this read values that are not strings. For example, a visible
				// element set with Boolean.TRUE gives "true".
				return elt.getValue().toString();
			}
		}
		return null;
	}

	/**
	 * Retrieve a boolean property
	 * 
	 * @param propName
	 * @return
	 */
	public Boolean getPropBooleanValue(String propName) {
		// Returns null when no element has that local name, so callers must test for null before
		// unboxing. Otherwise the first match must hold a Boolean.
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals(propName)) {
				return ((Boolean) elt.getValue()).booleanValue();
			}
		}
		return null;
	}

	/**
	 * Retrieve the first member of the empty-values tag
	 * 
	 * @return
	 */
	public String getPropEmptyValue() {
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("empty-values")) {
				// An empty-values element whose spec reports isEmpty is skipped and the search
				// continues. The first entry of the first remaining spec is cast to String.
				if (!((EmptyValueSpec) elt.getValue()).isEmpty()) {
					return (String) ((EmptyValueSpec) elt.getValue()).getEmptyOrValue().get(0);
				}
			}
		}
		return null;
	}
	
	// Unlike getPropEmptyValue, this returns true as soon as any empty-values element exists, even
	// one whose spec holds no entries.
	public Boolean hasEmptyValueTag() {
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("empty-values")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Retrieve the ordering member of the ordering tag
	 * 
	 * @return
	 */
	public String getPropOrderingID() {
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("ordering")) {
				Ordering ordering = (Ordering) elt.getValue();
				// Each link (ordering, sort key, key reference) is null-checked. If any link is
				// missing, the loop goes on to later ordering elements and finally returns null.
				if ((ordering != null) && (ordering.getSortKey() != null) && (ordering.getSortKey().getKeyRef() != null)) {
					return ordering.getSortKey().getKeyRef().getId();
				}
			}
		}
		return null;
	}

	/**
	 * Retrieve an aggregation type for an attribute
	 * 
	 * @return
	 */
	public String getAggregationTypeString() {
		// Walks every type element with a non-null value and returns the label of the first
		// recognized kind. The kinds are checked in this order: measure default aggregation, count
		// distinct, count non-null, sum distinct, quantile group, quantile instance.
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("type") & (elt.getValue() != null)) {
				AttributeType type = (AttributeType) elt.getValue();
				// A measure is used only if its default aggregation passes Tools.hasStringValue.
				// For example, "SUM" is returned as "sum"; Locale.ROOT keeps the lower-casing
				// independent of the default locale.
				if ((type.getMeasure() != null) && (Tools.hasStringValue(type.getMeasure().getDefaultAggregation()))) {
					return type.getMeasure().getDefaultAggregation().toLowerCase(Locale.ROOT);
				} else if (type.getCountDistinct() != null) {
					// isApproximate chooses between the estimated label and the exact label.
					if (type.getCountDistinct().isApproximate()) {
						return "estimated count distinct";
					} else {
						return "count distinct";
					}
				} else if (type.getCountNonnull() != null) {
					return "count non-null";
				} else if (type.getSumDistinct() != null) {
					return "sum distinct";
				} else if (type.getQuantileGroup() != null) {
					return "quantile group";
				} else if (type.getQuantileInstance() != null) {
					return "quantile instance";
				} else {
					// An unrecognized type is logged, and the loop continues with any later type
					// element.
					logger.warn("found unrecognized aggregation type of: " + type);
				}
			}
		}
		// The empty string, not null, means that no type element gave a recognized aggregation.
		return ("");
	}

	/**
	 * Retrieves the aggregation type element for an attribute
	 * 
	 * @return
	 */
	public AttributeType getAggregationType() {
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("type")) {
				if (elt.getValue() != null) {
					// The class comparison is exact, so a value whose class is a subclass of
					// AttributeType is not returned and the search continues.
					if (elt.getValue().getClass().equals(AttributeType.class)) {
						return (AttributeType) elt.getValue();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Retrieves the id for the keyRef element of an aggregation
	 * 
	 * @return
	 */
	public String getAggregationKeyRef() {

		// Returns the key reference id from the first type element with a non-null value, trying
		// count distinct, then count non-null, then sum distinct. The chosen kind must have a key
		// reference, because getKeyRef() is dereferenced without a check.
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("type") & (elt.getValue() != null)) {
				AttributeType type = (AttributeType) elt.getValue();
				if (type.getCountDistinct() != null) {
					return type.getCountDistinct().getKeyRef().getId();

				} else if (type.getCountNonnull() != null) {
					return type.getCountNonnull().getKeyRef().getId();
				} else if (type.getSumDistinct() != null) {
					return type.getSumDistinct().getKeyRef().getId();
				}
				// The search stops at that first type element. If it holds none of the three
				// kinds, null is returned without looking at later type elements.
				return null;
			}
		}

		// null is also returned when no type element exists. Compare getKeyRefForCount, which
		// returns "" and keeps searching past non-matching type elements.
		return null;

	}

	/**
	 * Retrieves the unrelated dimensions handing for an aggregation
	 * 
	 * @return
	 */
	public String findUnrelatedDimensionsHandling() {

		// Checks the kinds in the order measure, count non-null, count distinct, sum distinct,
		// quantile group. Returns the toString of the first non-null unrelated-dimensions setting.
		// A type element with no setting falls through to the next one.
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("type") & (elt.getValue() != null)) {
				AttributeType type = (AttributeType) elt.getValue();
				if ((type.getMeasure() != null) && (type.getMeasure().getUnrelatedDimensions() != null)) {
					return (type.getMeasure().getUnrelatedDimensions().toString());
				}
				if ((type.getCountNonnull() != null) && (type.getCountNonnull().getUnrelatedDimensions() != null)) {
					return (type.getCountNonnull().getUnrelatedDimensions().toString());
				}
				if ((type.getCountDistinct() != null) && (type.getCountDistinct().getUnrelatedDimensions() != null)) {
					return (type.getCountDistinct().getUnrelatedDimensions().toString());
				}
				if ((type.getSumDistinct() != null) && (type.getSumDistinct().getUnrelatedDimensions() != null)) {
					return (type.getSumDistinct().getUnrelatedDimensions().toString());
				}
				if ((type.getQuantileGroup() != null) && (type.getQuantileGroup().getUnrelatedDimensions() != null)) {
					return (type.getQuantileGroup().getUnrelatedDimensions().toString());
				}

			}
		}
		// The empty string means that no type element carries an unrelated-dimensions setting.
		return "";
	}

	/**
	 * Retrieves the keyref id for a count-type aggregation
	 * 
	 * @return
	 */
	public String getKeyRefForCount() {
		// Uses the same three kinds, in the same order, as getAggregationKeyRef. A type element
		// holding none of them does not end the search.
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("type") & (elt.getValue() != null)) {
				AttributeType type = (AttributeType) elt.getValue();
				if (type.getCountDistinct() != null) {
					return type.getCountDistinct().getKeyRef().getId();

				} else if (type.getCountNonnull() != null) {
					return type.getCountNonnull().getKeyRef().getId();
				} else if (type.getSumDistinct() != null) {
					return type.getSumDistinct().getKeyRef().getId();
				}
			}
		}

		return "";

	}
	
	/**
	 * Updates the current visible property to a new boolean
	 * @param value
	 */
	public void updateVisibleProperty(boolean value) {
		// The replacement list is built first, since changing the list during the for-each could
		// throw ConcurrentModificationException.
		List<JAXBElement<?>> newProps = new ArrayList<JAXBElement<?>>();
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			// Every visible element is replaced in its own position. If there is none, nothing is
			// added, so this cannot create the property; setVisibleProperty does that.
			if (elt.getName().getLocalPart().equals("visible")) {
				newProps.add(ObjectFactory.createAttributePropertiesVisible(value));
			}
			else {
				newProps.add(elt);
			}
		}
		// Clearing and refilling keeps the same list object, so references from earlier
		// getNameOrDescriptionOrNotes calls see the change.
		getNameOrDescriptionOrNotes().clear();
		getNameOrDescriptionOrNotes().addAll(newProps);
	}
	
	/**
	 * Updates the formatting property to a new string
	 * @param value
	 */
	public void updateFormattingProperty(String value) {
		List<JAXBElement<?>> newProps = new ArrayList<JAXBElement<?>>();
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("formatting")) {
				Formatting fmt = new Formatting();
				// The new Formatting carries only the named format, so a format string or
				// input-measure flag on the old element is dropped. No element is added when none
				// existed.
				fmt.setNamedFormat(value);
				newProps.add(ObjectFactory.createAttributePropertiesFormatting(fmt));
			}
			else {
				newProps.add(elt);
			}
		}
		getNameOrDescriptionOrNotes().clear();
		getNameOrDescriptionOrNotes().addAll(newProps);
	}
	
	/**
	 * Updates the caption property to a new string
	 * @param value
	 */
	public void updateCaptionProperty(String value) {
		// Caption elements are replaced in place. None is added if the attribute had no caption.
		List<JAXBElement<?>> newProps = new ArrayList<JAXBElement<?>>();
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("caption")) {
				newProps.add(ObjectFactory.createAttributePropertiesCaption(value));
			}
			else {
				newProps.add(elt);
			}
		}
		getNameOrDescriptionOrNotes().clear();
		getNameOrDescriptionOrNotes().addAll(newProps);
	}

	/**
	 * Retrieves the ordering property
	 * 
	 * @return
	 */
	public Ordering getPropOrdering() {
		// Returns the first ordering element's value without checking its contents, unlike
		// getPropOrderingID. Returns null when there is no ordering element.
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (elt.getName().getLocalPart().equals("ordering")) {
				return (Ordering) elt.getValue();
			}
		}
		return null;
	}

	/**
	 * Remove a property
	 * 
	 * @param type
	 */
	public void removeProperty(String type) {
		// Every entry whose local name differs from type is kept, so all elements of that kind are
		// removed. The clear and addAll below keep the list's identity.
		List<JAXBElement<?>> newList = new ArrayList<JAXBElement<?>>();
		Boolean found = false;
		for (JAXBElement elt : getNameOrDescriptionOrNotes()) {
			if (!elt.getName().getLocalPart().equals(type)) {
				newList.add(elt);
				found = true;
			}

		}
		getNameOrDescriptionOrNotes().clear();
		getNameOrDescriptionOrNotes().addAll(newList);

	}
	
	/**
	 * Returns the name of the semi-additive function for this measure.
	 * If not semi-additive returns ""
	 * @return
	 */
	public String getSemiAdditiveFunction() {
		// The && short-circuit depends on isSemiAdditive having confirmed that the type, measure,
		// additivity and subspace all exist before this chain is dereferenced. A subspace without
		// an aggregation function also yields "".
		if(isSemiAdditive() && (getTypeProperty().getMeasure().getAdditivity().getSubspace().getAggregationFunction() != null)) {
			return getTypeProperty().getMeasure().getAdditivity().getSubspace().getAggregationFunction().value();
		}
		return "";
	}
	
	// Semi-additive means the first type element's AttributeType has a measure whose additivity
	// has a subspace. Each getTypeProperty call scans the list again from the start.
	public boolean isSemiAdditive() {
		if((getTypeProperty() == null) || 
		   (getTypeProperty().getMeasure() == null) || 
		   (getTypeProperty().getMeasure().getAdditivity() == null)||
		   (getTypeProperty().getMeasure().getAdditivity().getSubspace() == null)){
			return false;
		}
		return true;		
	}

}
