package com.gallario.project_2_0;

import com.gallario.ml_model.MLConnection;
import com.gallario.ml_model.MLDataset;
import com.gallario.ml_model.MLDialect;
import com.gallario.ml_model.MLMapColumn;
import com.gallario.ml_model.MLProject;
import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataSetPhysical complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="dataSetPhysical">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}connection" minOccurs="0"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}udf" minOccurs="0"/>
 *         &lt;choice maxOccurs="unbounded">
 *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}table"/>
 *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}query"/>
 *         &lt;/choice>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}immutable" default="false"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}insert-only"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}enumeration" minOccurs="0"/>
 *         &lt;choice maxOccurs="unbounded">
 *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}column"/>
 *           &lt;element ref="{http://www.gallario.com/xsd/project_2_0}map-column"/>
 *         &lt;/choice>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}virtual-dataset" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataSetPhysical", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "connection",
    "udf",
    "tableOrQuery",
    "immutable",
    "insertOnly",
    "enumeration",
    "columnOrMapColumn",
    "virtualDataset"
})
public class DataSetPhysical {

    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Connection connection;

    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected String udf;

    // Table and query elements share one list in document order. The element name decides whether
    // an entry is a Table or a Query, so callers test each entry's class.
    @XmlElements({
        @XmlElement(name = "table", namespace = "http://www.gallario.com/xsd/project_2_0", type = Table.class),
        @XmlElement(name = "query", namespace = "http://www.gallario.com/xsd/project_2_0", type = Query.class)
    })
    protected List<Object> tableOrQuery;

    // The getter returns null when the element is absent, so callers must handle a null as well as
    // true and false.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", defaultValue = "false")
    protected Boolean immutable;

