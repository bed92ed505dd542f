package com.gallario.project_2_0;
import com.gallario.utils.ASValidationException;
import com.gallario.utils.Tools;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JAXB root "schema"; propOrder fixes the order of child elements on write.
 */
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
public class Schema extends Annotated{
	private static final Logger logger = LogManager.getLogger(Schema.class);
	
	@XmlAttribute(name = "name", required = true)
	protected String name;
	/*
	 * Replaces names that are too long for the 63 character limit
	 */
	public void checkUniqueNames() {
		Set<String> uniqueNames = new HashSet<>();
		Integer maxLen = 0;
		//make sure the catalog name fits within 63 characters
		
		final Integer catMaxLen = 63 - ".catalog".length();
		
		// The catalog name must leave room for the ".catalog" suffix: 63 - 8 = 55. A 60-character
		// name is cut to at most 55, so "name.catalog" stays within 63.
		if (this.getName().length() > catMaxLen) {
			String origName = this.getName();
			// uniqueNames is still empty here, so only the length limit applies to the catalog
			// name.
			this.setName(Tools.getShorterUniqueName(this.getName(), catMaxLen, uniqueNames));
			logger.warn("[531] Catalog name is being updated from '" + origName + "' -> '" + this.getName()
					+ "' because of a limitation in maximum string length for unique_names");
		}
		/*
		 * first lets check the unique cube names
		 */
		maxLen = 0;
		uniqueNames.clear();
		// All cube names are collected before any rename, so a shortened name cannot collide with
		// an existing one. Each new name is added right after it is made, so two long names
		// shortened in a row also stay distinct.
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			uniqueNames.add(cube.getName());
			maxLen = (cube.getName().length() > maxLen) ? cube.getName().length() : maxLen;
		}
		/*
		 * if length > 63, generate new names
		 */
		if (maxLen > 63) {
			for (Cubes.Cube cube : this.getCubes().getCube()) {
				if (cube.getName().length() > 63) {
					String origName = cube.getName();
					cube.setName(Tools.getShorterUniqueName(cube.getName(), 63, uniqueNames));
					uniqueNames.add(cube.getName());
					logger.warn("[531] Cube name is being updated from '" + origName + "' -> '" + cube.getName()
							+ "' because of a limitation in maximum string length for unique_names");
				}
			}
		}
		
