package archive;

public class ArchiveHandler {
}
