/*
 * Models a hierarchy: a unique name and id, display text, a folder, a hidden flag, an optional
 * default member and an ordered list of levels. A static helper turns free text for the
 * empty-value filter into a FilterEmptyValuesSetting. Another tells whether such text counts as
 * the default, treating missing text and "always" alike. positionOfLevel finds a level by name in
 * the levels list, so that list's order defines level positions. The name-only constructor
 * prepares an empty level list. The no-argument one leaves levels null, so positionOfLevel needs
 * setLevels first on such an instance.
 */
package com.gallario.ml_model;

import com.gallario.project_2_0.FilterEmptyValuesSetting;
import com.gallario.utils.Tools;

import java.util.ArrayList;
import java.util.Locale;

import lombok.Data;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
public class MLHierarchy {

    private String unique_name;

    private String unique_id;
    private String label;
    private String description;
    /**
     * Stored as raw text rather than the enum; convertToFilterSetting maps text of this kind to
     * FilterEmptyValuesSetting.
     */
    private String filter_empty;
    private String folder;
    /**
     * Boxed, so null (not set) differs from false and is compared as its own value in equals.
     */
    private Boolean is_hidden;

    /**
     * May be null; equals and hashCode then treat it like any other null field.
     */
    private MLHierarchy.MLDefaultMember default_member;

    /**
     * Order matters: positionOfLevel reports a level's index in this list.
     */
    private ArrayList<MLLevel> levels;

    /**
     * Nested value holding an expression and a flag about applying it only when in a query; both
     * are boxed, so either may be null.
     */
    @Configuration
    @Data
    public static class MLDefaultMember{
        private String expression;
        private Boolean apply_only_when_in_query;

        public MLDefaultMember(String expression, Boolean apply_only_when_in_query){
            this.expression = expression;
            this.apply_only_when_in_query = apply_only_when_in_query;
        }

        public MLDefaultMember(){}

        public String getExpression() {
            return expression;
        }

        public Boolean getApply_only_when_in_query() {
            return apply_only_when_in_query;
        }

        public void setExpression(final String expression) {
            this.expression = expression;
        }

        public void setApply_only_when_in_query(final Boolean apply_only_when_in_query) {
            this.apply_only_when_in_query = apply_only_when_in_query;
        }

