package com.drateto.widget.gridview;

public class ChannelItem {
}
