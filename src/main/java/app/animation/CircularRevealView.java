package app.animation;

public class CircularRevealView {
}