        /**
         * Checks the flag before the expression; the order only decides which mismatch is found
         * first, not the result.
         */
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof MLDefaultMember)) return false;
            final MLDefaultMember other = (MLDefaultMember) o;
            if (!other.canEqual(this)) return false;
            final Object this$apply_only_when_in_query = this.getApply_only_when_in_query();
            final Object other$apply_only_when_in_query = other.getApply_only_when_in_query();
            if (this$apply_only_when_in_query == null ? other$apply_only_when_in_query != null : !this$apply_only_when_in_query.equals(other$apply_only_when_in_query))
                return false;
            final Object this$expression = this.getExpression();
            final Object other$expression = other.getExpression();
            if (this$expression == null ? other$expression != null : !this$expression.equals(other$expression))
                return false;
            return true;
        }

        protected boolean canEqual(final Object other) {
            return other instanceof MLDefaultMember;
        }

        /**
         * Folds the flag, then the expression, with multiplier 59 and 43 for a null. Boolean.TRUE
         * hashes to 1231, so TRUE with a null expression gives (59+1231)*59+43 = 76153.
         */
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $apply_only_when_in_query = this.getApply_only_when_in_query();
            result = result * PRIME + ($apply_only_when_in_query == null ? 43 : $apply_only_when_in_query.hashCode());
            final Object $expression = this.getExpression();
            result = result * PRIME + ($expression == null ? 43 : $expression.hashCode());
            return result;
        }

        public String toString() {
            return "MLHierarchy.MLDefaultMember(expression=" + this.getExpression() + ", apply_only_when_in_query=" + this.getApply_only_when_in_query() + ")";
        }
    }


    /**
     * Lower-cases with Locale.ROOT so the match does not shift with the default locale, such as
     * Turkish dotless-i rules. It maps "yes" and "true" to YES, and "no" and "false" to NO. Any
     * other text, such as "maybe" or an empty string, falls to ALWAYS; for example, "TRUE" gives
     * YES.
     */
    static public FilterEmptyValuesSetting convertToFilterSetting(String  value)
    {
        if (value != null)
            switch (value.toLowerCase(Locale.ROOT))
            {
                case "yes": return  FilterEmptyValuesSetting.YES;
                case "true": return  FilterEmptyValuesSetting.YES;
                case "no": return  FilterEmptyValuesSetting.NO;
                case "false": return  FilterEmptyValuesSetting.NO;
                case "always": return  FilterEmptyValuesSetting.ALWAYS;
                default: return  FilterEmptyValuesSetting.ALWAYS;
            }
        // Reached only for null input, because the switch returns for every non-null value.
        return  FilterEmptyValuesSetting.ALWAYS;
    }


    /**
     * Starts with an empty, modifiable level list, so levels can be appended and positionOfLevel
     * works at once.
     */
    public MLHierarchy(String name) {
        unique_name = name;
        levels = new ArrayList<>();
    }


    /**
     * Leaves every field null, including levels; positionOfLevel throws NullPointerException until
     * setLevels is called.
     */
    public MLHierarchy() {
    }


    public String getUnique_name() {
        return unique_name;
    }

    public void setUnique_name(String unique_name) {
        this.unique_name = unique_name;
    }


    /**
     * Returns true when Tools.hasStringValue reports no value, or when the text equals "always" in
     * any case; "yes", "no" and all other text give false. Unknown text such as "maybe" therefore
     * yields false here, even though convertToFilterSetting maps it to ALWAYS.
     */
    public static Boolean filterEmptyIsDefault(String value){
        if (!Tools.hasStringValue(value) )
            return true;
        if (value.toLowerCase(Locale.ROOT).equals("always"))
            return true;
        return false;
    }


    /**
     * Scans the levels from index 0 and returns the first index whose unique_name equals
     * levelName, or -1 when none matches. With duplicate names the earliest one wins, and the
     * match is case-sensitive. For example, levels [Year, Month, Day] with "Month" give 1. A level
     * whose unique_name is null throws NullPointerException when reached.
     */
    public Integer positionOfLevel(String levelName){
            for (Integer levelNum = 0; levelNum<getLevels().size();levelNum++)
                if (getLevels().get(levelNum).getUnique_name().equals(levelName))
                    return levelNum;
            return -1;
    }


    public String getUnique_id() {
        return unique_id;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getFilter_empty() {
        return filter_empty;
    }

    public String getFolder() {
        return folder;
    }

    public Boolean getIs_hidden() {
        return is_hidden;
    }

    public MLHierarchy.MLDefaultMember getDefault_member() {
        return default_member;
    }

    public ArrayList<MLLevel> getLevels() {
        return levels;
    }

    public void setUnique_id(final String unique_id) {
        this.unique_id = unique_id;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setFilter_empty(final String filter_empty) {
        this.filter_empty = filter_empty;
    }

    public void setFolder(final String folder) {
        this.folder = folder;
    }

    public void setIs_hidden(final Boolean is_hidden) {
        this.is_hidden = is_hidden;
    }

    public void setDefault_member(final MLHierarchy.MLDefaultMember default_member) {
        this.default_member = default_member;
    }

    /**
     * Keeps the caller's list itself, so later changes to it are seen by positionOfLevel and
     * equals.
     */
    public void setLevels(final ArrayList<MLLevel> levels) {
        this.levels = levels;
    }

    /**
     * Compares all nine fields null-safely, starting with is_hidden. levels is compared as a list,
     * so the same levels in another order are unequal; the default member uses its own equals.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof MLHierarchy)) return false;
        final MLHierarchy other = (MLHierarchy) o;
        if (!other.canEqual(this)) return false;
        final Object this$is_hidden = this.getIs_hidden();
        final Object other$is_hidden = other.getIs_hidden();
        if (this$is_hidden == null ? other$is_hidden != null : !this$is_hidden.equals(other$is_hidden)) return false;
        final Object this$unique_name = this.getUnique_name();
        final Object other$unique_name = other.getUnique_name();
        if (this$unique_name == null ? other$unique_name != null : !this$unique_name.equals(other$unique_name))
            return false;
        final Object this$unique_id = this.getUnique_id();
        final Object other$unique_id = other.getUnique_id();
        if (this$unique_id == null ? other$unique_id != null : !this$unique_id.equals(other$unique_id)) return false;
        final Object this$label = this.getLabel();
        final Object other$label = other.getLabel();
        if (this$label == null ? other$label != null : !this$label.equals(other$label)) return false;
        final Object this$description = this.getDescription();
        final Object other$description = other.getDescription();
        if (this$description == null ? other$description != null : !this$description.equals(other$description))
            return false;
        final Object this$filter_empty = this.getFilter_empty();
        final Object other$filter_empty = other.getFilter_empty();
        if (this$filter_empty == null ? other$filter_empty != null : !this$filter_empty.equals(other$filter_empty))
            return false;
        final Object this$folder = this.getFolder();
        final Object other$folder = other.getFolder();
        if (this$folder == null ? other$folder != null : !this$folder.equals(other$folder)) return false;
        final Object this$default_member = this.getDefault_member();
        final Object other$default_member = other.getDefault_member();
        if (this$default_member == null ? other$default_member != null : !this$default_member.equals(other$default_member))
            return false;
        final Object this$levels = this.getLevels();
        final Object other$levels = other.getLevels();
        if (this$levels == null ? other$levels != null : !this$levels.equals(other$levels)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MLHierarchy;
    }

    /**
     * Folds the nine fields in the same order as equals, with multiplier 59 and 43 for each null,
     * so equal hierarchies hash alike.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $is_hidden = this.getIs_hidden();
        result = result * PRIME + ($is_hidden == null ? 43 : $is_hidden.hashCode());
        final Object $unique_name = this.getUnique_name();
        result = result * PRIME + ($unique_name == null ? 43 : $unique_name.hashCode());
        final Object $unique_id = this.getUnique_id();
        result = result * PRIME + ($unique_id == null ? 43 : $unique_id.hashCode());
        final Object $label = this.getLabel();
        result = result * PRIME + ($label == null ? 43 : $label.hashCode());
        final Object $description = this.getDescription();
        result = result * PRIME + ($description == null ? 43 : $description.hashCode());
        final Object $filter_empty = this.getFilter_empty();
        result = result * PRIME + ($filter_empty == null ? 43 : $filter_empty.hashCode());
        final Object $folder = this.getFolder();
        result = result * PRIME + ($folder == null ? 43 : $folder.hashCode());
        final Object $default_member = this.getDefault_member();
        result = result * PRIME + ($default_member == null ? 43 : $default_member.hashCode());
        final Object $levels = this.getLevels();
        result = result * PRIME + ($levels == null ? 43 : $levels.hashCode());
        return result;
    }

    public String toString() {
        return "MLHierarchy(unique_name=" + this.getUnique_name() + ", unique_id=" + this.getUnique_id() + ", label=" + this.getLabel() + ", description=" + this.getDescription() + ", filter_empty=" + this.getFilter_empty() + ", folder=" + this.getFolder() + ", is_hidden=" + this.getIs_hidden() + ", default_member=" + this.getDefault_member() + ", levels=" + this.getLevels() + ")";
    }
}
