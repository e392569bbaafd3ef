package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * One AbilityData as the parsers fill it and the screens read it.
 */
public class AbilityData {
	public ArrayList<AbilityRecord> records;
}
