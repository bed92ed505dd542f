/*
 * Describes a join from a dataset's columns to a dimension level, optionally role-played, and
 * offers helpers over it. format renders it as one readable line, matches compares it against
 * given names ignoring case, and addIfNew appends it to a path unless it repeats the path's last
 * entry. copy builds a new instance with its own from, to and join-column list. asRefId resolves
 * it against a Schema by walking the dataset's key refs and every level's keyed attribute refs to
 * find the ref id they share.
 */
package com.gallario.ml_model;

import com.gallario.project_2_0.Cubes;
import com.gallario.project_2_0.DataSet;
import com.gallario.project_2_0.DataSetKeyRef;
import com.gallario.project_2_0.Dimension;
import com.gallario.project_2_0.Hierarchy;
import com.gallario.project_2_0.KeyedAttribute;
import com.gallario.project_2_0.KeyedAttributeRef;
import com.gallario.project_2_0.Level;
import com.gallario.project_2_0.RefPath;
import com.gallario.project_2_0.Schema;
import com.gallario.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import lombok.Data;

@Data
public class MLRelationship{
    private String unique_name;
    private MLFrom from;
    private MLTo to;
    private String role_play;
    private String type;
    private Boolean m2m;
    private String sort_key;
    private MLConstraintTranslation constraint_translation;

    /**
     * Creates empty from and to parts up front, because every other method reads through getFrom()
     * and getTo() without checking them for null.
     */
    public MLRelationship(){
        setFrom(new MLFrom());
        setTo(new MLTo());
    }
    public String format(){
        String roleplay = "";
        if(Tools.hasStringValue(this.getFrom().getDimension())){
            roleplay = "("+this.getFrom().getDimension()+") ";
        }
        // Only the first join column is printed, so the list must hold at least one entry; for
        // example, from dimension Store, dataset sales, join column store_id, to Geo.City with
        // type many-to-one gives "(Store) sales.store_id -> Geo.City (many-to-one)", and the
        // prefix is left out when the from dimension has no value.
        return roleplay+this.getFrom().getDataset()+"."+this.getFrom().getJoin_columns().get(0)+" -> "+
                this.getTo().getDimension()+"."+this.getTo().getLevel()+
                        " ("+this.getType()+
                        ")";
    }
    public void addIfNew(List<MLRelationship> singlePath){
        if(Tools.hasListValueAny(singlePath))
        {
            MLRelationship rel = singlePath.get(singlePath.size() - 1);
            // Only the last relationship in the path is compared, so a repeat of an earlier,
            // non-adjacent entry is still appended; names are compared with case, and type, m2m
            // and sort_key play no part in the test.
            if(getFrom().getDataset().equals(rel.getFrom().getDataset())
                    && Tools.listsMatchWithOrder(getFrom().getJoin_columns(), rel.getFrom().getJoin_columns())
                    && getTo().getDimension().equals(rel.getTo().getDimension())
                    && getTo().getLevel().equals(rel.getTo().getLevel())
                    && Tools.stringsMatch(getRole_play(), rel.getRole_play())
            ){
                // do not add: same as the last relationship in the path
            }else{
                singlePath.add(this);
            }
        }else{
            if(singlePath == null){
                singlePath = new ArrayList<>();
            }
            singlePath.add(this);
        }
    }
    /**
     * Looks up the keyed attribute by the target level and dimension, scoped to the cube's name
     * when a cube is given, and the source dataset by name; it returns the first matching ref id
     * or null when no key ref and level agree.
     */
    public String asRefId(Schema asProject, Cubes.Cube cube){
        KeyedAttribute ka = asProject.getKeyedAttributeFromNameAndDim(getTo().getLevel(), getTo().getDimension(),
                cube==null ? null:cube.getName());
        DataSet ds = asProject.datasetFromName(this.getFrom().getDataset());
        // Only key refs whose columns equal the join columns in the same order and that carry at
        // least one ref are searched further.
        for(DataSetKeyRef kr: ds.getLogical().getKeyRefsOnly()){
            if(Tools.listsMatchWithOrder(kr.getColumns(), this.getFrom().getJoin_columns())
                    && kr.getRefPath()!=null
                    && Tools.hasListValueAny(kr.getRefPath().getRef())
            ){
                for(RefPath.Ref ref: kr.getRefPath().getRef()){
                    for(Dimension dimension: asProject.getDimensions().getDimensions()){
                        for(Hierarchy hierarchy: dimension.getHierarchy()){
                            for(Level level: hierarchy.getLevel()){
                                for(KeyedAttributeRef kar: level.getKeyedAttributeRefsOnly()){
                                    // A hit needs a level's attribute ref that points at the
                                    // resolved keyed attribute and names the same ref id as this
                                    // key ref, so the returned value always equals that ref's id.
                                    if(Tools.hasStringValue(kar.getAttributeId())
                                            && kar.getAttributeId().equals(ka.getId())
                                            && ref.getId().equals(kar.getRefId())
                                    ){
                                        return kar.getRefId(); // found
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return null; // not found
    }

    public boolean matches(String leftDatasetName, List<String> leftColumns, String rightDimName, String rightAttrName, String rolePlay){
        // Unlike addIfNew, which compares names with case, every part here is compared ignoring
        // case, so a relationship to dimension geo matches a request for GEO.
        if(this.getFrom().getDataset().equalsIgnoreCase(leftDatasetName)
                && (Tools.listsMatchWithOrderCaseInsensitive(this.getFrom().getJoin_columns(), leftColumns))
                && this.getTo().getDimension().equalsIgnoreCase(rightDimName)
                && this.getTo().getLevel().equalsIgnoreCase(rightAttrName)
                && Tools.stringsMatchCaseInsensitive(this.getRole_play(), rolePlay)){
            return true;
        }

        return false;
    }

    public MLRelationship copy() throws JAXBException, IOException {
        MLRelationship newRel = new MLRelationship();

        newRel.setUnique_name(this.getUnique_name());

        MLFrom from= new MLFrom();
        from.setDimension(this.getFrom().getDimension());
        from.setHierarchy(this.getFrom().getHierarchy());
        from.setLevel(this.getFrom().getLevel());
        from.setDataset(this.getFrom().getDataset());
        // A new list is filled so that edits to the copy's join columns leave this relationship's
        // list untouched; constraint_translation, by contrast, is assigned the same object and
        // stays shared.
        from.setJoin_columns(new ArrayList<>());
        from.getJoin_columns().addAll(this.getFrom().getJoin_columns());
        newRel.setFrom(from);

        MLTo to= new MLTo();
        to.setDimension(this.getTo().getDimension());
        to.setLevel(this.getTo().getLevel());
        to.setRow_security(this.getTo().getRow_security());
        newRel.setTo(to);
        newRel.setType(this.getType());
        newRel.setM2m(this.getM2m());
        newRel.setSort_key(this.getSort_key());
        newRel.setRole_play(this.getRole_play());
        newRel.setConstraint_translation(this.getConstraint_translation());

        return newRel;
    }

}
