package com.gallario.project_2_0;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Abstract attribute; one of enum, count distinct, quantile, sum, etc.
 * 
 * <p>
 * Java class for attributeType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="attributeType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}enum"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}count-distinct"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}quantile-group"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}quantile-instance"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}count-nonnull"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}measure"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}calculated-dimension-member"/>
 *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}sum-distinct"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "attributeType", namespace = "http://www.gallario.com/xsd/project_2_0", propOrder = {
    "_enum",
    "countDistinct",
    "quantileGroup",
    "quantileInstance",
    "countNonnull",
    "sumDistinct",
    "measure",
    "calculatedDimensionMember"
})
public class AttributeType {

  // The field is called _enum because enum is a Java keyword. The XML name stays "enum", and
  // propOrder refers to "_enum". In this file Enum means the nested AttributeType.Enum, not
  // java.lang.Enum. It has no content, so only its presence carries meaning.
  @XmlElement(name = "enum", namespace = "http://www.gallario.com/xsd/project_2_0")
  protected Enum _enum;
  // The schema allows exactly one of these eight elements, but the class keeps eight independent
  // fields, and no setter clears the others. Marshalling writes every non-null field in propOrder
  // order. That order puts sumDistinct before measure, whatever the declaration order here.
  @XmlElement(name = "count-distinct", namespace = "http://www.gallario.com/xsd/project_2_0")
  protected CountDistinct countDistinct;
  @XmlElement(name = "quantile-group", namespace = "http://www.gallario.com/xsd/project_2_0")
  protected QuantileGroup quantileGroup;
  @XmlElement(name = "quantile-instance", namespace = "http://www.gallario.com/xsd/project_2_0")
  protected QuantileInstance quantileInstance;
  @XmlElement(name = "count-nonnull", namespace = "http://www.gallario.com/xsd/project_2_0")
  protected CountNonnull countNonnull;
  @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
  protected Measure measure;
  // CalculatedDimensionMember has no content. Its presence alone marks the attribute, which is
  // what isDimensionMember checks.
  @XmlElement(name = "calculated-dimension-member", namespace = "http://www.gallario.com/xsd/project_2_0")
  protected CalculatedDimensionMember calculatedDimensionMember;
  // The schema element sum-distinct maps to the nested DistinctSum class. The getter and setter
  // use the sumDistinct name.
  @XmlElement(name = "sum-distinct", namespace = "http://www.gallario.com/xsd/project_2_0")
  protected DistinctSum sumDistinct;

  /**
   * Gets the value of the enum property.
   * 
   * @return possible object is
   *         {@link Enum }
   *         
   */
  public Enum getEnum() {
    return _enum;
  }

  /**
   * Sets the value of the enum property.
   * 
   * @param value
   *     allowed object is
   *     {@link Enum }
   *     
   */
  public void setEnum(Enum value) {
    this._enum = value;
  }

  /**
   * Gets the value of the countDistinct property.
   * 
   * @return possible object is
   *         {@link CountDistinct }
   *         
   */
  public CountDistinct getCountDistinct() {
    return countDistinct;
  }

  /**
   * Sets the value of the countDistinct property.
   * 
   * @param value
   *     allowed object is
   *     {@link CountDistinct }
   *     
   */
  public void setCountDistinct(CountDistinct value) {
    this.countDistinct = value;
  }
  
  /**
   * Gets the value of the sumDistinct property.
   * 
   * @return possible object is
   *         {@link DistinctSum }
   *         
   */
  public DistinctSum getSumDistinct() {
    return sumDistinct;
  }

  /**
   * Sets the value of the sumDistinct property.
   * 
   * @param value
   *     allowed object is
   *     {@link DistinctSum }
   *     
   */
  public void setSumDistinct(DistinctSum value) {
    this.sumDistinct = value;
  }

  /**
   * Gets the value of the quantileGroup property.
   * 
   * @return possible object is
   *         {@link QuantileGroup }
   *         
   */
  public QuantileGroup getQuantileGroup() {
    return quantileGroup;
  }

  /**
   * Sets the value of the quantileGroup property.
   * 
   * @param value
   *     allowed object is
   *     {@link QuantileGroup }
   *     
   */
  public void setQuantileGroup(QuantileGroup value) {
    this.quantileGroup = value;
  }

  /**
   * Gets the value of the quantileInstance property.
   * 
   * @return possible object is
   *         {@link QuantileInstance }
   *         
   */
  public QuantileInstance getQuantileInstance() {
    return quantileInstance;
  }

  /**
   * Sets the value of the quantileInstance property.
   * 
   * @param value
   *     allowed object is
   *     {@link QuantileInstance }
   *     
   */
  public void setQuantileInstance(QuantileInstance value) {
    this.quantileInstance = value;
  }

