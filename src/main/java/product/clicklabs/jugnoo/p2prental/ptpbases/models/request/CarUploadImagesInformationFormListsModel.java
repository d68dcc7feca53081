/*
 * Gson fills it from the server's form list, and because it is Serializable it can be passed whole
 * between screens. The lists start empty and image_count at 0, so a reply without them leaves
 * usable defaults, while the other numeric codes stay null. getImages and getUploadedImages return
 * the model's own lists, so changes made through them change the model.
 */
package product.clicklabs.jugnoo.p2prental.ptpbases.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.p2prental.utiles.P2PStatuses;

/**
 * One document (or trip form) to upload for a vehicle: its name, instructions and status, and its
 * image slots. images holds what each slot shows (an image URL, a File picked on this device, or
 * a drawable id); imageCount is the number of slots.
 */
public class CarUploadImagesInformationFormListsModel implements Serializable {

    @Expose
    @SerializedName("form_id")
    private Integer formId;
    @Expose
    @SerializedName("form_step_name")
    private String formStepName;
    @Expose
    @SerializedName("document_id")
    private Integer documentId;
    @Expose
    @SerializedName("document_type_id")
    private Integer documentTypeId;
    @Expose
    @SerializedName("document_name")
    private String documentName;
    @Expose
    @SerializedName("instructions")
    private String instructions;
    @Expose
    @SerializedName("rejection_reason")
    private String rejectionReason;
    @Expose
    @SerializedName("document_status")
    private Integer documentStatus;
    /**
     * Declared as Object, so Gson reads server entries as generic values: strings stay strings,
     * and JSON numbers become Double.
     */
    @Expose
    @SerializedName("images")
    private ArrayList<Object> images = new ArrayList<>();
    @Expose
    @SerializedName("image_count")
    private Integer imageCount = 0;
    /**
     * Defaults to 1, not 0, so a reply without edit_mode gives getEditMode the constant at index
     * 1.
     */
    @Expose
    @SerializedName("edit_mode")
    private Integer editMode = 1;
    @Expose
    @SerializedName("uploaded_images")
    private ArrayList<String> uploadedImages = new ArrayList<>();
    /**
     * A primitive, so a missing value reads as 0 rather than null.
     */
    @Expose
    @SerializedName("required_images_count")
    private int requiredImagesCount;
    @Expose
    @SerializedName("is_restricted")
    private Integer isRestricted;

    public Integer getFormId() {
        return formId;
    }

    public String getFormStepName() {
        return formStepName;
    }

    public Integer getDocumentId() {
        return documentId;
    }

    public Integer getDocumentTypeId() {
        return documentTypeId;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getRejectionReason() {
        return rejectionReason;
    }

    /** A DocumentStatus code. */
    public Integer getDocumentStatus() {
        return documentStatus;
    }

    public List<Object> getImages() {
        return images;
    }

    public Integer getImageCount() {
        return imageCount;
    }

    /** EDITABLE lets the user pick images for the slots; the server sends the mode's code. */
    public P2PStatuses.EditMode getEditMode() {
        // Maps the code by position in EditMode's declaration order: 1 gives the second constant
        // and null the first. A code outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        return P2PStatuses.EditMode.values()[editMode == null ? 0 : editMode];
    }

    public List<String> getUploadedImages() {
        return uploadedImages;
    }

    public int getRequiredImagesCount() {
        return requiredImagesCount;
    }

    /** A GalleryRestricted code: a restricted form takes photos from the camera only. */
    public Integer getIsRestricted() {
        return isRestricted;
    }
}
