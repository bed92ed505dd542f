package com.gallario.project_2_0;

import java.math.BigInteger;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
{
    private static final QName _AttributeKeyPropertiesAllowedCalculationTypes_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "allowed-calculation-types");
    /**
     * Used for the name element in almost every scope, including CalculatedMemberProperties and
     * CubeAggregateProperties. It is equal to _CalculatedMemberPropertiesName_QNAME, so either
     * constant writes the same tag.
     */
    private static final QName _AttributeKeyPropertiesName_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "name");
    private static final QName _AttributeKeyPropertiesProperty_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "property");
    private static final QName _AttributeKeyPropertiesDynamicConstraint_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "dynamic-constraint");
    private static final QName _AttributeKeyPropertiesFormatting_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "formatting");
    private static final QName _AttributeKeyPropertiesHighCardinality_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "high-cardinality");
    private static final QName _AttributeKeyPropertiesFolder_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "folder");
    private static final QName _AttributeKeyPropertiesDescription_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "description");
    private static final QName _AttributeKeyPropertiesCaption_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "caption");
    private static final QName _AttributeKeyPropertiesExcludeFromFactAgg_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "exclude-from-fact-agg");
    private static final QName _AttributeKeyPropertiesNotes_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "notes");
    private static final QName _AttributeKeyPropertiesVisible_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "visible");
    private static final QName _AttributeKeyPropertiesEmptyValues_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "empty-values");
    private static final QName _AttributeKeyPropertiesColumns_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "columns");
    private static final QName _AttributeKeyPropertiesExcludeFromDimensionalAgg_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "exclude-from-dimensional-agg");
    /**
     * unique is declared for AttributeProperties but not for AttributeKeyProperties. The two
     * scopes otherwise share most of their tags.
     */
    private static final QName _AttributePropertiesUnique_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "unique");
    /**
     * is-aggregatable is declared only under AttributeProperties in this class.
     */
    private static final QName _AttributePropertiesIsAggregatable_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "is-aggregatable");
    /**
     * The type tag binds to AttributeType under AttributeProperties, but to String under
     * ColumnProperties and DataSetPhysical.Column. Only the scope class on each declaration lets
     * one tag carry different Java types. Removing or widening a scope would make those
     * declarations collide.
     */
    private static final QName _AttributePropertiesType_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "type");
    private static final QName _AttributePropertiesOrdering_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "ordering");
    /**
     * Same namespace and local part as _AttributeKeyPropertiesName_QNAME. In the methods here it
     * is used only under CalculationGroupProperties. Because the two compare equal, swapping them
     * changes nothing that is written or read.
     */
    private static final QName _CalculatedMemberPropertiesName_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "name");
    private static final QName _CalculatedMemberPropertiesProperty_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "property");
    private static final QName _CalculatedMemberPropertiesDescription_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "description");
    private static final QName _CalculatedMemberPropertiesCaption_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "caption");
    /**
     * Equal to _AttributePropertiesType_QNAME. It is used by createCalculatedMemberPropertiesType,
     * whose value type matches AttributeProperties' type element: AttributeType, not String.
     */
    private static final QName _CalculatedMemberPropertiesType_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "type");
    private static final QName _CalculatedMemberPropertiesFormatting_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "formatting");
    private static final QName _CalculatedMemberPropertiesNotes_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "notes");
    private static final QName _CalculatedMemberPropertiesVisible_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "visible");
    private static final QName _CalculatedMemberPropertiesFolder_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "folder");
    /**
     * attribute-ref, calculated-member-ref and key-ref are declared as a trio in five scopes:
     * CubeProperties.Partitions, CubeAggregate.DistributionKeys, CubeAggregate.Partitions,
     * CubeAggregate.Attributes and DrillThrough.Participants. A new scope that takes this trio
     * needs all three declarations.
     */
    private static final QName _CubePropertiesPartitionsAttributeRef_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "attribute-ref");
    private static final QName _CubePropertiesPartitionsCalculatedMemberRef_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "calculated-member-ref");
    /**
     * key-ref carries the same FlatProtoAttributeRef type as attribute-ref. Only the tag tells a
     * reader which of the two was meant, so the constants for this pair must not be swapped in any
     * factory method.
     */
    private static final QName _CubePropertiesPartitionsKeyRef_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "key-ref");
    /**
     * default-member is declared only under HierarchyProperties and carries a DefaultMember value.
     */
    private static final QName _HierarchyPropertiesDefaultMember_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "default-member");
    private static final QName _HierarchyPropertiesFilterEmpty_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "filter-empty");
    /**
     * security is shared by Perspectives.Perspective.Properties, CubeProperties and
     * SchemaProperties, and carries a Security value in each of them.
     */
    private static final QName
            _PerspectivesPerspectivePropertiesSecurity_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "security");
    /**
     * partitions carries a CubeProperties.Partitions. The child tags of that type (attribute-ref,
     * calculated-member-ref, key-ref) are declared separately, with CubeProperties.Partitions as
     * their scope.
     */
    private static final QName _CubePropertiesPartitions_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "partitions");
    /**
     * caching is declared only under CubeAggregateProperties and carries the nested
     * CubeAggregateProperties.Caching type.
     */
    private static final QName _CubeAggregatePropertiesCaching_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "caching");
    private static final QName
            _SchemaPropertiesAggressiveAggregatePromotion_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0",
                    "aggressive-aggregate-promotion");
    private static final QName _SchemaPropertiesAggregatePrediction_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0",
                    "aggregate-prediction");
    private static final QName
            _SchemaPropertiesPreferredAggregateStores_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0",
                    "preferred-aggregate-stores");
    private static final QName _SchemaProperties_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0",
                    "schema-properties");
    /**
     * dimension-type carries a DimensionType value and is declared only under DimensionProperties.
     */
    private static final QName _DimensionPropertiesDimensionType_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0",
                    "dimension-type");
    private static final QName _LevelPropertiesUniqueInParent_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0",
                    "unique-in-parent");
    /**
     * parallel-periods carries a ParallelPeriods container, not a single ParallelPeriod.
     */
    private static final QName _LevelPropertiesParallelPeriods_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0",
                    "parallel-periods");
    private static final QName _LevelPropertiesRefNaming_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "ref-naming");
    private static final QName _LevelPropertiesDrilldownInList_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0",
                    "drilldown-in-list");
    private static final QName _LevelPropertiesLevelType_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "level-type");
    /**
     * partition-rank is carried as Integer, which is 32 bits and tops out at 2147483647. columns
     * uses BigInteger, which has no upper bound. A count like 3000000000 fits columns but cannot
     * be represented in partition-rank.
     */
    private static final QName _LevelPropertiesPartitionRank_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0",
                    "partition-rank");
    /**
     * The local part is properties, scoped to DataSetPhysical.Column and carrying
     * ColumnProperties. Its own name, type and other tags are declared under ColumnProperties.
     */
    private static final QName _DataSetPhysicalColumnProperties_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "properties");
    /**
     * sql is declared only under DataSetPhysical.Column among the methods here, and it carries a
     * Sql value.
     */
    private static final QName _DataSetPhysicalColumnSql_QNAME =
            new QName("http://www.gallario.com/xsd/project_2_0", "sql");

    /**
     * No state to set up. Any number of instances may exist and each one behaves identically.
     */
    public ObjectFactory()
    {
    }

    /**
     * Create a new RefPath model.
    **/
    public RefPath createRefPath()
    {
        // Each creator returns a fresh object on every call. Nothing is cached or shared, so the
        // caller owns the result and may change it freely.
        return new RefPath();
    }

    /**
     * Create a new DimensionProperties model.
    **/
    public DimensionProperties createDimensionProperties()
    {
        return new DimensionProperties();
    }

    /**
     * Create a new ExistingRefPath model.
    **/
    public ExistingRefPath createExistingRefPath()
    {
        return new ExistingRefPath();
    }

    /**
     * Create a new CalculatedSet model.
    **/
    public CalculatedSet createCalculatedSet()
    {
        return new CalculatedSet();
    }

    /**
     * Create a new CubeProperties model.
    **/
    public CubeProperties createCubeProperties()
    {
        return new CubeProperties();
    }

    /**
     * Create a new DataSetRefProperties model.
    **/
    public DataSetRefProperties createDataSetRefProperties()
    {
        return new DataSetRefProperties();
    }

    /**
     * Create a new MeasureAdditivity model.
    **/
    public MeasureAdditivity createMeasureAdditivity()
    {
        return new MeasureAdditivity();
    }

    /**
     * Create a new AggregateStores model.
    **/
    public AggregateStores createAggregateStores()
    {
        return new AggregateStores();
    }

    /**
     * Create a new DrillThrough model.
    **/
    public DrillThrough createDrillThrough()
    {
        return new DrillThrough();
    }

    /**
     * Create a new AttributeType model.
    **/
    public AttributeType createAttributeType()
    {
        return new AttributeType();
    }

    /**
     * Create a new CubeAggregate model.
    **/
    public CubeAggregate createCubeAggregate()
    {
        return new CubeAggregate();
    }

    /**
     * Create a new DataSetProperties model.
    **/
    public DataSetProperties createDataSetProperties()
    {
        return new DataSetProperties();
    }

    /**
     * Create a new Ordering model.
    **/
    public Ordering createOrdering()
    {
        return new Ordering();
    }

    /**
     * Create a new Ordering.SortKey model.
    **/
    public Ordering.SortKey createOrderingSortKey()
    {
        // new Ordering.SortKey() compiles outside Ordering only because SortKey is a static nested
        // class. Turning it, or any other nested type created in this class, into an inner class
        // would break these creators.
        return new Ordering.SortKey();
    }

    /**
     * Create a new Actions model.
    **/
    public Actions createActions()
    {
        return new Actions();
    }

    /**
     * Create a new LevelSecondaryRefPath model.
    **/
    public LevelSecondaryRefPath createLevelSecondaryRefPath()
    {
        return new LevelSecondaryRefPath();
    }

    /**
     * Create a new DataSetPhysical model.
    **/
    public DataSetPhysical createDataSetPhysical()
    {
        return new DataSetPhysical();
    }

    /**
     * Create a new DataSetPhysical.MapColumn model.
    **/
    public static DataSetPhysical.MapColumn createDataSetPhysicalMapColumn()
    {
        // This creator is static, unlike most of its neighbours, so it can be called on the class
        // without an instance. Making it an instance method would break any static call site.
        return new DataSetPhysical.MapColumn();
    }

    /**
     * Create a new DataSetPhysical.MapColumn.Columns model.
    **/
    public DataSetPhysical.MapColumn.Columns createDataSetPhysicalMapColumnColumns()
    {
        return new DataSetPhysical.MapColumn.Columns();
    }

    /**
     * Create a new EnumeratedData model.
    **/
    public EnumeratedData createEnumeratedData()
    {
        return new EnumeratedData();
    }

    /**
     * Create a new EnumeratedData.Row model.
    **/
    public EnumeratedData.Row createEnumeratedDataRow()
    {
        return new EnumeratedData.Row();
    }

    /**
     * Create a new DerivedDataSet model.
    **/
    public DerivedDataSet createDerivedDataSet()
    {
        return new DerivedDataSet();
    }

    /**
     * Create a new CubeAggregateProperties model.
    **/
    public CubeAggregateProperties createCubeAggregateProperties()
    {
        return new CubeAggregateProperties();
    }

    /**
     * Create a new Perspectives model.
    **/
    public Perspectives createPerspectives()
    {
        return new Perspectives();
    }

    /**
     * Create a new Perspectives.Perspective model.
    **/
    public Perspectives.Perspective createPerspectivesPerspective()
    {
        // Perspectives.Perspective is nested. Its own nested Actions, Properties and other types
        // are created by separate methods further down.
        return new Perspectives.Perspective();
    }

    /**
     * Create a new Perspectives.Perspective.Actions model.
    **/
    public Perspectives.Perspective.Actions createPerspectivesPerspectiveActions()
    {
        return new Perspectives.Perspective.Actions();
    }

    /**
     * Create a new Cubes model.
    **/
    public Cubes createCubes()
    {
        return new Cubes();
    }

    /**
     * Create a new Cubes.Cube model.
    **/
    public Cubes.Cube createCubesCube()
    {
        // Cubes.Cube is nested. Its Dimensions, DataSets and other children each have their own
        // creator.
        return new Cubes.Cube();
    }

    /**
     * Create a new Cubes.Cube.Dimensions model.
    **/
    public Cubes.Cube.Dimensions createCubesCubeDimensions()
    {
        return new Cubes.Cube.Dimensions();
    }

    /**
     * Create a new Annotations model.
    **/
    public Annotations createAnnotations()
    {
        return new Annotations();
    }

    /**
     * Create a new Schema model.
    **/
    public Schema createSchema()
    {
        return new Schema();
    }

    /**
     * Create a new SchemaProperties model.
    **/
    public SchemaProperties createSchemaProperties()
    {
        return new SchemaProperties();
    }

    /**
     * Create a new Attributes model.
    **/
    public Attributes createAttributes()
    {
        return new Attributes();
    }

    /**
     * Create a new Dimensions model.
    **/
    public Dimensions createDimensions()
    {
        return new Dimensions();
    }

    /**
     * Create a new DataSets model.
    **/
    public DataSets createDataSets()
    {
        return new DataSets();
    }

    /**
     * Create a new CalculatedSets model.
    **/
    public CalculatedSets createCalculatedSets()
    {
        return new CalculatedSets();
    }

    /**
     * Create a new CalculatedMembers model.
    **/
    public CalculatedMembers createCalculatedMembers()
    {
        return new CalculatedMembers();
    }

    /**
     * Create a new Multiplicity model.
    **/
    public Multiplicity createMultiplicity()
    {
        return new Multiplicity();
    }

    /**
     * Create a new ScopeProperties model.
    **/
    public ScopeProperties createScopeProperties()
    {
        return new ScopeProperties();
    }

    /**
     * Create a new Connection model.
    **/
    public Connection createConnection()
    {
        return new Connection();
    }

    /**
     * Create a new CalculatedSetUsage model.
    **/
    public CalculatedSetUsage createCalculatedSetUsage()
    {
        return new CalculatedSetUsage();
    }

    /**
     * Create a new ParallelPeriods model.
    **/
    public ParallelPeriods createParallelPeriods()
    {
        return new ParallelPeriods();
    }

    /**
     * Create a new ParallelPeriod model.
    **/
    public ParallelPeriod createParallelPeriod()
    {
        return new ParallelPeriod();
    }

    /**
     * Create a new DataSetKeyRef model.
    **/
    public DataSetKeyRef createDataSetKeyRef()
    {
        return new DataSetKeyRef();
    }

    /**
     * Create a new AggregationProperties model.
    **/
    public AggregationProperties createAggregationProperties()
    {
        return new AggregationProperties();
    }

    /**
     * Create a new Hierarchy model.
    **/
    public Hierarchy createHierarchy()
    {
        return new Hierarchy();
    }

    /**
     * Create a new Index model.
    **/
    public Index createIndex()
    {
        return new Index();
    }

    /**
     * Create a new GroupConstraint model.
    **/
    public GroupConstraint createGroupConstraint()
    {
        return new GroupConstraint();
    }

    /**
     * Create a new HierarchyProperties model.
    **/
    public HierarchyProperties createHierarchyProperties()
    {
        return new HierarchyProperties();
    }

    /**
     * Create a new LookupProperties model.
    **/
    public LookupProperties createLookupProperties()
    {
        return new LookupProperties();
    }

    /**
     * Create a new Formatting model.
    **/
    public Formatting createFormatting()
    {
        return new Formatting();
    }

    /**
     * Create a new AttributeRef model.
    **/
    public AttributeRef createAttributeRef()
    {
        return new AttributeRef();
    }

    /**
     * Create a new AttributeKey model.
    **/
    public AttributeKey createAttributeKey()
    {
        return new AttributeKey();
    }

    /**
     * Create a new DataSetRef model.
    **/
    public DataSetRef createDataSetRef()
    {
        return new DataSetRef();
    }

    /**
     * Create a new PerspectiveProperties model.
    **/
    public PerspectiveProperties createPerspectiveProperties()
    {
        return new PerspectiveProperties();
    }

    /**
     * Create a new DynamicConstraint model.
    **/
    public DynamicConstraint createDynamicConstraint()
    {
        return new DynamicConstraint();
    }

    /**
     * Create a new EquivalentAttributeRef model.
    **/
    public EquivalentAttributeRef createEquivalentAttributeRef()
    {
        return new EquivalentAttributeRef();
    }

    /**
     * Create a new AttributeProperties model.
    **/
    public AttributeProperties createAttributeProperties()
    {
        return new AttributeProperties();
    }

    /**
     * Create a new Attribute model.
    **/
    public Attribute createAttribute()
    {
        return new Attribute();
    }

    /**
     * Create a new PerspectiveFlatAttributeRef model.
    **/
    public PerspectiveFlatAttributeRef createPerspectiveFlatAttributeRef()
    {
        return new PerspectiveFlatAttributeRef();
    }

    /**
     * Create a new DataSet
    **/
    public DataSet createDataSet()
    {
        return new DataSet();
    }

    /**
     * Create a new QuantileGroupRef
    **/
    public QuantileGroupRef createQuantileGroupRef()
    {
        return new QuantileGroupRef();
    }

    /**
     * Create a new AttributeKeyProperties
    **/
    public AttributeKeyProperties createAttributeKeyProperties()
    {
        return new AttributeKeyProperties();
    }

    /**
     * Create a new MapType
    **/
    public MapType createMapType()
    {
        return new MapType();
    }

    /**
     * Create a new AggregatePrediction
    **/
    public AggregatePrediction createAggregatePrediction()
    {
        return new AggregatePrediction();
    }

    /**
     * Create a new LevelProperties
    **/
    public LevelProperties createLevelProperties()
    {
        return new LevelProperties();
    }

    /**
     * Create a new DataSetLogical
    **/
    public DataSetLogical createDataSetLogical()
    {
        return new DataSetLogical();
    }

    /**
     * Create a new UnrelatedDimensions
    **/
    public UnrelatedDimensions createUnrelatedDimensions()
    {
        return new UnrelatedDimensions();
    }

    /**
     * Create a new FlatProtoAttributeRef
    **/
    public FlatProtoAttributeRef createFlatProtoAttributeRef()
    {
        return new FlatProtoAttributeRef();
    }

    /**
     * Create a new CalculationGroup
    **/
    public CalculationGroup createCalculationGroup()
    {
        return new CalculationGroup();
    }

    /**
     * Create a new KeyedAttribute
    **/
    public KeyedAttribute createKeyedAttribute()
    {
        return new KeyedAttribute();
    }

    /**
     * Create a new DataSetAttributeRef
    **/
    public DataSetAttributeRef createDataSetAttributeRef()
    {
        return new DataSetAttributeRef();
    }

    /**
     * Create a new AllowedCalculationTypes
    **/
    public AllowedCalculationTypes createAllowedCalculationTypes()
    {
        return new AllowedCalculationTypes();
    }

    /**
     * Create a new PerspectiveFlatDimensionRef
    **/
    public PerspectiveFlatDimensionRef createPerspectiveFlatDimensionRef()
    {
        return new PerspectiveFlatDimensionRef();
    }

    /**
     * Create a new CalculatedMemberUsage
    **/
    public CalculatedMemberUsage createCalculatedMemberUsage()
    {
        return new CalculatedMemberUsage();
    }

    /**
     * Create a new KeyedAttributeRef
    **/
    public KeyedAttributeRef createKeyedAttributeRef()
    {
        return new KeyedAttributeRef();
    }

    /**
     * Create a new CalculatedMemberProperties
    **/
    public CalculatedMemberProperties createCalculatedMemberProperties()
    {
        return new CalculatedMemberProperties();
    }

    /**
     * Create a new UserConstraint
    **/
    public UserConstraint createUserConstraint()
    {
        return new UserConstraint();
    }

    /**
     * Create a new AttributeRefProperties
    **/
    public AttributeRefProperties createAttributeRefProperties()
    {
        return new AttributeRefProperties();
    }

    /**
     * Create a new Group
    **/
    public Group createGroup()
    {
        return new Group();
    }

    /**
     * Create a new PerspectiveFlatLevelRef
    **/
    public PerspectiveFlatLevelRef createPerspectiveFlatLevelRef()
    {
        return new PerspectiveFlatLevelRef();
    }

    /**
     * Create a new Level
    **/
    public Level createLevel()
    {
        return new Level();
    }

    /**
     * Create a new ColumnProperties
    **/
    public ColumnProperties createColumnProperties()
    {
        return new ColumnProperties();
    }

    /**
     * Create a new CalculatedMember
    **/
    public CalculatedMember createCalculatedMember()
    {
        return new CalculatedMember();
    }

    /**
     * Create a new IncrementalIndicator
    **/
    public IncrementalIndicator createIncrementalIndicator()
    {
        return new IncrementalIndicator();
    }

    /**
     * Create a new IndexProperties
    **/
    public IndexProperties createIndexProperties()
    {
        return new IndexProperties();
    }

    /**
     * Create a new Principals
    **/
    public Principals createPrincipals()
    {
        return new Principals();
    }

    /**
     * Create a new EmptyElement
    **/
    public EmptyElement createEmptyElement()
    {
        return new EmptyElement();
    }

    /**
     * Create a new DefaultMember
    **/
    public DefaultMember createDefaultMember()
    {
        return new DefaultMember();
    }

    /**
     * Create a new Sql
    **/
    public Sql createSql()
    {
        return new Sql();
    }

    /**
     * Create a new Security
    **/
    public Security createSecurity()
    {
        return new Security();
    }

    /**
     * Create a new EmptyValueSpec
    **/
    public EmptyValueSpec createEmptyValueSpec()
    {
        return new EmptyValueSpec();
    }

    /**
     * Create a new CalculationGroupProperties
    **/
    public CalculationGroupProperties createCalculationGroupProperties()
    {
        return new CalculationGroupProperties();
    }

    /**
     * Create a new Scope
    **/
    public Scope createScope()
    {
        return new Scope();
    }

    /**
     * Create a new Scope.All
    **/
    public Scope.All createScopeAll()
    {
        // Scope.All, Scope.Fact and Scope.Related are separate nested classes, each with its own
        // creator.
        return new Scope.All();
    }

    /**
     * Create a new Scope.Fact
    **/
    public Scope.Fact createScopeFact()
    {
        return new Scope.Fact();
    }

    /**
     * Create a new Scope.Related
    **/
    public Scope.Related createScopeRelated()
    {
        return new Scope.Related();
    }

    /**
     * Create a new PerspectiveCalculatedMemberRef
    **/
    public PerspectiveCalculatedMemberRef createPerspectiveCalculatedMemberRef()
    {
        return new PerspectiveCalculatedMemberRef();
    }

    /**
     * Create a new Dimension
    **/
    public Dimension createDimension()
    {
        return new Dimension();
    }

    /**
     * Create a new PerspectiveFlatHierarchyRef
    **/
    public PerspectiveFlatHierarchyRef createPerspectiveFlatHierarchyRef()
    {
        return new PerspectiveFlatHierarchyRef();
    }

    /**
     * Create a new KeyedAttributeRefProperties
    **/
    public KeyedAttributeRefProperties createKeyedAttributeRefProperties()
    {
        return new KeyedAttributeRefProperties();
    }

    /**
     * Create a new KeyRef
    **/
    public KeyRef createKeyRef()
    {
        return new KeyRef();
    }

    /**
     * Create a new Permission
    **/
    public Permission createPermission()
    {
        return new Permission();
    }

    /**
     * Create a new User
    **/
    public User createUser()
    {
        return new User();
    }

    /**
     * Create a new RefPath.NewRef model.
    **/
    public RefPath.NewRef createRefPathNewRef()
    {
        return new RefPath.NewRef();
    }

    /**
     * Create a new RefPath.Ref model.
    **/
    public RefPath.Ref createRefPathRef()
    {
        return new RefPath.Ref();
    }

    /**
     * Create a new DimensionProperties.Property model.
    **/
    public DimensionProperties.Property
    createDimensionPropertiesProperty()
    {
        return new DimensionProperties.Property();
    }

    /**
     * Create a new ExistingRefPath.Ref model.
    **/
    public ExistingRefPath.Ref createExistingRefPathRef()
    {
        return new ExistingRefPath.Ref();
    }

    /**
     * Create a new CalculatedSet.Properties model.
    **/
    public CalculatedSet.Properties createCalculatedSetProperties()
    {
        return new CalculatedSet.Properties();
    }

    /**
     * Create a new CubeProperties.Partitions model.
    **/
    public CubeProperties.Partitions createCubePropertiesPartitions()
    {
        return new CubeProperties.Partitions();
    }

    /**
     * Create a new DataSetRefProperties.Import model.
    **/
    public DataSetRefProperties.Import createDataSetRefPropertiesImport()
    {
        return new DataSetRefProperties.Import();
    }

    /**
     * Create a new DataSetRefProperties.AggregateDestinations model.
    **/
    public DataSetRefProperties.AggregateDestinations
    createDataSetRefPropertiesAggregateDestinations()
    {
        return new DataSetRefProperties.AggregateDestinations();
    }

    /**
     * Create a new MeasureAdditivity.Subspace model.
    **/
    public MeasureAdditivity.Subspace createMeasureAdditivitySubspace()
    {
        return new MeasureAdditivity.Subspace();
    }

    /**
     * Create a new AggregateStores.AggregateStore model.
    **/
    public AggregateStores.AggregateStore
    createAggregateStoresAggregateStore()
    {
        return new AggregateStores.AggregateStore();
    }

    /**
     * Create a new DrillThrough.Properties model.
    **/
    public DrillThrough.Properties createDrillThroughProperties()
    {
        return new DrillThrough.Properties();
    }

    /**
     * Create a new DrillThrough.Participants model.
    **/
    public DrillThrough.Participants createDrillThroughParticipants()
    {
        return new DrillThrough.Participants();
    }

    /**
     * Create a new AttributeType.Enum model.
    **/
    public AttributeType.Enum createAttributeTypeEnum()
    {
        // One of several AttributeType nested variants created here: Enum, CountDistinct,
        // QuantileGroup, QuantileInstance, CountNonnull and Measure.
        return new AttributeType.Enum();
    }

    /**
     * Create a new AttributeType.CountDistinct model.
    **/
    public AttributeType.CountDistinct createAttributeTypeCountDistinct()
    {
        return new AttributeType.CountDistinct();
    }

    /**
     * Create a new AttributeType.QuantileGroup model.
    **/
    public AttributeType.QuantileGroup createAttributeTypeQuantileGroup()
    {
        return new AttributeType.QuantileGroup();
    }

    /**
     * Create a new AttributeType.QuantileInstance model.
    **/
    public AttributeType.QuantileInstance
    createAttributeTypeQuantileInstance()
    {
        return new AttributeType.QuantileInstance();
    }

    /**
     * Create a new AttributeType.CountNonnull model.
    **/
    public AttributeType.CountNonnull createAttributeTypeCountNonnull()
    {
        return new AttributeType.CountNonnull();
    }

    /**
     * Create a new AttributeType.Measure model.
    **/
    public static AttributeType.Measure createAttributeTypeMeasure()
    {
        // Static, like createDataSetPhysicalMapColumn. It returns a fresh AttributeType.Measure
        // each time.
        return new AttributeType.Measure();
    }

    /**
     * Create a new CubeAggregate.Attributes model.
    **/
    public CubeAggregate.Attributes createCubeAggregateAttributes()
    {
        return new CubeAggregate.Attributes();
    }

    /**
     * Create a new CubeAggregate.Partitions model.
    **/
    public CubeAggregate.Partitions createCubeAggregatePartitions()
    {
        return new CubeAggregate.Partitions();
    }

    /**
     * Create a new CubeAggregate.DistributionKeys model.
    **/
    public CubeAggregate.DistributionKeys
    createCubeAggregateDistributionKeys()
    {
        return new CubeAggregate.DistributionKeys();
    }

    /**
     * Create a new CubeAggregate.IndexKeys model.
    **/
    public CubeAggregate.IndexKeys createCubeAggregateIndexKeys()
    {
        return new CubeAggregate.IndexKeys();
    }

    /**
     * Create a new DataSetProperties.AggregateDestinations model.
    **/
    public DataSetProperties.AggregateDestinations
    createDataSetPropertiesAggregateDestinations()
    {
        return new DataSetProperties.AggregateDestinations();
    }

    /**
     * Create a new DataSetProperties.AggregateLocality model.
    **/
    public DataSetProperties.AggregateLocality
    createDataSetPropertiesAggregateLocality()
    {
        return new DataSetProperties.AggregateLocality();
    }

    /**
     * Create a new Ordering.SortKey.SortKeyRef model.
    **/
    public Ordering.SortKey.SortKeyRef createOrderingSortKeyKeyRef()
    {
        // Returns the doubly nested SortKeyRef. Both Ordering.SortKey and SortKeyRef must be
        // static nested classes for this line to compile.
        return new Ordering.SortKey.SortKeyRef();
    }

    /**
     * Create a new Actions.Properties model.
    **/
    public Actions.Properties createActionsProperties()
    {
        return new Actions.Properties();
    }

    /**
     * Create a new LevelSecondaryRefPath.NewRef model.
    **/
    public LevelSecondaryRefPath.NewRef
    createLevelSecondaryRefPathNewRef()
    {
        return new LevelSecondaryRefPath.NewRef();
    }

    /**
     * Create a new LevelSecondaryRefPath.Ref model.
    **/
    public LevelSecondaryRefPath.Ref createLevelSecondaryRefPathRef()
    {
        return new LevelSecondaryRefPath.Ref();
    }

    /**
     * Create a new DataSetPhysical.Table model.
    **/
    public DataSetPhysical.Table createDataSetPhysicalTable()
    {
        return new DataSetPhysical.Table();
    }

    /**
     * Create a new DataSetPhysical.Query model.
    **/
    public DataSetPhysical.Query createDataSetPhysicalQuery()
    {
        return new DataSetPhysical.Query();
    }

    /**
     * Create a new DataSetPhysical.Column model.
    **/
    public static DataSetPhysical.Column createDataSetPhysicalColumn()
    {
        // Static creator for the nested column type. Every call returns a new object.
        return new DataSetPhysical.Column();
    }

    /**
     * Create a new DataSetPhysical.MapColumn.Delimited model.
    **/
    public DataSetPhysical.MapColumn.Delimited
    createDataSetPhysicalMapColumnDelimited()
    {
        return new DataSetPhysical.MapColumn.Delimited();
    }

    /**
     * Create a new DataSetPhysical.MapColumn.Columns.Column model.
    **/
    public static DataSetPhysical.MapColumn.Columns.Column
    createDataSetPhysicalMapColumnColumnsColumn()
    {
        // Static creator. The nesting depth of three levels requires each enclosing level to stay
        // a static nested class.
        return new DataSetPhysical.MapColumn.Columns.Column();
    }

    /**
     * Create a new EnumeratedData.Row.Column model.
    **/
    public EnumeratedData.Row.Column createEnumeratedDataRowColumn()
    {
        // Three levels of nesting: EnumeratedData, Row, Column. Each level must stay static.
        return new EnumeratedData.Row.Column();
    }

    /**
     * Create a new DerivedDataSet.Exclusions model.
    **/
    public DerivedDataSet.Exclusions createDerivedDataSetExclusions()
    {
        return new DerivedDataSet.Exclusions();
    }

    /**
     * Create a new CubeAggregateProperties.Caching model.
    **/
    public static CubeAggregateProperties.Caching
    createCubeAggregatePropertiesCaching()
    {
        // Static creator for the nested Caching type. The matching
        // createCubeAggregatePropertiesCaching element method is static as well.
        return new CubeAggregateProperties.Caching();
    }

    /**
     * Create a new Perspectives.Perspective.Properties model.
    **/
    public Perspectives.Perspective.Properties
    createPerspectivesPerspectiveProperties()
    {
        return new Perspectives.Perspective.Properties();
    }

    /**
     * Create a new Perspectives.Perspective.FlatAttributes model.
    **/
    public Perspectives.Perspective.FlatAttributes
    createPerspectivesPerspectiveFlatAttributes()
    {
        return new Perspectives.Perspective.FlatAttributes();
    }

    /**
     * Create a new Perspectives.Perspective.FlatDimensions model.
    **/
    public Perspectives.Perspective.FlatDimensions
    createPerspectivesPerspectiveFlatDimensions()
    {
        return new Perspectives.Perspective.FlatDimensions();
    }

    /**
     * Create a new Perspectives.Perspective.CalculatedMembers model.
    **/
    public Perspectives.Perspective.CalculatedMembers
    createPerspectivesPerspectiveCalculatedMembers()
    {
        return new Perspectives.Perspective.CalculatedMembers();
    }

    /**
     * Create a new Perspectives.Perspective.Actions.DrillThroughRef model.
    **/
    public Perspectives.Perspective.Actions.DrillThroughRef
    createPerspectivesPerspectiveActionsDrillThroughRef()
    {
        // Four levels of nesting. Every enclosing class on the path must remain static for this
        // constructor call to compile.
        return new Perspectives.Perspective.Actions.DrillThroughRef();
    }

    /**
     * Create a new Cubes.Cube.DataSets model.
    **/
    public Cubes.Cube.DataSets createCubesCubeDataSets()
    {
        return new Cubes.Cube.DataSets();
    }

    /**
     * Create a new Cubes.Cube.CalculatedMembers model.
    **/
    public Cubes.Cube.CalculatedMembers createCubesCubeCalculatedMembers()
    {
        return new Cubes.Cube.CalculatedMembers();
    }

    /**
     * Create a new Cubes.Cube.CalculatedSets model.
    **/
    public Cubes.Cube.CalculatedSets createCubesCubeCalculatedSets()
    {
        return new Cubes.Cube.CalculatedSets();
    }

    /**
     * Create a new Cubes.Cube.Aggregates model.
    **/
    public Cubes.Cube.Aggregates createCubesCubeAggregates()
    {
        return new Cubes.Cube.Aggregates();
    }

    /**
     * Create a new Cubes.Cube.Dimensions.DimensionRef model.
    **/
    public Cubes.Cube.Dimensions.DimensionRef
    createCubesCubeDimensionsDimensionRef()
    {
        return new Cubes.Cube.Dimensions.DimensionRef();
    }

    /**
     * Create a new Annotations.Annotation
    **/
    public Annotations.Annotation createAnnotationsAnnotation()
    {
        return new Annotations.Annotation();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "name",
            scope = AttributeKeyProperties.class)
    public static JAXBElement<String> createAttributeKeyPropertiesName(
            String value)
    {
        // The three arguments after the QName must agree with the annotation above. The declared
        // type, String, controls how the value is written. The scope, AttributeKeyProperties,
        // keeps this name apart from the name tags of other scopes. A null value makes isNil()
        // report true, which is not the same as leaving the element out.
        return new JAXBElement<String>(_AttributeKeyPropertiesName_QNAME,
                String.class, AttributeKeyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement
     * }{@code <}{@link DimensionProperties.Property
     * }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "property",
            scope = AttributeKeyProperties.class)
    public JAXBElement<DimensionProperties.Property>
    createAttributeKeyPropertiesProperty(DimensionProperties.Property value)
    {
        // Every property tag in this class carries DimensionProperties.Property, whatever the
        // enclosing scope. Changing that type here without changing it in the other scopes would
        // make the same tag read differently depending on where it appears.
        return new JAXBElement<DimensionProperties.Property>(
                _AttributeKeyPropertiesProperty_QNAME,
                DimensionProperties.Property.class, AttributeKeyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * DynamicConstraint }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "dynamic-constraint",
            scope = AttributeKeyProperties.class)
    public JAXBElement<DynamicConstraint> createAttributeKeyPropertiesDynamicConstraint(
            DynamicConstraint value)
    {
        // DynamicConstraint value. The QName is reused by AttributeProperties with a different
        // scope.
        return new JAXBElement<DynamicConstraint>(
                _AttributeKeyPropertiesDynamicConstraint_QNAME,
                DynamicConstraint.class, AttributeKeyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Formatting }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "formatting",
            scope = AttributeKeyProperties.class)
    public JAXBElement<Formatting> createAttributeKeyPropertiesFormatting(
            Formatting value)
    {
        // Formatting value. The QName is equal to the one CalculatedMemberProperties uses.
        return new JAXBElement<Formatting>(
                _AttributeKeyPropertiesFormatting_QNAME,
                Formatting.class, AttributeKeyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "high-cardinality",
            scope = AttributeKeyProperties.class)
    public JAXBElement<Boolean> createAttributeKeyPropertiesHighCardinality(
            Boolean value)
    {
        // Boolean is boxed on purpose. Boolean.FALSE writes a value, while null yields a nil
        // element, so the caller has three distinct states rather than two.
        return new JAXBElement<Boolean>(
                _AttributeKeyPropertiesHighCardinality_QNAME,
                Boolean.class, AttributeKeyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "folder",
            scope = AttributeKeyProperties.class)
    public JAXBElement<String> createAttributeKeyPropertiesFolder(String value)
    {
        // Uses the shared folder QName with String content, scoped to AttributeKeyProperties.
        return new JAXBElement<String>(_AttributeKeyPropertiesFolder_QNAME,
                String.class, AttributeKeyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "description",
            scope = AttributeKeyProperties.class)
    public JAXBElement<String> createAttributeKeyPropertiesDescription(
            String value)
    {
        // Uses the shared description QName with String content. Like the other scopes, it yields
        // a nil element for null rather than an empty string.
        return new JAXBElement<String>(_AttributeKeyPropertiesDescription_QNAME,
                String.class, AttributeKeyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "caption",
            scope = AttributeKeyProperties.class)
    public JAXBElement<String> createAttributeKeyPropertiesCaption(String value)
    {
        // Uses the shared caption QName with String content, scoped to AttributeKeyProperties.
        return new JAXBElement<String>(_AttributeKeyPropertiesCaption_QNAME,
                String.class, AttributeKeyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * AllowedCalculationTypes }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "allowed-calculation-types",
            scope = AttributeKeyProperties.class)
    public JAXBElement<AllowedCalculationTypes> createAttributeKeyPropertiesAllowedCalculationTypes(
            AllowedCalculationTypes value)
    {
        // Carries an AllowedCalculationTypes object. Its QName constant is shared with the
        // AttributeProperties declaration.
        return new JAXBElement<AllowedCalculationTypes>(
                _AttributeKeyPropertiesAllowedCalculationTypes_QNAME,
                AllowedCalculationTypes.class, AttributeKeyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "exclude-from-fact-agg",
            scope = AttributeKeyProperties.class)
    public static JAXBElement<Boolean> createAttributeKeyPropertiesExcludeFromFactAgg(
            Boolean value)
    {
        // Boolean. null is nil, which is distinct from false.
        return new JAXBElement<Boolean>(
                _AttributeKeyPropertiesExcludeFromFactAgg_QNAME,
                Boolean.class, AttributeKeyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "notes",
            scope = AttributeKeyProperties.class)
    public static JAXBElement<String> createAttributeKeyPropertiesNotes(
            String value)
    {
        // Uses the shared notes QName with String content. A null argument produces a nil element.
        return new JAXBElement<String>(_AttributeKeyPropertiesNotes_QNAME,
                String.class, AttributeKeyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "visible",
            scope = AttributeKeyProperties.class)
    public static JAXBElement<Boolean> createAttributeKeyPropertiesVisible(
            Boolean value)
    {
        // visible appears in nearly every properties scope with the same QName and Boolean type.
        // Only the scope argument changes between them.
        return new JAXBElement<Boolean>(_AttributeKeyPropertiesVisible_QNAME,
                Boolean.class, AttributeKeyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * EmptyValueSpec }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "empty-values",
            scope = AttributeKeyProperties.class)
    public static JAXBElement<EmptyValueSpec> createAttributeKeyPropertiesEmptyValues(
            EmptyValueSpec value)
    {
        // empty-values carries an EmptyValueSpec object rather than a flag. The same declaration
        // pattern is repeated under AttributeProperties with an identical QName.
        return new JAXBElement<EmptyValueSpec>(
                _AttributeKeyPropertiesEmptyValues_QNAME,
                EmptyValueSpec.class, AttributeKeyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * BigInteger }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "columns",
            scope = AttributeKeyProperties.class)
    public static JAXBElement<BigInteger> createAttributeKeyPropertiesColumns(
            BigInteger value)
    {
        // BigInteger has no overflow, so any integer count survives the round trip. A null
        // argument yields a nil element, not zero.
        return new JAXBElement<BigInteger>(_AttributeKeyPropertiesColumns_QNAME,
                BigInteger.class, AttributeKeyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(
            namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "exclude-from-dimensional-agg",
            scope = AttributeKeyProperties.class)
    public static JAXBElement<Boolean> createAttributeKeyPropertiesExcludeFromDimensionalAgg(
            Boolean value)
    {
        // Boolean. null is nil, which is distinct from false.
        return new JAXBElement<Boolean>(
                _AttributeKeyPropertiesExcludeFromDimensionalAgg_QNAME,
                Boolean.class, AttributeKeyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "name",
            scope = AttributeProperties.class)
    public static JAXBElement<String> createAttributePropertiesName(String value)
    {
        // This borrows the AttributeKeyProperties QName. What separates it from that declaration
        // is the scope argument AttributeProperties.class, which must match the annotation's
        // scope.
        return new JAXBElement<String>(_AttributeKeyPropertiesName_QNAME,
                String.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * DimensionProperties.Property }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "property",
            scope = AttributeProperties.class)
    public JAXBElement<DimensionProperties.Property> createAttributePropertiesProperty(
            DimensionProperties.Property value)
    {
        // The property QName is shared with AttributeKeyProperties, and the value type is still
        // DimensionProperties.Property.
        return new JAXBElement<DimensionProperties.Property>(
                _AttributeKeyPropertiesProperty_QNAME,
                DimensionProperties.Property.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * DynamicConstraint }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "dynamic-constraint",
            scope = AttributeProperties.class)
    public static JAXBElement<DynamicConstraint> createAttributePropertiesDynamicConstraint(
            DynamicConstraint value)
    {
        // DynamicConstraint value, with scope AttributeProperties.class.
        return new JAXBElement<DynamicConstraint>(
                _AttributeKeyPropertiesDynamicConstraint_QNAME,
                DynamicConstraint.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Formatting }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "formatting",
            scope = AttributeProperties.class)
    public static JAXBElement<Formatting> createAttributePropertiesFormatting(
            Formatting value)
    {
        // Formatting value, with scope AttributeProperties.class.
        return new JAXBElement<Formatting>(
                _AttributeKeyPropertiesFormatting_QNAME,
                Formatting.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "high-cardinality",
            scope = AttributeProperties.class)
    public JAXBElement<Boolean> createAttributePropertiesHighCardinality(
            Boolean value)
    {
        // Boolean. null is nil, which is distinct from false.
        return new JAXBElement<Boolean>(
                _AttributeKeyPropertiesHighCardinality_QNAME,
                Boolean.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "folder",
            scope = AttributeProperties.class)
    public JAXBElement<String> createAttributePropertiesFolder(String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesFolder_QNAME,
                String.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "unique",
            scope = AttributeProperties.class)
    public static JAXBElement<Boolean> createAttributePropertiesUnique(
            Boolean value)
    {
        // Boolean value. A null argument produces a nil unique element rather than false.
        return new JAXBElement<Boolean>(
                _AttributePropertiesUnique_QNAME,
                Boolean.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "is-aggregatable",
            scope = AttributeProperties.class)
    public static JAXBElement<Boolean> createAttrPropsIsAggregatable(
            Boolean value)
    {
        // Scope and QName match the is-aggregatable declaration above. A null argument produces a
        // nil element.
        return new JAXBElement<Boolean>(
                _AttributePropertiesIsAggregatable_QNAME,
                Boolean.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "description",
            scope = AttributeProperties.class)
    public static JAXBElement<String> createAttributePropertiesDescription(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesDescription_QNAME,
                String.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "caption",
            scope = AttributeProperties.class)
    public static JAXBElement<String> createAttributePropertiesCaption(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesCaption_QNAME,
                String.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * AllowedCalculationTypes }{@code >}
    **/
    @XmlElementDecl(
            namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "allowed-calculation-types",
            scope = AttributeProperties.class)
    public static JAXBElement<AllowedCalculationTypes> createAttributePropertiesAllowedCalculationTypes(
            AllowedCalculationTypes value)
    {
        // Same QName as the AttributeKeyProperties version. Only the scope argument,
        // AttributeProperties.class, tells the two apart.
        return new JAXBElement<AllowedCalculationTypes>(
                _AttributeKeyPropertiesAllowedCalculationTypes_QNAME,
                AllowedCalculationTypes.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * AttributeType }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "type",
            scope = AttributeProperties.class)
    public static JAXBElement<AttributeType> createAttributePropertiesType(
            AttributeType value)
    {
        // Here type carries AttributeType. Under ColumnProperties and DataSetPhysical.Column the
        // same tag carries String. The scope argument must stay AttributeProperties.class for this
        // binding to apply.
        return new JAXBElement<AttributeType>(_AttributePropertiesType_QNAME,
                AttributeType.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "exclude-from-fact-agg",
            scope = AttributeProperties.class)
    public static JAXBElement<Boolean> createAttributePropertiesExcludeFromFactAgg(
            Boolean value)
    {
        // Boolean. null is nil, which is distinct from false.
        return new JAXBElement<Boolean>(
                _AttributeKeyPropertiesExcludeFromFactAgg_QNAME,
                Boolean.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "notes",
            scope = AttributeProperties.class)
    public JAXBElement<String> createAttributePropertiesNotes(String value)
    {
        return new JAXBElement<String>(_AttributeKeyPropertiesNotes_QNAME,
                String.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "visible",
            scope = AttributeProperties.class)
    public static JAXBElement<Boolean> createAttributePropertiesVisible(
            Boolean value)
    {
        return new JAXBElement<Boolean>(_AttributeKeyPropertiesVisible_QNAME,
                Boolean.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * EmptyValueSpec }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "empty-values",
            scope = AttributeProperties.class)
    public static JAXBElement<EmptyValueSpec> createAttributePropertiesEmptyValues(
            EmptyValueSpec value)
    {
        // EmptyValueSpec value, with the same QName as under AttributeKeyProperties.
        return new JAXBElement<EmptyValueSpec>(
                _AttributeKeyPropertiesEmptyValues_QNAME,
                EmptyValueSpec.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Ordering }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "ordering",
            scope = AttributeProperties.class)
    public static JAXBElement<Ordering> createAttributePropertiesOrdering(
            Ordering value)
    {
        // ordering carries an Ordering. Its SortKey entries are created through
        // createOrderingSortKey and createOrderingSortKeyKeyRef.
        return new JAXBElement<Ordering>(_AttributePropertiesOrdering_QNAME,
                Ordering.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(
            namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "exclude-from-dimensional-agg",
            scope = AttributeProperties.class)
    public static JAXBElement<Boolean> createAttributePropertiesExcludeFromDimensionalAgg(
            Boolean value)
    {
        // Boolean. null is nil, which is distinct from false.
        return new JAXBElement<Boolean>(
                _AttributeKeyPropertiesExcludeFromDimensionalAgg_QNAME,
                Boolean.class, AttributeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * FlatProtoAttributeRef }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "attribute-ref",
            scope = CubeProperties.Partitions.class)
    public static JAXBElement<FlatProtoAttributeRef> createCubePropertiesPartitionsAttributeRef(
            FlatProtoAttributeRef value)
    {
        // One of five scopes that declare the attribute-ref, calculated-member-ref and key-ref
        // trio. The scope argument here is CubeProperties.Partitions.class.
        return new JAXBElement<FlatProtoAttributeRef>(
                _CubePropertiesPartitionsAttributeRef_QNAME,
                FlatProtoAttributeRef.class, CubeProperties.Partitions.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * CalculatedMemberUsage }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "calculated-member-ref",
            scope = CubeProperties.Partitions.class)
    public JAXBElement<CalculatedMemberUsage> createCubePropertiesPartitionsCalculatedMemberRef(
            CalculatedMemberUsage value)
    {
        // calculated-member-ref carries CalculatedMemberUsage, unlike its two siblings, which
        // carry FlatProtoAttributeRef.
        return new JAXBElement<CalculatedMemberUsage>(
                _CubePropertiesPartitionsCalculatedMemberRef_QNAME,
                CalculatedMemberUsage.class, CubeProperties.Partitions.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * FlatProtoAttributeRef }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "key-ref",
            scope = CubeProperties.Partitions.class)
    public static JAXBElement<FlatProtoAttributeRef> createCubePropertiesPartitionsKeyRef(
            FlatProtoAttributeRef value)
    {
        // Same value type as attribute-ref within this scope. Only the key-ref QName distinguishes
        // the two.
        return new JAXBElement<FlatProtoAttributeRef>(
                _CubePropertiesPartitionsKeyRef_QNAME,
                FlatProtoAttributeRef.class, CubeProperties.Partitions.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * FlatProtoAttributeRef }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "attribute-ref",
            scope = CubeAggregate.DistributionKeys.class)
    public JAXBElement<FlatProtoAttributeRef> createCubeAggregateDistributionKeysAttributeRef(
            FlatProtoAttributeRef value)
    {
        // The trio repeated for CubeAggregate.DistributionKeys. The QNames are shared with
        // CubeProperties.Partitions, and only the scope argument differs.
        return new JAXBElement<FlatProtoAttributeRef>(
                _CubePropertiesPartitionsAttributeRef_QNAME,
                FlatProtoAttributeRef.class, CubeAggregate.DistributionKeys.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * CalculatedMemberUsage }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "calculated-member-ref",
            scope = CubeAggregate.DistributionKeys.class)
    public JAXBElement<CalculatedMemberUsage> createCubeAggregateDistributionKeysCalculatedMemberRef(
            CalculatedMemberUsage value)
    {
        // CalculatedMemberUsage value, scoped to CubeAggregate.DistributionKeys.
        return new JAXBElement<CalculatedMemberUsage>(
                _CubePropertiesPartitionsCalculatedMemberRef_QNAME,
                CalculatedMemberUsage.class, CubeAggregate.DistributionKeys.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * FlatProtoAttributeRef }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "key-ref",
            scope = CubeAggregate.DistributionKeys.class)
    public JAXBElement<FlatProtoAttributeRef> createCubeAggregateDistributionKeysKeyRef(
            FlatProtoAttributeRef value)
    {
        // Uses the key-ref QName with a FlatProtoAttributeRef value, scoped to
        // CubeAggregate.DistributionKeys.
        return new JAXBElement<FlatProtoAttributeRef>(
                _CubePropertiesPartitionsKeyRef_QNAME,
                FlatProtoAttributeRef.class, CubeAggregate.DistributionKeys.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "name",
            scope = CalculationGroupProperties.class)
    public JAXBElement<String> createCalculationGroupPropertiesName(String value)
    {
        // CalculationGroupProperties uses the _CalculatedMemberProperties constants for all of its
        // tags. Each one equals its _AttributeKeyProperties counterpart, so the written tag is the
        // same either way. The scope argument is what binds this element to
        // CalculationGroupProperties.
        return new JAXBElement<String>(_CalculatedMemberPropertiesName_QNAME,
                String.class, CalculationGroupProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * DimensionProperties.Property }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "property",
            scope = CalculationGroupProperties.class)
    public JAXBElement<DimensionProperties.Property> createCalculationGroupPropertiesProperty(
            DimensionProperties.Property value)
    {
        // Same constant family as the other CalculationGroupProperties methods. The value type is
        // DimensionProperties.Property here too.
        return new JAXBElement<DimensionProperties.Property>(
                _CalculatedMemberPropertiesProperty_QNAME,
                DimensionProperties.Property.class, CalculationGroupProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "description",
            scope = CalculationGroupProperties.class)
    public JAXBElement<String> createCalculationGroupPropertiesDescription(
            String value)
    {
        // Uses the CalculatedMember description constant, which is equal to the
        // AttributeKeyProperties one.
        return new JAXBElement<String>(_CalculatedMemberPropertiesDescription_QNAME,
                String.class, CalculationGroupProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "caption",
            scope = CalculationGroupProperties.class)
    public JAXBElement<String> createCalculationGroupPropertiesCaption(
            String value)
    {
        // Uses the CalculatedMember caption constant, which is equal to the AttributeKeyProperties
        // one.
        return new JAXBElement<String>(_CalculatedMemberPropertiesCaption_QNAME,
                String.class, CalculationGroupProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "notes",
            scope = CalculationGroupProperties.class)
    public JAXBElement<String> createCalculationGroupPropertiesNotes(
            String value)
    {
        // Uses the CalculatedMember notes constant, which is equal to the AttributeKeyProperties
        // one.
        return new JAXBElement<String>(_CalculatedMemberPropertiesNotes_QNAME,
                String.class, CalculationGroupProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "visible",
            scope = CalculationGroupProperties.class)
    public JAXBElement<Boolean> createCalculationGroupPropertiesVisible(
            Boolean value)
    {
        // Uses the CalculatedMember visible constant, which is equal to the AttributeKeyProperties
        // one.
        return new JAXBElement<Boolean>(_CalculatedMemberPropertiesVisible_QNAME,
                Boolean.class, CalculationGroupProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "folder",
            scope = CalculationGroupProperties.class)
    public JAXBElement<String> createCalculationGroupPropertiesFolder(
            String value)
    {
        // Uses the CalculatedMember folder constant, which is equal to the AttributeKeyProperties
        // one.
        return new JAXBElement<String>(_CalculatedMemberPropertiesFolder_QNAME,
                String.class, CalculationGroupProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "name",
            scope = HierarchyProperties.class)
    public static JAXBElement<String> createHierarchyPropertiesName(String value)
    {
        // Static variant, but it builds the same kind of element as the instance methods. Scope
        // argument: HierarchyProperties.class.
        return new JAXBElement<String>(_AttributeKeyPropertiesName_QNAME,
                String.class, HierarchyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * DimensionProperties.Property }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "property",
            scope = HierarchyProperties.class)
    public JAXBElement<DimensionProperties.Property> createHierarchyPropertiesProperty(
            DimensionProperties.Property value)
    {
        // Instance method, although its neighbours are static. The result does not depend on which
        // kind of method is used.
        return new JAXBElement<DimensionProperties.Property>(
                _AttributeKeyPropertiesProperty_QNAME,
                DimensionProperties.Property.class, HierarchyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "description",
            scope = HierarchyProperties.class)
    public static JAXBElement<String> createHierarchyPropertiesDescription(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesDescription_QNAME,
                String.class, HierarchyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "caption",
            scope = HierarchyProperties.class)
    public static JAXBElement<String> createHierarchyPropertiesCaption(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesCaption_QNAME,
                String.class, HierarchyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * DefaultMember }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "default-member",
            scope = HierarchyProperties.class)
    public static JAXBElement<DefaultMember> createHierarchyPropertiesDefaultMember(
            DefaultMember value)
    {
        // Carries a DefaultMember object, scoped to HierarchyProperties.
        return new JAXBElement<DefaultMember>(
                _HierarchyPropertiesDefaultMember_QNAME,
                DefaultMember.class, HierarchyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "notes",
            scope = HierarchyProperties.class)
    public JAXBElement<String> createHierarchyPropertiesNotes(String value)
    {
        // Uses the notes QName with String content, scoped to HierarchyProperties.
        return new JAXBElement<String>(
                _AttributeKeyPropertiesNotes_QNAME,
                String.class, HierarchyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "visible",
            scope = HierarchyProperties.class)
    public static JAXBElement<Boolean> createHierarchyPropertiesVisible(
            Boolean value)
    {
        return new JAXBElement<Boolean>(
                _AttributeKeyPropertiesVisible_QNAME,
                Boolean.class, HierarchyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "folder",
            scope = HierarchyProperties.class)
    public static JAXBElement<String> createHierarchyPropertiesFolder(
            String value)
    {
        return new JAXBElement<String>(_AttributeKeyPropertiesFolder_QNAME,
                String.class, HierarchyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * FilterEmptyValuesSetting }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "filter-empty",
            scope = HierarchyProperties.class,
            defaultValue = "Always")
    public static JAXBElement<FilterEmptyValuesSetting> createHierarchyPropertiesFilterEmpty(
            FilterEmptyValuesSetting value)
    {
        // The defaultValue "Always" belongs to the annotation and affects reading only. This
        // method writes exactly the value passed in. A null value makes the JAXBElement nil, so it
        // is not turned into "Always" on the way out. The default string must stay a value that
        // FilterEmptyValuesSetting accepts in XML.
        return new JAXBElement<FilterEmptyValuesSetting>(
                _HierarchyPropertiesFilterEmpty_QNAME,
                FilterEmptyValuesSetting.class, HierarchyProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * FlatProtoAttributeRef }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "attribute-ref",
            scope = CubeAggregate.Partitions.class)
    public JAXBElement<FlatProtoAttributeRef> createCubeAggregatePartitionsAttributeRef(
            FlatProtoAttributeRef value)
    {
        // The trio repeated for CubeAggregate.Partitions. It is distinct from
        // CubeProperties.Partitions only through the scope class.
        return new JAXBElement<FlatProtoAttributeRef>(
                _CubePropertiesPartitionsAttributeRef_QNAME,
                FlatProtoAttributeRef.class, CubeAggregate.Partitions.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * CalculatedMemberUsage }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "calculated-member-ref",
            scope = CubeAggregate.Partitions.class)
    public JAXBElement<CalculatedMemberUsage> createCubeAggregatePartitionsCalculatedMemberRef(
            CalculatedMemberUsage value)
    {
        // CalculatedMemberUsage value, scoped to CubeAggregate.Partitions.
        return new JAXBElement<CalculatedMemberUsage>(
                _CubePropertiesPartitionsCalculatedMemberRef_QNAME,
                CalculatedMemberUsage.class, CubeAggregate.Partitions.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * FlatProtoAttributeRef }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "key-ref",
            scope = CubeAggregate.Partitions.class)
    public JAXBElement<FlatProtoAttributeRef> createCubeAggregatePartitionsKeyRef(
            FlatProtoAttributeRef value)
    {
        // Uses the key-ref QName and a FlatProtoAttributeRef value, scoped to
        // CubeAggregate.Partitions.
        return new JAXBElement<FlatProtoAttributeRef>(
                _CubePropertiesPartitionsKeyRef_QNAME,
                FlatProtoAttributeRef.class, CubeAggregate.Partitions.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "name",
            scope = CalculatedMemberProperties.class)
    public JAXBElement<String> createCalculatedMemberPropertiesName(String value)
    {
        // Uses the AttributeKeyProperties name constant rather than
        // _CalculatedMemberPropertiesName_QNAME. The two are equal, so the tag written is the
        // same.
        return new JAXBElement<String>(_AttributeKeyPropertiesName_QNAME,
                String.class, CalculatedMemberProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * DimensionProperties.Property }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "property",
            scope = CalculatedMemberProperties.class)
    public JAXBElement<DimensionProperties.Property> createCalculatedMemberPropertiesProperty(
            DimensionProperties.Property value)
    {
        return new JAXBElement<DimensionProperties.Property>(
                _AttributeKeyPropertiesProperty_QNAME,
                DimensionProperties.Property.class, CalculatedMemberProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "description",
            scope = CalculatedMemberProperties.class)
    public JAXBElement<String> createCalculatedMemberPropertiesDescription(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesDescription_QNAME,
                String.class, CalculatedMemberProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "caption",
            scope = CalculatedMemberProperties.class)
    public static JAXBElement<String> createCalculatedMemberPropertiesCaption(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesCaption_QNAME,
                String.class, CalculatedMemberProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * AttributeType }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "type",
            scope = CalculatedMemberProperties.class)
    public JAXBElement<AttributeType> createCalculatedMemberPropertiesType(
            AttributeType value)
    {
        // The constant name differs from the one used in createAttributePropertiesType, but the
        // QNames are equal. The value type is AttributeType in both scopes.
        return new JAXBElement<AttributeType>(
                _CalculatedMemberPropertiesType_QNAME,
                AttributeType.class, CalculatedMemberProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Formatting }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "formatting",
            scope = CalculatedMemberProperties.class)
    public JAXBElement<Formatting> createCalculatedMemberPropertiesFormatting(
            Formatting value)
    {
        // Uses the CalculatedMemberProperties formatting constant, which equals the
        // AttributeKeyProperties one. The value type, Formatting, matches those scopes.
        return new JAXBElement<Formatting>(
                _CalculatedMemberPropertiesFormatting_QNAME,
                Formatting.class, CalculatedMemberProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "notes",
            scope = CalculatedMemberProperties.class)
    public JAXBElement<String> createCalculatedMemberPropertiesNotes(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesNotes_QNAME,
                String.class, CalculatedMemberProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "visible",
            scope = CalculatedMemberProperties.class)
    public static JAXBElement<Boolean> createCalculatedMemberPropertiesVisible(
            Boolean value)
    {
        // Boolean visible. null gives a nil element.
        return new JAXBElement<Boolean>(
                _AttributeKeyPropertiesVisible_QNAME,
                Boolean.class, CalculatedMemberProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "folder",
            scope = CalculatedMemberProperties.class)
    public JAXBElement<String> createCalculatedMemberPropertiesFolder(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesFolder_QNAME,
                String.class, CalculatedMemberProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * FlatProtoAttributeRef }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "attribute-ref",
            scope = DrillThrough.Participants.class)
    public static JAXBElement<FlatProtoAttributeRef> createDrillThroughParticipantsAttributeRef(
            FlatProtoAttributeRef value)
    {
        // The trio repeated for DrillThrough.Participants, using the same three QNames as the
        // other scopes.
        return new JAXBElement<FlatProtoAttributeRef>(
                _CubePropertiesPartitionsAttributeRef_QNAME,
                FlatProtoAttributeRef.class, DrillThrough.Participants.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * CalculatedMemberUsage }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "calculated-member-ref",
            scope = DrillThrough.Participants.class)
    public static JAXBElement<CalculatedMemberUsage> createDrillThroughParticipantsCalculatedMemberRef(
            CalculatedMemberUsage value)
    {
        // CalculatedMemberUsage value, scoped to DrillThrough.Participants.
        return new JAXBElement<CalculatedMemberUsage>(
                _CubePropertiesPartitionsCalculatedMemberRef_QNAME,
                CalculatedMemberUsage.class, DrillThrough.Participants.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * FlatProtoAttributeRef }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "key-ref",
            scope = DrillThrough.Participants.class)
    public static JAXBElement<FlatProtoAttributeRef> createDrillThroughParticipantsKeyRef(
            FlatProtoAttributeRef value)
    {
        // Uses the key-ref QName, scoped to DrillThrough.Participants.
        return new JAXBElement<FlatProtoAttributeRef>(
                _CubePropertiesPartitionsKeyRef_QNAME,
                FlatProtoAttributeRef.class, DrillThrough.Participants.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "name",
            scope = Perspectives.Perspective.Properties.class)
    public JAXBElement<String> createPerspectivesPerspectivePropertiesName(
            String value)
    {
        // The perspective scope is Perspectives.Perspective.Properties, three levels deep. The
        // annotation scope and the constructor's scope argument must name the same class.
        return new JAXBElement<String>(
                _AttributeKeyPropertiesName_QNAME,
                String.class, Perspectives.Perspective.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * DimensionProperties.Property }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "property",
            scope = Perspectives.Perspective.Properties.class)
    public JAXBElement<DimensionProperties.Property> createPerspectivesPerspectivePropertiesProperty(
            DimensionProperties.Property value)
    {
        return new JAXBElement<DimensionProperties.Property>(
                _AttributeKeyPropertiesProperty_QNAME,
                DimensionProperties.Property.class, Perspectives.Perspective.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "description",
            scope = Perspectives.Perspective.Properties.class)
    public JAXBElement<String> createPerspectivesPerspectivePropertiesDescription(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesDescription_QNAME,
                String.class, Perspectives.Perspective.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "caption",
            scope = Perspectives.Perspective.Properties.class)
    public JAXBElement<String> createPerspectivesPerspectivePropertiesCaption(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesCaption_QNAME,
                String.class, Perspectives.Perspective.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Security }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "security",
            scope = Perspectives.Perspective.Properties.class)
    public JAXBElement<Security> createPerspectivesPerspectivePropertiesSecurity(
            Security value)
    {
        // Security value under the perspective properties. The QName constant is shared with
        // CubeProperties and SchemaProperties.
        return new JAXBElement<Security>(
                _PerspectivesPerspectivePropertiesSecurity_QNAME,
                Security.class, Perspectives.Perspective.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "notes",
            scope = Perspectives.Perspective.Properties.class)
    public JAXBElement<String> createPerspectivesPerspectivePropertiesNotes(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesNotes_QNAME,
                String.class, Perspectives.Perspective.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "visible",
            scope = Perspectives.Perspective.Properties.class)
    public static JAXBElement<Boolean> createPerspectivesPerspectivePropertiesVisible(
            Boolean value)
    {
        return new JAXBElement<Boolean>(
                _AttributeKeyPropertiesVisible_QNAME,
                Boolean.class, Perspectives.Perspective.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "name",
            scope = CubeProperties.class)
    public static JAXBElement<String> createCubePropertiesName(String value)
    {
        // CubeProperties scope, using the shared name QName with String content.
        return new JAXBElement<String>(
                _AttributeKeyPropertiesName_QNAME,
                String.class, CubeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * DimensionProperties.Property }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "property",
            scope = CubeProperties.class)
    public JAXBElement<DimensionProperties.Property> createCubePropertiesProperty(
            DimensionProperties.Property value)
    {
        return new JAXBElement<DimensionProperties.Property>(
                _AttributeKeyPropertiesProperty_QNAME,
                DimensionProperties.Property.class, CubeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "description",
            scope = CubeProperties.class)
    public static JAXBElement<String> createCubePropertiesDescription(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesDescription_QNAME,
                String.class, CubeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "caption",
            scope = CubeProperties.class)
    public static JAXBElement<String> createCubePropertiesCaption(String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesCaption_QNAME,
                String.class, CubeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * CubeProperties.Partitions }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "partitions",
            scope = CubeProperties.class)
    public static JAXBElement<CubeProperties.Partitions> createCubePropertiesPartitions(
            CubeProperties.Partitions value)
    {
        // Wraps the nested CubeProperties.Partitions type under the partitions tag, scoped to
        // CubeProperties itself rather than to the nested class.
        return new JAXBElement<CubeProperties.Partitions>(
                _CubePropertiesPartitions_QNAME,
                CubeProperties.Partitions.class, CubeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Security }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "security",
            scope = CubeProperties.class)
    public JAXBElement<Security> createCubePropertiesSecurity(Security value)
    {
        // Same security QName as the perspective and schema scopes. Here the scope argument is
        // CubeProperties.class.
        return new JAXBElement<Security>(
                _PerspectivesPerspectivePropertiesSecurity_QNAME,
                Security.class, CubeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "notes",
            scope = CubeProperties.class)
    public JAXBElement<String> createCubePropertiesNotes(String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesNotes_QNAME,
                String.class, CubeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "visible",
            scope = CubeProperties.class)
    public static JAXBElement<Boolean> createCubePropertiesVisible(Boolean value)
    {
        return new JAXBElement<Boolean>(
                _AttributeKeyPropertiesVisible_QNAME,
                Boolean.class, CubeProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "name",
            scope = ColumnProperties.class)
    public static JAXBElement<String> createColumnPropertiesName(String value)
    {
        // ColumnProperties uses the shared name QName. Its type tag, below, carries String rather
        // than AttributeType.
        return new JAXBElement<String>(
                _AttributeKeyPropertiesName_QNAME,
                String.class, ColumnProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "type",
            scope = ColumnProperties.class)
    public static JAXBElement<String> createColumnPropertiesType(String value)
    {
        // Under ColumnProperties, type is plain text (String), not AttributeType. The shared QName
        // is fine only because the scope argument differs.
        return new JAXBElement<String>(_AttributePropertiesType_QNAME,
                String.class, ColumnProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * DimensionProperties.Property }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "property",
            scope = ColumnProperties.class)
    public JAXBElement<DimensionProperties.Property> createColumnPropertiesProperty(
            DimensionProperties.Property value)
    {
        return new JAXBElement<DimensionProperties.Property>(
                _AttributeKeyPropertiesProperty_QNAME,
                DimensionProperties.Property.class, ColumnProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "description",
            scope = ColumnProperties.class)
    public JAXBElement<String> createColumnPropertiesDescription(String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesDescription_QNAME,
                String.class, ColumnProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "caption",
            scope = ColumnProperties.class)
    public JAXBElement<String> createColumnPropertiesCaption(String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesCaption_QNAME,
                String.class, ColumnProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "notes",
            scope = ColumnProperties.class)
    public JAXBElement<String> createColumnPropertiesNotes(String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesNotes_QNAME,
                String.class, ColumnProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "visible",
            scope = ColumnProperties.class)
    public JAXBElement<Boolean> createColumnPropertiesVisible(Boolean value)
    {
        return new JAXBElement<Boolean>(
                _AttributeKeyPropertiesVisible_QNAME,
                Boolean.class, ColumnProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "name",
            scope = CubeAggregateProperties.class)
    public JAXBElement<String> createCubeAggregatePropertiesName(String value)
    {
        // CubeAggregateProperties shares name, property, description and notes, and adds caching.
        return new JAXBElement<String>(
                _AttributeKeyPropertiesName_QNAME,
                String.class, CubeAggregateProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * DimensionProperties.Property }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "property",
            scope = CubeAggregateProperties.class)
    public JAXBElement<DimensionProperties.Property> createCubeAggregatePropertiesProperty(
            DimensionProperties.Property value)
    {
        return new JAXBElement<DimensionProperties.Property>(
                _AttributeKeyPropertiesProperty_QNAME,
                DimensionProperties.Property.class, CubeAggregateProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "description",
            scope = CubeAggregateProperties.class)
    public JAXBElement<String> createCubeAggregatePropertiesDescription(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesDescription_QNAME,
                String.class, CubeAggregateProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * CubeAggregateProperties.Caching }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "caching",
            scope = CubeAggregateProperties.class)
    public static JAXBElement<CubeAggregateProperties.Caching> createCubeAggregatePropertiesCaching(
            CubeAggregateProperties.Caching value)
    {
        // The declared type is the nested CubeAggregateProperties.Caching. That nested type and
        // the scope are different classes, and both arguments are needed.
        return new JAXBElement<CubeAggregateProperties.Caching>(
                _CubeAggregatePropertiesCaching_QNAME, CubeAggregateProperties.Caching.class,
                CubeAggregateProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "notes",
            scope = CubeAggregateProperties.class)
    public JAXBElement<String> createCubeAggregatePropertiesNotes(String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesNotes_QNAME,
                String.class, CubeAggregateProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "name",
            scope = CalculatedSet.Properties.class)
    public JAXBElement<String> createCalculatedSetPropertiesName(String value)
    {
        // The CalculatedSet.Properties scope is the nested class, not CalculatedSet itself, so the
        // scope argument must name the nested class.
        return new JAXBElement<String>(
                _AttributeKeyPropertiesName_QNAME,
                String.class, CalculatedSet.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * DimensionProperties.Property }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "property",
            scope = CalculatedSet.Properties.class)
    public JAXBElement<DimensionProperties.Property> createCalculatedSetPropertiesProperty(
            DimensionProperties.Property value)
    {
        return new JAXBElement<DimensionProperties.Property>(
                _AttributeKeyPropertiesProperty_QNAME,
                DimensionProperties.Property.class, CalculatedSet.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "description",
            scope = CalculatedSet.Properties.class)
    public JAXBElement<String> createCalculatedSetPropertiesDescription(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesDescription_QNAME,
                String.class, CalculatedSet.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "caption",
            scope = CalculatedSet.Properties.class)
    public JAXBElement<String> createCalculatedSetPropertiesCaption(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesCaption_QNAME,
                String.class, CalculatedSet.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "notes",
            scope = CalculatedSet.Properties.class)
    public JAXBElement<String> createCalculatedSetPropertiesNotes(String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesNotes_QNAME,
                String.class, CalculatedSet.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "visible",
            scope = CalculatedSet.Properties.class)
    public JAXBElement<Boolean> createCalculatedSetPropertiesVisible(
            Boolean value)
    {
        return new JAXBElement<Boolean>(
                _AttributeKeyPropertiesVisible_QNAME,
                Boolean.class, CalculatedSet.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "name",
            scope = SchemaProperties.class)
    public static JAXBElement<String> createSchemaPropertiesName(String value)
    {
        // SchemaProperties shares the common tags and adds aggregate-related ones, plus security.
        return new JAXBElement<String>(
                _AttributeKeyPropertiesName_QNAME,
                String.class, SchemaProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * DimensionProperties.Property }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "property",
            scope = SchemaProperties.class)
    public JAXBElement<DimensionProperties.Property> createSchemaPropertiesProperty(
            DimensionProperties.Property value)
    {
        return new JAXBElement<DimensionProperties.Property>(
                _AttributeKeyPropertiesProperty_QNAME,
                DimensionProperties.Property.class, SchemaProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "description",
            scope = SchemaProperties.class)
    public static JAXBElement<String> createSchemaPropertiesDescription(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesDescription_QNAME,
                String.class, SchemaProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "caption",
            scope = SchemaProperties.class)
    public static JAXBElement<String> createSchemaPropertiesCaption(String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesCaption_QNAME,
                String.class, SchemaProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "folder",
            scope = SchemaProperties.class)
    public static JAXBElement<String> createSchemaPropertiesFolder(String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesFolder_QNAME,
                String.class, SchemaProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(
            namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "aggressive-aggregate-promotion",
            scope = SchemaProperties.class)
    public static JAXBElement<Boolean> createSchemaPropertiesAggressiveAggregatePromotion(
            Boolean value)
    {
        // Boolean flag. null yields a nil element, while Boolean.FALSE writes false.
        return new JAXBElement<Boolean>(
                _SchemaPropertiesAggressiveAggregatePromotion_QNAME,
                Boolean.class, SchemaProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * AggregatePrediction }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "aggregate-prediction",
            scope = SchemaProperties.class)
    public static JAXBElement<AggregatePrediction> createSchemaPropertiesAggregatePrediction(
            AggregatePrediction value)
    {
        // Carries an AggregatePrediction object rather than a flag.
        return new JAXBElement<AggregatePrediction>(
                _SchemaPropertiesAggregatePrediction_QNAME,
                AggregatePrediction.class, SchemaProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Security }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "security",
            scope = SchemaProperties.class)
    public JAXBElement<Security> createSchemaPropertiesSecurity(Security value)
    {
        // Security value, scoped to SchemaProperties.
        return new JAXBElement<Security>(
                _PerspectivesPerspectivePropertiesSecurity_QNAME,
                Security.class, SchemaProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * AggregateStores }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "preferred-aggregate-stores",
            scope = SchemaProperties.class)
    public static JAXBElement<AggregateStores> createSchemaPropertiesPreferredAggregateStores(
            AggregateStores value)
    {
        // Carries an AggregateStores container. Its entries are created by
        // createAggregateStoresAggregateStore.
        return new JAXBElement<AggregateStores>(
                _SchemaPropertiesPreferredAggregateStores_QNAME,
                AggregateStores.class, SchemaProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "notes",
            scope = SchemaProperties.class)
    public JAXBElement<String> createSchemaPropertiesNotes(String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesNotes_QNAME,
                String.class, SchemaProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "visible",
            scope = SchemaProperties.class)
    public static JAXBElement<Boolean> createSchemaPropertiesVisible(
            Boolean value)
    {
        return new JAXBElement<Boolean>(
                _AttributeKeyPropertiesVisible_QNAME,
                Boolean.class, SchemaProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "name",
            scope = DrillThrough.Properties.class)
    public JAXBElement<String> createDrillThroughPropertiesName(String value)
    {
        // The DrillThrough.Properties scope reuses the common name, description and caption
        // QNames. Only the scope class differs.
        return new JAXBElement<String>(
                _AttributeKeyPropertiesName_QNAME,
                String.class, DrillThrough.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * DimensionProperties.Property }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "property",
            scope = DrillThrough.Properties.class)
    public JAXBElement<DimensionProperties.Property> createDrillThroughPropertiesProperty(
            DimensionProperties.Property value)
    {
        return new JAXBElement<DimensionProperties.Property>(
                _AttributeKeyPropertiesProperty_QNAME,
                DimensionProperties.Property.class, DrillThrough.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "description",
            scope = DrillThrough.Properties.class)
    public JAXBElement<String> createDrillThroughPropertiesDescription(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesDescription_QNAME,
                String.class, DrillThrough.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "caption",
            scope = DrillThrough.Properties.class)
    public JAXBElement<String> createDrillThroughPropertiesCaption(String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesCaption_QNAME,
                String.class, DrillThrough.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "notes",
            scope = DrillThrough.Properties.class)
    public static JAXBElement<String> createDrillThroughPropertiesNotes(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesNotes_QNAME,
                String.class, DrillThrough.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "visible",
            scope = DrillThrough.Properties.class)
    public JAXBElement<Boolean> createDrillThroughPropertiesVisible(
            Boolean value)
    {
        return new JAXBElement<Boolean>(
                _AttributeKeyPropertiesVisible_QNAME,
                Boolean.class, DrillThrough.Properties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "name",
            scope = DimensionProperties.class)
    public JAXBElement<String> createDimensionPropertiesName(String value)
    {
        // Scoped to DimensionProperties. The property tags in every other scope also carry
        // DimensionProperties.Property values.
        return new JAXBElement<String>(
                _AttributeKeyPropertiesName_QNAME,
                String.class, DimensionProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * DimensionProperties.Property }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "property",
            scope = DimensionProperties.class)
    public JAXBElement<DimensionProperties.Property> createDimensionPropertiesProperty(
            DimensionProperties.Property value)
    {
        // property within DimensionProperties carries DimensionProperties's own nested Property
        // type.
        return new JAXBElement<DimensionProperties.Property>(
                _AttributeKeyPropertiesProperty_QNAME,
                DimensionProperties.Property.class, DimensionProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "description",
            scope = DimensionProperties.class)
    public static JAXBElement<String> createDimensionPropertiesDescription(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesDescription_QNAME,
                String.class, DimensionProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "caption",
            scope = DimensionProperties.class)
    public static JAXBElement<String> createDimensionPropertiesCaption(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesCaption_QNAME,
                String.class, DimensionProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * DimensionType }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "dimension-type",
            scope = DimensionProperties.class)
    public static JAXBElement<DimensionType> createDimensionPropertiesDimensionType(
            DimensionType value)
    {
        // Carries a DimensionType value, scoped to DimensionProperties.
        return new JAXBElement<DimensionType>(
                _DimensionPropertiesDimensionType_QNAME,
                DimensionType.class, DimensionProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "notes",
            scope = DimensionProperties.class)
    public JAXBElement<String> createDimensionPropertiesNotes(String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesNotes_QNAME,
                String.class, DimensionProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "visible",
            scope = DimensionProperties.class)
    public static JAXBElement<Boolean> createDimensionPropertiesVisible(
            Boolean value)
    {
        // Boolean visible. null gives a nil element.
        return new JAXBElement<Boolean>(
                _AttributeKeyPropertiesVisible_QNAME,
                Boolean.class, DimensionProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "folder",
            scope = DimensionProperties.class)
    public static JAXBElement<String> createDimensionPropertiesFolder(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesFolder_QNAME,
                String.class, DimensionProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "name",
            scope = LevelProperties.class)
    public JAXBElement<String> createLevelPropertiesName(String value)
    {
        // LevelProperties shares the common tag set and adds level-specific tags such as
        // unique-in-parent and partition-rank.
        return new JAXBElement<String>(
                _AttributeKeyPropertiesName_QNAME,
                String.class, LevelProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Ordering }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "ordering",
            scope = LevelProperties.class)
    public static JAXBElement<Ordering> createLevelPropertiesOrdering(
            Ordering value)
    {
        return new JAXBElement<Ordering>(_AttributePropertiesOrdering_QNAME,
                Ordering.class, LevelProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * DimensionProperties.Property }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "property",
            scope = LevelProperties.class)
    public JAXBElement<DimensionProperties.Property> createLevelPropertiesProperty(
            DimensionProperties.Property value)
    {
        return new JAXBElement<DimensionProperties.Property>(
                _AttributeKeyPropertiesProperty_QNAME,
                DimensionProperties.Property.class, LevelProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "description",
            scope = LevelProperties.class)
    public static JAXBElement<String> createLevelPropertiesDescription(
            String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesDescription_QNAME,
                String.class, LevelProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "caption",
            scope = LevelProperties.class)
    public static JAXBElement<String> createLevelPropertiesCaption(String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesCaption_QNAME,
                String.class, LevelProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "unique-in-parent",
            scope = LevelProperties.class)
    public static JAXBElement<Boolean> createLevelPropertiesUniqueInParent(
            Boolean value)
    {
        // Boolean. null gives a nil element rather than false.
        return new JAXBElement<Boolean>(
                _LevelPropertiesUniqueInParent_QNAME,
                Boolean.class, LevelProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * ParallelPeriods }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "parallel-periods",
            scope = LevelProperties.class)
    public static JAXBElement<ParallelPeriods> createLevelPropertiesParallelPeriods(
            ParallelPeriods value)
    {
        // Carries the ParallelPeriods container. Single entries come from createParallelPeriod.
        return new JAXBElement<ParallelPeriods>(
                _LevelPropertiesParallelPeriods_QNAME,
                ParallelPeriods.class, LevelProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "ref-naming",
            scope = LevelProperties.class)
    public JAXBElement<String> createLevelPropertiesRefNaming(String value)
    {
        // ref-naming is plain text (String) in LevelProperties.
        return new JAXBElement<String>(
                _LevelPropertiesRefNaming_QNAME,
                String.class, LevelProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "drilldown-in-list",
            scope = LevelProperties.class)
    public JAXBElement<Boolean> createLevelPropertiesDrilldownInList(
            Boolean value)
    {
        // Boolean flag. null gives a nil element rather than false.
        return new JAXBElement<Boolean>(
                _LevelPropertiesDrilldownInList_QNAME,
                Boolean.class, LevelProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "notes",
            scope = LevelProperties.class)
    public JAXBElement<String> createLevelPropertiesNotes(String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesNotes_QNAME,
                String.class, LevelProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Boolean }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "visible",
            scope = LevelProperties.class)
    public static JAXBElement<Boolean> createLevelPropertiesVisible(
            Boolean value)
    {
        // Boolean visible. null gives a nil element.
        return new JAXBElement<Boolean>(
                _AttributeKeyPropertiesVisible_QNAME,
                Boolean.class, LevelProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "folder",
            scope = LevelProperties.class)
    public JAXBElement<String> createLevelPropertiesFolder(String value)
    {
        return new JAXBElement<String>(
                _AttributeKeyPropertiesFolder_QNAME,
                String.class, LevelProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * LevelType }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "level-type",
            scope = LevelProperties.class)
    public static JAXBElement<LevelType> createLevelPropertiesLevelType(
            LevelType value)
    {
        // Carries a LevelType value, scoped to LevelProperties.
        return new JAXBElement<LevelType>(
                _LevelPropertiesLevelType_QNAME,
                LevelType.class, LevelProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Integer }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "partition-rank",
            scope = LevelProperties.class)
    public static JAXBElement<Integer> createLevelPropertiesPartitionRank(
            Integer value)
    {
        // Integer limits partition-rank to the 32-bit range. A null argument gives a nil element
        // rather than zero.
        return new JAXBElement<Integer>(
                _LevelPropertiesPartitionRank_QNAME,
                Integer.class, LevelProperties.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "name",
            scope = DataSetPhysical.Column.class)
    public JAXBElement<String> createDataSetPhysicalColumnName(String value)
    {
        // Within DataSetPhysical.Column, name is a String. It shares its QName with every other
        // name tag in this class.
        return new JAXBElement<String>(
                _AttributeKeyPropertiesName_QNAME,
                String.class, DataSetPhysical.Column.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * String }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "type",
            scope = DataSetPhysical.Column.class)
    public JAXBElement<String> createDataSetPhysicalColumnType(String value)
    {
        // As with ColumnProperties, type is a String within DataSetPhysical.Column. The scope
        // argument must stay DataSetPhysical.Column.class.
        return new JAXBElement<String>(_AttributePropertiesType_QNAME,
                String.class, DataSetPhysical.Column.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * ColumnProperties }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "properties",
            scope = DataSetPhysical.Column.class)
    public JAXBElement<ColumnProperties> createDataSetPhysicalColumnProperties(
            ColumnProperties value)
    {
        // properties nests a ColumnProperties inside a column. The column's own name and type sit
        // beside it in the same DataSetPhysical.Column scope.
        return new JAXBElement<ColumnProperties>(
                _DataSetPhysicalColumnProperties_QNAME,
                ColumnProperties.class, DataSetPhysical.Column.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * Sql }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "sql",
            scope = DataSetPhysical.Column.class)
    public static JAXBElement<Sql> createDataSetPhysicalColumnSql(Sql value)
    {
        // The value type is Sql, not String, so the marshaller writes whatever structure Sql maps
        // to.
        return new JAXBElement<Sql>(
                _DataSetPhysicalColumnSql_QNAME,
                Sql.class, DataSetPhysical.Column.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * FlatProtoAttributeRef }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "attribute-ref",
            scope = CubeAggregate.Attributes.class)
    public static JAXBElement<FlatProtoAttributeRef> createCubeAggregateAttributesAttributeRef(
            FlatProtoAttributeRef value)
    {
        // The trio repeated for CubeAggregate.Attributes. All three of its methods use the shared
        // CubeProperties.Partitions constants.
        return new JAXBElement<FlatProtoAttributeRef>(
                _CubePropertiesPartitionsAttributeRef_QNAME,
                FlatProtoAttributeRef.class, CubeAggregate.Attributes.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * CalculatedMemberUsage }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "calculated-member-ref",
            scope = CubeAggregate.Attributes.class)
    public JAXBElement<CalculatedMemberUsage> createCubeAggregateAttributesCalculatedMemberRef(
            CalculatedMemberUsage value)
    {
        // CalculatedMemberUsage value, scoped to CubeAggregate.Attributes.
        return new JAXBElement<CalculatedMemberUsage>(
                _CubePropertiesPartitionsCalculatedMemberRef_QNAME,
                CalculatedMemberUsage.class, CubeAggregate.Attributes.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link
     * FlatProtoAttributeRef }{@code >}
    **/
    @XmlElementDecl(namespace = "http://www.gallario.com/xsd/project_2_0",
            name = "key-ref",
            scope = CubeAggregate.Attributes.class)
    public static JAXBElement<FlatProtoAttributeRef> createCubeAggregateAttributesKeyRef(
            FlatProtoAttributeRef value)
    {
        // Uses the key-ref QName, scoped to CubeAggregate.Attributes.
        return new JAXBElement<FlatProtoAttributeRef>(
                _CubePropertiesPartitionsKeyRef_QNAME,
                FlatProtoAttributeRef.class, CubeAggregate.Attributes.class, value);
    }

}
