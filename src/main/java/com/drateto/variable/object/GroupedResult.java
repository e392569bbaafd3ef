package com.drateto.variable.object;

import android.os.Bundle;
import java.util.ArrayList;

/**
 * A parsed option chain: its state and extra values by key, and its tags.
 */
public class GroupedResult {
	public Bundle state;
	public Bundle extras;
	public ArrayList<String> tags;
}
