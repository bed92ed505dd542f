/*
 * Models a data set bound to XML through JAXB, made of a required physical part with columns and
 * an optional connection, an optional logical part with key and attribute references, properties,
 * and a name that also sets its sort order. Most helpers read the physical or logical part without
 * a null check, so those parts must be set before calling them. Connection ids can come from the
 * physical connection element or from a separately set connectionID field, and the three lookups
 * here weigh them differently. The remaining helpers link the data set to the wider model: copying
 * aggregate settings into an MLProject, pruning the incremental indicator's key from a Schema's
 * attributes, and checking a Schema's cubes for logical use of this data set.
 */
package com.gallario.project_2_0;

import com.gallario.ml_model.MLDataset;
import com.gallario.ml_model.MLDatasetProperties;
import com.gallario.ml_model.MLProject;
import com.gallario.physical.ConnectionDetails;
import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataSet", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "properties",
    "physical",
    "logical",
    "cubes",
    "connectionID",
    "publishedConnectionID",
    "connectionDetails"
})
public class DataSet extends MandatoryId implements Comparable<DataSet> {

    private static final Logger logger = LogManager.getLogger(DataSet.class);

    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected DataSetProperties properties;

    // Required by the schema; most helpers below dereference it with no null check.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected DataSetPhysical physical;

    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected DataSetLogical logical;

    @XmlAttribute(name = "name", required = true)
    protected String name;

    protected Set<String> cubes;

    private String connectionID;
    private String publishedConnectionID;

    private ConnectionDetails connectionDetails;

    // Orders data sets by name with String.compareTo, so two sets with equal names compare as 0
    // whatever their ids; the name must be non-null on both sides.
    @Override
    public int compareTo(DataSet o) {
        if (!this.name.equals(o.getName())) {
            return this.name.compareTo(o.getName());
        } else {
            return this.name.compareTo(o.getName());
        }
    }

    public Set<String> getCubes() {
        return cubes;
    }

    public void setCubes(Set<String> cubes) {
        this.cubes = cubes;
    }

    public String findConnectionID() {
        // If the data set has a connection element, return that connection's id, otherwise the data set level connection id
        // (null if neither is present)
        if ((this.getPhysical().getConnection() != null) && (Tools.hasStringValue(this.getPhysical().getConnection().getId()))) {
            return this.getPhysical().getConnection().getId();
        } else {
            // Also reached when the connection element exists but its id fails
            // Tools.hasStringValue; the field itself may be null.
            return connectionID;
        }
    }

    public String getPublishedConnectionID() {
        return publishedConnectionID;
    }

    public ConnectionDetails getConnectionDetails() {
        return connectionDetails;
    }

    public void setConnectionID(String connectionID) {
        this.connectionID = connectionID;
    }

    public void setPublishedConnectionID(String publishedConnectionID) {
        this.publishedConnectionID = publishedConnectionID;
    }

    public void setConnectionDetails(ConnectionDetails connectionDetails) {
        this.connectionDetails = connectionDetails;
    }

    // Gives the host alone when the port is "" or "0", else host:port; e.g. host db1 with port
    // 5432 gives "db1:5432", and port "0" gives "db1".
    public String getHostAndPortString() {
        if (this.getConnectionDetails() == null) {
            return "";
        } else if (!"".equals(this.getConnectionDetails().getPort()) && !"0".equals(this.getConnectionDetails().getPort())) {
            return this.getConnectionDetails().getHost() + ":" + this.getConnectionDetails().getPort();
        } else {
            return this.getConnectionDetails().getHost();
        }
    }

