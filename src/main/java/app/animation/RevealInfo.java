package app.animation;

public class RevealInfo {
}
