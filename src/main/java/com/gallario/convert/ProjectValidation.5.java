package com.gallario.convert;
import com.gallario.project_2_0.Attribute;
import com.gallario.project_2_0.CalculatedMember;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.ExistingRefPath;
import com.gallario.project_2_0.FlatProtoAttributeRef;
import com.gallario.project_2_0.KeyedAttribute;
import com.gallario.project_2_0.ObjectFactory;
import com.gallario.project_2_0.PerspectiveCalculatedMemberRef;
import com.gallario.project_2_0.PerspectiveFlatAttributeRef;
import com.gallario.project_2_0.PerspectiveFlatDimensionRef;
import com.gallario.project_2_0.PerspectiveFlatHierarchyRef;
import com.gallario.project_2_0.PerspectiveFlatLevelRef;
import com.gallario.project_2_0.PerspectiveProperties;
import com.gallario.project_2_0.Perspectives;
import com.gallario.project_2_0.Schema;
import com.gallario.utils.ASValidationException;
import com.gallario.utils.Constants;
import com.gallario.utils.Tools;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProjectValidation {

	private static final Logger logger = LogManager.getLogger(ProjectValidation.class);
	private Schema asProject;

	/**
	 * Checks if an element used in an aggregate is used in a dimension,
	 * hierarchy, level, or secondary attribute. ALSO checks the path to the
	 * referenced dimension is also valid.
	 * 
	 * @param elt
	 *            is the aggregate reference
	 * @param cube
	 *            is the cube whose measures are checked
	 * @param attrName
	 *            receives the name or id of an invalid reference
	 * @param attrType
	 *            receives the kind of an invalid reference ("path" or "id")
	 * @param idsToRemove
	 *            receives the ref paths found to be invalid
	 * @param idsToRemoveForAgg
	 *            contains the keyed refs and measure names to remove from the
	 *            aggregate
	 * @return true if used properly
	 */
	private boolean elementIsUsed(JAXBElement elt, Cubes.Cube cube, StringBuilder attrName, StringBuilder attrType,
			Map<String, String> idsToRemove, Set<String> idsToRemoveForAgg) {
		// The cast assumes every aggregate element carries a FlatProtoAttributeRef, whichever of
		// the two element names it has.
		FlatProtoAttributeRef eltValue = (FlatProtoAttributeRef) elt.getValue();
		if (elt.getName().getLocalPart().equals("attribute-ref")) {
			// This should be a dimension, secondary, level, or a measure
			KeyedAttribute ka = this.asProject.getAnyKeyedAttributeFromUUID(eltValue.getId());
			// A keyed attribute with an alternate ref path is valid only if the path's first ref
			// exists and is not already marked for removal. Without a ref path, finding the
			// attribute is enough.
			if (ka != null) { // we found a DC attr
				// see if the first ref in the passed-in ref path matches
				// labeled attr
				if (eltValue.getRefPath() != null && eltValue.getRefPath().getRef().size() > 0) {
					// There is an alternate refpath. Make sure it is valid
					if (idsToRemove.containsKey(eltValue.getRefPath().getRef().get(0).getId())
							|| !this.asProject.refPathExists(eltValue.getRefPath().getRef().get(0).getId(), null)) {
						attrName.append(ka.getName());
						attrType.append("path");
						// The removal map is keyed by the ref path's first id, not the attribute
						// id, so everything that goes through that path is dropped. The value is
						// the reason text shown in later log lines.
						idsToRemove.put(eltValue.getRefPath().getRef().get(0).getId(),
								ka.getName() + " (path not found)");
						// The attribute's key ref is recorded too, so a key-ref element for the
						// same key is rejected by the check in the key-ref branch without another
						// lookup.
						idsToRemoveForAgg.add(ka.getKeyRef());
						return false;
					}
					return true;
				}
				return true;
			}
			// see if the attribute name is a measure in the agg
			Attribute measure = this.asProject.getMeasureFromUUID(eltValue.getId(), cube.getName());
			if (measure != null)
				return true;
			CalculatedMember calc = this.asProject.getCalculatedMemberFromUUID(eltValue.getId());
			if (calc != null)
				return true;
			// check for atScale Metrical or security attribute
			Attribute metricalOrSecurity = this.asProject.getProjectAttributeFromUUID(eltValue.getId());
			if (metricalOrSecurity != null) {
				return true;
			}
			// The above have been checked, not valid reference
			attrName.append(eltValue.getId());
			attrType.append("id");
		} else if (elt.getName().getLocalPart().equals("key-ref")) {
			// This should be a fact key in a stored aggregate, listed as facts
			// key-ref
			// Make sure we haven't already dropped this key due to an invalid
			// path
			if (!idsToRemoveForAgg.contains(eltValue.getId())) {
				KeyedAttribute ka = this.asProject.getKeyedAttributeFromAnyKeyRef(eltValue.getId());
				if (ka != null) { // check for key
					return true;
				}
			}
			// not found
			idsToRemoveForAgg.add(eltValue.getId());
			return false;
		} else {
			// An unrecognised element name is printed and rejected, but nothing is recorded for
			// removal.
			System.out.println(" XXX Don't recognize aggregate element type of: " + elt.getName().getLocalPart());
		}
		return false;
	}

	/**
	 * Rebuilds the perspectives without the objects that have been removed
	 * from the project, and drops perspectives that are left empty
	 */
	private void removeFromPerspectives(Map<String, String> idsToRemove) {
		// The caller's idsToRemove map is also written to. Dangling attribute refs are added to it
		// and stay there after this method returns.
		Tools.printHeader("Removes elements from perspectives that have been removed from project");
		// With nothing to remove, perspectives are left as they are, and the dangling-ref check
		// below does not run either.
		if (this.asProject.getPerspectives() == null || idsToRemove.size() <= 0) {
			return;
		}
		Set<String> perspectivesToRemove = new HashSet<String>();
		Set<String> namesToRemove = new HashSet<String>();
		Set<String> missingRefPaths = new HashSet<>();
		List<Perspectives.Perspective> newPerspectives = new ArrayList<>();
		// We're removing all attributes and dimensions from persps in DC that
		// are removed from project
		for (Perspectives.Perspective perspective : this.asProject.getPerspectives().getPerspective()) {
			// A fresh perspective is built and filled only with refs that survive. Whatever is not
			// copied is dropped when the list is replaced at the end.
			Perspectives.Perspective newPerspective = new Perspectives.Perspective(perspective.getName(),
					perspective.getId(), perspective.getCubeRef());
			newPerspective.setProperties(new Perspectives.Perspective.Properties());
			if (perspective.getProperties() != null) {
				// Carry over the visible property
				newPerspective.getProperties().getNameOrDescriptionOrNotes().add(ObjectFactory.createPerspectivesPerspectivePropertiesVisible(perspective.getProperties().getBooleanProperty("visible")));
			}
			// Remove flat-attrs
			if (perspective.getFlatAttributes() != null) {
				for (PerspectiveFlatAttributeRef flatAttrRef : perspective.getFlatAttributes().getFlatAttributeRef()) {
					// Gives every flat attribute a ref path object so that
					// copyRolePlayRefPathIfExists can be called on it below.
					if (flatAttrRef.getRefPath() == null) {
						flatAttrRef.setRefPath(new ExistingRefPath());
					}
					// check if this attribute is a dangling ref that needs to
					// be removed
					if (!this.asProject.attrRefUsed(flatAttrRef.getId())) {
						// Ref path not used anywhere else in the project so we
						// need to remove the attr ref dependency also
						idsToRemove.put(flatAttrRef.getId(), flatAttrRef.getId() + " (dangling attribute ref)");
					}
					// Includes an id just added as dangling above, so such a ref is logged and
					// dropped in the same iteration.
					if (idsToRemove.containsKey(flatAttrRef.getId())) {
						if (Tools.hasStringValue(this.asProject.measureNameFromUUIDAny(flatAttrRef.getId()))) {
							namesToRemove.add("Meas: "
									+ this.asProject.getAttributeNameFromUUID(flatAttrRef.getId()));
						} else {
							namesToRemove.add(labelToUse(flatAttrRef.getId(),
									this.asProject.getAttributeNameFromUUID(flatAttrRef.getId()), "Attr", idsToRemove));
						}
					} else {
						// If this is a security object, remove
						String securityRemoval = securityEltRemoval(asProject, flatAttrRef.getId());
						if (securityRemoval != null) {
							logger.warn("[527] Removing " + securityRemoval + " from perspective '"
									+ perspective.getName() + "' because security elements are invalid in perspectives");
								// Security elements are skipped and never copied into the new
								// perspective.
								continue;
						}
						String rolePlayRefID = flatAttrRef.getRolePlayRefID();
						if (this.asProject.refPathExists(rolePlayRefID,
								this.asProject.cubeNameFromId(perspective.getCubeRef()))) {
							PerspectiveFlatAttributeRef newFlatAttrRef =
									new PerspectiveFlatAttributeRef(flatAttrRef.getId());
							newFlatAttrRef.setRefPath(flatAttrRef.getRefPath().copyRolePlayRefPathIfExists(asProject));
							newFlatAttrRef.setProperties(new PerspectiveProperties());
							// Every copied attribute ref is marked hidden, whatever its original
							// visibility.
							newFlatAttrRef.getProperties().setVisible(false);
							if (newPerspective.getFlatAttributes() == null) {
								newPerspective.setFlatAttributes(new Perspectives.Perspective.FlatAttributes());
							}
							newPerspective.getFlatAttributes().getFlatAttributeRef().add(newFlatAttrRef);
						} else {
							missingRefPaths.add(this.asProject.getAttributeNameFromUUID(flatAttrRef.getId()));

						}
					}
				}
				if (missingRefPaths.size() > 0) {
					logger.warn("[509] Removing " + missingRefPaths.size() + " attributes from perspective '" +
							perspective.getName() + "' because their role-play path definitions are missing: " +
							Tools.printSetSorted(missingRefPaths));
					// Cleared after each perspective so that each log line names only that
					// perspective's attributes.
					missingRefPaths.clear();
				}
			} // endif flat attributes in persp
			// Remove flat-dimensions
			if (perspective.getFlatDimensions() != null) {
				for (PerspectiveFlatDimensionRef dimRef : perspective.getFlatDimensions().getFlatDimensionRef()) {
					// Make sure RP is good
					Boolean createDim = true;
					if (dimRef.getRefPath() != null) {
						// An empty ref path is set to null so the ref-path check further down
						// treats it as having no path.
						if (!Tools.hasListValueAny(dimRef.getRefPath().getRef())) {
							dimRef.setRefPath(null);
						}
					}
                    //Don't re-use the existing object
                    PerspectiveFlatDimensionRef newDimRef = new PerspectiveFlatDimensionRef();
                    newDimRef.setId(dimRef.getId());
                    if (dimRef.getProperties() != null) {
                        if (newDimRef.getProperties() == null) {
                            newDimRef.setProperties(new PerspectiveProperties());
                        }
                        newDimRef.getProperties().setVisible(dimRef.getProperties().isVisible());
                    }
                    //Verify the perspective dimension is cool
					if (!idsToRemove.containsKey(dimRef.getId())) {
						if (!Tools.hasStringValue(this.asProject.dimNameFromId(dimRef.getId()))) {
							namesToRemove.add("Dim: " + dimRef.getId() + " (dim not found)");
							createDim = false;
						}
						// A visible dimension with no hierarchy refs hides nothing, so it is not
						// kept.
						if (dimRef.isVisible() && !Tools.hasListValueAny(dimRef.getFlatHierarchyRef())) {
							namesToRemove.add(
									"Dim: " + this.asProject.dimNameFromId(dimRef.getId()) + " (nothing hidden in dim)");
							createDim = false;
						}
						if (dimRef.getRefPath() != null) {
							newDimRef.setRefPath(dimRef.getRefPath().copyRolePlayRefPathIfExists(asProject));
							// A null copy means the role-play path no longer exists, and the
							// dimension ref is dropped.
							if (newDimRef.getRefPath() == null) {
								namesToRemove.add("Dim: " + this.asProject.dimNameFromId(
										dimRef.getId()) + " (ref-path '" +
										dimRef.getRefPath().getFirstId() + "' not found)");
								createDim = false;
							}
						}
						// Hierarchies are copied only for dimensions that are still kept.
						if (createDim && dimRef.getFlatHierarchyRef() != null && dimRef.getFlatHierarchyRef().size() > 0) {
							for (PerspectiveFlatHierarchyRef hierRef : dimRef.getFlatHierarchyRef()) {
								Boolean createHier = true;
								PerspectiveFlatHierarchyRef newHierRef = new PerspectiveFlatHierarchyRef();

								if (!idsToRemove.containsKey(hierRef.getId())) {
									newHierRef.setId(hierRef.getId());
                                    if (hierRef.getProperties() != null) {
                                        if (newHierRef.getProperties() == null) {
                                            newHierRef.setProperties(new PerspectiveProperties());
                                        }
                                        newHierRef.getProperties().setVisible(hierRef.getProperties().isVisible());
                                    }
                                    if (hierRef.getFlatLevelRef() != null && hierRef.getFlatLevelRef().size() > 0) {
										for (PerspectiveFlatLevelRef levelRef : hierRef.getFlatLevelRef()) {
											// Level removal is keyed by the primary attribute,
											// while the security check uses the level ref's own
											// id.
											if (!idsToRemove.containsKey(levelRef.getPrimaryAttribute())) {
												// If this is a security object, remove
												String securityRemoval = securityEltRemoval(asProject, levelRef.getId());
												if (securityRemoval != null) {
													logger.warn("[527] Removing " + securityRemoval + " from perspective '"
															+ perspective.getName() + "' because security elements are invalid in perspectives");
														continue;
												}

												PerspectiveFlatLevelRef newLevelRef =
														new PerspectiveFlatLevelRef(levelRef.getPrimaryAttribute());
                                                if (levelRef.getProperties() != null) {
                                                    if (newLevelRef.getProperties() == null) {
                                                        newLevelRef.setProperties(new PerspectiveProperties());
                                                        }
                                                    newLevelRef.getProperties().setVisible(levelRef.getProperties().isVisible());
                                                }
												newLevelRef.setPrimaryAttribute(levelRef.getPrimaryAttribute());
												newHierRef.getFlatLevelRef().add(newLevelRef);
											} else {
												namesToRemove.add(labelToUse(levelRef.getPrimaryAttribute(), this.asProject
														.getAttributeNameFromUUID(levelRef.getPrimaryAttribute()), "Level", idsToRemove));
												// One removed level drops the whole hierarchy ref,
												// including any levels already copied into it.
												createHier = false;
											}
										}
									}
								} else {
									namesToRemove.add(labelToUse(hierRef.getId(), this.asProject.hierNameFromId(hierRef.getId()),
											"Hier", idsToRemove));
									createHier = false;
								}
								if (createHier) {
									newDimRef.getFlatHierarchyRef().add(newHierRef);
								}
							}
						}
					}
					else // Dimension removed from project
					{
						namesToRemove.add(labelToUse(dimRef.getId(), this.asProject.dimNameFromId(dimRef.getId()), "Dim",
								idsToRemove));
						createDim = false;
					}

					if (createDim) {
						if (newPerspective.getFlatDimensions() == null) {
							newPerspective.setFlatDimensions(new Perspectives.Perspective.FlatDimensions());
						}
						newPerspective.getFlatDimensions().getFlatDimensionRef().add(newDimRef);
					}
				}
			}
			// Remove calcs referenced from Perspectives
			if (perspective.getCalculatedMembers() != null) {
				for (PerspectiveCalculatedMemberRef calcRef : perspective.getCalculatedMembers().getCalculatedMemberRef()) {
					if (!idsToRemove.containsKey(calcRef.getId())) {
						if (newPerspective.getCalculatedMembers() == null) {
							newPerspective.setCalculatedMembers
									(new Perspectives.Perspective.CalculatedMembers());
						}
						// Calculated member refs that are kept are reused as the same objects, not
						// copied.
						newPerspective.getCalculatedMembers().getCalculatedMemberRef().add(calcRef);
					} else {
						namesToRemove.add("Calc: "
								+ this.asProject.measureNameFromUUIDAny(calcRef.getId()) + " (referenced calc removed)");
					}
				}
			}
			// A perspective left with no dimensions, attributes or calculated members is dropped.
			// The visible property alone does not keep it.
			if (newPerspective.getFlatDimensions() == null && newPerspective.getFlatAttributes() == null
					&& newPerspective.getCalculatedMembers() == null) {
				perspectivesToRemove.add(perspective.getName());
			} else {
				newPerspectives.add(newPerspective);
			}
			if (namesToRemove.size() > 0) {
				logger.warn("[509] Removing " + namesToRemove.size() + " object(s) from perspective '"
						+ perspective.getName() + "': " + Tools.printSubsetSorted(namesToRemove, Constants.numElements));
				// Cleared after each perspective so that each log line covers only that
				// perspective.
				namesToRemove.clear();
			}
		}
		//Remove all perspectives and add back the ones to keep
		this.asProject.getPerspectives().getPerspective().clear();
		if (newPerspectives.size() > 0) {
			this.asProject.getPerspectives().getPerspective().addAll(newPerspectives);
		}
		if (perspectivesToRemove.size() > 0) {
			logger.warn("[509] Removing " + perspectivesToRemove.size()
					+ " perspective(s) because they no longer contain objects: "
					+ Tools.printSetSorted(perspectivesToRemove, ""));
		}
	}

	/**
	 * Returns the removal reason instead of a typed label when the name lookup gave back the id
	 * itself or gave no name. With name "Region" and type "Level" the label is "Level (Region)".
	 */
	private String labelToUse(String id, String name, String type, Map<String, String> idsToRemove) {
		if (id.equals(name))
		{
			return idsToRemove.get(id);
		}
		// With a name, label it with its type; otherwise use the removal
		// reason
		return Tools.hasStringValue(name) ? type + " (" + name + ")" : idsToRemove.get(id);
	}

	/**
	 * Removes hidden objects from perspectives that are already hidden by
	 * their dimension or hierarchy, and validates the remaining relationship
	 * references
	 * 
	 * @throws ASValidationException
	 *             if a perspective object refers to an orphaned relationship
	 */
	private void cleanPerspectives() throws ASValidationException {
		// This pass edits the perspectives in place. removeFromPerspectives instead builds
		// replacements.
		Tools.printHeader(
				"Perspectives: When both dim and secondary attributes are hidden, remove the attribute references to match DC");
		if (this.asProject.getPerspectives() == null) {
			return;
		}

		Set<String> attrIDsToRemove = new HashSet<>();
		Set<String> attrNamesToRemove = new HashSet<>();
		// Entries are id-with-role-play keys, "dimId|suffix", so the same dimension under two
		// role-play paths counts as two entries.
		Set<String> dimsToRemove = new HashSet<>(); // When no hier or levels are visible
		for (Perspectives.Perspective perspective : this.asProject.getPerspectives().getPerspective()) {
			if (perspective.getFlatDimensions() != null) {
				Set<String> objectNamesToRemove = new HashSet<String>();
				for (PerspectiveFlatDimensionRef dimRef : perspective.getFlatDimensions().getFlatDimensionRef()) {
					Dimension dimension = this.asProject.dimensionFromUUID(dimRef.getId());
					if (dimRef.isVisible()) {
						// Check if this *visible* dimension should not be
						// removed
						if (Tools.hasListValueAny(dimRef.getFlatHierarchyRef())) {
							// There are hierarchies in this dimension.
							for (PerspectiveFlatHierarchyRef hierRef : dimRef.getFlatHierarchyRef()) {
								if (hierRef.isVisible()) {
									// Hierarchy visible.
									// Are there levels visible?
									if (!Tools.hasListValueAny(hierRef.getFlatLevelRef())) {
										// A visible hierarchy with no level refs hides nothing, so
										// the whole dimension ref is queued for removal.
										dimsToRemove.add(dimRef.idWithRP(asProject));
									}
									else if (hierRef.getFlatLevelRef().size() > 1) {
										// Keep only the highest hidden level, which hides its descendants
										String levelID = "";
										// 1000 is a starting value larger than any expected level
										// index. Among hidden levels the smallest index wins:
										// hidden levels at indexes 2 and 4 leave only the level at
										// 2. If no level is hidden, levelID stays "" and the list
										// is untouched.
										Integer levelIndex = 1000;
										for (PerspectiveFlatLevelRef level : hierRef.getFlatLevelRef()) {
											if (!level.isVisible()) {
												Integer currentIdx = dimension.levelInHier(hierRef.getId(), level.getPrimaryAttribute());
												if (currentIdx < levelIndex) {
													levelID = level.getPrimaryAttribute();
													levelIndex = currentIdx;
												}
											}
										}
										if (levelID != "") {
											logger.warn("[509] Removing one or more level objects from perspective '" +
													perspective.getName() + "', dimension '" +
													dimension.getName() + "', hierarchy '" +
													dimension.hierNameFromUUID(hierRef.getId()) + "' because only 1 level should be hidden which hides its descendants");
											// The level list is rebuilt to hold only the chosen
											// hidden level.
											PerspectiveFlatLevelRef newLevel = null;
											for (PerspectiveFlatLevelRef level : hierRef.getFlatLevelRef()) {
												if (level.getPrimaryAttribute().equals(levelID)) {
													newLevel = level;
												}
											}
											hierRef.getFlatLevelRef().clear();
											hierRef.getFlatLevelRef().add(newLevel);
										}
									}
								} else {
									// Hierarchy is hidden. Remove child level
									// refs
									if (Tools.hasListValueAny(hierRef.getFlatLevelRef())) {
										// A hidden hierarchy already hides its levels, so its
										// level refs are dropped.
										objectNamesToRemove
												.add("Hierarchy: " + dimension.hierNameFromUUID(
														hierRef.getId()));
										hierRef.getFlatLevelRef().clear();
									}
								}
							}
						} else {
							dimsToRemove.add(dimRef.idWithRP(asProject));
						}
					} else { // child objects are hidden, no need to process
						// A hidden dimension already hides everything under it, so hierarchy refs
						// are dropped.
						if (Tools.hasListValueAny(dimRef.getFlatHierarchyRef())) {
							objectNamesToRemove.add("Hierarchies in dimension '" + dimension.getName() + "'");
							dimRef.getFlatHierarchyRef().clear();
						}
					}
				}
				if (objectNamesToRemove.size() > 0) {
					logger.warn("[509] Removing one or more objects from being hidden by perspective '"
							+ perspective.getName() + "' because dimensions are already hidden: "
							+ Tools.printSetSorted(objectNamesToRemove));
				}
				// If secondary, secure against perspective containing a dim that's hidden
				// Need to check if a hidden dim contains the secondary attr and remove
				// secondary from perspective
				// Keep this check after all the dim from persp removal
				if (perspective.getFlatAttributes() != null) {
					for (PerspectiveFlatAttributeRef secondary : perspective.getFlatAttributes().getFlatAttributeRef()) {
						// Other bizarre stuff to clean up.
						// If dim is hidden from a persp, so is any secondary
						// associated to that dim
						String dimUUID = this.asProject.dimUUIDFromAttrUUID(secondary.getId());
						// Attributes that do not resolve to a dimension are left in the
						// perspective.
						if (dimUUID == null) {
							continue;
						}
						for (PerspectiveFlatDimensionRef dimRef : perspective.getFlatDimensions().getFlatDimensionRef()) {
							if (dimUUID.equals(dimRef.getId())) {
								// The clears above have already run, so an empty hierarchy list
								// here means the dimension is hidden as a whole. Any secondary
								// attribute of that dimension is then redundant.
								if (!Tools.hasListValueAny(dimRef.getFlatHierarchyRef())) {
									// We have to remove this secondary attr
									attrIDsToRemove.add(secondary.getId());
									attrNamesToRemove
											.add(this.asProject.getAttributeNameFromUUID(secondary.getId()) + " (dim is hidden)");
								}
							}
						}
					}
					if (attrNamesToRemove.size() > 0) {
						logger.warn("[509] Removing " + attrNamesToRemove.size()
								+ " secondary attribute(s) from being hidden by perspective '" + perspective.getName()
								+ "' because their dimensions are already hidden: "
								+ Tools.printSet(attrNamesToRemove, ""));
						attrNamesToRemove.clear();
					}
					if (attrIDsToRemove.size() > 0) {
						perspective.getFlatAttributes().removeIDs(attrIDsToRemove);
					}
				}
			}
			if (dimsToRemove.size() > 0) {
				//Remove the dim from the perspective
				perspective.getFlatDimensions().removeIDs(this.asProject, dimsToRemove);
				List<String> dimNamesToRemove = new ArrayList<>();
				for (String dimID : dimsToRemove) {
					// The role-play suffix is stripped before the lookup. Ids whose dimension
					// cannot be found are still removed above but are left out of the log.
					Dimension dim = this.asProject.dimensionFromUUID(Tools.dimIdOnly(dimID));
					if (dim != null) {
						// The text after the first "|" is the role-play suffix. For "d1|Ship {0}"
						// on dimension "Date", rp is "Ship {0}" and the logged name is "Ship
						// Date". For "d1|Ship" it is "Date (Ship)". A trailing "|" or no "|" gives
						// "", and the plain dimension name is logged.
						String rp = dimID.contains("|") && dimID.length() > dimID.indexOf("|") + 1 ?
								dimID.substring(dimID.indexOf('|') + 1) : "";
						String qualifiedName = dim.getName();
						if (Tools.hasStringValue(rp)) {
							qualifiedName = rp.contains("{0}") ? rp.replace("{0}", dim.getName()) :
								dim.getName() + " (" + rp + ")";
						}
						dimNamesToRemove.add(qualifiedName);
					}
				}
				if (dimNamesToRemove.size() > 0) {
					logger.warn("[509] Perspective '" + perspective.getName() +
							"' has dimension(s) '" + Tools.printListSorted(dimNamesToRemove, "") +
							"' with no hierarchies or levels hidden so dimension(s) will be removed from perspective definition");
				}
				dimsToRemove.clear();
			}
		} // end for perspective
		// Loop through all perspective objects one final time to
		// ensure rel paths are still valid and remove any empty
		// perspectives
		this.asProject.getPerspectives().removeEmpty();
		// Checked again because removeEmpty runs between the two passes.
		if (this.asProject.getPerspectives() != null) {
			for (Perspectives.Perspective perspective : this.asProject.getPerspectives().getPerspective()) {
				if (perspective.getFlatAttributes() != null) {
					for (PerspectiveFlatAttributeRef attr : perspective.getFlatAttributes().getFlatAttributeRef()) {
						// Make sure all relationships are valid
						if (!this.asProject.refListIsValid(attr.findRefPathRefIds(asProject))) {
							// The first orphaned relationship stops validation with an exception.
							// Later perspectives are not checked.
							throw new ASValidationException("[831] Perspective attribute '" +
									Tools.coalesce(new String[] {asProject.getAttributeNameFromAnyKeyRef(attr.getId()), attr.getId()}) +
									"' contains a " +
									"relationship reference which appears to be orphaned. The attribute " +
									"should be dropped and recreated in perspective '" +
									perspective.getName() + "'");
						}
					}
					// Dimensions
					if (perspective.getFlatDimensions() != null) {
						for (PerspectiveFlatDimensionRef dim : perspective.getFlatDimensions().getFlatDimensionRef()) {
							// Make sure all relationships are valid
							if (!this.asProject.refListIsValid(dim.findRefPathRefIds(asProject))) {
								throw new ASValidationException("[831] Perspective dimension '" +
										this.asProject.dimNameFromId(dim.getId()) +
										"' contains a " +
										"relationship reference which appears to be orphaned. The dimension " +
										"should be dropped and recreated in perspective '" +
										perspective.getName() + "'");
							}
						}
					}
				}
			}
		}
	}

}
