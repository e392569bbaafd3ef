package ipc;

public class BaseProxy {
}
