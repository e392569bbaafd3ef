package app.model;

public interface DatabaseHelperApi {
}
