package com.elmevik.entity;

public final class R {
    private R() {
    }
}