  /**
   * Gets the value of the countNonnull property.
   * 
   * @return possible object is
   *         {@link CountNonnull }
   *         
   */
  public CountNonnull getCountNonnull() {
    return countNonnull;
  }

  /**
   * Sets the value of the countNonnull property.
   * 
   * @param value
   *     allowed object is
   *     {@link CountNonnull }
   *     
   */
  public void setCountNonnull(CountNonnull value) {
    this.countNonnull = value;
  }

  /**
   * Gets the value of the measure property.
   * 
   * @return possible object is
   *         {@link Measure }
   *         
   */
  public Measure getMeasure() {
    return measure;
  }

  /**
   * Sets the value of the measure property.
   * 
   * @param value
   *     allowed object is
   *     {@link Measure }
   *     
   */
  public void setMeasure(Measure value) {
    this.measure = value;
  }

  /**
   * Gets the value of the calculatedDimensionMember property.
   * 
   * @return possible object is
   *         {@link CalculatedDimensionMember }
   *         
   */
  public CalculatedDimensionMember getCalculatedDimensionMember() {
    return calculatedDimensionMember;
  }

  /**
   * Sets the value of the calculatedDimensionMember property.
   * 
   * @param value
   *     allowed object is
   *     {@link CalculatedDimensionMember }
   *     
   */
  public void setCalculatedDimensionMember(CalculatedDimensionMember value) {
    this.calculatedDimensionMember = value;
  }

  /**
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   * 
   * 
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class CalculatedDimensionMember {


  }

  /**
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="key-ref" type="{http://www.gallario.com/xsd/project_2_0}keyRef"/>
   *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}approximate" minOccurs="0"/>
   *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}unrelated-dimensions"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   * 
   * 
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
      "keyRef",
      "approximate",
      "unrelatedDimensions"
  })
  public static class CountDistinct {

    // key-ref is required only in the schema. The unmarshaller alone does not enforce it, so
    // keyRef can be null.
    @XmlElement(name = "key-ref", namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected KeyRef keyRef;
    // This is a Boolean rather than a boolean, so an absent element stays null. isApproximate can
    // return null, and unboxing that result directly throws NullPointerException.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected Boolean approximate;
    // A null leaves unrelated-dimensions out of the output.
    @XmlElement(name = "unrelated-dimensions", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected UnrelatedDimensions unrelatedDimensions;

    /**
     * Gets the value of the keyRef property.
     * 
     * @return possible object is
     *         {@link KeyRef }
     *         
     */
    public KeyRef getKeyRef() {
      return keyRef;
    }

    /**
     * Sets the value of the keyRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link KeyRef }
     *     
     */
    public void setKeyRef(KeyRef value) {
      this.keyRef = value;
    }

    /**
     * Gets the value of the approximate property.
     * 
     * @return possible object is {@link Boolean }
     */
    public Boolean isApproximate() {
      return approximate;
    }

    /**
     * Sets the value of the approximate property.
     * 
     * @param value allowed object is {@link Boolean }
     */
    public void setApproximate(Boolean value) {
      this.approximate = value;
    }

    /**
     * Gets the value of the unrelatedDimensions property.
     * 
     * @return possible object is {@link UnrelatedDimensions }
     */
    public UnrelatedDimensions getUnrelatedDimensions() {
      return unrelatedDimensions;
    }

    /**
     * Sets the value of the unrelatedDimensions property.
     * 
     * @param value allowed object is {@link UnrelatedDimensions }
     */
    public void setUnrelatedDimensions(UnrelatedDimensions value) {
      this.unrelatedDimensions = value;
    }

