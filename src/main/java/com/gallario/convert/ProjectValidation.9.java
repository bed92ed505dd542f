package com.gallario.convert;

import com.gallario.Application;
import com.gallario.configuration.ConfigProperties;
import com.gallario.project_2_0.AttributeKey;
import com.gallario.project_2_0.Attributes;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.DataSet;
import com.gallario.project_2_0.DataSetAttributeRef;
import com.gallario.project_2_0.DataSetKeyRef;
import com.gallario.project_2_0.DataSetRef;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.Hierarchy;
import com.gallario.project_2_0.KeyedAttribute;
import com.gallario.project_2_0.KeyedAttributeRef;
import com.gallario.project_2_0.Level;
import com.gallario.project_2_0.Multiplicity;
import com.gallario.project_2_0.Schema;
import com.gallario.utils.Tools;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProjectValidation {
    private static final Logger logger = LogManager.getLogger(ProjectValidation.class);
    private Schema asProject;

    /**
     * Counts the attributes-only entries across all cubes. Cubes without attributes add zero.
     */
    private static Integer measuresCount(Schema p){
        Integer retVal = 0;
        for (Cubes.Cube c : p.getCubes().getCube()) {
            if (c.getAttributes() != null) {
                retVal += c.getAttributes().getAttributesOnly().size();
            }
        }
        return retVal;
    }

    /**
     * updateUUIDs returns the project that gets written, so its result replaces newProject before
     * output.
     */
    public void writeProjectFormatChangesOnly(ConfigProperties appConfig, String filePath) throws Exception {
        Schema newProject = asProject.copyProject(appConfig);
        Application.createEmptyTags(newProject);
        Application.mapIDs(newProject);
        newProject.reformatDefaults(appConfig);
        newProject = newProject.updateUUIDs();
        Application.projectXMLOut(newProject, filePath, appConfig);
    }

    /**
     * Returns true only when both ref ids are found in the same dataset, neither is complete, and
     * their columns match in the same order. On a match, dsAndCols gets the dataset name and
     * columns, e.g. dataset "sales" with one column "id" gives "sales.id", while several columns
     * are wrapped in parentheses. With no match dsAndCols is left unchanged. Equal ids can match a
     * key ref against itself.
     */
    private boolean keyRefsSameDatasetAndColumns(String refId1, String refId2, KeyedAttributeRef.PassableString dsAndCols) {
        boolean retVal = false;
        // The labeled break stops the search at the first matching pair across all datasets.
        DIDONE: for (DataSet ds : asProject.getDataSets().getDataSet()) {
            for (DataSetKeyRef kr1 : ds.getLogical().getKeyRefsOnly()) {
                if (refId1.equals(kr1.refPathId())) {
                    // Complete key refs are skipped, so only incomplete ones are compared.
                    if (Tools.isComplete(kr1.getComplete())) {
                        // do nothing
                    } else {
                        for (DataSetKeyRef kr2 : ds.getLogical().getKeyRefsOnly()) {
                            if (refId2.equals(kr2.refPathId())) {
                                if (Tools.isComplete(kr2.getComplete())) {
                                    // do nothing
                                } else {
                                    if (Tools.listsMatchWithOrder(kr1.getColumns(), kr2.getColumns())) {
                                        dsAndCols.value = ds.getName() + "." +
                                                (kr1.getColumns().size() > 1 ?
                                                        "(" + Tools.printList(kr1.getColumns(), "") + ")"
                                                        : (String) kr1.getColumns().get(0));
                                        retVal = true;
                                        break DIDONE;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return retVal;
    }

    // Reorders the properties in place following the order of the given property type names
    public static void orderProperties(List<JAXBElement<?>> origProperties, List<String> listOfPropertyTypes) {
        List<JAXBElement<?>> newProps = new ArrayList<>();
        // Slots are pre-filled with nulls so set(position) can place a property anywhere. Set on
        // an empty list would throw. For types [a,b,c] and properties [c,x,a] the result is
        // [a,c,x].
        for (int i=0;i<listOfPropertyTypes.size();i++) {
            newProps.add(null);
        }
        List<JAXBElement<?>> unknownProps = new ArrayList<>();

        // Copy over the properties into their desired position
        for (JAXBElement elt: origProperties) {
            // indexOf gives the first occurrence, so a type name listed twice only ever fills its
            // first slot.
            Integer position = listOfPropertyTypes.indexOf(elt.getName().getLocalPart());
            // If no positions found attach the property at the end
            if (position == -1) {
                unknownProps.add(elt);
            } else {
                // If two properties share a name, the later one overwrites the earlier in this
                // slot, so only the last survives.
                newProps.set(position, elt);
            }
        }
        // Shorten the array
        List<JAXBElement<?>> newNewProps = new ArrayList<>();
        // Drops the slots for types that had no property.
        for (JAXBElement elt: newProps) {
            if (elt != null) {
                newNewProps.add(elt);
            }
        }
        // Add any unknowns to the end
        if (unknownProps.size() > 0) {
            newNewProps.addAll(unknownProps);
        }
        // Clearing and refilling keeps the caller's list object, so anything holding it sees the
        // new order.
        origProperties.clear();
        origProperties.addAll(newNewProps);
    }

    /**
     * For every keyed attribute ref in a level of a cube's degenerate dimension, this moves the
     * referenced cube keyed attribute to project scope. It also moves its attribute key, its
     * dataset key and attribute refs, and its sort key ref and sort attribute key. Cubes without
     * dimensions are skipped.
     */
    private void moveCubeScopedToProject(){
        for (Cubes.Cube cube : asProject.getCubes().getCube()) {
            if (cube.getDimensions() != null) {
                for (Dimension degenDim : cube.getDimensions().getDegenerateDimensionsOnly()) {
                    List<String> warnObjects = new ArrayList<>();
                    for (Hierarchy degenHier : degenDim.getHierarchy()) {
                        for (Level degenLevel : degenHier.getLevel()) {
                            if (Tools.hasListValueAny(degenLevel.getKeyedAttributeRefsOnly())) {
                                for (KeyedAttributeRef degenKAR :degenLevel.getKeyedAttributeRefsOnly()) {
                                    String secondaryAttrId = degenKAR.getAttributeId();
                                    // Refs without properties are left without a multiplicity.
                                    if ( (degenKAR.getProperties() != null) && (degenKAR.getProperties().getMultiplicity() == null) ) {
                                        degenKAR.getProperties().setMultiplicity(new Multiplicity());
                                    }
                                    // When the id is not a cube keyed attribute, nothing is moved
                                    // for this ref.
                                    KeyedAttribute secondaryKA = asProject.getCubeKeyedAttributeFromUUID(secondaryAttrId);
                                    if (secondaryKA != null) {
                                        // Defaults are applied before the attribute leaves the
                                        // cube.
                                        secondaryKA.applyDefaults(asProject);
                                        String keyRefId = secondaryKA.getKeyRef();
                                        // Remove the secondary attribute from the cube
                                        cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().remove(secondaryKA);
                                        // Move to the project
                                        if (asProject.getAttributes() == null) {
                                            asProject.setAttributes(new Attributes());
                                        }
                                        // move now
                                        asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(secondaryKA);
                                        // Warn object moves
                                        warnObjects.add(secondaryKA.getName());

                                        // The key, dataset ref and sort key moves run only when
                                        // the keyed attribute has a key ref.
                                        if (Tools.hasStringValue(keyRefId)) {
                                            // Move the referenced key to the project
                                            AttributeKey attrKey = null;
                                            if (null != cube.getAttributes()) {
                                                for (AttributeKey ak : cube.getAttributes().getAttributeKeysOnly()) {
                                                    if (ak.getId().equals(keyRefId)) {
                                                        attrKey = ak;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (attrKey != null) {
                                                attrKey.applyDefaults();
                                                // Move to the project
                                                cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().remove(attrKey);
                                                // move now
                                                asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(attrKey);
                                            }
                                            if (cube.getDataSets() != null) {
                                                // Move any ds keyrefs and/or attr refs through all the datasets
                                                for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
                                                    if (dsr.getLogical() != null) {
                                                        // Moved refs go to the project dataset with the same
                                                        // id as the cube dataset ref.
                                                        DataSet projectDS = asProject.getDatasetFromUUID(dsr.getId());
                                                        DataSetKeyRef keyRefToMove = dsr.getKeyRef(keyRefId);
                                                        if (keyRefToMove != null) {
                                                            // Remove from the cube logical
                                                            dsr.getLogical().getKeyRefOrAttributeRef().remove(keyRefToMove);
                                                            // move to the project logical
                                                            projectDS.getLogical().getKeyRefOrAttributeRef().add(keyRefToMove);
                                                        }
                                                        DataSetAttributeRef attrRefToMove = dsr.getAttrRef(secondaryAttrId);
                                                        if (attrRefToMove != null) {
                                                            // Remove from the cube ds
                                                            dsr.getLogical().getKeyRefOrAttributeRef().remove(attrRefToMove);
                                                            // move to the project ds
                                                            projectDS.getLogical().getKeyRefOrAttributeRef().add(attrRefToMove);
                                                        }
                                                        // What if this secondary attribute has a sort key?
                                                        // First move the sort keyRef
                                                        String sortKeyID = secondaryKA.getSortKeyID();
                                                        // The sort key moves with the attribute so both end
                                                        // up at project scope.
                                                        if (sortKeyID != null) {
                                                            DataSetKeyRef sortKeyRefToMove = dsr.getKeyRef(sortKeyID);
                                                            if (sortKeyRefToMove != null) {
                                                                // Remove from the cube logical
                                                                dsr.getLogical().getKeyRefOrAttributeRef().remove(sortKeyRefToMove);
                                                                // move to the project logical
                                                                projectDS.getLogical().getKeyRefOrAttributeRef().add(sortKeyRefToMove);
                                                            }
                                                            // Now move any attrKeys as well
                                                            AttributeKey sortAttrKey = dsr.getAttrKey(cube, sortKeyID);
                                                            if (sortAttrKey != null) {
                                                                sortAttrKey.applyDefaults();
                                                                cube.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().remove(sortAttrKey);
                                                                // move now
                                                                asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(sortAttrKey);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // One warning per degenerate dimension, listing the moved attribute names in
                    // sorted order.
                    if (warnObjects.size() > 0){
                        logger.warn("[533] The following secondary attributes in degenerate dimension '"
                                + degenDim.getName()
                                + "' were incorrectly defined in the cube. Moving their objects to project scope: "
                                + Tools.printListSorted(warnObjects, ""));
                    }
                }
            }
        }
    }
}
