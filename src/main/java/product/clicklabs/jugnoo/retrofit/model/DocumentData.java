/*
 * Holds a verification document as Gson parses it, and passes it between screens as a Parcelable
 * by way of JSON. writeToParcel writes the whole object as one Gson string, and CREATOR parses
 * that string back. Every SerializedName field, nested DocFieldsInfo included, therefore survives
 * the trip without a field-by-field parcel.
 */
package product.clicklabs.jugnoo.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A verification document of the user: its images (one slot per image the document needs),
 * its fields, and its status (a Constants.DocStatuses status).
 */
public class DocumentData implements Parcelable {

    @SerializedName("doc_id")
    private int docId;
    @SerializedName("doc_type")
    private int docType;
    @SerializedName("doc_name")
    private String docName;
    @SerializedName("doc_status")
    private int docStatus;
    @SerializedName("num_images_required")
    private int numImagesRequired;
    /**
     * An int flag rather than a boolean; of the two editable flags, only this one has a setter.
     */
    @SerializedName("images_editable")
    private int imagesEditable;
    @SerializedName("fields_editable")
    private int fieldsEditable;
    /**
     * May be null: getImages returns it as it is, while getDocFields below falls back to an empty
     * list.
     */
    @SerializedName("images")
    private ArrayList<String> images;
    @SerializedName("doc_fields")
    private ArrayList<DocFieldsInfo> docFields;

    public int getDocId() {
        return docId;
    }

    public int getDocType() {
        return docType;
    }

    public String getDocName() {
        return docName;
    }

    public int getDocStatus() {
        return docStatus;
    }

    /** The document's status: see getDocStatus. */
    public int getStatus() {
        return docStatus;
    }

    public int getNumImagesRequired() {
        return numImagesRequired;
    }

    public int getImagesEditable() {
        return imagesEditable;
    }

    public void setImagesEditable(int imagesEditable) {
        this.imagesEditable = imagesEditable;
    }

    public int getFieldsEditable() {
        return fieldsEditable;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public ArrayList<DocFieldsInfo> getDocFields() {
        // On null it gives a new empty list, so a document without fields iterates as empty, and
        // adding to it stores nothing.
        return docFields == null ? new ArrayList<>() : docFields;
    }

    @Override
    public int describeContents() {
        // 0: the parcel carries no file descriptors.
        return 0;
    }

    /** Written as the server's JSON, which holds all of it. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // By default, Gson leaves out null fields, so they come back null after the round trip.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<DocumentData> CREATOR = new Creator<DocumentData>() {
        @Override
        public DocumentData createFromParcel(Parcel in) {
            // Reads the one string written above. Absent keys come back as Java defaults: 0 for
            // the ints, null for the lists.
            return new Gson().fromJson(in.readString(), DocumentData.class);
        }

        @Override
        public DocumentData[] newArray(int size) {
            return new DocumentData[size];
        }
    };
}
