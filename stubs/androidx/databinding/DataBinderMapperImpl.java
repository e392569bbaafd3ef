// Stand-in for the app-level mapper that the data binding build step generates: it merges the
// app module's mapper (com.drateto.function.DataBinderMapperImpl, looked up by name so that this
// folder builds on its own) and the mappers that one depends on.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    private static final String APP_MAPPER = "com.drateto.function.DataBinderMapperImpl";

    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | ClassCastException e) {
            // no app mapper in this build: no layout has a generated binding
        }
    }
}
