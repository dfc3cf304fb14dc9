package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name: the app's layouts through
 * com.velvinex.life.DataBinderMapperImpl, which adds the base adapters mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Without this mapper, DataBindingUtil finds no binding class for the app's layouts.
        addMapper(new com.velvinex.life.DataBinderMapperImpl());
    }
}
