package com.gallario.ml_model;

import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.Data;

@Data
public class MLCalculationGroup {
    private String unique_name;
    private String unique_id;
    private String label;
    private String description;
    private String folder;
    private Boolean isHidden;
    private Number precedence;
    private List<MLCalculatedMember> calculated_members;

    // To order the members, put is_default members
    // first (potentially there could be more than one)
    // then order the rest alphabetically.
    public void OrderMembers() {
        // start by making a new list of the new ordered members
        List<MLCalculatedMember> newMembers = new ArrayList<>();
        // first we collect the secondaries
        // copy secondary members into the new list
        for (MLCalculatedMember member : this.getCalculated_members()) {
            if (Tools.isFalseDefaultFalseNew(member.getIs_default())) {
                // Each member added here needs a non-null unique_name, or the sort below throws
                // NullPointerException; equal names keep their original order.
                newMembers.add(member);
            }
        }
        // sort secondary members alphabetically
        newMembers.sort(Comparator.comparing(MLCalculatedMember::getUnique_name));
        // then we insert the default members at the front,
        // so the last default found ends up first
        for (MLCalculatedMember member : this.getCalculated_members()) {
            // Runs after the sort, so defaults are never alphabetized and always precede every
            // secondary member.
            if (Tools.isTrueDefaultFalse(member.getIs_default())) {
                // member is set as default: clear the flag
                // and add it at the beginning of the list
                member.setIs_default(null);
                newMembers.add(0, member);
            }
        }
        // save the new list back into the object to be exported
        this.setCalculated_members(newMembers);
    }
}
