/*
 * Converts a parsed ML project into a project Schema. Datasets and their physical columns are
 * built first, then cubes with their dataset references, degenerate dimensions, time-series
 * calculations and measures. After that come shared calculated members, dimensions, parallel
 * periods, actions, join key references, aggregates, drill-throughs, perspectives, partitions and
 * semi-additive settings. Every step is a static method that mutates the one Schema and MLProject
 * passed down, and most steps find earlier results again by name or by ids built with Tools.hash
 * from names, so the call order in mlToProjectXML matters. The public helpers build single
 * datasets, columns, key references and drill references and can be called on their own.
 */
package com.gallario.convert;

import com.gallario.configuration.ConfigProperties;
import com.gallario.ml_model.MLAggregate;
import com.gallario.ml_model.MLAttrRef;
import com.gallario.ml_model.MLAttribute;
import com.gallario.ml_model.MLColumn;
import com.gallario.ml_model.MLConnection;
import com.gallario.ml_model.MLDataset;
import com.gallario.ml_model.MLDatasetProperties;
import com.gallario.ml_model.MLDialect;
import com.gallario.ml_model.MLDimension;
import com.gallario.ml_model.MLDrillThrough;
import com.gallario.ml_model.MLHierarchy;
import com.gallario.ml_model.MLLevel;
import com.gallario.ml_model.MLMetric;
import com.gallario.ml_model.MLModel;
import com.gallario.ml_model.MLParallelPeriod;
import com.gallario.ml_model.MLPartition;
import com.gallario.ml_model.MLPerspective;
import com.gallario.ml_model.MLProject;
import com.gallario.ml_model.MLRelationship;
import com.gallario.ml_model.MLSemiAdditive;
import com.gallario.project_2_0.Actions;
import com.gallario.project_2_0.Annotated;
import com.gallario.project_2_0.Attribute;
import com.gallario.project_2_0.AttributeProperties;
import com.gallario.project_2_0.AttributeType;
import com.gallario.project_2_0.Attributes;
import com.gallario.project_2_0.CalculatedMember;
import com.gallario.project_2_0.CalculatedMemberUsage;
import com.gallario.project_2_0.CalculatedMembers;
import com.gallario.project_2_0.Connection;
import com.gallario.project_2_0.CubeAggregate;
import com.gallario.project_2_0.CubeAggregateProperties;
import com.gallario.project_2_0.CubeProperties;
import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.DataSet;
import com.gallario.project_2_0.DataSetAttributeRef;
import com.gallario.project_2_0.DataSetKeyRef;
import com.gallario.project_2_0.DataSetLogical;
import com.gallario.project_2_0.DataSetPhysical;
import com.gallario.project_2_0.DataSetProperties;
import com.gallario.project_2_0.DataSetRef;
import com.gallario.project_2_0.DataSetRefProperties;
import com.gallario.project_2_0.DataSets;
import com.gallario.project_2_0.DefaultMember;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.DimensionProperties;
import com.gallario.project_2_0.DrillThrough;
import com.gallario.project_2_0.EmptyElement;
import com.gallario.project_2_0.ExistingRefPath;
import com.gallario.project_2_0.FilterEmptyValuesSetting;
import com.gallario.project_2_0.FlatProtoAttributeRef;
import com.gallario.project_2_0.Hierarchy;
import com.gallario.project_2_0.HierarchyProperties;
import com.gallario.project_2_0.IncrementalIndicator;
import com.gallario.project_2_0.KeyedAttribute;
import com.gallario.project_2_0.KeyedAttributeRef;
import com.gallario.project_2_0.KeyedAttributeRefProperties;
import com.gallario.project_2_0.Level;
import com.gallario.project_2_0.LevelProperties;
import com.gallario.project_2_0.LevelSecondaryRefPath;
import com.gallario.project_2_0.MeasureAdditivity;
import com.gallario.project_2_0.Multiplicity;
import com.gallario.project_2_0.ObjectFactory;
import com.gallario.project_2_0.ParallelPeriod;
import com.gallario.project_2_0.ParallelPeriods;
import com.gallario.project_2_0.PerspectiveCalculatedMemberRef;
import com.gallario.project_2_0.PerspectiveFlatAttributeRef;
import com.gallario.project_2_0.PerspectiveFlatDimensionRef;
import com.gallario.project_2_0.PerspectiveFlatHierarchyRef;
import com.gallario.project_2_0.PerspectiveFlatLevelRef;
import com.gallario.project_2_0.Perspectives;
import com.gallario.project_2_0.RefPath;
import com.gallario.project_2_0.Schema;
import com.gallario.project_2_0.SchemaProperties;
import com.gallario.project_2_0.Sql;
import com.gallario.project_2_0.SqlPrimitive;
import com.gallario.project_2_0.SubspaceAggFunction;
import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.pfl.basic.contain.Pair;

/**
 * All members are static, and no state is shared between calls apart from the logger. Each method
 * works by changing the Schema and ML objects it is given, so a method can only see what the
 * methods run before it have already added.
 */
public class MLToAtScale {

	private final static Logger logger = LogManager.getLogger(MLToAtScale.class);

	/**
	 * The order of steps here is required. Cubes look up datasets by name, calculations and
	 * parallel periods look up cubes and dimensions, relationships throw when a target dimension
	 * is absent, and additivity needs the finished measures. Moving a step earlier than the
	 * objects it reads breaks later lookups or leaves references empty.
	 */
	public static Schema mlToProjectXML(MLProject mlProject, ConfigProperties appConfig) throws Exception {
		Tools.printHeader("");
		// apply query name overrides
		mlProject.applyQNOverrides();

		String projectName = Tools.catalogBaseName(mlProject.getUnique_name());
		logger.info("Creating AtScale project: " + projectName);

		Schema asProject = new Schema(projectName);

		mlProject.removeSpecialModelNaming();
		asProject.setProperties(MLToAtScale.createSchemaPropertiesML(mlProject));

		//add datasets using the fields defined in the model
		// get keyref in case adding incremental
		ArrayList<String> attrKeys = new ArrayList<String>();
		// createDataset adds the key ref id of each incremental indicator to attrKeys while the
		// datasets are built, and these ids are registered as schema attribute keys straight
		// afterwards so the indicators point at a declared key.
		asProject.setDataSets(addBasicDatasets(mlProject, attrKeys));
		asProject.addAttributeKeys(attrKeys);

		//add the columns defined on each ML dataset
		addColumnsToAtScaleDatasets(mlProject, asProject, appConfig);

		// Cubes come after datasets and their columns, because addCubeDataset reads the dataset
		// found by name and createCubeDimensions writes to the first cube dataset ref.
		asProject.setCubes(createCubesFromML(asProject, mlProject));

		// Needs the cubes, because each calculated member gets a usage in the cube found by name
		// for each of its models. It also clears the empty calculated-member containers that
		// createTimeSeriesML created on cubes.
		createAtScaleCalculationsFromML(asProject, mlProject);
		DimensionsToAtScale.createDimensionsFromML(asProject, mlProject);
		// Parallel periods are attached to levels of the schema dimensions, so this has to run
		// after DimensionsToAtScale has created them.
		addParallelPeriods(asProject, mlProject);
		// addActions gives every cube a new Actions object, so it must run before
		// createDrillThroughs, which appends drill-throughs to the existing Actions. Running it
		// afterwards would discard them.
		addActions(asProject, mlProject);

		// Throws when a model relationship names a dimension that does not exist in the schema, so
		// it needs the dimensions created above.
		createRelationshipsFromML(asProject, mlProject);
		addDimRefsForMetricalAttributes(asProject, mlProject);
		createAggregates(asProject, mlProject);
		createDrillThroughs(asProject, mlProject);
		createPerspectives(asProject, mlProject);
		createPartitions(asProject, mlProject);
		// Runs last because it resolves finished measures by name and cube, and resolves
		// relationship target levels in the dimensions.
		updateMeasureAdditivity(asProject, mlProject);

        return asProject;
	}

	/**
	 * For each metric defined on an ML dimension, finds the schema attribute with the same name
	 * (case-insensitive) and has the schema add a reference to it under that dimension's hierarchy
	 * and level. The final argument true is passed for each of these metrical attributes.
	 */
	private static void addDimRefsForMetricalAttributes(Schema asProject, MLProject mlProject) {
		if ( mlProject.getDimensions() != null) {
			for ( MLDimension mlDimension : mlProject.getDimensions()) {
				if ( Tools.hasListValueAny(mlDimension.getMetrics())) {
					for ( MLMetric dimMetric : mlDimension.getMetrics()) {
						String measUUID = "";
						// Scans all attributes without stopping, so when several names match, the
						// last one's id is used. When none match, an empty id is passed on.
						for ( Attribute attr : asProject.getAttributes().getAttributesOnly() ) {
							if ( attr.getName().equalsIgnoreCase(dimMetric.getUnique_name()) ) {
								measUUID = attr.getId();
							}
						}
						asProject.addDimensionAttrRef(asProject, measUUID, mlDimension.getUnique_name(),
								                      dimMetric.getHierarchy(), dimMetric.getLevel(), true);
					}
				}
			}
		}
	}

