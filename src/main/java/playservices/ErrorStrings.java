package playservices;

public class ErrorStrings {
}
