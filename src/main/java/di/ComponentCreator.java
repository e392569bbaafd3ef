package di;

public interface ComponentCreator {
}