		/*
		 * now check the measure names
		 */
		maxLen = 0;
		uniqueNames.clear();
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			if (cube.getAttributes() != null) {
				for (Attribute measure : cube.getAttributes().getAttributesOnly()) {
					uniqueNames.add(measure.getName());
					maxLen = (measure.getName().length() > maxLen) ? measure.getName().length() : maxLen;
				}
			}
		}
		// Calculation names share the measure set so a shortened measure name cannot clash with a
		// calculation. They do not count toward maxLen; long calculation names are handled in the
		// next pass.
		if (this.getCalculatedMembers() != null) {
			for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
				uniqueNames.add(calc.getName());
			}
		}
		/*
		 * if length > 63, generate new names
		 */
		if (maxLen > 63) {
			for (Cubes.Cube cube : this.getCubes().getCube()) {
				if (cube.getAttributes() == null) {
					continue;
				}
				for (Attribute measure : cube.getAttributes().getAttributesOnly()) {
					if (measure.getName().length() > 63) {
						String origName = measure.getName();
						measure.setName(Tools.getShorterUniqueName(measure.getName(), 63, uniqueNames));
						uniqueNames.add(measure.getName());
						logger.warn("[531] Measure name is being updated from '" + origName + "' -> '"
								+ measure.getName() + "' because of a limitation in maximum string length for unique_names");
						/*
						 * now find any cal members that might use measure, and change the name
						 */
						if (this.getCalculatedMembers() != null) {
							for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
								// Pattern.quote and Matcher.quoteReplacement make both names
								// literal, so brackets, dots or "$" in a name are not read as
								// regex syntax. Every "[origName]" is replaced, with or without a
								// leading dot.
								calc.setExpression(calc.getExpression().replaceAll(Pattern.quote("[" + origName + "]"),
										"[" + Matcher.quoteReplacement(measure.getName()) + "]"));
							}
						}
					}
				}
			}
		}
		/*
		 * now check the calc member names
		 */
		maxLen = 0;
		// uniqueNames is deliberately not cleared here, so it still holds every measure and
		// calculation name. Shortened calculation names therefore avoid both. Clearing it would
		// allow a new calculation name to clash with a measure.
		if (this.getCalculatedMembers() != null) {
			for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
				maxLen = (calc.getName().length() > maxLen) ? calc.getName().length() : maxLen;
			}
		}
		/*
		 * if length > 63, generate new names
		 */
		if (maxLen > 63) {
			// getCalculatedMembers() is non-null here, because maxLen can only exceed 63 inside
			// the non-null branch above.
			for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
				if (calc.getName().length() > 63) {
					String origName = calc.getName();
					calc.setName(Tools.getShorterUniqueName(calc.getName(), 63, uniqueNames));
					uniqueNames.add(calc.getName());
					logger.warn("[531] Calculation name is being updated from '" + origName + "' -> '" + calc.getName()
							+ "' because of a limitation in maximum string length for unique_names");
					/*
					 * now see if any other calculations use the original name, and if so, sub the new name
					 */
					if (this.getCalculatedMembers() != null) {
						for (CalculatedMember calc2 : this.getCalculatedMembers().getCalculatedMember()) {
							// origName is over 63 characters, so substring(0, 50) cannot throw.
							// The contains check is only a cheap filter before the regex runs. The
							// calculation being renamed is scanned too.
							if (calc2.getExpression().contains(origName.substring(0, 50))) {
								// The (?<!\.) lookbehind rewrites "[name]" only when no dot comes
								// before it, so a same-named member after a dot is left alone.
								calc2.setExpression(calc2.getExpression().replaceAll(
										"(?<!\\.)\\[" + Pattern.quote(origName) + "\\]",
										"[" + Matcher.quoteReplacement(calc.getName()) + "]"));
							}
						}
					}
				}
			}
		}
		/*
		 * now check the dataset names
		 */
		final Integer dsMaxLen = 63 - ".dataset".length();
		maxLen = 0;
		uniqueNames.clear();
		for (DataSet ds : this.getDataSets().getDataSet()) {
			/*
			 * Must remove leading and trailing spaces from dataset names
			 */
			if (ds.getName().length() > ds.getName().trim().length()) {
				logger.warn("Dataset name '" + ds.getName() + "' is being updated to '" + ds.getName().trim()
						+ "' to remove leading and trailing spaces");
				ds.setName(ds.getName().trim());
			}
			uniqueNames.add(ds.getName());
			maxLen = (ds.getName().length() > maxLen) ? ds.getName().length() : maxLen;
		}
		/*
		 * if length > dsMaxLen, generate new names
		 */
		if (maxLen > dsMaxLen) {
			for (DataSet ds : this.getDataSets().getDataSet()) {
				if (ds.getName().length() > dsMaxLen) {
					String origName = ds.getName();
					/*
					 * now we need to get a new unique name, but not more than dsMaxLen
					 */
					ds.setName(Tools.getShorterUniqueName(ds.getName(), dsMaxLen, uniqueNames));
					uniqueNames.add(ds.getName());
					logger.warn("[531] Dataset name is being updated from '" + origName + "' -> '" + ds.getName()
							+ "' because of a limitation in maximum string length for unique_names");
				}
			}
		}
		/*
		 * now check the dimension names including the degenerates
		 */
		maxLen = 0;
		uniqueNames.clear();
		if (this.getDimensions() != null) {
			for (Dimension dim : this.getDimensions().getDimensions()) {
				uniqueNames.add(dim.getName());
				maxLen = (dim.getName().length() > maxLen) ? dim.getName().length() : maxLen;
			}
		}
		// Degenerate dimensions from every cube share one name set with the project dimensions.
		// Both kinds are renamed against the same pool, project dimensions first.
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
				uniqueNames.add(dim.getName());
				maxLen = (dim.getName().length() > maxLen) ? dim.getName().length() : maxLen;
			}
		}
		/*
		 * if length > 63, generate new names
		 */
		if (maxLen > 63) {
			for (Dimension dim : this.getDimensions().getDimensions()) {
				if (dim.getName().length() > 63) {
					String origName = dim.getName();
					dim.setName(Tools.getShorterUniqueName(dim.getName(), 63, uniqueNames));
					uniqueNames.add(dim.getName());
					logger.warn("[531] Dimension name is being updated from '" + origName + "' -> '" + dim.getName()
							+ "' because of a limitation in maximum string length for unique_names");
					/*
					 * now see if any other cal members use the old name
					 */
					if (this.getCalculatedMembers() != null) {
						for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
							calc.setExpression(calc.getExpression().replaceAll(
									"(?<!\\.)\\[" + Pattern.quote(origName) + "\\]",
									"[" + Matcher.quoteReplacement(dim.getName()) + "]"));
						}
					}
				}
			}
			for (Cubes.Cube cube : this.getCubes().getCube()) {
				for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
					if (dim.getName().length() > 63) {
						String origName = dim.getName();
						dim.setName(Tools.getShorterUniqueName(dim.getName(), 63, uniqueNames));
						uniqueNames.add(dim.getName());
						logger.warn("[531] Degenerate dimension name is being updated from '" + origName + "' -> '"
								+ dim.getName() + "' because of a limitation in maximum string length for unique_names");
						/*
						 * now see if any other cal members use the old name
						 */
						if (this.getCalculatedMembers() != null) {
							for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
								calc.setExpression(calc.getExpression().replaceAll(
										"(?<!\\.)\\[" + Pattern.quote(origName) + "\\]",
										"[" + Matcher.quoteReplacement(dim.getName()) + "]"));
							}
						}
					}
				}
			}
		}
		/*
		 * now check the hierarchy names
		 */
		maxLen = 0;
		uniqueNames.clear();
		for (Dimension dim : this.getDimensions().getDimensions()) {
			for (Hierarchy hier : dim.getHierarchy()) {
				uniqueNames.add(hier.getName());
				maxLen = (hier.getName().length() > maxLen) ? hier.getName().length() : maxLen;
			}
		}
		/*
		 * if length > 63, generate new names
		 */
		if (maxLen > 63) {
			for (Dimension dim : this.getDimensions().getDimensions()) {
				for (Hierarchy hier : dim.getHierarchy()) {
					if (hier.getName().length() > 63) {
						String origName = hier.getName();
						hier.setName(Tools.getShorterUniqueName(hier.getName(), 63, uniqueNames));
						uniqueNames.add(hier.getName());
						logger.warn("[531] Hierarchy name is being updated from '" + origName + "' -> '"
								+ hier.getName() + "' because of a limitation in maximum string length for unique_names");
						if (this.getCalculatedMembers() != null) {
							for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
								// Hierarchy references use (?<=\.), the opposite of the dimension
								// passes: only "[name]" that follows a dot is rewritten.
								// "[Dim].[LongHier]" changes, but a top-level "[LongHier]" does
								// not.
								calc.setExpression(calc.getExpression().replaceAll(
										"(?<=\\.)\\[" + Pattern.quote(origName) + "\\]",
										"[" + Matcher.quoteReplacement(hier.getName()) + "]"));
							}
						}
					}
				}
			}
		}
		/*
		 * now the degenerates. Note i will reset the max name length for each degenerate dimension
		 */
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			// Hierarchy uniqueness is checked per degenerate dimension. The set and maxLen are
			// reset for each one, so the same hierarchy name may appear in different degenerate
			// dimensions.
			for (Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly()) {
				/*
				 * now check the hierarchy
				 */
				maxLen = 0;
				uniqueNames.clear();
				for (Hierarchy hier : dim.getHierarchy()) {
					uniqueNames.add(hier.getName());
					maxLen = (hier.getName().length() > maxLen) ? hier.getName().length() : maxLen;
				}
				/*
				 * if length > 63, generate new names
				 */
				if (maxLen > 63) {
					for (Hierarchy hier : dim.getHierarchy()) {
						if (hier.getName().length() > 63) {
							String origName = hier.getName();
							hier.setName(Tools.getShorterUniqueName(hier.getName(), 63, uniqueNames));
							uniqueNames.add(hier.getName());
							logger.warn("[531] Degenerate hierarchy name is being updated from '" + origName + "' -> '"
									+ hier.getName() + "' because of a limitation in maximum string length for unique_names");
							if (this.getCalculatedMembers() != null) {
								for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
									calc.setExpression(calc.getExpression().replaceAll(
											"(?<=\\.)\\[" + Pattern.quote(origName) + "\\]",
											"[" + Matcher.quoteReplacement(hier.getName()) + "]"));
								}
							}
						}
					}
				}
			}
		}
		/*
		 * now check the attribute names
		 */
		maxLen = 0;
		uniqueNames.clear();
		for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly()) {
			uniqueNames.add(ka.getName());
			maxLen = (ka.getName().length() > maxLen) ? ka.getName().length() : maxLen;
		}
		if (maxLen > 63) {
			for (KeyedAttribute ka : this.getAttributes().getKeyedAttributesOnly()) {
				if (ka.getName().length() > 63) {
					String origName = ka.getName();
					ka.setName(Tools.getShorterUniqueName(ka.getName(), 63, uniqueNames));
					uniqueNames.add(ka.getName());
					logger.warn("[531] Attribute name is being updated from '" + origName + "' -> '" + ka.getName()
							+ "' because of a limitation in maximum string length for unique_names");
					if (this.getCalculatedMembers() != null) {
						for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
							calc.setExpression(calc.getExpression().replaceAll(
								"(?<=\\.)\\[" + Pattern.quote(origName) + "\\]",
								"[" + Matcher.quoteReplacement(ka.getName()) + "]"));
						}
					}
				}
			}
		}
		/*
		 * check degenerates
		 */
		maxLen = 0;
		uniqueNames.clear();
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			for (KeyedAttribute ka : cube.getAttributes().getKeyedAttributesOnly()) {
				uniqueNames.add(ka.getName());
				maxLen = (ka.getName().length() > maxLen) ? ka.getName().length() : maxLen;
			}
		}
		if (maxLen > 63) {
			for (Cubes.Cube cube : this.getCubes().getCube()) {
				for (KeyedAttribute ka : cube.getAttributes().getKeyedAttributesOnly()) {
					if (ka.getName().length() > 63) {
						String origName = ka.getName();
						ka.setName(Tools.getShorterUniqueName(ka.getName(), 63, uniqueNames));
						uniqueNames.add(ka.getName());
						logger.warn("[531] Degenerate attribute name is being updated from '" + origName + "' -> '" + ka.getName()
								+ "' because of a limitation in maximum string length for unique_names");
						if (this.getCalculatedMembers() != null) {
							for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
								calc.setExpression(calc.getExpression().replaceAll(
									"(?<=\\.)\\[" + Pattern.quote(origName) + "\\]",
									"[" + Matcher.quoteReplacement(ka.getName()) + "]"));
							}
						}
					}
				}
			}
		}
		/*
		 * now check the perspective names
		 */
		maxLen = 0;
		uniqueNames.clear();
		if (this.getPerspectives()!=null) {
			for (Perspectives.Perspective perspective : this.getPerspectives().getPerspective()) {
				uniqueNames.add(perspective.getName());
				maxLen = (perspective.getName().length() > maxLen) ? perspective.getName().length() : maxLen;
			}
		}
		/*
		 * if length > 63, generate new names
		 */
		if (maxLen > 63) {
			for (Perspectives.Perspective perspective : this.getPerspectives().getPerspective()) {
				if (perspective.getName().length() > 63) {
					String origName = perspective.getName();
					perspective.setName(Tools.getShorterUniqueName(perspective.getName(), 63, uniqueNames));
					uniqueNames.add(perspective.getName());
					logger.warn("[531] Perspective name is being updated from '" + origName + "' -> '" + perspective.getName()
							+ "' because of a limitation in maximum string length for unique_names");
				}
			}
		}
		/*
		 * now the aggregates
		 */
		maxLen = 0;
		// Aggregate names are pooled across all cubes, so a shortened name avoids aggregates in
		// every cube, not only its own.
		uniqueNames.clear();
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			if (cube.getAggregates() != null) {
				for (CubeAggregate aggregate : cube.getAggregates().getAggregate()) {
					uniqueNames.add(aggregate.getName());
					maxLen = (aggregate.getName().length() > maxLen) ? aggregate.getName().length() : maxLen;
				}
			}
		}
		/*
		 * if length > 63, generate new names
		 */
		if (maxLen > 63) {
			for (Cubes.Cube cube : this.getCubes().getCube()) {
				if (cube.getAggregates() == null) {
					continue;
				}
				for (CubeAggregate aggregate : cube.getAggregates().getAggregate()) {
					if (aggregate.getName().length() > 63) {
						String origName = aggregate.getName();
						aggregate.setName(Tools.getShorterUniqueName(aggregate.getName(), 63, uniqueNames));
						uniqueNames.add(aggregate.getName());
						logger.warn("[531] Aggregate name is being updated from '" + origName + "' -> '" + aggregate.getName()
								+ "' in cube '" + cube.getName() + "' because of a limitation in maximum string length for unique_names");
					}
				}
			}
		}
	}

	/**
	 * Gets the value column for a Keyed Attribute Based on its uuid
	 * @param attrID
	 * @return the matching physical column, or null if none is found
	 */
	public DataSetPhysical.Column getKAValueColumn(String attrID) {
		for (DataSet ds : this.getDataSets().getDataSet()) {
			for (DataSetAttributeRef ar : ds.getLogical().getAttributeRefsOnly()) {
				// If an attribute ref matches but no physical column has its name, the search goes
				// on to later datasets rather than returning null.
				if (ar.getId().equals(attrID)) {
					for (DataSetPhysical.Column col : ds.getPhysical().getColumnsOnly()) {
						if (col.getName().equals(ar.getColumn())) {
							return col;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Obtains the physical column associated with a measure.
	 * 
	 * @param meas
	 * @return the matching physical column, or null if none is found
	 */
	public DataSetPhysical.Column getMeasureColumn(Attribute meas) {
		String id = meas.getId();
		String type = meas.getProperties().getAggregationTypeString();
		// Any aggregation type containing "count" looks up the measure's key ref id rather than
		// its own id.
		if (type.contains("count")) {
			id = meas.getKeyRef().getId();
		}
		// For quantile types the loop does not stop at the first match. The last cube that returns
		// a top percentile decides the id, and it overrides the count id if both substrings occur.
		if (type.contains("quantile")) {
			for (Cubes.Cube cube : this.getCubes().getCube()) {
				Attribute percentileMeas = cube.getAttributes().getTopPercentile(meas.getId());
				if (percentileMeas != null) {
					id = percentileMeas.getId();
				}
			}
		}
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
				// Within each cube dataset ref, attribute refs are searched before key refs. The
				// first column whose name matches wins.
				for (DataSetAttributeRef ar : dsr.getLogical().getAttributeRefsOnly()) {
					if (ar.getId().equals(id)) {
						for (DataSetPhysical.Column col : this.getDatasetFromUUID(dsr.getId()).getPhysical().getColumnsOnly()) {
							if (col.getName().equals(ar.getColumn())) {
								return col;
							}
						}
					}
				}
				//a measure may reference a key instead of an attributeRef within a dataset, so look here too
				for (DataSetKeyRef kr : dsr.getLogical().getKeyRefsOnly()) {
					if (kr.getId().equals(id)) {
						for (DataSetPhysical.Column col : this.getDatasetFromUUID(dsr.getId()).getPhysical().getColumnsOnly()) {
							//assuming we'll only ever have one column per keyRef
							if (col.getName().equals(kr.getColumns().get(0))) {
								return col;
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/*
	 * Make sure we don't have any duplicate mapping column entries. SML doesn't support it
	 */
	public void checkDuplicateMapColumns() throws ASValidationException {
		for(DataSet ds: this.getDataSets().getDataSet()) {
				// The list is reset for each dataset. The same column name under map columns of
				// different datasets is allowed; within one dataset it is rejected even across
				// different map columns.
				ArrayList<String> mapColumns = new ArrayList<>();
				for(DataSetPhysical.MapColumn mapCol:ds.getPhysical().getMapColumnsOnly()) {
					for(DataSetPhysical.MapColumn.Columns.Column col:mapCol.getColumns().getColumn()) {
						// The first duplicate found throws at once, so only one duplicate is
						// reported per call.
						if(mapColumns.contains(col.getName())) {
							throw new ASValidationException("Dataset '"+ds.getName()+"' contains multiple map column instances with the "
									+ "same name '"+col.getName()+"' which is not supported in SML. Remove or rename duplicates");
						} else {
							mapColumns.add(col.getName());
						}
					}
				}	
		}
		
	}

	/**
	 * Retrieves the first key ref whose ref path starts with the refId specified.
	 * 
	 * @param refId
	 * @return the matching key ref, or null if none is found
	 */
	public DataSetKeyRef getKeyRefFromRefId(String refId) {
		for (DataSet ds : this.getDataSets().getDataSet()) {
			for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
				// Key refs with no ref path, or an empty one, are skipped. Only the first Ref in
				// the path is compared, and it must equal refId exactly.
				if (kr.getRefPath() != null) {
					if(Tools.hasListValueAny(kr.getRefPath().getRef())) {
						if (((RefPath.Ref) kr.getRefPath().getRef().get(0)).getId().equals(refId)) {
							return kr;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Retrieves the first key ref in any dataset with the id specified.
	 * This is intended to get a key ref reference when a key ref can not be linked to an id via refpath.
	 * 
	 * @param keyRefId
	 * @return the matching key ref, or null if none is found
	 */
	public DataSetKeyRef getKeyRefFromId(String keyRefId) {
		for (DataSet ds : this.getDataSets().getDataSet()) {
			for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
				if (kr.getId().equals(keyRefId)) {
					return kr;
				}
			}			
		}
		return null;
	}
	
	/**
	 * Retrieves the first key ref with the id specified, searching first the datasets with the dsUUID
	 * specified and then the cube dataset refs with that dsUUID.
	 * 
	 * This is intended to get a key ref reference when a key ref can not be linked to an id via refpath.
	 * 
	 * @param keyRefId
	 * @param dsUUID
	 * @return the matching key ref, or null if none is found
	 */
	public DataSetKeyRef getAnyKeyRefInDsFromId(String keyRefId, String dsUUID) {
		// Project datasets are searched before cube dataset refs, so a key ref in a project
		// dataset wins over one in a cube with the same dsUUID.
		for (DataSet ds : this.getDataSets().getDataSet()) {
			if(ds.getId().equals(dsUUID)) {
				for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
					if (kr.getId().equals(keyRefId)) {
						return kr;
					}
				}
			}
		}		
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			for (DataSetRef dsr : cube.getDataSets().getCubeDataSet()) {
				if(dsr.getId().equals(dsUUID)) {
					
					for (DataSetKeyRef kr : dsr.getLogical().getKeyRefsOnly()) {
						if (kr.getId().equals(keyRefId)) {
							return kr;
						}
					}
				}
			}
		}		
		return null;
	}
	
	
	/**
	 * Takes a list of column names and returns the datatype of each matching column in the dataset.
	 * 
	 * @param asProject
	 * @param dsName
	 * @param colList
	 * @return the datatypes of the matching columns
	 */
	public ArrayList<String> dataTypesFromColumnNames(Schema asProject, String dsName, List<String> colList) {
		ArrayList<String> dataTypes = new ArrayList<>();
		// The dataset is looked up in asProject, not in this schema.
		DataSet dataset = asProject.datasetFromName(dsName);
		// Results follow the order of colList. A name with no matching column adds nothing, so the
		// list can be shorter than colList. Duplicate column names add one entry per match.
		for (String colName : colList) {				
			for (DataSetPhysical.Column col : dataset.getPhysical().getColumnsOnly()) {
				if (col.getName().equals(colName)) {
					dataTypes.add(col.getDataType());
				}
			}
		}
		return dataTypes;
	}
	
	/**
	 * Takes a keyed attribute and returns a list of the datatypes for each column its key refs reference.
	 * @param asProject
	 * @param ka
	 * @return the datatypes of the key ref columns
	 */
	public ArrayList<String> dataTypesFromKA(Schema asProject, KeyedAttribute ka) {
		ArrayList<String> dataTypes = new ArrayList<>();
		for (String dsName : ka.getAllDatasetNames(asProject)) {
			DataSet ds = asProject.datasetFromName(dsName);
			for (DataSetKeyRef kr : ds.getLogical().getKeyRefsOnly()) {
				// Returns at the first dataset holding the matching key ref, with types in the key
				// ref's column order. If no dataset has it, the list is empty.
				if (kr.getId().equals(ka.getKeyRef())) {
					for (String col : kr.getColumns()) {
						dataTypes.add(ds.columnFromName(col).getDataType());
					}
					return dataTypes;
				}

			}
		}
		return dataTypes;
	}
	
	//search all project dim's with this attribute for a match. Names don't have to match, but id's have to be unique id
	public boolean metricalInProjectDims(Attribute metrical) {
		for (Dimension dim : this.getDimensions().getDimensions()) {
			for (Hierarchy hier : dim.getHierarchy()) {
				for (Level level : hier.getLevel() ) {
					if(Tools.hasListValueAny(level.getAttributeRefsOnly())) {
						for (AttributeRef ar : level.getAttributeRefsOnly()) {
							// Only ids are compared; the attribute name may differ from the ref.
							if (ar.getAttributeId().equals(metrical.getId())) return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	//search all cube degenerate dim's for a specific attribute id and remove the attributeRef object
	public Boolean removeCubeDimAttrRef(String id) {
		Boolean removed = false;
		// Every cube is processed even after a removal, so the ref is removed from all cubes'
		// degenerate dimensions. The result is true if any cube reported a removal.
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			if (removeAttrRefFromDims(cube.getDimensions().getDegenerateDimensionsOnly(), id)) {
				removed = true;
			}
		}
		return removed;
	}

}
