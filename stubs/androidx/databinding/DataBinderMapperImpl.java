// Stand-in for the app-level mapper that the data binding build step generates: it merges the
// app module's mapper (com.drateto.function.DataBinderMapperImpl) and its dependencies.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.drateto.function.DataBinderMapperImpl());
    }
}
