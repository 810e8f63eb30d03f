/*
 * Registers the app module's generated mapper once, at construction, so the merged mapper can look
 * up the app's layouts.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads: the data-binding compiler generates it to join the app's own
 * mapper (and through it the libraries' ones).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.bridarix.com.e4e.DataBinderMapperImpl());
    }
}
