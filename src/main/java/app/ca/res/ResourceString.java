package app.ca.res;

import com.drateto.function.R;

/**
 * String resource ids of the e-voting and auction web services, read from R.
 */
public final class ResourceString {
    public static final int elec_vote_ver = R.string.elec_vote_ver;
    public static final int web_auction_ver = R.string.web_auction_ver;
}
