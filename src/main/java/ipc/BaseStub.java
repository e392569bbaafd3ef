package ipc;

public class BaseStub {
}
