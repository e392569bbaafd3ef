package com.drateto.variable.object;

import java.util.ArrayList;

/**
 * One AbilityDiagramData as the parsers fill it and the screens read it.
 */
public class AbilityDiagramData {
	public ArrayList<String> items;
}
