package com.drateto.variable.object.news;

public class Channels {
}
