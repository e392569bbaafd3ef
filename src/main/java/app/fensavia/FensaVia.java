package app.fensavia;

public class FensaVia {
}
