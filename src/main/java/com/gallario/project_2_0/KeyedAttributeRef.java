/*
 * Represents a reference to a keyed attribute that JAXB binds to XML, with an optional ref-id and
 * a properties element, and adds lookup and comparison helpers on top. getName resolves the
 * referenced attribute's name by searching a Schema, and refNamingString and rolePlayString read
 * the ref-naming text under properties, ref-path and new-ref. existsInList and
 * existsInListDifRefID compare this reference against a list through a chain of private matchers:
 * properties first, then multiplicity and ref path, then new-ref. At each step two absent values
 * match and a single absent value does not. The DifRefID variant ignores ref ids and reports the
 * matching entry's ref-id through a PassableString holder.
 */
package com.gallario.project_2_0;

import com.gallario.utils.Tools;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "keyedAttributeRef", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "properties"
})
public class KeyedAttributeRef
    extends Annotated
{

    // Optional; a null value here never matches a present but empty properties object in the
    // matchers below.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected KeyedAttributeRefProperties properties;
    @XmlAttribute(name = "ref-id")
    protected String refId;
    // Required by the schema; every lookup and comparison in this class keys on this id.
    @XmlAttribute(name = "attribute-id", required = true)
    protected String attributeId;

    /**
     * Gets the value of the properties property.
     * 
     * @return
     *     possible object is
     *     {@link KeyedAttributeRefProperties }
     *     
     */
    public KeyedAttributeRefProperties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     * 
     * @param value
     *     allowed object is
     *     {@link KeyedAttributeRefProperties }
     *     
     */
    public void setProperties(KeyedAttributeRefProperties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the refId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRefId() {
        return refId;
    }

    /**
     * Sets the value of the refId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRefId(String value) {
        this.refId = value;
    }

    /**
     * Gets the value of the attributeId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAttributeId() {
        return attributeId;
    }

    /**
     * Sets the value of the attributeId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAttributeId(String value) {
        this.attributeId = value;
    }

	// Searches the project's own keyed attributes before each cube's, in list order, and returns
	// the name of the first one whose id equals this attribute id. A project-level match therefore
	// wins over a cube-level one with the same id, and no match gives an empty string.
	public String getName(Schema project) {
		for (KeyedAttribute ka : project.getAttributes().getKeyedAttributesOnly()) {
			if (ka.getId().equals(this.getAttributeId())) {
				return ka.getName();
			}
		}
		for (Cubes.Cube cube : project.getCubes().getCube()) {
			for (KeyedAttribute ka : cube.getAttributes().getKeyedAttributesOnly()) {
				if (ka.getId().equals(this.getAttributeId())) {
					return ka.getName();
				}
			}
		}
		return "";
	}

	// Returns the ref-naming only when the whole properties, ref-path and new-ref chain is present
	// and Tools.hasStringValue accepts the text; any gap yields an empty string.
	public String refNamingString() {
		if (this.getProperties() != null
				&& this.getProperties().getRefPath() != null
				&& this.getProperties().getRefPath().getNewRef() != null
				&& Tools.hasStringValue(this.getProperties().getRefPath().getNewRef().getRefNaming())) {
			return this.getProperties().getRefPath().getNewRef().getRefNaming();
		}
		return "";
	}

	// True when some entry has a matching ref-id under Tools.stringsMatch, an equal attribute id
	// and matching properties. Attribute ids are compared with equals on the entry's value, so
	// each entry needs a non-null attribute id. An empty list returns false.
	public boolean existsInList(List<KeyedAttributeRef> karList) {
		for (KeyedAttributeRef kar : karList) {
			if (Tools.stringsMatch(kar.getRefId(), this.getRefId())
					&& kar.getAttributeId().equals(this.getAttributeId())
					&& this.propertiesMatch(kar.getProperties())) {
				return true;
			}
		}
		return false;
	}

	// Two null properties match and a single null does not; when both are present, multiplicity
	// and ref path must both match. The helpers below read this object's properties without a null
	// check, so they are only reached through here once both are known to be non-null.
	private boolean propertiesMatch(KeyedAttributeRefProperties properties2) {
		// Will only be true if all children are matching or both are null
		if (this.getProperties() == null && properties2 == null) {
			return true;
		} else if (this.getProperties() != null && properties2 != null
				&& this.multiplicityMatches(properties2.getMultiplicity())
				&& this.refPathMatches(properties2.getRefPath())) {
			return true;
		}
		return false;
	}

	private boolean refPathMatches(LevelSecondaryRefPath refPath) {
		if (refPath == null && this.getProperties().getRefPath() == null) {
			return true;
		} else if (refPath != null && this.getProperties().getRefPath() != null
				&& newRefsMatch(refPath.getNewRef(), this.getProperties().getRefPath().getNewRef())) {
			return true;
		}
		return false;
	}

	// New refs match when both are absent, or when both their ref-id and their ref-naming match
	// under Tools.stringsMatch.
	private boolean newRefsMatch(LevelSecondaryRefPath.NewRef newRef1, LevelSecondaryRefPath.NewRef newRef2) {
		if (newRef1 == null && newRef2 == null) {
			return true;
		} else if (newRef1 != null && newRef2 != null 
				&& Tools.stringsMatch(newRef1.getRefId(), newRef2.getRefId())
				&& Tools.stringsMatch(newRef1.getRefNaming(), newRef2.getRefNaming())) {
			return true;
		}
		return false;
	}

	// Example: neither side has a multiplicity gives true; both present with equal multi-valued
	// flags under Tools.sameBoolean gives true; only one present gives false.
	private boolean multiplicityMatches(Multiplicity multiplicity) {
		if (multiplicity == null && this.getProperties().getMultiplicity() == null) {
			return true;
		} else if (multiplicity != null && this.getProperties().getMultiplicity() != null
				&& Tools.sameBoolean(multiplicity.isMultiValued(), this.getProperties().getMultiplicity().isMultiValued())) {
			return true;
		}
		return false;
	}

	// Finds an entry with an equal attribute id, matching multiplicity and matching ref-naming,
	// ignoring both the top-level ref-id and the new-ref ref-id. For example, two references to
	// the same attribute with ref-naming "Ship" but ref-ids a and b match, and dupKeyRef then
	// holds b. With no match dupKeyRef is left unchanged, because the inner write happens only on
	// a path that ends in a match.
	public boolean existsInListDifRefID(List<KeyedAttributeRef> karList, PassableString dupKeyRef) {
		for (KeyedAttributeRef kar : karList) {
			if (kar.getAttributeId().equals(this.getAttributeId())
					&& this.propertiesMatchDifRefID(kar.getProperties(), dupKeyRef)) {
				// Set here as well because the both-null paths return true without writing it; the
				// caller ends up with the entry's top-level ref-id in every match.
				dupKeyRef.value = kar.getRefId();
				return true;
			}
		}
		return false;
	}

	private boolean propertiesMatchDifRefID(KeyedAttributeRefProperties properties2, PassableString dupKeyRef) {
		// Will only be true if all children are matching or both are null
		if (this.getProperties() == null && properties2 == null) {
			return true;
		} else if (this.getProperties() != null && properties2 != null
				&& this.multiplicityMatches(properties2.getMultiplicity())
				&& this.refPathMatchesDifRefID(properties2.getRefPath(), dupKeyRef)) {
			return true;
		}
		return false;
	}

	// Same shape as refPathMatches, except that only the ref-naming of the two new refs must
	// agree.
	private boolean refPathMatchesDifRefID(LevelSecondaryRefPath refPath, PassableString dupKeyRef) {
		if (refPath == null && this.getProperties().getRefPath() == null) {
			return true;
		} else if (refPath != null && this.getProperties().getRefPath() != null
				&& newRefsMatchDifRefID(this.getProperties().getRefPath().getNewRef(), refPath.getNewRef(), dupKeyRef)) {
			return true;
		}
		return false;
	}

	private boolean newRefsMatchDifRefID(LevelSecondaryRefPath.NewRef newRef1, LevelSecondaryRefPath.NewRef newRef2,
			PassableString dupKeyRef) {
		if (newRef1 == null && newRef2 == null) {
			return true;
		} else if (newRef1 != null && newRef2 != null 
				&& Tools.stringsMatch(newRef1.getRefNaming(), newRef2.getRefNaming())) {
			// newRef2 is the list entry's new-ref, because refPathMatchesDifRefID passes this
			// object's new-ref first.
			dupKeyRef.value = newRef2.getRefId();
			return true;
		}
		return false;
	}

	// Same condition as refNamingString, but a missing or empty name is reported as null, so
	// callers can tell it apart from a real name.
	public String rolePlayString() {
		if (this.getProperties() != null
				&& this.getProperties().getRefPath() != null
				&& this.getProperties().getRefPath().getNewRef() != null
				&& Tools.hasStringValue(this.getProperties().getRefPath().getNewRef().getRefNaming())) {
			return this.getProperties().getRefPath().getNewRef().getRefNaming();
		}
		return null;
	}

	// Mutable string holder that lets existsInListDifRefID hand back a ref-id alongside its
	// boolean result; the no-argument constructor starts it as an empty string.
	public static class PassableString {
		public String value;
		public PassableString(String givenValue) {
			value = givenValue;
		}
		public PassableString() {
			value = "";
		}
	}	
}
