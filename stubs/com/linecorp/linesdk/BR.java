// Stand-in for the LINE SDK's generated data binding ids (BR): _all for "every property" and the
// bound viewModel variable of its layouts.
package com.linecorp.linesdk;

public class BR {
    public static final int _all = 0;
    public static final int viewModel = 1;
}
