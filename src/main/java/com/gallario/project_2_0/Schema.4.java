package com.gallario.project_2_0;
import com.gallario.ml_model.MLColumn;
import com.gallario.utils.Constants;
import com.gallario.utils.Tools;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "properties",
    "attributes",
    "dimensions",
    "dataSets",
    "calculatedSets",
    "calculatedMembers",
    "cubes",
    "perspectives",
    "physicalMap",
    "rolePlayMap",
    "cubeFilter",
    "datasetToCubesMap",
    "datasourceToDatasetsMap",
    "rptIdToDatasourceMap",
    "connectionDetailsMap"
})
@XmlRootElement(name = "schema", namespace = "http://www.gallario.com/xsd/project_2_0")
public class Schema
        extends Annotated
{
    private static final Logger logger = LogManager.getLogger(Schema.class);

    @XmlElement(name = "data-sets", namespace = "http://www.gallario.com/xsd/project_2_0")
    protected DataSets dataSets;
    @XmlAttribute(name = "name", required = true)
    protected String name;

    // Returns this unchanged when Constants.HASH_TYPE is null. Otherwise it returns a new Schema
    // parsed from rewritten XML, and this object is left as it was. Every new id is built only
    // from object names plus a suffix naming the object's kind, such as ".dim", ".hier" or
    // ".cube". So ids stay repeatable across runs while names are unchanged, and objects of
    // different kinds that share a name do not collide.
    public Schema updateUUIDs() throws Exception {
        if(Constants.HASH_TYPE == null)
            return this;
        Tools.printHeader("Updates UUID's to generated values that are unique and repeatable");

        Map<String, String> replacements = new HashMap<>();

        for(Dimension dimension :  getDimensions().getDimensions()) {
            // Attributes are tracked by name and per dimension. An attribute that is primary in
            // several hierarchies keeps the hash of the first hierarchy visited.
            Set<String> foundAttributes = new HashSet<>();
            addReplacement(replacements, dimension.getId(),
                    Tools.hash(dimension.getName() + ".dim"));
            for(Hierarchy hierarchy : dimension.getHierarchy()) {
                addReplacement(replacements, hierarchy.getId(),
                        Tools.hash(dimension.getName() + "." + hierarchy.getName() + ".hier"));
                for (Level level : hierarchy.getLevel()) {
                    KeyedAttribute ka =  getAnyKeyedAttributeFromUUID(level.primaryAttribute);
                    if (!foundAttributes.contains(ka.getName())) {
                        foundAttributes.add(ka.getName());
                        // Example: dimension "Date", hierarchy "Ship", attribute "Year" gives
                        // "Date.Ship.Year", which is hashed as "Date.Ship.Year.attrRef",
                        // "Date.Ship.Year.attrKeyRef" and so on.
                        String baseAttrRef = dimension.getName() + "." + hierarchy.getName() + "." + ka.getName();
                        addReplacement(replacements, ka.getId(),
                                Tools.hash(baseAttrRef + ".attrRef"));
                        addReplacement(replacements, ka.getKeyRef(),
                                Tools.hash(baseAttrRef + ".attrKeyRef"));
                        // Only the first "ordering" element is used because of the break below.
                        for (JAXBElement<?> elt : ka.getProperties().getNameOrDescriptionOrNotes()) {
                            if (elt.getName().getLocalPart().equals("ordering")) {
                                Ordering.SortKey sk = ((Ordering) elt.getValue()).getSortKey();
                                if (sk != null && sk.getKeyRef() != null && !replacements.containsKey(sk.getKeyRef())) {
                                    addReplacement(replacements, sk.getKeyRef().getId(),
                                            Tools.hash(baseAttrRef + ".sortKeyRef"));
                                }
                                break;
                            }
                        }
                    }
                    if (level.getProperties() != null && level.getProperties().getParallelPeriods() != null) {
                        for (ParallelPeriod pp : level.getProperties().getParallelPeriods().getParallelPeriod()) {
                            // The key is the dataset name plus that key ref's columns, so parallel
                            // periods on the same columns of the same dataset map to the same id.
                            addReplacement(replacements, pp.getKeyRef(),
                                    Tools.hash(
                                            ka.getDatasetNameProjectOnly(this) + "." + Tools.printList(dsColumnsFromRefId(pp.getKeyRef()),"") +
                                                    ".parallelperiod"));
                        }
                    }

                    // The value and label is a string, so we have to handle specially..   Search for all instances
                    // of the keyref and fix, and fix the names.   Then lookup the attribute row and fix
                    for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                        // A ref with a refId is identified by its dataset columns, attribute name
                        // and naming string, not by hierarchy. A naming string "Ship.{0}"
                        // contributes "Ship.". If the refId is not found,
                        // dsColumnsFormattedFromRefId gives "", and the hash then rests on the
                        // names alone.
                        if (Tools.hasStringValue(kar.getRefId())) {
                            KeyedAttribute krka = getAnyKeyedAttributeFromUUID(kar.getAttributeId());
                            String hashed = Tools.hash(dsColumnsFormattedFromRefId(kar.getRefId()) + "." + krka.getName() +
                                    (Tools.hasStringValue(kar.refNamingString())
                                        ? kar.refNamingString().replace("{0}", "")
                                        : "") +
                                    ".refId");
                            addReplacement(replacements, kar.getRefId(), hashed);
                        }else{
                            // A ref without a refId is hashed with the same recipe as a primary
                            // attribute, so it gets the same id it would get as a level's primary
                            // attribute.
                            KeyedAttribute ka2 = getAnyKeyedAttributeFromUUID(kar.getAttributeId());
                            String baseAttrRef = dimension.getName() + "." + hierarchy.getName() + "." + ka2.getName();
                            addReplacement(replacements, ka2.getId(), Tools.hash(baseAttrRef + ".attrRef"));
                            addReplacement(replacements, ka2.getKeyRef(), Tools.hash(baseAttrRef + ".attrKeyRef"));
                            for (JAXBElement<?> elt : ka2.getProperties().getNameOrDescriptionOrNotes()) {
                                if (elt.getName().getLocalPart().equals("ordering")) {
                                    Ordering.SortKey sk = ((Ordering) elt.getValue()).getSortKey();
                                    if (sk != null && sk.getKeyRef() != null) {
                                        addReplacement(replacements,sk.getKeyRef().getId(),
                                                Tools.hash(baseAttrRef + ".sortKeyRef"));
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Do the calc groups
            if(Tools.hasListValueAny(dimension.getCalculationGroup())) {
                for (CalculationGroup calculationGroup : dimension.getCalculationGroup()) {
                    addReplacement(replacements, calculationGroup.getId(),
                            Tools.hash(dimension.getName() + "." + calculationGroup.getName() + ".calculationgroup"));
                    // Members used inside a calculation group get their ids here, from dimension,
                    // group and member name. The calculated-member loop below skips dimension
                    // members for this reason.
                    for(CalculatedMemberUsage usage : calculationGroup.getCalculatedMembers().getCalculatedMemberRef()){
                        addReplacement(replacements, usage.getId(),
                                Tools.hash(dimension.getName() + "." + calculationGroup.getName() + "." +
                                        getCalculatedMemberFromUUID(usage.getId()).getName() + ".calculatedmember"));
                    }
                }
            }
        }

        // Degenerate dimensions defined in the cubes
        if(getCubes() != null) {
            for (Cubes.Cube cube : getCubes().getCube()) {
                if(cube.getDimensions() != null) {
                    // Degenerate dimensions get the cube name as a prefix, so the same dimension
                    // name in two cubes yields different ids.
                    for (Dimension dimension : cube.getDimensions().getDegenerateDimensionsOnly()) {
                        addReplacement(replacements, dimension.getId(),
                                Tools.hash(cube.getName() + "." + dimension.getName() + ".dim"));
                        for (Hierarchy hierarchy : dimension.getHierarchy()) {
                            addReplacement(replacements, hierarchy.getId(),
                                    Tools.hash(cube.getName() + "." + dimension.getName() + "." + hierarchy.getName() + ".hier"));
                            for (Level level : hierarchy.getLevel()) {
                                KeyedAttribute ka =  getCubeKeyedAttributeFromUUID(level.primaryAttribute);
                                // Cube-local attributes are tried first. If neither lookup finds
                                // the attribute, the project cannot be renamed and the method
                                // throws.
                                if(ka == null) {
                                    // Fall back to a keyed attribute from anywhere in the project
                                    ka = getAnyKeyedAttributeFromUUID(level.primaryAttribute);
                                    if(ka == null)
                                        throw new Exception("Can't find cube keyed attribute for level with unique ID: " +
                                        level.primaryAttribute + ". The project may be invalid");
                                }
                                String baseAttrRef = cube.getName() + "." + dimension.getName() + "." + hierarchy.getName() + "." + ka.getName();
                                addReplacement(replacements, ka.getId(),
                                        Tools.hash(baseAttrRef + ".attrRef"));
                                addReplacement(replacements, ka.getKeyRef(),
                                        Tools.hash(baseAttrRef + ".attrKeyRef"));
                                for (JAXBElement<?> elt : ka.getProperties().getNameOrDescriptionOrNotes()) {
                                    if (elt.getName().getLocalPart().equals("ordering")) {
                                        Ordering.SortKey sk = ((Ordering) elt.getValue()).getSortKey();
                                        if (sk != null && sk.getKeyRef() != null) {
                                            addReplacement(replacements, sk.getKeyRef().getId(),
                                                    Tools.hash(baseAttrRef + ".sortKeyRef"));
                                        }
                                        break;
                                    }
                                }

                                // The value and label is dataset columns, so we have to handle specially..   Search for all instances
                                // of the keyref and fix, and fix the names.   Then lookup the attribute row and fix
                                for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                                    KeyedAttribute ka2 = getAnyKeyedAttributeFromUUID(kar.getAttributeId());
                                    String baseAttrRef2 = cube.getName() + "." + dimension.getName() + "." + hierarchy.getName() + "." + ka2.getName();
                                    addReplacement(replacements, ka2.getId(), Tools.hash(baseAttrRef2 + ".attrRef"));
                                    addReplacement(replacements, ka2.getKeyRef(), Tools.hash(baseAttrRef2 + ".attrKeyRef"));

                                    // Here the refId hash uses cube, dimension, hierarchy and
                                    // attribute names only, not dataset columns.
                                    if(Tools.hasStringValue(kar.getRefId())) {
                                        String hashed = Tools.hash(cube.getName() + "." + dimension.getName() + "." + hierarchy.getName() +
                                                "." + ka2.getName() + ".refId");
                                        addReplacement(replacements, kar.getRefId(), hashed);
                                    }

                                    for (JAXBElement<?> elt : ka2.getProperties().getNameOrDescriptionOrNotes()) {
                                        if (elt.getName().getLocalPart().equals("ordering")) {
                                            Ordering.SortKey sk = ((Ordering) elt.getValue()).getSortKey();
                                            if (sk != null && sk.getKeyRef() != null) {
                                                addReplacement(replacements, sk.getKeyRef().getId(),
                                                        Tools.hash(baseAttrRef2 + ".sortKeyRef"));
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        for(Attribute attribute : getAttributes().getAttributesOnly()) {
            Attribute currentAttr = attribute;

            AttributeType type = currentAttr.getProperties().getAggregationType();
            if (type != null) {
                // Metrical attributes are keyed by name alone. Enum-typed ones are prefixed with
                // their dimension name, which concatenates as "null" when no dimension holds the
                // attribute.
                if(type.isMetrical()) {
                    addReplacement(replacements, currentAttr.getId(),
                            Tools.hash(currentAttr.getName() + ".metrical"));
                    if(type.getCountNonnull() != null)
                        addReplacement(replacements, type.getCountNonnull().getKeyRef().getId(),
                                Tools.hash(currentAttr.getName() + ".metrical keyref"));
                    if(type.getCountDistinct() != null)
                        addReplacement(replacements, type.getCountDistinct().getKeyRef().getId(),
                                Tools.hash(currentAttr.getName() + ".metrical keyref"));
                    if(type.getSumDistinct() != null)
                        addReplacement(replacements, type.getSumDistinct().getKeyRef().getId(),
                                Tools.hash(currentAttr.getName() + ".metrical keyref"));
                }else if(type.getEnum() != null) {
                    addReplacement(replacements, currentAttr.getId(),
                            Tools.hash(getDimensionNameFromAttrUUID(currentAttr.getId()) + "." + currentAttr.getName() + ".security"));
                }
            }
        }

        for(DataSet ds : getDataSets().getDataSet()) {
            addReplacement(replacements, ds.getId(),
                Tools.hash(ds.getName() + ".dataset"));
            if(ds.getLogical().getIncrementalIndicator() != null) {
                addReplacement(replacements, ds.getLogical().getIncrementalIndicator().getKeyRef().getId(),
                        Tools.hash(ds.getName() + ".incremental"));
            }
        }

        if(getCalculatedMembers() != null) {
            for (CalculatedMember calc : getCalculatedMembers().getCalculatedMember()) {
                if (!calc.isDimensionMember()) {
                    // A calculated metric used by a cube is prefixed with the name of the first
                    // cube that references it. Otherwise only its own name is used.
                    String stringToHash = calc.getName() + ".calculatedmetric";
                    // Check the cubes to see if we can use the cube name
                    String cubeRef = cubeReferencedByCalc(calc);
                    if(Tools.hasStringValue(cubeRef)) {
                        // try with the cubeNAme
                        stringToHash = cubeRef + "." + calc.getName() + ".calculatedmetric";
                    }
                    addReplacement(replacements, calc.getId(),
                            Tools.hash(stringToHash));
                }
            }
        }
        if(getPerspectives() != null) {
            for (Perspectives.Perspective perspective : getPerspectives().getPerspective()) {
                addReplacement(replacements, perspective.getId(),
                        Tools.hash(perspective.getName() + ".perspective"));
            }
        }

        // Cubes and their measures, dataset refs, aggregates and drill-throughs
        for(Cubes.Cube cube : getCubes().getCube()) {
            addReplacement(replacements, cube.getId(),
                Tools.hash(cube.getName() + ".cube"));
           if(cube.getAttributes() != null) {
               for (Attribute measure : cube.getAttributes().getAttributesOnly()) {
                   addReplacement(replacements, measure.getId(),
                           Tools.hash(cube.getName() + "." + measure.getName() + ".metric"));

                   String kr = measure.getProperties().getKeyRefForCount();
                   if (Tools.hasStringValue(kr))
                       addReplacement(replacements, kr,
                               Tools.hash(cube.getName() + "." + measure.getName() + ".measure keyref"));
               }
           }

            if(cube.getDataSets() != null) {
                for (DataSetRef ref : cube.getDataSets().getCubeDataSet()) {
                    for (DataSetKeyRef kr : ref.getLogical().getKeyRefsOnly()) {
                        if(kr.getRefPath() != null) {
                            if(kr.getRefPath().getNewRef() != null) {
                                // Example: naming "Ship.{0}" is hashed as "Ship.{0}.refName". The
                                // placeholder is kept here, unlike for level refs.
                                if(Tools.hasStringValue(kr.getRefPath().getNewRef().getAttributeId())) {
                                    addReplacement(replacements, kr.getRefPath().getNewRef().getRefId(),
                                            Tools.hash(kr.getRefPath().getNewRef().getRefNaming() + ".refName"));
                                }
                            }
                        }
                    }
                }
            }

            if(cube.getAggregates() != null && cube.getAggregates() != null) {
                for (CubeAggregate uda : cube.getAggregates().getAggregate()) {
                    addReplacement(replacements, uda.getId(),
                            Tools.hash(cube.getName() + "." + uda.getName() + ".uda"));
                }
            }

            if(cube.getActions() != null) {
                for (DrillThrough drill : cube.getActions().getDrillThrough()) {
                    addReplacement(replacements, drill.getId(),
                            Tools.hash(cube.getName() + "." + drill.getName() + ".drillthrough"));
                }
            }
        }

        // Make the new marshaller
        JAXBContext context = JAXBContext.newInstance(Schema.class);
        Marshaller marshaller = context.createMarshaller();
        StringWriter sw = new StringWriter();
        marshaller.marshal(this, sw);
        String projectString = sw.toString();
        sw.close();

        // Skip replacements that would not change anything
        Map<String, String> smallReplacements = new HashMap<>();
        for (Map.Entry<String, String> pair : replacements.entrySet()) {
            if(!pair.getKey().equals(pair.getValue()))
                smallReplacements.put(pair.getKey(), pair.getValue());
        }
        StringBuilder result  = new StringBuilder(projectString);
        for (Map.Entry<String, String> entry : smallReplacements.entrySet()) {
            int start=0;
            // Replacement is a plain substring search over the whole XML text, so an old id is
            // replaced wherever it appears, in attributes and text alike. HashMap iteration order
            // is unspecified, so the keys are applied in no fixed order.
            while((start=result.indexOf(entry.getKey(),start))!=-1){
                result.replace(start, start+entry.getKey().length(), entry.getValue());
                // Skipping past the inserted value stops this key from being matched again inside
                // text it has just written.
                start += entry.getValue().length();
            }
        }

        JAXBContext jaxbContext = JAXBContext.newInstance(Schema.class);
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        StringReader reader = new StringReader(result.toString());
        // The unmarshalled copy carries the new ids and is a separate object from this.
        Schema updatedProject = (Schema) unmarshaller.unmarshal(reader);
        return updatedProject;
    }

    // Prints only the pairs whose key or value appears in the list below.
    private void printReplacements(Map<String, String> replacements, String pre) {
        System.out.println("\n** Replacements " + pre + " **");
        List<String> toSearch = Arrays.asList(
                "4ad22578-4ffe-596f-9634-f22a64cfba76",
                "692675223",
                "Date1.Due.{0}.refName",
                "Year.Ship.{0}.refName",
                "Date1.Ship.{0}.refName"
        );
        for (Map.Entry<String, String> pair : replacements.entrySet()) {
            if(toSearch.contains(pair.getValue()) || toSearch.contains(pair.getKey())) {
                System.out.println("   - " + pair.getKey() + "  ->  " + pair.getValue());
            }
        }
        System.out.println("");
    }

    // Returns the first cube in document order whose calculated-member refs include this id, or
    // null if there is none.
    private String cubeReferencedByCalc(CalculatedMember calc) {
        for(Cubes.Cube cube : getCubes().getCube()) {
            if(cube.getCalculatedMembers() != null) {
                for(CalculatedMemberUsage usage : cube.getCalculatedMembers().getCalculatedMemberRef()) {
                    if(usage.getId().equals(calc.getId()))
                        return cube.getName();
                }
            }
        }
        return null;
    }

    // Shared dimensions are searched before degenerate ones, and the first match wins. Keyed refs
    // that carry a refId are ignored in shared dimensions but not in degenerate ones. Returns null
    // if no level refers to the id.
    private String getDimensionNameFromAttrUUID(String id) {
        for(Dimension dim : getDimensions().getDimensions()) {
            for(Hierarchy hier : dim.getHierarchy()) {
                for(Level level : hier.getLevel()) {
                    if(level.getPrimaryAttribute().equals(id))
                        return dim.getName();
                    for(KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                        if (!Tools.hasStringValue(kar.getRefId())) {
                            if (kar.getAttributeId().equals(id))
                                return dim.getName();
                        }
                    }
                    for(AttributeRef ar : level.getAttributeRefsOnly()) {
                        if(ar.getAttributeId().equals(id))
                            return dim.getName();
                    }
                }
            }
        }
        for(Cubes.Cube cube : getCubes().getCube()) {
            for(Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
                for(Hierarchy hier : dim.getHierarchy()) {
                    for(Level level : hier.getLevel()) {
                        if(level.getPrimaryAttribute().equals(id))
                            return dim.getName();
                        for(KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
                            if(kar.getAttributeId().equals(id))
                                return dim.getName();
                        }
                        for(AttributeRef ar : level.getAttributeRefsOnly()) {
                            if(ar.getAttributeId().equals(id))
                                return dim.getName();
                        }
                    }
                }
            }
        }
        return null;
    }

    // Matches against the ids of RefPath refs inside key refs, not against the key ref's own id.
    // Returns the dataset name, a dot and its columns joined by Tools.printList. Returns "" after
    // a warning when nothing matches.
    public String dsColumnsFormattedFromRefId(String refId) {
        for(DataSet ds : getDataSets().getDataSet()) {
            for(Object refObject : ds.getLogical().getKeyRefOrAttributeRef()) {
                // getClass().equals matches the exact class only, so subclasses of DataSetKeyRef
                // are skipped.
                if(refObject.getClass().equals(DataSetKeyRef.class)) {
                    DataSetKeyRef kr = (DataSetKeyRef) refObject;
                    if(kr.getRefPath() != null) {
                        for (RefPath.Ref ref : kr.getRefPath().getRef()) {
                            if (ref.getId().equals(refId))
                                return ds.getName() + "." + Tools.printList(kr.getColumns(), "");
                        }
                    }
                }
            }
        }
        logger.warn("Can't find dataset and colunns for refId '" + refId + "'");
        return "";
    }

    // Matches the key ref's own id. Unlike the formatted variant, it returns null when nothing
    // matches.
    public List<String> dsColumnsFromRefId(String refId) {
            for(DataSet ds : getDataSets().getDataSet()) {
            for(Object refObject : ds.getLogical().getKeyRefOrAttributeRef()) {
                if(refObject.getClass().equals(DataSetKeyRef.class)) {
                    DataSetKeyRef kr = (DataSetKeyRef) refObject;
                    if(kr.getId().equals(refId))
                        return kr.getColumns();
                }
            }
        }
        return null;
    }

    // Column names are matched to physical columns without regard to case, in the key ref's column
    // order. Map columns are not matched. A name matching several physical columns adds one entry
    // per match. The result is empty when the refId is unknown.
    public List<MLColumn> mlColumnsFromRefId(String refId) {
        List<MLColumn> returnList = new ArrayList<>();
        for(DataSet ds : getDataSets().getDataSet()) {
            for(Object refObject : ds.getLogical().getKeyRefOrAttributeRef()) {
                if(refObject.getClass().equals(DataSetKeyRef.class)) {
                    DataSetKeyRef kr = (DataSetKeyRef) refObject;
                    if(kr.getId().equals(refId)) {
                        for(String columnName : kr.getColumns()) {
                            for(Object colObject : ds.getPhysical().getColumnOrMapColumn()) {
                                if(colObject.getClass().equals(DataSetPhysical.Column.class)) {
                                    if(((DataSetPhysical.Column) colObject).getName().equalsIgnoreCase(columnName))
                                        returnList.add(new MLColumn(columnName,
                                            ((DataSetPhysical.Column) colObject).getDataType(),
                                            ((DataSetPhysical.Column) colObject).getFirstSql(),
                                            null));
                                }
                            }
                        }
                    }
                }
            }
        }
        return returnList;
    }

    // Names come from the key ref's columns, so their case follows the key ref rather than the
    // physical column.
    public List<String> mlColumnNamesFromRefId(String refId) {
        List<MLColumn> colList = mlColumnsFromRefId(refId);
        List<String> namesList = new ArrayList<>();
        for(MLColumn col : colList)
            namesList.add(col.getName());
        return namesList;
    }

    // Returns "" when there are no datasets.
    public String getFirstDsUUID() {
        if(dataSets != null && dataSets.getDataSet().size() > 0)
            return dataSets.getDataSet().get(0).getId();
        return "";
    }

    // The id comparison is case-sensitive. Returns "" when nothing matches.
    public String datasetNameFromUUID(String dsId) {
        if(dataSets != null && dataSets.getDataSet().size() > 0) {
            for (DataSet ds : dataSets.getDataSet()) {
                if(ds.getId().equals(dsId))
                    return ds.getName();
            }
        }
        return "";

    }

    // The ".dataset" suffix is stripped from the argument only. The comparison ignores case and
    // returns "" when nothing matches.
    public String getDatasetUUIDFromName(String dsName) {
        if(dataSets != null && dataSets.getDataSet().size() > 0)  {
            for (DataSet ds : dataSets.getDataSet()) {
                if (ds.getName().equalsIgnoreCase(Tools.baseName(dsName, ".dataset")))
                    return ds.getId();
            }
        }
        return "";
    }

    // Strips ".dataset" from both sides before a case-insensitive comparison. A null name returns
    // null without logging.
    public DataSet datasetFromName(String dsName) {
        if(dsName == null)
            return null;
        for(DataSet ds : getDataSets().getDataSet()) {
            if (Tools.baseName(ds.getName(), ".dataset").equalsIgnoreCase(Tools.baseName(dsName,".dataset")))
                return ds;
        }
        logger.error("Can't find dataset from name '" + dsName + "'");
        return null;
    }

    // The id comparison ignores case, unlike datasetNameFromUUID. Returns null after logging an
    // error when nothing matches.
    public DataSet getDatasetFromUUID(String dsUUID) {
        for(DataSet ds : getDataSets().getDataSet()) {
            if (ds.getId().equalsIgnoreCase(dsUUID))
                return ds;
        }
        logger.error("Can't find dataset from uuid '" + dsUUID + "'");
        return null;
    }

    public DataSet getDatasetFromName(String dsName) {
        // The name is stripped before the search, so the error log shows the stripped form.
        dsName = Tools.baseName(dsName, ".dataset");
        for(DataSet ds : getDataSets().getDataSet()) {
            if (ds.getName().equalsIgnoreCase(dsName))
                return ds;
        }
        logger.error("Can't find dataset from name '" + dsName + "'");
        return null;
    }
}
