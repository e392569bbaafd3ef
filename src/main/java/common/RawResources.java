package common;

public class RawResources {
}
