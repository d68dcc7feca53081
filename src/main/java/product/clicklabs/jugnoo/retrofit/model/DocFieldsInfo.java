/*
 * Holds one document field, as Gson parses it or as the constructor builds it. Only value has a
 * setter, so the entered value is the one part that changes after parsing. sub_fields nests
 * further DocFieldsInfo, which makes a field a small tree.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A field of a verification document (its number, expiry date, ...): how it is entered (its
 * type, the values to choose from, its length), whether it must be filled, and its value. A
 * field may have to match another one (match_key) or depend on one (ref_key).
 */
public class DocFieldsInfo {

    @SerializedName("key")
    private String key;
    @SerializedName("label")
    private String label;
    @SerializedName("type")
    private String type;
    @SerializedName("value")
    private String value;
    /**
     * Null when absent. getSubFields returns it as it is, so callers check for null.
     */
    @SerializedName("sub_fields")
    private ArrayList<DocFieldsInfo> subFields;
    @SerializedName("value_list")
    private ArrayList<String> valueList;
    /**
     * An Integer, so a missing max_length leaves it null; the booleans below read false instead.
     */
    @SerializedName("max_length")
    private Integer maxLength;
    @SerializedName("match_key")
    private String matchKey;
    @SerializedName("ref_key")
    private String refKey;
    /**
     * False when the key is absent, so a field counts as optional unless the server marks it.
     */
    @SerializedName("is_mandatory")
    private boolean isMandatory;
    @SerializedName("is_sub_field")
    private boolean isSubField;

    /**
     * Takes every field in declaration order. The two lists are kept as passed, not copied.
     */
    public DocFieldsInfo(String key, String label, String type, String value, ArrayList<DocFieldsInfo> subFields,
                         ArrayList<String> valueList, Integer maxLength, String matchKey, String refKey,
                         boolean isMandatory, boolean isSubField) {
        this.key = key;
        this.label = label;
        this.type = type;
        this.value = value;
        this.subFields = subFields;
        this.valueList = valueList;
        this.maxLength = maxLength;
        this.matchKey = matchKey;
        this.refKey = refKey;
        this.isMandatory = isMandatory;
        this.isSubField = isSubField;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ArrayList<DocFieldsInfo> getSubFields() {
        return subFields;
    }

    /** The values to choose from; empty for fields that are typed. */
    public ArrayList<String> getValueList() {
        // On null it gives a new empty list without storing it, so adding to that result changes
        // nothing the field keeps.
        return valueList == null ? new ArrayList<>() : valueList;
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public String getMatchKey() {
        return matchKey;
    }

    public String getRefKey() {
        return refKey;
    }

    public boolean isMandatory() {
        return isMandatory;
    }
}
