package com.gallario.project_2_0;
import com.gallario.physical.Physical;
import com.gallario.utils.Tools;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.pfl.basic.contain.Pair;

/**
 * Field access makes JAXB write every non-static field, the lookup maps included, which is why
 * removeMapLookups nulls them before output.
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
@XmlRootElement(name = "schema",namespace = "http://www.gallario.com/xsd/project_2_0")
public class Schema
    extends Annotated
{
	private static final Logger logger = LogManager.getLogger(Schema.class);
	@XmlAttribute(name = "name", required = true)
    protected String name;
    // Measure entries are keyed "cubeName!measureName", as built in listReferencedMeasures.
    protected Map<String, Physical> physicalMap = new HashMap<String, Physical>();
    
    protected Map<String,ArrayList<String>> rptIdToDatasourceMap = new HashMap<String, ArrayList<String>>();
    
    // Values are role play prefixes holding a "{0}" placeholder that the role-played name is put
    // into.
    protected Map<String, ArrayList<String>> rolePlayMap = new HashMap<String, ArrayList<String>>();
    
    protected Map<String, ArrayList<String>> datasourceToDatasetsMap = new HashMap<String, ArrayList<String>>();

    //returns the name of the cube whose degenerate dimensions reference the given keyed attribute
    public String cubeNameForSecondary(KeyedAttribute ka) {
    	// Only degenerate dimensions are searched; the first matching cube wins, and null means no
    	// match.
    	for (Cubes.Cube cube : this.getCubes().getCube()) {
    		for (Dimension dimension : cube.getDimensions().getDegenerateDimensionsOnly()) {
    			for (Hierarchy hierarchy : dimension.getHierarchy()) {
    				for (Level level : hierarchy.getLevel()) {
    					for (KeyedAttributeRef kar : level.getKeyedAttributeRefsOnly()) {
    						if (kar.getAttributeId().equals(ka.getId()))
    							return cube.getName();
    					}//KeyAttribute refs
    				}//levels
    			}
    		}//dims
    	}//end cubes
    	return null;
    }
    
    
    // Each "|" part gets the prefix and the results are joined with "!", the same shape as the
    // two-part keys in addIDsToConnectionMap.
    private String applyRolePlay(String prefix,String uniqueName) {
    	//split by |, then apply the role play prefix to each part
    	List<String> newParts = new ArrayList<String>();
    	for (String part : uniqueName.split("\\|")) {
    		newParts.add(prefix.replaceAll("\\{0\\}", part));
    	}//end for
    	return(Tools.stringFromListNoSpace(newParts, "!"));
    }
    
    private void addIDToConnectionMap(String idIn, String eltToAdd) {
    	// Repeated entries for one id are kept in insertion order; the list is changed in place.
    	if (rptIdToDatasourceMap.containsKey(idIn)) {
			ArrayList<String> temp = rptIdToDatasourceMap.get(idIn);
			temp.add(eltToAdd);
			rptIdToDatasourceMap.put(idIn, temp);			
		} else {
			ArrayList<String> temp = new ArrayList<String>();
			temp.add(eltToAdd);
			rptIdToDatasourceMap.put(idIn, temp);
		}    
    }
    
    private void addToDatasourceToDatasetsMap(String idIn, DataSet ds) {
    	if (datasourceToDatasetsMap.containsKey(idIn)) {
			ArrayList<String> temp = datasourceToDatasetsMap.get(idIn);
			// Entry is datasource id, host and port string, database, schema and table joined by
			// "!"; joinWith writes null parts as empty.
			temp.add(StringUtils.joinWith("!",ds.getDatasourceID(),ds.getHostAndPortString(),
					ds.getPhysical().getFirstDatabaseName(),ds.getPhysical().getFirstSchemaName(),ds.getPhysical().getFirstTableName()));
			datasourceToDatasetsMap.put(idIn, temp);			
		} else {
			ArrayList<String> temp = new ArrayList<String>();
			temp.add(StringUtils.joinWith("!",ds.getDatasourceID(),ds.getHostAndPortString(),
					ds.getPhysical().getFirstDatabaseName(),ds.getPhysical().getFirstSchemaName(),ds.getPhysical().getFirstTableName()));
			datasourceToDatasetsMap.put(idIn, temp);
		}    
    }
    
    private void addIDsToConnectionMap(Set<String> uniqueIDs,String eltToAdd) {// Adds each ID, and its role played versions, to the connection map
    	for (String idIn : uniqueIDs) {
    		addIDToConnectionMap(idIn,eltToAdd);
    		String[] elts = idIn.split("\\|");
    		switch (elts.length) {
    	        case 1:
    	        	//if rolePlayMap contains the ID, add the ID with each role play prefix applied
    	    		if (rolePlayMap.containsKey(elts[0])) {
    	    			for (String prefix : rolePlayMap.get(elts[0])) {
    	    				// The "{0}" in the prefix is escaped because replaceAll treats its
    	    				// pattern as a regex.
    	    				addIDToConnectionMap(prefix.replaceAll("\\{0\\}", elts[0]),eltToAdd);
    	    			}//end for role play prefixes
    	    		}
    	            break;
    	        case 2://Attribute role plays have 2 parts  			
    	    		if (rolePlayMap.containsKey(elts[0])) {
    	    			for (String prefix : rolePlayMap.get(elts[0])) {
    	    				// Only the first part selects the prefixes, and each prefix is applied
    	    				// to both parts. Prefix "Ship {0}" on "Date|Year" gives "Ship
    	    				// Date!Ship Year".
    	    				addIDToConnectionMap(prefix.replaceAll("\\{0\\}", elts[0])+"!"+prefix.replaceAll("\\{0\\}", elts[1]),eltToAdd);
    	    			}//end for role play prefixes
    	    		}//is a rolePlay
    	        	break;
    	        default:
    	        	logger.warn("Can't read format of ID: "+idIn+" so not adding connection ID");
    	            break;
    		}//end case 
    	}    //end for loop through IDs
    }
    
    // Column ids are "connection/table/column" with duplicates removed and no fixed order. Returns
    // null, not an empty list, when nothing is found. nameCols and sortCol must be non-null.
    private List<String> getSourceColumnIDs(String asConnectionName,DataSet dataset, List<String> nameCols,List<String> keyCols,String sortCol){
    	//gets a unique list of the column IDs for the key, name and sort columns
    	Set<String> colSet = new HashSet<String>();
    	for (String col: nameCols) {
    		colSet.add(StringUtils.joinWith("/",asConnectionName,dataset.getPhysical().getFirstTableName(),col));
    	}//end for loop through name columns
    	if (keyCols != null && keyCols.size() > 0) {
    		for (String col: keyCols) {
        		colSet.add(StringUtils.joinWith("/",asConnectionName,dataset.getPhysical().getFirstTableName(),col));
        	}//end for loop through key columns
    	}
    	if (sortCol.length() > 0) {
    		colSet.add(StringUtils.joinWith("/",asConnectionName,dataset.getPhysical().getFirstTableName(),sortCol));
    	}//end sort col check
    	List<String> colList = new ArrayList<String>();
    	colList.addAll(colSet);
    	if (!colList.isEmpty()) {
    		return(colList);
    	} else {
    		return(null);
    	}   	
    }
        
    private Set<String> addToColSet(Set<String> attrSet, Set<String> colSet) {
    	//use attrSet list to look in physical map and add key, name and sort columns to set
    	for (String attrName : attrSet) {
    		// A null colSet is allocated only inside the loop, so an empty attrSet returns the
    		// null it was given.
    		if (colSet == null) {
    			colSet = new HashSet<String>();
    		}
    		//lookup name in physical map w/o braces
    		Physical attrPhysical = getPhysicalIgnoreBraces(physicalMap,attrName);
    		// The first attribute missing from the physical map ends the loop; the attributes
    		// after it are not added.
    		if  (attrPhysical == null) {//if this is null, then it must be a conditional attribute
    			return colSet;
    		} else {
    			colSet.add(StringUtils.joinWith("/", attrPhysical.getAsConnectionID(), attrPhysical.getDataset().getPhysical().getFirstTableName(),attrPhysical.getNameColumn()));
    			for (String keyCol : attrPhysical.getKeyColumns()) {
    				colSet.add(StringUtils.joinWith("/", attrPhysical.getAsConnectionID(), attrPhysical.getDataset().getPhysical().getFirstTableName(),keyCol));
    			}
    			if (attrPhysical.getSortColumn().length() > 0) {
        			colSet.add(StringUtils.joinWith("/", attrPhysical.getAsConnectionID(), attrPhysical.getDataset().getPhysical().getFirstTableName(),attrPhysical.getSortColumn()));
    			}    			
    		}
    	}
    	return colSet;
    }
    
  //given cube name and expression, find the measures the expression refers to:
  //physical measures are added to attrList, calculated ones are followed recursively,
  //unknown ones are added to warnSet. Returns the expression with the references removed and attrList
 	public Pair<String,Set<String>> listReferencedMeasures(String cubeName, String expression, String calcName, Set<String> attrList, Set<String> warnSet) {
 		expression = expression.replaceAll("[\\n]", " ");
 		Integer end = 0;
 		Integer start = expression.indexOf("[Measures].[");
 		String newExpression = expression;
 		if (start >= 0 ) {//found a measure reference
 			Integer prevStart = start;
 			start += ("[Measures].[".length());//find the closing bracket
 			// An empty name "[Measures].[]" gives end 0 and is reported as malformed, like a
 			// missing "]".
 			end=expression.substring(start).indexOf("]");//end is relative to start
 			if (end > 0) {//means found an end
 				String measureName = expression.substring(start,start+end);
 				Physical measPhysical = physicalMap.get(cubeName+"!"+measureName);
 				// The reference is cut out from "[Measures].[" through its "]". For
 				// "[Measures].[Sales]+1": prevStart 0, start 12, end 5, measureName "Sales",
 				// newExpression "+1".
 				newExpression = expression.substring(0,prevStart)+expression.substring(start+end+1);
 				if (measPhysical == null) {//not in the physical map, so remember it for warnings
 					if (!warnSet.contains(measureName)) {
 						warnSet.add(measureName);
 					}
 	 				// An unknown measure ends the scan, so later references in this expression are
 	 				// not examined.
 	 				return(new Pair<String, Set<String>>(newExpression,attrList));
 				} else { //must be AS physical 				
	 				if (measPhysical.getExpression().length()  == 0) {//physical => add to measList								
	 					attrList.add(cubeName+"!"+measureName);
	 				} else {//this measure refers to other measures
	 					// The measure name stands in as calcName for warnings; only the collected
	 					// set is kept from the nested result.
	 					Pair<String,Set<String>> newPair = listReferencedMeasures(cubeName, measPhysical.getExpression(), expression.substring(start,start+end),attrList,warnSet);
	 					attrList = newPair.second();					
	 				}
 				}//end else - must be AS physical 
 			} else {//end at least one end was found
 				logger.warn("calculated metric '"+calcName+"' is malformed (brackets don't match up): "+expression);
 				return(new Pair<String, Set<String>>(newExpression,attrList));
 			}//end not even one ] under measures
 			
 			// The recursive call works on newExpression and stops once that holds no measure
 			// reference.
 			if (expression.indexOf("[Measures].[") >= 0) {//found another
 				Pair<String,Set<String>> newPair = listReferencedMeasures(cubeName, newExpression, calcName, attrList, warnSet);
 				attrList = newPair.second();
 				newExpression = newPair.first();
 			}
 			return(new Pair<String, Set<String>>(newExpression,attrList));
 		} else {//assume we are ending
 			return(new Pair<String, Set<String>>(newExpression,attrList));
 		}
	}//end list dependent metrics

 	public Pair<String,Set<String>> listReferencedAttributes(String expression,String calcName,Set<String> attrList) {
		/*The following rules are used to find out which attributes are really 
		 * being referenced:
		 * a. start the loc pointer at the beginning of the expression and find the first bracket
		 * b. if a bracket is found, complete until the next close bracket
		 * c. if the close bracket is followed by ".[", then go to the next bracket set and restart at b.
		 * d. otherwise add the whole bracketed reference to the attr list and remove it from the expression
		 * e. if the expression has more [, then go back to a. Otherwise done
		*/
 		
 		Integer end = 0;
		Integer start = expression.indexOf("[");
		String newExpression = expression;
		Boolean keepGoing;
		if (start >= 0 ) {//found an opening bracket

			Integer prevStart = start;
			keepGoing = true;
			while (keepGoing) {
				// end is counted from start+1, so the closing bracket sits at start+end+1.
				end=expression.substring(start+1).indexOf("]");
				if (end < 0) {
					logger.error("Calculated metric '"+calcName+"' is malformed. Brackets for referenced attribute don't match up: "+expression);
					return(new Pair<String, Set<String>>(newExpression,attrList));
				} 
				Integer thisEnd = start+end+2;//start of next piece
				// The length test keeps the three-character look-ahead inside the string. For
				// "[Date].[Year]+1": first pass end 4 and "].[" at 5, so start moves to 7; second
				// pass end 4, "]+1" follows, so "[Date].[Year]" is added and "+1" is left.
				if (((start+end+4) <= expression.length()) && (expression.substring(start+end+1, (start+end+1) +3).equals("].["))) {//means reference split across brackets
					start = start+end+3;//sets the pointer to just after the "].["
				} else {//otherwise we are done
					keepGoing = false;
					attrList.add(expression.substring(prevStart,start+end+2));//remember end is relative to start
					newExpression = expression.substring(0,prevStart)+expression.substring(start+end+2);				
				}
			}//end while
			if (newExpression.indexOf("[") >= 0) {//found another
				Pair<String,Set<String>> newPair = listReferencedAttributes(newExpression, calcName, attrList);
				attrList = newPair.second();
				newExpression = newPair.first();
			}
			return(new Pair<String, Set<String>>(newExpression,attrList));
		} else {//assume we are ending
			return(new Pair<String, Set<String>>(newExpression,attrList));
		}
	}
		
		
	public void printPhysicalMapKeys() {
		System.out.println("*** Physical Map Keys ***");
		for (Map.Entry<String, Physical> key : physicalMap.entrySet()) {
			System.out.println(key.getKey());
		}
	}
		
	//returns the measure expression given measure name. Looks in the calculated members list
	public String expressionLookup(String measureName) {
		if (this.getCalculatedMembers() != null) {
			for (CalculatedMember calc : this.getCalculatedMembers().getCalculatedMember()) {
				// Case-insensitive and first match wins; "" means no calculated members or no
				// match.
				if (calc.getName().equalsIgnoreCase(measureName)) {
					return(calc.getExpression());
				}
			}
		} 
		return "";
	}//end expressionLookup
	
	// Returns "" rather than null when no cube matches, ignoring case.
	public String getCubeUUIDFromName(String cubeName) {
		for (Cubes.Cube cube : this.getCubes().getCube()) {
			if (cube.getName().equalsIgnoreCase(cubeName)) {
			    return(cube.getId());
			}
		}
		return "";
	}

	//used to remove all the ones that are only used in building this model
	public void removeMapLookups() {
		// Call only after all lookups are done: methods that read these maps fail once they are
		// null. JAXB leaves null fields out of the XML.
		Tools.printHeader("Removes objects of temporary use only, not in original project XML");
		setPhysicalMap(null);
		setDatasourceToDatasetsMap(null);
		setConnectionDetailsMap(null);
		setRptIdToDatasourceMap(null);
		setDatasetToCubesMap(null);
		setRolePlayMap(null);
	}//end remove map lookup

	private void addReplacement(Map<String, String> replacements, String id, String hash) {
		// The first hash stored for an id is kept; later ones are ignored.
		if (!replacements.containsKey(id)) {
			replacements.put(id, hash);
		}//end map does not have id		
	}

}
