package component;

public interface UserAgentSource {
}
