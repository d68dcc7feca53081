/*
 * Registers the app module's generated mapper with the merged mapper, so layout lookups made
 * through the merged mapper reach that module's bindings.
 */
package androidx.databinding;

/**
 * The app's merged binding mapper, which the Gradle plugin writes: DataBindingUtil creates it and
 * finds each layout's binding through the app module's mapper and the mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new product.clicklabs.jugnoo.DataBinderMapperImpl());
  }
}
