package ads;

public interface AdsListener {
    public void onEvent(String event);

    public int getCount();

    public void reset();
}