    // Replaces any current value with a new UnrelatedDimensions built from the string. How the
    // string is read is left to that constructor.
    public void setUnrelatedFromString(String value) {
      this.unrelatedDimensions = new UnrelatedDimensions(value);
    }

  }

  /**
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="key-ref" type="{http://www.gallario.com/xsd/project_2_0}keyRef"/>
   *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}unrelated-dimensions"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   * 
   * 
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
      "keyRef",
      "unrelatedDimensions"
  })
  public static class DistinctSum {

    // Same key-ref rule as CountDistinct. This type has no approximate element.
    @XmlElement(name = "key-ref", namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected KeyRef keyRef;
    @XmlElement(name = "unrelated-dimensions", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected UnrelatedDimensions unrelatedDimensions;

    /**
     * Gets the value of the keyRef property.
     * 
     * @return possible object is
     *         {@link KeyRef }
     *         
     */
    public KeyRef getKeyRef() {
      return keyRef;
    }

    /**
     * Sets the value of the keyRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link KeyRef }
     *     
     */
    public void setKeyRef(KeyRef value) {
      this.keyRef = value;
    }

    /**
     * Gets the value of the unrelatedDimensions property.
     * 
     * @return possible object is {@link UnrelatedDimensions }
     */
    public UnrelatedDimensions getUnrelatedDimensions() {
      return unrelatedDimensions;
    }

    /**
     * Sets the value of the unrelatedDimensions property.
     * 
     * @param value allowed object is {@link UnrelatedDimensions }
     */
    public void setUnrelatedDimensions(UnrelatedDimensions value) {
      this.unrelatedDimensions = value;
    }

    // Replaces any current value with a new UnrelatedDimensions built from the string. This is the
    // same as in CountDistinct.
    public void setUnrelatedFromString(String value) {
      this.unrelatedDimensions = new UnrelatedDimensions(value);
    }

  }


  /**
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element name="key-ref" type="{http://www.gallario.com/xsd/project_2_0}keyRef"/>
   *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}unrelated-dimensions"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   * 
   * 
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
      "keyRef",
      "unrelatedDimensions"
  })
  public static class CountNonnull {

    // Same shape as DistinctSum but a separate type, so a change to one is not carried to the
    // other.
    @XmlElement(name = "key-ref", namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected KeyRef keyRef;
    @XmlElement(name = "unrelated-dimensions", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected UnrelatedDimensions unrelatedDimensions;

    /**
     * Gets the value of the keyRef property.
     * 
     * @return possible object is
     *         {@link KeyRef }
     *         
     */
    public KeyRef getKeyRef() {
      return keyRef;
    }

    /**
     * Sets the value of the keyRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link KeyRef }
     *     
     */
    public void setKeyRef(KeyRef value) {
      this.keyRef = value;
    }

    /**
     * Gets the value of the unrelatedDimensions property.
     * 
     * @return possible object is {@link UnrelatedDimensions }
     */
    public UnrelatedDimensions getUnrelatedDimensions() {
      return unrelatedDimensions;
    }

    /**
     * Sets the value of the unrelatedDimensions property.
     * 
     * @param value allowed object is {@link UnrelatedDimensions }
     */
    public void setUnrelatedDimensions(UnrelatedDimensions value) {
      this.unrelatedDimensions = value;
    }

    // Replaces any current value with a new UnrelatedDimensions built from the string.
    public void setUnrelatedFromString(String value) {
      this.unrelatedDimensions = new UnrelatedDimensions(value);
    }

  }

  /**
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   * 
   * 
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class Enum {


  }

  /**
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}default-aggregation"/>
   *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}additivity" minOccurs="0"/>
   *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}unrelated-dimensions"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   * 
   * 
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
      "defaultAggregation",
      "additivity",
      "unrelatedDimensions"
  })
  public static class Measure {

    // defaultValue="SUM" applies only when the element is present but empty on unmarshalling. If
    // the element is absent, the field stays null, so callers cannot rely on the getter returning
    // SUM.
    @XmlElement(name = "default-aggregation", namespace = "http://www.gallario.com/xsd/project_2_0", defaultValue = "SUM")
    protected String defaultAggregation;
    // Optional element. A null leaves additivity out of the output.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0")
    protected MeasureAdditivity additivity;
    @XmlElement(name = "unrelated-dimensions", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected UnrelatedDimensions unrelatedDimensions;

    /**
     * Gets the value of the defaultAggregation property.
     * 
     * @return possible object is
     *         {@link String }
     *         
     */
    public String getDefaultAggregation() {
      return defaultAggregation;
    }

    /**
     * Sets the value of the defaultAggregation property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultAggregation(String value) {
      this.defaultAggregation = value;
    }

    /**
     * Gets the value of the additivity property.
     * 
     * @return possible object is
     *         {@link MeasureAdditivity }
     *         
     */
    public MeasureAdditivity getAdditivity() {
      return additivity;
    }

    /**
     * Sets the value of the additivity property.
     * 
     * @param value
     *     allowed object is
     *     {@link MeasureAdditivity }
     *     
     */
    public void setAdditivity(MeasureAdditivity value) {
      this.additivity = value;
    }

    /**
     * Gets the value of the unrelatedDimensions property.
     * 
     * @return possible object is {@link UnrelatedDimensions }
     */
    public UnrelatedDimensions getUnrelatedDimensions() {
      return unrelatedDimensions;
    }

    /**
     * Sets the value of the unrelatedDimensions property.
     * 
     * @param value allowed object is {@link UnrelatedDimensions }
     */
    public void setUnrelatedDimensions(UnrelatedDimensions value) {
      this.unrelatedDimensions = value;
    }

    // Replaces any current value with a new UnrelatedDimensions built from the string.
    public void setUnrelatedFromString(String value) {
      this.unrelatedDimensions = new UnrelatedDimensions(value);
    }

  }

  /**
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}attribute-ref"/>
   *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}compression"/>
   *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}unrelated-dimensions"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   * 
   * 
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
      "attributeRef",
      "compression",
      "unrelatedDimensions"
  })
  public static class QuantileGroup {
    // required=true only marks the schema. attributeRef can still be null after unmarshalling a
    // document that lacks it.
    @XmlElement(name = "attribute-ref", namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected FlatProtoAttributeRef attributeRef;
    // positiveInteger shapes the schema only. setCompression takes zero, negative or null without
    // any check, so callers must keep it at 1 or more. BigInteger puts no upper limit on the
    // value.
    @XmlElement(namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger compression;
    @XmlElement(name = "unrelated-dimensions", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected UnrelatedDimensions unrelatedDimensions;

    /**
     * Gets the value of the attributeRef property.
     * 
     * @return possible object is {@link FlatProtoAttributeRef }
     */
    public FlatProtoAttributeRef getAttributeRef() {
      return attributeRef;
    }

    /**
     * Sets the value of the attributeRef property.
     * 
     * @param value allowed object is {@link FlatProtoAttributeRef }
     */
    public void setAttributeRef(FlatProtoAttributeRef value) {
      this.attributeRef = value;
    }

    /**
     * Gets the value of the compression property.
     * 
     * @return possible object is
     *         {@link BigInteger }
     *         
     */
    public BigInteger getCompression() {
      return compression;
    }

    /**
     * Sets the value of the compression property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setCompression(BigInteger value) {
      this.compression = value;
    }

    /**
     * Gets the value of the unrelatedDimensions property.
     * 
     * @return possible object is {@link UnrelatedDimensions }
     */
    public UnrelatedDimensions getUnrelatedDimensions() {
      return unrelatedDimensions;
    }

    /**
     * Sets the value of the unrelatedDimensions property.
     * 
     * @param value allowed object is {@link UnrelatedDimensions }
     */
    public void setUnrelatedDimensions(UnrelatedDimensions value) {
      this.unrelatedDimensions = value;
    }

    // Replaces any current value with a new UnrelatedDimensions built from the string.
    public void setUnrelatedFromString(String value) {
      this.unrelatedDimensions = new UnrelatedDimensions(value);
    }

  }

  /**
   * Java class for anonymous complex type.
   * 
   * <p>
   * The following schema fragment specifies the expected content contained within this class.
   * 
   * <pre>
   * &lt;complexType>
   *   &lt;complexContent>
   *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
   *       &lt;sequence>
   *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}quantile-group-ref"/>
   *         &lt;element ref="{http://www.gallario.com/xsd/project_2_0}quantile-val"/>
   *       &lt;/sequence>
   *     &lt;/restriction>
   *   &lt;/complexContent>
   * &lt;/complexType>
   * </pre>
   * 
   * 
   */
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {
      "quantileGroupRef",
      "quantileVal"
  })
  public static class QuantileInstance {
    // Required only in the schema. The field can be null after unmarshalling.
    @XmlElement(name = "quantile-group-ref", namespace = "http://www.gallario.com/xsd/project_2_0", required = true)
    protected QuantileGroupRef quantileGroupRef;
    // This is a primitive double. A missing quantile-val reads as 0.0, which cannot be told apart
    // from an explicit 0, and the element is always written when marshalling.
    @XmlElement(name = "quantile-val", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected double quantileVal;

    /**
     * Gets the value of the quantileGroupRef property.
     * 
     * @return possible object is {@link QuantileGroupRef }
     */
    public QuantileGroupRef getQuantileGroupRef() {
      return quantileGroupRef;
    }

    /**
     * Sets the value of the quantileGroupRef property.
     * 
     * @param value allowed object is {@link QuantileGroupRef }
     */
    public void setQuantileGroupRef(QuantileGroupRef value) {
      this.quantileGroupRef = value;
    }

    /**
     * Gets the value of the quantileVal property.
     * 
     */
    public double getQuantileVal() {
      return quantileVal;
    }

    /**
     * Sets the value of the quantileVal property.
     * 
     */
    public void setQuantileVal(double value) {
      this.quantileVal = value;
    }

  }
  
  // Returns true when a measure, count-distinct, count-nonnull or sum-distinct is set.
  // Quantile-group, quantile-instance, enum and calculated-dimension-member all give false. The
  // result is a boxed Boolean but is never null.
  public Boolean isMetrical(){
    if ( this != null && (this.getMeasure() != null || this.getCountDistinct() != null || this.getCountNonnull() != null || this.getSumDistinct() != null)) return true;
    else return false;
  }
  
  // Returns true only when the calculated-dimension-member marker is present. It reads the field
  // directly, so an override of getCalculatedDimensionMember would not affect it.
  public boolean isDimensionMember(){
    if ( this != null && this.calculatedDimensionMember != null) return true;
    else return false;
  }

}
