/*
 * Holds one document image as a remote URL or a picked image entry.
 */
package product.clicklabs.jugnoo.adapters

import com.pelvenor.image.model.ImageEntry

class DocImage(var imageUrl: String? = null, var entry: ImageEntry? = null)
