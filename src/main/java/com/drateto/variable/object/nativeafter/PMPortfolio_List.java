package com.drateto.variable.object.nativeafter;

public class PMPortfolio_List {
}