	/**
	 * For each ML level that lists parallel periods, builds a ParallelPeriods element and attaches
	 * it to the matching schema level. For each period it also declares an attribute key and adds
	 * a key ref to the level's dataset, so that the period's key columns back that key.
	 */
	private static void addParallelPeriods(Schema asProject, MLProject mlProject) {

		if ( mlProject.getDimensions() != null) {

			for ( MLDimension mlDimension : mlProject.getDimensions()) {

				for (MLHierarchy mlHierarchy : mlDimension.getHierarchies()) {

					for ( MLLevel mlLevel : mlHierarchy.getLevels()) {

						if ( mlLevel.getParallel_periods() != null &&
							 mlLevel.getParallel_periods().size() > 0  ) {

							// The dataset is taken from the ML attribute that shares the level's
							// name, with the ".dataset" suffix removed. A null result would fail
							// as soon as its name is read just below.
							DataSet dataset = asProject.datasetFromName(Tools.baseName(mlDimension.attributeFromName(mlLevel.getUnique_name()).getDataset(),".dataset"));

							//create parallel periods
							ParallelPeriods parallelPeriods = parallelPeriodsFromML(mlLevel.getParallel_periods(), asProject,
																					mlDimension.getUnique_name(), mlHierarchy.getUnique_name(), dataset.getName());

							// Only non-empty period lists change the schema. parallelPeriodsFromML
							// returns one entry per ML period, so in practice this is skipped only
							// when the level's list has no entries.
							if ( parallelPeriods != null && parallelPeriods.getParallelPeriod().size() > 0 ) {

								Integer i;

								// add ParallelPeriods to dimension
								for ( Dimension dimension : asProject.getDimensions().getDimensions() ) {
									if ( dimension.getName().equalsIgnoreCase(mlDimension.getUnique_name()) ) {
										for ( Hierarchy hierarchy : dimension.getHierarchy() ) {
											if ( hierarchy.getName().equalsIgnoreCase(mlHierarchy.getUnique_name()) ) {
												for ( Level level : hierarchy.getLevel() ) {
													// Levels are matched by the name of their primary
													// attribute, ignoring case, and not by the level's
													// own name. A level whose attribute is named
													// differently from the ML level gets no periods.
													if ( asProject.getAttributeNameFromUUID(level.getPrimaryAttribute()).equalsIgnoreCase(mlLevel.getUnique_name()) ) {
														level.getProperties().setParallelPeriods(parallelPeriods);

														// add attribute key to hold backing key column
														for (i=0; i<parallelPeriods.getParallelPeriod().size(); i++) {
															asProject.getAttributes().getAttributeKeyOrKeyedAttributeOrAttribute().add(
																	Factory.createAttributeKey(parallelPeriods.getParallelPeriod().get(i).getKeyRef(),
																							   mlLevel.getParallel_periods().get(i).getKey_columns().size(),
																							   false, false, null)
															);
															// The dataset key ref reuses the period's keyRef id,
															// so the attribute key declared just above and this
															// column mapping share one id.
															dataset.getLogical().getKeyRefOrAttributeRef().add( Factory.createKeyRef(parallelPeriods.getParallelPeriod().get(i).getKeyRef(),
																																	 mlLevel.getParallel_periods().get(i).getKey_columns(), true, "true"));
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
			}
		}
	}

	/**
	 * Builds one ParallelPeriod per ML period. levelRef is set to the schema level in the named
	 * dimension and hierarchy whose primary attribute is the period's level attribute. When no
	 * level matches, levelRef stays unset. Names here are compared case-sensitively, while the
	 * caller compares them ignoring case.
	 */
	private static ParallelPeriods parallelPeriodsFromML(ArrayList<MLParallelPeriod> parallelperiods, Schema asProject, String dimName, String hierName, String dsName) {
		ParallelPeriods parallelPeriods = new ParallelPeriods();
		for ( MLParallelPeriod mlParallelPeriod : parallelperiods ) {
			ParallelPeriod pp = new ParallelPeriod();
			for ( Dimension dimension : asProject.getDimensions().getDimensions() ) {
				if ( dimension.getName().equals(dimName) ) {
					for ( Hierarchy hierarchy : dimension.getHierarchy() ) {
						if ( hierarchy.getName().equals(hierName) ) {
							for ( Level level : hierarchy.getLevel() )  {
								// The attribute uuid is looked up again for every level compared.
								// A null cube name asks for the lookup without a cube scope.
								if ( level.getPrimaryAttribute().equals(asProject.getAttributeUUIDFromDimAndName(dimName, mlParallelPeriod.getLevel(), null)) ) {
									pp.setLevelRef(level.getPrimaryAttribute());
								}
							}
						}
					}
				}
			}
			// The keyRef is derived from the dataset name, the joined key column names and
			// ".parallelperiod". Two periods on the same dataset with the same key columns
			// therefore get the same keyRef.
			pp.setKeyRef(Tools.hash(dsName + "." + Tools.printList(mlParallelPeriod.getKey_columns(), "") + ".parallelperiod"));
			parallelPeriods.getParallelPeriod().add(pp);
		}
		return parallelPeriods;
	}

	/**
	 * For each ML metric with semi_additive settings, builds a MeasureAdditivity subspace and sets
	 * it on the measure. The subspace holds an aggregation function chosen from the position and
	 * attribute refs to the levels the metric must not sum over. Those levels come from named
	 * relationships and from degenerate dimensions.
	 */
	private static void updateMeasureAdditivity(Schema asProject, MLProject mlProject) {

		Tools.printHeader("");

		if ( mlProject.getMetrics() != null) {
			for ( MLMetric mlMetric : mlProject.getMetrics() ) {
				if ( mlMetric.getSemi_additive() != null ) {
					MeasureAdditivity additivity = new MeasureAdditivity();
					additivity.setSubspace(new MeasureAdditivity.Subspace());

					// The position is lowercased and passed through Tools.simpleClean before
					// matching. "first" and "firstnonempty" map to FIRST_NON_EMPTY, "last" and
					// "lastnonempty" to LAST_NON_EMPTY, and "firstchild" and "lastchild" to their
					// child variants. Any other value leaves the aggregation function unset, while
					// the attribute refs below are still added.
					switch (Tools.simpleClean(mlMetric.getSemi_additive().getPosition().toLowerCase()) ) {
						case "firstnonempty": case "first" : additivity.getSubspace().setAggregationFunction(SubspaceAggFunction.FIRST_NON_EMPTY);
						                                     break;
						case "firstchild" : additivity.getSubspace().setAggregationFunction(SubspaceAggFunction.FIRST_CHILD);
						                                     break;
						case "lastnonempty": case "last" : additivity.getSubspace().setAggregationFunction(SubspaceAggFunction.LAST_NON_EMPTY);
						                                     break;
						case "lastchild" : additivity.getSubspace().setAggregationFunction(SubspaceAggFunction.LAST_CHILD);
						                                     break;
						default: break;
					}

					// Each relationship name is resolved in the ML project. The ref points at the
					// relationship's target level, and it takes a role-play ref path when the
					// relationship has a role play. The refs list is created on first use so that
					// an additivity with no refs keeps it null.
					if ( Tools.hasListValueAny(mlMetric.getSemi_additive().getRelationships()) ) {
						for ( String rel : mlMetric.getSemi_additive().getRelationships() ) {
							MLRelationship mlRelationship = mlProject.mlRelationshipFromName(rel);
							FlatProtoAttributeRef ref = refFromDimHierLevel(asProject, mlRelationship.getTo().getDimension(), null, mlRelationship.getTo().getLevel());
							addRolePlayToRef(asProject, mlMetric, mlRelationship, ref);

							if ( additivity.getSubspace().getAttributeRef() == null ) {
								additivity.getSubspace().setAttributeRef(new ArrayList<FlatProtoAttributeRef>());
							}
							additivity.getSubspace().getAttributeRef().add(ref);
						}
					}
					// Degenerate dimension entries are resolved by dimension name and level only.
					// refFromDimHierLevel also searches the degenerate dimensions of each cube,
					// and no role play is applied here.
					if ( Tools.hasListValueAny(mlMetric.getSemi_additive().getDegenerate_dimensions()) ) {
						for ( MLSemiAdditive.DegenRef degenRef : mlMetric.getSemi_additive().getDegenerate_dimensions() ) {
							FlatProtoAttributeRef ref = refFromDimHierLevel(asProject, degenRef.getName(), null, degenRef.getLevel());
							if ( additivity.getSubspace().getAttributeRef() == null ) {
								additivity.getSubspace().setAttributeRef(new ArrayList<FlatProtoAttributeRef>());
							}
							additivity.getSubspace().getAttributeRef().add(ref);
						}
					}

					// Add the additivity property to the measure
					//
					String modelName = Tools.coalesce(mlMetric.getModel(), mlMetric.getModels().isEmpty() ? null : mlMetric.getModels().toArray()[0].toString());
					MLModel model = mlProject.modelFromName( modelName );
					// The measure is looked up by the metric's query name after model overrides
					// and within the chosen cube. If no measure is found, the call on asMeasure
					// that follows fails.
					Attribute asMeasure = asProject.getMeasureFromNameAndCube(originalQN(model, mlMetric.getUnique_name()), modelName);

					asMeasure.getProperties().getTypeProperty().getMeasure().setAdditivity(additivity);
				}
			}
		}
	}

	// This method adds a role play for the right ref if needed
	//
	private static void addRolePlayToRef(Schema asProject, MLMetric mlMetric,
			MLRelationship mlRelationship, FlatProtoAttributeRef ref) {
		if ( mlMetric.getModels().size() > 1 ) {
			System.out.println("XXX More than 1 model found for metric: " + mlMetric.getUnique_name() +
					           ", single model is: " + mlMetric.getModel());
		}
		if ( mlMetric.getModels().size() == 0 ) {
			System.out.println("XXX No models found for metric: " + mlMetric.getUnique_name() +
			           ", single model is: " + mlMetric.getModel());
		}


		// The ref path is replaced on each pass, so when a metric belongs to several models, the
		// path built for the last cube in iteration order is the one kept. Without a role play the
		// ref keeps no path.
		for ( String model : mlMetric.getModels() ) {

			Cubes.Cube cube = asProject.cubeFromName(model);

			if ( mlRelationship != null && Tools.hasStringValue(mlRelationship.getRole_play()) ) {
				ref.setRefPath(asProject.refPathFromRolePlays(cube, Arrays.asList(mlRelationship.getRole_play()),
						asProject.getAttributeUUIDFromDimAndName(mlRelationship.getTo().getDimension(), mlRelationship.getTo().getLevel(), cube.getName()))
				);
			}
		}
	}

	/**
	 * Walks every cube that lists the metric among its models, finds measures of the same name
	 * that have properties, and sets the given additivity on each measure type element. With a
	 * role play, the first subspace attribute ref gets a path built for that cube, so the subspace
	 * must already hold at least one ref.
	 */
	private static void updateType(Schema asProject, MLMetric mlMetric, MLRelationship mlRelationship, MeasureAdditivity additivity) {
		for (Cubes.Cube cube: asProject.getCubes().getCube() ) {
			if ( mlMetric.getModels().contains(cube.getName()) ) {

				for ( Attribute meas : cube.getAttributes().getAttributesOnly() ) {

					if ( meas.getName().equals(mlMetric.getUnique_name()) && meas.getProperties() != null ) {

						for ( JAXBElement elt : meas.getProperties().getNameOrDescriptionOrNotes() ) {
							if ( elt.getName().getLocalPart().equals("type" ) && elt.getValue() != null ) {
								AttributeType type = (AttributeType)elt.getValue();
								if ( type.getMeasure() != null ) {

									if ( mlRelationship != null && Tools.hasStringValue(mlRelationship.getRole_play()) ) {
										additivity.getSubspace().getAttributeRef().get(0).setRefPath(asProject.refPathFromRolePlays(cube, Arrays.asList(mlRelationship.getRole_play()),
												asProject.getAttributeUUIDFromDimAndName(mlRelationship.getTo().getDimension(), mlRelationship.getTo().getLevel(), cube.getName()))
										);
									}
									type.getMeasure().setAdditivity(additivity);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Searches all cube dataset key refs for a new ref whose refNaming equals the prefix, ignoring
	 * case. The first match is returned as an ExistingRefPath with a single ref to that new ref's
	 * id. Without a match it returns null.
	 */
	private static ExistingRefPath refPathFromRefNaming(Schema asProject, String prefix) {
		for (Cubes.Cube cube: asProject.getCubes().getCube() ) {
			for ( DataSetRef dsr : cube.getDataSets().getCubeDataSet() ) {
				for ( Object krObject : dsr.getLogical().getKeyRefOrAttributeRef() ) {
					if ( krObject.getClass().equals(DataSetKeyRef.class) ) {
						if ( ((DataSetKeyRef)krObject).getRefPath() != null ) {
							if (     ((DataSetKeyRef)krObject).getRefPath().getNewRef() != null
									 &&
									 Tools.hasStringValue(((DataSetKeyRef)krObject).getRefPath().getNewRef().getRefNaming()) ) {

								if ( ((DataSetKeyRef)krObject).getRefPath().getNewRef().getRefNaming().equalsIgnoreCase(prefix) ) {
									ExistingRefPath refPath = new ExistingRefPath();
									ExistingRefPath.Ref ref = new ExistingRefPath.Ref();
									ref.setId(((DataSetKeyRef)krObject).getRefPath().getNewRef().getRefId());
									refPath.getRef().add(ref);
									return refPath;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Gives every cube a new Actions element whose only property says whether the default
	 * drill-through is included. The flag is true only when the model sets
	 * include_default_drillthrough and Tools.isTrueDefaultFalse accepts it. A missing model or
	 * setting gives false.
	 */
	private static void addActions(Schema asProject, MLProject mlProject) {
		for (Cubes.Cube cube: asProject.getCubes().getCube() ) {

			MLModel model = mlProject.modelFromName(cube.getName());

			Actions actions = new Actions();
			Actions.Properties props = new Actions.Properties();
			if ( model != null && model.getInclude_default_drillthrough() != null ) {
				if ( Tools.isTrueDefaultFalse( model.getInclude_default_drillthrough() ) ) {
					props.getIncludeDefaultDrillThrough().add(true);
				} else {
					props.getIncludeDefaultDrillThrough().add(false);
				}
			} else {
				props.getIncludeDefaultDrillThrough().add(false);
			}

			actions.setProperties(props);
			cube.setActions(actions);
		}
	}

	/**
	 * Adds physical columns to each dataset that addBasicDatasets created. Each ML column becomes
	 * one or two physical columns depending on whether it is a map column, a SQL column with a
	 * base type, a child of a map column, or a plain column.
	 */
	private static void addColumnsToAtScaleDatasets(MLProject mlProject, Schema asProject, ConfigProperties appConfig) {
		Tools.printHeader("");
		if ( mlProject.getDatasets() != null) {
			for ( MLDataset mlDataset : mlProject.getDatasets() ) {
				// The dataset is found by the ML unique name with ".dataset" removed, which is the
				// name createDataset gives it.
				DataSetPhysical physical = asProject.datasetFromName(Tools.baseName(mlDataset.getUnique_name(),".dataset")).getPhysical();
				Set<String> mapColsNeedingBaseCols = mlDataset.listMapColsNeedingBaseCols();

				for ( MLColumn mlColumn :  mlDataset.getColumns() ) {

					// skip the "rows" column defined as SQL "1"
					//
					if ( mlColumn.getName().equals("rows") && Tools.hasStringValue(mlColumn.getSql()) && mlColumn.getSql().equals("1") ) {
						continue;
					}

					// A map column adds both the map definition and a base column of the same
					// name, typed String by createBaseColumn.
					if (mlColumn.getMap() != null) {
						physical.getColumnOrMapColumn().add( mlColumn.toASMapColumn(mlDataset) );
						physical.getColumnOrMapColumn().add( MLToAtScale.createBaseColumn(mlColumn) );
					} else if ( Tools.hasStringValue(mlColumn.getSql()) && Tools.hasStringValue(mlColumn.getCreate_base_type()) ) {
						physical.getColumnOrMapColumn().add( createPhysicalColumn(mlColumn) );
						if(!appConfig.getInbound().getSource_type().toLowerCase().contains("sml")) {
							physical.getColumnOrMapColumn().add( MLToAtScale.createBaseColumn(mlColumn) );
						}
					} else if ( Tools.hasStringValue(mlColumn.getParent_column()) ) {
						// Child columns of a map column become physical columns only when the
						// dataset reports that their parent needs base columns. Otherwise they are
						// left out.
						if ( mapColsNeedingBaseCols.contains(mlColumn.getParent_column()) ) {
							physical.getColumnOrMapColumn().add( createPhysicalColumn(mlColumn) );
						}
					} else {
						physical.getColumnOrMapColumn().add( createPhysicalColumn(mlColumn) );
					}
				}
			}
		}
	}

	/**
	 * Creates one schema dataset per ML dataset, in list order. attrKeys is passed through so that
	 * createDataset can record the key ref ids of incremental indicators. With no ML datasets the
	 * result is an empty DataSets.
	 */
	private static DataSets addBasicDatasets(MLProject mlProject, ArrayList<String> attrKeys) throws Exception {

		Tools.printHeader("");

		DataSets datasets = new DataSets();

		// Adds datasets to dataset list
		if ( mlProject.getDatasets() != null ) {
			for (MLDataset mlDataset : mlProject.getDatasets()) {
				DataSet ds = MLToAtScale.createDataset(mlProject, mlDataset, mlProject.getConnections(), attrKeys);
				datasets.getDataSet().add(ds);
			}
		}
		return datasets;
	}

	/**
	 * Adds the join key refs that link datasets to dimension levels. Model relationships become
	 * key refs on the cube's dataset refs. Dimension relationships become key refs on the schema
	 * datasets and, for embedded joins, keyed attribute refs on the left level. A model
	 * relationship that targets an unknown dimension throws.
	 */
	private static void createRelationshipsFromML(Schema asProject, MLProject mlProject) throws Exception {
		Tools.printHeader("");

		for (MLModel mlModel : mlProject.getModels()) {
			if (mlModel.getRelationships() != null) {
				for (MLRelationship mlRel : mlModel.getRelationships()) {
					Dimension dim = asProject.dimensionFromName(mlRel.getTo().getDimension());
					if (dim == null) {
						// Thrown with the relationship's formatted text, so that a bad dimension
						// name stops the conversion before any later step reads an incomplete
						// model.
						throw new Exception("[816] No dimension found named '" + mlRel.getTo().getDimension() + "' required for fact relationship: "  + mlRel.format());
					}

					// locate corresponding attribute for snowflake joins
					String attrRef = mlRel.getTo().getAttributeUUID(asProject);

					// An empty uuid is only logged. The key ref is only added inside the loop
					// below when a level's primary attribute equals attrRef, which is what the
					// warning's "will not be created" relies on.
					if ( attrRef.equals("") ) {

						logger.warn("[526] No attribute named '"  + mlRel.getTo().getLevel() + "' found in dimension '" + mlRel.getTo().getDimension() +
								"' for right side of join so relationship will not be created");
					}

					// The same attribute can be the primary attribute of levels in several
					// hierarchies. Each match reaches the same cube dataset refs, and keyRefExists
					// stops the key ref from being added more than once.
					for (Hierarchy hier : dim.getHierarchy()) {
						for (Level level : hier.getLevel()) {
							if (level.getPrimaryAttribute().equals(attrRef)) {

								// level = best bet for primary level of from dimension (snow or emb)
								String destinationLevelKeyRef = getKeyRefFromAttrRef(asProject, attrRef);

								Cubes.Cube cube = asProject.cubeFromName(mlModel.getUnique_name());
								// add the join key refs to the cube dataset on the left side of the relationship
								if ( cube.getDataSets() != null ) {
									for (DataSetRef dsr : cube.getDataSets().getCubeDataSet() ) {
										// Only the cube dataset ref whose dataset name equals the
										// relationship's left dataset, with ".dataset" removed,
										// gets the join key ref.
										if (asProject.datasetNameFromUUID(dsr.getId()).equals(Tools.baseName(mlRel.getFrom().getDataset(), ".dataset"))) {

											String refPathID = null;
											// refPathID stays null when the key ref already exists
											// or when no role play is given. That null is then
											// handed to the rank key below, which falls back to a
											// refId derived from the role play.
											if ( dsr.keyRefExists(destinationLevelKeyRef, mlRel.getFrom().getJoin_columns(), mlRel.getRole_play()) == false ) {
												refPathID = MLToAtScale.addCubeDatasetKeyRef(dsr, destinationLevelKeyRef, mlRel.getFrom().returnStringColumns(), false, "false", attrRef, mlRel.getRole_play(), mlRel.getTo().getLevel());
											}

											// a rank key points to the dimension key, not to a separate key column.
											if ( mlRel.getConstraint_translation() != null ) {
												// The rank key targets the key of the constraint
												// translation's level in the same dimension and uses
												// that translation's own from_columns. With a role
												// play it reuses refPathID, so the main join and the
												// rank key share one new ref id.
												String rankAttrRef = asProject.getAttributeUUIDFromDimAndName(mlRel.getTo().getDimension(), mlRel.getConstraint_translation().getLevel(), null);
												String rankDestLevelKeyRef = getKeyRefFromAttrRef(asProject, rankAttrRef);
												if ( dsr.keyRefExists( rankDestLevelKeyRef, mlRel.getConstraint_translation().getFrom_columns(), mlRel.getRole_play() ) == false ) {
													DataSetKeyRef kr = new DataSetKeyRef( rankDestLevelKeyRef, false, "false" );
													kr.getColumns().addAll( mlRel.getConstraint_translation().getFrom_columns() );
													if ( Tools.hasStringValue(mlRel.getRole_play()) ) {
														kr.setRefPath(createRefPath(rankAttrRef, mlRel.getRole_play(), mlRel.getConstraint_translation().getLevel(), refPathID, kr.getColumns()));
													}
													dsr.getLogical().getKeyRefOrAttributeRef().add(kr);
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

		////////////////////////////////////
		// Process ML Dimension relationships
		/////////////////////////////////////

		if (mlProject.getDimensions() != null) {

			// Dimension-to-dimension relationships. The target attribute and its key ref are
			// resolved first. Then, for each right-side level whose primary attribute is that
			// attribute, an embedded relationship adds or reuses a keyed attribute ref on the left
			// level, and a relationship whose type starts with "snow" adds a key ref to the left
			// dataset.
			for (MLDimension mlDim : mlProject.getDimensions()) {
				if ( mlDim.getRelationships() != null) {
					for (MLRelationship mlDimRel : mlDim.getRelationships()) {

						Dimension leftDimension = asProject.dimensionFromName(mlDimRel.getFrom().getDimension());
						Dimension rightDimension = asProject.dimensionFromName(mlDimRel.getTo().getDimension());

						String attrRef = mlDimRel.getTo().getAttributeUUID(asProject);
						if ( attrRef.equals("") ) {
							logger.warn("[526] No attribute named '"  + mlDimRel.getTo().getLevel() + "' found in dimension '" + mlDimRel.getTo().getDimension() +
									"' for right side of join so relationship will not be created");
						}
						// Returns an empty string when attrRef is not a keyed attribute, in which
						// case the key refs added below carry an empty id.
						String destinationLevelKeyRef = getKeyRefFromAttrRef(asProject, attrRef);

						// make sure the dimension to attribute pairing is correct
						for (Hierarchy rightHier : rightDimension.getHierarchy()) {
							for (Level rightLevel : rightHier.getLevel()) {
								if (rightLevel.getPrimaryAttribute().equals(attrRef)) {
									// "embedded" must match exactly, while snowflake types only
									// need the "snow" prefix. A type matching neither adds
									// nothing.
									if ( mlDimRel.getType().equals("embedded") ) {
										Boolean found = false;
										Level levelLeft = levelFromHierAndAttr(asProject, leftDimension, mlDimRel.getFrom().getHierarchy() , mlDimRel.getFrom().getLevel());
										// With no left level, which includes the case of no from
										// hierarchy, only a dataset key ref is added. emptyRefPath
										// is true when no hierarchy was named, so the key ref
										// carries an empty ref path.
										if ( levelLeft == null ) {
											Boolean emptyRefPath = false;
											if ( Tools.hasStringValue(mlDimRel.getFrom().getHierarchy()) == false ) {
												emptyRefPath = true;
											}
											MLToAtScale.addDatasetKeyRef(asProject.datasetFromName(Tools.baseName(mlDimRel.getFrom().getDataset(),".dataset")), destinationLevelKeyRef, null, mlDimRel.getFrom().returnStringColumns(), false, "false", emptyRefPath);
											// The break leaves only the loop over this hierarchy's
											// levels, so another hierarchy holding the same
											// attribute can add a further key ref.
											break;
										}
										// Looks for an existing keyed attribute ref to the same
										// attribute with the same role-play naming. When its key
										// ref can be resolved, its columns must also equal the
										// join columns in order. A key ref that cannot be resolved
										// counts as a match.
										for (Annotated annot : levelLeft.getKeyedAttributeRefOrAttributeRef()) {
											if ( annot.getClass().equals(KeyedAttributeRef.class) == false ) {
												continue;
											}
											KeyedAttributeRef kar = (KeyedAttributeRef)annot;
											if ( kar.getAttributeId().equals(attrRef) == false ||
												 Tools.stringsMatch(kar.refNamingString(), mlDimRel.getRole_play()) == false) {
												continue;
											}
											DataSetKeyRef kr = asProject.getKeyRefFromRefId(kar.getRefId());
											if ( kr != null ) {
												if (Tools.listsMatchWithOrder(mlDimRel.getFrom().getJoin_columns(), kr.getColumns() ) == false ) {
													continue;
												}
											}
											found = true;
											break;
										}

										// No match was found, so a new keyed attribute ref is
										// created, added to the left level, and backed by a
										// dataset key ref carrying the new refId.
										if ( found == false ) {
											KeyedAttributeRef kar = new KeyedAttributeRef();
											kar.setAttributeId(attrRef);
											// The refId is derived from the left dataset base
											// name, the joined from-columns, the target level name
											// and the role play with "{0}" removed. Relationships
											// that differ only in role play get distinct ids.
											kar.setRefId(Tools.hash(Tools.baseName(mlDimRel.getFrom().getDataset(),".dataset") + "." +
													Tools.printList(mlDimRel.getFrom().returnStringColumns(),"") + "." +
													mlDimRel.getTo().getLevel() +
													(Tools.hasStringValue(mlDimRel.getRole_play()) ? mlDimRel.getRole_play().replace("{0}","") : "" )+ ".refId" ));
											KeyedAttributeRefProperties props = new KeyedAttributeRefProperties();
											if ( Tools.hasStringValue(mlDimRel.getRole_play()) ) { // create the new_ref element only when necessary
												props.setRefPath(createLevelSecondaryRefPath(kar.getRefId(), mlDimRel.getRole_play()));
											}
											// A relationship flagged m2m gets a multi-valued
											// multiplicity. Any other relationship gets an empty
											// Multiplicity, so the properties always hold a
											// multiplicity element.
											if ( Tools.isTrueDefaultFalse(mlDimRel.getM2m()) ) {
												Multiplicity multiplicity = new Multiplicity();
												multiplicity.setMultiValued(true);
												props.setMultiplicity(multiplicity);
											} else {
												props.setMultiplicity(new Multiplicity());
											}
											kar.setProperties(props);
											levelLeft.getKeyedAttributeRefOrAttributeRef().add(kar);
											MLToAtScale.addDatasetKeyRef(asProject.datasetFromName(Tools.baseName(mlDimRel.getFrom().getDataset(),".dataset")), destinationLevelKeyRef, kar.getRefId(), mlDimRel.getFrom().returnStringColumns(), false, "false", false);
										}
									}

									// A snowflake join uses the key ref of the keyed attribute
									// named by the target level in the target dimension, found
									// without a cube scope, and adds it to the left dataset with
									// no ref id.
									if ( mlDimRel.getType().startsWith("snow") ) {
										// add to dataset
										// use level associated with 'From' dimension
										DataSet leftDS = asProject.datasetFromName(Tools.baseName(mlDimRel.getFrom().getDataset(),".dataset"));
										KeyedAttribute rightAttr = asProject.getKeyedAttributeFromNameAndDim(mlDimRel.getTo().getLevel(), mlDimRel.getTo().getDimension(), null);
										MLToAtScale.addDatasetKeyRef(leftDS, rightAttr.getKeyRef(), null, mlDimRel.getFrom().returnStringColumns(), false, "false", false);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the level in the named hierarchy whose primary attribute is the uuid of levelName in
	 * this dimension. It returns null when the hierarchy name has no value or nothing matches. The
	 * hierarchy name is compared case-sensitively.
	 */
	private static Level levelFromHierAndAttr(Schema asProject, Dimension dimension, String hierName, String levelName) {
		if ( Tools.hasStringValue(hierName) == false ) {
			return null;
		}
		for ( Hierarchy hier : dimension.getHierarchy() ) {
			if ( hier.getName().equals(hierName) ) {
				for ( Level level : hier.getLevel() ) {
					if ( level.getPrimaryAttribute().equals(asProject.getAttributeUUIDFromDimAndName(dimension.getName(), levelName, null)) ) {
						return level;
					}
				}
			}
		}
		return null;
	}

	/**
	 * True when any key ref in the logical section has a ref path with a ref whose id equals
	 * refId. Attribute refs, and key refs without ref paths, are ignored.
	 */
	private static boolean refIdExists(DataSetLogical logical, String refId) {
		for ( Object kr : logical.getKeyRefOrAttributeRef() ) {
			if ( kr.getClass().equals(DataSetKeyRef.class) && ((DataSetKeyRef)kr).getRefPath() != null && ((DataSetKeyRef)kr).getRefPath().getRef() != null ) {
				for ( RefPath.Ref ref : ((DataSetKeyRef)kr).getRefPath().getRef() ) {
					if ( ref.getId().equals(refId) ) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Finds the level of dim that the relationship's left dataset references through an attribute
	 * ref. Leaf levels of all hierarchies are tried first, then each hierarchy's other levels from
	 * the one above the leaf up to the top. It returns null with a warning when the dataset has no
	 * logical section or no level is referenced.
	 */
	private static Level getLeftJoinLevel(MLRelationship mlRel, Dimension dim, Schema asProject) {
		DataSet ds = asProject.datasetFromName(mlRel.getFrom().getDataset());
		if ( ds.getLogical() == null ) {
			logger.warn("No logical elements found on dataset '" + ds.getName() + "' for left side of join: "  + mlRel.format());
			return null;
		}
		for (Hierarchy hier : dim.getHierarchy()) {
			Level leaf = hier.getLevel().get(hier.getLevel().size()-1);
			for (DataSetAttributeRef ref : ds.getLogical().getAttributeRefsOnly()) {
				if (ref.getId().equals(leaf.getPrimaryAttribute())) {
					return leaf;
				}
			}
		}
		for (Hierarchy hier : dim.getHierarchy()) {
			// For a hierarchy of four levels, i runs 2, 1, 0. The leaf at index 3 was already
			// checked in the first pass.
			for (Integer i=hier.getLevel().size()-2; i>=0; i--) {
				for (DataSetAttributeRef ref : ds.getLogical().getAttributeRefsOnly()) {
					if (ref.getId().equals(hier.getLevel().get(i).getPrimaryAttribute())) {
						return hier.getLevel().get(i);
					}
				}

			}
		}
		logger.warn("No level reference found on dataset '" + ds.getName() + "' for left side of join: "  + mlRel.format());
		return null;
	}

	/**
	 * Copies the data types of a dimension attribute's key columns onto the matching fact join
	 * columns, by position. Dimension key column types come from the physical columns of each
	 * dataset that has the attribute's key ref. A key column without a physical column counts as
	 * String.
	 */
	private static void updateDataTypeForJoin(Schema asProject, String factDatasetUUID, ArrayList<String> factColumns, String attrUUID) {

		ArrayList<String> types = new ArrayList<String>();

		// get column types from dimension
		for ( KeyedAttribute attr : asProject.getAttributes().getKeyedAttributesOnly() ) {
			if ( attr.getId().equals(attrUUID)) {
				for ( DataSet dimDataset : asProject.getDataSets().getDataSet() ) {
					if ( dimDataset.getLogical() != null ) {
						for ( Object keyRefObject : dimDataset.getLogical().getKeyRefOrAttributeRef() ) {
							if ( keyRefObject.getClass().equals(DataSetKeyRef.class) && ((DataSetKeyRef)keyRefObject).getId().equals(attr.getKeyRef())) {
								for ( String dimKeyCol : ((DataSetKeyRef)keyRefObject).getColumns() ) {
									Boolean found = false;
									for ( Object columnObject : dimDataset.getPhysical().getColumnOrMapColumn() ) {
										if ( columnObject.getClass().equals(DataSetPhysical.Column.class) && ((DataSetPhysical.Column)columnObject).getName().equals(dimKeyCol)) {
											types.add(((DataSetPhysical.Column)columnObject).getDataType());
											found = true;
										}
									}
									if ( found == false ) {
										logger.warn("join key column not found for column '" + dimKeyCol + "' on attribute '" + attr.getFriendlyAttributeName() + "' so default data type of String will be used for joined column");
										types.add("String");
									}
								}
							}
						}
					}
				}

				for ( DataSet factDataset : asProject.getDataSets().getDataSet() ) {
					if ( factDataset.getId().equals(factDatasetUUID) ) {
						for ( Integer i=0; i<factColumns.size(); i++ ) {
							for ( Object columnObject : factDataset.getPhysical().getColumnOrMapColumn() ) {
								if ( columnObject.getClass().equals(DataSetPhysical.Column.class)) {
									DataSetPhysical.Column col = (DataSetPhysical.Column)columnObject;

									// Types are only copied when the fact column count equals the
									// number of collected types. For example, one fact column
									// cust_id of type String against a single key column of type
									// Long is changed to Long.
									if ( factColumns.size() == types.size() ) {

										// Update Type
										if ( col.getName().equals(factColumns.get(i)) && (col.getDataType().equals(types.get(i)) == false) ) {
											logger.info("Updating data type for fact column in join '" + factDataset.getName() + "." + col.getName() + "' from " + col.getDataType() + " to " + types.get(i));
											col.updateDataType(types.get(i));
											logger.info("Creating column '" + factDataset.getName() + "." + factColumns.get(i) + "' as type '" + types.get(i) + "' for join");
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

	/**
	 * Returns the key ref of the keyed attribute with this id, or an empty string when there is no
	 * such keyed attribute.
	 */
	private static String getKeyRefFromAttrRef(Schema asProject, String attrRef) {
		for ( KeyedAttribute ka : asProject.getAttributes().getKeyedAttributesOnly() ) {
			if ( ka.getId().equals(attrRef) ) {
				return ka.getKeyRef();
			}
		}
		return "";
	}

	/**
	 * For each cube, finds the physical columns that back cube attributes through cube dataset
	 * attribute refs. Any of those columns typed String becomes Float. The changed columns are
	 * then logged as one warning per cube.
	 */
	private static void updateColumnDataTypes(Schema asProject) {
		Tools.printHeader("");

		for (Cubes.Cube cube: asProject.getCubes().getCube() ) {
			ArrayList<String> messages = new ArrayList<String>();

			for (Attribute attr : cube.getAttributes().getAttributesOnly() ) {
				for ( DataSetRef dsr : cube.getDataSets().getCubeDataSet() ) {
					for ( Object attrRef : dsr.getLogical().getKeyRefOrAttributeRef() ) {
						if ( attrRef.getClass().equals(DataSetAttributeRef.class) && ((DataSetAttributeRef)attrRef).getId().equals(attr.getId())) {
							for ( DataSet ds : asProject.getDataSets().getDataSet() ) {

								if ( ds.getId().equals(dsr.getId()) ) {

									for ( Object col : ds.getPhysical().getColumnOrMapColumn() ) {
										if ( col.getClass().equals(DataSetPhysical.Column.class)) {
											if ( ((DataSetPhysical.Column)col).getName().equals(((DataSetAttributeRef)attrRef).getColumn()) &&
													((DataSetPhysical.Column)col).getDataType().equals("String") ) {
												logger.info("Updating data type for measure column '" + ds.getName() + "." + ((DataSetPhysical.Column)col).getName() + "' from " + ((DataSetPhysical.Column)col).getDataType() + " to Float");
												((DataSetPhysical.Column)col).updateDataType("Float");
												messages.add(ds.getName() + "." + ((DataSetPhysical.Column)col).getName());
											}
										}
									}
								}
							}
						}
					}
				}
			}
			if ( messages.size() > 0 ) {
				logger.warn("Column data types in cube '" + cube.getName() + "' are being updated from String to Float for use as measures: " + Tools.printList(messages, ""));
			}
		}
	}

	/**
	 * Builds the schema-level properties. The caption falls back to the catalog base name when no
	 * label is set. The description is added only when present, the schema is always visible, and
	 * aggressive agg promotion defaults to false.
	 */
	private static SchemaProperties createSchemaPropertiesML(MLProject mlProject) {
		SchemaProperties props = new SchemaProperties();
		props.setCaptionProperty(Tools.coalesce(mlProject.getLabel(), Tools.catalogBaseName(mlProject.getUnique_name())));
		if (Tools.hasStringValue(mlProject.getDescription())) {
			props.setDescriptionProperty(mlProject.getDescription());
		}
		props.setVisibleProperty(true);
		props.setAggressiveAggPromotion(Tools.isTrueDefaultFalse(mlProject.getAggressive_agg_promotion()));
		// When build_speculative_aggs is unset, the ML project itself is set to false and the
		// schema property is not set at all. Later readers of the ML project therefore see false.
		if ( mlProject.getBuild_speculative_aggs() != null ) {
			props.setSpeculativeAggs(mlProject.getBuild_speculative_aggs());
		} else {
			mlProject.setBuild_speculative_aggs(false);
			logger.info("No setting found for required property 'build_speculative_aggs' so a value of 'false' will be used on the catalog");
		}
		return props;
	}

	/**
	 * Creates one cube per ML model, with an id derived from the model name plus ".cube". Each
	 * cube then gets its dataset refs, degenerate dimensions and attributes, time-series
	 * calculations and measures, in that order. The schema name falls back to the first model's
	 * name only when it has no value yet.
	 */
	private static Cubes createCubesFromML(Schema asProject, MLProject mlProject) throws Exception {
		Tools.printHeader("");

		Cubes cubes =  new Cubes();
		for (MLModel model: mlProject.getModels()) {
			Cubes.Cube cube = new Cubes.Cube();
			cube.setName(model.getUnique_name());
			if ( Tools.hasStringValue(asProject.getName()) == false ) {
				asProject.setName(model.getUnique_name());
			}
			cube.setId(Tools.hash(cube.getName() + ".cube"));
			CubeProperties cubeProps = new CubeProperties();
			cubeProps.setNameProperty(cube.getName());
			if (Tools.hasStringValue(model.getDescription())) {
				cubeProps.setDescriptionProperty(model.getDescription());
			}
			if (Tools.hasStringValue(model.getLabel())) {
				cubeProps.setCaptionProperty(model.getLabel());
			}
			cubeProps.setVisibleProperty(Tools.isTrueDefaultFalse(model.getVisible()));
			cube.setProperties(cubeProps);

			logger.info("Adding cube '" + cube.getName() + "'");

			// addCubeDataset appends to the cube's existing DataSets and returns it, so setting
			// the result on each pass builds up one ref per dataset rather than replacing earlier
			// ones.
			for (String mlDsName : ToML.datasetNamesForCubeMeasures(mlProject, cube)) {
				cube.setDataSets(addCubeDataset(cube, asProject.datasetFromName(Tools.baseName(mlDsName, ".dataset")), mlProject, ToML.mlDatasetFromName(mlProject, mlDsName) ));
			}

			// Degenerate dimensions write key refs and attribute refs into the first cube dataset
			// ref, so the cube must already have at least one dataset.
			cube.setDimensions(createCubeDimensions(cube, mlProject));
			
			// The measures step runs after the time-series step on the same cube. The time-series
			// step also creates empty calculated-member containers, which
			// createAtScaleCalculationsFromML removes later if nothing uses them.
			createTimeSeriesML(asProject, cube, mlProject);
			createAtScaleMeasuresFromML(asProject, cube, mlProject);
			cubes.getCube().add(cube);
		}
		return cubes;
	}

	/**
	 * Turns each ML metric that has an expression into one shared calculated member with a usage
	 * in each of its models' cubes. It then sets the calculated members to null on every cube that
	 * ends up with no references.
	 */
	private static void createAtScaleCalculationsFromML(Schema asProject, MLProject mlProject) {

		for (MLMetric mlCalc : mlProject.getMetrics() ) {

			if (Tools.hasStringValue(mlCalc.getExpression())) {
				CalculatedMember calc = new CalculatedMember();
				// The id source is the sorted set of model names, the metric name and
				// ".calculatedmember". A metric used by models a and b with name margin gets the
				// same id wherever it is built.
				String memberId = Tools.printSetSorted(mlCalc.getModels()) + "." + mlCalc.getUnique_name() + ".calculatedmember";
				calc.setId(Tools.hash(memberId));
				calc.setName(mlCalc.getUnique_name());
				if (Tools.hasStringValue(mlCalc.getDimension())) {
					calc.setDimension(mlCalc.getDimension());
				}
				AttributeProperties props = new AttributeProperties();
				if (Tools.hasStringValue(mlCalc.getLabel())) {
					props.setCaptionProperty(mlCalc.getLabel());
				}
				// The member is visible only when Tools.isFalseDefaultFalseNew accepts is_hidden.
				// Any other value hides it.
				if (Tools.isFalseDefaultFalseNew(mlCalc.getIs_hidden())) {
					props.setVisibleProperty(true);
				} else {
					props.setVisibleProperty(false);
				}
				if (Tools.hasStringValue(mlCalc.getFolder())) {
					props.setFolderProperty(mlCalc.getFolder());
				}
				if (Tools.hasStringValue(mlCalc.getFormat())) {
					props.setFormatProperty(mlCalc.getFormat(), null);
				}
				if (Tools.hasStringValue(mlCalc.getDescription())) {
					props.setDescriptionProperty(mlCalc.getDescription());
				}
				calc.setProperties(props);
				calc.setExpression(Tools.dereferenceCalc(mlCalc.getExpression()));
				if (Tools.hasStringValue(mlCalc.getMdx_aggregate_function())) {
					calc.setDefaultAggregation(mlCalc.getMdx_aggregate_function().toUpperCase());
				}
				if (asProject.getCalculatedMembers() == null) {
					asProject.setCalculatedMembers(new CalculatedMembers());
				}
				asProject.getCalculatedMembers().getCalculatedMember().add(calc);

				for (String modelName : mlCalc.getModels() ) {
					CalculatedMemberUsage ref = new CalculatedMemberUsage();
					ref.setId(calc.getId());
					Cubes.Cube cube = asProject.cubeFromName(modelName);
					if ( cube.getCalculatedMembers() == null ) {
						cube.setCalculatedMembers(new Cubes.Cube.CalculatedMembers());
					}
					cube.getCalculatedMembers().getCalculatedMemberRef().add(ref);
				}
			}
		}

		// Removing empty containers undoes the empty CalculatedMembers that createTimeSeriesML put
		// on every cube, so cubes without calculations carry no element.
		for (Cubes.Cube cube: asProject.getCubes().getCube() ) {
			// delete calculated members if there are zero references
			if ( cube.getCalculatedMembers() == null ||
				 cube.getCalculatedMembers().getCalculatedMemberRef() == null ||
				 cube.getCalculatedMembers().getCalculatedMemberRef().size() < 1 ) {
				cube.setCalculatedMembers(null);
			}
		}
	}

	/**
	 * For each model with partitions, adds partition refs to its cube's properties. Each ref
	 * points at the keyed attribute itself when the type is "name", and otherwise at that
	 * attribute's key ref. A non-empty relationships path adds a ref path.
	 */
	private static void createPartitions(Schema asProject, MLProject mlProject) {

		Tools.printHeader("");

		for (MLModel model : mlProject.getModels() ) {

			if ( Tools.hasListValueAny(model.getPartitions() )) {

				Cubes.Cube cube = asProject.cubeFromName(model.getUnique_name());
				CubeProperties.Partitions partitions = new CubeProperties.Partitions();

				for ( MLPartition mlPartition : model.getPartitions() ) {
					FlatProtoAttributeRef ar = new FlatProtoAttributeRef();

					// A ref path is built only when the path list has values and its first entry
					// is non-empty. Otherwise the partition attribute has no ref path.
					if ( Tools.hasListValueAny(mlPartition.getRelationships_path()) &&
						 Tools.hasStringValue(mlPartition.getRelationships_path().get(0)) ) {
						ar.setRefPath(refPathFromRelationships(mlPartition.getRelationships_path(), asProject, mlProject));
					}

					KeyedAttribute ka = asProject.getKeyedAttributeFromNameAndDim(mlPartition.getAttribute(), originalQN(model, mlPartition.getDimension()), cube.getName());
					if ( ka == null ) {
						logger.warn("Can't find attribute for partition associated with dimension '" + originalQN(model, mlPartition.getDimension()) +
								"' and attribute '" + mlPartition.getAttribute() + "' in cube '" + cube.getName() + "'");
						// A partition whose attribute cannot be found ends the loop, so later
						// partitions of the same model are dropped. Partitions collected before it
						// are still set on the cube.
						break;
					}
					// Only the exact type "name" produces an attribute ref. Any other value,
					// including null case variants, produces a key ref.
					if ( mlPartition.getType().equals("name")  ) {
						ar.setId(ka.getId());
						partitions.getFlatProtoAttribute().add(ObjectFactory.createCubePropertiesPartitionsAttributeRef(ar));
					} else {
						ar.setId(ka.getKeyRef());
						partitions.getFlatProtoAttribute().add(ObjectFactory.createCubePropertiesPartitionsKeyRef(ar));
					}
				}

				if ( partitions.getFlatProtoAttribute().size() > 0 ) {
					cube.getProperties().setPartitionsProperty(partitions);
				}
			}
		}
	}

	/**
	 * Wraps the refs that the schema resolves for the relationship names into an ExistingRefPath,
	 * keeping their order.
	 */
	private static ExistingRefPath refPathFromRelationships(List<String> relationships_path, Schema asProject, MLProject mlProject) {
		ExistingRefPath refPath = new ExistingRefPath();
		refPath.getRef().addAll(asProject.refListFromRelPath(relationships_path, mlProject));
		return refPath;
	}

	// create aggregates
	private static void createAggregates(Schema asProject, MLProject mlProject) {

		Tools.printHeader("");

		// For each model, builds one aggregate per ML aggregate, with an id derived from the cube
		// name, the aggregate name and ".uda". The aggregate's attribute refs can carry
		// relationship paths and partition or distribution keys, and its metrics resolve to
		// measures or calculated members. An empty Aggregates element is set on every cube, even
		// when the model has no aggregates.
		for (MLModel mlModel: mlProject.getModels()) {
			Cubes.Cube cube = asProject.cubeFromName(mlModel.getUnique_name());
			Cubes.Cube.Aggregates aggregates = new Cubes.Cube.Aggregates();

			if ( Tools.hasListValueAny(mlModel.getAggregates()) ) {

				for (MLAggregate mlUDA : mlModel.getAggregates()) {
					CubeAggregate cubeAggregate = new CubeAggregate();

					cubeAggregate.setId(Tools.hash(cube.getName() + "." + mlUDA.getUnique_name() + ".uda"));
					cubeAggregate.setName(mlUDA.getUnique_name());

					CubeAggregateProperties props = new CubeAggregateProperties();
					if (Tools.hasStringValue(mlUDA.getLabel())) {
						// Properties are attached only when at least one of label, notes or
						// caching was added.
						props.getNameOrDescriptionOrNotes().add(ObjectFactory.createAttributeKeyPropertiesName(mlUDA.getLabel()));
					}
					if (Tools.hasStringValue(mlUDA.getNotes())) {
						props.getNameOrDescriptionOrNotes().add(ObjectFactory.createAttributeKeyPropertiesNotes(mlUDA.getNotes()));
					}
					// Caching is only accepted when it equals "engine-memory", ignoring case. Any
					// other value is logged and left out, and the aggregate is still created.
					if (Tools.hasStringValue(mlUDA.getCaching())) {
						if ( mlUDA.getCaching().toLowerCase().equals("engine-memory") == false ) {
							logger.warn("Caching property of '" + mlUDA.getCaching() + "' is unrecognized for aggregate '" + mlUDA.getUnique_name() + "' in cube '" +
									cube.getName() + "' so the property will not be added");
						} else {
							CubeAggregateProperties.Caching caching = new CubeAggregateProperties.Caching();
							caching.setEngineMemory(new EmptyElement());
							props.getNameOrDescriptionOrNotes().add(ObjectFactory.createCubeAggregatePropertiesCaching(caching));
						}
					}
					if ( props.getNameOrDescriptionOrNotes().size() > 0 ) {
						cubeAggregate.setProperties(props);
					}
					cubeAggregate.setAttributes(new CubeAggregate.Attributes());

					if (mlUDA.getAttributes() != null) {
						for (MLAttrRef mlAttr : mlUDA.getAttributes()) {
							// protect against missing secondary relationships in the model
							Boolean create = true;
							// keyRefToAdd holds the last key ref id that a partition or
							// distribution setting used. That key ref is added once more as an
							// aggregate attribute, so the key the aggregate is partitioned or
							// distributed on is also stored in it.
							String keyRefToAdd = null;

							FlatProtoAttributeRef ar = new FlatProtoAttributeRef();
							String uuid = asProject.getAttributeUUIDFromDimAndName(originalQN(mlModel, mlAttr.getDimension()), mlAttr.getName(), cube.getName());
							ar.setId(uuid);

							ExistingRefPath refPath = new ExistingRefPath();
							// When the path cannot be resolved, create becomes false, and the
							// attribute and any partition or distribution entries for it are
							// skipped rather than added with a broken path.
							if ( Tools.hasListValueAny(mlAttr.getRelationships_path()) ) {
								List<ExistingRefPath.Ref> refs = asProject.refListFromRelPath(mlAttr.getRelationships_path(), mlProject);
								if ( refs == null ) {
									logger.warn("Relationship path not found for dimension attribute '" + mlAttr.getName() + "' in aggregate '" + cubeAggregate.getName() + "' in model '" + mlModel.getUnique_name() + "' so attribute will not be added");
									create = false;
								} else {
									refPath.getRef().addAll(refs);
								}
							}

							if ( create && (refPath != null) && (Tools.hasListValueAny(refPath.getRef()))) {
								ar.setRefPath(refPath);
							}

							if ( create && Tools.hasStringValue(mlAttr.getPartition())  ) {
								if ( cubeAggregate.getPartitions() == null ) {
									cubeAggregate.setPartitions(new CubeAggregate.Partitions());
								}
								// Matching uses contains, so a single value containing both "name"
								// and "key" adds both an attribute ref and a key ref for the same
								// attribute.
								if ( mlAttr.getPartition().toLowerCase().contains("name") ) {
									FlatProtoAttributeRef attrRef = new FlatProtoAttributeRef();
									attrRef.setId(asProject.getAttributeUUIDFromDimAndName(originalQN(mlModel, mlAttr.getDimension()), mlAttr.getName(), cube.getName()));

									if ( (refPath != null) && (Tools.hasListValueAny(refPath.getRef())) ) {
										attrRef.setRefPath(refPath);
									}

									cubeAggregate.getPartitions().getFlatProtoAttribute().add(ObjectFactory.createCubeAggregateAttributesAttributeRef(attrRef));
								}
								if ( mlAttr.getPartition().toLowerCase().contains("key") ) {
									FlatProtoAttributeRef keyRef = new FlatProtoAttributeRef();
									// The key ref comes from the keyed attribute found by the
									// attribute's and the dimension's query names in this cube. If
									// no keyed attribute is found, reading its key ref fails.
									keyRef.setId(asProject.getKeyedAttributeFromNameAndDim(originalQN(mlModel, mlAttr.getName()), originalQN(mlModel, mlAttr.getDimension()), cube.getName()).getKeyRef());

									if ( (refPath != null) && (Tools.hasListValueAny(refPath.getRef())) ) {
										keyRef.setRefPath(refPath);
									}

									cubeAggregate.getPartitions().getFlatProtoAttribute().add(ObjectFactory.createCubeAggregateAttributesKeyRef(keyRef));
									keyRefToAdd = keyRef.getId();
								}
							}

							if ( create && Tools.hasStringValue(mlAttr.getDistribution()) ) {
								if ( cubeAggregate.getDistributionKeys() == null ) {
									cubeAggregate.setDistributionKeys(new CubeAggregate.DistributionKeys());
								}
								if ( mlAttr.getDistribution().toLowerCase().contains("name") ) {
									FlatProtoAttributeRef attrRef = new FlatProtoAttributeRef();
									attrRef.setId(asProject.getAttributeUUIDFromDimAndName(originalQN(mlModel, mlAttr.getDimension()), mlAttr.getName(), cube.getName()));

									if ( (refPath != null) && (Tools.hasListValueAny(refPath.getRef())) ) {
										attrRef.setRefPath(refPath);
									}

									cubeAggregate.getDistributionKeys().getFlatProtoAttribute().add(ObjectFactory.createCubeAggregateAttributesAttributeRef(attrRef));
								}

								if ( mlAttr.getDistribution().toLowerCase().contains("key") ) {
									FlatProtoAttributeRef keyRef = new FlatProtoAttributeRef();
									keyRef.setId(asProject.getKeyedAttributeFromNameAndDim(originalQN(mlModel, mlAttr.getName()), originalQN(mlModel, mlAttr.getDimension()), mlModel.getUnique_name()).getKeyRef());

									if ( (refPath != null) && (Tools.hasListValueAny(refPath.getRef())) ) {
										keyRef.setRefPath(refPath);
									}

									cubeAggregate.getDistributionKeys().getFlatProtoAttribute().add(ObjectFactory.createCubeAggregateAttributesKeyRef(keyRef));
									keyRefToAdd = keyRef.getId();
								}
							}

							// The attribute ref itself is added after any partition and
							// distribution entries, and only when its relationship path resolved
							// or none was given.
							if ( create ) {
								cubeAggregate.getAttributes().getFlatProtoAttribute().add(ObjectFactory.createCubeAggregateAttributesAttributeRef(ar));
							}

							if ( create && Tools.hasStringValue(keyRefToAdd)) {
								FlatProtoAttributeRef keyRef = new FlatProtoAttributeRef();
								keyRef.setId(keyRefToAdd);
								if ( (refPath != null) && (Tools.hasListValueAny(refPath.getRef()))) {
									keyRef.setRefPath(refPath);
								}
								cubeAggregate.getAttributes().getFlatProtoAttribute().add(ObjectFactory.createCubeAggregateAttributesKeyRef(keyRef));
							}
						}
					}

					// Each metric name is tried first as a measure in this cube and then as a
					// calculated member. For a percentile measure, the id of its "_group" measure
					// replaces the measure's own id. A name that resolves to nothing is logged and
					// skipped.
					if (mlUDA.getMetrics() != null) {
						for (String measureName : mlUDA.getMetrics()) {
							FlatProtoAttributeRef ar = new FlatProtoAttributeRef();

							String uuid = null;
							// this is a measure
							Attribute measure = asProject.getMeasureFromNameAndCube(originalQN(mlModel, measureName), cube.getName());
							if (measure == null) {
								// this is a calculated measure
								uuid = asProject.getCalculatedMemberUUIDFromName(originalQN(mlModel, measureName));
							} else {
								uuid = measure.getId();
								if (measure.isPercentileGroup(cube.getAttributes())) {
									uuid = asProject.getMeasureUUIDFromName(originalQN(mlModel, measure.getName()) + "_group", cube.getName());
								}
							}
							if (Tools.hasStringValue(uuid)) {
								ar.setId(uuid);
								cubeAggregate.getAttributes().getFlatProtoAttribute().add(ObjectFactory.createCubeAggregateAttributesAttributeRef(ar));
							} else {
								logger.error("Can't find metric named '" + measureName + "' to add to aggregate '" + mlUDA.getUnique_name() + "'");
							}
						}
					}
					// The aggregate is kept when its ML attribute or metric list is non-empty,
					// even if every entry failed to resolve and the aggregate has no refs.
					if ( (mlUDA.getAttributes() != null && mlUDA.getAttributes().size() > 0) ||
						 (mlUDA.getMetrics() != null && mlUDA.getMetrics().size() > 0)) {
						aggregates.getAggregate().add(cubeAggregate);
					}
				}
			}
			cube.setAggregates(aggregates);
		}
	}

	// create drillthroughs
	private static void createDrillThroughs(Schema asProject, MLProject mlProject) {

		Tools.printHeader("");

		// For each model with drill-throughs, adds a DrillThrough to the cube's Actions. Ids are
		// derived from the cube name, the drill name and ".drillthrough". Participants come from
		// attributes and metrics, and percentile metrics expand to every instance in the cube.
		for (MLModel model : mlProject.getModels()) {
			if ( Tools.hasListValueAny(model.getDrillthroughs()) ) {

				Cubes.Cube cube = asProject.cubeFromName(model.getUnique_name());

				if ( cube.getActions() == null ) {
					cube.setActions(new Actions());
				}
				for ( MLDrillThrough mlDrill : model.getDrillthroughs() ) {
					DrillThrough drillThrough = new DrillThrough();
					drillThrough.setName(mlDrill.getUnique_name());
					drillThrough.setId(Tools.hash(cube.getName() + "." + mlDrill.getUnique_name() + ".drillthrough"));
					drillThrough.setProperties(new DrillThrough.Properties());
					if ( Tools.hasStringValue(mlDrill.getNotes()) ) {
						drillThrough.getProperties().getCommonVisibleProperties().add(ObjectFactory.createDrillThroughPropertiesNotes(mlDrill.getNotes()));
					}
					drillThrough.setParticipants(new DrillThrough.Participants());

					if ( mlDrill.getAttributes() != null ) {
						for ( MLAttrRef mlAttr : mlDrill.getAttributes()) {
							// Metrical attributes are referenced by their measure id with an empty
							// ref path, and their dimension is ignored.
							if ( mlProject.isMetricalAttribute(mlAttr.getName()) ) {
								FlatProtoAttributeRef ref = new FlatProtoAttributeRef();
								ref.setId( asProject.getMeasureUUIDFromName(originalQN(model,mlAttr.getName()), cube.getName()) );
								ref.setRefPath(new ExistingRefPath());
								drillThrough.getParticipants().getFlatProtoAttribute().add(ObjectFactory.createDrillThroughParticipantsAttributeRef(ref));
							} else {
								FlatProtoAttributeRef attrRef = new FlatProtoAttributeRef();
								String uuid = asProject.getAttributeUUIDFromDimAndName(originalQN(model,mlAttr.getDimension()), mlAttr.getName(), cube.getName());
								// When the dimension attribute lookup returns no id, the name is
								// tried as a measure in the cube. The attribute then gets an empty
								// ref path unless it lists relationships.
								if (Tools.hasStringValue(uuid) == false) {
									uuid = asProject.getMeasureUUIDFromName( mlAttr.getName(), cube.getName() );
								}
								attrRef.setId(uuid);
								ExistingRefPath refPath = new ExistingRefPath();
								if ( Tools.hasListValueAny(mlAttr.getRelationships_path())) {
									refPath = refPathFromRelationships( mlAttr.getRelationships_path(), asProject, mlProject);
								}
								attrRef.setRefPath(refPath);
								drillThrough.getParticipants().getFlatProtoAttribute().add(ObjectFactory.createDrillThroughParticipantsAttributeRef(attrRef));
							}
						}
					}
					if ( mlDrill.getMetrics() != null ) {
						for ( String metric : mlDrill.getMetrics() ) {
							MLMetric mlMetric = mlProject.metricFromName(metric);
							// For a percentile metric, the group id is the "_group" measure when
							// one exists, otherwise the measure's own id. Every instance the cube
							// reports for that id becomes a participant.
							if (mlMetric != null && mlMetric.getCalculation_method() != null && mlMetric.getCalculation_method().equals("percentile") ) {
								Attribute measure = asProject.getMeasureFromNameAndCube(originalQN(model, metric), cube.getName());
								if (measure != null) {
									String groupId = asProject.getMeasureUUIDFromName(originalQN(model, measure.getName())+"_group", cube.getName());
									if (Tools.hasStringValue(groupId) == false) {
										groupId = measure.getId();
									}
									ArrayList<Attribute> instances = cube.getPercentileInstances(groupId);
									for ( Attribute instance : instances ) {
										drillThrough.getParticipants().getFlatProtoAttribute().add(MLToAtScale.createDrillRef(instance.getId()));
									}
									logger.info("Drill through '" + mlDrill.getUnique_name() + "' contains one or more instances of percentile metric '" + mlMetric.getUnique_name() +
									            "'. Every instance will be included");

								} else {
									logger.error("Can't find measure named '" + metric + "' to add to drill-through '" + mlDrill.getUnique_name() + "'");
								}
							} else {
								// Any other metric, including names with no ML metric, is added by
								// measure id. An unknown name adds a ref with whatever id the
								// lookup returns.
								drillThrough.getParticipants().getFlatProtoAttribute().add(MLToAtScale.createDrillRef(asProject.getMeasureUUIDFromName(originalQN(model,metric), cube.getName())));
							}
						}
					}
					cube.getActions().getDrillThrough().add(drillThrough);
				}
			}
		}
	}

	/**
	 * Wraps an attribute id as a drill-through participant with an empty ref path, in the same
	 * form as participants built inline.
	 */
	public static JAXBElement<FlatProtoAttributeRef> createDrillRef(String id) {
		FlatProtoAttributeRef ref = new FlatProtoAttributeRef();
		ref.setId( id );
		ref.setRefPath(new ExistingRefPath());
		return ObjectFactory.createDrillThroughParticipantsAttributeRef(ref);
	}

	// create perspectives
	private static void createPerspectives(Schema asProject, MLProject mlProject) {

		Tools.printHeader("");

		// For each model perspective, builds a perspective on the model's cube with an id derived
		// from the perspective name and ".perspective". Metrics become calculated member refs or
		// flat attribute refs, and dimensions become flat attribute refs and dim-hierarchy-level
		// refs. The perspective is added to the schema only when it references something.
		for (MLModel model : mlProject.getModels()) {
			if ( Tools.hasListValueAny(model.getPerspectives()) ) {

				Cubes.Cube cube = asProject.cubeFromName(model.getUnique_name());

				for ( MLPerspective mlPerspective : model.getPerspectives() ) {

					Perspectives.Perspective newPerspective = new Perspectives.Perspective();
					newPerspective.setName(mlPerspective.getUnique_name());
					newPerspective.setId(Tools.hash(mlPerspective.getUnique_name() + ".perspective") );
					newPerspective.setCubeRef( asProject.cubeIdFromName(model.getUnique_name()) );

					if ( mlPerspective.getMetrics() != null ) {

						for ( String mlMeas : mlPerspective.getMetrics() ) {
							// calculated members are referenced directly; percentile metrics add every instance
							mlMeas = originalQN(model, mlMeas);
							// A metric counts as a calculated member when the id found for its
							// name also matches a calculated member. Otherwise it is treated as a
							// measure.
							CalculatedMember asCalc = asProject.getCalculatedMemberFromUUID(asProject.getMeasureUUIDFromName(originalQN(model, mlMeas), model.getUnique_name()));
							if ( asCalc != null ) {

								if ( newPerspective.getCalculatedMembers() == null ) {
									newPerspective.setCalculatedMembers(new Perspectives.Perspective.CalculatedMembers());
								}
								newPerspective.getCalculatedMembers().getCalculatedMemberRef().add( new PerspectiveCalculatedMemberRef(asCalc.getId(), false) );

							} else {
								if ( newPerspective.getFlatAttributes() == null ) {
									newPerspective.setFlatAttributes(new Perspectives.Perspective.FlatAttributes());
								}

								MLMetric mlMetric = mlProject.metricFromName(mlMeas);
								// Percentile metrics contribute every flat attribute the metric
								// reports for this model, instead of one ref.
								if ( mlMetric != null && Tools.hasStringValue(mlMetric.getCalculation_method()) && mlMetric.getCalculation_method().equals("percentile")  ) {
									newPerspective.getFlatAttributes().getFlatAttributeRef().addAll( mlMetric.flatAttributesFromPercentile(asProject, model.getUnique_name()) );
								} else {
									newPerspective.getFlatAttributes().getFlatAttributeRef().add(
											new PerspectiveFlatAttributeRef(asProject.getMeasureUUIDFromName(originalQN(model, mlMeas), model.getUnique_name()), false, null) );
								}
							}
						}
					}

					if ( mlPerspective.getDimensions() != null ) {

						newPerspective.setFlatDimensions(new Perspectives.Perspective.FlatDimensions());
						for ( MLPerspective.MLPerspectiveDim mlPerspectiveDim : mlPerspective.getDimensions() ) {

							//add flat attributes for dimension attributes at the top level only, e.g. region
							if ( mlPerspectiveDim.getSecondary_attributes() != null ) {
								for ( String mlSecondaryAttribute : mlPerspectiveDim.getSecondary_attributes() ) {
									if ( newPerspective.getFlatAttributes() == null ) {
										newPerspective.setFlatAttributes(new Perspectives.Perspective.FlatAttributes());
									}
									// Secondary attributes are resolved by name within the
									// perspective dimension. When the dimension lists
									// relationships, the resulting ref ids select the role-played
									// instance.
									newPerspective.getFlatAttributes().getFlatAttributeRef().add( new PerspectiveFlatAttributeRef(asProject.getAttributeUUIDFromDimAndName(originalQN(model, mlPerspectiveDim.getName()), mlSecondaryAttribute, cube.getName()), false,
									   Tools.hasListValue(mlPerspectiveDim.getRelationships_path()) ? asProject.refIdsFromPaths(mlProject, mlPerspectiveDim.getRelationships_path()) : null));
								}
							}
							if ( mlPerspectiveDim.getMetrics() != null ) {
								for ( String mlMetrical : mlPerspectiveDim.getMetrics() ) {
									if ( newPerspective.getFlatAttributes() == null ) {
										newPerspective.setFlatAttributes(new Perspectives.Perspective.FlatAttributes());
									}

									newPerspective.getFlatAttributes().getFlatAttributeRef().add( new PerspectiveFlatAttributeRef(asProject.getAttributeUUIDFromDimAndName(originalQN(model, mlPerspectiveDim.getName()), mlMetrical, cube.getName()), false,
																																  Tools.hasListValue(mlPerspectiveDim.getRelationships_path()) ? asProject.refIdsFromPaths(mlProject, mlPerspectiveDim.getRelationships_path()) : null) );
								}
							}

							// a dimension entry with only secondary attributes or metrics and no hierarchies
							// does not get a dim-hier-level entry in the perspective
							if ( (Tools.hasListValue(mlPerspectiveDim.getSecondary_attributes()) == false && !Tools.hasListValueAny(mlPerspectiveDim.getMetrics())) ||
							     Tools.hasListValueAny(mlPerspectiveDim.getHierarchies()) ) {

								// The dimension entry is visible when any of metrics, hierarchies
								// or secondary attributes has values. An entry listed with none of
								// these is still added, but not visible.
								List<String> rolePlayIds = Tools.hasListValue(mlPerspectiveDim.getRelationships_path()) ? asProject.refIdsFromPaths(mlProject, mlPerspectiveDim.getRelationships_path()) : null;
								Boolean isVisibleDim = Tools.hasListValueAny(mlPerspectiveDim.getMetrics()) || Tools.hasListValueAny(mlPerspectiveDim.getHierarchies()) || Tools.hasListValueAny(mlPerspectiveDim.getSecondary_attributes());
								PerspectiveFlatDimensionRef flatDim = new PerspectiveFlatDimensionRef(asProject.dimIdFromName(originalQN(model, mlPerspectiveDim.getName()), cube.getName()), isVisibleDim, rolePlayIds);

								if ( mlPerspectiveDim.getHierarchies() != null ) {
									for (MLPerspective.MLPerspectiveHier mlHier : mlPerspectiveDim.getHierarchies()) {
										// A hierarchy is visible only when a level is named, and
										// then that level is added by the uuid of its attribute,
										// since levels are identified by their primary attribute.
										Boolean isVisibleHier = Tools.hasStringValue(mlHier.getLevel());
										PerspectiveFlatHierarchyRef flatHier = new PerspectiveFlatHierarchyRef(asProject.hierIdFromNameAndDim(mlPerspectiveDim.getName(), mlHier.getName()), isVisibleHier);
										// add level.  Needs to use attribute name in ASP, not level name in ML
										if ( isVisibleHier ) {
											flatHier.getFlatLevelRef().add( new PerspectiveFlatLevelRef(asProject.getAttributeUUIDFromDimAndName(originalQN(model,mlPerspectiveDim.getName()), mlHier.getLevel(), cube.getName()), false));
										}
										flatDim.getFlatHierarchyRef().add(flatHier);
									}
								}

								newPerspective.getFlatDimensions().getFlatDimensionRef().add(flatDim);
							}
						}
					}
					// A perspective with no flat attributes, calculated members or dimension refs
					// is dropped. The Perspectives container is created only for the first
					// perspective kept.
					if ( (newPerspective.getFlatAttributes() != null && newPerspective.getFlatAttributes().getFlatAttributeRef().size() > 0) ||
						( newPerspective.getCalculatedMembers() != null && newPerspective.getCalculatedMembers().getCalculatedMemberRef().size() > 0 ) ||
						(newPerspective.getFlatDimensions() != null && newPerspective.getFlatDimensions().getFlatDimensionRef().size() > 0)) {
						if ( asProject.getPerspectives() == null ) {
							asProject.setPerspectives(new Perspectives());
						}
						asProject.getPerspectives().getPerspective().add(newPerspective);
					}
				}
			}
		}
	}

	/**
	 * Maps a name through the model's overrides. When overrides contain the name, the override's
	 * "query_name" value is returned. For example, overrides {sales: {query_name: Total Sales}}
	 * turn "sales" into "Total Sales". A null model or an absent key returns the name unchanged.
	 * An override entry must be a map holding query_name.
	 */
	public static String originalQN(MLModel model, String qn) {
		if (model == null) {
			return qn;
		} else if (model.getOverrides() == null || model.getOverrides().containsKey(qn) == false) {
			return qn;
		} else
			return ((Map<String, Object>)model.getOverrides().get(qn)).get("query_name").toString();
	}

	/**
	 * Adds the cube's measures through the schema's addMetricToAs. Project-level metrics are added
	 * when they have no expression, were not generated as a single rows metric, and have no models
	 * or include this cube. Metrics defined on dimensions are also added when they have no models
	 * or include the cube.
	 */
	private static void createAtScaleMeasuresFromML(Schema asProject, Cubes.Cube cube, MLProject mlProject) throws Exception {

		Tools.printHeader("Model: " + cube.getName());

		Integer numMeasures = 0;
		Integer numCalcs = 0;
		Integer numMetrical = 0;

		// Iterate through all metrics defined globally in the project file
		//
		if ( mlProject.getMetrics() != null  ) {
			for (MLMetric mlMetric : mlProject.getMetrics()) {

				// Do not iterate on calculations with an expression
				// Only include metrics for models being processed from the global section
				//
				if ((Tools.hasStringValue(mlMetric.getExpression()) == false) &&
						(generatedSingleMetric(mlProject, mlMetric) == false) &&
					    Tools.noneOrMatchInSetCaseInsensitiveModel(mlMetric.getModels(), cube.getName())) {

					// The final false marks a project-level metric. Dimension metrics below pass
					// true, which the call site notes sets them hidden.
					asProject.addMetricToAs(cube, mlProject, mlMetric, numMeasures, numCalcs, numMetrical, false);
				}
			}
		}

		// Process metricals defined in any dimension
		//
		if ( Tools.hasListValueAny(mlProject.getDimensions())) {
			for (MLDimension mlDimension : mlProject.getDimensions()) {

				if ( Tools.hasListValueAny(mlDimension.getMetrics()) ) {
					for ( MLMetric dimMetric : mlDimension.getMetrics() ) {
						// Dimension metrics use Tools.noneOrMatchInSetCaseInsensitive, while
						// project metrics above use the Model variant of that check.
						if ( Tools.noneOrMatchInSetCaseInsensitive(dimMetric.getModels(), cube.getName()) ) {
							// Add the metric as normal. sets hiddens to true in as
							//
							asProject.addMetricToAs(cube, mlProject, dimMetric, numMeasures, numCalcs, numMetrical, true);
						}
					}
				}
			}
		}

		// summarize the number of metrics created
		//
		if (numMeasures > 0) {
			logger.info("Creating " + numMeasures + " metric(s)" +
					(numMetrical > 0 ? ", " + numMetrical + " metrical attribute(s)" : "") + " and " +
					numCalcs + " calculated metric(s)");
		}
	}

	/**
	 * True when any model of the metric has exactly one metric and the metric's name passes
	 * Tools.isNameWithIntSuffix with "rows". Such metrics are left out of the measures.
	 */
	private static boolean generatedSingleMetric(MLProject mlProject, MLMetric mlMetric) {
		for (String modelName : mlMetric.getModels()) {
			MLModel mlModel = mlProject.modelFromName(modelName);
			if ( Tools.hasListValueAny(mlModel.getMetrics()) && mlModel.getMetrics().size() == 1 &&
					Tools.isNameWithIntSuffix(mlMetric.getUnique_name(), "rows") ) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	// Finds the attribute ref for a level, first in the shared dimensions, then in the degenerate dimensions of each cube.
	// Without a level name, the leaf level of the first matching hierarchy is used.
	//
	private static FlatProtoAttributeRef refFromDimHierLevel(Schema asProject, String dimName, String hierName, String levelName) {
		for (Dimension dim: asProject.getDimensions().getDimensions()) {
			if (dim.getName().equals(dimName)) {
				for (Hierarchy hier: dim.getHierarchy()) {
					// A null hierName accepts every hierarchy, so the first hierarchy that holds
					// the level wins. A named hierarchy that lacks the level falls through to the
					// next one.
					if (hierName != null && hier.getName().equals(hierName) == false) {
						continue;
					}
					if (Tools.hasStringValue(levelName)) {
						for (Level level: hier.getLevel()) {
							// Levels are matched by their primary attribute's name,
							// case-sensitively. With no level name, the last level of the
							// hierarchy is returned instead.
							if (asProject.getAttributeNameFromUUID(level.getPrimaryAttribute()).equals(levelName)) {
								FlatProtoAttributeRef ar = new FlatProtoAttributeRef();
								ar.setId(level.getPrimaryAttribute());
								return ar;
							}
						}
					} else {
						FlatProtoAttributeRef ar = new FlatProtoAttributeRef();
						ar.setId(hier.getLevel().get(hier.getLevel().size()-1).getPrimaryAttribute());
						return ar;
					}
				}
			}
		}
		// Degenerate dimensions are searched only when no shared dimension produced a ref, and
		// cubes are searched in order. null means nothing matched anywhere.
		for (Cubes.Cube cube: asProject.getCubes().getCube()) {
			for ( Dimension dim : cube.getDimensions().getDegenerateDimensionsOnly() ) {
				if (dim.getName().equals(dimName)) {
					for (Hierarchy hier: dim.getHierarchy()) {
						if (hierName != null && hier.getName().equals(hierName) == false) {
							continue;
						}
						if (Tools.hasStringValue(levelName)) {
							for (Level level: hier.getLevel()) {
								if (asProject.getAttributeNameFromUUID(level.getPrimaryAttribute()).equals(levelName)) {
									FlatProtoAttributeRef ar = new FlatProtoAttributeRef();
									ar.setId(level.getPrimaryAttribute());
									return ar;
								}
							}
						} else {
							FlatProtoAttributeRef ar = new FlatProtoAttributeRef();
							ar.setId(hier.getLevel().get(hier.getLevel().size()-1).getPrimaryAttribute());
							return ar;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Creates the calculated members for ML metrics that have a function, that is time-series
	 * metrics, for this cube. Expressions come from generateExpression through a periods map,
	 * unless the metric has its own expression. A member already created for another cube is
	 * reused, so only a usage is added.
	 */
	private static void createTimeSeriesML(Schema asProject, Cubes.Cube cube, MLProject mlProject) {
		Tools.printHeader("");

		Map<String, Pair<String, String>> periodsMap = ToML.populatePeriodsMap(mlProject);

		if ( mlProject.getMetrics() != null && mlProject.getMetrics().size() > 0 ) {
			Integer numMeasures = 0;
			// Both containers are created up front, even when no time-series metric applies. Empty
			// cube containers are cleared later by createAtScaleCalculationsFromML.
			if (asProject.getCalculatedMembers() == null) {
				asProject.setCalculatedMembers(new CalculatedMembers());
			}
			if (cube.getCalculatedMembers() == null) {
				cube.setCalculatedMembers(new Cubes.Cube.CalculatedMembers());
			}
			for (MLMetric mlCalc : mlProject.getMetrics() ) {
				if (Tools.noneOrMatchInSet(mlCalc.getModels(), cube.getName()) && Tools.hasStringValue(mlCalc.getFunction()) ) {

					CalculatedMember calc = new CalculatedMember();
					// Metrics without models get an id from their name alone, so every cube shares
					// one member. Metrics with models get an id prefixed by the cube name, so each
					// cube gets its own member.
					String memberId = mlCalc.getUnique_name() + ".calculatedmetric";
					if ( Tools.hasSetValue(mlCalc.getModels())) {
						memberId = cube.getName() + "." + mlCalc.getUnique_name() + ".calculatedmetric";
					}
					calc.setId(Tools.hash( memberId ));
					if (Tools.hasStringValue(mlCalc.getDimension())) {
						calc.setDimension(mlCalc.getDimension());
					}

					AttributeProperties props = new AttributeProperties();
					if (Tools.hasStringValue(mlCalc.getLabel())) {
						props.setCaptionProperty(mlCalc.getLabel());
					}
					if (Tools.isFalseDefaultFalse(mlCalc.getIs_hidden())) {
						props.setVisibleProperty(true);
					} else {
						props.setVisibleProperty(false);
					}
					if (Tools.hasStringValue(mlCalc.getFolder())) {
						props.setFolderProperty(mlCalc.getFolder());
					} else if (Tools.hasStringValue(mlCalc.getFunction())) {
						props.setFolderProperty("Time Series Metrics");
					}
					if (Tools.hasStringValue(mlCalc.getFormat())) {
						props.setFormatProperty(mlCalc.getFormat(), null);
					}
					if (Tools.hasStringValue(mlCalc.getDescription())) {
						props.setDescriptionProperty(mlCalc.getDescription());
					} else if (Tools.hasStringValue(mlCalc.getFunction())) {
						props.setDescriptionProperty(generateTimeSeriesDescription(mlCalc, false));
					}
					calc.setProperties(props);
					if (Tools.hasStringValue(mlCalc.getExpression())) {
						calc.setExpression(Tools.dereferenceCalc(mlCalc.getExpression()));
					} else {
						calc.setExpression(generateExpression(mlCalc, periodsMap));
					}
					if (Tools.hasStringValue(mlCalc.getMdx_aggregate_function())) {
						calc.setDefaultAggregation(mlCalc.getMdx_aggregate_function().toUpperCase());
					}
					// When the id already exists, the existing member is used and the newly built
					// one, with its properties, is discarded. The usage still points at that
					// shared id.
					CalculatedMember calculatedMember = asProject.getCalculatedMemberFromUUID(calc.getId());
					if (calculatedMember == null) {
						calc.setName(mlCalc.getUnique_name());
						asProject.getCalculatedMembers().getCalculatedMember().add(calc);
					} else {
						calc = calculatedMember;
					}
					CalculatedMemberUsage ref = new CalculatedMemberUsage();
					ref.setId(calc.getId());
					cube.getCalculatedMembers().getCalculatedMemberRef().add(ref);
					numMeasures++;
				}
			}
			// log the number of calculations created
			if (numMeasures > 0) {
				logger.info("Adding " + numMeasures + " time series calculated metric(s)");
			}
		}
	}
	
	/**
	 * Builds the MDX expression for a time-series metric. The key dataset.period selects a pair
	 * whose first element is used with .CurrentMember and whose second is the level argument of
	 * ParallelPeriod and PeriodsToDate. A missing pair, or an unsupported function or comparison
	 * strategy, logs a warning and returns an empty string.
	 */
	private static String generateExpression(MLMetric mlMetric, Map<String, Pair<String, String>> periodsMap) {
		Pair pair = periodsMap.get(mlMetric.getDataset()+"."+mlMetric.getPeriod());
		if ( pair == null ) {
			logger.warn("Can't find dependent objects in periods map for calculation '" + mlMetric.getUnique_name() + "' using key '" + mlMetric.getDataset()+"."+mlMetric.getPeriod() + "'so can't generate expression");
			return "";
		}
		switch (mlMetric.getFunction()) {
		case "period_over_period":
			if ( Tools.hasStringValue(mlMetric.getComparison_strategy()) == false ) {
				logger.warn("period_over_period metric '" + mlMetric.getBase_metric() + "' requires field comparisonStrategy which is missing. Metric will not be added");
				break;
			}
			// For difference, the member is null when either side is empty, and otherwise the base
			// metric at the current period minus the comparison metric. With base sales and
			// comparison prior this yields (P.CurrentMember, [Measures].[sales]) -
			// [Measures].[prior], where P is the pair's first element.
			if (mlMetric.getComparison_strategy().equals("difference")) {
				return "CASE " +
						"WHEN ISEMPTY([Measures].[" + mlMetric.getBase_metric() + "]) or ISEMPTY((" +
						pair.first() + ".CurrentMember, [Measures].[" + mlMetric.getComparison_metric() + "])) " +
						"THEN NULL ELSE (" +
						periodsMap.get(mlMetric.getDataset()+"."+mlMetric.getPeriod()).first() + ".CurrentMember, " +
						"[Measures].[" + mlMetric.getBase_metric() + "]) - " +
						"[Measures].[" + mlMetric.getComparison_metric() + "] " +
						"END";
			} else if (mlMetric.getComparison_strategy().equals("ratio")) {
				// For ratio, the same difference is divided by the comparison metric. For example,
				// sales 120 against prior 100 gives (120 - 100) / 100 = 0.2.
				return "CASE " +
						"WHEN ISEMPTY([Measures].[" + mlMetric.getBase_metric() + "]) or ISEMPTY((" +
						periodsMap.get(mlMetric.getDataset()+"."+mlMetric.getPeriod()).first() + ".CurrentMember, " +
						"[Measures].[" + mlMetric.getComparison_metric() + "])) THEN NULL " +
						"ELSE ((" +
						periodsMap.get(mlMetric.getDataset()+"."+mlMetric.getPeriod()).first() + ".CurrentMember, " +
						"[Measures].[" + mlMetric.getBase_metric() + "]) - " +
						"[Measures].[" + mlMetric.getComparison_metric() + "]) / " +
						"[Measures].[" + mlMetric.getComparison_metric() + "] END";
				}
			else {
					logger.warn("Don't recognize time series metric comparison strategy of '" + mlMetric.getComparison_strategy() + "' so metric '" + mlMetric.getBase_metric() + "' will not be added");
			}
			// A missing or unknown comparison strategy breaks out of the switch and reaches the
			// unrecognized-function warning below as well, so two warnings are logged and an empty
			// expression is returned.
			break;
		case "previous":
			// previous takes the base metric at the member one period back, using ParallelPeriod
			// with a lag of 1 at the pair's second element.
			return "CASE " +
					"WHEN ISEMPTY([Measures].[" + mlMetric.getBase_metric() + "]) " +
					"THEN NULL " +
					"ELSE (" + 
					"ParallelPeriod(" +
					pair.second() + ", " +
					"1, " +
					pair.first() + ".CurrentMember), " +
					"[Measures].[" + mlMetric.getBase_metric() + "]) " +
					"END";
		case "period_to_date":
			// period_to_date aggregates the base metric over the periods from the start of the
			// pair's second element up to the current member.
			return "CASE " +
					"WHEN ISEMPTY([Measures].[" + mlMetric.getBase_metric() + "]) " +
					"THEN NULL " +
					"ELSE Aggregate(" +
					"PeriodsToDate(" +
					pair.second() + ", " +
					pair.first() + ".CurrentMember), " +
					"[Measures].[" + mlMetric.getBase_metric() + "]" +
					") END";
		case "rolling":
			// rolling aggregates over the range from interval members back to the current member.
			// With aggregation average, interval 3 and base sales this gives
			// Avg(P.CurrentMember.Lag(3):P.CurrentMember, [Measures].[sales]).
			return calcAggFromMethod(mlMetric.getAggregation(), "initcap") + "(" +
			pair.first() + ".CurrentMember" + ".Lag(" + mlMetric.getInterval() + "):" + 
			pair.first() + ".CurrentMember, " + 
			"[Measures].[" + mlMetric.getBase_metric() + "])";
		default:
			break;
	}
		logger.warn("Don't recognize time series function of '" + mlMetric.getFunction() + "' so metric '" + mlMetric.getBase_metric() + "'will not be added");
		return "";
	}
	
	/**
	 * Maps aggregation words to their MDX function names ignoring case, then applies the requested
	 * case. "average" becomes AVG and then Avg with "initcap". Unmapped values such as "sum" only
	 * have their case changed, to Sum. A null aggregation fails.
	 */
	public static String calcAggFromMethod(String aggregation, String caps) {
		switch (aggregation.toUpperCase(Locale.ROOT)) { 
		case "AVERAGE":
			return changeCase("AVG", caps);
		case "MINIMUM":
			return changeCase("MIN", caps);
		case "MAXIMUM":
			return changeCase("MAX", caps);
		default:
			return changeCase(aggregation, caps);
		}
	}
	
	/**
	 * Applies "upper", "lower" or "initcap" casing. "initcap" upper-cases the first character and
	 * lower-cases the rest, so "mAX" becomes "Max". Any other mode logs a warning and returns the
	 * input unchanged.
	 */
	private static String changeCase(String in, String caps) {
		switch (caps) { 
		case "upper":
			return in.toUpperCase();
			
		case "lower":
			return in.toLowerCase();
		case "initcap":
			if (in.length() == 0) {
				return in;
			} else if (in.length() == 1) {
				return in.toUpperCase();
			} else if (in.length() > 1) {
				return in.substring(0, 1).toUpperCase() + in.substring(1).toLowerCase();
			}
		default:
			logger.warn("Unrecognized capitalization value of '" + caps + "' found. Original aggregate value of '" + in + "' will be used");
			return in;
		}
	}

	// sub in metrics that are now measures and no longer simple calculations
	private static String subMetricValues(MLProject mlProject, String expression) {
		// Splitting on the literal {{metric(' leaves each metric name at the start of a part,
		// ending at the next quote. For "{{metric('sales')}} / 2" the second part yields sales,
		// and if sales is a project metric the token becomes [Measures].[sales]. Names that are
		// not project metrics stay as written, and an empty name is skipped.
		String[] list = expression.split(Pattern.quote("{{metric('"));
		for ( String part : list ) {
			if ( part.indexOf("'") > 0 ) {
				String testMetric = part.substring(0, part.indexOf("'"));
				if ( base_metric_exists(mlProject, testMetric) ) {
					expression = expression.replace("{{metric('" + testMetric + "')}}", "[Measures].[" + testMetric + "]");
				}
			}
		}
		return expression;
	}

	/**
	 * Exact, case-sensitive search of the project-level metrics by unique name. A null metric list
	 * gives false.
	 */
	private static boolean base_metric_exists(MLProject mlProject, String metricName) {
		if ( mlProject.getMetrics() != null ) {
			for ( MLMetric mlMetric : mlProject.getMetrics() ) {
				if ( mlMetric.getUnique_name().equals(metricName) ) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Maps period words to time level types ignoring case, so "Month" gives time_months and
	 * "halfyear" gives time_half_years. Any other value is returned unchanged. A null period
	 * fails.
	 */
	public static String periodToTimeTypes(String period) {
		switch (period.toLowerCase(Locale.ROOT)) { 
		case "day":
			return "time_days";
		case "week":
			return "time_weeks";
		case "month":
			return "time_months";
		case "quarter":
			return "time_quarters";
		case "halfyear":
			return "time_half_years";
		case "year":
			return "time_years";
		default:
			return period;
		}
	}

	private static String updateCalcName(Schema asProject, String name) {
		Boolean found = false;
		String checkName = name;
		// Tries name first, then name_1, name_2 and so on up to name_998, and returns the first
		// candidate that no calculated member uses. For example, with "margin" and "margin_1"
		// taken, it returns "margin_2".
		for (Integer i=1; i<1000; i++) {
			found = false;
			for (CalculatedMember calc : asProject.getCalculatedMembers().getCalculatedMember()) {
				if (calc.getName().equals(checkName)) {
					found = true;
					break;
				}
			}
			if (found) {
			} else {
				return checkName;
			}
			checkName = name + "_" + i;
		}
		while (found);
		return name;
	}

	/**
	 * Creates a degenerate dimension for every dim column of every ML dataset. Each one has a
	 * single hierarchy and a single level backed by a keyed attribute and its key, and is mapped
	 * to the column through the first cube dataset ref. The keyed attributes replace the cube's
	 * attributes.
	 */
	private static Cubes.Cube.Dimensions createCubeDimensions(Cubes.Cube cube, MLProject mlProject) throws Exception {
		Tools.printHeader("");
		Attributes attributes = new Attributes();
		Set<String> sortedDescending = new HashSet<String>();
		Cubes.Cube.Dimensions dims = new Cubes.Cube.Dimensions();
		Integer numDims = 0;
		// Create Dimensions from all the dataset dimension column definitions
		if ( mlProject.getDatasets() != null) {

			for (MLDataset mlDataset : mlProject.getDatasets()) {
				if (mlDataset.getDim_columns() != null) {

					for (String dimObject : mlDataset.getDim_columns()) {
						String dimToAdd = dimObject;
						Dimension dim = new Dimension();
						// For a dim column region, this gives a dimension "region Dimension" with
						// hierarchy "region Hierarchy". Ids are derived from the cube name, the
						// names and a suffix, so they are stable per cube.
						String dimName = dimToAdd + " Dimension";

						dim.setId(Tools.hash(cube.getName() + "." + dimName + ".dim"));
						dim.setName(dimName);
						DimensionProperties dimProps = new DimensionProperties();
						dimProps.setVisibleProperty(true);
						dim.setProperties(dimProps);
						Hierarchy hier = new Hierarchy();
						String hierName = dimToAdd + " Hierarchy";
						hier.setId(Tools.hash(cube.getName() + "." + dimName + "." + hierName + ".hier"));
						hier.setName(hierName);
						HierarchyProperties hierProps = new HierarchyProperties();
						hierProps.setCaptionProperty(dimToAdd + " Hierarchy");
						hierProps.setVisibleProperty(true);
						hierProps.setFilterEmpty(FilterEmptyValuesSetting.ALWAYS);
						DefaultMember mem = new DefaultMember();
						mem.setAllMember(new EmptyElement());
						hierProps.setDefaultMember(mem);
						hier.setProperties(hierProps);
						// create Attribute Reference Id
						String attrRefId = Tools.hash(cube.getName() + "." + dimName + "." + hier.getName() + "." + dimToAdd + ".attrRef");
						String keyRefId = Tools.hash(cube.getName() + "." + dimName + "." + hier.getName() + "." + dimToAdd + ".attrKeyRef");
						Level level = new Level();
						level.setPrimaryAttribute(attrRefId);
						LevelProperties levelProps = new LevelProperties();
						levelProps.setUniqueInParent(false);
						levelProps.setVisibleProperty(true);
						level.setProperties(levelProps);

						hier.getLevel().add(level);
						dim.getHierarchy().add(hier);
						dims.getDimensionRefOrDimension().add(dim);
						MLAttribute tempMLAttr = new MLAttribute(dimToAdd);
						tempMLAttr.setLabel(dimToAdd);
						attributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(
								Factory.createKeyedAttribute(tempMLAttr, attrRefId, keyRefId, "", "cube", sortedDescending, level.isVisible()));
						// The key has one column, the dim column itself. The key ref and the
						// attribute ref that follow are written to the first cube dataset ref, so
						// dim columns from any dataset land there.
						attributes.getAttributeKeyOrKeyedAttributeOrAttribute().add(
								Factory.createAttributeKey(keyRefId, 1, false, false, null));
						// note that if dimension is used for two models, this will be overwritten
						// just adds the key ref to the dataset
						MLToAtScale.addCubeDatasetKeyRef(cube.getDataSets().getCubeDataSet().get(0), keyRefId, new ArrayList<>(Arrays.asList(dimToAdd)), false, "true", attrRefId, null, null);

						// add dimension attribute reference to dimension dataset
						MLToAtScale.addCubeDatasetAttrRef(cube.getDataSets().getCubeDataSet().get(0), attrRefId, dimToAdd, "true");
						numDims++;
					}
				}
			}
		}

		// sortedDescending is filled through Factory.createKeyedAttribute. Any entries are
		// reported together in a single warning.
		if ( sortedDescending.size() > 0) {
			logger.warn("[510] The following degenerate attributes are set to sort descending which is not an option in Design Center. The setting will be retained in SML but may not be supported in Design Center: " + Tools.printSet(sortedDescending, ""));
		}
		cube.setAttributes(attributes);

		// log the number of degenerates created
		if ( numDims > 0 ) {
			logger.info("Creating " + numDims + " degenerate dimension(s)");
		}

		return dims;
	}

	/**
	 * Appends an attribute ref mapping attrId to the named column on a cube dataset ref. The ref
	 * must already have a logical section, as addCubeDataset creates.
	 */
	public static void addCubeDatasetAttrRef( DataSetRef dataSetRef, String attrId, String dimName, String complete ) {
		DataSetAttributeRef ar = new DataSetAttributeRef();
		ar.setId(attrId);
		ar.setComplete(complete);
		ar.setColumn(dimName);
		dataSetRef.getLogical().getKeyRefOrAttributeRef().add(ar);
	}

	/**
	 * Appends a key ref over the join columns to a cube dataset ref. With a role-play prefix, it
	 * gets a new ref path naming that instance. It returns kr.refPathId(), which
	 * createRelationshipsFromML passes on as the ref id override for a rank key.
	 */
	public static String addCubeDatasetKeyRef( DataSetRef dataSetRef, String attrKeyRef, List<String> joincolumns, Boolean unique, String complete, String attrRef, String prefix, String attrName ) {
		DataSetKeyRef kr = new DataSetKeyRef();
		kr.setId(attrKeyRef);
		kr.setUnique(unique);
		kr.setComplete(complete);
		kr.getColumns().addAll(joincolumns);
		if ( Tools.hasStringValue(prefix) ) {
			kr.setRefPath(createRefPath(attrRef, prefix, attrName, null, joincolumns));
		}
		dataSetRef.getLogical().getKeyRefOrAttributeRef().add(kr);
		return kr.refPathId();
	}

	// creates a new ref path that names a role-played instance of the attribute.
	// uses refNaming to distinguish instances; the refId defaults to a hash of the prefix.
	//
	private static RefPath createRefPath(String attrRef, String prefix, String attrName, String overrideRefId, List<String> columns) {
		RefPath refPath = new RefPath();
		RefPath.NewRef newRef = new RefPath.NewRef();

		// Without an override, the refId depends only on the prefix. So all key refs created with
		// the same role-play prefix and no override share one new ref id.
		newRef.setRefId( Tools.coalesce(overrideRefId, Tools.hash(prefix + ".refName")) );
		newRef.setAttributeId(attrRef);
		newRef.setRefNaming(prefix);

		refPath.setNewRef(newRef);
		return refPath;
	}

	/**
	 * Builds a level secondary ref path whose new ref carries the given keyed attribute ref id and
	 * the role-play naming.
	 */
	private static LevelSecondaryRefPath createLevelSecondaryRefPath(String attrKeyRef, String prefix) {
		LevelSecondaryRefPath refPath = new LevelSecondaryRefPath();
		LevelSecondaryRefPath.NewRef newRef = new LevelSecondaryRefPath.NewRef();
		newRef.setRefId(attrKeyRef);
		newRef.setRefNaming(prefix);
		refPath.setNewRef(newRef);
		return refPath;
	}

	/**
	 * Appends an attribute ref mapping attrId to a column on a schema dataset, with unique set to
	 * null. The dataset must already have a logical section.
	 */
	public static void addDatasetAttrRef(DataSet ds, String attrId, String colName, String complete) {
		DataSetAttributeRef ar = new DataSetAttributeRef();
		ar.setId(attrId);
		ar.setUnique(null);
		ar.setComplete(complete);
		ar.setColumn(colName);
		ds.getLogical().getKeyRefOrAttributeRef().add(ar);
	}

	/**
	 * Builds a dataset key ref over colNames. A non-empty refId gives it a ref path with one ref
	 * of that id, and the key ref is appended as is. With no refId, emptyRefPath true gives an
	 * empty ref path. Key refs without a refId go through addOrUpdateIncompleteKeyRef on the
	 * logical section instead of being appended.
	 */
	public static void addDatasetKeyRef(DataSet ds, String attrKeyRef, String refId, List<String> colNames, Boolean unique, String complete, Boolean emptyRefPath) {
		DataSetKeyRef kr = new DataSetKeyRef();
		kr.setId(attrKeyRef);
		kr.setUnique(unique);
		kr.setComplete(complete);
		if ( Tools.hasStringValue(refId) || emptyRefPath ) {
			RefPath refPath = new RefPath();
			if ( Tools.hasStringValue(refId) ) {
				RefPath.Ref ref = new RefPath.Ref();
				if ( refId != null ) {
					ref.setId( refId );
				}
				refPath.getRef().add( ref );
			}
			kr.setRefPath(refPath);
		}
		kr.getColumns().addAll(colNames);
		if ( Tools.hasStringValue(refId) ) {
			ds.getLogical().getKeyRefOrAttributeRef().add(kr);
		} else {
			ds.getLogical().addOrUpdateIncompleteKeyRef(kr);
		}
	}

	/**
	 * Appends a dataset ref for ds to the cube's DataSets, creating the container on first use,
	 * and returns that container. Aggregate flags come from the model's dataset_properties for
	 * this dataset and are then combined with the dataset's own properties.
	 */
	private static Cubes.Cube.DataSets addCubeDataset(Cubes.Cube cube, DataSet ds, MLProject mlProject, MLDataset mlDataset) {
		Cubes.Cube.DataSets datasets = cube.getDataSets();
		if ( ds == null ) {
			System.out.println();
		}
		DataSetRef dsr = new DataSetRef();
		dsr.setId(ds.getId());
		DataSetRefProperties dsrProps = new DataSetRefProperties();
		DataSetRefProperties.AggregateDestinations destinations = new DataSetRefProperties.AggregateDestinations();

		// check whether the model has dataset properties for this dataset
		MLModel mlModel = mlProject.modelFromName(cube.getName());
		MLDatasetProperties modelDatasetProps = null;
		// The model's properties are keyed by the ML dataset's unique name. The model must exist,
		// since its dataset properties are read without a null check.
		if ( mlModel.getDataset_properties() != null ) {
			String dsName = mlDataset.getUnique_name();
			modelDatasetProps = mlModel.getDataset_properties().get(dsName);
		}

		// With no model entry, aggregates are allowed and hinted aggregates are off. With an
		// entry, only the flags it actually sets are copied.
		if ( modelDatasetProps == null ) {
			// here we set defaults when user has specified no overrides
			dsrProps.setAllowAggregates(true);
			dsrProps.setCreateHintedAggregate(false);
		} else {
			// here we set properties from user overrides
			if ( modelDatasetProps.getAllow_aggregates() != null ) {
				dsrProps.setAllowAggregates(modelDatasetProps.getAllow_aggregates());
			}
			if ( modelDatasetProps.getCreate_hinted_aggregate() != null ) {
				dsrProps.setCreateHintedAggregate(modelDatasetProps.getCreate_hinted_aggregate());
			}
		}

		// combine with the project-level dataset properties: a model setting for allow_aggregates
		// takes precedence over the dataset setting, while a dataset-level create_hinted_aggregate=true
		// always turns hinted aggregates on
		if ( ds.getProperties() != null ) {
			// Example: the model has no properties for the dataset, or leaves allow_aggregates null,
			// and the dataset has allow_aggregates false. The result is false. A model value, when
			// present, always wins.
			dsrProps.setAllowAggregates(Tools.coalesce(modelDatasetProps == null ? null : dsrProps.isAllowAggregates(), Tools.isTrueDefaultTrue(ds.getProperties().isAllowAggregates())));
			if (Tools.isTrueDefaultFalse(ds.getProperties().isCreateHintedAggregate())) {
				dsrProps.setCreateHintedAggregate(true);
			}			
		}				

		// destinations is new and nothing here sets its flags, so it is attached only if its
		// getters report a value.
		if (destinations.isAllowLocal() != null || destinations.isAllowPeer() != null || destinations.isAllowPreferred() != null) {
			dsrProps.setAggregateDestinations(destinations);
		}
		dsr.setProperties(dsrProps);
		DataSetLogical logical = new DataSetLogical();
		dsr.setLogical(logical);
		if (datasets == null) {
			datasets = new Cubes.Cube.DataSets();
		}
		datasets.getCubeDataSet().add(dsr);
		return datasets;
	}

	/**
	 * Creates a schema dataset from an ML dataset. The id is derived from the base name plus
	 * ".dataset", and the physical part holds a connection, a query or table, optional alternates
	 * and an immutable flag. An incremental setting adds a key ref and an indicator. A missing
	 * connection throws.
	 */
	public static DataSet createDataset(MLProject mlProject, MLDataset mlDataset, ArrayList<MLConnection> mlConnections, ArrayList<String> attrKeys) throws Exception {

		DataSet ds = new DataSet();
		ds.setId(Tools.hash(Tools.baseName(mlDataset.getUnique_name(), ".dataset") + ".dataset"));
		ds.setName(Tools.baseName(mlDataset.getUnique_name(), ".dataset"));

		// check the project for corresponding dataset properties
		MLDatasetProperties mlProjectDatasetProps = null;
		if ( mlProject.getDataset_properties() != null ) {
			mlProjectDatasetProps = mlProject.getDataset_properties().get(mlDataset.getUnique_name());
		}

		// here we set properties from user overrides
		DataSetProperties dsProps = new DataSetProperties();
		// Without project dataset properties, aggregates are allowed. With them, allow_aggregates
		// defaults to true, and aggregate locality accepts "managed" and "collocated" or
		// "colocated", each ignoring case.
		if ( mlProjectDatasetProps == null ) {
			dsProps.setAllowAggregates(true);
		} else {
			dsProps.setAllowAggregates(Tools.isTrueDefaultTrue(mlProjectDatasetProps.getAllow_aggregates()));
			if ( mlProjectDatasetProps.getAggregate_locality() != null ) {
				DataSetProperties.AggregateLocality aggLocality = new DataSetProperties.AggregateLocality();
				if ( mlProjectDatasetProps.getAggregate_locality().equalsIgnoreCase("managed") ) {
					aggLocality.setManaged(new EmptyElement());
				}
				if (mlProjectDatasetProps.getAggregate_locality().equalsIgnoreCase("collocated") || mlProjectDatasetProps.getAggregate_locality().equalsIgnoreCase("colocated")) {
					aggLocality.setCollocated(new EmptyElement());
				}
				dsProps.setAggregateLocality(aggLocality);
			}
			if ( Tools.isTrueDefaultFalse(mlProjectDatasetProps.getCreate_hinted_aggregate()) ) {
				dsProps.setCreateHintedAggregate(true);
			}
		}

		ds.setProperties(dsProps);
		DataSetPhysical physical = new DataSetPhysical();
		Connection con = new Connection();
		// The connection is resolved by the dataset's connection_id, and its as_connection value
		// becomes the physical connection id.
		MLConnection mlCon = mlProject.mlConnectionFromUniqueName(mlDataset.getConnection_id());
		if (mlCon == null) {
			throw new Exception("Can't find unique connection '" + mlDataset.getConnection_id() + "' required by dataset '" + mlDataset.getUnique_name() + "'");
		}
		con.setId(mlCon.getAs_connection());
		physical.setConnection(con);
		// SQL takes precedence over a table. The SQL becomes a query whose first entry is the
		// default SQL and whose later entries are the per-dialect SQL in list order.
		if (Tools.hasStringValue(mlDataset.getSql())) {
			DataSetPhysical.Query query = new DataSetPhysical.Query();
			Sql sql = new Sql();
			sql.setValue(mlDataset.getSql());
			query.getSql().add(sql);
			if (mlDataset.getDialects() != null) {
				for (MLDialect dialect : mlDataset.getDialects() ) {
					query.getSql().add(new Sql(dialect.getSql(), dialect.getDialect()) );
				}
			}
			physical.getTableOrQuery().add(query);
		} else {
			DataSetPhysical.Table table = new DataSetPhysical.Table();
			// don't clutter the project if it is not needed
			if (!mlCon.getDatabase().equals("<YOUR DATABASE>")) {
				table.setDatabase(mlCon.getDatabase());
			}
			table.setSchema(mlCon.getSchema());
			table.setName(mlDataset.getTable());
			physical.getTableOrQuery().add(table);
		}
		// An alternate can add both a table and a query, each tagged with the alternate type. The
		// alternate table uses the alternate's own connection for database and schema.
		if (mlDataset.getAlternate() != null) {
			if ( Tools.hasStringValue(mlDataset.getAlternate().getTable()) ) {
				DataSetPhysical.Table alternateTable = new DataSetPhysical.Table();
				alternateTable.setAlternate(mlDataset.getAlternate().getType());

				MLConnection mlConnection = mlProject.mlConnectionFromUniqueName(mlDataset.getAlternate().getConnection_id());

				if (Tools.hasStringValue(mlConnection.getDatabase()) && mlConnection.getDatabase().equals("<YOUR DATABASE>") == false ) {
					alternateTable.setDatabase(mlConnection.getDatabase());
				}
				alternateTable.setSchema(mlConnection.getSchema());
				alternateTable.setName(mlDataset.getAlternate().getTable());
				physical.getTableOrQuery().add(alternateTable);
			}
			if ( Tools.hasStringValue(mlDataset.getAlternate().getSql()) ) {
				DataSetPhysical.Query alternateQuery = new DataSetPhysical.Query();
				alternateQuery.setAlternate(mlDataset.getAlternate().getType());
				alternateQuery.setSql(mlDataset.getAlternate().getSql());
				physical.getTableOrQuery().add(alternateQuery);
			}
		}

		if (Tools.isTrueDefaultFalse(mlDataset.getImmutable())) {
			physical.setImmutable(true);
		} else {
			physical.setImmutable(false);
		}
		ds.setPhysical(physical);
		DataSetLogical logical = new DataSetLogical();


		// The incremental key ref id is derived from the dataset name plus ".incremental". It
		// covers the single incremental column and is shared by the key ref, the indicator and the
		// attrKeys entry.
		if (mlDataset.getIncremental() != null) {
			String krUuid = Tools.hash(ds.getName() + ".incremental");

			logical.getKeyRefOrAttributeRef().add(Factory.createKeyRef(krUuid,
					Arrays.asList(mlDataset.getIncremental().getColumn()), false, "true"));

			IncrementalIndicator ii = new IncrementalIndicator();
			// The trailing "s" is stripped before parsing, so "30s" gives 30 and "30" gives 30.
			// Any value that still holds other characters after the strip throws
			// NumberFormatException.
			ii.setGracePeriod(Long.parseLong(mlDataset.getIncremental().getGrace_period().replace("s","")));
			FlatProtoAttributeRef kr = new FlatProtoAttributeRef();
			kr.setId(krUuid);
			ii.setKeyRef(kr);
			logical.setIncrementalIndicator(ii);

			// add key ref to attrs list
			attrKeys.add(krUuid);
		}
		ds.setLogical(logical);

		return ds;
	}

	// creates a table dataset on the default connection
	public static DataSet createDataset(String dsName, ArrayList<MLConnection> mlConnections) throws Exception {
		// Only the first connection is checked for a schema, while the dataset uses
		// defaultConnection. That may be a different connection if one is marked override.
		if (mlConnections == null || mlConnections.size() == 0 || Tools.hasStringValue(mlConnections.get(0).getSchema()) == false ) {
			throw new Exception("No connection information found when creating dataset: " + dsName);
		}
		// The table name is Tools.refOnly of the given name, and aggregates are always allowed.
		// Unlike the ML-based overload, no properties from the project are read.
		MLConnection mlConnection = defaultConnection(mlConnections);
		String mlDatasetName = Tools.addSuffix(dsName, ".dataset");

		DataSet ds = new DataSet();
		ds.setId(Tools.hash(mlDatasetName));
		ds.setName(Tools.baseName(mlDatasetName, ".dataset"));

		DataSetProperties dsProps = new DataSetProperties();
		dsProps.setAllowAggregates(true);
		ds.setProperties(dsProps);
		DataSetPhysical physical = new DataSetPhysical();
		Connection con = new Connection();
		con.setId(mlConnection.getAs_connection());
		physical.setConnection(con);
		DataSetPhysical.Table table = new DataSetPhysical.Table();
		if ( Tools.hasStringValue(mlConnection.getDatabase()) ) {
			table.setDatabase(mlConnection.getDatabase());
		}
		table.setSchema(mlConnection.getSchema());
		table.setName(Tools.refOnly(dsName));

		physical.getTableOrQuery().add(table);
		physical.setImmutable(false);
		ds.setPhysical(physical);
		DataSetLogical logical = new DataSetLogical();
		ds.setLogical(logical);

		return ds;
	}

	// returns the first connection marked as override, otherwise the first connection
	public static MLConnection defaultConnection(ArrayList<MLConnection> mlConnections) {
		if (Tools.hasListValueAny(mlConnections) == false ) { // no connections
			return null;
		}
		for (MLConnection mlCon: mlConnections ) {
			if ( Tools.isTrueDefaultFalse(mlCon.getOverride()) ) {
				return mlCon;
			}
		}
		return mlConnections.get(0); // no override found, return first in list
	}



	/**
	 * Creates a cube dataset ref for a dataset backing degenerate dimensions. When the model has
	 * properties for the dataset, unset flags default to allow aggregates true and hinted
	 * aggregate false. A dataset-level hinted aggregate set to true turns hinted aggregates on in
	 * every case.
	 */
	public static DataSetRef createCubeDatasetRefForDegenerate(DataSet ds, Map<String, MLDatasetProperties> modelDatasetProperties) {
		DataSetRef dsr = new DataSetRef();
		dsr.setId(ds.getId());
		DataSetRefProperties dsProps = new DataSetRefProperties();
		String mlDatasetName = Tools.addSuffix(ds.getName(), ".dataset");
		// needs to accept null value for model
		if (modelDatasetProperties != null && ds != null) {
			MLDatasetProperties props = modelDatasetProperties.get(mlDatasetName);
			if (props != null) {
				if (props.getAllow_aggregates() != null) {
					dsProps.setAllowAggregates(props.getAllow_aggregates());
				} else {
					dsProps.setAllowAggregates(true);
				}
				if (props.getCreate_hinted_aggregate() != null) {
					dsProps.setCreateHintedAggregate(props.getCreate_hinted_aggregate());
				} else {
					dsProps.setCreateHintedAggregate(false);
				}
			}			
		}		
		if ( ds.getProperties() != null ) {
			if (Tools.isTrueDefaultFalse(ds.getProperties().isCreateHintedAggregate())) {
				dsProps.setCreateHintedAggregate(true);
			}
		}		
		dsr.setProperties(dsProps);
		DataSetLogical logical = new DataSetLogical();
		dsr.setLogical(logical);
		return dsr;
	}

	/**
	 * Builds a physical column with a name, an optional SQL and a type. The first character of
	 * dataType is upper-cased, then Datetime becomes DateTime, so "datetime" gives DateTime and
	 * "int" gives Int. An empty dataType throws StringIndexOutOfBoundsException.
	 */
	public static DataSetPhysical.Column createPhysicalColumn(String colName, String dataType, String sql) {
		DataSetPhysical.Column asCol = ObjectFactory.createDataSetPhysicalColumn();
		asCol.getRest().add(ObjectFactory.createColumnPropertiesName(colName));
		if (Tools.hasStringValue(sql)) {
			Sql sqlObject = new Sql();
			sqlObject.setValue(sql);
			asCol.getRest().add(ObjectFactory.createDataSetPhysicalColumnSql(sqlObject));
		}
		asCol.getRest().add(ObjectFactory.createColumnPropertiesType((dataType.substring(0, 1).toUpperCase() + dataType.substring(1)).replace("Datetime", "DateTime")));
		return asCol;
	}

	/**
	 * Like the string overload, but each dialect SQL is added after the default SQL and the type
	 * goes through mapTypeString.
	 */
	public static DataSetPhysical.Column createPhysicalColumn(MLColumn mlColumn) {
		DataSetPhysical.Column asCol = ObjectFactory.createDataSetPhysicalColumn();
		asCol.getRest().add(ObjectFactory.createColumnPropertiesName(mlColumn.getName()));
		if (Tools.hasStringValue(mlColumn.getSql())) {
			Sql sqlObject = new Sql();
			sqlObject.setValue(mlColumn.getSql());
			asCol.getRest().add(ObjectFactory.createDataSetPhysicalColumnSql(sqlObject));
		}
		if (Tools.hasListValueAny(mlColumn.getDialects())) {
			for (MLDialect dialect : mlColumn.getDialects() ) {
				asCol.getRest().add(ObjectFactory.createDataSetPhysicalColumnSql(new Sql(dialect.getSql(), dialect.getDialect()) ));
			}
		}
		asCol.getRest().add(ObjectFactory.createColumnPropertiesType(mapTypeString(mlColumn.getData_type())));
		return asCol;
	}

	/**
	 * Maps an ML data type to a column type. "datetime" in any case gives DateTime. The listed
	 * direct types are lower-cased, so "BIT" gives bit. The types must not be empty, because the
	 * default branch reads the first character.
	 */
	private static String mapTypeString(String mlColType) {
		switch (mlColType.toLowerCase()) {

		// DateTime is the only type where ML has upper case and AS has lower case
		case "datetime":
			return "DateTime";

			// Type values map directly from ML to AS
		case "binary": case "bit": case "inet": case "interval": case "time": case "uniqueidentifier":
		case "uuid": case "varbinary": case "xml":
			return mlColType.toLowerCase();

			// All other ML types convert to standardized AS values
		default:
			// Parameterized types keep their arguments as written. "DECIMAL(18,2)" gives
			// Decimal(18,2), "Binary(16)" gives binary(16) and "time(3)" gives time(3). Any other
			// type only has its first character upper-cased, so "string" gives String.
			if ( mlColType.toLowerCase().startsWith("decimal(") ) {
				return "Decimal("+mlColType.substring(8);
			} else if ( mlColType.toLowerCase().startsWith("binary(") ) {
				return "binary("+mlColType.substring(7);
			} else if ( mlColType.toLowerCase().startsWith("time(") ) {
				return "time("+mlColType.substring(5);
			} else {
				// simply initcap the AS value
				return mlColType.substring(0,1).toUpperCase() + mlColType.substring(1);
			}
		}
	}

	/**
	 * Builds a column with the ML column's name and no SQL. A SQL column is typed from
	 * create_base_type passed through Tools.initCap, with datetime written as DateTime. A map
	 * column is typed String.
	 */
	public static DataSetPhysical.Column createBaseColumn(MLColumn mlColumn) {
		DataSetPhysical.Column asCol = ObjectFactory.createDataSetPhysicalColumn();
		asCol.getRest().add(ObjectFactory.createColumnPropertiesName(mlColumn.getName()));

		if ( Tools.hasStringValue(mlColumn.getSql()) ) {
			String dataType = Tools.initCap(mlColumn.getCreate_base_type());
			if ( dataType.toLowerCase().equals("datetime")) {
				dataType = "DateTime";
			}
			asCol.getRest().add(ObjectFactory.createColumnPropertiesType(dataType));
		}

		// base columns of map columns are typed as String
		if ( mlColumn.getMap() != null ) {
			asCol.getRest().add(ObjectFactory.createColumnPropertiesType("String"));
		}

		return asCol;
	}

	/**
	 * Builds one column entry of a map column. The type string is converted with
	 * SqlPrimitive.fromValue, so it must match one of that enum's values.
	 */
	public static DataSetPhysical.MapColumn.Columns.Column createIndividualMapColumn(String colName, String dataType) {
		DataSetPhysical.MapColumn.Columns.Column asCol = ObjectFactory.createDataSetPhysicalMapColumnColumnsColumn();
		asCol.setName(colName);
		asCol.setType(SqlPrimitive.fromValue(dataType));
		return asCol;
	}

	/**
	 * An explicit dataType is used as given. Otherwise dow_num, week_of_year and year_name become
	 * Int, names starting with had_ or has_ become Boolean, and everything else becomes String.
	 */
	public static DataSetPhysical.Column createPhysicalColumnForDegenerate(Set<String> allDimensions, String colName, String dataType, String sql) {
		DataSetPhysical.Column asCol = ObjectFactory.createDataSetPhysicalColumn();
		asCol.getRest().add(ObjectFactory.createColumnPropertiesName(colName));

		if (Tools.hasStringValue(sql)) {
			Sql sqlObject = new Sql();
			sqlObject.setValue(sql);
			asCol.getRest().add(ObjectFactory.createDataSetPhysicalColumnSql(sqlObject));
		}
		if ( Tools.hasStringValue(dataType)) {
			asCol.getRest().add(ObjectFactory.createColumnPropertiesType(dataType));
		} else if ( Tools.inList(colName, new ArrayList<String>(Arrays.asList("dow_num", "week_of_year", "year_name"))) ) {
			asCol.getRest().add(ObjectFactory.createColumnPropertiesType("Int"));
		} else if ( colName.startsWith("had_") || colName.startsWith("has_")) {
			asCol.getRest().add(ObjectFactory.createColumnPropertiesType("Boolean"));
		} else {
			asCol.getRest().add(ObjectFactory.createColumnPropertiesType("String"));
		}
		return asCol;
	}

	/**
	 * An existing description is returned unchanged. Otherwise one is built from aggregation, base
	 * metric, function, comparison strategy (only when isChild is false), interval and period,
	 * skipping empty parts. For example, sum, sales, rolling, 3 and month give "sum sales rolling
	 * 3 month".
	 */
	private static String generateTimeSeriesDescription(MLMetric calc, Boolean isChild) {
		if ( Tools.hasStringValue(calc.getDescription()) == false ) {
			return (Tools.hasStringValue(calc.getAggregation()) ? calc.getAggregation() + " " : "") +
					calc.getBase_metric() + " " + calc.getFunction() +
					(isChild == false && Tools.hasStringValue(calc.getComparison_strategy())
							?
									" " + calc.getComparison_strategy() : "") +
									((Tools.hasPositiveIntegerValue(calc.getInterval())) ? " " + calc.getInterval() : "") +
									(Tools.hasStringValue(calc.getPeriod()) ? " " + calc.getPeriod() : "");
		}
		return calc.getDescription();
	}

}
