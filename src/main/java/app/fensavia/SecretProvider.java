package app.fensavia;

public class SecretProvider {
}
