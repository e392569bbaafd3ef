package com.bumptech.glide;

public class Priority {
}