    /**
     * Gets the value of the properties property.
     */
    public DataSetProperties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     */
    public void setProperties(DataSetProperties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the physical property.
     *
     * @return possible object is {@link DataSetPhysical }
     *
     */
    public DataSetPhysical getPhysical() {
        return physical;
    }

    /**
     * Sets the value of the physical property.
     *
     * @param value allowed object is {@link DataSetPhysical }
     *
     */
    public void setPhysical(DataSetPhysical value) {
        this.physical = value;
    }

    /**
     * Gets the value of the logical property.
     *
     * @return possible object is {@link DataSetLogical }
     *
     */
    public DataSetLogical getLogical() {
        return logical;
    }

    /**
     * Sets the value of the logical property.
     *
     * @param value allowed object is {@link DataSetLogical }
     *
     */
    public void setLogical(DataSetLogical value) {
        this.logical = value;
    }

    /**
     * Gets the value of the name property.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     */
    public void setName(String value) {
        this.name = value;
    }

    @Override
    public String getId() {
        // Delegates to Tools.coalesce over this class's id field and then MandatoryId's getId, in
        // that order.
        return Tools.coalesce(new String[]{id, super.getId()});
    }

    @Override
    public void setId(String value) {
        this.id = value;
    }

    // Unlike findConnectionID and connectionID, this never falls back to the connectionID field;
    // it gives "Unknown" only when there is no connection element, and the element's id as is
    // otherwise.
    public String getDatasourceID() {
        if (this.getPhysical().getConnection() != null) {
            return this.getPhysical().getConnection().getId();
        } else {
            return "Unknown";
        }
    }

    // Matches on exact class through getClass().equals, so entries of any other type, including
    // subclasses of Column, are skipped; names compare case-sensitively.
    public Boolean colExists(String colName) {
        for (Object object : getPhysical().getColumnOrMapColumn()) {
            if (object.getClass().equals(DataSetPhysical.Column.class)) {
                if (((DataSetPhysical.Column) object).getName().equals(colName)) {
                    return true;
                }
            }

        }
        return false;
    }

    // Same scan as colExists, but returns the first column with the name, or null.
    public DataSetPhysical.Column columnFromName(String colName) {
        for (Object object : getPhysical().getColumnOrMapColumn()) {
            if (object.getClass().equals(DataSetPhysical.Column.class)) {
                if (((DataSetPhysical.Column) object).getName().equals(colName)) {
                    return (DataSetPhysical.Column) object;
                }
            }
        }
        return null;
    }

    /**
     * MLProject assist methods
     */
    public void updateProjectProperties(MLProject mlProject, MLDataset mlDataset) {
        // Tracks whether any setting was applied, because the properties object is stored back
        // into the project only then.
        Boolean changed = false;
        if (this.getProperties() == null) {
            // Side effect: a data set without properties gets an empty DataSetProperties, so the
            // checks below can read it.
            this.setProperties(new DataSetProperties());
        }

        // Load Project props (empty if none)
        MLDatasetProperties mlProjectProps = mlProject.getDataset_properties().get(mlDataset.getUnique_name());
        if (mlProjectProps != null) {
            System.out.println("XXX project properties for dataset is not null: " + mlDataset.getUnique_name());
        }
        // Properties already in the project are changed in place; a new object is used only when
        // the project has none for this dataset's unique name.
        if (mlProjectProps == null) {
            mlProjectProps = new MLDatasetProperties();
        }

        // Values to possible set
        if (Tools.isFalseDefaultTrue(this.getProperties().isAllowAggregates())) {
            // Only ever turns allow_aggregates off; a value that Tools.isFalseDefaultTrue rejects
            // leaves the project setting as it was.
            mlProjectProps.setAllow_aggregates(false);
            changed = true;
        }
        // If both managed and collocated are present, collocated is applied last and wins.
        if (this.getProperties().getAggregateLocality() != null) {
            if (this.getProperties().getAggregateLocality().managed != null) {
                mlProjectProps.setAggregate_locality("managed");
                changed = true;
            }
            if (this.getProperties().getAggregateLocality().collocated != null) {
                mlProjectProps.setAggregate_locality("collocated");
                changed = true;
            }
        }
        // Likewise this only ever switches hinted aggregates on, never off.
        if (Tools.isTrueDefaultFalse(this.getProperties().isCreateHintedAggregate())) {
            mlProjectProps.setCreate_hinted_aggregate(true);
            changed = true;
        }

        // Save project properties object if something was set
        if (changed) {
            // Keyed by the MLDataset unique name; when nothing changed nothing is stored, so a
            // project lacking the entry keeps lacking it.
            mlProject.getDataset_properties().put(mlDataset.getUnique_name(), mlProjectProps);
        }
    }

    // True when any key ref in the logical part has a ref path containing a ref with this id;
    // attribute refs are not checked, and the logical part must be non-null.
    public boolean usesRefPath(String refId) {
        for (DataSetKeyRef kr : this.getLogical().getKeyRefsOnly()) {
            if (kr.getRefPath() != null && Tools.hasListValueAny(kr.getRefPath().getRef())) {
                for (RefPath.Ref ref : kr.getRefPath().getRef()) {
                    if (ref.getId().equals(refId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * If this dataset has an incremental indicator using a key, removes that key from the project's attribute
     * keys and rebuilds the attribute list as keys, then keyed attributes, then attributes.
     */
    public void removeKeyForIncrementalIndicator(Schema asProject) {
        // No incremental indicator
        if (this.getLogical().getIncrementalIndicator() == null) {
            return;
        }
        // Uses a key
        if (this.getLogical().getIncrementalIndicator().getKeyRef() != null) {

            // One MandatoryId list is used because keys, keyed attributes and attributes share the
            // Schema's mixed list; the rebuild puts them back grouped in that order, e.g. [attr A,
            // key K1, key K2] with K1 removed becomes [K2, A].
            List<MandatoryId> newKeys = new ArrayList<>();
            // Keep existing keys other than the incremental indicator's key
            for (AttributeKey ak : asProject.getAttributes().getAttributeKeysOnly()) {
                if (!ak.getId().equals(this.getLogical().getIncrementalIndicator().getKeyRef().getId())) {
                    newKeys.add(ak);
                }
            }
            newKeys.addAll(asProject.getAttributes().getKeyedAttributesOnly());
            newKeys.addAll(asProject.getAttributes().getAttributesOnly());
            // The live list is cleared, so only what the three Only getters returned is put back.
            asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().clear();
            asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().addAll(newKeys);
        }
    }

    // The data set's own logical refs decide first; otherwise the first cube reference carrying
    // this data set's id decides from that reference's logical part, and later cubes are not
    // examined.
    public boolean hasLogicalElements(Schema asProject) {
        if (this.getLogical() != null) {
            if (this.getLogical().getKeyRefOrAttributeRef().size() >= 1) {
                return true;
            }
        }
        // Not here, check all the cubes usage
        for (Cubes.Cube cube : asProject.cubes.getCube()) {
            if (cube.getDataSets() != null && Tools.hasListValueAny(cube.getDataSets().getCubeDataSet())) {
                for (DataSetRef dsr : cube.dataSets.getCubeDataSet()) {
                    if (dsr.getId().equals(this.getId())) {
                        if (dsr.getLogical() != null && dsr.getLogical().getKeyRefOrAttributeRef().size() >= 1) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    // Every column with this name is updated, but only when the two types still differ after
    // Tools.initCap is applied to each.
    public void updateColumnDataType(String colName, String dataType) {
        for (DataSetPhysical.Column col : this.getPhysical().getColumnsOnly()) {
            if (col.getName().equals(colName) && !Tools.initCap(col.getDataType()).equals(Tools.initCap(dataType))) {
                col.updateDataType(dataType);
            }
        }
    }

    // Returns the first key ref with the id, or null; the logical part must be non-null.
    public DataSetKeyRef keyRefFromKeyRefId(String keyRefId) {
        for (DataSetKeyRef kr : this.getLogical().getKeyRefsOnly()) {
            if (kr.getId().equals(keyRefId)) {
                return kr;
            }
        }
        return null;
    }

    // Null-tolerant form of findConnectionID: a connection element's id is returned even when
    // empty, the field only when Tools.hasStringValue accepts it, and null otherwise.
    public String connectionID() {
        if (getPhysical() != null && getPhysical().getConnection() != null) {
            return getPhysical().getConnection().getId();
        } else if (Tools.hasStringValue(this.connectionID)) {
            return this.connectionID;
        }
        return null;
    }
}