    @XmlElement(name = "insert-only", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Boolean insertOnly;

    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected EnumeratedData enumeration;

    // Column and map-column elements share one list in document order. sortColumns rebuilds this
    // list in place.
    @XmlElements({
        @XmlElement(name = "column", namespace = "http://www.gallario.com/xsd/project_2_0", type = Column.class),
        @XmlElement(name = "map-column", namespace = "http://www.gallario.com/xsd/project_2_0", type = MapColumn.class)
    })
    protected List<Object> columnOrMapColumn;

    @XmlElement(name = "virtual-dataset")
    protected Boolean virtualDataset;

    /**
     * Gets the value of the connection property.
     *
     * @return
     *     possible object is
     *     {@link Connection }
     *
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * Sets the value of the connection property.
     *
     * @param value
     *     allowed object is
     *     {@link Connection }
     *
     */
    public void setConnection(Connection value) {
        this.connection = value;
    }

    /**
     * Gets the value of the udf property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUdf() {
        return udf;
    }

    /**
     * Sets the value of the udf property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUdf(String value) {
        this.udf = value;
    }

    /**
     * Gets the value of the tableOrQuery property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the tableOrQuery property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getTableOrQuery().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Table }
     * {@link Query }
     *
     *
     */
    public List<Object> getTableOrQuery() {
        if (tableOrQuery == null) {
            // The list is created lazily, so this getter never returns null. Items keep their
            // document order.
            tableOrQuery = new ArrayList<>();
        }
        return this.tableOrQuery;
    }

    // A column keeps its properties, name, sql and type children in one mixed list, in document
    // order. The lookups below scan it by element local name instead of using typed fields.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "rest"
    })
    public static class Column extends Annotated {

        // An entry's value type depends on its element. The sql lookups cast the value to Sql, and
        // name and type are read through toString.
        @XmlElementRefs({
            @XmlElementRef(name = "properties", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "name", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "sql", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "type", namespace = "http://www.gallario.com/xsd/project_2_0", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<?>> rest;

        public List<JAXBElement<?>> getRest() {
            if (rest == null) {
                rest = new ArrayList<>();
            }
            return this.rest;
        }

        // Lower-cased name, with "calc" appended when the first sql is non-empty. For example,
        // "Sales" becomes "sales", or "salescalc" if it has sql, so a calculated column sorts
        // right after a plain column of the same name.
        public String getSortValue() {
            String sql = getFirstSql();
            return getName().toLowerCase() + (Tools.hasStringValue(sql) ? "calc" : "");
        }

        // Returns the first name element, or "" when there is none. The empty result keeps
        // getSortValue from failing on toLowerCase.
        public String getName() {
            for (JAXBElement elt : getRest()) {
                if (elt.getName().getLocalPart().equals("name")) {
                    return elt.getValue().toString();
                }
            }
            return "";
        }

        // Returns the first sql element whatever its dialect, or "" when there is none.
        public String getFirstSql() {
            for (JAXBElement elt : getRest()) {
                if (elt.getName().getLocalPart().equals("sql")) {
                    return (((Sql) elt.getValue()).getValue());
                }
            }
            return  "";
        }

        // Returns the first sql element with no dialect, or "" when every sql carries a dialect or
        // there is no sql at all.
        public String getBaseSql() {
            for (JAXBElement elt : getRest()) {
                if (elt.getName().getLocalPart().equals("sql")) {
                    if (!Tools.hasStringValue(((Sql) elt.getValue()).getDialect())) {
                        return (((Sql) elt.getValue()).getValue());
                    }
                }
            }
            return  "";
        }

        // Wraps each dialect-specific sql as an MLDialect. Returns null, not an empty list, when
        // there are none.
        public List<MLDialect> getDialects() {
            List<MLDialect> dialects = new ArrayList<>();
            for (JAXBElement elt : getRest()) {
                if (elt.getName().getLocalPart().equals("sql")) {
                    if (Tools.hasStringValue(((Sql) elt.getValue()).getDialect())) {
                        dialects.add(new MLDialect(((Sql) elt.getValue()).getDialect(), ((Sql) elt.getValue()).getValue()));
                    }
                }
            }
            if (dialects.size() > 0) {
                return dialects;
            }
            return null;
        }

        // Returns the first type element's text, or "" when there is none.
        public String getDataType() {
            for (JAXBElement elt : getRest()) {
                if (elt.getName().getLocalPart().equals("type")) {
                    return elt.getValue().toString();
                }
            }
            return "";
        }

        // This works by element name. It drops every existing type element, then always appends
        // the new element at the end.
        public void updateDataType(String dataType) {
            getRest().removeIf(elt -> elt.getName().getLocalPart().equals("type"));
            getRest().add(ObjectFactory.createColumnPropertiesType(dataType));
            return;

        }
    }


    // A column holding key/value pairs. Each value is split by the field terminator, and each pair
    // is split by the key terminator.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "name",
        "delimited",
        "mapKey",
        "mapValue",
        "columns"
    })
    public static class MapColumn {

        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
        protected String name;
        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
        protected DataSetPhysical.MapColumn.Delimited delimited;
        @XmlElement(name = "map-key", namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
        protected MapType mapKey;
        @XmlElement(name = "map-value", namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
        protected MapType mapValue;
        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
        protected DataSetPhysical.MapColumn.Columns columns;

        /**
         * Gets the value of the name property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the value of the name property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setName(String value) {
            this.name = value;
        }

        /**
         * Gets the value of the delimited property.
         *
         * @return
         *     possible object is
         *     {@link DataSetPhysical.MapColumn.Delimited }
         *
         */
        public DataSetPhysical.MapColumn.Delimited getDelimited() {
            return delimited;
        }

        /**
         * Sets the value of the delimited property.
         *
         * @param value
         *     allowed object is
         *     {@link DataSetPhysical.MapColumn.Delimited }
         *
         */
        public void setDelimited(DataSetPhysical.MapColumn.Delimited value) {
            this.delimited = value;
        }

        /**
         * Gets the value of the mapKey property.
         *
         * @return
         *     possible object is
         *     {@link MapType }
         *
         */
        public MapType getMapKey() {
            return mapKey;
        }

        /**
         * Sets the value of the mapKey property.
         *
         * @param value
         *     allowed object is
         *     {@link MapType }
         *
         */
        public void setMapKey(MapType value) {
            this.mapKey = value;
        }

        /**
         * Gets the value of the mapValue property.
         *
         * @return
         *     possible object is
         *     {@link MapType }
         *
         */
        public MapType getMapValue() {
            return mapValue;
        }

        /**
         * Sets the value of the mapValue property.
         *
         * @param value
         *     allowed object is
         *     {@link MapType }
         *
         */
        public void setMapValue(MapType value) {
            this.mapValue = value;
        }

        /**
         * Gets the value of the columns property.
         *
         * @return
         *     possible object is
         *     {@link DataSetPhysical.MapColumn.Columns }
         *
         */
        public DataSetPhysical.MapColumn.Columns getColumns() {
            return columns;
        }

        /**
         * Sets the value of the columns property.
         *
         * @param value
         *     allowed object is
         *     {@link DataSetPhysical.MapColumn.Columns }
         *
         */
        public void setColumns(DataSetPhysical.MapColumn.Columns value) {
            this.columns = value;
        }

        // Precondition: delimited, map-key and map-value are all present, because each is
        // dereferenced without a null check.
        public MLMapColumn toMLMapColumn() {
            MLMapColumn mlMapColumn = new MLMapColumn();
            mlMapColumn.setField_terminator(getDelimited().getFieldTerminator());
            mlMapColumn.setKey_terminator(getDelimited().getKeyTerminator());
            mlMapColumn.setKey_type(getMapKey().type);
            mlMapColumn.setValue_type(getMapValue().type);
            // is_prefixed is only ever set to true here. When prefixed is not true, the
            // MLMapColumn keeps its own initial value.
            if (Tools.isTrueDefaultFalse(getDelimited().isPrefixed())) {
                mlMapColumn.setIs_prefixed(true);
            }
            return mlMapColumn;
        }

        // Lower-cased name only, with no "calc" suffix, since map columns carry no sql.
        public String getSortValue() {
            return getName().toLowerCase();
        }

        // Wrapper element around the sub-columns declared for a map column.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "column"
        })
        public static class Columns {

            @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
            protected List<DataSetPhysical.MapColumn.Columns.Column> column;

            /**
             * Gets the value of the column property.
             *
             * <p>This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the column property.
             *
             * <p>For example, to add a new item, do as follows:
             * <pre>
             *    getColumn().add(newItem);
             * </pre>
             *
             *
             * <p>Objects of the following type(s) are allowed in the list
             * {@link DataSetPhysical.MapColumn.Columns.Column }
             *
             *
             */
            public List<DataSetPhysical.MapColumn.Columns.Column> getColumn() {
                if (column == null) {
                    column = new ArrayList<>();
                }
                return this.column;
            }


            // A sub-column of a map column. Unlike the outer Column, it has typed fields rather
            // than a mixed child list.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "properties",
                "name",
                "type"
            })
            public static class Column extends Annotated {

                @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
                protected ColumnProperties properties;
                @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
                protected String name;
                @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
                @XmlSchemaType(name = "NCName")
                protected SqlPrimitive type;
                public ColumnProperties getProperties() {
                    return properties;
                }

                /**
                 * Sets the value of the properties property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link ColumnProperties }
                 *
                 */
                public void setProperties(ColumnProperties value) {
                    this.properties = value;
                }

                /**
                 * Gets the value of the name property.
                 *
                 * @return
                 *     possible object is
                 *     {@link String }
                 *
                 */
                public String getName() {
                    return name;
                }

                /**
                 * Sets the value of the name property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *
                 */
                public void setName(String value) {
                    this.name = value;
                }

                /**
                 * Gets the value of the type property.
                 *
                 * @return
                 *     possible object is
                 *     {@link SqlPrimitive }
                 *
                 */
                public SqlPrimitive getType() {
                    return type;
                }

                /**
                 * Sets the value of the type property.
                 *
                 * @param value
                 *     allowed object is
                 *     {@link SqlPrimitive }
                 *
                 */
                public void setType(SqlPrimitive value) {
                    this.type = value;
                }
            }

        }

        // Terminators used to split a map column's text. The prefixed attribute is optional, so
        // isPrefixed can return null.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "fieldTerminator",
            "keyTerminator"
        })
        public static class Delimited {

            @XmlElement(name = "field-terminator", namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
            protected String fieldTerminator;
            @XmlElement(name = "key-terminator", namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
            protected String keyTerminator;
            @XmlAttribute(name = "prefixed")
            protected Boolean prefixed;

            /**
             * Gets the value of the fieldTerminator property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getFieldTerminator() {
                return fieldTerminator;
            }

            /**
             * Sets the value of the fieldTerminator property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setFieldTerminator(String value) {
                this.fieldTerminator = value;
            }

            /**
             * Gets the value of the keyTerminator property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getKeyTerminator() {
                return keyTerminator;
            }

            /**
             * Sets the value of the keyTerminator property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setKeyTerminator(String value) {
                this.keyTerminator = value;
            }

            /**
             * Gets the value of the prefixed property.
             *
             * @return
             *     possible object is
             *     {@link Boolean }
             *
             */
            public Boolean isPrefixed() {
                return prefixed;
            }

            /**
             * Sets the value of the prefixed property.
             *
             * @param value
             *     allowed object is
             *     {@link Boolean }
             *
             */
            public void setPrefixed(Boolean value) {
                this.prefixed = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     * <p>The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}sql" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *       &lt;attribute name="alternate" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "sql"
    })
    public static class Query {

        // One query can hold several sql entries: a base entry with no dialect, plus
        // dialect-specific variants.
        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
        protected List<Sql> sql;

        @XmlAttribute(name = "alternate")
        protected String alternate;

        /**
         * Gets the value of the sql property.
         *
         * <p>This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the sql property.
         *
         * <p>For example, to add a new item, do as follows:
         * <pre>
         *    getSql().add(newItem);
         * </pre>
         *
         *
         * <p>Objects of the following type(s) are allowed in the list
         * {@link Sql }
         *
         *
         */
        public List<Sql> getSql() {
            if (sql == null) {
                sql = new ArrayList<>();
            }
            return this.sql;
        }

        // Despite the name, this appends a new Sql. Each call adds another entry and never
        // replaces one.
        public void setSql(String value) {
            getSql().add(new Sql(value));
        }

        /**
         * Gets the value of the alternate property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAlternate() {
            return alternate;
        }

        /**
         * Sets the value of the alternate property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAlternate(String value) {
            this.alternate = value;
        }

        // Returns the subset of sql entries that name a dialect, or null rather than an empty list
        // when there are none.
        public List<Sql> getDialects() {
            List<Sql> dialects = new ArrayList<>();
            for (Sql sql : getSql()) {
                if (Tools.hasStringValue(sql.getDialect())) {
                    dialects.add(sql);
                }
            }
            if (dialects.size() > 0) {
                return dialects;
            }
            return null;
        }

        // Returns the first entry with no dialect, or null when every entry names one.
        public Sql getBaseSql() {
            for (Sql sql : getSql()) {
                if (!Tools.hasStringValue(sql.getDialect())) {
                    return sql;
                }
            }
            return null;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     *
     * <p>The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}database" minOccurs="0"/>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}schema" minOccurs="0"/>
     *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}name"/>
     *       &lt;/sequence>
     *       &lt;attribute name="alternate" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "database",
        "schema",
        "name"
    })
    public static class Table {

        // A physical table reference. Database and schema are optional, and the name is required.
        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
        protected String database;
        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
        protected String schema;
        @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
        protected String name;
        @XmlAttribute(name = "alternate")
        protected String alternate;

        /**
         * Gets the value of the database property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getDatabase() {
            return database;
        }

        /**
         * Sets the value of the database property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setDatabase(String value) {
            this.database = value;
        }

        /**
         * Gets the value of the schema property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getSchema() {
            return schema;
        }

        /**
         * Sets the value of the schema property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setSchema(String value) {
            this.schema = value;
        }

        /**
         * Gets the value of the name property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getName() {
            return name;
        }

        /**
         * Sets the value of the name property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setName(String value) {
            this.name = value;
        }

        /**
         * Gets the value of the alternate property.
         *
         * @return
         *     possible object is
         *     {@link String }
         *
         */
        public String getAlternate() {
            return alternate;
        }

        /**
         * Sets the value of the alternate property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setAlternate(String value) {
            this.alternate = value;
        }

    }

    // Only the first Table entry is read, and Query entries are skipped. Returns "" when there is
    // no table.
    public String getFirstTableName() {
        for (Object tbl : getTableOrQuery()) {
            if (tbl.getClass().equals(Table.class)) {
                return ((Table)tbl).getName();
            }
        }
        return "";
    }

    // Returns the first table's schema, which is null when that table has none. Returns "" only
    // when there is no table at all.
    public String getFirstSchemaName() {
        for (Object tbl : getTableOrQuery()) {
            if (tbl.getClass().equals(Table.class)) {
                return ((Table)tbl).getSchema();
            }
        }
        return "";
    }
    // Returns the first table's database, which is null when that table has none. Returns "" only
    // when there is no table at all.
    public String getFirstDatabaseName() {
        for (Object tbl : getTableOrQuery()) {
            if (tbl.getClass().equals(Table.class)) {
                return ((Table)tbl).getDatabase();
            }
        }
        return "";
    }

    // Builds a qualifier prefix: database "sales" gives "sales.". A null or empty database gives
    // "".
    public String printDatabaseDot() {
        String db = getFirstDatabaseName();
        if (Tools.hasStringValue(db)) {
            return db+".";
        } else {
            return "";
        }
    }
    // Uses only the first query without an alternate. If that query has no dialect-free sql, the
    // result is null even when later queries have one.
    public Sql getBaseQuery() {
        Sql baseQuery = null;
        for(Object phys: getTableOrQuery()) {
            if(phys.getClass().equals(Query.class) && !Tools.hasStringValue(((Query)phys).getAlternate())) {
                return ((Query) phys).getBaseSql();
            }
        }
        return null;
    }

    // Returns the first sql entry of the first non-alternate query, whatever its dialect. That
    // query's sql list must be non-empty, or get(0) throws. Unlike the table-name getters, this
    // returns null when no such query exists.
    public String getFirstSql() {
        for(Object phys: getTableOrQuery()) {
            if(phys.getClass().equals(Query.class) && !Tools.hasStringValue(((Query)phys).getAlternate())) {
                return ((Query) phys).getSql().get(0).getValue();
            }
        }
        return null;
    }

    // Collects dialect-specific sql from every non-alternate query, not just the first. Returns
    // null when none is found.
    public List<Sql> getDialects() {
        List<Sql> dialects = new ArrayList<>();
        for(Object phys: getTableOrQuery()) {
            if(phys.getClass().equals(Query.class) && !Tools.hasStringValue(((Query)phys).getAlternate())) {
                for(Sql sql: ((Query) phys).getSql()) {
                    if (Tools.hasStringValue(sql.getDialect())) {
                        dialects.add(sql);
                    }
                }
            }
        }
        if (dialects.size() > 0 ) {
            return dialects;
        } else {
            return null;
        }
    }

    // Returns the first query that names an alternate, paired with its first sql entry, which must
    // exist. Returns null when no query names an alternate.
    public MLDataset.MLAlternate getAlternateQuery() {
        for(Object phys: getTableOrQuery()) {
            if(phys.getClass().equals(Query.class) && Tools.hasStringValue(((Query)phys).getAlternate())) {
                return new MLDataset.MLAlternate(((Query) phys).getAlternate(),((Query) phys).getSql().get(0).getValue());
            }
        }
        return null;
    }

    // Returns the first table that names an alternate, resolved to a connection through its
    // database and schema. Throws when no connection matches. Returns null when no table names an
    // alternate.
    public MLDataset.MLAlternate getMLAlternateTable(MLProject mlProject) throws Exception {
        for(Object phys: getTableOrQuery()) {
            if(phys.getClass().equals(Table.class) && Tools.hasStringValue(((Table)phys).getAlternate())) {
                MLConnection mlConnection = mlProject.mlConnectionFromDatabaseAndSchema(((Table) phys).getDatabase(),((Table) phys).getSchema());
                if (mlConnection == null) {
                    // The message quotes database.schema and the table name. For example: "No
                    // AtScale connection found for schema 'db1.s1' for alternate table of 't1'".
                    throw new Exception("No AtScale connection found for schema '"+((Table) phys).getDatabase()+"."+((Table) phys).getSchema()+"' for alternate table of '"+((Table) phys).getName()+"'");
                }
                return new MLDataset.MLAlternate(((Table) phys).getAlternate(), mlProject.mlConnectionFromDatabaseAndSchema(((Table) phys).getDatabase(),((Table) phys).getSchema()).getAs_connection(), ((Table) phys).getName());
            }
        }
        return null;
    }
    // Returns the raw Table entry for the first alternate table, without resolving a connection.
    public Table getAlternateASTable() throws Exception {
        for(Object phys: getTableOrQuery()) {
            if(phys.getClass().equals(Table.class) && Tools.hasStringValue(((Table)phys).getAlternate())) {
                return (Table) phys;
            }
        }
        return null;
    }

    // All plain columns come first, then all map columns, so any interleaving from the document is
    // lost. Only entries whose class is exactly Column or MapColumn are kept.
    public void sortColumns() {
        List<Object> newList = new ArrayList<>();
        List<Column> colList = getColumnsOnly();
        List<MapColumn> mapColList = getMapColumnsOnly();
        // List.sort is stable, so columns with equal sort values keep their existing relative
        // order.
        colList.sort(Comparator.comparing(Column::getSortValue));
        mapColList.sort(Comparator.comparing(MapColumn::getSortValue));
        newList.addAll(colList);
        newList.addAll(mapColList);
        // The existing list is cleared and refilled rather than replaced, so references already
        // obtained from getColumnOrMapColumn see the new order.
        getColumnOrMapColumn().clear();
        getColumnOrMapColumn().addAll(newList);
        return;
    }

    // Returns "" for any entry that is neither a Column nor a MapColumn.
    private String columnObjectName(Object col){
        if (col.getClass().equals(Column.class)) {
            return ((Column)col).getName();
        } else if (col.getClass().equals(MapColumn.class)) {
            return ((MapColumn)col).getName();
        } else {
            return "";
        }
    }

    /**
     * Gets the value of the immutable property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isImmutable() {
        return immutable;
    }

    /**
     * Sets the value of the immutable property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setImmutable(Boolean value) {
        this.immutable = value;
    }

    /**
     * Gets the value of the insertOnly property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isInsertOnly() {
        return insertOnly;
    }

    /**
     * Sets the value of the insertOnly property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setInsertOnly(Boolean value) {
        this.insertOnly = value;
    }

    /**
     * Gets the value of the enumeration property.
     *
     * @return
     *     possible object is
     *     {@link EnumeratedData }
     *
     */
    public EnumeratedData getEnumeration() {
        return enumeration;
    }

    /**
     * Sets the value of the enumeration property.
     *
     * @param value
     *     allowed object is
     *     {@link EnumeratedData }
     *
     */
    public void setEnumeration(EnumeratedData value) {
        this.enumeration = value;
    }

    /**
     * Gets the value of the columnOrMapColumn property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the columnOrMapColumn property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getColumnOrMapColumn().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DataSetPhysical.Column }
     * {@link DataSetPhysical.MapColumn }
     *
     *
     */
    public List<Object> getColumnOrMapColumn() {
        if (columnOrMapColumn == null) {
            columnOrMapColumn = new ArrayList<>();
        }
        return this.columnOrMapColumn;
    }

    /**
     * Gets the value of the virtualDataset property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isVirtualDataset() {
        return virtualDataset;
    }

    /**
     * Sets the value of the virtualDataset property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setVirtualDataset(Boolean value) {
        this.virtualDataset = value;
    }

    // Returns a new list on each call, in document order. Changes to it do not touch the dataset,
    // but the Column objects in it are shared.
    public List<Column> getColumnsOnly() {
        List<Column> columns = new ArrayList<>();
        for(Object object: getColumnOrMapColumn()) {
            // This is an exact class match, so subclasses of Column are not included.
            if(object.getClass().equals(Column.class)) {
                columns.add((Column)object);
            } else {
                continue;
            }
        }
        return columns;
    }

    // Returns a new list of the map columns in document order. The MapColumn objects in it are
    // shared with the dataset.
    public List<MapColumn> getMapColumnsOnly() {
        List<MapColumn> columns = new ArrayList<>();
        for(Object object: getColumnOrMapColumn()) {
            if(object.getClass().equals(MapColumn.class)) {
                columns.add((MapColumn)object);
            } else {
                continue;
            }
        }
        return columns;
    }

    // Counts columns and map columns whose name equals the given name exactly, then writes the
    // count to standard output.
    public void printColCount(String name, String pre) {
        Integer count = 0;
        for(Column col: getColumnsOnly()) {
            if (col.getName().equals(name)) {
                count++;
            }
        }
        for(MapColumn col: getMapColumnsOnly()) {
            if(col.getName().equals(name))
                count++;
        }
        System.out.println(" XXX Found "+count+" " +name+"'s in dataset: "+pre);
        return;
    }

    // Returns a new list of the Query entries in document order. Tables are skipped.
    public List<Query> getQueriesOnly() {
        List<Query> queries = new ArrayList<>();
        for (Object tblOrQuery: getTableOrQuery()) {
            if (tblOrQuery.getClass().equals(Query.class)) {
                queries.add((Query) tblOrQuery);
            }
        }
        return queries;
    }

    // Returns a new list of the Table entries in document order, including tables that name an
    // alternate.
    public List<Table> getTablesOnly() {
        List<Table> tables = new ArrayList<>();
        for (Object tblOrQuery: getTableOrQuery()) {
            if (tblOrQuery.getClass().equals(Table.class)) {
                tables.add((Table) tblOrQuery);
            }
        }
        return tables;
    }
}
