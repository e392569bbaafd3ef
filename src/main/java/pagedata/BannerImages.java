package pagedata;

/**
 * An entry of a paged option list, shown by its text.
 */
public interface BannerImages {
    String getDisplayText();
}
